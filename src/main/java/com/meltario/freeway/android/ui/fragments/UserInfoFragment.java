/*
 * Validates and submits a signup profile, and afterwards moves the hosting
 * FriendInvitationActivity to its all-set share page. onCreate registers this fragment as the
 * listener on both MetaDataManager and FacebookLogin, and onDestroy clears both. onCreateView
 * binds the views, wires one shared click listener, and builds the year and month popups. The item
 * listeners of those popups write the chosen text back into the birthday fields. A manual submit
 * goes through validateInput and then submitUserInfo, while a Facebook profile goes through
 * onSuccess. Both paths send a JSON object whose "type" field tells them apart. On a response, the
 * profile is stored, a Branch registration may be started, and a referral event is tracked.
 */
package com.meltario.freeway.android.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListPopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.resources.R;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BaseFreewayApplication2;
import com.meltario.freeway.android.BranchCreditManager;
import com.meltario.freeway.android.ConfigParamController;
import com.meltario.freeway.android.DialogHelper;
import com.meltario.freeway.android.FacebookLogin;
import com.meltario.freeway.android.MetaDataManager;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.SdkConfig;
import com.meltario.freeway.android.analytics.ErrorReporter;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.common.SharePage;
import com.meltario.freeway.android.endpoints.ApiEndpoints;
import com.meltario.freeway.android.ui.BaseActivity;
import com.meltario.freeway.android.ui.FriendInvitationActivity;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signup form for the friend-invite flow. It collects name, email, gender and birth year and
 * month, or takes a Facebook profile, and sends either one through the MetaDataManager. The
 * outcome arrives in onResponse or onFailure.
 */
public class UserInfoFragment extends BaseFragment implements MetaDataManager.MetaDataCallback, FacebookLogin.LoginCallback {


    static final String analyticsTag = LogFormatter.formatMessage(LogFormatter.LogModule.COMMON_UI, "FriendInviteUserInfo") ;
    /**
     * Injected in onCreate and used without a null check by submitUserInfo and onSuccess, so
     * neither may run before onCreate. setEnabled(false) is called on it before each profile send.
     */
    private MetaDataManager presenter;
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText emailEditText;
    private RadioGroup genderGroup;
    private TextView nameView;
    private TextView emailView;
    private TextView genderView;
    private TextView birthdayView;
    /**
     * Shows either a placeholder containing the year string or a value picked from yearPopup.
     * validateInput, submitUserInfo and parseBirthday all read this text directly.
     */
    TextView birthdayYearView;
    TextView birthdayMonthView;
    private TextView orView;
    private RelativeLayout facebookView;
    private Button submitButton;
    RadioButton maleRadio;
    private RadioButton femaleRadio;
    private TextView offerRewardView;
    ListPopupWindow yearPopup;
    ListPopupWindow monthPopup;
    private RelativeLayout yearContainer;
    private RelativeLayout monthContainer;
    /**
     * Set only by the gender group's change listener, to "male" or "female". It stays null until a
     * button is checked, which validateInput requires before submitUserInfo reads it.
     */
    String gender;
    private ScrollView scrollView;
    /**
     * An index into the year list. It is -1 until setUpYearPopup looks up "1975", and it stays -1
     * if that entry is not in the list. Each year pick updates it.
     */
    int yearPosition = -1;
    private ImageButton backButton;
    /**
     * Created in onCreateView. Every use checks it for null, so dialogs requested before the view
     * exists are skipped.
     */
    public DialogHelper loadingDialog;

