package com.ixsalin.clinisys.panierbloc;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.clinisys.panierbloc.activity.ListBCActivity;
import com.ixsalin.clinisys.panierbloc.adapter.BCAdapter;
import com.ixsalin.clinisys.panierbloc.dao.CliniqueDAO;
import com.ixsalin.clinisys.panierbloc.dao.UserDAO;
import com.ixsalin.clinisys.panierbloc.helper.PanierBlocFunction;
import com.ixsalin.clinisys.panierbloc.model.BondCmd;
import com.ixsalin.clinisys.panierbloc.model.Clinique;
import com.ixsalin.clinisys.panierbloc.model.Configuration;
import com.ixsalin.clinisys.panierbloc.model.User;
import com.ixsalin.clinisys.panierbloc.param.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import dmicore.DmiCore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Base of the job tests: a fresh dmi-core stand-in per test, which the app's settings point at. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    protected DmiCore server;

    /** The AsyncTasks handed to the background thread and not finished yet. */
    private static final AtomicInteger unfinished = new AtomicInteger();
    private ExecutorService background;

    @Before
    public void startStandIn() {
        server = new DmiCore(0, "stubs/dmi-core/dmi-core.txt");
        server.start();
        Config.SERVEUR_CSYS = server.getBaseUrl() + "/dmi-core/DossierSoinWSService?wsdl";
        // the app's AsyncTasks run one after the other, as execute() runs them, and are counted
        // from the moment they are handed on until they have posted their result
        background = Executors.newSingleThreadExecutor();
        unfinished.set(0);
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            unfinished.incrementAndGet();
            background.execute(() -> {
                try {
                    task.run();
                } finally {
                    unfinished.decrementAndGet();
                }
            });
        });
    }

    @After
    public void stopStandIn() {
        background.shutdownNow();
        server.stop();
    }

    /** The stand-in's two clinics, stored as MainActivity leaves them. */
    protected void storeClinics() {
        ArrayList<Clinique> cliniques = new ArrayList<>();
        cliniques.add(new Clinique(1, "Clinique Essai", "DEM01", server.getBaseUrl(), server.getBaseUrl()));
        cliniques.add(new Clinique(2, "Clinique Beta", "VA011", server.getBaseUrl(), server.getBaseUrl()));
        new CliniqueDAO(RuntimeEnvironment.getApplication()).addListClinique(cliniques);
    }

    /** The user stored active for that clinic, as LoginActivity leaves it. */
    protected static void storeActiveUser(String userName, String passWord, String codCli) {
        User user = new User();
        user.setUserName(userName);
        user.setPassWord(passWord);
        user.setCodeCli(codCli);
        user.setActive(true);
        user.setStatu(true);
        new UserDAO(RuntimeEnvironment.getApplication()).addUser(user);
    }

    /** A preference stored as the app's screens store it (PanierBlocFunction). */
    protected static void storePreference(String code, String valeur) {
        Configuration configuration = new Configuration();
        configuration.setCode(code);
        configuration.setValeur(valeur);
        PanierBlocFunction.setPreferenceConfigurations(RuntimeEnvironment.getApplication(), configuration);
    }

    /** The date in that many days from today, as typed and shown (dd/MM/yyyy). */
    protected static String day(int fromToday) {
        return LocalDate.now().plusDays(fromToday).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    /**
     * Waits until every AsyncTask the app started has finished, running what they post to the main
     * looper, where a task may start another. The loopers of other threads, such as a search
     * filter's, are run first.
     */
    protected static void settle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (unfinished.get() == 0) {
                // the finished tasks have posted their results: run them, and stop unless they
                // started others
                shadowOf(Looper.getMainLooper()).idle();
                if (unfinished.get() == 0) {
                    return;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("background work still running");
    }

    /**
     * What the clinic choice, login and settings screens leave behind: Clinique Essai stored with the
     * stand-in's URLs, infirmier1 its active user, depot 12 chosen, the clinic's options stored.
     */
    protected void loggedInAtDepot12() {
        storeClinics();
        storeActiveUser("infirmier1", "pass1", "DEM01");
        storePreference("pointageCli", "O");
        storePreference("pointageSalleBloc", "O");
        storePreference("catDep", "12");
        storePreference("descDep", "Bloc opératoire");
        PanierBlocFunction.setPreferencePointage(RuntimeEnvironment.getApplication(), false);
    }

    /** The bons list as the app opens it for Clinique Essai, loaded. */
    protected static ListBCActivity openListBC() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListBCActivity.class).putExtra("codCli", "DEM01");
        ListBCActivity list = Robolectric.buildActivity(ListBCActivity.class, intent).setup().get();
        settle();
        return list;
    }

    /** Runs the screen the parent started for that request, from the started intent, loaded. */
    protected static <T extends Activity> T startedFor(Activity parent, int requestCode, Class<T> screen) {
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        T activity = Robolectric.buildActivity(screen, started.intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Binds row {@code position} of the list with its adapter's own onBindViewHolder (listeners
     * included) and gives the views of the ids asked, looked up before the bind renumbers them.
     */
    @SuppressWarnings("unchecked")
    protected static View[] row(RecyclerView rv, int position, int... ids) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = holder.itemView.findViewById(ids[i]);
        }
        adapter.bindViewHolder(holder, position);
        return views;
    }

    /**
     * The views of the details screen's line of that designation (see {@link #row}): its name
     * first, then those of the ids asked; fails when the screen does not show it.
     */
    protected static View[] lineViews(Activity details, String designation, int... ids) {
        RecyclerView rv = details.findViewById(R.id.rvDetails);
        int[] all = new int[ids.length + 1];
        all[0] = R.id.txtDesignation;
        System.arraycopy(ids, 0, all, 1, ids.length);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View[] v = row(rv, i, all);
            if (((TextView) v[0]).getText().toString().equals(designation)) return v;
        }
        throw new AssertionError(designation + " not shown");
    }

    /** Types the text into the field as a scanner does, one character at a time, each replacing the selection. */
    protected static void typeOneByOne(EditText field, String text) {
        for (char c : text.toCharArray()) {
            Editable e = field.getText();
            int a = Selection.getSelectionStart(e), b = Selection.getSelectionEnd(e);
            e.replace(Math.min(a, b), Math.max(a, b), String.valueOf(c));
        }
    }

    /** The list's row of that bon (see {@link #row}); fails when the list does not show it. */
    protected static View[] bonRow(ListBCActivity list, String numbon, int... ids) {
        RecyclerView rv = list.findViewById(R.id.rvBC);
        ArrayList<BondCmd> bons = ((BCAdapter) rv.getAdapter()).getItems();
        for (int i = 0; i < bons.size(); i++) {
            if (bons.get(i).getNumbon().equals(numbon)) return row(rv, i, ids);
        }
        throw new AssertionError(numbon + " not listed");
    }
}
