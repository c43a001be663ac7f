/*
 * Collects a four-digit purchase PIN for one campaign and passes it to the injected billing
 * helper. The PIN is either typed into four single-character fields or filled in from an SMS
 * callback. onCreate reads the campaign id and position from the intent, looks up the campaign,
 * wires the click listener and the per-field watchers, logs an open screen event and starts a
 * timeout on the shared Handler. The billing callbacks ignore other campaigns and dismiss dialog
 * 502; reset, refresh and error callbacks also post a new timeout. onDestroy clears every pending
 * post, logs the close event and detaches from the billing helper.
 */
package com.meltario.freeway.android.ui;

import android.widget.Toast;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.LogFormatter.LogModule;
import app.core.util.Logger;
import vms.com.vn.mobifonego.R;
import app.resources.ResourceIds;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.analytics.MetricsTracker.EventField;
import com.meltario.freeway.android.analytics.MetricsTracker.EventType;
import com.meltario.freeway.android.analytics.MetricsTracker.ToggleState;
import com.meltario.freeway.android.analytics.MetricsTracker.VerificationType;
import com.meltario.freeway.android.billing.OperatorBillingHelper;
import com.meltario.freeway.android.billing.OperatorBillingHelper.PurchaseListener;
import com.meltario.freeway.android.endpoints.CatalogData.Campaign;
import com.meltario.freeway.android.endpoints.CatalogData.Product;
import com.meltario.freeway.android.sms.SmsRetriever.SmsCallback;

import java.util.HashMap;
import java.util.Map;

public class MyDataSubscribeOtpActivity extends BaseActivity implements SmsCallback, PurchaseListener {
    /**
     * Delay before OtpFinishRunnable runs: 60000 ms is 60 seconds after each scheduleResend call.
     */
    private static int TIMEOUT_MS = 60000;
    protected static final String TAG = LogFormatter.formatMessage(LogModule.COMMON_UI, "MyDataSubscribeOtpActivity");
    /**
     * One listener instance serves both the submit button and the resend text.
     */
    private final View.OnClickListener clickListener = new OtpClickListener(this);
    private int campaignId;
    private CatalogManager campaignService;
    /**
     * Each of the four fields holds one digit; they are package-private so the watcher classes can
     * move focus between them.
     */
    EditText otpField1;
    EditText otpField2;
    EditText otpField3;
    EditText otpField4;
    private Button submitButton;
    OperatorBillingHelper otpService;
    private TextView resendOtpView;
    int selectedPosition;
    /**
     * Carries every timeout post; removeCallbacksAndMessages(null) in cancelResend and onDestroy
     * clears all of them at once.
     */
    Handler handler;
    /**
     * Set in onCreate from the campaign id; every billing callback compares its campaign id with
     * this campaign's getId().
     */
    Campaign pinRequest;
    /**
     * Passed as the second argument to startPurchase in cancelResend; this class never assigns it.
     */
    Product pinSession;
    /**
     * Read in onDestroy, where true adds the "timeout" reason to the close event.
     */
    boolean timedOut = false;
    boolean prefilled = false;

