package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.endpoints.ApiEndpoints;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/**
 * The tests' own side of the server stand-in: a user signed up, a form posted to its API, and a
 * wait for the app's requests, which run on their own threads, to come back on the main looper;
 * and the device's part in a store install.
 */
public final class StandInClient {

    private StandInClient() {
    }

    /**
     * Signs a phone number up as the sign-up screens do: authenticate, then verifyCode with the code
     * the stand-in "sent by SMS". A null deviceSecret sends none, so a second sign-up is another
     * device's. Returns the verifyCode answer (userId, token, ...).
     */
    public static JSONObject signUp(StandInServer server, String countryCode, String phone, String deviceSecret)
            throws Exception {
        String form = "countryCode=" + countryCode + "&phoneNumber=" + phone
                + (deviceSecret == null ? "" : "&deviceSecret=" + deviceSecret);
        post(server, "authenticate", form);
        return post(server, "verifyCode", form + "&code=" + server.lastVerificationCode(phone));
    }

    /**
     * Points the app at the stand-in through its own settings: the API host, the signed-in user's
     * token (none when null) and plain HTTP.
     */
    public static void pointAppAt(StandInServer server, PreferenceHelper prefs, String token) {
        prefs.storeString(PrefKey.FREEWAY_API_ENDPOINT, server.getApiEndpoint(), true);
        if (token != null) {
            prefs.storeString(PrefKey.APP_AUTH_TOKEN, token, true);
        }
        ApiEndpoints.setSecureScheme(false);
    }

    /** Points the SDK at the stand-in as the start does: plain HTTP and the SDK's end point. */
    public static void pointSdkAt(StandInServer server, PreferenceHelper prefs) {
        prefs.setBoolean(PrefKey.USE_HTTPS, false, true);
        prefs.storeString(PrefKey.SDK_END_POINT, server.getApiEndpoint(), true);
        com.meltario.freewaysdk.android.web.ApiEndpoints.setSecureScheme(false);
        com.meltario.freewaysdk.android.web.ApiEndpoints.setApiEndpoint(server.getApiEndpoint());
    }

    /**
     * The device's part: the store installs a package signed with the given signature, and the
     * system broadcasts PACKAGE_ADDED.
     */
    public static PackageInfo installFromStore(String packageName, String signature) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.signatures = new Signature[] {new Signature(signature)};
        shadowOf(app.getPackageManager()).installPackage(info);
        app.getPackageManager().setInstallerPackageName(packageName, "com.android.vending");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", packageName, null)));
        return info;
    }

    public static JSONObject post(StandInServer server, String endpoint, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://" + server.getApiEndpoint() + "/scspsd/v2/" + endpoint).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10_000);
    }

    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        waitFor(condition, timeoutMillis, false);
    }

    /**
     * As waitFor, and meanwhile creates and starts each service that the app started, as Android
     * does (Robolectric only records startService).
     */
    public static void waitForWithServices(BooleanSupplier condition) {
        waitFor(condition, 15_000, true);
    }

    private static void waitFor(BooleanSupplier condition, long timeoutMillis, boolean runServices) {
        for (long waited = 0; waited < timeoutMillis && !condition.getAsBoolean(); waited += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while (runServices && (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                try {
                    Robolectric.buildService(Class.forName(started.getComponent().getClassName())
                            .asSubclass(Service.class), started).create().startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
