package com.ixsalin.clinisys.panierbloc;

import android.os.AsyncTask;
import android.os.Looper;

import com.ixsalin.clinisys.panierbloc.dao.CliniqueDAO;
import com.ixsalin.clinisys.panierbloc.dao.UserDAO;
import com.ixsalin.clinisys.panierbloc.helper.PanierBlocFunction;
import com.ixsalin.clinisys.panierbloc.model.Clinique;
import com.ixsalin.clinisys.panierbloc.model.Configuration;
import com.ixsalin.clinisys.panierbloc.model.User;
import com.ixsalin.clinisys.panierbloc.param.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import dmicore.DmiCore;

import static org.robolectric.Shadows.shadowOf;

/** Base of the job tests: a fresh dmi-core stand-in per test, which the app's settings point at. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    protected DmiCore server;

    @Before
    public void startStandIn() {
        server = new DmiCore(0, "stubs/dmi-core/dmi-core.txt");
        server.start();
        Config.SERVEUR_CSYS = server.getBaseUrl() + "/dmi-core/DossierSoinWSService?wsdl";
    }

    @After
    public void stopStandIn() {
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

    /** Waits for the AsyncTasks' background work, running what they post to the main looper. */
    protected static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("background work still running");
    }
}