    /**
     * Checks the fields in a fixed order and stops at the first failure. It shows one error dialog
     * with id 522 and reports one error, so the user sees only the earliest problem. Names and
     * email are trimmed first, so a name made only of spaces counts as empty. The last name is not
     * checked.
     */
    final boolean validateInput() {
        boolean validStatus = false;
        if (TextUtils.isEmpty(firstNameEditText.getText().toString().trim())) {
            showDialog(AppUtils.getStringResource(R.string.dialog_heading_error), AppUtils.getStringResource(R.string.please_enter_first_name), 522);
            ErrorReporter.getInstance().reportError(R.string.please_enter_first_name, R.string.error_cause_signup_empty_first_name) ;

        } else if (TextUtils.isEmpty(emailEditText.getText().toString().trim())) {
            showDialog(AppUtils.getStringResource(R.string.dialog_heading_error), AppUtils.getStringResource(R.string.please_enter_email_id), 522);
            ErrorReporter.getInstance().reportError(R.string.please_enter_email_id, R.string.error_cause_signup_empty_email);

        } else if (!AppUtils.isValidEmail(emailEditText.getText().toString().trim())) {
            showDialog(AppUtils.getStringResource(R.string.dialog_heading_error), AppUtils.getStringResource(R.string.please_enter_valid_email_id), 522);
            ErrorReporter.getInstance().reportError(R.string.please_enter_valid_email_id, R.string.error_cause_signup_invalid_email, emailEditText.getText().toString());

        } else if (!maleRadio.isChecked() && !femaleRadio.isChecked()) {
            showDialog(AppUtils.getStringResource(R.string.dialog_heading_error), AppUtils.getStringResource(R.string.please_select_gender), 522);
            ErrorReporter.getInstance().reportError(R.string.please_select_gender, R.string.error_cause_signup_invalid_gender);

        } else if (TextUtils.isEmpty(birthdayYearView.getText().toString()) || birthdayYearView.getText().toString().contains(AppUtils.getStringResource(R.string.year))) {
            // the year field still shows its placeholder
            showDialog(AppUtils.getStringResource(R.string.dialog_heading_error), AppUtils.getStringResource(R.string.please_select_year), 522);
            ErrorReporter.getInstance().reportError(R.string.please_select_year, R.string.error_cause_signup_invalid_birth_year);
        } else if (TextUtils.isEmpty(birthdayMonthView.getText().toString()) || birthdayMonthView.getText().toString().contains(AppUtils.getStringResource(R.string.month)))  {
            showDialog(AppUtils.getStringResource(R.string.dialog_heading_error), AppUtils.getStringResource(R.string.please_select_month), 522);
            ErrorReporter.getInstance().reportError(R.string.please_select_month, R.string.error_cause_signup_invalid_birth_month);

        } else {
            validStatus = true;
        }

        return validStatus;

    }

    /**
     * Month names come from DateFormatSymbols for the default locale. getMonths returns a
     * thirteenth entry that is empty for the Gregorian calendar, and the isEmpty filter drops it,
     * leaving twelve items in calendar order.
     */
    private void setUpMonthPopup() {
        List<String> items = new ArrayList<String>();

        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] monthNames = symbols.getMonths();
        for (String month: monthNames) {
            if (!TextUtils.isEmpty(month)) {
                items.add(month);
            }
        }

