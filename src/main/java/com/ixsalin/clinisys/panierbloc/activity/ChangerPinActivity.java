package com.ixsalin.clinisys.panierbloc.activity;

import android.os.Bundle;

import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.helper.Alerte;
import com.ixsalin.clinisys.panierbloc.webServices.DossierSoinWSService;

/**
 * Changes the user's PIN (extras userName and codCli): the old PIN first, then the new one. The
 * server's answer is shown; RESULT_OK when it is "true", RESULT_CANCELED otherwise (the caller
 * reloads either way).
 */
public class ChangerPinActivity extends AjoutPinActivity {

    String ancienPin = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        txtTitle.setText("Ancien code PIN");
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_changer_pin;
    }

    @Override
    protected void onPinSaisi(String pin) {
        if (ancienPin == null) {
            ancienPin = pin;
            viderTextes();
            txtTitle.setText("Nouveau code PIN");
            return;
        }
        connexion();
        String reponse = DossierSoinWSService.UpdateCodePinByUserName(userName, ancienPin, pin);
        boolean ok = reponse.trim().equalsIgnoreCase("true");
        Alerte.getAlerte(this, ok, ok ? "Code PIN modifié" : (reponse.trim().length() > 0 ? reponse : "Erreur"));
        setResult(ok ? RESULT_OK : RESULT_CANCELED, getIntent());
        finish();
    }
}
