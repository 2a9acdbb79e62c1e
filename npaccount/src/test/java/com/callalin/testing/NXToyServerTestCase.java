/*
 * Base for Robolectric tests against a NXToyLocalServer. Before each test it starts the server and
 * initializes the request postman and session manager with the test Application. It then creates a
 * server account and saves that account's npsn and token in the session. After each test it stops
 * the server. Subclasses read server, account and app, and call await to wait for a callback's
 * result.
 */
package com.callalin.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stubs.server.NXToyLocalServer;

/**
 * Starts the API-server stand-in, initializes the library as an app does and signs in one
 * account.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class NXToyServerTestCase {
    protected NXToyLocalServer server;
    protected NXToyLocalServer.Account account;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = NXToyLocalServer.start();
        app = RuntimeEnvironment.getApplication();
        NXToyRequestPostman.getInstance().initialize(app);
        NXToySessionManager.getInstance().initialize(app);
        account = server.createAccount();
        NXToySession session = NXToySessionManager.getInstance().getSession();
        session.setNpsn(account.npsn);
        session.setNPToken(account.npToken);
        NXToySessionManager.getInstance().saveSession();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the reference is filled. */
    public static <T> T await(AtomicReference<T> reference) throws InterruptedException {
        // A callback gets 20000 ms. On timeout the reference is still empty and null is returned,
        // so a caller has to check for null; no exception is thrown.
        long end = System.currentTimeMillis() + 20000;
        while (reference.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return reference.get();
    }
}
