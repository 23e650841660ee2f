/*
 * Tests the local SQLite DAOs under Robolectric: clinics split into favourites and others, the
 * single active user, the round trip of a user's flags and block date, and drafts filtered by
 * clinic and user. Each test writes its own rows through DAOs opened on the Robolectric
 * application context and then reads them back through other DAO methods. The user helper stores a
 * user at once and returns the same object, so a test can change it and pass it to updateUser
 * later.
 */
package com.ixsalin.clinisys.panierbloc.dao;

import android.content.Context;

import com.ixsalin.clinisys.panierbloc.model.Clinique;
import com.ixsalin.clinisys.panierbloc.model.DetailBonCmd;
import com.ixsalin.clinisys.panierbloc.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stored clinics, users and drafts (CliniqueDAO, UserDAO, DemandeDAO) on Robolectric's SQLite. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    /**
     * The tests expect an empty store at their start: the active-user test reads id 0 before
     * adding anyone.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for each test method, so these DAOs are opened again for
     * each test.
     */
    private final CliniqueDAO cliniqueDAO = new CliniqueDAO(context);
    private final UserDAO userDAO = new UserDAO(context);

    /**
     * Every user gets the password "pass"; addUser runs before the return, so the returned object
     * already describes a stored row.
     */
    private User user(String name, String codCli, boolean active) {
        User user = new User();
        user.setUserName(name);
        user.setPassWord("pass");
        user.setCodeCli(codCli);
        user.setActive(active);
        userDAO.addUser(user);
        return user;
    }

    /**
     * Keeps the list order, so assertEquals on the result also checks the order the DAO returns.
     */
    private static List<String> codes(ArrayList<Clinique> cliniques) {
        List<String> codes = new ArrayList<>();
        for (Clinique c : cliniques) codes.add(c.getCodCli());
        return codes;
    }

    @Test
    public void favouritesAreTheClinicsWithAStoredUserInTheirOrder() {
        // Three clinics with ids 1 to 3; their loopback URLs are only stored and read back, never
        // contacted.
        cliniqueDAO.addListClinique(new ArrayList<>(Arrays.asList(
                new Clinique(1, "Clinique Essai", "DEM01", "http://127.0.0.1:1", ""),
                new Clinique(2, "Clinique Beta", "VA011", "http://127.0.0.1:2", ""),
                new Clinique(3, "Clinique Gamma", "GA022", "http://127.0.0.1:3", ""))));
        // The GA022 user is stored first and inactive, yet the favourites are expected as DEM01
        // then GA022: a stored user is enough, and the order follows the clinics, not the users.
        user("infirmier2", "GA022", false);
        user("infirmier1", "DEM01", true);

        assertEquals(Arrays.asList("DEM01", "GA022"), codes(cliniqueDAO.getCliniqueFavorie()));
        assertEquals(Arrays.asList("VA011"), codes(cliniqueDAO.getOtherClinique()));
        assertEquals("http://127.0.0.1:2", cliniqueDAO.getCliniqueByCodeCli("VA011").getUrlCli());
        // An unknown code, and a null code, both give a Clinique with empty fields rather than
        // null, so getters can be chained.
        assertEquals("", cliniqueDAO.getCliniqueByCodeCli("XX999").getCodCli());
        assertEquals("", cliniqueDAO.getCliniqueByCodeCli(null).getUrlCli());
    }

    @Test
    public void theLastUserMadeActiveIsTheActiveOne() {
        // With no user stored, getUserActive gives a User with id 0, not null.
        assertEquals(0, userDAO.getUserActive().getId());
        User first = user("infirmier1", "DEM01", true);
        // Both users are stored active; the one returned afterwards is the later.
        user("infirmier2", "VA011", true);
        assertEquals("infirmier2", userDAO.getUserActive().getUserName());

        // back to the first clinic: its user made active again by an update
        userDAO.updateUser(first);
        assertEquals("infirmier1", userDAO.getUserActive().getUserName());
        // The update of the first user also clears the active flag of the VA011 user.
        assertFalse(userDAO.getUserByCodeCli("VA011").getActive());
    }

    @Test
    public void blockingAndFlagsSurviveTheRoundTrip() {
        // No password and no active flag are set here; only the fields checked below.
        User stored = new User();
        stored.setUserName("infirmier1");
        stored.setCodeCli("DEM01");
        stored.setStatu(true);
        stored.setIsInf(true);
        stored.setIsLocal(true);
        stored.setBlocked(true);
        stored.setDateBlockage(1710495000L);
        userDAO.addUser(stored);

        User read = userDAO.getUserByCodeCli("DEM01");
        assertTrue(read.getStatu() && read.getIsInf() && read.getIsLocal() && read.getBlocked());
        assertEquals(1710495000L, read.getDateBlockage());

        // the lock ends: unblocked, no local network (isLocal never set)
        read.setBlocked(false);
        // A null isLocal is stored and then read back as false.
        read.setIsLocal(null);
        userDAO.updateUser(read);
        read = userDAO.getUserByCodeCli("DEM01");
        assertFalse(read.getBlocked() || read.getIsLocal());
        // The block date is not touched by the update and reads back unchanged.
        assertEquals(1710495000L, read.getDateBlockage());
    }

    @Test
    public void theDraftsListedAreThoseOfTheUserAtTheClinic() {
        // Drafts are saved with empty detail lists; only their owner, number and clinic matter
        // here.
        DemandeDAO demandeDAO = new DemandeDAO(context);
        demandeDAO.addDemande(new ArrayList<DetailBonCmd>(), "infirmier1", "CBCB1201", "DEM01");
        demandeDAO.addDemande(new ArrayList<DetailBonCmd>(), "infirmier2", "CBCB1202", "DEM01");
        demandeDAO.addDemande(new ArrayList<DetailBonCmd>(), "infirmier1", "CBCB1203", "VA011");

        // Of the three drafts only CBCB1201 matches both DEM01 and infirmier1; the result is the
        // list of draft numbers.
        assertEquals(Arrays.asList("CBCB1201"), demandeDAO.getAllDemandeByCodCliAndUser("DEM01", "infirmier1"));
    }
}
