/*
 * Drives LoginActivity under Robolectric against a local DmiCore server. Each test opens the
 * activity with a codCli extra, fills the two fields, clicks Valider, and checks the message, the
 * stored user, the stored preferences and the next activity. The @Before method saves the clinics
 * first, so the code given to open must be one of them. Whether the login goes to the
 * double-pointage list or the simple one depends on the option the server returns, which one test
 * changes by restarting the server on edited data.
 */
package com.ixsalin.clinisys.panierbloc.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.StandInTest;
import com.ixsalin.clinisys.panierbloc.dao.CliniqueDAO;
import com.ixsalin.clinisys.panierbloc.dao.UserDAO;
import com.ixsalin.clinisys.panierbloc.helper.PanierBlocFunction;
import com.ixsalin.clinisys.panierbloc.model.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import dmicore.DmiCore;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: log in to the clinic chosen on the clinic list. */
public class LoginActivityTest extends StandInTest {

    /**
     * Runs before every test so that LoginActivity can find the clinic named by its codCli extra;
     * here "VA011" shows up as "Clinique Beta".
     */
    @Before
    public void clinicsStored() {
        storeClinics();
    }

    /**
     * setup() takes the activity through create, start and resume, so the views and the clinic
     * name are filled in when this returns.
     */
    private static LoginActivity open(String codCli) {
        Intent intent = new Intent().putExtra("codCli", codCli);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Fills both fields and only then clicks Valider, as a user would; a second call overwrites
     * both texts, so a retry needs no clearing.
     */
    private static void logIn(LoginActivity activity, String userName, String passWord) {
        ((EditText) activity.findViewById(R.id.txtUsername)).setText(userName);
        ((EditText) activity.findViewById(R.id.txtPassword)).setText(passWord);
        activity.findViewById(R.id.btnValider).performClick();
    }

    /**
     * Reads a value the app stored under that code; the tests use it to see what a login wrote for
     * pointageCli and pointageSalleBloc.
     */
    private static String pref(LoginActivity activity, String code) {
        return PanierBlocFunction.getConfigurationByCode(activity, code).getValeur();
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneOpensTheListOfOption60() {
        LoginActivity activity = open("VA011");
        assertEquals("Clinique Beta", ((TextView) activity.findViewById(R.id.txtNomClinique)).getText().toString());
        UserDAO userDAO = new UserDAO(activity);

        // A refused password must leave no trace: the failure text appears in msg, no user row
        // exists for VA011, pointageCli stays empty and nothing is started.
        logIn(activity, "infirmier1", "pass2");
        assertEquals(activity.getString(R.string.authentification_echouée),
                ((TextView) activity.findViewById(R.id.msg)).getText().toString());
        assertEquals(0, userDAO.getUserByCodCliCount("VA011"));
        assertEquals("", pref(activity, "pointageCli"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A second attempt on the same activity, with a pair the server accepts, goes through
        // without reopening the screen.
        logIn(activity, "infirmier2", "pass2");
        Intent next = shadowOf(activity).getNextStartedActivity();
        // option 60 is "O" on the stand-in: the double-pointage list
        assertEquals(ListBC2PointageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("VA011", next.getStringExtra("codCli"));
        // The login finishes itself after starting the list.
        assertTrue(activity.isFinishing());
        User active = userDAO.getUserActive();
        assertEquals("infirmier2", active.getUserName());
        assertEquals("pass2", active.getPassWord());
        assertEquals("VA011", active.getCodeCli());
        // Exactly one user row for VA011, which shows the earlier refused attempt saved nothing.
        assertEquals(1, userDAO.getUserByCodCliCount("VA011"));
        assertEquals("O", pref(activity, "pointageCli"));
        assertEquals("O", pref(activity, "pointageSalleBloc"));
    }

    @Test
    public void withoutDoublePointageTheRightPasswordOpensTheSimpleList() throws Exception {
        // the stand-in restarted on its data with option 60 = "N", and the clinic list refreshed
        String data = new String(Files.readAllBytes(Paths.get("stubs/dmi-core/dmi-core.txt")), UTF_8);
        // The data file is copied to a temporary file with the single entry "panier bloc;O"
        // switched to N, so the new server serves the same data except for that option.
        Path file = Files.createTempFile("dmi-core", ".txt");
        Files.write(file, data.replace("panier bloc;O", "panier bloc;N").getBytes(UTF_8));
        // The field server is reassigned, so everything after this line reaches the new instance
        // and not the stopped one.
        server.stop();
        server = new DmiCore(0, file.toString());
        server.start();
        // The stored clinics are deleted and saved again so they match the restarted server rather
        // than the one seen in @Before.
        new CliniqueDAO(RuntimeEnvironment.getApplication()).deleteAllClinique();
        storeClinics();

        // With the option at N, the accepted login leads to ListBCActivity instead of
        // ListBC2PointageActivity, and pointageCli is stored as "N".
        LoginActivity activity = open("DEM01");
        logIn(activity, "nouveau", "pass3");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListBCActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("DEM01", next.getStringExtra("codCli"));
        assertEquals("N", pref(activity, "pointageCli"));
        assertEquals("nouveau", new UserDAO(activity).getUserActive().getUserName());
    }

    @Test
    public void withTheServerDownTheLoginSaysSoAndStoresNothing() {
        // The server is stopped only after the activity is open, so only the login request itself
        // fails.
        LoginActivity activity = open("DEM01");
        server.stop();
        logIn(activity, "infirmier1", "pass1");
        // A failed connection is reported by a toast, not in the msg view used for a refused
        // password.
        assertEquals("Impossible de se connecter au serveur !", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new UserDAO(activity).getUserByCodCliCount("DEM01"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void changerCliniqueGoesBackToTheClinicList() {
        LoginActivity activity = open("DEM01");
        activity.findViewById(R.id.btnChangerClinique).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Changing clinic goes back to MainActivity and finishes the login screen.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
