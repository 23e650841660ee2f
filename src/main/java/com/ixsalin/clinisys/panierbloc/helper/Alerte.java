package com.ixsalin.clinisys.panierbloc.helper;

import android.content.Context;
import android.widget.Toast;

public class Alerte {

    /**
     * Message to the user (success = true, error/warning = false). A Toast on the application
     * context, so it stays visible when the screen finishes right after.
     */
    public static void getAlerte(Context context, boolean success, String message) {
        Toast.makeText(context.getApplicationContext(), message,
                success ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }
}
