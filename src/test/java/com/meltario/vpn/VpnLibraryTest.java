package com.meltario.vpn;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandInClient.signUp;
import static testsupport.StandInClient.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import app.binding.Injector;
import app.context.AppContext;

import com.meltario.vpn.api.Callback;
import com.meltario.vpn.api.InitializationStateManager;
import com.meltario.vpn.api.InitializationStateManager.InitState;
import com.meltario.vpn.api.RequestResult;
import com.meltario.vpn.api.VpnBase;
import com.meltario.vpn.api.VpnState;
import com.meltario.vpn.cache.ExhaustedEvent;
import com.meltario.vpn.cache.UsageListener;
import com.meltario.vpn.cache.UsageTracker;
import com.meltario.vpn.eligibility.EventCallback;
import com.meltario.vpn.eligibility.IntentLauncher;

import net.jalvovia.client.HttpRequest;
import net.jalvovia.client.HttpSocketExecutor;
import net.jalvovia.client.NullHttpRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

import stubs.server.StandInServer;

/**
 * The vpn library as the app drives it: a connect request through VpnBase, the service that the
 * host then starts, the controller's states as the app's listener hears them, and the usage and
 * session reports to the server stand-in, which is the library's custom endpoint here. The tun
 * device is the host's: under Robolectric establish() gives no descriptor, so the packet pump does
 * not run. Natives return defaults (instrumentedPackages).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.meltario.freewaysdk"})
public class VpnLibraryTest {

    private static final int SPONSORED_UID = 10123;
    private static final int OTHER_UID = 10456;
    private static final String PHONE = "5550100";

    private final List<VpnState> heard = new CopyOnWriteArrayList<>();
    /** What the stand-in answered to each usage upload, as the library hands it to the app. */
    private final List<JSONObject> usageReplies = new CopyOnWriteArrayList<>();
    /** The library's analytics events, as FreewaySDKManager receives them. */
    private final List<Map<String, Object>> apiEvents = new CopyOnWriteArrayList<>();
    private Application app;
    private StandInServer server;
    private String token;
    private ServiceController<FreeDataVpnService> service;
    private UsageListener usageListener;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        server = new StandInServer(0).start();
        // The app's ModuleRegistry binds the http client that the library's requests go through.
        Injector.install(new Injector.Module<Injector.Component>() {
            @Override
            protected void configure() {
                bind(HttpRequest.class, new HttpSocketExecutor(), new NullHttpRequest());
            }
        });
        // As the app's start does; refused once the library is initialized, when it is set already.
        Map<String, String> configs = new HashMap<>();
        configs.put("productName", "FREEWAY");
        VpnBase.setVpnConfigs(configs);
        VpnBase.setHttps(false);
        VpnBase.setCustomEndpoint(server.getApiEndpoint() + "/api/");
        // The user the app signed up: its id and access token.
        JSONObject user = signUp(server, "1", PHONE, null);
        token = user.getString("token");
        VpnBase.setUserId(String.valueOf(user.getInt("userId")));
        VpnBase.setLocalAddress(token);
        VpnBase.setEventListener(usageReplies::add);
        VpnBase.addEventListener((parameters, event) -> apiEvents.add(parameters));
    }

    @After
    public void tearDown() {
        server.stop();
        InitializationStateManager.setInitState(InitState.UNINITIALIZED);
        VpnBase.removeEventListener(null);
        if (usageListener != null) {
            VpnBase.unregisterDataCallback(usageListener);
        }
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void connectRequestWalksTheControllerToConnectedAndBackOnDisconnect() throws Exception {
        // The host asks the user first: the system's consent intent goes to the app's launcher.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent[] consent = new Intent[1];
        int[] requestCode = new int[1];
        IntentLauncher launcher = (intent, from, code) -> {
            consent[0] = intent;
            requestCode[0] = code;
        };
        Callback finish = () -> fail("the activity waits for the consent result");
        assertEquals(RequestResult.NONE, VpnBase.connectVpn(activity, 222, token, serviceStarted(), finish, launcher));
        assertNotNull(consent[0]);
        assertEquals(222, requestCode[0]);
        assertNull(shadowOf(app).getNextStartedService());

        // The user agreed: the app's activity result starts the service.
        ShadowVpnService.setPrepareResult(null);
        assertEquals(RequestResult.NONE, VpnBase.startVpnService(activity));
        assertEquals(InitState.INITIALIZING, InitializationStateManager.getInitState());
        startServiceAsTheHostDoes();
        assertEquals(Arrays.asList(VpnState.CONNECTING, VpnState.CONNECTED), heard);
        assertEquals(InitState.INITIALIZED, InitializationStateManager.getInitState());
        // The host gives no tun descriptor here, so there is no native sink and the pump stops.
        assertNull(service.get().getController().vpnInterface.getDataSink());
        waitFor(() -> sessionReports().size() == 1);

        assertEquals(RequestResult.NONE, VpnBase.disconnectVpn());
        waitFor(() -> heard.contains(VpnState.IDLE));
        assertEquals(Arrays.asList(VpnState.CONNECTING, VpnState.CONNECTED, VpnState.DISCONNECTING, VpnState.IDLE),
                heard);
        assertEquals(VpnState.IDLE, VpnBase.getVpnState());
        assertEquals(InitState.UNINITIALIZED, InitializationStateManager.getInitState());
        // The stand-in took both session reports from this user.
        waitFor(() -> sessionReports().size() == 2);
        assertEquals(Arrays.asList("START", "STOP"), sessionStatesAccepted());
        // A second disconnect finds nothing to close.
        assertEquals(RequestResult.INVALID_STATE, VpnBase.disconnectVpn());
    }

    @Test
    public void consentCanOnlyBeAskedForFromAnActivity() {
        IntentLauncher launcher = (intent, from, code) -> fail("no activity to launch from");
        assertEquals(RequestResult.INVALID_ARGUMENTS,
                VpnBase.connectVpn(app, 222, token, serviceStarted(), null, launcher));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void usageOfASponsoredAppIsUploadedForItsCampaign() throws Exception {
        List<String> updates = sponsorOneApp();
        // The app's start sets "isLollipopOs": the tun takes only the sponsored apps, and the
        // library counts all it meters as sponsored. The user switches the settings' device-wide
        // vpn on, as SettingsSwitchListener does: every app goes through the tun, and only the
        // sponsored app's bytes are its campaign's.
        VpnBase.setPaused(false);
        long storedBefore = UsageTracker.getStoredUsage(app, 9, 55);
        // The app's StatsCollector asks for collection while the vpn is off.
        VpnBase.setCollectorEnabled(true);
        StatsUploadManager manager = Injector.get(StatsUploadManager.class);
        waitFor(() -> VpnBase.getUsageCache() != null && manager.uploader.cachedUserId != null);

        // As ReceiverThread counts the packets it writes to the tun.
        manager.queueTraffic(SPONSORED_UID, 1000, FeedCategory.SPONSORED, null);
        manager.queueTraffic(SPONSORED_UID, 500, FeedCategory.SPONSORED, null);
        manager.queueTraffic(OTHER_UID, 700, FeedCategory.NONSPONSORED, null);
        VpnBase.flushStats();

        // The stand-in holds one report with the sponsored app's bytes; the other app's are not sent.
        waitFor(() -> !usageReplies.isEmpty());
        assertEquals(1, usageReplies.get(0).getInt("reports"));
        assertEquals(1500, usageReplies.get(0).getLong("downlinkBytes"));
        assertEquals(storedBefore + 1500, UsageTracker.getStoredUsage(app, 9, 55));
        assertEquals(Collections.singletonList("com.example.sponsored:55:1500"), updates);
    }

    @Test
    public void expiredTokenOnUploadDisconnectsAndTheUsageIsSentWithTheNewToken() throws Exception {
        sponsorOneApp();
        boolean[] expired = new boolean[1];
        VpnBase.setAuthTokenHandler(() -> expired[0] = true);
        connect();
        StatsUploadManager manager = Injector.get(StatsUploadManager.class);
        waitFor(() -> manager.uploader.cachedUserId != null);

        // The user signs in again, on another device: the token the library holds stops working.
        String newToken = signUp(server, "1", PHONE, null).getString("token");
        manager.queueTraffic(SPONSORED_UID, 800, FeedCategory.SPONSORED, null);
        VpnBase.flushStats();
        waitFor(() -> expired[0] && heard.contains(VpnState.IDLE));
        assertTrue(usageReplies.isEmpty());
        assertEquals(InitState.UNINITIALIZED, InitializationStateManager.getInitState());

        // The app hands over the new token; the usage was kept and now reaches the stand-in.
        VpnBase.setLocalAddress(newToken);
        VpnBase.flushStats();
        waitFor(() -> !usageReplies.isEmpty());
        assertEquals(800, usageReplies.get(0).getLong("downlinkBytes"));
    }

    /** VpnApiHandler.onEvent registers the app's state listener once the service runs. */
    @Test
    public void localTimeEndsInItsOffsetAndUtcTimeInZ() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        try {
            assertTrue(Utils.getCurrentTime(false), Utils.getCurrentTime(false).endsWith("+0530"));
            assertTrue(Utils.getCurrentTime(true).endsWith("Z"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private EventCallback serviceStarted() {
        return () -> VpnBase.dispatchEvent(heard::add);
    }

    /** Consent was given before: the request starts the service at once and finishes the caller's activity. */
    private void connect() {
        ShadowVpnService.setPrepareResult(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] finished = new boolean[1];
        IntentLauncher noConsent = (intent, from, code) -> fail("consent is given already");
        assertEquals(RequestResult.NONE,
                VpnBase.connectVpn(activity, 222, token, serviceStarted(), () -> finished[0] = true, noConsent));
        assertTrue(finished[0]);
        startServiceAsTheHostDoes();
    }

    private void startServiceAsTheHostDoes() {
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(FreeDataVpnService.class.getName(), start.getComponent().getClassName());
        service = Robolectric.buildService(FreeDataVpnService.class, start).create().startCommand(0, 1);
        waitFor(() -> heard.contains(VpnState.CONNECTED));
    }

    /** The catalogue's maps for one sponsored app: uid to content 55, content 55 to campaign 9. */
    private List<String> sponsorOneApp() {
        VpnBase.setRouteMap(new HashMap<>(Collections.singletonMap(SPONSORED_UID, 55)));
        VpnBase.setPolicyMap(new HashMap<>(Collections.singletonMap(55, 9)));
        VpnBase.setHostNames(new HashMap<>(Collections.singletonMap(SPONSORED_UID, "com.example.sponsored")));
        List<String> updates = new CopyOnWriteArrayList<>();
        usageListener = new UsageListener() {
            @Override
            public void onConsumedDataUpdated(JSONObject data) {
            }

            @Override
            public void onDataUpdated(String group, int code, long usage) {
                updates.add(group + ":" + code + ":" + usage);
            }

            @Override
            public void onDataExhausted(ExhaustedEvent data) {
            }
        };
        VpnBase.registerDataCallback(usageListener);
        return updates;
    }

    /** The library's analytics events for setSessionState calls. */
    private List<Map<String, Object>> sessionReports() {
        List<Map<String, Object>> reports = new ArrayList<>();
        for (Map<String, Object> event : apiEvents) {
            if ("setSessionState".equals(event.get("api"))) {
                reports.add(event);
            }
        }
        return reports;
    }

    /** The states of the session reports the stand-in accepted, from the requests the events carry. */
    private List<String> sessionStatesAccepted() throws IOException {
        List<String> states = new ArrayList<>();
        for (Map<String, Object> event : sessionReports()) {
            if (Integer.valueOf(200).equals(event.get("responseCode"))) {
                String request = unpack((String) event.get("request"));
                states.add(request.contains("state=START") ? "START" : request.contains("state=STOP") ? "STOP" : request);
            }
        }
        return states;
    }

    private static String unpack(String compressed) throws IOException {
        byte[] gzip = Base64.getMimeDecoder().decode(compressed);
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gzip))) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }
}
