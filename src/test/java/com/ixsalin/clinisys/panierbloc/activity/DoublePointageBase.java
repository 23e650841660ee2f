package com.ixsalin.clinisys.panierbloc.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.StandInTest;
import com.ixsalin.clinisys.panierbloc.dao.UserDAO;
import com.ixsalin.clinisys.panierbloc.helper.PanierBlocFunction;
import com.ixsalin.clinisys.panierbloc.model.Clinique;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The double pointage path: Clinique Essai, depot 20, option 60 = "O", as login and settings leave them. */
abstract class DoublePointageBase extends StandInTest {

    @Before
    public void freshProcess() {
        // statics as a new process has them
        ListBCActivity.fulldate = "";
        ListBCActivity.isPanier_Pan_Anest = true;
        storeClinics();
        storePreference("pointageCli", "O");
        storePreference("catDep", "20");
        storePreference("descDep", "Bloc central (double pointage)");
        PanierBlocFunction.setPreferencePointage(RuntimeEnvironment.getApplication(), true);
    }
    /** The user stored active, as LoginActivity leaves it; the list opened as after the login. */
    static ListBC2PointageActivity seConnecter(String userName, String passWord) {
        new UserDAO(RuntimeEnvironment.getApplication()).deleteUserByCodeCli("DEM01");
        storeActiveUser(userName, passWord, "DEM01");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListBC2PointageActivity.class);
        intent.putExtra("codCli", "DEM01");
        ListBC2PointageActivity liste = Robolectric.buildActivity(ListBC2PointageActivity.class, intent).setup().get();
        settle();
        return liste;
    }
    /** Row i of a RecyclerView, bound by its adapter (listeners included). */
    @SuppressWarnings("unchecked")
    static View ligne(RecyclerView rv, int i) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    static String texte(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The rows of the list as "CB2001 1er pointage". */
    static List<String> bons(ListBC2PointageActivity liste) {
        RecyclerView rv = liste.findViewById(R.id.rvBC);
        List<String> bons = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = ligne(rv, i);
            bons.add(texte(v, R.id.txtNumBon) + " " + texte(v, R.id.txtP));
        }
        return bons;
    }

    /**
     * The parts of a row of the list: 0 the bon (rowFG), 1 Retour, 2 Clôturer. The adapter sets
     * their ids to the row's position, so they are found by place.
     */
    static View partie(ListBC2PointageActivity liste, int i, int partie) {
        return ((ViewGroup) ligne((RecyclerView) liste.findViewById(R.id.rvBC), i)).getChildAt(partie);
    }

    /** Taps Clôturer on row i (it must be shown). */
    static void cloturer(ListBC2PointageActivity liste, int i) {
        View bouton = partie(liste, i, 2);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, bouton.getLayoutParams().width);
        bouton.performClick();
    }

    /** Types digits on the PIN keypad of a PIN screen. */
    static void taper(Activity pin, String chiffres) {
        int[] boutons = {R.id.bt_0, R.id.bt_1, R.id.bt_2, R.id.bt_3, R.id.bt_4, R.id.bt_5, R.id.bt_6, R.id.bt_7, R.id.bt_8, R.id.bt_9};
        for (char c : chiffres.toCharArray()) {
            pin.findViewById(boutons[c - '0']).performClick();
        }
    }

    /** Starts the screen the parent asked for, with the parent's intent. */
    static <T extends Activity> T ouvrir(Class<T> classe, IntentForResult demande) {
        assertEquals(classe.getName(), demande.intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, demande.intent).setup().get();
    }

    /** Hands the finished child's result back to the parent, as the system does. */
    static void rendre(Activity parent, IntentForResult demande, Activity enfant) {
        assertEquals(true, enfant.isFinishing());
        shadowOf(parent).receiveResult(demande.intent, shadowOf(enfant).getResultCode(), shadowOf(enfant).getResultIntent());
        settle();
    }

    /** Validates the PIN asked by the parent's last request. */
    static void validerPin(Activity parent, String pin) {
        IntentForResult demande = shadowOf(parent).getNextStartedActivityForResult();
        ValidationPinActivity validation = ouvrir(ValidationPinActivity.class, demande);
        taper(validation, pin);
        rendre(parent, demande, validation);
    }
}
