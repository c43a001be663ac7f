package com.meltario.freeway.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandInClient.pointSdkAt;
import static testsupport.StandInClient.signUp;
import static testsupport.StandInClient.waitFor;
import static testsupport.StandInClient.waitForWithServices;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.binding.Injector;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.ConfigParamController;
import com.meltario.freeway.android.FreewaySDKManager;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.endpoints.ApiEndpoints;
import com.meltario.freeway.android.ui.fragments.CategoryListFragment;
import com.meltario.freeway.backgroundtask.FreewayManageTimerService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.StandInServer;
import vms.com.vn.mobifonego.R;

/**
 * Home with a registered user and the server stand-in's catalogue: the start lands on home with
 * the catalogue in its tabs (or, once the server's minimum app version is above this one, on the
 * force-upgrade dialog), a catalogue edited on the server shows after pull-to-refresh, an empty
 * catalogue shows the empty-state text, an offer passed on from a notification opens its detail
 * once, and a non-sponsored user's balance counter counts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FreewayCategoryActivityTest {

    private static final String PHONE = "912345612";
    private static final String DEVICE = "device-12";
    private static final String HOME_ACTION = "com.meltario.sponsered.open.freeway.category_freeway_2.0.mobifonego";
    private static final String LAUNCHER_ACTION = "com.meltario.sponsered.open.launcher.activity_freeway_2.0.mobifonego";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final PreferenceHelper prefs = Injector.get(PreferenceHelper.class);
    private File catalogFile;
    private StandInServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void close() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
        com.meltario.freewaysdk.android.Session.close();
        com.meltario.freewaysdk.android.web.ApiEndpoints.setApiEndpoint(null);
    }

    @Test
    public void startOfRegisteredUserListsTheCatalogueInTheTabs() throws Exception {
        signIn(null);
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("45201");
        shadowOf(telephony).setNetworkOperator("45201");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        pointSdkAt(server, prefs);
        // The start: the timer service starts the SDK, whose start lets the launcher fetch the
        // catalogue and open home.
        FreewayLauncherActivity launcher = start(FreewayLauncherActivity.class, null);
        Intent home = waitForStarted(launcher, HOME_ACTION);
        assertTrue(Injector.get(FreewaySDKManager.class).isSdkInitialized());

        FreewayCategoryActivity activity = start(FreewayCategoryActivity.class, home);

        // CURRENT lists the running offers, and its badge counts them; the one that starts in
        // 2030 is under UPCOMING.
        waitFor(() -> texts(activity).contains("ChatLine"));
        List<String> shown = texts(activity);
        assertTrue(shown.contains("Daily News"));
        assertFalse(shown.contains("StreamCup"));
        assertEquals(String.valueOf(countStarted()),
                ((TextView) activity.findViewById(R.id.offer_txt_value)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_upcomming_offers).getVisibility());

        activity.findViewById(R.id.rl_upcomming_offers).performClick();
        waitFor(() -> texts(activity).contains("StreamCup"));
    }

    @Test
    public void startAfterTheMinimumVersionWasRaisedShowsTheForceUpgradeDialog() throws Exception {
        signIn(null);
        // This version's earlier setMetaData, as the app stored it; no device version is stored
        // (a sign-out clears it), so this start sends setMetaData again.
        prefs.storeString(PrefKey.APP_VERSION, AppUtils.getVersionName(RuntimeEnvironment.getApplication()), true);
        File client = new File(catalogFile.getParentFile(), "client.json");
        JSONObject config = new JSONObject(new String(Files.readAllBytes(client.toPath()), StandardCharsets.UTF_8));
        Files.write(client.toPath(), config.put("minAppVersion", "2.1").toString().getBytes(StandardCharsets.UTF_8));
        pointSdkAt(server, prefs);

        FreewayLauncherActivity launcher = start(FreewayLauncherActivity.class, null);
        FreewayLauncherActivity relaunched = start(FreewayLauncherActivity.class, waitForStarted(launcher, LAUNCHER_ACTION));

        Dialog upgrade = ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog.isShowing() && dialog.findViewById(R.id.force_upgrade_title) != null)
                .findFirst().orElseThrow();
        assertEquals(relaunched.getString(R.string.dialog_force_update_header),
                ((TextView) upgrade.findViewById(R.id.force_upgrade_title)).getText().toString());
    }

    @Test
    public void catalogueEditedOnTheServerShowsAfterPullToRefresh() throws Exception {
        signIn(null);
        FreewayCategoryActivity activity = openHome();
        waitFor(() -> texts(activity).contains("ChatLine"));
        assertFalse(texts(activity).contains("MapFinder"));

        JSONObject catalog = new JSONObject(new String(Files.readAllBytes(catalogFile.toPath()), StandardCharsets.UTF_8));
        JSONObject campaign = catalog.getJSONArray("campaigns").getJSONObject(0);
        campaign.getJSONArray("contents").getJSONObject(0).put("name", "MapFinder");
        writeCatalog(catalog);

        CategoryListFragment lists = (CategoryListFragment) activity.categoryGridFragment;
        lists.onRefresh();
        waitFor(() -> texts(activity).contains("MapFinder"));
    }

    @Test
    public void emptyCatalogueShowsTheEmptyStateText() throws Exception {
        signIn(new JSONArray());
        FreewayCategoryActivity activity = openHome();

        String empty = activity.getString(R.string.there_are_no_offers_available_at_this_time);
        waitFor(() -> texts(activity).contains(empty));
        assertFalse(texts(activity).contains("ChatLine"));
    }

    @Test
    public void offerPassedFromANotificationOpensItsDetailOnceThoughHomeIsRecreated() throws Exception {
        signIn(null);
        ActivityController<FreewayCategoryActivity> controller = Robolectric.buildActivity(FreewayCategoryActivity.class,
                new Intent(HOME_ACTION).putExtra("campaignId", 103)).setup();
        controllers.add(controller);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        int details = 0;
        Intent started;
        while ((started = shadowOf(controller.get()).getNextStartedActivity()) != null) {
            if (started.getComponent() != null
                    && OffersAndRewardDetailActivity.class.getName().equals(started.getComponent().getClassName())) {
                details++;
            }
        }
        assertEquals(1, details);
    }

    @Test
    public void nonSponsoredUsersCounterCountsOnHomeWithoutStoppingTheApp() throws Exception {
        signIn(null);
        prefs.storeString(PrefKey.OPERATOR_TYPE, "NON_SPONSORED", true);
        prefs.storeString(PrefKey.DATA_RATE, "200", true);
        prefs.storeString(PrefKey.BALANCE, "10000", true);
        // The client config that the sign-up's answer stores.
        Injector.get(ConfigParamController.class).saveConfig(new JSONObject().put("runningCounterRate", "200"));
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // The timer service the start runs ticks every 1.5 s once the SDK has started; every second
        // tick home's counter adds what the running rate earns and shows the new total.
        pointSdkAt(server, prefs);
        ServiceController<FreewayManageTimerService> service =
                Robolectric.buildService(FreewayManageTimerService.class).create().startCommand(0, 1);
        waitForWithServices(() -> Injector.get(FreewaySDKManager.class).isSdkInitialized());
        FreewayCategoryActivity activity = start(FreewayCategoryActivity.class, new Intent(HOME_ACTION));
        waitFor(() -> prefs.getLong(PrefKey.EARNED_COUNTER_BALANCE_IN_BYTES, true) > 0);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        service.destroy();

        assertEquals(new ArrayList<Throwable>(), crashes);
        assertTrue(activity.findViewById(R.id.counter_container).isShown());
    }

    /**
     * A user registered at the stand-in, whose data directory holds the given campaigns (or the
     * shipped catalogue).
     */
    private void signIn(JSONArray campaigns) throws Exception {
        File data = folder.newFolder("data");
        for (File file : new File("stubs/server/data").listFiles()) {
            if (file.isFile()) {
                Files.copy(file.toPath(), new File(data, file.getName()).toPath());
            }
        }
        catalogFile = new File(data, "catalog.json");
        if (campaigns != null) {
            JSONObject catalog = new JSONObject(new String(Files.readAllBytes(catalogFile.toPath()), StandardCharsets.UTF_8));
            catalog.put("campaigns", campaigns);
            writeCatalog(catalog);
        }
        server = new StandInServer(0, data).start();
        JSONObject user = signUp(server, "84", PHONE, DEVICE);
        prefs.storeString(PrefKey.FREEWAY_API_ENDPOINT, server.getApiEndpoint(), true);
        prefs.storeString(PrefKey.APP_AUTH_TOKEN, user.getString("token"), true);
        prefs.storeString(PrefKey.COUNTRY_CODE, "84", true);
        prefs.storeString(PrefKey.PHONE_NUMBER, PHONE, true);
        prefs.storeString(PrefKey.ELIGIBILITY_LOGIC_TYPE_ARRAY, user.getJSONArray("eligibilityLogicType").toString(), true);
        ApiEndpoints.setSecureScheme(false);
    }

    /**
     * Home as the launcher opens it: the catalogue fetched and reported available, then the home
     * action.
     */
    private FreewayCategoryActivity openHome() throws Exception {
        fetchCatalogue();
        return start(FreewayCategoryActivity.class, new Intent(HOME_ACTION).putExtra("from_launcher", true));
    }

    private void fetchCatalogue() {
        CatalogManager catalog = Injector.get(CatalogManager.class);
        catalog.restartRefreshTimer();
        waitFor(() -> catalog.catalogState.get() == CatalogManager.CatalogState.AVAILABLE);
    }

    /** The campaigns of the stand-in's catalogue that have started. */
    private int countStarted() throws Exception {
        JSONArray campaigns = new JSONObject(new String(Files.readAllBytes(catalogFile.toPath()),
                StandardCharsets.UTF_8)).getJSONArray("campaigns");
        String now = java.time.Instant.now().toString();
        int started = 0;
        for (int i = 0; i < campaigns.length(); i++) {
            if (campaigns.getJSONObject(i).getString("startTime").compareTo(now) < 0) {
                started++;
            }
        }
        return started;
    }

    private void writeCatalog(JSONObject catalog) throws Exception {
        Files.write(catalogFile.toPath(), catalog.toString().getBytes(StandardCharsets.UTF_8));
        // The server answers 304 unless the file is newer, to the second, than the app's copy.
        catalogFile.setLastModified(System.currentTimeMillis() + 2000);
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private Intent waitForStarted(android.app.Activity activity, String action) {
        List<Intent> started = new ArrayList<>();
        waitForWithServices(() -> {
            Intent intent;
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                started.add(intent);
            }
            for (Intent each : started) {
                if (action.equals(each.getAction())) {
                    return true;
                }
            }
            return false;
        });
        for (Intent each : started) {
            if (action.equals(each.getAction())) {
                return each;
            }
        }
        return null;
    }

    /** The texts on the screen. */
    private static List<String> texts(android.app.Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
