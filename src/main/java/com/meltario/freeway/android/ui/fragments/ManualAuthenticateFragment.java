/*
 * Lets the user type a phone number and country code for authentication, and sends metrics about
 * the entry screen. onCreate reads the self-verification flag and logs the screen view unless the
 * activity was resumed. onViewCreated binds views and applies brand rules, then prefills the
 * country and number from saved preferences, the fragment arguments or the brand's fixed country,
 * in that order. The buttons, container and country name share one AuthenticateClickListener.
 * authenticate reads both fields, strips the plus sign and starts the inherited authentication.
 * onActivityResult accepts country extras for request code 540.
 */
package com.meltario.freeway.android.ui.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.context.AppContext;
import app.core.util.LogFormatter;
import vms.com.vn.mobifonego.R;
import app.resources.ResourceIds;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.analytics.ErrorReporter;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.common.CountryCodes;

import java.util.HashMap;
import java.util.Map;

/**
 * <code>ManualAuthenticateFragment<code/> provides functions to manually enter phone number and
 * activation code for Authentication
 */

public class ManualAuthenticateFragment extends AuthenticateFragment {
    private static final String TAG = LogFormatter.formatMessage(
            LogFormatter.LogModule.COMMON_UI,
            "ManualAuthenticateFragment");

    /**
     * Read once in onCreate from the arguments; when true the back button is shown and
     * buildRequestParams returns false.
     */
    private boolean isFromSelfVerificationPage;

    private EditText countryCodeEditText;
    EditText phoneNumberEditText;

    private TextView headerTextView;

    private TextView messageTextView;
    private TextView activationCodeTextView;
    private TextView termsTextView;
    private TextView countryNameTextView;
    private TextView carrierChargesTextView;
    private Button okButton;

    RelativeLayout actionBarLayout;
    Dialog confirmDialog;

    private View mView;

    /**
     * Built at construction with this fragment; the back image, OK button, container layout,
     * country name and activation-code text all share it.
     */
    private View.OnClickListener clickListener = new AuthenticateClickListener(this);

    /**
     * Logs the entered-number onboarding step under the pre-register screen event. It adds SIM MCC
     * and MNC from elements 0 and 1 of the operator parts, and the operator name when non-empty.
     * authenticate calls it before reading the fields.
     */
    private void reportEnteredPhoneNumber() {
        String networkName = NetworkUtils.getNetworkOperatorName2(AppContext.getContext());
        String[] mccMnc = NetworkUtils.getSimOperatorParts(AppContext.getContext());
        Map<String, Object> dict = new HashMap<String, Object>();
        dict.put(MetricsTracker.EventField.screenName.toString(),
                MetricsTracker.OnboardingStep.ENTERED_PHONE_NO.toString());
        if (mccMnc != null && mccMnc.length > 0) {
            dict.put(MetricsTracker.EventField.mcc.toString(), mccMnc[0]);
            dict.put(MetricsTracker.EventField.mnc.toString(), mccMnc[1]);
        }
        if (!TextUtils.isEmpty(networkName)) {
            dict.put(MetricsTracker.EventField.operatorName.toString(), networkName);
        }
        metricsTracker.trackEvent(MetricsTracker.EventType.PREREGISTER_SCREEN, dict);
    }

    private void prefillCountryFromOperator() {
        String iso = null;
        boolean add = false;
        // Only brands with a fixed home country set add and an ISO code; any other brand leaves
        // both unset so nothing is prefilled.
        switch (BrandConfig.getBrand()) {
            case MYDATA:
            case MOBIFONEGO:
                add = true;
                iso = "VN";
                break;
            case ROAMFREE:
                add = true;
                iso = "PH";
                break;
            case ZRONET:
                add = true;
                iso = "GH";
                break;
            case VODACOM_DATAPASS:
                add = true;
                iso = "ZA";
                break;
            default:
                add = false;
                iso = null;
                break;
        }

        // Scans the country list from CountryCodes, comparing ISO names case-insensitively. The
        // first match sets name, code and ISO and refreshes the fields. With no match they are
        // left untouched and the number field stays non-focusable.
        if (add && !TextUtils.isEmpty(iso)) {
            Iterable<CountryCodes.Country> countries = CountryCodes.loadCountries(
                    getActivity().getApplicationContext());
            for (CountryCodes.Country country : countries) {
                if (country.getIsoName().toLowerCase().equals(iso.toLowerCase())) {
                    countryName = country.getName();
                    countryCode = country.getCode();
                    countryIso = country.getIsoName();
                    showLoadingDialog();
                    return;
                }
            }
        }
    }

