package com.meltario.freeway.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandInClient.signUp;
import static testsupport.StandInClient.pointAppAt;
import static testsupport.StandInClient.waitFor;

import android.os.Looper;
import android.widget.TextView;

import app.binding.Injector;
import app.ui.base.R;

import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.TopUpStatusManager;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/**
 * The top-up screen against the server stand-in. Its data is copied so that a new user's bonus
 * (30000) covers the 1 GB data top-up (25000) and a top-up completes at once.
 */
@RunWith(RobolectricTestRunner.class)
public class TopUpActivityTest {

    private final PreferenceHelper prefs = Injector.get(PreferenceHelper.class);
    private StandInServer server;
    private String token;
    private Path data;

    @Before
    public void signIn() throws Exception {
        data = Files.createTempDirectory("topup-data");
        try (Stream<Path> files = Files.walk(Paths.get("stubs/server/data"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = data.resolve(Paths.get("stubs/server/data").relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
        edit(data.resolve("client.json"), "\"installBonus\": 10000", "\"installBonus\": 30000");
        edit(data.resolve("topups.json"), "\"processingSeconds\": 10", "\"processingSeconds\": 0");
        server = new StandInServer(0, data.toFile()).start();
        token = signUp(server, "84", "912345680", "device-14").getString("token");
        pointAppAt(server, prefs, token);
        // What the sign-in answer stores for the screen, and an operator without sponsorship, for
        // which the screen fetches the denominations.
        prefs.storeString(PrefKey.MIN_TOPUP, "10000", true);
        prefs.storeString(PrefKey.MAX_TOPUP, "500000", true);
        prefs.storeString(PrefKey.CURRENCY, "VND", true);
        prefs.storeString(PrefKey.DATA_RATE, "200", true);
        prefs.storeString(PrefKey.BALANCE, "30000", true);
        prefs.storeString(PrefKey.OPERATOR_TYPE, "NON_SPONSORED", true);
    }

    @After
    public void stop() {
        Injector.get(TopUpStatusManager.class).stopPolling();
        server.stop();
    }

    @Test
    public void thePickedAmountIsToppedUpAndPolledUntilTheServerCompletesIt() throws Exception {
        TopUpActivity activity = openWithDenominations();
        activity.topUpValueText.performClick();
        activity.denominationPopup.performItemClick(1);
        activity.submitButton.performClick();

        waitFor(() -> prefs.getInt(PrefKey.PENDING_TOPUP_ID_FOR_EVENT, true) == 0
                && activity.topUpStatusText.getText().toString().contains("complete"));

        JSONObject status = get("getTopupStatus", "ids=1&token=" + token);
        JSONObject topUp = status.getJSONArray("topups").getJSONObject(0);
        assertEquals(25000, topUp.getDouble("amount"), 0);
        assertEquals("COMPLETED", topUp.getString("status"));
        assertEquals(status.getString("balance"), prefs.getStringValue(PrefKey.BALANCE, true));
        assertEquals(0, prefs.getInt(PrefKey.PENDING_TOPUP_ID, true));
    }

    @Test
    public void anAmountAboveTheBalanceIsRefused() throws Exception {
        TopUpActivity activity = openWithDenominations();
        // The balance fell after the amounts were listed; the 1 GB top-up (25000) is picked.
        prefs.storeString(PrefKey.BALANCE, "15000", true);
        activity.topUpValueText.performClick();
        activity.denominationPopup.performItemClick(1);
        activity.submitButton.performClick();
        idleFor(300);

        assertTrue(activity.topUpStatusText.getText().length() > 0);
        assertEquals(0, prefs.getInt(PrefKey.PENDING_TOPUP_ID, true));
        assertEquals("ERROR", get("getTopupStatus", "ids=1&token=" + token)
                .getJSONArray("topups").getJSONObject(0).getString("status"));
    }

    @Test
    public void anAmountRangeWithoutAStepStillListsTheAmounts() throws Exception {
        edit(data.resolve("topups.json"), "\"max\": 500000, \"step\": 1}", "\"max\": 500000}");
        openWithDenominations();
    }

    @Test
    public void theBalanceIsShownWithItsFractionOfAMegabyte() throws Exception {
        // 30100 at 200 a megabyte.
        prefs.storeString(PrefKey.BALANCE, "30100", true);
        TopUpActivity activity = openWithDenominations();
        String total = ((TextView) activity.findViewById(R.id.total_tv)).getText().toString();
        assertTrue(total, total.contains("150.5"));
    }

    private TopUpActivity openWithDenominations() throws Exception {
        TopUpActivity activity = Robolectric.buildActivity(TopUpActivity.class).setup().get();
        // The first operator's data amounts up to the balance, ascending: 15000 for 500 MB, 25000
        // for 1 GB.
        waitFor(() -> activity.denominations != null && activity.denominations.size() == 2);
        return activity;
    }

    private void idleFor(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void edit(Path file, String from, String to) throws Exception {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        assertTrue(text.contains(from));
        Files.write(file, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject get(String endpoint, String query) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://" + server.getApiEndpoint() + "/scspsd/v2/" + endpoint + "?" + query).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
