/*
 * Robolectric tests of ListBCActivity in single-pointage mode for depot 12. Before each test the
 * clinics, an active DEM01 user and the depot preferences are stored, and then the activity is
 * opened for clinic DEM01. Most assertions read the BCAdapter's current, already filtered items,
 * or bind a fresh view holder to see a row as the app would draw it. The tests cover the state
 * popup, the type spinner, both date calendars, the search box, logout through the drawer, and the
 * error toast shown when the server is stopped before a Retour.
 */
package com.ixsalin.clinisys.panierbloc.activity;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.StandInTest;
import com.ixsalin.clinisys.panierbloc.adapter.BCAdapter;
import com.ixsalin.clinisys.panierbloc.dao.CliniqueDAO;
import com.ixsalin.clinisys.panierbloc.dao.DemandeDAO;
import com.ixsalin.clinisys.panierbloc.dao.UserDAO;
import com.ixsalin.clinisys.panierbloc.helper.PanierBlocFunction;
import com.ixsalin.clinisys.panierbloc.model.BondCmd;
import com.ixsalin.clinisys.panierbloc.model.Clinique;
import com.ixsalin.clinisys.panierbloc.model.DetailBonCmd;
import com.ixsalin.clinisys.panierbloc.model.User;
import com.quinny898.library.persistentsearch.SearchBox;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: the list of the depot's bons, and log out. */
public class ListBCActivityTest extends StandInTest {

    /**
     * Application context shared by the setup and the DAO calls in the tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test; the pointage preference is false here, where the double-pointage
     * tests set it true.
     */
    @Before
    public void loggedInWithDepot12() {
        storeClinics();
        storeActiveUser("infirmier1", "pass1", "DEM01");
        // what ParametrageActivity stores for depot 12
        storePreference("catDep", "12");
        storePreference("descDep", "Bloc opératoire");
        PanierBlocFunction.setPreferencePointage(app, false);
    }

    /**
     * The intent carries only the clinic code; setup() takes the activity through create, start
     * and resume, and settle lets the bons finish loading.
     */
    private static ListBCActivity open() {
        ListBCActivity activity = Robolectric.buildActivity(ListBCActivity.class,
                new Intent().putExtra("codCli", "DEM01")).setup().get();
        settle();
        return activity;
    }

    private static BCAdapter adapter(ListBCActivity activity) {
        // Cast to BCAdapter because shown needs its getItems list.
        return (BCAdapter) ((RecyclerView) activity.findViewById(R.id.rvBC)).getAdapter();
    }

    private static List<String> shown(ListBCActivity activity) {
        List<String> numbons = new ArrayList<>();
        // Reads the stored numbers, such as CBCB1201, and not the row text, which shows CB1201.
        for (BondCmd bon : adapter(activity).getItems()) {
            numbons.add(bon.getNumbon());
        }
        return numbons;
    }

    /** The row the app binds for position i. */
    private static View row(ListBCActivity activity, int i) {
        RecyclerView rv = activity.findViewById(R.id.rvBC);
        // View type 0 serves every position; binding a fresh holder yields the row without any
        // layout pass.
        BCAdapter.MyViewHolder holder = adapter(activity).createViewHolder(rv, 0);
        adapter(activity).bindViewHolder(holder, i);
        return holder.itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(ListBCActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
    /** Taps the state title and picks that entry of its menu. */
    private static void pickState(ListBCActivity activity, String title) {
        activity.findViewById(R.id.txtTitleFilter).performClick();
        // The latest popup's content view is the ListView of state titles, and each title is
        // matched through its item's toString.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                items.performItemClick(null, i, i);
            }
        }
        settle();
    }

