/*
 * Runs the phone-number sign-in screen, choosing between an auto-filled and a manual
 * authentication fragment. startAuthFlow skips detection when a country and phone are already
 * stored or the intent carries isResume. Otherwise it reads the SIM's number and country,
 * normalizes the number, and shows the auto fragment if the number still needs a country prefix.
 * onCreate asks for READ_PHONE_STATE with request code 1003 and runs the flow at once; a later
 * grant reruns it, replacing the fragment on screen. Incoming SMS text goes to the current
 * fragment, and the retriever registered in fetchCatalog is released in onDestroy.
 */
package com.meltario.freeway.android.ui;

import android.widget.Toast;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.core.util.LogFormatter;
import app.core.util.Logger;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.PermissionManager;
import com.meltario.freeway.android.PermissionManager.Permission;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.common.CountryCodes;
import com.meltario.freeway.android.common.CountryCodes.Country;
import com.meltario.freeway.android.endpoints.WebApiClient;
import com.meltario.freeway.android.sms.SmsRetriever;
import com.meltario.freeway.android.ui.fragments.AuthenticateFragment;
import com.meltario.freeway.android.ui.fragments.AutoAuthenticateFragment;
import com.meltario.freeway.android.ui.fragments.ManualAuthenticateFragment;
import com.meltario.freeway.backgroundtask.FreewayManageTimerService;

import java.util.ArrayList;
import java.util.List;

