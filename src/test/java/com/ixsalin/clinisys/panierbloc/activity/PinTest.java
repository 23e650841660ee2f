/*
 * Follows the PIN screens that the double-pointage list and its details start for a result. Each
 * test catches the IntentForResult, builds the PIN activity from it with ouvrir, types digits with
 * taper and hands the result back to the caller with rendre. The tests cover a first PIN for a
 * user who has none, a block after three wrong PINs that lasts until dateBlockage plus
 * Config.TEMPS_BLOCAGE, and a change of PIN in two steps, old then new. Digits typed as one string
 * run on across attempts, so "22223333" is two four-digit tries in a row.
 */
package com.ixsalin.clinisys.panierbloc.activity;

import android.app.Activity;
import android.widget.TextView;

import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.dao.UserDAO;
import com.ixsalin.clinisys.panierbloc.model.User;
import com.ixsalin.clinisys.panierbloc.param.Config;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: the PINs that guard the closures and the saves (AjoutPin, ValidationPin, ChangerPin). */
public class PinTest extends DoublePointageBase {

    /**
     * txtTitle tells which step a PIN screen is on, such as "Nouveau code PIN" or "Ancien code
     * PIN".
     */
    private static String titre(Activity pin) {
        return ((TextView) pin.findViewById(R.id.txtTitle)).getText().toString();
    }

    @Test
    public void aUserWithoutPinCreatesOneThatTheValidationThenAccepts() {
        ListBC2PointageActivity liste = seConnecter("nouveau", "pass3");
        // Closing row 1 as a user with no PIN first asks for a new one.
        cloturer(liste, 1);
        IntentForResult demande = shadowOf(liste).getNextStartedActivityForResult();
        AjoutPinActivity ajout = ouvrir(AjoutPinActivity.class, demande);
        assertEquals("Nouveau code PIN", titre(ajout));
        // "13", one deletion, then "357": bt_del removes the last digit, which leaves 1 and gives
        // the PIN 1357.
        taper(ajout, "13");
        ajout.findViewById(R.id.bt_del).performClick();
        taper(ajout, "357");
        // Once the result is handed back the closure goes on by itself.
        rendre(liste, demande, ajout);
        // the PIN created, the closure goes on
        assertEquals("CB2002 2éme pointage", bons(liste).get(1));

        cloturer(liste, 3);
        demande = shadowOf(liste).getNextStartedActivityForResult();
        // The PIN just created reaches the validation screen in its codePin extra.
        assertEquals("1357", demande.intent.getStringExtra("codePin"));
        ValidationPinActivity validation = ouvrir(ValidationPinActivity.class, demande);
        taper(validation, "1357");
        // The right PIN sets RESULT_OK on the validation screen.
        assertEquals(Activity.RESULT_OK, shadowOf(validation).getResultCode());
    }

    @Test
    public void threeWrongPinsBlockTheUserUntilTheTimeShown() {
        ListBC2PointageActivity liste = seConnecter("infirmier1", "pass1");
        // CB2002, his own first pointage, read back whole: Valider asks the PIN at once
        partie(liste, 1, 0).performClick();
        // The details screen is built from the list's request and settled before Valider is
        // clicked.
        DetailsBC2PointageActivity details = ouvrir(DetailsBC2PointageActivity.class, shadowOf(liste).getNextStartedActivityForResult());
        settle();
        details.findViewById(R.id.btnValider).performClick();
        IntentForResult demande = shadowOf(details).getNextStartedActivityForResult();
        ValidationPinActivity validation = ouvrir(ValidationPinActivity.class, demande);
        taper(validation, "1111");
        assertEquals("Code PIN incorrect", ShadowToast.getTextOfLatestToast());
        // After the first wrong PIN, two tries are left.
        assertEquals("2 tentatives restantes!", ((TextView) validation.findViewById(R.id.msg_error)).getText().toString());
        // 2222 and 3333 are the second and third wrong PINs; the third blocks the user, and rendre
        // passes that result back to the details screen.
        taper(validation, "22223333");
        rendre(details, demande, validation);

        User user = new UserDAO(liste).getUserByCodeCli("DEM01");
        assertTrue(user.getBlocked());
        // dateBlockage is in seconds, so the end of the block is (dateBlockage + TEMPS_BLOCAGE) *
        // 1000 in milliseconds, formatted as dd/MM/yyyy HH:mm in the default time zone.
        String bloque = "Vous êtes bloqué jusqu'à "
                + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date((user.getDateBlockage() + Config.TEMPS_BLOCAGE) * 1000));
        // While blocked, Valider shows only the toast and starts nothing.
        details.findViewById(R.id.btnValider).performClick();
        assertEquals(bloque, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivityForResult());
        // the list's Clôturer as well
        cloturer(liste, 1);
        assertEquals(bloque, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(liste).getNextStartedActivityForResult());

        // once the time is over (the block set back by as much), the PIN is asked again
        user.setDateBlockage(user.getDateBlockage() - Config.TEMPS_BLOCAGE - 1);
        new UserDAO(liste).updateUser(user);
        cloturer(liste, 1);
        ouvrir(ValidationPinActivity.class, shadowOf(liste).getNextStartedActivityForResult());
    }

    @Test
    public void changingThePinRefusesAWrongOldOneAndTheNewOneIsThenAsked() {
        ListBC2PointageActivity liste = seConnecter("infirmier2", "pass2");
        // Drawer entry 1 of list.result starts ChangerPinActivity for a result.
        liste.result.setSelection(1, true);
        IntentForResult demande = shadowOf(liste).getNextStartedActivityForResult();
        ChangerPinActivity changer = ouvrir(ChangerPinActivity.class, demande);
        assertEquals("Ancien code PIN", titre(changer));
        // Any four digits move on to the new-PIN step; a wrong old PIN is reported only after the
        // new one is typed, and nothing changes.
        taper(changer, "0000");
        assertEquals("Nouveau code PIN", titre(changer));
        taper(changer, "2468");
        assertEquals("Ancien code PIN incorrect", ShadowToast.getTextOfLatestToast());
        rendre(liste, demande, changer);

        liste.result.setSelection(1, true);
        demande = shadowOf(liste).getNextStartedActivityForResult();
        changer = ouvrir(ChangerPinActivity.class, demande);
        // Old 5678 and new 2468 typed as one string.
        taper(changer, "56782468");
        assertEquals("Code PIN modifié", ShadowToast.getTextOfLatestToast());
        rendre(liste, demande, changer);

        cloturer(liste, 3);
        demande = shadowOf(liste).getNextStartedActivityForResult();
        ValidationPinActivity validation = ouvrir(ValidationPinActivity.class, demande);
        // After the change the old PIN 5678 is refused and 2468 accepted.
        taper(validation, "5678");
        assertEquals("Code PIN incorrect", ShadowToast.getTextOfLatestToast());
        taper(validation, "2468");
        assertEquals(Activity.RESULT_OK, shadowOf(validation).getResultCode());
    }
}