    /** Taps the date field: its calendar opens. */
    private static DatePickerDialog openCalendar(ListBCActivity activity, int field) {
        activity.findViewById(field).performClick();
        // Runs the pending fragment commit so the dialog can be found by its tag right away.
        activity.getFragmentManager().executePendingTransactions();
        return (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("DatePickerDialog");
    }

    /** Picks that day in the calendar of the date field. */
    private static void pickDate(ListBCActivity activity, int field, int fromToday) {
        DatePickerDialog picker = openCalendar(activity, field);
        LocalDate date = LocalDate.now().plusDays(fromToday);
        // Selects the day and then presses OK, going through the picker's own confirm path; months
        // are 0-based, hence getMonthValue() - 1.
        picker.onDayOfMonthSelected(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        settle();
    }

    @Test
    public void listsTheDepotsBonsOfTheLastThreeDaysAndEachFilterNarrowsThem() {
        // a draft kept on the device for a bon not prepared yet
        new DemandeDAO(app).addDemande(new ArrayList<DetailBonCmd>(), "infirmier1", "CBCB1201", "DEM01");
        ListBCActivity activity = open();
        assertEquals("Bloc opératoire", text(activity, R.id.txtTitleDepot));
        // The default window runs from three days ago to today, which is why the ten-day-old
        // CBCB1207 is left out.
        assertEquals(day(-3), text(activity, R.id.textdatedu));
        assertEquals(day(0), text(activity, R.id.textdateFin));
        // with reservation (the spinner's first entry): not the free CBCB1203, nor CBCB1207 of 10 days ago
        assertEquals(List.of("CBCB1201", "CBCB1202", "CBCB1204", "CBCB1205", "CBCB1206"), shown(activity));

        View first = row(activity, 0);
        assertEquals("CB1201", text(first, R.id.txtNumBon));
        assertEquals("BEN SALAH Amine", text(first, R.id.txtNomClient)); // no patient file: the reservation's name
        assertEquals("Salle 1\nAppendicectomie", text(first, R.id.txtActe));
        // The alert is shown because of the draft stored above for CBCB1201; row 1 has none.
        assertEquals(View.VISIBLE, first.findViewById(R.id.alerte).getVisibility());
        View second = row(activity, 1);
        assertEquals(day(-1), text(second, R.id.txtDateBon));
        assertEquals("TRABELSI Sonia", text(second, R.id.txtNomClient));
        assertEquals("D24001 - 102", text(second, R.id.txtDescription));
        assertEquals("Salle 2\nCholécystectomie", text(second, R.id.txtActe));
        assertEquals(View.INVISIBLE, second.findViewById(R.id.alerte).getVisibility());

        pickState(activity, "Préparées");
        assertEquals("Préparées", text(activity, R.id.txtTitleFilter));
        // Préparées keeps 1204 to 1206, and Non Préparées keeps 1201 and 1202; the two sets split
        // the five bons.
        assertEquals(List.of("CBCB1204", "CBCB1205", "CBCB1206"), shown(activity));
        pickState(activity, "Non Préparées");
        assertEquals(List.of("CBCB1201", "CBCB1202"), shown(activity));

        Spinner type = activity.findViewById(R.id.spnFiltre);
        type.setSelection(1); // BC Libre
        settle();
        // The state is still Non Préparées, so BC Libre leaves only the free CBCB1203, and Tous
        // adds it to 1201 and 1202.
        assertEquals(List.of("CBCB1203"), shown(activity));
        type.setSelection(2); // Tous
        settle();
        assertEquals(List.of("CBCB1201", "CBCB1202", "CBCB1203"), shown(activity));
        pickState(activity, "Tous");
        // With both filters set to Tous, all six bons of the three-day window are listed.
        assertEquals(List.of("CBCB1201", "CBCB1202", "CBCB1203", "CBCB1204", "CBCB1205", "CBCB1206"), shown(activity));

        pickDate(activity, R.id.textdatedu, -1);
        // A start of yesterday drops 1203 and 1206; an end of yesterday then drops 1201 and 1205
        // too.
        assertEquals(List.of("CBCB1201", "CBCB1202", "CBCB1204", "CBCB1205"), shown(activity));
        pickDate(activity, R.id.textdateFin, -1);
        assertEquals(day(-1), text(activity, R.id.textdateFin));
        assertEquals(List.of("CBCB1202", "CBCB1204"), shown(activity));

        // the search box, typed in capitals
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.action_search, 0);
        SearchBox search = activity.findViewById(R.id.searchbox);
        assertEquals(View.VISIBLE, search.getVisibility());
        ((EditText) search.getChildAt(0)).setText("Jebali");
        assertEquals(List.of("CBCB1204"), shown(activity));
        // cleared, it lists both again; a row view recycled from the Préparée bon loses its tint
        ((EditText) search.getChildAt(0)).setText("");
        assertEquals(List.of("CBCB1202", "CBCB1204"), shown(activity));
        RecyclerView rv = activity.findViewById(R.id.rvBC);
        // One holder is bound first to position 1 (CBCB1204), which gets the #EFF8FB tint, and
        // then to position 0 (CBCB1202), whose background must go back to transparent.
        BCAdapter.MyViewHolder holder = adapter(activity).createViewHolder(rv, 0);
        View rowFG = holder.itemView.findViewById(R.id.rowFG);
        adapter(activity).bindViewHolder(holder, 1);
        assertEquals(Color.parseColor("#EFF8FB"), ((ColorDrawable) rowFG.getBackground()).getColor());
        adapter(activity).bindViewHolder(holder, 0);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) rowFG.getBackground()).getColor());
    }

    @Test
    public void viderOnTheStartDateDropsTheLowerBound() {
        ListBCActivity activity = open();
        // Clearing the start date removes the lower bound, so CBCB1207 from ten days ago appears;
        // the end bound is still today.
        openCalendar(activity, R.id.textdatedu).getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_cancel).performClick(); // Vider
        settle();
        assertEquals("", text(activity, R.id.textdatedu));
        assertEquals(List.of("CBCB1201", "CBCB1202", "CBCB1204", "CBCB1205", "CBCB1206", "CBCB1207"), shown(activity));
    }

    @Test
    public void deconnexionForgetsTheClinicsUserAndOpensItsLogin() {
        // the user kept for the other clinic stays
        User other = new User();
        // A user of clinic VA011, used to check that logout only removes the DEM01 user.
        other.setUserName("infirmier2");
        other.setPassWord("pass2");
        other.setCodeCli("VA011");
        new UserDAO(app).addUser(other);
        ListBCActivity activity = open();

        activity.findViewById(R.id.btnMenu).performClick();
        // Fires the drawer item with identifier 1, which the comment marks as logout.
        activity.result.setSelection(1, true); // Déconnexion
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // LoginActivity receives the same clinic code back, and the list finishes itself.
        assertEquals("DEM01", next.getStringExtra("codCli"));
        assertTrue(activity.isFinishing());

        UserDAO userDAO = new UserDAO(app);
        assertEquals(0, userDAO.getUserByCodCliCount("DEM01"));
        assertEquals("infirmier2", userDAO.getUserByCodeCli("VA011").getUserName());
        List<String> favourites = new ArrayList<>();
        for (Clinique clinique : new CliniqueDAO(app).getCliniqueFavorie()) {
            favourites.add(clinique.getCodCli());
        }
        // Afterwards only VA011 is left among the favourites, so logging out of DEM01 also removed
        // it from them.
        assertEquals(List.of("VA011"), favourites);
    }

    @Test
    public void aSearchReplacedByAnotherLooksThroughEveryBon() {
        ListBCActivity activity = open();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        EditText search = (EditText) ((SearchBox) activity.findViewById(R.id.searchbox)).getChildAt(0);
        search.setText("Jebali");
        settle();
        assertEquals(List.of("CBCB1204"), shown(activity));
        search.setText("Mansour");
        settle();
        // Mansour finds CBCB1205, which was not among the Jebali results, so the second search
        // runs over every bon.
        assertEquals(List.of("CBCB1205"), shown(activity));
    }

    @Test
    public void aRetourTheSalleCannotBeAskedAboutSaysSo() {
        // With this preference set to O, the test expects the Retour tap to need the server.
        storePreference("pointageSalleBloc", "O");
        ListBCActivity activity = open();
        // Stopped before the tap, so the request made by Retour fails.
        server.stop(); // the server no longer answers
        bonRow(activity, "CBCB1205", R.id.btnRetour)[0].performClick();
        settle();
        assertEquals("Une erreur est survenue !", ShadowToast.getTextOfLatestToast());
        // After the error toast no screen is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
