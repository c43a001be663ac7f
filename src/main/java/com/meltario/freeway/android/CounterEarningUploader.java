/*
 * Uploads bytes earned on a running counter to the server and keeps a running balance for each
 * phone number. startTimer puts timerHandler on SchedulerManager as a repeating task.
 * triggerUpload uses uploadInProgress to avoid a second upload while one is pending.
 * uploadEarnedBytes moves the pending byte count into an "in process" preference and posts it;
 * CounterUploadCallback later clears uploadInProgress and updates the balance. initialize must run
 * before any other call, because it sets handler, preferenceStore and scheduler, which the other
 * methods use without null checks.
 */
package com.meltario.freeway.android;

import android.os.Handler;
import android.text.TextUtils;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.Logger;

import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.common.AttributionSource;
import com.meltario.freeway.android.common.CounterType;
import com.meltario.freeway.android.common.EventListener;
import com.meltario.freeway.android.common.ReferralKind;
import com.meltario.freeway.android.endpoints.WebApiClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CounterEarningUploader implements Injector.Component {
    static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "CounterEarningUploader");

    private Handler handler;
    EventListener listener;
    PreferenceHelper preferenceStore;
    private SchedulerManager scheduler;
    private ScheduledFuture<?> uploadTimer;
    private boolean running;
    boolean uploadInProgress;

    /**
     * This handler is created at construction and given this uploader as its callback target;
     * startTimer passes it to the scheduler as the repeating task.
     */
    private Handler timerHandler = new Handler(new DelayedInitCallback(this));

    private String getBalanceText() {
        return preferenceStore.getStringPref(buildBalanceKey(), "0", true);
    }

    /**
     * The key joins country code, phone number and the CounterType's string, so each phone number
     * gets its own balance entry.
     */
    private String buildBalanceKey() {
        return preferenceStore.getStringValue(PreferenceHelper.PrefKey.COUNTRY_CODE, true) +
                preferenceStore.getStringValue(PreferenceHelper.PrefKey.PHONE_NUMBER, true) +
                CounterType.TOTAL_EARNED_BALANCE_FROM_COUNTER.toString();
    }

    final void uploadEarnedBytes() {
        // Adds bytes not yet sent to bytes from an earlier upload still marked in process, so an
        // upload that failed is resent together with new earnings; for example, 300 pending plus
        // 200 in process sends 500.
        long earnedBytes = preferenceStore.getLong(PreferenceHelper.PrefKey.EARNED_COUNTER_BALANCE_IN_BYTES, true) +
        preferenceStore.getLong(PreferenceHelper.PrefKey.EARNED_BYTES_UPLOAD_IN_PROCCESS, true);
        // A total below one byte is not posted, but the flag is still cleared and the listener is
        // still notified, as on a completed upload.
        if (earnedBytes < 1L) {
            Logger.info(TAG, "Not uploading earned bytes to server as less then minimum threshold");
            uploadInProgress = false;
            if (listener != null) {
                listener.onEvent(AttributionSource.RUNNING_COUNTER);
            }
            return;
        }
        Logger.info(TAG, "Uploading earned data in bytes to server: " + earnedBytes);

        // The counter is zeroed and the total recorded as in process before posting. Only a
        // successful reply zeroes the in-process value, so bytes are not lost if the request
        // fails.
        preferenceStore.setLong(PreferenceHelper.PrefKey.EARNED_COUNTER_BALANCE_IN_BYTES, 0, true);
        preferenceStore.setLong(PreferenceHelper.PrefKey.EARNED_BYTES_UPLOAD_IN_PROCCESS, earnedBytes, true);

        String rateStr = preferenceStore.getStringValue(PreferenceHelper.PrefKey.DATA_RATE, true);
        // The DATA_RATE preference string turns the byte count into a credit amount, and that
        // amount is formatted to 8 digits for the credits event.
        double rate = AppUtils.calcRateFromBytes(rateStr, earnedBytes);
        String rateText = AppUtils.formatNumberWithDigits(8, 8, false, rate);
        try {
            DialogHelper helper = BaseFreewayApplication2.currentActivity == null ? null : BaseFreewayApplication2.currentActivity.dialogManager;
            // The callback gets this uploader so it can change its flag, balance and listener once
            // the reply arrives.
            WebApiClient.postPromoRewardConversion(new CounterUploadCallback(this, handler, helper, BaseFreewayApplication2.currentActivity, true, rate, rateText), "RUNNING_COUNTER",
                    String.valueOf(earnedBytes), new WebApiClient.RequestConfig(preferenceStore, true, false), true);
        } catch (InterruptedException e) {
            // Clearing the flag lets the next trigger upload again; the in-process bytes stay
            // stored and are added to the next total.
            uploadInProgress = false;
            e.printStackTrace();
        }
    }

    /**
     * Starts an upload only if none is pending, but stops the repeating timer in every case, so
     * startTimer must be called again to resume the schedule.
     */
    public void triggerUpload() {
        if (!uploadInProgress) {
            uploadInProgress = true;
            uploadEarnedBytes();
        }
        running = false;
        if (uploadTimer != null) {
            uploadTimer.cancel(true);
        }
    }

    public void clearListener() {
        listener = null;
    }

    public void scheduleDaily() {
        // The first run comes after one full period: 86400 s (one day) in production, 60 s
        // otherwise.
        startTimer(EnvironmentManager.isProduction() ? 86400L : 60L);
    }

    public void scheduleImmediate() {
        // Runs at once, then repeats at the normal period.
        startTimer(0);
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    @Override
    public void initialize() {
        this.handler = new Handler();
        this.preferenceStore = Injector.get(PreferenceHelper.class);
        this.scheduler = Injector.get(SchedulerManager.class);
    }

    public void startTimer(long initialDelay) {
        Logger.info(TAG, "startTimer initialDelay" + initialDelay);
        // Uses the same period as scheduleDaily, so scheduleImmediate and scheduleDaily differ
        // only in their first delay.
        long period = EnvironmentManager.isProduction() ? 86400L : 60L;
        // Cancelling the previous task, with interrupt, keeps at most one repeating timer per
        // uploader.
        if (uploadTimer != null) {
            uploadTimer.cancel(true);
        }
        running = true;
        uploadTimer = scheduler.scheduleRepeating(timerHandler, (int) initialDelay, (int) period, TimeUnit.SECONDS);
    }

    /**
     * Text that is empty or cannot be parsed counts as 0. The amount is added and the sum is
     * stored again at 8 digits; for example, stored "1.5" plus 0.25 stores 1.75 in that format.
     */
    void addToBalance(double amount) {
        String balance = getBalanceText();
        double totalBalance = 0;
        if (!TextUtils.isEmpty(balance)) {
            try {
                totalBalance = Double.parseDouble(balance);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        totalBalance += amount;
        balance = AppUtils.formatNumberWithDigits(8, 8, false, totalBalance);
        preferenceStore.putChecksummedString(buildBalanceKey(), balance, true);
    }

    /**
     * totalAmount is read from the stored balance when the event is sent, so it includes any
     * amount added just before by addToBalance.
     */
    void sendCreditsEarnedEvent(String amount) {
        MetricsTracker mtracker = Injector.get(MetricsTracker.class);
        Map<String, Object> dataFields = new HashMap<>();
        dataFields.put(MetricsTracker.EventField.type.toString(), ReferralKind.COUNTER.toString());
        dataFields.put(MetricsTracker.EventField.amount.toString(), amount);
        dataFields.put(MetricsTracker.EventField.totalAmount.toString(), getBalanceText());
        mtracker.trackEvent(MetricsTracker.EventType.CREDITS_EARNED, dataFields);
    }
}
