package com.meltario.freeway.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandInClient.installFromStore;
import static testsupport.StandInClient.signUp;
import static testsupport.StandInClient.pointAppAt;
import static testsupport.StandInClient.post;
import static testsupport.StandInClient.waitFor;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import app.binding.Injector;

import com.meltario.freeway.android.AbuseTracker;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.backgroundtask.FreewayManageTimerService;
import com.meltario.vpn.api.VpnBase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.server.StandInServer;

/**
 * A sponsored app is installed after its offer was claimed: the package-added broadcast makes the
 * timer service give the VPN the app's uid, and a catalogue app with a foreign signature is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateBroadcastReceiverTest {

    private static final String PACKAGE = "com.example.chatline";
    private static final int UID = 10123;
    /** One claimed offer for the chat app, as the stand-in serves its catalogue. */
    private static final String CATALOG = "{\"categories\":[{\"id\":1,\"name\":\"Social\"}],\"campaigns\":[{\"id\":101,"
            + "\"type\":\"OFFERS\",\"name\":\"ChatLine free\",\"categoryId\":1,\"startTime\":\"2024-01-01T00:00:00.000Z\","
            + "\"duration\":604800,\"usageLimit\":524288000,\"claimed\":true,\"contents\":[{\"id\":2001,"
            + "\"name\":\"ChatLine\",\"packageName\":\"" + PACKAGE + "\"}]}]}";

    @Rule
    public final TemporaryFolder data = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceHelper prefs = Injector.get(PreferenceHelper.class);
    private StandInServer server;
    private String token;
    private ServiceController<FreewayManageTimerService> service;

    @Before
    public void signInWithTheOfferClaimed() throws Exception {
        File dir = data.getRoot();
        Files.write(new File(dir, "catalog.json").toPath(), CATALOG.getBytes(StandardCharsets.UTF_8));
        server = new StandInServer(0, dir).start();
        token = signUp(server, "84", "912345672", "device-18").getString("token");
        pointAppAt(server, prefs, token);
    }

    @After
    public void stop() {
        Injector.get(CatalogManager.class).stopRefreshTimer();
        prefs.storeString(PrefKey.APP_AUTH_TOKEN, null, true);
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    @Test
    public void installingTheSponsoredAppAddsItToTheVpnAppList() throws Exception {
        service = Robolectric.buildService(FreewayManageTimerService.class).create();
        Injector.get(CatalogManager.class).restartRefreshTimer();
        waitFor(() -> sdk.common.ui.util.AppUtils.getInfoByUid() != null
                && sdk.common.ui.util.AppUtils.getInfoByUid().containsKey(2001));
        assertFalse(PACKAGE.equals(VpnBase.getHostNames().get(UID)));

        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.uid = UID;
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", PACKAGE, null)));

        waitFor(() -> PACKAGE.equals(VpnBase.getHostNames().get(UID)));
        assertTrue(sdk.common.ui.util.AppUtils.getPackageList().contains(PACKAGE));
    }

    @Test
    public void unclaimedCatalogueAppInstalledWithAForeignKeyIsReportedToTheServer() throws Exception {
        // The shipped catalogue, in which the chat app must come as the store signs it, with the
        // hash of its signing key; this user has claimed none of its offers.
        Files.copy(Paths.get("stubs/server/data/catalog.json"), new File(data.getRoot(), "catalog.json").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        Injector.get(CatalogManager.class).restartRefreshTimer();
        waitFor(() -> Injector.get(CatalogManager.class).getCampaignById(104) != null);

        // As at a fresh start of the app: a tracker that the other test made keeps its settings.
        AbuseTracker.instance = null;
        PackageInfo info = installFromStore(PACKAGE, "0badc0de");

        waitFor(() -> unsignedApps() != null);
        assertEquals(2001, unsignedApps().getJSONObject(0).getInt("id"));
        assertEquals(String.valueOf(info.signatures[0].hashCode()), unsignedApps().getJSONObject(0).getString("clientSignature"));
    }

    /** The apps the app reported unsigned, as the stand-in keeps them (it answers setUserdata with the user data). */
    private JSONArray unsignedApps() {
        try {
            return post(server, "setUserdata", new JSONObject().put("token", token).put("data", new JSONObject()).toString())
                    .getJSONObject("data").optJSONArray("unsignedApp");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
