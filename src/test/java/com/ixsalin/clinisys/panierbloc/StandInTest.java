package com.ixsalin.clinisys.panierbloc;

import android.os.AsyncTask;
import android.os.Looper;

import com.ixsalin.clinisys.panierbloc.param.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
