/*
 * Drives the bon details screen under Robolectric against a local dmi-core server. Before each
 * test the clinic, user and depot 12 are stored and the bons list is loaded. Each test then taps a
 * bon's row, builds the screen from the intent the list started, and acts through scans, dialogs
 * and row views. It reads results back as one text per line from lines(), as toasts, or from the
 * screen's own fields. The dialog helpers take the latest dialog shown, so each one is read right
 * after the action that opens it, and background work is awaited with settle().
 */
package com.ixsalin.clinisys.panierbloc.activity;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.StandInTest;
import com.ixsalin.clinisys.panierbloc.model.DetailBonCmd;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: fill a bon (DetailsBCActivity), opened from a Non Préparée bon of the list. */
public class DetailsBCActivityTest extends StandInTest {

    /**
     * Set again before each test; open taps its rows and receives the details screen's result.
     */
    private ListBCActivity list;

    @Before
    public void openTheList() {
        // The clinic, active user and depot preferences must be stored before the list screen is
        // created so that it starts as it would after login.
        loggedInAtDepot12();
        list = openListBC();
    }
    /** Taps the bon's row in the list and runs the screen it starts, from the started intent. */
    private DetailsBCActivity open(String numbon) {
        // The list starts the details screen for a result with request code 1; startedFor checks
        // that code before building the screen.
        bonRow(list, numbon, R.id.rowFG)[0].performClick();
        return startedFor(list, 1, DetailsBCActivity.class);
    }

