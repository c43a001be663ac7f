package com.meltario.freeway.android.headsup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.binding.Injector;

import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.common.HeadsUpType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vms.com.vn.mobifonego.R;

/** The "turn on data-free mode" heads-up: its text, and its OK button that turns the message off. */
@RunWith(RobolectricTestRunner.class)
public class HeadsUpNotifierTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void theHeadsUpShowsItsMessageAndOkTurnsTheMessageOff() {
        HeadsUpNotifier.getInstance().showNotification(app, "Turn on data-free mode for ChatLine",
                HeadsUpType.HEADSUP_TURN_ON_DATA_FREE_MODE);

        Notification notification = shadowOf(manager).getNotification(864212);
        View view = notification.headsUpContentView.apply(app, new FrameLayout(app));
        assertEquals("Turn on data-free mode for ChatLine",
                ((TextView) view.findViewById(R.id.turn_on_active_offer_text)).getText().toString());

        view.findViewById(R.id.okButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Injector.get(PreferenceHelper.class).getBooleanValue(PrefKey.SHOW_TURN_ACTIVE_OFFER_MSG, true));
        assertNull(shadowOf(manager).getNotification(864212));
    }
}
