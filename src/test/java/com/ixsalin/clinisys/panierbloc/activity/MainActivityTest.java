/*
 * Drives MainActivity, the clinic list, under Robolectric, reading the adapter of lvClinique back
 * as clinic names and comparing them with what the server and the local database hold. The tests
 * check the order of the list, what a tap opens depending on whether a user is stored for that
 * clinic, and what the list keeps when the server is stopped or the server list is not used. A
 * click on btnstatu is followed by a rebuilt list, or by a connection toast when the server is
 * down, and getListClinique is called directly to run what a pull to refresh runs.
 */
package com.ixsalin.clinisys.panierbloc.activity;

import android.content.Intent;
import android.widget.ListView;

import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.StandInTest;
import com.ixsalin.clinisys.panierbloc.dao.CliniqueDAO;
import com.ixsalin.clinisys.panierbloc.dao.UserDAO;
import com.ixsalin.clinisys.panierbloc.model.Clinique;
import com.ixsalin.clinisys.panierbloc.model.User;
import com.ixsalin.clinisys.panierbloc.param.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job: choose a clinic. */
public class MainActivityTest extends StandInTest {

    /**
     * Casts every adapter item to Clinique, so the separator row "Autre Cliniques: " is itself a
     * Clinique whose name is that label.
     */
    private static List<String> shown(ListView lv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            names.add(((Clinique) lv.getAdapter().getItem(i)).getNomCli());
        }
        return names;
    }

    @Test
    public void listsTheServedClinicsAndOpensTheLoginOfTheOneTapped() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lv = activity.findViewById(R.id.lvClinique);
        // The order the server gives, with no stored user yet to move a clinic up.
        List<String> expected = List.of("Clinique Essai", "Clinique Beta");
        assertEquals(expected, shown(lv));
        // Both clinics are also saved locally once the list has loaded.
        assertEquals(2, new CliniqueDAO(activity).getAllClinique().size());

        // Position 1 is Clinique Beta, whose code VA011 is handed on to LoginActivity.
        shadowOf(lv).performItemClick(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("VA011", next.getStringExtra("codCli"));
    }

    @Test
    public void aClinicWithAStoredUserComesFirstAndOpensItsListDirectly() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // a user stored for Clinique Beta, not active (the user logged out of another clinic since)
        User user = new User();
        user.setUserName("infirmier1");
        user.setPassWord("pass1");
        user.setCodeCli("VA011");
        new UserDAO(activity).addUser(user);

        ListView lv = activity.findViewById(R.id.lvClinique);
        activity.findViewById(R.id.btnstatu).performClick();
        // A clinic with a stored user goes first, then the "Autre Cliniques: " row, then the
        // others.
        assertEquals(List.of("Clinique Beta", "Autre Cliniques: ", "Clinique Essai"), shown(lv));

        // Tapping the separator at position 1 starts nothing.
        shadowOf(lv).performItemClick(1);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // Tapping the clinic with a stored user skips the login: ListBCActivity opens for VA011
        // and that user becomes the active one.
        shadowOf(lv).performItemClick(0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListBCActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("VA011", next.getStringExtra("codCli"));
        assertEquals("infirmier1", new UserDAO(activity).getUserActive().getUserName());
    }

    @Test
    public void theStoredClinicsStayListedWhenTheServerIsUnreachable() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lv = activity.findViewById(R.id.lvClinique);
        // The server stops after the first load, so the list already holds both clinics when the
        // next request fails.
        server.stop();

        activity.findViewById(R.id.btnstatu).performClick();
        assertEquals("Problème de connexion Internet !", ShadowToast.getTextOfLatestToast());
        // The refresh falls back to the clinics saved locally, in the same order.
        activity.getListClinique(); // what a pull to refresh runs
        assertEquals(List.of("Clinique Essai", "Clinique Beta"), shown(lv));
    }

    @Test
    public void withoutTheServerListARefreshKeepsTheStoredClinicsAndTheFavourite() {
        // IS_DEBUGGING is a static shared by every test, so it is set back to true in finally even
        // when an assertion fails.
        Config.IS_DEBUGGING = false;
        try {
            // Clinics and a user for VA011 are stored before the activity is built, so its first
            // load already sees them.
            storeClinics();
            User user = new User();
            user.setUserName("infirmier1");
            user.setCodeCli("VA011");
            new UserDAO(RuntimeEnvironment.getApplication()).addUser(user);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ListView lv = activity.findViewById(R.id.lvClinique);
            activity.getListClinique(); // what a pull to refresh runs
            assertEquals(List.of("Clinique Beta", "Autre Cliniques: ", "Clinique Essai"), shown(lv));
            // After the refresh the URL stored for VA011 still equals the running server's base
            // URL.
            assertEquals(server.getBaseUrl(), new CliniqueDAO(activity).getCliniqueByCodeCli("VA011").getUrlCli());
            activity.findViewById(R.id.btnstatu).performClick();
            // btnstatu gives the same order, favourite first.
            assertEquals(List.of("Clinique Beta", "Autre Cliniques: ", "Clinique Essai"), shown(lv));
        } finally {
            Config.IS_DEBUGGING = true;
        }
    }
}
