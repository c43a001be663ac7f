package com.meltario.freewaysdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandInClient.signUp;
import static testsupport.StandInClient.waitFor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import app.binding.Injector;

import com.meltario.freewaysdk.android.base.NetworkSwitcher;
import com.meltario.freewaysdk.android.base.PreferenceStore;
import com.meltario.freewaysdk.android.base.SdkSettings;
import com.meltario.freewaysdk.android.base.SdkState;
import com.meltario.freewaysdk.android.web.ApiEndpoints;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import stubs.server.StandInServer;

/**
 * The SDK's start and its eligibility checks, with the native library's stand-in (stubs/natives)
 * answering as a supported device; the checks run through the eligibility manager that
 * initialization installed.
 */
@RunWith(RobolectricTestRunner.class)
public class EligibilityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<SponsorshipStatus> heard = new CopyOnWriteArrayList<>();
    private EligibilityManager manager;
    private InitResult init;
    private StandInServer server;
    private volatile ErrorCode initError;
    private volatile boolean initDone;

    private static class InitResult implements TaskCallback {
        volatile Future<?> future;
        volatile ErrorCode result;

        @Override
        public void onFutureSet(Future<?> future) {
            this.future = future;
        }

        @Override
        public void onResult(ErrorCode errorCode) {
            result = errorCode;
        }
    }

    private final EligibilityManager.EligibilityCallback initCallback = new EligibilityManager.EligibilityCallback() {
        @Override
        public void onError(ErrorCode errorCode) {
            initError = errorCode;
            initDone = true;
        }

        @Override
        public void onSuccess() {
            initDone = true;
        }
    };

    @Before
    public void initializeSdk() {
        // No carrier type to check yet: the start ends with the device's first state.
        CarrierRegistry.setOperatorList("[]");
        init = new InitResult();
        assertEquals(ErrorCode.NONE, Session.initialize("dev-key", "user-1", init, context));
        assertNotNull(init.future);
        waitFor(() -> init.result != null);
        manager = Injector.get(EligibilityManager.class);
        manager.setListener(heard::add);
    }

    @After
    public void restore() {
        Session.close();
        manager.stop(null);
        manager.resetEligibility();
        manager.setTestMode(false);
        ApiEndpoints.setApiEndpoint(null);
        ApiEndpoints.setSecureScheme(true);
        SdkSettings.setSessionToken(null);
        Injector.get(PreferenceStore.class).setString(PreferenceStore.SettingKey.AUTH_TOKEN, null);
        CarrierRegistry.setOperatorList(null);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void initializationWithTheHookInstalledEndsInitializedAndTheCallerHearsIt() {
        assertEquals(ErrorCode.NONE, init.result);
        assertEquals(SdkState.SdkStage.INITIALIZED, SdkState.getState());
        // Started once, the SDK refuses a second start until it is closed.
        assertEquals(ErrorCode.INVALID_STATE, Session.initialize("dev-key", "user-1", new InitResult(), context));
    }

    @Test
    public void checkAgainstTheServerMakesTheDeviceEligible() throws Exception {
        startServer();
        SdkSettings.setSessionToken(signUp(server, "84", "912345670", null).getString("token"));
        CarrierRegistry.setOperatorList("[2]");

        manager.initialize(initCallback, "dev-key", "user-1", null);

        waitFor(() -> heard.contains(SponsorshipStatus.ELIGIBLE_FOR_SPONSORSHIP));
        assertTrue(initDone);
        assertNull(initError);
        assertEquals(SponsorshipStatus.ELIGIBLE_FOR_SPONSORSHIP, Session.getEligibility());
        assertEquals(ErrorCode.NONE, manager.startSponsoredSessionIfEligible());
        assertEquals(SponsorshipStatus.SPONSORED, Session.getEligibility());
    }

    @Test
    public void refusedAccessTokenFailsInitialization() throws Exception {
        startServer();
        SdkSettings.setSessionToken("tok-unknown");
        CarrierRegistry.setOperatorList("[1]");

        manager.initialize(initCallback, "dev-key", "user-1", null);

        waitFor(() -> initDone);
        assertEquals(ErrorCode.ACCESSTOKEN_INVALID, initError);
        assertEquals(ErrorCode.INELIGIBLE, manager.startSponsoredSessionIfEligible());
    }

    @Test
    public void failedCheckIsRetriedAfterTheDoublingErrorInterval() throws Exception {
        // A server that drops every connection: each check fails after its request retries.
        final List<Long> connections = new CopyOnWriteArrayList<>();
        final ServerSocket dropping = new ServerSocket(0);
        Thread acceptor = new Thread(() -> {
            while (!dropping.isClosed()) {
                try (Socket socket = dropping.accept()) {
                    connections.add(System.currentTimeMillis());
                } catch (Exception e) {
                    return;
                }
            }
        });
        acceptor.start();
        try {
            manager.setTestMode(true);
            ApiEndpoints.setSecureScheme(false);
            ApiEndpoints.setApiEndpoint("127.0.0.1:" + dropping.getLocalPort());
            SdkSettings.setSessionToken("tok-any");
            CarrierRegistry.setOperatorList("[2]");
            PreferenceStore store = Injector.get(PreferenceStore.class);

            manager.initialize(initCallback, "dev-key", "user-1", null);

            waitFor(() -> store.getInt(PreferenceStore.SettingKey.VERIFIER_ERROR_TIME_INTERVAL) == 8, 15_000);
            assertTrue(initDone);
            assertEquals(SponsorshipStatus.INELIGIBLE_UNKNOWN, Session.getEligibility());
            // In a development build the first retry waits 2 s (then 4 s), not the 30 s period.
            long first = connections.get(0);
            long retry = -1;
            for (long time : connections) {
                if (time - first > 1000) {
                    retry = time;
                    break;
                }
            }
            assertTrue("no retry", retry > 0);
            assertTrue("retried after " + (retry - first) + " ms", retry - first >= 1800 && retry - first < 4000);
        } finally {
            dropping.close();
        }
    }

    /**
     * The switch to the mobile network, for a caller that wants the answer on the main thread; the
     * request's timeout thread ends when the network is released.
     */
    @Test
    public void mobileNetworkIsAnsweredOnTheMainThreadAndTheRequestsTimerEndsOnRelease() throws Exception {
        List<Boolean> answers = new CopyOnWriteArrayList<>();
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        manager.networkSwitcher.setMobileNetwork((type, available) -> answers.add(available), true);
        List<Thread> timers = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("pool-")) {
                timers.add(thread);
            }
        }
        assertEquals(1, timers.size());

        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            if (callback instanceof NetworkSwitcher.NetworkRequestCallback) {
                callback.onAvailable(ShadowNetwork.newInstance(7));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(true), answers);

        manager.networkSwitcher.releaseNetwork();
        timers.get(0).join(5000);
        assertFalse(timers.get(0).isAlive());
    }

    private void startServer() throws Exception {
        server = new StandInServer(0).start();
        ApiEndpoints.setSecureScheme(false);
        ApiEndpoints.setApiEndpoint(server.getApiEndpoint());
    }
}