    /**
     * Method to retrieve the content of the text view and read its content
     *
     * @return string: the text holding the phone no in the given field
     */
    final String readPhoneNumber() {
        // Also stores the text in phoneNumber. Only one zero is dropped: "0912345678" becomes
        // "912345678", while "00912" becomes "0912".
        phoneNumber = phoneNumberEditText.getEditableText().toString();
        // remove leading 0 (zero), if applicable
        if (phoneNumber.startsWith("0")) {
            phoneNumber = phoneNumber.substring(1);
        }
        return phoneNumber;
    }

    /**
     * Method to set the terms and condition view with the correct text
     */
    private void setupTermsText() {
        termsTextView = (TextView) mView.findViewById(R.id.terms_of_service_textview);

        String termsUrl = AppUtils.getStringResource(ResourceIds.terms_of_service_for_hyper_link);
        String termsOfServiceText = AppUtils.getStringResource(ResourceIds.terms_of_service_text) + termsUrl + AppUtils.getStringResource(ResourceIds.space);

        CharSequence sequence =
                buildClickableText(termsOfServiceText, termsUrl, false, getActivity());
        termsTextView.setText(sequence);
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Sets the Custom Brand Fonts
     */
    private void applyTypefaces() {
        headerTextView.setTypeface(NetworkUtils.bodyTypeface);
        messageTextView.setTypeface(NetworkUtils.bodyTypeface);
        countryNameTextView.setTypeface(NetworkUtils.bodyTypeface);
        countryCodeEditText.setTypeface(NetworkUtils.bodyTypeface);
        phoneNumberEditText.setTypeface(NetworkUtils.bodyTypeface);
        okButton.setTypeface(NetworkUtils.bodyTypeface);
        termsTextView.setTypeface(NetworkUtils.bodyTypeface);
        carrierChargesTextView.setTypeface(NetworkUtils.labelTypeface);
    }

    /**
     * Makes the phone number field editable and shows the selected country code and name
     */
    public void showLoadingDialog() {
        // Called after each country source (saved values, arguments, operator prefill, picker
        // result) has set the fields; until then the number field stays non-focusable as set in
        // onViewCreated.
        phoneNumberEditText.setFocusable(true);
        phoneNumberEditText.setFocusableInTouchMode(true);
        countryCodeEditText.setText(countryCode);
        countryNameTextView.setText(countryName);
    }

    /**
     * Returns true for a normal entry, and false when the fragment was opened from the
     * detected-number screen's no button.
     */
    public boolean buildRequestParams() {
        return !isFromSelfVerificationPage;
    }

    /**
     * Method to show the confirm dialog
     *
     * @return no return value
     */
    final void showConfirmDialog() {
        // A new dialog is built on every call and cannot be dismissed by back or an outside touch,
        // so its edit and OK buttons are the only way to respond.
        confirmDialog = new Dialog(getActivity());
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setContentView(R.layout.activity_authentication_dialog);
        confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setCancelable(false);

        TextView numberText = (TextView) confirmDialog.findViewById(R.id.phone_number);
        numberText.setTypeface(NetworkUtils.bodyTypeface);

        ((TextView) confirmDialog.findViewById(R.id.number_confirmation)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView) confirmDialog.findViewById(R.id.confirm_message)).setTypeface(NetworkUtils.bodyTypeface);

        // Shows the raw field text, so a leading zero is still visible here; readPhoneNumber
        // strips it separately. Example: "+84" and "0912345678" show as "+84 0912345678".
        String phoneNumberCode =
                countryCodeEditText.getEditableText().toString() + " " + phoneNumberEditText.getEditableText().toString();
        numberText.setText(phoneNumberCode);

        Button editButton = (Button) confirmDialog.findViewById(R.id.edit_btn);
        editButton.setTypeface(NetworkUtils.symbolTypeface);
        editButton.setOnClickListener(new CancelClickListener(this));

        Button confirmButton = (Button) confirmDialog.findViewById(R.id.ok_btn);
        confirmButton.setTypeface(NetworkUtils.symbolTypeface);
        confirmButton.setOnClickListener(new DialogConfirmClickListener(this));

        confirmDialog.show();
    }

