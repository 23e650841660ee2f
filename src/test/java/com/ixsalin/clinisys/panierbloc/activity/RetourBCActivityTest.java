/*
 * Checks the returns screen of a bon, opened from the Retour button of its row in ListBCActivity
 * by a user at depot 12. The screen lists the lots already returned, takes new returns from a
 * scanned code or from a search, refuses dates and quantities the bon does not allow, and cancels
 * ticked returns after a confirmation. Rows are read back from RecyclerViews as "designation
 * expiry quantity", with expiry dates written through day(n). Most actions start background work,
 * so the test calls settle before it reads a toast or a list.
 */
package com.ixsalin.clinisys.panierbloc.activity;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.StandInTest;
import com.ixsalin.clinisys.panierbloc.model.BondCmd;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: returns of a Préparée bon (RetourBCActivity), from the Retour button of its row in the list. */
public class RetourBCActivityTest extends StandInTest {

    /**
     * Built again before each test by openTheList.
     */
    private ListBCActivity list;

    @Before
    public void openTheList() {
        loggedInAtDepot12();
        list = openListBC();
    }

    /**
     * Clicks Retour on the row of that bon and builds the activity the list started, checked to be
     * RetourBCActivity.
     */
    private RetourBCActivity open(String numbon) {
        bonRow(list, numbon, R.id.btnRetour)[0].performClick();
        return startedFor(list, 2, RetourBCActivity.class);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The rows of a list of lots: "designation expiry quantity". */
    private static List<String> lots(RecyclerView rv) {
        List<String> lots = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // row returns the views in the order of the ids given, so v[0], v[1] and v[2] are
            // designation, expiry date and quantity, joined with single spaces.
            View[] v = row(rv, i, R.id.txtDesignation, R.id.txtDatePer, R.id.txtQte);
            lots.add(text(v[0]) + " " + text(v[1]) + " " + text(v[2]));
        }
        return lots;
    }

    private static List<String> returned(RetourBCActivity retour) {
        return lots((RecyclerView) retour.findViewById(R.id.rvDetails));
    }

    /**
     * Fills the dialog and clicks its positive button; when an entry is refused the dialog stays,
     * so the caller can call this again on the same dialog.
     */
    private static void enregistrer(MaterialDialog dialog, String date, String qte) {
        ((EditText) dialog.findViewById(R.id.txtdatePeremp)).setText(date);
        ((EditText) dialog.findViewById(R.id.txtQte)).setText(qte);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The save runs in the background, so the test settles before reading the toast or the
        // rows.
        settle();
    }

    @Test
    public void recordsAReturnByScanAndCancelsTheTickedOnes() {
        RetourBCActivity retour = open("CBCB1206");
        // CBCB1206 starts with one return recorded: one Compresse stérile 10x10.
        assertEquals(List.of("Compresse stérile 10x10 " + day(120) + " 1"), returned(retour));

        // a lot the bon did not deliver: the dialog offers the delivered dates and refuses the scanned one
        ((EditText) retour.findViewById(R.id.txtCodeBarre)).setText("A300;" + day(600));
        // Setting the text to an article code and an expiry separated by ';' raises the dialog
        // with no key press; the LdateArticle block is VISIBLE here, unlike the search path below.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.LdateArticle).getVisibility());
        // The scanned date is refused with a toast naming the article, and a second entry on the
        // same dialog with day(500) is saved.
        enregistrer(dialog, day(600), "1");
        assertEquals("Date péremption Introuvable pour Gants stériles 7.5", ShadowToast.getTextOfLatestToast());
        enregistrer(dialog, day(500), "1");
        assertEquals("Enregistrement effectué avec succès", ShadowToast.getTextOfLatestToast());
        // The new return is appended after the existing one.
        assertEquals(List.of("Compresse stérile 10x10 " + day(120) + " 1", "Gants stériles 7.5 " + day(500) + " 1"),
                returned(retour));

        // ticking a returned lot and deleting cancels that return
        row((RecyclerView) retour.findViewById(R.id.rvDetails), 0, R.id.btnSupp)[0].performClick();
        // Deletion acts on the ticked rows after a confirmation; the main looper is idled to run
        // the posted click work, then settle waits for the deletion itself.
        retour.findViewById(R.id.btnSupprimerALL).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settle();
        assertEquals("Operation est effectuée avec succès", ShadowToast.getTextOfLatestToast());
        // Only the ticked row, the compress, is removed.
        assertEquals(List.of("Gants stériles 7.5 " + day(500) + " 1"), returned(retour));
    }

