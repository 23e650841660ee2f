package com.ixsalin.clinisys.panierbloc.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.model.DetailBonCmd;
import com.ixsalin.clinisys.panierbloc.webServices.BlocWSService;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: fill a BC in two pointages, each by its own user. */
public class DetailsBC2PointageActivityTest extends DoublePointageBase {

    private IntentForResult demande;

    /** Taps row i of the list and opens the details screen it asks for. */
    private DetailsBC2PointageActivity ouvrirBon(ListBC2PointageActivity liste, int i) {
        partie(liste, i, 0).performClick();
        demande = shadowOf(liste).getNextStartedActivityForResult();
        DetailsBC2PointageActivity details = ouvrir(DetailsBC2PointageActivity.class, demande);
        settle();
        return details;
    }

    /** Scans "code;expiry" and enters the quantity in the dialog that opens. */
    private static void scanner(DetailsBC2PointageActivity details, String code, int jours, String qte) {
        ((EditText) details.findViewById(R.id.txtCodeBarre)).setText(code + ";" + day(jours));
        MaterialDialog saisie = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) saisie.getCustomView().findViewById(R.id.txtQteAFacture)).setText(qte);
        saisie.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Valider, the PIN, "Oui"; the list gets the result back. */
    private void valider(ListBC2PointageActivity liste, DetailsBC2PointageActivity details, String pin) {
        details.findViewById(R.id.btnValider).performClick();
        validerPin(details, pin);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(); // the button's handler runs on the main looper
        assertEquals("Enregistrement effectué avec succès !", ShadowToast.getTextOfLatestToast());
        rendre(liste, demande, details);
    }

    /** What the server holds for the bon, sorted: "codart lot qte user stage". */
    private List<String> serveur(String numbon) {
        BlocWSService.Connection(server.getBaseUrl());
        List<String> lignes = new ArrayList<>();
        for (DetailBonCmd l : BlocWSService.detailBonCmd(numbon, "20")) {
            lignes.add(l.getCodart() + " " + l.getDatePer().substring(0, 10) + " " + l.getQuantite() + " " + l.getUtilis() + " " + l.getSatisf());
        }
        Collections.sort(lignes);
        return lignes;
    }

    private static String iso(int jours) {
        return LocalDate.now().plusDays(jours).toString();
    }

    /** The split of the Aiguille 21G line, which CB2001 orders A 2, P 0. */
    private static String aiguille(DetailsBC2PointageActivity details) {
        View[] v = lineViews(details, "Aiguille 21G", R.id.txtQteP, R.id.txtQteA);
        return "P " + ((TextView) v[1]).getText() + " A " + ((TextView) v[2]).getText();
    }

    /** Long press on the Aiguille 21G line's P or A quantity, the new one typed, Modifier. */
    private static void repartir(DetailsBC2PointageActivity details, int quantite, String qte) {
        lineViews(details, "Aiguille 21G", quantite)[1].performLongClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(qte);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** A line's quantities as shown: "P entered/ordered A entered/ordered = entered". */
    private static String quantites(DetailsBC2PointageActivity details, String designation) {
        View[] v = lineViews(details, designation, R.id.txtQteP, R.id.txtQteA, R.id.txtQteAFacture);
        return "P " + ((TextView) v[1]).getText() + " A " + ((TextView) v[2]).getText() + " = " + ((TextView) v[3]).getText();
    }

    /** The add panel: the lot scanned, the anesthésiste and panseur quantities booked in the add dialog. */
    private static void ajouter(DetailsBC2PointageActivity details, String code, int jours, String anesthesiste, String panseur) {
        details.findViewById(R.id.btnAjoutArticle).performClick();
        ((EditText) details.findViewById(R.id.txtCodeBarreAjout)).setText(code + ";" + day(jours));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtQteAnesthesiste)).setText(anesthesiste);
        ((EditText) dialog.findViewById(R.id.txtQtePanseur)).setText(panseur);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static String designation(MaterialDialog dialog) {
        return ((EditText) dialog.findViewById(R.id.txtDesignation)).getText().toString();
    }

    private static void assertVerrouille(DetailsBC2PointageActivity details) {
        assertEquals("Vous n'êtes pas autorisé à effectuer le pointage", ShadowToast.getTextOfLatestToast());
        assertFalse(details.findViewById(R.id.btnValider).isEnabled());
        assertFalse(details.findViewById(R.id.txtCodeBarre).isEnabled());
    }

    @Test
    public void aFirstUserEntersTheFirstPointageAndAnotherIsLockedOutOfIt() {
        // as a list without the panseur/anesthésiste split, in another clinic, left it
        ListBCActivity.isPanier_Pan_Anest = false;
        ListBC2PointageActivity liste = seConnecter("infirmier1", "pass1");
        DetailsBC2PointageActivity details = ouvrirBon(liste, 0);
        assertTrue(details.findViewById(R.id.btnValider).isEnabled());
        // the stand-in's Panier_Pan_Anest is "1": both quantities are shown
        assertEquals("Q.Anest", ((TextView) details.findViewById(R.id.titleAnesth)).getText().toString());

        // the ordered split changes by a long press on A, then on P; the draft keeps it
        repartir(details, R.id.txtQteA, "1");
        repartir(details, R.id.txtQteP, "1");
        assertEquals("P 0/1 A 0/1", aiguille(details));
        details.findViewById(R.id.btnReturn).performClick();
        details = ouvrirBon(liste, 0);
        assertEquals("P 0/1 A 0/1", aiguille(details));

        // a lot expired yesterday, against the server date the list read
        ((EditText) details.findViewById(R.id.txtCodeBarre)).setText("A100;" + day(-1));
        assertEquals("Article Périmé", ShadowToast.getTextOfLatestToast());
        scanner(details, "A100", 400, "4");
        scanner(details, "A201", 250, "2");
        valider(liste, details, "1234");

        assertEquals(List.of("A100 " + iso(400) + " 4 infirmier1 PP", "A201 " + iso(250) + " 2 infirmier1 PP"), serveur("CBCB2001"));
        assertEquals("CB2001 1er pointage à clôturer", bons(liste).get(0));

        ListBC2PointageActivity autre = seConnecter("infirmier2", "pass2");
        assertVerrouille(ouvrirBon(autre, 0));
    }

    @Test
    public void onceTheFirstIsClosedAnotherUserEntersTheSecondAndTheFirstIsLockedOut() {
        ListBC2PointageActivity liste = seConnecter("infirmier1", "pass1");
        // CB2003: first pointage by infirmier1, closed
        assertVerrouille(ouvrirBon(liste, 2));

        liste = seConnecter("infirmier2", "pass2");
        DetailsBC2PointageActivity details = ouvrirBon(liste, 2);
        assertTrue(details.findViewById(R.id.btnValider).isEnabled());
        scanner(details, "A100", 400, "3");
        scanner(details, "A400", 365, "1");
        valider(liste, details, "5678");

        assertEquals(List.of("A100 " + iso(400) + " 3 infirmier2 DP", "A400 " + iso(365) + " 1 infirmier2 DP"), serveur("CBCB2003"));
        assertEquals("CB2003 2éme pointage à clôturer", bons(liste).get(2));

        liste = seConnecter("infirmier1", "pass1");
        assertVerrouille(ouvrirBon(liste, 2));
    }

    @Test
    public void addedArticlesKeepEveryUnitTypedAndShowTheirLine() {
        ListBC2PointageActivity liste = seConnecter("infirmier1", "pass1");
        DetailsBC2PointageActivity details = ouvrirBon(liste, 0); // CB2001: Compresse ordered A 2, P 2
        ajouter(details, "A100", 400, "3", "3"); // each share's 2, then 1 more hors panier
        assertEquals("P 3/3 A 3/3 = 6", quantites(details, "Compresse stérile 10x10"));
        ajouter(details, "A400", 365, "1", "0"); // not on the bon
        assertEquals("P 0/0 A 1/1 = 1", quantites(details, "Fil résorbable 2/0"));
    }

    @Test
    public void aScanArrivingCharacterByCharacterIsReadOnceItsDateIsComplete() {
        ListBC2PointageActivity liste = seConnecter("infirmier1", "pass1");
        DetailsBC2PointageActivity details = ouvrirBon(liste, 0);
        int toasts = ShadowToast.shownToastCount();
        typeOneByOne(details.findViewById(R.id.txtCodeBarre), "A201;" + day(250));
        assertEquals("Aiguille 21G", designation((MaterialDialog) ShadowDialog.getLatestDialog()));
        details.findViewById(R.id.btnAjoutArticle).performClick();
        typeOneByOne(details.findViewById(R.id.txtCodeBarreAjout), "A400;" + day(365));
        assertEquals("Fil résorbable 2/0", designation((MaterialDialog) ShadowDialog.getLatestDialog()));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
