/*
 * Shows a phone number passed in through the fragment arguments and lets the user confirm or
 * reject it. onCreate copies the number and country fields from the arguments, and onCreateView
 * inflates the layout. onViewCreated binds the views, fills in the number and attaches one shared
 * AutoAuthenticateClickListener to both buttons. That listener calls reportUserChoice, and on
 * confirmation it triggers the activity's catalog fetch. authenticate strips the plus sign before
 * handing over to the inherited authentication flow.
 */
package com.meltario.freeway.android.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.context.AppContext;
import vms.com.vn.mobifonego.R;
import app.resources.ResourceIds;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.analytics.MetricsTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment for initializing logic for auto Authentication
 */

public class AutoAuthenticateFragment extends AuthenticateFragment {
    private View mView;

    private EditText phoneNumberEditText;
    private TextView headerTextView;
    private TextView messageTextView;
    private TextView termsTextView;
    private Button yesButton;
    private Button noButton;

    /**
     * Builds one metrics event for the user's answer: the choice string goes under the
     * detected-number field, and the settings flag is added only for one brand. SIM MCC and MNC
     * come from elements 0 and 1 of the operator parts, and the operator name is added only when
     * non-empty.
     */
    final void reportUserChoice(String choice) {
        String networkName = NetworkUtils.getNetworkOperatorName2(AppContext.getContext());
        String[] mccMnc = NetworkUtils.getSimOperatorParts(AppContext.getContext());
        Map<String, Object> dict = new HashMap<String, Object>();
        dict.put(MetricsTracker.EventField.detectedPhoneNumber.toString(), choice);

        if (BrandConfig.isMyData()) {
            dict.put(MetricsTracker.EventField.isFromSetting.toString(), isFromSettings);
        }

        if (mccMnc != null && mccMnc.length > 0) {
            dict.put(MetricsTracker.EventField.mcc.toString(), mccMnc[0]);
            dict.put(MetricsTracker.EventField.mnc.toString(), mccMnc[1]);
        }
        if (!TextUtils.isEmpty(networkName)) {
            dict.put(MetricsTracker.EventField.operatorName.toString(), networkName);
        }
        metricsTracker.trackEvent(MetricsTracker.EventType.USE_DETECTED_PHONE_NUMBER, dict);
    }

    /**
     * Created during construction with this fragment, so both buttons share one listener that
     * tells them apart by view id.
     */
    private View.OnClickListener clickListener = new AutoAuthenticateClickListener(this);

    /**
     * Method to set the terms and condition view with the correct text
     */
    private void setupTermsText() {
        // Requires mView, so this can only run after onCreateView has inflated the layout.
        termsTextView = (TextView) mView.findViewById(R.id.terms_of_service_textview);

        String termsUrl = AppUtils.getStringResource(ResourceIds.terms_of_service_for_hyper_link);

        // The displayed text is the terms text, then the link text, then a trailing space; the
        // same link string is passed again as the second argument to buildClickableText.
        String termsOfServiceText = AppUtils.getStringResource(ResourceIds.terms_of_service_text) + termsUrl + AppUtils.getStringResource(ResourceIds.space);

        CharSequence sequence = buildClickableText(termsOfServiceText, termsUrl, true, getActivity());

        termsTextView.setText(sequence);
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void applyTypefaces() {
        phoneNumberEditText.setTypeface(NetworkUtils.bodyTypeface);
        yesButton.setTypeface(NetworkUtils.bodyTypeface);
        noButton.setTypeface(NetworkUtils.bodyTypeface);
        headerTextView.setTypeface(NetworkUtils.bodyTypeface);
        messageTextView.setTypeface(NetworkUtils.bodyTypeface);
    }

    /**
     * Stores the value as the pending OTP; isCalledByPush is ignored.
     */
    public void setPendingValue(String pendingValue, boolean isCalledByPush) {
        otp = pendingValue;
    }

    @Override
    public void authenticate() {
        // Example: "+84" becomes "84" before startAuthentication runs.
        countryCode = countryCode.replace("+", "");
        super.startAuthentication();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // The key is read exactly as spelled here, so callers must use the same key; getArguments
        // must not return null.
        phoneNumber = bundle.getString("phoneNumer");
        countryCode = bundle.getString("countryCode");
        countryName = bundle.getString("countryName");
        countryIso = bundle.getString("countryISO");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_auto_authenticate, null);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        setupTermsText();

        messageTextView = (TextView) view.findViewById(R.id.message_description);

        headerTextView = (TextView) view.findViewById(R.id.header_textView);

        phoneNumberEditText = (EditText) view.findViewById(R.id.phone_number_With_country_edit_text);

        yesButton = (Button) view.findViewById(R.id.yes_btn);

        noButton = (Button) view.findViewById(R.id.no_btn);

        // Example: code "+84" and number "912345678" are displayed as "+84 912345678".
        phoneNumberEditText.setText(countryCode + " " + phoneNumber);
        yesButton.setOnClickListener(clickListener);
        noButton.setOnClickListener(clickListener);

        applyTypefaces();
    }
}