    /**
     * Method to perform validation of the entered phone number; shows an error dialog when it
     * is empty or invalid.
     */
    final boolean validatePhoneNumber() {
        // A number passes only if it matches Patterns.PHONE, does not start with "00" and has at
        // least 6 characters. For example, "12345" fails on length and "0084912345" fails on the
        // prefix.
        String number = phoneNumberEditText.getEditableText().toString();
        if (TextUtils.isEmpty(number)) {
            // The dialog and error report happen only when dialogManager is set; every failing
            // path returns false either way.
            if (dialogManager != null) {
                dialogManager.showOkDialog(AppUtils.getStringResource(ResourceIds.dialog_heading_error),
                        AppUtils.getStringResource(ResourceIds.empty_fields_message), 538);
                ErrorReporter.getInstance().reportError(ResourceIds.empty_fields_message,
                        ResourceIds.error_cause_authenticate_empty_phone_number);
                return false;
            }
        } else {
            if ((Patterns.PHONE.matcher(number).matches()
                    && !number.startsWith("00") && number.length() >= 6)) {
                return true;
            }

            if (dialogManager != null) {
                dialogManager.showOkDialog(AppUtils.getStringResource(ResourceIds.dialog_heading_error),
                        AppUtils.getStringResource(ResourceIds.phone_no_invalid_message), 538);
                ErrorReporter.getInstance().reportError(ResourceIds.phone_no_invalid_message,
                        ResourceIds.error_cause_authenticate_invalid_phone_number, number);
                return false;
            }
        }

        return false;
    }

    /**
     * Logs the entry screen view under the pre-register event with the enter-number step, plus the
     * settings flag for one brand; onCreate skips it when the activity was resumed.
     */
    private void reportEnterPhoneNumberScreen() {

        String networkName = NetworkUtils.getNetworkOperatorName2(AppContext.getContext());
        String[] mccMnc = NetworkUtils.getSimOperatorParts(AppContext.getContext());
        Map<String, Object> dict = new HashMap<String, Object>();
        dict.put(MetricsTracker.EventField.screenName.toString(),
                MetricsTracker.OnboardingStep.ENTER_PHONE_NO.toString());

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
        metricsTracker.trackEvent(MetricsTracker.EventType.PREREGISTER_SCREEN, dict);
    }

    @Override
    public void authenticate() {
        reportEnteredPhoneNumber();
        // Any non-null message disables the OK button, so it stays unclickable until
        // clearError(null) is called.
        clearError("Ok");

        phoneNumber = phoneNumberEditText.getEditableText().toString();
        countryCode = countryCodeEditText.getEditableText().toString();
        // Example: "+84" becomes "84"; phoneNumber keeps the raw field text, including any leading
        // zero.
        countryCode = countryCode.replace("+", "");

        // isAdded is checked first because getResources needs an attached fragment; the log level
        // is only updated outside development builds.
        if (isAdded() && !getResources().getBoolean(R.bool.is_development)) {
            // setup the log mode here, based on the entered phone number
            AppUtils.updateLogLevel(settings, phoneNumber);
        }

        super.startAuthentication();
    }