        monthPopup= new ListPopupWindow(getActivity());
        // The month popup reuses the year dropdown width dimension.
        monthPopup.setWidth((int) getResources().getDimension(R.dimen.birthday_year_dropdown_width));
        monthPopup.setAnchorView(birthdayMonthView);
        monthPopup.setOnItemClickListener(monthItemClickListener);
        ArrayAdapter<String> monthAdaper = new ArrayAdapter<String>(getActivity(), R.layout.birthday_year_month, items);
        monthAdaper.setDropDownViewResource(R.layout.birthday_year_month);
        monthPopup.setAdapter(monthAdaper);

    }

    private void setUpYearPopup() {
        List<String> items = new ArrayList<String>();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // offer birth years from 100 to 13 years ago
        int year = thisYear - 100;
        // If the current year is Y, the list runs from Y-100 up to Y-13 inclusive. That is 88
        // entries, oldest first.
        while (year <= thisYear - 13){
            items.add(Integer.toString(year));
            year++;
        }

        yearPopup = new ListPopupWindow(getActivity());
        yearPopup.setWidth((int) getResources().getDimension(R.dimen.birthday_year_dropdown_width));
        yearPopup.setAnchorView(birthdayYearView);
        yearPopup.setOnItemClickListener(yearItemClickListener);
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(getActivity(), R.layout.birthday_year_month, items);

        yearAdapter.setDropDownViewResource(R.layout.birthday_year_month);
        yearPopup.setAdapter(yearAdapter);
        // Only records the position of "1975". It does not select or scroll to that entry in the
        // popup.
        yearPosition = yearAdapter.getPosition("1975");

    }

    /**
     * Asks BranchCreditManager whether Branch is available for the stored app user id;
     * BranchRegisterListener then sends the registration identity. Does nothing if no manager is
     * bound.
     */
    private void loadUserIdentity() {

        BranchCreditManager branchCreditManager = Injector.get(BranchCreditManager.class);
        if(branchCreditManager != null){
            String identity = account.getStringValue(PreferenceHelper.PrefKey.APP_USER_ID, true);
            branchCreditManager.checkAvailability(identity, new BranchRegisterListener(this, branchCreditManager));

        }
    }

    /**
     * toString on these constants becomes the "type" value in the sent profile, so renaming a
     * constant changes the payload.
     */
    private enum SignupMethod{

        facebook, manual

    }
    /**
     * Expects validateInput to have passed, because the analytics step calls a method on gender.
     * It builds {userDetail: {firstName, lastName, emailAddress, gender, birthday}, type:
     * "manual"}. A JSONException is only printed, and the partly filled object is still sent.
     */
    final void submitUserInfo() {
        if(loadingDialog != null){
            loadingDialog.showProgressDialog(AppUtils.getStringResource(R.string.dialog_header_please_wait), AppUtils.getStringResource(R.string.dialog_header_please_wait), 522);

        }
        String year = birthdayYearView.getText().toString();
        String month = birthdayMonthView.getText().toString();
        // Joins the two displayed texts. For example, "1990" and "March" give "1990-March", with
        // the month as its name in the default locale rather than as a number.
        String birthDate = year + "-" + month;
        JSONObject paramsProfile = new JSONObject();
        JSONObject innerObject = new JSONObject();
        try {

            innerObject.put("firstName", firstNameEditText.getText().toString().trim());
            innerObject.put("lastName", lastNameEditText.getText().toString().trim());
            innerObject.put("emailAddress", emailEditText.getText().toString().trim());

            innerObject.put("gender", gender);
            innerObject.put("birthday", birthDate);

            paramsProfile.put("userDetail", innerObject);
            paramsProfile.put("type", SignupMethod.manual.toString() );


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // the profile is pushed to analytics only once
        if(AppUtils.isClevertapEnabled(Injector.get(ConfigParamController.class)) && !SdkConfig.debugMode) {
            // parseBirthday returns null when either text fails to parse, so DOB can be put into
            // the map as null.
            Date bday = parseBirthday();

            MetricsTracker metricsTracker = Injector.get(MetricsTracker.class);
            Map<String, Object> clevertapParams = new HashMap<String, Object>();

            clevertapParams.put("Name", firstNameEditText.getText().toString().trim() + " " + lastNameEditText.getText().toString().trim());
            clevertapParams.put("Email", emailEditText.getText().toString().trim());
            // Gives "M" only when gender matches the male radio button's label text, ignoring
            // case. Any other value gives "F".
            clevertapParams.put("Gender", gender.equalsIgnoreCase(maleRadio.getText().toString()) ? "M" : "F");
            clevertapParams.put("DOB", bday);
            String identity = account.getStringValue(PreferenceHelper.PrefKey.APP_USER_ID, true);
            clevertapParams.put("Identity", identity);
            // With a federated API, the phone is a fixed masked value and the GUID is added only
            // when stored. Otherwise the full phone number is added only when it is non-empty.
            if (ApiEndpoints.hasFederatedApi()) {
                String usrGUID = account.getStringValue(PreferenceHelper.PrefKey.USER_GUID, true);
                if(!TextUtils.isEmpty(usrGUID)){
                    clevertapParams.put("UserGUID", usrGUID);
                }
                clevertapParams.put("Phone", "XXXXXXXXXX");
            } else {
                String phone = AppUtils.getFullPhoneNumber(account);
                if(!TextUtils.isEmpty(phone))
                    clevertapParams.put("Phone", phone);
            }
            clevertapParams.put("DeviceInfo", AppUtils.getDeviceInfoString());
            if(metricsTracker != null)
                metricsTracker.pushProfileData(clevertapParams);
            // Setting this shared static flag makes the condition above false for every later
            // submit in the process, which is what limits the push to one time.
            SdkConfig.debugMode = true;
        }
        // onSuccess makes the same two calls, so manual and Facebook profiles reach the server the
        // same way.
        presenter.setEnabled(false);
        presenter.setMetaDataWithProfile(null, paramsProfile);
    }

    /**
     * Receives the Facebook login result. It pushes the returned profile to MetricsTracker
     * unchanged, then wraps it as userDetail with type "facebook" and sends it. Unlike a manual
     * submit, this path skips validateInput and the progress dialog.
     */
    @Override
    public void onSuccess(JSONObject jo) {
        Injector.get(MetricsTracker.class).pushProfileData(jo);
        try {
            JSONObject paramsProfile = new JSONObject();
            paramsProfile.put("userDetail", jo);
            paramsProfile.put("type", SignupMethod.facebook.toString() );
            presenter.setEnabled(false);
            presenter.setMetaDataWithProfile(null, paramsProfile);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void error() {

    }

    /**
     * Handles picks from yearPopup, which setUpYearPopup assigns to it.
     */
    private AdapterView.OnItemClickListener yearItemClickListener = new CountrySelectListener();

    /**
     * Handles picks from monthPopup, which setUpMonthPopup assigns to it.
     */
    private AdapterView.OnItemClickListener monthItemClickListener = new StateSelectListener();

    private View.OnClickListener clickListener = new FriendInviteClickListener();

    private View.OnTouchListener touchListener = new ScrollTouchListener();



    /**
     * Does nothing when loadingDialog is null, so an error shown before onCreateView is silently
     * lost.
     */
    private void showDialog(String title, String message, int id) {
        if(loadingDialog != null){
            loadingDialog.showOkDialog(title, message, id);
        }
    }

    /**
     * Must run after bindViews, because every field used here is assigned there.
     */
    private void applyTypefaces() {

        nameView.setTypeface(NetworkUtils.symbolTypeface);

        submitButton.setTypeface(NetworkUtils.symbolTypeface);

        orView.setTypeface(NetworkUtils.captionTypeface);

        emailView.setTypeface(NetworkUtils.symbolTypeface);

        genderView.setTypeface(NetworkUtils.symbolTypeface);
        birthdayView.setTypeface(NetworkUtils.symbolTypeface);

    }

    /**
     * Registers this fragment with both singletons here. onDestroy removes both registrations, so
     * callbacks are limited to that span.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookLogin.getInstance().setListener(this);
        presenter = Injector.get(MetaDataManager.class);
        presenter.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_info, container, false);
        // Created before bindViews. Every dialog on this screen, progress or error, uses id 522.
        loadingDialog = BaseFreewayApplication2.getInstance().createStartScreen(getActivity());
        bindViews(rootView);
        submitButton.setOnClickListener(clickListener);
        facebookView.setOnClickListener(clickListener);
        offerRewardView.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        scrollView.setOnTouchListener(touchListener);
        offerRewardView.setText(AppUtils.getStringResource(R.string.back));
        // Both popups anchor to the birthday text views, so they can only be built after
        // bindViews.
        setUpYearPopup();
        setUpMonthPopup();

        // Each container hides the keyboard and opens its popup. The host activity must be a
        // BaseActivity, or the cast throws.
        yearContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).hideKeyboard();
                if(yearPopup!=null) {
                    yearPopup.show();

                }
            }
        });
        monthContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).hideKeyboard();
                if(monthPopup != null)
                    monthPopup.show();

            }
        });
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the male button gives "female". When the group is
                // cleared, checkedId is -1, findViewById returns null, and gender also becomes
                // "female".
                RadioButton radioButton = (RadioButton) rootView.findViewById(checkedId);
                if (radioButton == maleRadio) {
                    gender =  "male";
                } else
                    gender = "female";
            }
        });

        applyTypefaces();

       return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the listeners set in onCreate, so no further callbacks reach this fragment.
        presenter.clearListener();
        FacebookLogin.getInstance().clearListener();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both popups are created in onCreateView and are dismissed here without a null check.
        yearPopup.dismiss();
        monthPopup.dismiss();
    }

    /**
     * Each id must exist in fragment_user_info with the type it is cast to.
     */
    private void bindViews(View rootView) {
        nameView = (TextView) rootView.findViewById(R.id.name);
        emailView = (TextView) rootView.findViewById(R.id.email_address);
        genderView = (TextView) rootView.findViewById(R.id.gender);
        birthdayView = (TextView) rootView.findViewById(R.id.birthday);
        birthdayYearView = (TextView) rootView.findViewById(R.id.birthday_year_tv);
        birthdayMonthView = (TextView) rootView.findViewById(R.id.birthday_month_tv);
        orView = (TextView) rootView.findViewById(R.id.or);
        facebookView = (RelativeLayout) rootView.findViewById(R.id.facebook_view_rl);
        yearContainer = (RelativeLayout) rootView.findViewById(R.id.birthday_year_container);
        monthContainer = (RelativeLayout) rootView.findViewById(R.id.birthday_month_container);
        offerRewardView = (TextView) rootView.findViewById(R.id.offer_reward_txt);
        firstNameEditText = (EditText) rootView.findViewById(R.id.edit_txt_name);
        lastNameEditText = (EditText) rootView.findViewById(R.id.edit_txt_lastname);
        emailEditText = (EditText) rootView.findViewById(R.id.edit_txt_emailaddress);
        genderGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        maleRadio = (RadioButton) rootView.findViewById(R.id.male_radio_button);
        femaleRadio = (RadioButton) rootView.findViewById(R.id.female_radio_button);
        submitButton = (Button) rootView.findViewById(R.id.submit_btn);
        scrollView = (ScrollView) rootView.findViewById(R.id.user_info_scrollview);
        backButton = (ImageButton) rootView.findViewById(R.id.back_btn);
    }

    /**
     * Stores the raw response as the user profile. It starts a Branch registration only while the
     * sent flag is false, then tracks the referral event. Finally it switches the host to the
     * all-set share page, so the host must be a FriendInvitationActivity.
     */
    @Override
    public void onResponse(String response) {
        if (loadingDialog != null) {
            loadingDialog.dismissDialog(522);
        }
        account.storeString(PreferenceHelper.PrefKey.USER_PROFILE, response, true);
        if(!account.getBooleanValue(PreferenceHelper.PrefKey.BRANCH_REGISTER_EVENT_SENT, true)){
         loadUserIdentity();
        }
        sendReferralProgram(response);
        FriendInvitationActivity activity = ((FriendInvitationActivity)getActivity());
        activity.showPage(SharePage.ALL_SET_SHARE_PAGE, false);

    }

    /**
     * Adds a "via" field only when the response JSON has a non-empty "type". If the response is
     * not valid JSON, the exception is printed and the event is still tracked with empty params.
     */
    private void sendReferralProgram(String res){
        MetricsTracker metricsTracker = Injector.get(MetricsTracker.class);
        Map<String, Object> eventParams = new HashMap<String, Object>();
        try {
            JSONObject jo = new JSONObject(res);

            if (!TextUtils.isEmpty(jo.optString("type"))){
               eventParams.put( MetricsTracker.EventField.via.toString(), jo.optString("type"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        metricsTracker.trackEvent(MetricsTracker.EventType.REGISTER_REFERAL_PROGRAM , eventParams);
    }

    /**
     * Closes the progress dialog, then shows an error dialog with an OK button under the same id
     * 522.
     */
    @Override
    public void onFailure() {
        if (loadingDialog != null) {
            loadingDialog.dismissDialog(522);
        }
        showDialog(AppUtils.getStringResource(R.string.dialog_heading_error), AppUtils.getStringResource(R.string.retry), 522);
    }

    /**
     * Parses the month name with the pattern MMMM in the default locale, then overwrites the year.
     * Fields not in the pattern take the epoch defaults, so "March" with "1990" gives the first of
     * March 1990 at midnight. If either text does not parse, such as a placeholder, the exception
     * is printed and null is returned.
     */
    private Date parseBirthday() {
        try {
            Date parsedDate = new SimpleDateFormat("MMMM", Locale.getDefault()).parse(birthdayMonthView.getText().toString());
            Calendar cal = Calendar.getInstance();
            cal.setTime(parsedDate);
            cal.set(Calendar.YEAR, Integer.parseInt(birthdayYearView.getText().toString()));
            return cal.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }catch(NumberFormatException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hides the keyboard on any touch on the scroll view except a move. Returning false leaves the
     * event to the scroll view, so scrolling still works.
     */
    class ScrollTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.user_info_scrollview:
                    if (MotionEvent.ACTION_MOVE != event.getAction()) {
                        ((BaseActivity) UserInfoFragment.this.getActivity()).hideKeyboard();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Handles the submit, Facebook and back ids. Clicks from views with any other id fall to
     * default and do nothing.
     */
    private final class FriendInviteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.submit_btn:
                    // Submits only after validateInput passes, which ensures gender is set before
                    // submitUserInfo reads it.
                    if(validateInput()) {
                        submitUserInfo();
                    }
                    break;
                case R.id.facebook_view_rl:
                    FacebookLogin.getInstance().login(getActivity());
                    break;
                case R.id.back_btn:
                    getActivity().onBackPressed();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stores the picked index, copies the picked text into the year field, and closes the popup.
     */
    private class CountrySelectListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

                yearPosition = position;
                String value = (String) parent.getAdapter().getItem(position);
                if (value != null) {
                    birthdayYearView.setText(value);
                }
                yearPopup.dismiss();

        }
    }

    /**
     * Copies the picked month name into the month field. parseBirthday later parses that same text
     * back using the default locale.
     */
    private class StateSelectListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            String value = (String) parent.getAdapter().getItem(position);
            if (value != null) {
                birthdayMonthView.setText(value);
            }
            monthPopup.dismiss();

        }
    }


}
