/*
 * Robolectric tests of ListBC2PointageActivity in double-pointage mode, each starting from the
 * base class's reset and logging in through seConnecter before reading rows by binding the
 * adapter's view holders directly. The tests drive every control a user would touch: the state
 * popup menu, the type spinner, the date picker, the search box, the drawer, and the Clôturer
 * button with its PIN screen. The PIN screen is reached through the start-for-result request the
 * list records, and its result is handed back by hand. One test first posts a second pointage to
 * the test server through BlocWSService, so the list sees it when it loads.
 */
package com.ixsalin.clinisys.panierbloc.activity;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.dao.DemandeDAO;
import com.ixsalin.clinisys.panierbloc.dao.UserDAO;
import com.ixsalin.clinisys.panierbloc.model.DetailBonCmd;
import com.ixsalin.clinisys.panierbloc.model.ListeArticle;
import com.ixsalin.clinisys.panierbloc.webServices.BlocWSService;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: the pointage list, and closing the two pointages from it. */
public class ListBC2PointageActivityTest extends DoublePointageBase {

    /**
     * Resolves a colour resource id to its int value, so it can be compared with
     * getCurrentTextColor or with a span's colour.
     */
    private static int couleur(View v, int id) {
        return v.getResources().getColor(id);
    }

    /** The list of the popup menu on screen. */
    private static ListView menuAffiche() {
        // The popup menu is not in the activity's view tree; it has its own root in the window
        // manager, so every root name is scanned.
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String nom : wm.getViewRootNames()) {
            ListView lv = listView(wm.getRootView(nom));
            // Only a root named with the PopupWindow prefix that holds a ListView counts; any
            // other root is passed over, even one that holds a ListView.
            if (nom.startsWith("PopupWindow") && lv != null) return lv;
        }
        // Fails the test here rather than returning null, so a missing popup shows up as a clear
        // error.
        throw new AssertionError("no popup menu shown");
    }

    /**
     * Depth-first search that checks v itself first and returns the first ListView it meets; it
     * returns null when there is none, including for a view that is not a ViewGroup.
     */
    private static ListView listView(View v) {
        if (v instanceof ListView) return (ListView) v;
        // The type check sits in the loop condition, so a leaf view ends the loop before any cast
        // is made.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView lv = listView(((ViewGroup) v).getChildAt(i));
            if (lv != null) return lv;
        }
        return null;
    }

    /** Opens the search box and types the text; the adapter filters on its own thread. */
    static void chercher(ListBC2PointageActivity liste, String texte) {
        // Opens search through the toolbar's own menu action, the same path as a tap on the icon;
        // the box's first child is its EditText.
        liste.toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        ((EditText) liste.search.getChildAt(0)).setText(texte);
        // Lets the background filtering finish, so the caller reads the narrowed rows.
        settle();
    }

    @Test
    public void listsTheBonsWithTheirStateAndNarrowsThemByStateTypeDateAndSearch() {
        ListBC2PointageActivity liste = seConnecter("infirmier1", "pass1");
        assertEquals("Bloc central (double pointage)", ((TextView) liste.findViewById(R.id.txtTitleDepot)).getText().toString());
        // One bon in each state, in list order; the colour loop below checks the same five rows
        // against the same five states.
        assertEquals(List.of("CB2001 1er pointage", "CB2002 1er pointage à clôturer", "CB2003 2éme pointage",
                "CB2004 2éme pointage à clôturer", "CB2005 Préparé"), bons(liste));
        RecyclerView rv = liste.findViewById(R.id.rvBC);
        int[] couleurs = {R.color.blue, R.color.colorPrimary, R.color.colorACC, R.color.colorRedDiff, R.color.MediumAquamarine};
        for (int i = 0; i < 5; i++) {
            View v = ligne(rv, i);
            assertEquals(couleur(v, couleurs[i]), ((TextView) v.findViewById(R.id.txtP)).getCurrentTextColor());
            // Clôturer only where a pointage waits to be closed
            assertEquals(i == 1 || i == 3 ? ViewGroup.LayoutParams.WRAP_CONTENT : 0, ((ViewGroup) v).getChildAt(2).getLayoutParams().width);
        }

        // the pointage menu, in EtatPointageConfig's colours
        TextView etat = liste.findViewById(R.id.txtTitleFilter);
        // Tapping the state title opens its popup menu, which menuAffiche then finds among the
        // window roots.
        etat.performClick();
        ListView menu = menuAffiche();
        int[] couleursMenu = {R.color.md_blue_A200, R.color.blue, R.color.colorACC, R.color.MediumAquamarine};
        List<String> titres = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // The adapter's items are MenuItems whose titles are Spanned, so the first
            // ForegroundColorSpan holds the entry's colour.
            CharSequence titre = ((android.view.MenuItem) menu.getAdapter().getItem(i)).getTitle();
            titres.add(titre.toString());
            ForegroundColorSpan span = ((Spanned) titre).getSpans(0, titre.length(), ForegroundColorSpan.class)[0];
            assertEquals(couleur(etat, couleursMenu[i]), span.getForegroundColor());
        }
        assertEquals(List.of("Tous", "1er Pointage", "2éme Pointage", "Préparées"), titres);
        // Position 2 is "2éme Pointage" in the titles read above; choosing it leaves only CB2003
        // and CB2004.
        menu.performItemClick(null, 2, 2);
        settle();
        assertEquals("2éme Pointage", etat.getText().toString());
        assertEquals(couleur(etat, R.color.colorACC), etat.getCurrentTextColor());
        assertEquals(List.of("CB2003 2éme pointage", "CB2004 2éme pointage à clôturer"), bons(liste));

        // the BC type: every bon of the depot has a reservation
        Spinner type = liste.findViewById(R.id.spnFiltre);
        // Position 1 empties the list, while position 2 brings both second-pointage rows back.
        type.setSelection(1);
        settle();
        assertEquals(List.of(), bons(liste));
        type.setSelection(2);
        settle();
        assertEquals(2, bons(liste).size());

        // from yesterday (CB2004 is two days old), then the start date emptied ("Vider")
        liste.findViewById(R.id.textdatedu).performClick();
        // The picker is a framework DialogFragment that is committed later, so pending
        // transactions run first or findFragmentByTag returns null.
        liste.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) liste.getFragmentManager().findFragmentByTag("DatePickerDialog");
        LocalDate hier = LocalDate.now().minusDays(1);
        // Calls the listener directly rather than pressing OK; months are 0-based here, hence
        // getMonthValue() - 1.
        picker.getOnDateSetListener().onDateSet(picker, hier.getYear(), hier.getMonthValue() - 1, hier.getDayOfMonth());
        settle();
        assertEquals(day(-1), ((TextView) liste.findViewById(R.id.textdatedu)).getText().toString());
        assertEquals(List.of("CB2003 2éme pointage"), bons(liste));
        // Cancelling clears the start date, so the two-day-old CB2004 comes back.
        picker.onCancel(null);
        settle();
        assertEquals(2, bons(liste).size());

        // the search ignores case
        chercher(liste, "OUESLATI");
        assertEquals(List.of("CB2004 2éme pointage à clôturer"), bons(liste));

        // the drawer
        List<String> entrees = new ArrayList<>();
        // Each drawer name is resolved against the activity's resources to get the shown text.
        for (IDrawerItem item : liste.result.getDrawerItems()) entrees.add(((Nameable) item).getName().getText(liste));
        assertEquals(List.of("Accueil", "Paramétrage", "Changer PIN", "Déconnexion"), entrees);
        // Fires the drawer item with identifier 2, which is expected to log out: LoginActivity
        // starts and the clinic's stored user is deleted.
        liste.result.setSelection(2, true);
        assertEquals(LoginActivity.class.getName(), shadowOf(liste).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, new UserDAO(liste).getUserByCodCliCount("DEM01"));
    }

    @Test
    public void closesTheFirstPointageThenTheSecondAfterItsDifferencesOnTheRowTapped() {
        ListBC2PointageActivity liste = seConnecter("infirmier1", "pass1");
        // Row 1 is CB2002, a first pointage waiting to be closed; cloturer also asserts that its
        // button is shown.
        cloturer(liste, 1);
        validerPin(liste, "9999" + "1234"); // a wrong PIN first, then his own
        assertEquals("L'action effectuée avec succès", ShadowToast.getTextOfLatestToast());
        // After the PIN round trip, CB2002 moves on to the second pointage.
        assertEquals("CB2002 2éme pointage", bons(liste).get(1));

        // after a search CB2004 is row 0, which is CB2001 in the whole list
        chercher(liste, "oueslati");
        // Row 0 of the filtered list is CB2004; the final list proves that the close acted on it
        // and not on CB2001.
        cloturer(liste, 0);
        validerPin(liste, "1234");
        MaterialDialog differences = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView rv = differences.getCustomView().findViewById(R.id.rvDiffP);
        List<String> lignes = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = ligne(rv, i);
            // Each row reads designation, first count, second count and difference, and the
            // difference is the second count minus the first: 1 - 2 = -1, 0 + 1 = 1.
            lignes.add(texte(v, R.id.txtDes) + " " + texte(v, R.id.txtP1) + " " + texte(v, R.id.txtP2) + " " + texte(v, R.id.txtDiff));
        }
        assertEquals(List.of("Compresse stérile 10x10 2 1 -1", "Champ opératoire 0 1 1"), lignes);
        // a tap on an article shows its lot
        ligne(rv, 0).findViewById(R.id.txtDes).performClick();
        MaterialDialog lot = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The lot dialog's first row shows the expiry date of the tapped article, day(400).
        assertEquals(day(400), texte(ligne((RecyclerView) lot.getCustomView().findViewById(R.id.rvArticleDetails), 0), R.id.txtdatePeremp));
        lot.dismiss();

        // Confirming the differences with the positive button closes the second pointage.
        differences.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        // The whole list again: CB2004 is now Préparé while CB2001 is untouched.
        assertEquals(List.of("CB2001 1er pointage", "CB2002 2éme pointage", "CB2003 2éme pointage",
                "CB2004 Préparé", "CB2005 Préparé"), bons(liste));
    }

    /**
     * Builds a lot expiring day(jours) from today, with Qte as the sum of the two split
     * quantities; lot("A100", 400, 2, 1) gives Qte "3".
     */
    private static ListeArticle lot(String cod, int jours, int anest, int pans) {
        ListeArticle lot = new ListeArticle();
        lot.setCod(cod);
        lot.setDatPer(day(jours));
        lot.setQte(String.valueOf(anest + pans));
        lot.setQteAnesth(String.valueOf(anest));
        lot.setQtePans(String.valueOf(pans));
        return lot;
    }

    @Test
    public void aSecondPointageEqualToTheFirstIsClosedWithoutTheDifferences() {
        // infirmier2 saved, on another device, a second pointage of CB2003 equal to its first
        ArrayList<ListeArticle> lots = new ArrayList<>(List.of(lot("A100", 400, 2, 1), lot("A400", 365, 1, 0)));
        // Points the web-service client at the test server before the direct call below.
        BlocWSService.Connection(server.getBaseUrl());
        assertEquals("true", BlocWSService.updateListeArticleBonCmd(lots, "CBCB2003", "20", "infirmier2", "203", "D24009", "DP"));

        ListBC2PointageActivity liste = seConnecter("infirmier2", "pass2");
        // The saved second pointage makes row 2 wait for closing before any tap.
        assertEquals("CB2003 2éme pointage à clôturer", bons(liste).get(2));
        cloturer(liste, 2);
        validerPin(liste, "5678");
        // No dialog was shown at all: pointages that are equal skip the differences step.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("CB2003 Préparé", bons(liste).get(2));
    }

    @Test
    public void aSearchReplacedByAnotherLooksThroughEveryBon() {
        ListBC2PointageActivity liste = seConnecter("infirmier1", "pass1");
        // The second search must find CB2005, which the first search had filtered out, so it runs
        // over every bon and not over the previous results.
        chercher(liste, "oueslati");
        assertEquals(List.of("CB2004 2éme pointage à clôturer"), bons(liste));
        chercher(liste, "ferchichi");
        assertEquals(List.of("CB2005 Préparé"), bons(liste));
    }

    @Test
    public void theUsersOwnDraftIsFlaggedOnItsBon() {
        // A draft with no lines, saved for this user and bon; the stored number is CBCB2001 while
        // the row shows CB2001.
        new DemandeDAO(RuntimeEnvironment.getApplication()).addDemande(new ArrayList<DetailBonCmd>(), "infirmier1", "CBCB2001", "DEM01");
        ListBC2PointageActivity liste = seConnecter("infirmier1", "pass1");
        assertEquals(View.VISIBLE, ligne((RecyclerView) liste.findViewById(R.id.rvBC), 0).findViewById(R.id.alerte).getVisibility());
    }
}