    @Test
    public void theSearchFindsTheArticleToReturnWhateverTheCaseTyped() {
        RetourBCActivity retour = open("CBCB1206");
        retour.findViewById(R.id.btnRecherche).performClick();
        // The search is started for a result; the test builds it from that intent and later hands
        // its result back with receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(retour).getNextStartedActivityForResult();
        RechercheRetourArticleActivity search = Robolectric.buildActivity(RechercheRetourArticleActivity.class, started.intent)
                .setup().get();
        settle();
        RecyclerView found = search.findViewById(R.id.rvArticle);
        // Every lot of the bon is listed with a quantity; for the gloves it is the 3 that the
        // later toast calls the quantity left.
        assertEquals(List.of("Compresse stérile 10x10 " + day(120) + " 2", "Gants stériles 7.5 " + day(500) + " 3"), lots(found));

        ((EditText) ((ViewGroup) search.findViewById(R.id.search_view)).getChildAt(0)).setText("Gants");
        // The filter reads the EditText that is the first child of search_view, and is settled
        // before the list is read.
        settle();
        assertEquals(List.of("Gants stériles 7.5 " + day(500) + " 3"), lots(found));

        // Tapping a row finishes the search with that lot as its result.
        row(found, 0, R.id.linRow)[0].performClick();
        assertTrue(search.isFinishing());
        shadowOf(retour).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Coming from the search, LdateArticle is INVISIBLE.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.LdateArticle).getVisibility());
        enregistrer(dialog, day(500), "4"); // more than the 3 left
        // 4 is over the 3 left and refused with a toast naming 3; the dialog stays open and 2 is
        // then accepted.
        assertEquals("Quantité retour supérieure à la quantité restante (3)", ShadowToast.getTextOfLatestToast());
        enregistrer(dialog, day(500), "2");
        assertEquals(List.of("Compresse stérile 10x10 " + day(120) + " 1", "Gants stériles 7.5 " + day(500) + " 2"),
                returned(retour));
    }

    @Test
    public void retourOfABonPointedInTheSalleWaitsForTheSalleToCloseIt() {
        // CBCB1205 is refused with a toast and nothing started, while CBCB1204 opens
        // RetourBCActivity for a result with the bon in its serializable bonCmd extra.
        bonRow(list, "CBCB1205", R.id.btnRetour)[0].performClick();
        settle();
        assertEquals("Panier non encore clôturé dans la salle opératoire", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        bonRow(list, "CBCB1204", R.id.btnRetour)[0].performClick();
        settle();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(RetourBCActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("CBCB1204", ((BondCmd) started.intent.getSerializableExtra("bonCmd")).getNumbon());
    }

    @Test
    public void aSearchReplacedByAnotherOfTheSameLengthLooksThroughEveryArticle() {
        // Two searches of five characters each, one replacing the other: the second must look
        // through every article, not only the ones the first one kept.
        RetourBCActivity retour = open("CBCB1206");
        retour.findViewById(R.id.btnRecherche).performClick();
        RechercheRetourArticleActivity search = startedFor(retour, 1, RechercheRetourArticleActivity.class);
        EditText text = (EditText) ((ViewGroup) search.findViewById(R.id.search_view)).getChildAt(0);
        RecyclerView found = search.findViewById(R.id.rvArticle);
        text.setText("Gants");
        settle();
        assertEquals(List.of("Gants stériles 7.5 " + day(500) + " 3"), lots(found));
        text.setText("Compr");
        settle();
        assertEquals(List.of("Compresse stérile 10x10 " + day(120) + " 2"), lots(found));
    }

    @Test
    public void deleteTappedBeforeTheReturnsHaveLoadedAsksToTickOne() {
        bonRow(list, "CBCB1206", R.id.btnRetour)[0].performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // The executor is overridden after the list is built, so only tasks queued from here on,
        // the loading of the returns among them, never run.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the returns still on their way
        RetourBCActivity retour = Robolectric.buildActivity(RetourBCActivity.class, started.intent).setup().get();
        retour.findViewById(R.id.btnSupprimerALL).performClick();
        // With nothing loaded nothing can be ticked, so the click shows the
        // veuillez_cocher_au_moins_un_article string instead of asking for a confirmation.
        assertEquals(retour.getString(R.string.veuillez_cocher_au_moins_un_article), ShadowToast.getTextOfLatestToast());
    }
}