    /**
     * Clears all pending timeout posts before starting the purchase, so OtpFinishRunnable cannot
     * run while the purchase is under way.
     */
    final void cancelResend() {
        this.handler.removeCallbacksAndMessages(null);
        this.otpService.startPurchase(this.pinRequest, this.pinSession);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras fall back to 0 when the intent lacks them.
        this.campaignId = getIntent().getIntExtra("CampaignId", 0);
        this.selectedPosition = getIntent().getIntExtra("position", 0);
        this.handler = new Handler();
        this.otpService = Injector.get(OperatorBillingHelper.class);
        setContentView(R.layout.activity_subscribe_otp_mydata);
        ((TextView) findViewById(R.id.vericationtext)).setText(AppUtils.getStringResource(ResourceIds.verification_text));
        ((TextView) findViewById(R.id.vericationtext)).setTypeface(NetworkUtils.bodyTypeface);
        this.submitButton = (Button) findViewById(R.id.btn_submit);
        this.submitButton.setTypeface(NetworkUtils.captionTypeface);
        this.resendOtpView = (TextView) findViewById(R.id.resend_otp_text_view);
        this.otpField1 = (EditText) findViewById(R.id.otp1_edit_text);
        this.otpField2 = (EditText) findViewById(R.id.otp2_edit_text);
        this.otpField3 = (EditText) findViewById(R.id.otp3_edit_text);
        this.otpField4 = (EditText) findViewById(R.id.otp4_edit_text);
        this.campaignService = Injector.get(CatalogManager.class);
        this.pinRequest = this.campaignService.findCampaign(this.campaignId, false, false);
        this.submitButton.setOnClickListener(this.clickListener);
        this.resendOtpView.setOnClickListener(this.clickListener);
        // Each watcher gets this activity so it can reach the package-private OTP fields.
        this.otpField1.addTextChangedListener(new OtpFirstFieldWatcher(this));
        this.otpField2.addTextChangedListener(new OtpSecondFieldWatcher(this));
        this.otpField3.addTextChangedListener(new OtpThirdFieldWatcher(this));
        this.otpField4.addTextChangedListener(new OtpBackspaceWatcher(this));
        // The open event is logged before the first timeout is posted.
        sendOtpScreenEvent(ToggleState.open, null);
        scheduleResend(this.handler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the posts here keeps OtpFinishRunnable from running after the activity is gone.
        this.handler.removeCallbacksAndMessages(null);
        sendOtpScreenEvent(ToggleState.close, this.timedOut ? "timeout" : null);
        // Guards the listener detach in case the helper was not injected.
        if (this.otpService != null) {
            this.otpService.clearListener();
        }
    }

    /**
     * Builds the ENTERED_PIN event: automatic becomes "1" or "0", and screenName is always
     * PurchaseVerification.
     */
    void sendReceivedPinEvent(boolean automatic) {
        MetricsTracker tracker = Injector.get(MetricsTracker.class);
        Map<String, Object> params = new HashMap();
        params.put(EventField.automatic.toString(), automatic ? "1" : "0");
        params.put(EventField.screenName.toString(), VerificationType.PurchaseVerification.toString());
        Logger.info(TAG, "sendReceivedPinEvent with params : " + params.toString());
        tracker.trackEvent(EventType.ENTERED_PIN, params);
    }

    /**
     * Returns null and shows a toast when any field is empty; otherwise joins the fields in order,
     * so "1","2","3","4" gives "1234". Callers must handle the null.
     */
    final String getEnteredOtp() {
        String otpValue;
        if (this.otpField1.getText().toString().equalsIgnoreCase("") || this.otpField2.getText().toString().equalsIgnoreCase("") || this.otpField3.getText().toString().equalsIgnoreCase("") || this.otpField4.getText().toString().equalsIgnoreCase("")) {
            otpValue = null;
            AppUtils.showToastResource(ResourceIds.purchase_empty_otp, Toast.LENGTH_SHORT, false);
        } else {
            otpValue = this.otpField1.getText().toString() + this.otpField2.getText().toString() + this.otpField3.getText().toString() + this.otpField4.getText().toString();
        }
        return otpValue;
    }

    @Override
    public void onPurchaseCancelled(int campaignId) {
        // Callbacks for other campaigns are ignored.
        if (campaignId == this.pinRequest.getId()) {
            this.dialogManager.dismissDialog(502);
        }
    }

    /**
     * Adds one more delayed post each call; earlier posts stay queued until cancelResend or
     * onDestroy clears the handler.
     */
    private void scheduleResend(Handler handler) {
        handler.postDelayed(new OtpFinishRunnable(this), (long) TIMEOUT_MS);
    }

    @Override
    public void onCatalogRefresh() {
        scheduleResend(this.handler);
        this.dialogManager.dismissDialog(502);
    }

    /**
     * The state is always sent, but the reason only when it is non-empty; for example, a timed-out
     * close gives {state: close, reason: timeout}.
     */
    private void sendOtpScreenEvent(ToggleState toggleState, String reason) {
        MetricsTracker tracker = Injector.get(MetricsTracker.class);
        Map<String, Object> params = new HashMap();
        params.put(EventField.state.toString(), toggleState.toString());
        if (!TextUtils.isEmpty(reason)) {
            params.put(EventField.reason.toString(), reason);
        }
        Logger.info(TAG, "sendPurchaseOTPScreen event with params : " + params.toString());
        tracker.trackEvent(EventType.PURCHASE_OTP_SCREEN, params);
    }

    @Override
    public void onBillingReset() {
        scheduleResend(this.handler);
        this.dialogManager.dismissDialog(502);
    }

    @Override
    public void onOtpReceived(String otpValue) {
        // Null or empty values are ignored entirely.
        if (!TextUtils.isEmpty(otpValue)) {
            char[] otpCharacters = otpValue.toCharArray();
            // Only a value of exactly four characters is spread across the fields, and each
            // setText fires that field's watcher.
            if (otpCharacters.length == 4) {
                this.otpField1.setText(String.valueOf(otpCharacters[0]));
                this.otpField2.setText(String.valueOf(otpCharacters[1]));
                this.otpField3.setText(String.valueOf(otpCharacters[2]));
                this.otpField4.setText(String.valueOf(otpCharacters[3]));
            }
            // Set for any non-empty value, so "12345" sets prefilled even though no field was
            // filled.
            this.prefilled = true;
        }
    }

    @Override
    public void onPurchaseMatched(int campaignId) {
        // A match for this campaign closes the progress dialog and then the screen.
        if (campaignId == this.pinRequest.getId()) {
            this.dialogManager.dismissDialog(502);
            finish();
        }
    }

    @Override
    public void onPurchaseError(int campaignId, int errorCode, String error) {
        if (campaignId == this.pinRequest.getId()) {
            // On error the timeout is posted again, the dialog closes, and OtpResultRunnable gets
            // the error code on the inherited mHandler.
            scheduleResend(this.handler);
            this.dialogManager.dismissDialog(502);
            this.mHandler.post(new OtpResultRunnable(this, errorCode));
        }
    }
}