    /**
     * Only for views that are TextViews; any other view fails the cast.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The lines as shown: "family: designation P entered/ordered A entered/ordered = entered", ticked or not. */
    private static List<String> lines(DetailsBCActivity details) {
        // Each row is bound with the adapter's own bind, so the texts are those the screen would
        // show.
        RecyclerView rv = details.findViewById(R.id.rvDetails);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View[] v = row(rv, i, R.id.txt_Section, R.id.txtDesignation, R.id.txtQteP, R.id.txtQteA, R.id.txtQteAFacture, R.id.checkValide);
            // A row whose section text is empty gets no family prefix, as for the added lines in
            // addsArticlesByScanAndThroughTheSearch.
            String family = text(v[0]).isEmpty() ? "" : text(v[0]) + ": ";
            // Example: Compresse ordered 2 and 2 and untouched gives "Pansements: Compresse
            // stérile 10x10 P 0/2 A 0/2 = 0", with " ok" added once its box is ticked.
            lines.add(family + text(v[1]) + " P " + text(v[2]) + " A " + text(v[3]) + " = " + text(v[4])
                    + (((CheckBox) v[5]).isChecked() ? " ok" : ""));
        }
        return lines;
    }

    private static String designation(MaterialDialog dialog) {
        return ((EditText) dialog.findViewById(R.id.txtDesignation)).getText().toString();
    }

    /**
     * The whole "code;date" text arrives in one setText. When the scan opens no dialog, the
     * returned one is whatever was shown last, so callers check the toasts in that case.
     */
    private static MaterialDialog scan(Activity activity, int field, String code, String date) {
        ((EditText) activity.findViewById(field)).setText(code + ";" + date);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Scans the lot and books the quantity in the saisie dialog that opens. */
    private static void book(DetailsBCActivity details, String code, int days, int qte) {
        // Assumes the scan is accepted and opens the saisie dialog; a refused scan would make this
        // act on an older dialog.
        MaterialDialog dialog = scan(details, R.id.txtCodeBarre, code, day(days));
        ((EditText) dialog.findViewById(R.id.txtQteAFacture)).setText(String.valueOf(qte));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * The main looper is idled so that the work the Oui button posts runs before the caller checks
     * its toast.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the add panel, scans the lot there and books the quantities in the add dialog. */
    private static void addByScan(DetailsBCActivity details, String code, int days, int anesthesiste, int panseur) {
        // The add panel must be open for txtCodeBarreAjout to take the scan.
        details.findViewById(R.id.btnAjoutArticle).performClick();
        MaterialDialog dialog = scan(details, R.id.txtCodeBarreAjout, code, day(days));
        ((EditText) dialog.findViewById(R.id.txtQteAnesthesiste)).setText(String.valueOf(anesthesiste));
        ((EditText) dialog.findViewById(R.id.txtQtePanseur)).setText(String.valueOf(panseur));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void fillsANonPrepareeBonAndSendsItAsPreparee() {
        // Retour is hidden while the bon is not yet prepared.
        assertEquals(View.INVISIBLE, bonRow(list, "CBCB1202", R.id.btnRetour)[0].getVisibility());
        DetailsBCActivity details = open("CBCB1202");
        assertEquals(List.of("Pansements: Compresse stérile 10x10 P 0/2 A 0/2 = 0", "Sutures: Fil résorbable 2/0 P 0/0 A 0/1 = 0"),
                lines(details));

        // 5 booked: the anesthésiste's 2, then the panseur's 2, then 1 hors panier, which raises
        // A's ordered count from 2 to 3.
        book(details, "A100", 400, 5); // one more than the 4 ordered, hors panier
        details.findViewById(R.id.btnValider).performClick();
        confirm();
        // The Fil line is still unticked, so the save is refused.
        assertEquals("Veuillez valider tous les articles !", ShadowToast.getTextOfLatestToast());
        // Ticking the box validates the line with nothing entered.
        lineViews(details, "Fil résorbable 2/0", R.id.checkValide)[1].performClick(); // not delivered
        assertEquals(List.of("Pansements: Compresse stérile 10x10 P 2/2 A 3/3 = 5 ok", "Sutures: Fil résorbable 2/0 P 0/0 A 0/1 = 0 ok"),
                lines(details));
        details.findViewById(R.id.btnValider).performClick();
        confirm();
        assertEquals("Enregistrement effectué avec succès !", ShadowToast.getTextOfLatestToast());
        assertTrue(details.isFinishing());

        // the list reloads on the result: the bon is Préparée, its Retour offered
        shadowOf(list).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        settle();
        assertEquals(View.VISIBLE, bonRow(list, "CBCB1202", R.id.btnRetour)[0].getVisibility());
    }

    @Test
    public void theWorkIsKeptAsADraftUntilAnnuler() {
        DetailsBCActivity details = open("CBCB1201");
        book(details, "A200", 200, 1);
        List<String> entered = lines(details);
        details.findViewById(R.id.btnReturn).performClick();
        assertTrue(details.isFinishing());

        // With the server stopped, the lines can only come from the draft kept on the device.
        server.stop(); // the draft comes back from SQLite, not from the server
        DetailsBCActivity again = open("CBCB1201");
        assertEquals(entered, lines(again));
        again.findViewById(R.id.btnAnnuler).performClick();
        confirm();
        assertTrue(again.isFinishing());
        // Annuler leaves no draft rows for this bon, user and clinic.
        assertEquals(0, again.demandeDAO.getDemandeByNumBonAndUserAndCodCli("CBCB1201", "infirmier1", "DEM01").size());
    }

    @Test
    public void scanMistakesBookNothing() {
        DetailsBCActivity details = open("CBCB1201");
        List<String> before = lines(details);
        // Three refusals, each with its own toast: a lot expired yesterday, an unknown code, and a
        // date that does not exist.
        scan(details, R.id.txtCodeBarre, "A100", day(-1));
        assertEquals("Article Périmé", ShadowToast.getTextOfLatestToast());
        scan(details, R.id.txtCodeBarre, "A999", day(400));
        assertEquals("Article n'existe pas", ShadowToast.getTextOfLatestToast());
        scan(details, R.id.txtCodeBarre, "A100", "31/02/2030");
        assertEquals("Date Invalide", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        // An incomplete date is waited for: it raises no toast.
        scan(details, R.id.txtCodeBarre, "A100", "12/0"); // the scan still arriving
        assertEquals(toasts, ShadowToast.shownToastCount());

        // today passes the scan, but the saisie dialog wants a date after it
        MaterialDialog dialog = scan(details, R.id.txtCodeBarre, "A100", day(0));
        assertEquals("5", ((EditText) dialog.findViewById(R.id.txtQteReste)).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Article Périmé", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(before, lines(details));
    }

    @Test
    public void aScanArrivingCharacterByCharacterIsReadOnceItsDateIsComplete() {
        DetailsBCActivity details = open("CBCB1201");
        int toasts = ShadowToast.shownToastCount();
        // Each character replaces the selection, as a scanner types. No toast may appear before
        // the date is complete, which the count check below proves.
        typeOneByOne(details.findViewById(R.id.txtCodeBarre), "A100;" + day(400));
        assertEquals("Compresse stérile 10x10", designation((MaterialDialog) ShadowDialog.getLatestDialog()));
        details.findViewById(R.id.btnAjoutArticle).performClick();
        typeOneByOne(details.findViewById(R.id.txtCodeBarreAjout), "A101;" + day(300));
        assertEquals("Bande Velpeau 10 cm", designation((MaterialDialog) ShadowDialog.getLatestDialog()));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void addsArticlesByScanAndThroughTheSearch() {
        DetailsBCActivity details = open("CBCB1201");
        details.findViewById(R.id.btnAjoutArticle).performClick();
        // In the add panel an unknown code reads "Article non disponible", not the main field's
        // "Article n'existe pas".
        scan(details, R.id.txtCodeBarreAjout, "Z999", day(300));
        assertEquals("Article non disponible", ShadowToast.getTextOfLatestToast());
        // A400 is not on the bon: 1 and 1 become both the entered and the ordered counts, P 1/1 A
        // 1/1 = 2.
        addByScan(details, "A400", 365, 1, 1);

        details.findViewById(R.id.btnAjoutArticle).performClick();
        details.findViewById(R.id.txtRechercheAjout).performClick();
        // The search screen is started with request code 1, the code the details screen reads back
        // on the result.
        ShadowActivity.IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        RechercheArticleActivity search = Robolectric.buildActivity(RechercheArticleActivity.class, started.intent).setup().get();
        settle();
        ((EditText) ((ViewGroup) search.findViewById(R.id.search_view)).getChildAt(0)).setText("velpeau");
        // The filter answers on another looper, which settle runs before the main one.
        settle();
        RecyclerView found = search.findViewById(R.id.rvArticle);
        assertEquals(1, found.getAdapter().getItemCount());
        row(found, 0, R.id.linRow)[0].performClick();
        // The chosen article is handed back by hand, after which the add dialog opens for it.
        shadowOf(details).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtQteAnesthesiste)).setText("2");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // Lines added here carry no family and come first, while the bon's own lines keep their
        // sections; Bande Velpeau shows A 2/2 from the 2 typed.
        assertEquals(List.of("Bande Velpeau 10 cm P 0/0 A 2/2 = 2 ok", "Fil résorbable 2/0 P 1/1 A 1/1 = 2 ok",
                "Injection: Seringue 10 ml P 0/1 A 0/1 = 0", "Pansements: Compresse stérile 10x10 P 0/3 A 0/2 = 0",
                "Protection: Gants stériles 7.5 P 0/0 A 0/2 = 0"), lines(details));
    }

    @Test
    public void aLineIsValidatedRemovedResplitOrDetailedFromItsRow() {
        DetailsBCActivity details = open("CBCB1201");
        // Same article, two expiry dates: the detail dialog lists one entry per date in booking
        // order.
        book(details, "A100", 400, 1);
        book(details, "A100", 120, 1);

        // a tap on the name lists the entries per expiry date
        lineViews(details, "Compresse stérile 10x10")[0].performClick();
        RecyclerView entries = ShadowDialog.getLatestDialog().findViewById(R.id.rvArticleDetails);
        List<String> perDate = new ArrayList<>();
        for (int i = 0; i < entries.getAdapter().getItemCount(); i++) {
            View[] v = row(entries, i, R.id.txtQte, R.id.txtdatePeremp);
            perDate.add(text(v[0]) + " " + text(v[1]));
        }
        assertEquals(List.of("1 " + day(400), "1 " + day(120)), perDate);

        // a line with entries is not removed; its box drops them
        lineViews(details, "Compresse stérile 10x10")[0].performLongClick();
        // A line with entries is refused on long press; the toast gives the total, 1 + 1 = 2.
        assertEquals("Le panier contient  2 Compresse stérile 10x10", ShadowToast.getTextOfLatestToast());
        // Unticking drops both entries, so Compresse returns to 0 and loses its ok, while Seringue
        // is ticked with nothing entered.
        lineViews(details, "Compresse stérile 10x10", R.id.checkValide)[1].performClick();
        lineViews(details, "Seringue 10 ml", R.id.checkValide)[1].performClick();

        // the ordered split of an untouched line changes by a long press on P or A
        lineViews(details, "Gants stériles 7.5", R.id.txtQteP)[1].performLongClick();
        MaterialDialog split = (MaterialDialog) ShadowDialog.getLatestDialog();
        split.getInputEditText().setText("1");
        split.getActionButton(DialogAction.POSITIVE).performClick();
        lineViews(details, "Gants stériles 7.5", R.id.txtQteA)[1].performLongClick();
        split = (MaterialDialog) ShadowDialog.getLatestDialog();
        split.getInputEditText().setText("3");
        split.getActionButton(DialogAction.POSITIVE).performClick();
        List<String> resplit = List.of("Injection: Seringue 10 ml P 0/1 A 0/1 = 0 ok", "Pansements: Compresse stérile 10x10 P 0/3 A 0/2 = 0",
                "Protection: Gants stériles 7.5 P 0/1 A 0/3 = 0");
        assertEquals(resplit, lines(details));
        // the draft holds the new split: Retour and the bon reopened read it back
        details.findViewById(R.id.btnReturn).performClick();
        details = open("CBCB1201");
        assertEquals(resplit, lines(details));

        // and an untouched line is removed by a long press on its name
        lineViews(details, "Gants stériles 7.5")[0].performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(List.of("Injection: Seringue 10 ml P 0/1 A 0/1 = 0 ok", "Pansements: Compresse stérile 10x10 P 0/3 A 0/2 = 0"),
                lines(details));
    }

    /** The saisie arithmetic: how a booked quantity splits between the shares and hors panier. */
    @Test
    public void aBookedQuantityFillsTheAnesthesisteThenThePanseurShareThenGoesHorsPanier() {
        DetailsBCActivity details = open("CBCB1201"); // Compresse ordered 2 anesthésiste + 3 panseur
        // 2 booked fill the anesthésiste share (A 2/2) before any panseur unit.
        book(details, "A100", 400, 2);
        assertEquals("Pansements: Compresse stérile 10x10 P 0/3 A 2/2 = 2 ok", lines(details).get(1));
        // 3 more fill the panseur share exactly: P 3/3, total 5, still nothing hors panier.
        book(details, "A100", 400, 3);
        assertEquals("Pansements: Compresse stérile 10x10 P 3/3 A 2/2 = 5 ok", lines(details).get(1));
        // The 2 units are split 1 and 1 across Seringue's two shares.
        book(details, "A200", 200, 2); // Seringue 1 + 1: neither share alone holds it
        assertEquals("Injection: Seringue 10 ml P 1/1 A 1/1 = 2 ok", lines(details).get(0));
        assertEquals(0, line(details, "A100").getQtehorspanier());

        // With 5 of 5 booked the dialog shows 0 left; confirming without typing books one more
        // unit.
        MaterialDialog dialog = scan(details, R.id.txtCodeBarre, "A100", day(400));
        assertEquals("0", ((EditText) dialog.findViewById(R.id.txtQteReste)).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick(); // 1 beyond the order, the panseur share full
        // That unit goes hors panier on the A side: A 3/3, 6 entered, qtehorspanier 1.
        assertEquals("Pansements: Compresse stérile 10x10 P 3/3 A 3/3 = 6 ok", lines(details).get(1));
        assertEquals(1, line(details, "A100").getQtehorspanier());
        assertEquals(6, line(details, "A100").getQuantiteSaisie());

        // the add dialog books an article of the bon on each share it names
        addByScan(details, "A300", 500, 2, 0);
        assertEquals("Protection: Gants stériles 7.5 P 0/0 A 2/2 = 2 ok", lines(details).get(2));
        assertEquals(0, line(details, "A300").getQtehorspanier());
    }

    /** The add dialog on an article of the bon: what fits each share is booked in it, the rest hors panier. */
    @Test
    public void anArticleOfTheBonAddedBeyondItsSharesKeepsEveryUnit() {
        DetailsBCActivity details = open("CBCB1201"); // Compresse ordered 2 anesthésiste + 3 panseur
        // With 3 typed against A's 2 and 4 against P's 3, each share takes 1 extra, so A 3/3, P
        // 4/4, total 7 and 2 hors panier.
        addByScan(details, "A100", 400, 3, 4);
        List<String> lines = lines(details);
        assertTrue(lines.toString(), lines.contains("Pansements: Compresse stérile 10x10 P 4/4 A 3/3 = 7 ok"));
        assertEquals(2, line(details, "A100").getQtehorspanier());
    }

    /** Units beyond one share raise the ordered total by as much, and leave the other share open. */
    @Test
    public void unitsBeyondOneShareLeaveTheOtherShareOpen() {
        DetailsBCActivity details = open("CBCB1201"); // Compresse ordered 2 anesthésiste + 3 panseur
        // 4 panseur units against 3 ordered leave 1 hors panier; the 2 booked after that fill the
        // still open anesthésiste share exactly, which keeps hors panier at 1.
        addByScan(details, "A100", 400, 0, 4);
        book(details, "A100", 400, 2); // the anesthésiste's 2 ordered
        List<String> lines = lines(details);
        assertTrue(lines.toString(), lines.contains("Pansements: Compresse stérile 10x10 P 4/4 A 2/2 = 6 ok"));
        assertEquals(1, line(details, "A100").getQtehorspanier());
    }

    /**
     * Reads the activity's own line list, so counts that are not displayed, such as hors panier,
     * can be checked.
     */
    private static DetailBonCmd line(DetailsBCActivity details, String codart) {
        return DetailBonCmd.findDetailsCmdByCode(details.detailBonCmds, codart);
    }

    @Test
    public void theArticleSearchFollowsATextReplacedByOneOfTheSameLength() {
        DetailsBCActivity details = open("CBCB1201");
        details.findViewById(R.id.btnAjoutArticle).performClick();
        details.findViewById(R.id.txtRechercheAjout).performClick();
        RechercheArticleActivity search = startedFor(details, 1, RechercheArticleActivity.class);
        EditText text = (EditText) ((ViewGroup) search.findViewById(R.id.search_view)).getChildAt(0);
        RecyclerView found = search.findViewById(R.id.rvArticle);
        // A lower-case code finds the article coded A100.
        text.setText("a100");
        settle();
        assertEquals("Compresse stérile 10x10", text(row(found, 0, R.id.txtDesignation)[0]));
        // Replaced by a text of the same length, the filter must still run again: one result,
        // Gants.
        text.setText("a300");
        settle();
        assertEquals(1, found.getAdapter().getItemCount());
        assertEquals("Gants stériles 7.5", text(row(found, 0, R.id.txtDesignation)[0]));
    }
}
