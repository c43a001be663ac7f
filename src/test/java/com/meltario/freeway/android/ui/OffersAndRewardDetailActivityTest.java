package com.meltario.freeway.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandInClient.installFromStore;
import static testsupport.StandInClient.signUp;
import static testsupport.StandInClient.pointAppAt;
import static testsupport.StandInClient.waitFor;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import app.binding.Injector;
import app.context.AppContext;
import app.resources.ResourceIds;

import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.backgroundtask.FreewayManageTimerService;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import lib.shared.resources.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

/**
 * Claiming the install reward 104 of the stand-in's catalogue (CPA, app not installed) from its
 * detail screen, and earning it by installing and opening the app.
 */
@RunWith(RobolectricTestRunner.class)
public class OffersAndRewardDetailActivityTest {

    private static final int REWARD_ID = 104;
    private final PreferenceHelper prefs = Injector.get(PreferenceHelper.class);
    private final CatalogManager catalog = Injector.get(CatalogManager.class);
    private StandInServer server;
    private String token;

    @Before
    public void signInAndLoadTheCatalogue() throws Exception {
        server = new StandInServer(0).start();
        token = signUp(server, "84", "912345671", "device-13").getString("token");
        pointAppAt(server, prefs, token);
        catalog.restartRefreshTimer();
        waitFor(() -> catalog.findCampaign(REWARD_ID, true, false) != null);
    }

    @After
    public void stop() {
        catalog.stopRefreshTimer();
        server.stop();
    }

    @Test
    public void claimAddsAPendingRewardOnTheServerAndTheScreenShowsIt() throws Exception {
        ActivityController<OffersAndRewardDetailActivity> controller = open();
        OffersAndRewardDetailActivity activity = controller.get();

        activity.findViewById(R.id.claimAndInstall).performClick();
        waitFor(() -> activity.currentOffer.getClaimId() > 0);

        assertEquals("PENDING", rewardStatus().optString("status"));
        assertEquals(rewardStatus().optInt("claimId"), activity.currentOffer.getClaimId());
        assertEquals(rewardStatus().optString("balance"), prefs.getStringValue(PrefKey.BALANCE, true));
        // Back from the store page the reward opened, the screen shows the pending install step.
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.status_direction_container_second).getVisibility());
        assertEquals(activity.getString(ResourceIds.pending),
                ((TextView) activity.findViewById(R.id.installed_app_complete_text)).getText().toString());
        assertTrue(activity.claimButton.isEnabled());
    }

    @Test
    public void claimOfARewardAlreadyEarnedIsRefusedAndChangesNothing() throws Exception {
        ActivityController<OffersAndRewardDetailActivity> controller = open();
        OffersAndRewardDetailActivity activity = controller.get();
        activity.findViewById(R.id.claimAndInstall).performClick();
        waitFor(() -> activity.currentOffer.getClaimId() > 0);
        // The reward's condition is met: the server completes the claim and credits the reward.
        get("conversion?claimId=" + activity.currentOffer.getClaimId());
        String balance = rewardStatus().optString("balance");

        ShadowToast.reset();
        activity.findViewById(R.id.claimAndInstall).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(ResourceIds.other_issue_in_validating_offer), ShadowToast.getTextOfLatestToast());
        assertEquals("COMPLETED", rewardStatus().optString("status"));
        assertEquals(balance, rewardStatus().optString("balance"));
        assertTrue(activity.claimButton.isEnabled());
    }

    @Test
    public void rewardAppInstalledFromTheStoreAndOpenedCompletesTheRewardAndCreditsTheBalance() throws Exception {
        // The number the sign-up stored, under which the app keeps its rewards; the timer service
        // that the start runs.
        prefs.storeString(PrefKey.PHONE_NUMBER, "912345671", true);
        ServiceController<FreewayManageTimerService> service =
                Robolectric.buildService(FreewayManageTimerService.class).create().startCommand(0, 1);
        ActivityController<OffersAndRewardDetailActivity> controller = open();
        OffersAndRewardDetailActivity activity = controller.get();
        activity.findViewById(R.id.claimAndInstall).performClick();
        // The claim opens the app's store page.
        Application app = RuntimeEnvironment.getApplication();
        List<String> started = new ArrayList<>();
        waitFor(() -> {
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(intent.getDataString());
            }
            return started.contains("market://details?id=com.example.quickshop");
        });
        String balance = prefs.getStringValue(PrefKey.BALANCE, true);
        controller.pause().stop();

        // The store installs the app with its signature; the user opens it from the launcher.
        PackageInfo info = installFromStore("com.example.quickshop", "8d41e07bb9a2c356");
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(info.packageName, System.currentTimeMillis(), UsageEvents.Event.ACTIVITY_RESUMED);

        // The completion and the reward status that brings the credited balance come in separately.
        waitFor(() -> catalog.findCampaign(REWARD_ID, true, false).isCompleted()
                && !balance.equals(prefs.getStringValue(PrefKey.BALANCE, true)), 20_000);
        assertEquals("COMPLETED", rewardStatus().optString("status"));
        assertEquals(rewardStatus().optString("balance"), prefs.getStringValue(PrefKey.BALANCE, true));
        assertTrue(Double.parseDouble(prefs.getStringValue(PrefKey.BALANCE, true)) > Double.parseDouble(balance));
        // Back in the app, the reward's screen shows it completed.
        controller.start().resume();
        assertEquals(activity.getString(R.string.completed), activity.claimButton.getText().toString());
        service.destroy();
    }

    private ActivityController<OffersAndRewardDetailActivity> open() {
        Intent intent = new Intent(AppContext.getContext(), OffersAndRewardDetailActivity.class)
                .putExtra("campaignId", REWARD_ID).putExtra("isReward", true).putExtra("from", "CURRENT");
        ActivityController<OffersAndRewardDetailActivity> controller =
                Robolectric.buildActivity(OffersAndRewardDetailActivity.class, intent).setup();
        OffersAndRewardDetailActivity activity = controller.get();
        assertEquals(activity.getString(ResourceIds.install_text), activity.claimButton.getText().toString());
        return controller;
    }

    /** The caller's reward for REWARD_ID as the server reports it, with the balance added. */
    private JSONObject rewardStatus() throws Exception {
        JSONObject answer = get("getRewardStatus?ids=" + REWARD_ID);
        return answer.getJSONArray("rewards").getJSONObject(0).put("balance", answer.optString("balance"));
    }

    private JSONObject get(String path) throws Exception {
        String separator = path.contains("?") ? "&" : "?";
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + server.getApiEndpoint() + "/scspsd/v2/"
                + path + separator + "token=" + token).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