    @Override
    public String getCountryCode() {
        // Reads the field directly rather than the stored countryCode, so later edits are
        // reflected; "+84" is returned as "84".
        return countryCodeEditText.getEditableText().toString().replace("+", "");
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumberEditText.getEditableText().toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply for request code 540 is used; its extras replace name, code and
        // ISO, and the fields are refreshed.
        if (requestCode == 540) {
            if (resultCode == getActivity().RESULT_OK) {
                countryName = data.getStringExtra("country_name");
                countryCode = data.getStringExtra("country_code");
                countryIso = data.getStringExtra("country_iso");
                showLoadingDialog();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The resume extra comes from the activity's intent, not from the fragment arguments.
        boolean isResume =
                getActivity().getIntent().getBooleanExtra("isResume", false);
        if (!isResume) {
            reportEnterPhoneNumberScreen();
        }

        // getArguments must be non-null here; a missing key means a normal entry.
        isFromSelfVerificationPage = getArguments().getBoolean("isFromSelfVerificationPage", false);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_manual_authenticate, null);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The back image is visible only when opened from the self-verification page, but the
        // listener is attached either way.
        ImageView backImageView = (ImageView) mView.findViewById(R.id.back_btn);
        if (isFromSelfVerificationPage) {
            backImageView.setVisibility(View.VISIBLE);
        } else {
            backImageView.setVisibility(View.GONE);
        }
        backImageView.setOnClickListener(clickListener);

        messageTextView = (TextView) mView.findViewById(R.id.text_message1);
        actionBarLayout = (RelativeLayout) mView.findViewById(R.id.offer_rewards_actionbar);

        headerTextView = (TextView) mView.findViewById(R.id.header_text);

        countryCodeEditText = (EditText) mView.findViewById(R.id.country_code_edit_text);

        phoneNumberEditText = (EditText) mView.findViewById(R.id.phone_number_edit_text);
        // Stays non-focusable until showLoadingDialog runs for a known country.
        phoneNumberEditText.setFocusable(false);

        carrierChargesTextView = (TextView) mView.findViewById(R.id.carrierchargesdesc);

        okButton = (Button) mView.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(clickListener);

        LinearLayout authUserParentLayout =
                (LinearLayout) mView.findViewById(R.id.authenticate_activity_container);
        authUserParentLayout.setOnClickListener(clickListener);

        countryNameTextView = (TextView) mView.findViewById(R.id.country_name);
        countryNameTextView.setOnClickListener(clickListener);

        // The listed brands hide the country name and use the description text that omits the
        // country; all other brands keep the name visible.
        switch (BrandConfig.getBrand()) {
            case ROAMFREE:
            case MOBIFONEGO:
            case ZRONET:
            case VODACOM_DATAPASS:
            case MYDATA:
                countryNameTextView.setVisibility(View.GONE);
                messageTextView.setText(AppUtils.getStringResource(ResourceIds.authenticate_descrptn_without_country));
                break;
            default:
                messageTextView.setText(AppUtils.getStringResource(ResourceIds.authenticate_descrptn));
                break;
        }

        activationCodeTextView = (TextView) mView.findViewById(R.id.already_have_activation_code);

        // Saved values win: the arguments or the brand's country are used only when all three
        // saved values are empty.
        countryCode = settings.getStringValue(PreferenceHelper.PrefKey.COUNTRY_CODE, true);
        phoneNumber = settings.getStringValue(PreferenceHelper.PrefKey.PHONE_NUMBER, true);
        countryName = settings.getStringValue(PreferenceHelper.PrefKey.COUNTRY_NAME, true);
        if (TextUtils.isEmpty(countryCode) && TextUtils.isEmpty(phoneNumber)
                && TextUtils.isEmpty(countryName)) {
            countryCode = getArguments().getString("countryCode", "");
            countryName = getArguments().getString("countryName", "");
            countryIso = getArguments().getString("countryISO", "");

            // With no country code in the arguments, falls back to the brand's fixed country; the
            // number field stays empty either way.
            if (!TextUtils.isEmpty(countryCode)) {
                showLoadingDialog();
            } else {
                prefillCountryFromOperator();
            }
        } else {
            phoneNumberEditText.setText(phoneNumber);
            // The plus-symbol resource string is prepended to the saved code before it is shown.
            countryCode = getResources().getString(ResourceIds.plus_symbol) + countryCode;
            showLoadingDialog();
        }

        // hasActivationCode decides visibility; the listener is attached even when the view is
        // hidden.
        activationCodeTextView.setVisibility(hasActivationCode() ? View.VISIBLE : View.GONE);
        activationCodeTextView.setOnClickListener(clickListener);
        // Must run before applyTypefaces, which uses the termsTextView assigned here.
        setupTermsText();

        applyTypefaces();
    }

    /**
     * Stores the value as the pending OTP; isCalledByPush is ignored.
     */
    public void setPendingValue(String pendingValue, boolean isCalledByPush) {
        otp = pendingValue;
    }

    @Override
    protected void clearError(String errorMessage) {
        // The message text itself is ignored; only null versus non-null matters.
        if (errorMessage == null) {
            okButton.setClickable(true);
        } else {
            okButton.setClickable(false);
        }
    }
}
