package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.binding.Injector;

import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.endpoints.ApiEndpoints;
import com.meltario.freeway.android.ui.FreewayLauncherActivity;
import com.meltario.vpn.api.VpnBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;

/**
 * Starts the app as a tap on its icon does, against the server stand-in: the Application named in
 * the manifest (Robolectric creates and starts it), then the MAIN/LAUNCHER activity. It writes the
 * screen to target/start.png and prints the screen's visible texts, then those of the dialogs over
 * it (the build-expiry dialog stays; the app works behind it). Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(0).start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The device: an id, as every phone has.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e7d3c9b2f4e60");
            // The app's own settings, as its developer drawer stores them: the API host, plain
            // HTTP, and the SDK's end point.
            PreferenceHelper settings = Injector.get(PreferenceHelper.class);
            settings.storeString(PrefKey.FREEWAY_API_ENDPOINT, server.getApiEndpoint(), true);
            settings.setBoolean(PrefKey.USE_HTTPS, false, true);
            settings.storeString(PrefKey.SDK_END_POINT, server.getApiEndpoint(), true);
            ApiEndpoints.setSecureScheme(false);
            VpnBase.setHttps(false);
            VpnBase.setCustomEndpoint(ApiEndpoints.getApiBaseUrl(settings));
            com.meltario.freewaysdk.android.web.ApiEndpoints.setSecureScheme(false);
            com.meltario.freewaysdk.android.web.ApiEndpoints.setApiEndpoint(server.getApiEndpoint());

            Intent tap = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app, FreewayLauncherActivity.class.getName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Activity launcher = Robolectric.buildActivity(FreewayLauncherActivity.class, tap).setup().get();
            runMainLooper(3000);

            View screen = launcher.getWindow().getDecorView();
            File png = new File("target/start.png");
            png.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            System.out.println("Screen " + png.getAbsolutePath() + " (" + launcher.getClass().getSimpleName() + "):");
            printTexts(screen);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println("Dialog over it:");
                    printTexts(dialog.getWindow().getDecorView());
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper while the app's background requests come back. */
    private static void runMainLooper(long millis) throws InterruptedException {
        long end = System.nanoTime() + millis * 1_000_000;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
