/*
 * Checks that the settings screen is reached only through the admin dialog raised by
 * ListBCActivity, and that choosing a depot there writes catDep and descDep and switches the
 * pointage configuration. Before each test infirmier1 is the active user at DEM01 with pointageCli
 * "O". The list raises the dialog by itself when no depot is stored, or from the drawer's
 * Paramétrage entry when one is. An accepted admin sign-in finishes the list and starts
 * ParametrageActivity, which the test builds from the captured intent.
 */
package com.ixsalin.clinisys.panierbloc.activity;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.StandInTest;
import com.ixsalin.clinisys.panierbloc.helper.PanierBlocFunction;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: settings, reached through the admin dialog of the BC list. */
public class ParametrageActivityTest extends StandInTest {

    /**
     * The application context, enough for PanierBlocFunction to read stored values without an
     * activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loggedIn() {
        storeClinics();
        // A valid login for the clinic that the admin dialog must still refuse.
        storeActiveUser("infirmier1", "pass1", "DEM01");
        // option 60 as LoginActivity stored it
        storePreference("pointageCli", "O");
    }

    /**
     * Reads the stored value for a configuration code through the application context.
     */
    private String pref(String code) {
        return PanierBlocFunction.getConfigurationByCode(app, code).getValeur();
    }

    private static ListBCActivity openList() {
        ListBCActivity list = Robolectric.buildActivity(ListBCActivity.class,
                new Intent().putExtra("codCli", "DEM01")).setup().get();
        // The list is settled before it is returned, so the test sees the automatic dialog, or its
        // absence, after the list has finished opening.
        settle();
        return list;
    }

    /**
     * Fills the fields of the dialog's custom view, which carry the same ids txtUsername and
     * txtPassword as the login screen.
     */
    private static void signIn(MaterialDialog dialog, String userName, String passWord) {
        ((EditText) dialog.getCustomView().findViewById(R.id.txtUsername)).setText(userName);
        ((EditText) dialog.getCustomView().findViewById(R.id.txtPassword)).setText(passWord);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Asserts that the list started ParametrageActivity and finished itself, then builds the
     * settings from the very intent the list sent, extras included.
     */
    private static ParametrageActivity openSettings(ListBCActivity list) {
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ParametrageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(list.isFinishing());
        return Robolectric.buildActivity(ParametrageActivity.class, next).setup().get();
    }

    /** Taps the spinner and the entry with that text. */
    private static void choose(MaterialSpinner spinner, String depot) {
        // expand() opens the spinner's popup so its list view and adapter can be read.
        spinner.expand();
        ListView items = spinner.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).equals(depot)) {
                // The entry is matched by equals on its text and clicked with a null view and i as
                // both position and id, which reaches the spinner's item listener.
                items.performItemClick(null, i, i);
                return;
            }
        }
        // An entry that is not offered fails the test instead of leaving the previous choice in
        // place.
        throw new AssertionError(depot + " not offered");
    }

    @Test
    public void onlyAnAdminReachesTheSettingsWhereTheChosenDepotIsStored() {
        ListBCActivity list = openList();
        // no depot yet: the admin dialog opens by itself
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // A valid non-admin account and an admin with a wrong password get two different toasts;
        // neither starts an activity, and the dialog stays open for another try.
        signIn(dialog, "infirmier1", "pass1");
        assertEquals("Vous n'êtes pas autorisé !", ShadowToast.getTextOfLatestToast());
        signIn(dialog, "admin", "pass1");
        assertEquals("Veuillez vérifier votre nom d'utilisateur et mot de passe", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
        assertTrue(dialog.isShowing());

        // admin/admin closes the dialog and opens the settings.
        signIn(dialog, "admin", "admin");
        assertFalse(dialog.isShowing());
        ParametrageActivity settings = openSettings(list);
        MaterialSpinner spinner = settings.findViewById(R.id.spnDepot);
        // The first entry is an empty string, shown before any depot is chosen.
        assertEquals(List.of("", "Bloc opératoire", "Bloc central (double pointage)", "Pharmacie centrale"),
                spinner.getItems());

        // Each choice overwrites the last: the double-pointage entry stores "20" and turns
        // getConfigurationPointage on, then "Bloc opératoire" stores "12" with its description and
        // turns it off.
        choose(spinner, "Bloc central (double pointage)");
        assertEquals("20", pref("catDep"));
        assertTrue(PanierBlocFunction.getConfigurationPointage(app));
        choose(spinner, "Bloc opératoire");
        assertEquals("12", pref("catDep"));
        assertEquals("Bloc opératoire", pref("descDep"));
        assertFalse(PanierBlocFunction.getConfigurationPointage(app));

        // Return goes back to ListBCActivity for DEM01 and finishes the settings.
        settings.findViewById(R.id.btnReturn).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ListBCActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("DEM01", next.getStringExtra("codCli"));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theDrawersParametrageOpensTheSettingsOnTheStoredDepot() {
        // With a depot already stored, the list opens without the automatic dialog.
        storePreference("catDep", "99");
        storePreference("descDep", "Pharmacie centrale");
        ListBCActivity list = openList();
        assertNull(ShadowDialog.getLatestDialog());

        list.findViewById(R.id.btnMenu).performClick();
        // Selecting position 0 of list.result with the second argument true acts as a tap on that
        // entry.
        list.result.setSelection(0, true); // Paramétrage
        signIn((MaterialDialog) ShadowDialog.getLatestDialog(), "admin", "admin");
        MaterialSpinner spinner = openSettings(list).findViewById(R.id.spnDepot);
        // The spinner opens on the stored description rather than on its empty first entry.
        assertEquals("Pharmacie centrale", spinner.getText().toString());
    }
}