public class AuthenticateActivity extends BaseLauncherActivity {
    private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.COMMON_UI, "AuthenticateActivity");
    /**
     * Holds whichever fragment showFragment placed last; onSmsMessage, fetchCatalog and
     * onBackPressed branch on its type.
     */
    private Fragment currentFragment;
    /**
     * Set only when fetchCatalog registers the SMS retriever, so onDestroy unregisters only what
     * was registered.
     */
    private boolean hasBoundSession;
    private SmsRetriever smsRetriever;
    /**
     * These four fields are filled by detectDevicePhone and read by showAuthFragment. They keep
     * their values across calls, so a later manual fragment still gets a country found earlier.
     */
    private String countryCode;
    private String detectedCountryName;
    private String countryIso;
    private String phoneNumber;
    private Handler handler;
    private WebApiClient.RequestConfig authState;
    private boolean fromSettings;

    /**
     * All three stored values must be non-empty; a missing phone number alone sends the flow back
     * to detection.
     */
    private boolean hasCountryInfo() {
        return !TextUtils.isEmpty(featureFlags.getStringValue(PrefKey.COUNTRY_CODE, true)) &&
                !TextUtils.isEmpty(featureFlags.getStringValue(PrefKey.COUNTRY_NAME, true)) &&
                !TextUtils.isEmpty(featureFlags.getStringValue(PrefKey.PHONE_NUMBER, true));
    }

    private boolean detectDevicePhone() {
        // Without READ_PHONE_STATE nothing is read, and the result depends only on values left
        // over from earlier calls.
        if (Permission.READ_PHONE_STATE.isGranted()) {
            TelephonyManager telephonyService = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            phoneNumber = telephonyService.getLine1Number();
            String reverseCountryIso = telephonyService.getSimCountryIso();
            Logger.info(TAG, "AutoDetectedNumber : " + phoneNumber + " isoCode : " + reverseCountryIso);
            List<Country> allCountries = CountryCodes.loadCountries(this);
            boolean needsAutoDetection;
            if (!TextUtils.isEmpty(reverseCountryIso)) {
                // The brand decides whether this SIM country qualifies; if it does not, no country
                // is set and the method returns false.
                needsAutoDetection = BrandConfig.shouldCheckAutoDetectNumber(reverseCountryIso);
                if (needsAutoDetection) {
                    for (Country country : allCountries) {
                        // Matches the ISO name without regard to case; the first match wins and
                        // the loop stops.
                        if (country.getIsoName().toLowerCase().equals(reverseCountryIso.toLowerCase())) {
                            detectedCountryName = country.getName();
                            countryCode = country.getCode();
                            countryIso = country.getIsoName();
                            break;
                        }
                    }
                }
            }
        }
        // Returns true only when the number, the country name and the code are all known. A number
        // found without a matching country yields false, which leads to the manual fragment.
        return !TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(detectedCountryName) && !TextUtils.isEmpty(countryCode);
    }

    private boolean needsCountryPrefix() {
        // Decides auto versus manual: a number with no leading + and more than six characters goes
        // to the auto fragment. For example, "912345678" gives true, while "+1234567" gives false.
        return !phoneNumber.startsWith("+") && phoneNumber.length() > 6;
    }

    private void normalizePhoneNumber() {
        AppUtils.showToast("Auto Detected Device Phone Number: " + phoneNumber, Toast.LENGTH_LONG, true);
        Logger.info(TAG, "Auto Detected Device Phone Number: " + phoneNumber);
        // Numbers of ten characters or fewer are left as they are. With code "+84": "+84912345678"
        // (12 chars) loses the code and becomes "912345678"; "+1234567890" (11 chars, no match)
        // loses only the +; "84912345678" loses "84".
        if (phoneNumber.length() > 10) {
            if (phoneNumber.startsWith("+")) {
                if (phoneNumber.startsWith(countryCode) && phoneNumber.length() >= 12) {
                    phoneNumber = phoneNumber.substring(countryCode.length());
                } else {
                    phoneNumber = phoneNumber.substring(1);
                }
            } else {
                // Expects countryCode to begin with one character to drop, such as +; a true
                // result from detectDevicePhone guarantees only that the code is non-empty.
                String countryWithoutPlus = countryCode.substring(1);
                if (phoneNumber.startsWith(countryWithoutPlus)) {
                    phoneNumber = phoneNumber.substring(countryWithoutPlus.length());
                }
            }
        }
    }

    private void startAuthFlow() {
        // isResume skips detection even when the stored info is incomplete.
        boolean skipAutoDetect = hasCountryInfo() || getIntent().getBooleanExtra("isResume", false);
        if (!skipAutoDetect) {
            boolean detected = detectDevicePhone();
            if (detected) {
                normalizePhoneNumber();
                // A fresh Bundle is built each time, so no arguments carry over from an earlier
                // fragment.
                showAuthFragment(needsCountryPrefix(), new Bundle());
                return;
            }
        }
        // Reached when detection is skipped or fails; the manual fragment still receives any
        // country found earlier.
        showAuthFragment(false, new Bundle());
    }

    public void showFragment(Fragment fragment) {
        currentFragment = fragment;
        FragmentManager manger = getSupportFragmentManager();
        FragmentTransaction transaction = manger.beginTransaction();
        transaction.replace(android.R.id.content, currentFragment);
        // commitAllowingStateLoss lets this run from callbacks such as the permission result even
        // after the activity's state is saved; the cost is that the change may be lost if the
        // activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onSmsMessage(String msgContent, boolean isAuthMessage) {
        // Fragments of any other type drop the message.
        if (currentFragment instanceof ManualAuthenticateFragment) {
            ((ManualAuthenticateFragment) currentFragment).setPendingValue(msgContent, isAuthMessage);
        } else if (currentFragment instanceof AutoAuthenticateFragment) {
            ((AutoAuthenticateFragment) currentFragment).setPendingValue(msgContent, isAuthMessage);
        }
    }

    @Override
    protected void onPermissionsGranted(int req) {
        // 1003 is the request code onCreate uses for READ_PHONE_STATE; once it is granted, the
        // flow reruns so detection can now read the SIM.
        if (req == 1003) {
            startAuthFlow();
        }
    }


    @Override
    protected void onPermissionsDenied(int req) {
    }

    @Override
    protected List<Permission> getInitialPermissions() {
        // RECEIVE_SMS is requested up front, apart from the phone-state request made in onCreate.
        List<Permission> permissionList = new ArrayList<>();
        permissionList.add(Permission.RECEIVE_SMS);
        return permissionList;
    }

    @Override
    public boolean handleMessage(Message m) {
        // On 1008, releases the metrics tracker if initialized, clears VPN connections and starts the timer
        // service only when the VPN service isn't running.
        if (m.what == 1008) {
            if (eventLogger.isInitialized()) {
                eventLogger.release();
            }
            sdk.common.ui.util.AppUtils.clearConnections();
            if (!sdk.common.ui.util.AppUtils.isVpnServiceRunning(this)) {
                AppUtils.startServiceCompat(this, FreewayManageTimerService.class);
            }
        }
        // Every message, including 1008, still reaches the base handler.
        return super.handleMessage(m);
    }

    public void fetchCatalog() {
        // Registers the retriever only when one exists and marks hasBoundSession so onDestroy can
        // pair the unregister. The cast below needs the current fragment to be an
        // AuthenticateFragment, or it throws ClassCastException.
        if (smsRetriever != null) {
            hasBoundSession = true;
            smsRetriever.register(this);
        }
        ((AuthenticateFragment) currentFragment).beginAuthentication(this, false);
    }

    public WebApiClient.RequestConfig getAuthState() {
        authState = primaryLoader;
        return primaryLoader;
    }

    public Handler getHandler() {
        handler = mHandler;
        return mHandler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The auto fragment, or a manual one whose buildRequestParams returns true, ends the
        // activity. Any other case swaps in the auto fragment with the stored detection values.
        if (currentFragment instanceof AutoAuthenticateFragment || (currentFragment instanceof ManualAuthenticateFragment && (((ManualAuthenticateFragment) currentFragment).buildRequestParams()))) {

            // Roamfree just finishes; other brands first reopen the launcher with isResume set to
            // true.
            if (!BrandConfig.isRoamfree()) {
                Intent i = new Intent(this, FreewayLauncherActivity.class);
                i.putExtra("isResume", true);
                startActivity(i);
            }
            finish();
            return;
        }
        showAuthFragment(true, new Bundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before startAuthFlow, since showAuthFragment passes this flag to the manual
        // fragment.
        fromSettings = getIntent().getBooleanExtra("isFromSetting", false);
        if (!PermissionManager.getInstance().checkGranted(this, Permission.READ_PHONE_STATE)) {
            List<Permission> permissionList = new ArrayList<>();
            permissionList.add(Permission.READ_PHONE_STATE);
            // The flow below does not wait for this result; it runs now and runs again from
            // onPermissionsGranted if the user grants the permission.
            requestPermissions(1003, permissionList);
        }

        // Created before startAuthFlow but registered only later, in fetchCatalog.
        smsRetriever = new SmsRetriever();
        startAuthFlow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (smsRetriever != null && hasBoundSession) {
            smsRetriever.unregister();
        }
    }

    public void showAuthFragment(boolean auto, Bundle args) {
        Fragment fragment;

        Bundle bundle = args;
        if (auto) {
            // The phone number goes under the key phoneNumer, which the auto fragment must read
            // with that exact spelling.
            bundle.putString("countryCode", countryCode);
            bundle.putString("countryName", detectedCountryName);
            bundle.putString("countryISO", countryIso);
            bundle.putString("phoneNumer", phoneNumber);
            fragment = new AutoAuthenticateFragment();
            fragment.setArguments(bundle);
            showFragment(fragment);
        } else {
            // Country fields are added only when a country code is known. Either way a manual
            // fragment is built, and isFromSetting is always passed.
            if (!TextUtils.isEmpty(countryCode)) {
                bundle.putString("countryCode", countryCode);
                bundle.putString("countryName", detectedCountryName);
                bundle.putString("countryISO", countryIso);
                fragment = new ManualAuthenticateFragment();
            } else {
                fragment = new ManualAuthenticateFragment();
            }
            bundle.putBoolean("isFromSetting", fromSettings);
            fragment.setArguments(bundle);
            showFragment(fragment);
        }
    }
}
