/*
 * Runs the mobile top-up screen. onCreate looks up views, registers this activity with the counter
 * uploader, credit manager and denomination service, and builds two ListPopupWindow dropdowns, one
 * for the operator and one for the amount. It then draws the balance and recent history, and
 * either loads operators at once or waits for a denomination refresh. loadOperators keeps each
 * operator's amounts at or below the ceiling from computeMaxTopUp, and submitTopUp posts the
 * chosen operator id, product code, value and denomination. Recent top-ups become table rows; a
 * pending one is saved to preferences, polling starts, and updateStatus switches the panels
 * between the pending, PIN, completed and error layouts.
 */
package com.meltario.freeway.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.binding.Injector;
import app.binding.Observables;
import app.context.AppContext;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import app.resources.R;
import app.resources.ResourceIds;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BranchCreditManager;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.CounterEarningUploader;
import com.meltario.freeway.android.DenominationManager;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.ResultCallback;
import com.meltario.freeway.android.ResultListener;
import com.meltario.freeway.android.TopUpStatusManager;
import com.meltario.freeway.android.adapter.Operator;
import com.meltario.freeway.android.adapter.OperatorSpinnerAdapter;
import com.meltario.freeway.android.analytics.ErrorReporter;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.common.AttributionSource;
import com.meltario.freeway.android.common.DataUnitConverter;
import com.meltario.freeway.android.common.DateFormats;
import com.meltario.freeway.android.common.DateTimeUtils;
import com.meltario.freeway.android.common.EventListener;
import com.meltario.freeway.android.common.TextFormatter;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.endpoints.TopupManager;
import com.meltario.freeway.android.endpoints.WebApiClient;
import com.meltario.freeway.android.amounts.AmountFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The overridden callbacks below (onActivationChanged, both onEvent overloads, onComplete and
 * onItemSelected) are how the injected managers and the views report back to this screen. Most
 * state is shared through the fields that follow and through featureFlags preference keys.
 */
public class TopUpActivity extends BaseActivity implements
		ResultCallback, AdapterView.OnItemSelectedListener, ResultListener, EventListener {
	// Tag for logging purposes
	protected static final String TAG = LogFormatter.formatMessage(app.core.util.LogFormatter.LogModule.COMMON_UI, "TopUpActivity");

	Button submitButton;
	private Button finishButton;
	RelativeLayout offerMiddleContainer, offerMiddleFailContainer;
	private RelativeLayout rechargeSection;
	TextView dataText, operatorText, topUpValueText,
			 topUpStatusText, checkStatusButton;
	private TextView totalText, myPhoneNumberText, phoneNumberText,
			 otpText, myTotalText, assumeRateText, operatorsText;
	private TextView topUpTitleText,pinInstructionText;
	private TextView topUpAmountText,infoLine1Text,infoLine2Text,sorryText,sorryLine2Text;
	private TextView recentTopUpHeader, dateTimeHeader, amountHeader,statusHeader, noRecentHistoryText;

	private LinearLayout recentTopUpContainer, tableHeaderLayout, selectedOperatorSection;
	private ImageButton backButton;
	ImageView arrowIcon;

    /**
     * Cleared and rebuilt by each loadOperators call, one entry per operator from the denomination
     * service; the operator popup's adapter is built over this list.
     */
    List<Operator> operators = new ArrayList<>();

	TextView selectedOperatorText;
	/**
	 * The current operator's entries whose value is at or below computeMaxTopUp. loadOperators
	 * replaces this with a new list on every call, and refreshDenominationSpinner then binds a new
	 * adapter to it.
	 */
	List<AmountFilter.AmountEntry> denominations;
	/**
	 * Unfiltered entries from lookupDenominations for the current operatorId; the filtered subset
	 * goes into denominations.
	 */
	List<AmountFilter.AmountEntry> allDenominations = null;

	private DenominationAdapter denominationAdapter;

	/**
	 * selectedValue is a plain amount string such as "10" or "2.5", and productCode is what
	 * lookupValue returns for operatorId and that parsed amount. submitTopUp posts both, together
	 * with operatorId and selectedDenomination.
	 */
	String productCode = null, operatorName, operatorId, selectedValue,selectedDenomination,selectedDataText;
	/**
	 * Set only when a data-based operator's entry has a name, together with selectedDataText.
	 */
	long selectedDataBytes;
	/**
	 * Copied from Operator.getCode(), which loadOperators fills from the service operator's
	 * getType(); 0 takes the value-based display branch in updateDenominationDisplay.
	 */
	int operatorType;
	/**
	 * Caps how many recent rows showRecentTopUps draws and scans for a pending top-up.
	 */
	private final int recentTopUpLimit = 5;
	private List<CatalogData.Campaign> recentTopUps;
	/**
	 * Only ever set to true, in checkBuildExpiry when history is non-empty. While it is false, a
	 * BALANCE below MIN_TOPUP hides the recharge controls.
	 */
	private boolean hasRecentTopUps = false;
	/**
	 * Scratch reference reused for each Operator built in loadOperators.
	 */
	private Operator operatorEntry = null;
	private LayoutInflater inflater;
	/**
	 * Receives this activity as its listener in onCreate and releases it in onDestroy.
	 */
	private CounterEarningUploader counterUploader = Injector.get(CounterEarningUploader.class);

	ListPopupWindow operatorPopup, denominationPopup;

	/**
	 * Credit listener is this activity from onCreate until onDestroy.
	 */
	private BranchCreditManager balanceUpdater = Injector.get(BranchCreditManager.class);
	/**
	 * Reset to false on the submitTopUp exception path.
	 */
	boolean submitting = false;

	/**
	 * Both fields come from the same Injector lookup. topUpManager supplies the state observable
	 * and recent campaigns; catalogManager supplies the listener registration and the daily total.
	 */
	CatalogManager topUpManager = Injector.get(CatalogManager.class),
			catalogManager = Injector.get(CatalogManager.class);
	TopUpStatusManager statusTracker = Injector.get(TopUpStatusManager.class);
	DenominationManager denominationService = Injector.get(DenominationManager.class);

	/**
	 * Last daily total seen by checkDailyLimit. It starts at 0, so the first check reloads
	 * operators only if the catalog already reports a non-zero total; computeMaxTopUp subtracts it
	 * from MAX_TOPUP.
	 */
	private int dailyTopUpTotal = 0;
	MetricsTracker eventTracker;

	// Item click handlers for the operator and denomination dropdowns
	private AdapterView.OnItemClickListener operatorClickListener = new TopUpOperatorClickListener(this);
	/**
	 * Created during field initialisation with this activity, so they exist before onCreate
	 * attaches them to the popups.
	 */
	private AdapterView.OnItemClickListener denominationClickListener = new TopUpDenominationClickListener(this);

	/**
	 * Views must be looked up before applyTypefaces, refreshAll and afterResume, because those
	 * write to them directly. refreshAll runs before afterResume so that checkBuildExpiry can set
	 * hasRecentTopUps before afterResume tests it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top_up);
		// Hidden again by onActivationChanged, or by onEvent when the source is RUNNING_COUNTER.
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
		counterUploader.setListener(this);
		balanceUpdater.setCreditListener(this);
		// Both listeners are registered before this call, so any callback it leads to already has
		// this activity as its receiver.
		counterUploader.scheduleImmediate();

		// Lookup button and text views for later user.
		topUpValueText = (TextView) findViewById(R.id.spinner_topup_value);
		operatorText = (TextView) findViewById(R.id.availOperators);
		submitButton = (Button) findViewById(R.id.submit_btn);
		finishButton = (Button) findViewById(R.id.finish_btn);

		// Container to show middle information (e.g. PIN).
		offerMiddleContainer = (RelativeLayout) findViewById(R.id.container_offer_middle);
		offerMiddleFailContainer = (RelativeLayout) findViewById(R.id.container_offer_middle_fail);

		topUpStatusText = (TextView) findViewById(R.id.topup_status);
		selectedOperatorText = (TextView) findViewById(R.id.selected_operator_value);
		assumeRateText = (TextView) findViewById(R.id.assume_rate_tv);

		// Hide the status and the middle containers initially
		topUpStatusText.setVisibility(View.GONE);
		// Both middle containers stay hidden until updateStatus chooses the PIN layout or another
		// state.
		offerMiddleFailContainer.setVisibility(View.GONE);
		offerMiddleContainer.setVisibility(View.GONE);

		// Button view to go back
		backButton = (ImageButton) findViewById(R.id.back_btn);

		// Set Click Lister functionality to buttons.
		finishButton.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);

		// Set onClickListener for back option.
		backButton.setOnClickListener(clickListener);

		topUpTitleText = (TextView) findViewById(R.id.top_up_textview);
		otpText = (TextView) findViewById(R.id.otptext);
		pinInstructionText = (TextView) findViewById(R.id.info_line1_tv);
		myPhoneNumberText = (TextView) findViewById(R.id.my_phone_number_text_tv);
		myTotalText = (TextView) findViewById(R.id.my_total_tv);
		phoneNumberText = (TextView) findViewById(R.id.phone_number_tv);
		totalText = (TextView) findViewById(R.id.total_tv);
		topUpAmountText = (TextView) findViewById(R.id.topupamount_tv);
		infoLine1Text = (TextView) findViewById(R.id.info_line1_tv);
		infoLine2Text = (TextView) findViewById(R.id.info_line2_tv);
		sorryText = (TextView) findViewById(R.id.sorrytv);
		sorryLine2Text = (TextView) findViewById(R.id.sorry_line_2);
		recentTopUpHeader = (TextView) findViewById(R.id.recent_top_up_header);
		dateTimeHeader = (TextView) findViewById(R.id.date_time_header);
		amountHeader = (TextView) findViewById(R.id.amount_header);
		checkStatusButton = (TextView) findViewById(R.id.checktopup_statusbtn);
		statusHeader = (TextView)findViewById(R.id.status_header);
		tableHeaderLayout = (LinearLayout) findViewById(R.id.table_header_layout);
		noRecentHistoryText = (TextView) findViewById(R.id.no_recent_topuphistory);
		rechargeSection = (RelativeLayout) findViewById(R.id.topupRechargeSection);
		selectedOperatorSection = (LinearLayout) findViewById(R.id.selectedOperatorSection);
		operatorsText = (TextView) findViewById(R.id.operatorstxt);
		arrowIcon = (ImageView) findViewById(R.id.arrow_icon);
		dataText = (TextView) findViewById(R.id.data_tv);

		// The status link starts orange; every updateStatus and status-event branch sets the same
		// colour again.
		checkStatusButton.setTextColor(getResources().getColor(R.color.orange));

		// Shows a plus sign, then COUNTRY_CODE, a space and PHONE_NUMBER; country code "1" and
		// number "5550100" give "+1 5550100".
		phoneNumberText.setText(getResources().getString(ResourceIds.plus_symbol)
				+ featureFlags.getStringValue(PreferenceHelper.PrefKey.COUNTRY_CODE, true)
				+ " " + featureFlags.getStringValue(PreferenceHelper.PrefKey.PHONE_NUMBER,  true));

		// The assume_rate template receives a single price built from CURRENCY and DATA_RATE.
		assumeRateText.setText(String.format(getResources().getString(ResourceIds.assume_rate),
				AppUtils.formatPrice(featureFlags.getStringValue(PreferenceHelper.PrefKey.CURRENCY, true),
				featureFlags.getStringValue(PreferenceHelper.PrefKey.DATA_RATE, true))));

		checkStatusButton.setOnClickListener(clickListener);

        recentTopUpContainer = (LinearLayout) findViewById(R.id.linearlayout);
        inflater = LayoutInflater.from(this);
		eventTracker = Injector.get(MetricsTracker.class);

		applyTypefaces();

		// Initialize Top-up operator ListPopupWindow
		operatorPopup = new ListPopupWindow(this);
		// Width comes from a dimension resource, cast from float pixels down to int.
		operatorPopup.setWidth((int)getResources().getDimension(R.dimen.category_dropdown_item_width));
		operatorPopup.setAnchorView(operatorText);
		operatorPopup.setOnItemClickListener(operatorClickListener);
		// Taps on the operator label go to TopUpOptionsClickListener, and picks in the popup go to
		// operatorClickListener.
		operatorText.setOnClickListener(new TopUpOptionsClickListener(this));

		// Initialize Top-up value ListPopupWindow
		denominationPopup = new ListPopupWindow(this);
		denominationPopup.setWidth((int)getResources().getDimension(R.dimen.topup_dropdown_width));
		denominationPopup.setAnchorView(topUpValueText);
		denominationPopup.setOnItemClickListener(denominationClickListener);
		// The amount label and popup are wired the same way, through TopUpDropdownClickListener
		// and denominationClickListener.
		topUpValueText.setOnClickListener(new TopUpDropdownClickListener(this));


		// refreshAll may already call loadOperators through checkDailyLimit, so operators can load
		// here and again below.
		refreshAll();
		afterResume();

		// Set the denomination listener
		denominationService.setListener(this);

		// Show progress while the denominations are refreshed, else load the operators now
		if(denominationService.checkNonSponsoredAndRefresh(false)){
			findViewById(R.id.progress).setVisibility(View.VISIBLE);
		} else {
			loadOperators();
		}
	}

	// Click handler for the buttons
	private View.OnClickListener clickListener = new TopUpClickListener(this);

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the progress dialog that submitTopUp opens under the same id 502.
		dialogManager.dismissDialog(502);
		// Undoes each listener registration made in onCreate, so the managers stop calling back
		// into a destroyed activity.
		denominationService.clearListener(this);
		counterUploader.clearListener();
		balanceUpdater.clearCreditListener();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		// The item's text has the CURRENCY string removed and the rest must parse as a number, or
		// parseDouble throws. With currency "$", an item reading "$10" gives "10", and lookupValue
		// is called with 10.0.
		selectedValue = parent.getItemAtPosition(position).toString().replace(featureFlags.getStringValue(PreferenceHelper.PrefKey.CURRENCY, true), "");

		// Enable the submit button. We get the product code that corresponds
		// to the operator id and selected value.
		productCode = denominationService.lookupValue(operatorId,
				Double.parseDouble(selectedValue));

		// Submit is enabled only when both an amount and a product code were found.
		setSubmitEnabled(!TextUtils.isEmpty(selectedValue) && !TextUtils.isEmpty(productCode));
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		// Do nothing
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume, so this activity receives catalog callbacks only while it is in
		// the foreground.
		catalogManager.removeCatalogListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		catalogManager.addCatalogListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Observer is attached here and removed in onStop. The recent list is also re-read and the
		// history table rebuilt every time the screen becomes visible.
		topUpManager.catalogState.addObserver2(balanceObserver);
		recentTopUps = topUpManager.getTimeCampaigns();
		checkBuildExpiry();
	}

	/**
	 * Observer of the catalog state
	 */
	private Observables.ValueObserver<CatalogManager.CatalogState> balanceObserver = new TopUpStateListener(this);

	@Override
	public void onStop() {
		super.onStop();
		topUpManager.catalogState.removeObserver(balanceObserver);
	}

	final void updateDenominationDisplay(int position) {

		// position must be below the list size. A null list or an out-of-range position blanks the
		// amount label, which loadOperators relies on when there are no operators.
		if((denominations != null) && (position <= (denominations.size()-1))) {

			if(operatorType == 0) {
				// This is value based mobile operator
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topUpValueText.getLayoutParams();
				// Value-based amounts use a narrow 100dp label, converted to pixels, and hide the
				// separate data line.
				params.width = AppUtils.dpToPx(100, AppContext.getContext());
				topUpValueText.setLayoutParams(params);

				topUpValueText.setText(AppUtils.formatPrice(featureFlags.getStringValue(PreferenceHelper.PrefKey.CURRENCY, true),
						formatAmount(denominations.get(position).getValue())));

				dataText.setVisibility(View.GONE);
			} else {
				// This is data based mobile operator
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topUpValueText.getLayoutParams();
				// Data-based amounts start at 270dp. An entry without a name falls back to the
				// narrow price layout; a named entry shows its name and a "Data : " line with its
				// byte count formatted by DataUnitConverter.
				params.width = AppUtils.dpToPx(270, AppContext.getContext());
				topUpValueText.setLayoutParams(params);

				if(TextUtils.isEmpty(denominations.get(position).getName())) {
					params.width = AppUtils.dpToPx(100, AppContext.getContext());
					topUpValueText.setLayoutParams(params);

					dataText.setVisibility(View.GONE);
					topUpValueText.setText(AppUtils.formatPrice(featureFlags.getStringValue(PreferenceHelper.PrefKey.CURRENCY, true),
							formatAmount(denominations.get(position).getValue())));
				} else {
					dataText.setVisibility(View.VISIBLE);
					DataUnitConverter.FormattedSize length = DataUnitConverter.formatBytes(denominations.get(position).getData(), AppUtils.getStringResource(ResourceIds.space), true, false, TextFormatter.CaseType.NO_FORMATTING);
					selectedDataText = length.getText();
					selectedDataBytes = denominations.get(position).getData();
					dataText.setText("Data : " + length.getText());
					topUpValueText.setText(denominations.get(position).getName());
				}
			}
		} else {
			topUpValueText.setText("");
		}

		// Get the first amount
		if(denominations.size() > 0) {
			// selectedValue, selectedDenomination and productCode always come from entry 0 of the
			// adapter, whatever position was passed; a pick in the popup replaces them. The value is
			// the plain amount, not the shown price, which formatPrice may group by locale.
			selectedDenomination =denominationAdapter.getItem(0).getCode();
			// formatAmount turns 10.0 into "10", so lookupValue receives 10.0 and selectedValue
			// never carries currency or grouping characters.
			selectedValue = formatAmount(denominationAdapter.getItem(0).getValue());

			// Update lookup product code
			productCode = denominationService.lookupValue(operatorId,
					Double.parseDouble(selectedValue));
		}
	}


	/**
	 * Shows a blocking progress dialog with id 502, then posts the top-up using the current
	 * selection fields. Results go to a TopUpResponseHandler built with this activity. An
	 * exception thrown by the call itself dismisses the dialog, shows the error text, re-enables
	 * submit and clears submitting.
	 */
	final void submitTopUp() {
		// Display a loading dialog to indicate something is happening
		dialogManager.showProgressDialog(
				getResources().getString(ResourceIds.dialog_laucher_activity_loading_header),
				getResources().getString(ResourceIds.dialog_laucher_activity_loading_message),
				502);

		try {
			WebApiClient.postTopup(new TopUpResponseHandler(this, mHandler, dialogManager, this, false),
					operatorId, productCode, selectedValue, selectedDenomination, primaryLoader, true);
		} catch (Exception e) {
			dialogManager.dismissDialog(502);
			topUpStatusText.setText(Html.fromHtml(getResources().getString(ResourceIds.top_up_error_message)));
			topUpStatusText.setVisibility(View.VISIBLE);
			sdk.common.ui.util.AppUtils.setViewEnabled(submitButton, true);
			submitting = false;
			e.printStackTrace();
		}
	}

	/**
	 * Does work only when the catalog's daily total differs from the cached value. Operators are
	 * reloaded because computeMaxTopUp depends on that total. An alert is shown and an error
	 * reported when MAX_TOPUP minus the total is zero or less: a max of 100 with a total of 100
	 * gives 0 and alerts.
	 */
	private void checkDailyLimit() {
		if (dailyTopUpTotal != catalogManager.getDailyTopUpTotal()) {
			dailyTopUpTotal = catalogManager.getDailyTopUpTotal();
			loadOperators();

			// Alert when the daily maximum has been reached
			if (Integer.parseInt(featureFlags.getStringValue(PreferenceHelper.PrefKey.MAX_TOPUP, true))
					- dailyTopUpTotal <= 0){
				dialogManager.showOkDialog(AppUtils.getStringResource(ResourceIds.dialog_header_alert),
						AppUtils.getStringResource(ResourceIds.daily_limit_topup_error_message),
                        522);
				// Report the error
				ErrorReporter.getInstance().reportError(ResourceIds.daily_limit_topup_error_message,
						ResourceIds.error_cause_daily_topup_reached);
			}
		}
	}

	private void loadOperators() {
		// The ceiling is computed once, before any filtering. denominations gets a new list, so an
		// adapter built earlier keeps the old one until refreshDenominationSpinner runs.
		int maximumTopup = computeMaxTopUp();
		denominations = new ArrayList<>();

		String savedOperatorId = featureFlags.getStringValue(PreferenceHelper.PrefKey.OPERATOR_ID_FOR_DENOMINATION, true);
		List<TopupManager.Operator> topupOperators = denominationService.getDenominations();
		operators.clear();

		// Only populate when operators are available
		if(topupOperators != null && topupOperators.size() > 0) {
			// Each service operator is copied into an adapter Operator; its type is stored as the
			// code that later becomes operatorType.
			for (TopupManager.Operator eachOperatorName : topupOperators) {
				operatorEntry = new Operator();
				operatorEntry.setName(eachOperatorName.getName());
				operatorEntry.setId(eachOperatorName.getId());
				operatorEntry.setCode(eachOperatorName.getType());
				operators.add(operatorEntry);
			}

			// Set the adapter
			operatorPopup.setAdapter(new OperatorSpinnerAdapter(this,
					operators));

			// With a saved operator id, the operator label becomes an underlined orange link using
			// the top_up_change text and the arrow icon is hidden.
			if (savedOperatorId != null) {
				// Saved operator found...
				operatorText.setText(Html.fromHtml(
						getResources().getString(ResourceIds.top_up_change)));
				operatorText.setBackgroundColor(Color.TRANSPARENT);
				arrowIcon.setVisibility(View.GONE);
				operatorText.setPaintFlags(operatorText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				operatorText.setTextColor(getResources().getColor(R.color.orange));

				// Display the saved operator name in current operator section
				// Search amongst list for current active operator
				int position = -1;

				// Linear search by id. If no id matches, position stays -1, the first operator is
				// used, selectedOperatorText is left blank and the label shows that operator's
				// name instead of the link text.
				for(int ii = 0; ii < operators.size(); ii++) {
					if(operators.get(ii).getId().equals(savedOperatorId)) {
						// Retrieve the position
						position = ii;
						break;
					}
				}

				// Default to first operator if the saved one is not found
				Operator currentOperator = operators.get((position == -1) ? 0 : position);

				selectedOperatorText.setText((position != -1)?currentOperator.getName():"");
				operatorName = currentOperator.getName();
				operatorId = currentOperator.getId();
				operatorType = currentOperator.getCode();

				operatorText.setText((position == -1)?
						operatorName:Html.fromHtml(getResources().getString(ResourceIds.top_up_change)));

				allDenominations = denominationService.lookupDenominations(operatorId);
				for (AmountFilter.AmountEntry entry : allDenominations) {
					// Keeps entries whose value is at or below the ceiling: with a ceiling of 50,
					// amounts 10, 20 and 50 stay and 100 is dropped. A negative ceiling drops
					// every positive amount.
					if (entry.getValue() <= maximumTopup)
						denominations.add(entry);
				}

				// The adapter must be rebuilt before updateDenominationDisplay, which reads entry
				// 0 from denominationAdapter.
				refreshDenominationSpinner();
				// Update the denomination display
				updateDenominationDisplay(0);
			} else {
				// Default to the first operator
				selectedOperatorText.setText("");
				// Without a saved id, the first operator is taken and its name is shown as the
				// label text.
				operatorName = operators.get(0).getName();
				operatorId = operators.get(0).getId();
				operatorType = operators.get(0).getCode();

				operatorText.setText(operators.get(0).getName());
				allDenominations = denominationService.lookupDenominations(operatorId);
				for (AmountFilter.AmountEntry entry : allDenominations) {
					if (entry.getValue() <= maximumTopup)
						denominations.add(entry);
				}

				refreshDenominationSpinner();
				// Update the denomination display
				updateDenominationDisplay(0);
			}

			// Submit is enabled only if at least one amount passed the ceiling filter.
			setSubmitEnabled((denominations.size() <= 0)?false:true);
		} else {
			// Set the adapter
			operatorPopup.setAdapter(new OperatorSpinnerAdapter(this,
					operators));

			// The list is empty here, so updateDenominationDisplay blanks the label and skips the
			// entry-0 lookup.
			refreshDenominationSpinner();
			// Update the denomination display
			updateDenominationDisplay(0);
			setSubmitEnabled(false);
		}
	}

	final void updateRechargeSection(){
		// Compared as doubles: a balance of 4.5 against a minimum of 5 hides the section, while an
		// equal balance shows it. Any recent history keeps the section visible whatever the
		// balance.
		if(!hasRecentTopUps &&  Double.parseDouble(featureFlags.getStringValue(PreferenceHelper.PrefKey.BALANCE, true)) < Double.parseDouble(featureFlags.getStringValue(PreferenceHelper.PrefKey.MIN_TOPUP, true))) {
			hideRechargeSection();
		} else {
			showRechargeSection();
		}
	}

	private void hideRechargeSection(){
		rechargeSection.setVisibility(View.GONE);
		selectedOperatorSection.setVisibility(View.GONE);
		operatorsText.setVisibility(View.GONE);
	}

	final void refreshDenominationSpinner() {
		// A new adapter is built over the current denominations list every time; the popup reads
		// items and entry 0 from it.
		denominationAdapter = new DenominationAdapter(this, R.layout.topup_spinner_item, denominations);
		denominationAdapter.setDropDownViewResource(R.layout.topup_spinner_item);
		denominationPopup.setAdapter(denominationAdapter);
	}

	private void trackTopUpSuccess(){
		// Clear the topup ID for tracking
		featureFlags.setInt(PreferenceHelper.PrefKey.PENDING_TOPUP_ID_FOR_EVENT, 0, true);

		eventTracker.trackEvent(MetricsTracker.EventType.TOPUP_SUCCESS,
				buildAnalyticsParams(false, false));
	}

	private void showRechargeSection(){
		rechargeSection.setVisibility(View.VISIBLE);
		selectedOperatorSection.setVisibility(View.VISIBLE);
		operatorsText.setVisibility(View.VISIBLE);
	}

	private void applyTypefaces() {
		// Fonts are static fields of NetworkUtils; every view here must already be assigned in
		// onCreate.
		topUpTitleText.setTypeface(NetworkUtils.bodyTypeface);
		myPhoneNumberText.setTypeface(NetworkUtils.symbolTypeface);
		myTotalText.setTypeface(NetworkUtils.symbolTypeface);
		phoneNumberText.setTypeface(NetworkUtils.bodyTypeface);
		totalText.setTypeface(NetworkUtils.bodyTypeface);
		topUpAmountText.setTypeface(NetworkUtils.bodyTypeface);
		infoLine1Text.setTypeface(NetworkUtils.bodyTypeface);
		infoLine2Text.setTypeface(NetworkUtils.bodyTypeface);
		sorryLine2Text.setTypeface(NetworkUtils.bodyTypeface);
		sorryText.setTypeface(NetworkUtils.bodyTypeface);
		recentTopUpHeader.setTypeface(NetworkUtils.symbolTypeface);
		dateTimeHeader.setTypeface(NetworkUtils.symbolTypeface);
		amountHeader.setTypeface(NetworkUtils.symbolTypeface);
		statusHeader.setTypeface(NetworkUtils.symbolTypeface);
		submitButton.setTypeface(NetworkUtils.captionTypeface);
		finishButton.setTypeface(NetworkUtils.captionTypeface);
		topUpStatusText.setTypeface(NetworkUtils.bodyTypeface);
	}

	// Function to compute the maximum top-up value
	final int computeMaxTopUp() {
		// Detect what's the maximum amount of top up.
		int maxTopup = Integer.parseInt(featureFlags.getStringValue(PreferenceHelper.PrefKey.MAX_TOPUP, true)),
				balance = (int)Double.parseDouble(featureFlags.getStringValue(PreferenceHelper.PrefKey.BALANCE, true));

		// We use the lowest value for this
		if(dailyTopUpTotal > 0) {
			// The ceiling is MAX_TOPUP minus today's total, capped at the balance: a max of 100, a
			// total of 30 and a balance of 60 give 70, then 60. With no daily total it is the
			// smaller of max and balance. The balance is truncated by the int cast, so 45.9 counts
			// as 45.
			maxTopup = maxTopup - dailyTopUpTotal;

			// Check to ensure that the amount does not exceed the balance
			if(maxTopup > balance) {
				maxTopup = balance;
			}
		} else {
			// If balance is less than maximum top up amount, then we use
			// it as the maximum for the denominations (i.e. rounded down).
			if(balance < maxTopup) {
				maxTopup = balance;
			}
		}

		return maxTopup;
	}

	// Refresh all of the displays again
	final void refreshAll() {
		// The recent list is re-read before checkBuildExpiry rebuilds the rows from it;
		// checkDailyLimit may reload operators in between.
		recentTopUps = topUpManager.getTimeCampaigns();
		checkDailyLimit();
		checkBuildExpiry();
	}

	public void afterResume() {

		// Low balance with no history hides the recharge controls and rate text, shows the balance
		// as a data amount, and explains the shortfall using MIN_TOPUP converted the same way.
		if(!hasRecentTopUps && Double.parseDouble(featureFlags.getStringValue(PreferenceHelper.PrefKey.BALANCE, true)) < Double.parseDouble(featureFlags.getStringValue(PreferenceHelper.PrefKey.MIN_TOPUP, true))){
			DataUnitConverter.FormattedSize balanceLength = DataUnitConverter.formatBytes(AppUtils.convertDataString(featureFlags.getStringValue(PreferenceHelper.PrefKey.DATA_RATE, true),
					featureFlags.getStringValue(PreferenceHelper.PrefKey.BALANCE,  true)), " ", true, false, TextFormatter.CaseType.NO_FORMATTING);

			DataUnitConverter.FormattedSize minTopUp = DataUnitConverter.formatBytes(AppUtils.convertDataString(featureFlags.getStringValue(PreferenceHelper.PrefKey.DATA_RATE, true),
					featureFlags.getStringValue(PreferenceHelper.PrefKey.MIN_TOPUP,  true)), null, true, false, TextFormatter.CaseType.NO_FORMATTING);


			totalText.setText(balanceLength.getText());
			rechargeSection.setVisibility(View.GONE);
			assumeRateText.setVisibility(View.GONE);
			selectedOperatorSection.setVisibility(View.GONE);
			operatorsText.setVisibility(View.GONE);
			topUpStatusText.setVisibility(View.VISIBLE);

			topUpStatusText.setText(Html.fromHtml(String.format(getResources().getString(
					ResourceIds.insufficient_amount_text), minTopUp.getText())));

		}else {
			DataUnitConverter.FormattedSize balanceLength = DataUnitConverter.formatBytes(AppUtils.convertDataString(featureFlags.getStringValue(PreferenceHelper.PrefKey.DATA_RATE, true),
					featureFlags.getStringValue(PreferenceHelper.PrefKey.BALANCE, true)), " ", true, false, TextFormatter.CaseType.NO_FORMATTING);
			// Otherwise the total line shows the balance as data, followed by the balance as a
			// price formatted with two decimals.
			totalText.setText(String.format(getResources().getString(ResourceIds.total_balance), balanceLength.getText(),
					AppUtils.formatPrice(featureFlags.getStringValue(PreferenceHelper.PrefKey.CURRENCY, true), AppUtils.formatNumber(2, false,
					featureFlags.getStringValue(PreferenceHelper.PrefKey.BALANCE, true)))));

			// If there is currently a pending topup then block the top up section
			int pendingId = featureFlags
					.getIntPlain(PreferenceHelper.PrefKey.PENDING_TOPUP_ID);
			// A non-zero stored pending id keeps the recharge controls hidden, so no new top-up
			// can be started while one is outstanding.
			if (pendingId == 0) {
				rechargeSection.setVisibility(View.VISIBLE);
				assumeRateText.setVisibility(View.VISIBLE);
				selectedOperatorSection.setVisibility(View.VISIBLE);
				operatorsText.setVisibility(View.VISIBLE);
			} else {
				rechargeSection.setVisibility(View.GONE);
				assumeRateText.setVisibility(View.GONE);
				selectedOperatorSection.setVisibility(View.GONE);
				operatorsText.setVisibility(View.GONE);
			}
		}
	}

	public void checkBuildExpiry() {
		// A null list leaves the existing table alone. Otherwise the old rows are removed first,
		// because showRecentTopUps only adds rows.
		if (recentTopUps != null) {

			// Clear the previous rows
			recentTopUpContainer.removeAllViews();
			recentTopUpContainer.invalidate();

			int size = recentTopUps.size();

			if (size > 0) {
				// There are recent top-ups, so we show them
				hasRecentTopUps = true;
				tableHeaderLayout.setVisibility(View.VISIBLE);
				noRecentHistoryText.setVisibility(View.GONE);

				showRecentTopUps(size);
			} else {
				// There are no recent top-ups, then we don't show the headers
				tableHeaderLayout.setVisibility(View.GONE);
				noRecentHistoryText.setVisibility(View.VISIBLE);
			}
		}
	}

	/*
	 * Update the Total Balance
	 */
	public void updateTotalBalance() {

		// Update the balance
		DataUnitConverter.FormattedSize balanceLength = DataUnitConverter.formatBytes(AppUtils.convertDataString(featureFlags.getStringValue(PreferenceHelper.PrefKey.DATA_RATE, true),
				featureFlags.getStringValue(PreferenceHelper.PrefKey.BALANCE, true)), null, true, false, TextFormatter.CaseType.NO_FORMATTING);

		// Same total_balance layout as afterResume: the data amount first, then the two-decimal
		// price.
		totalText.setText(String.format(getResources().getString(ResourceIds.total_balance),
				balanceLength.getText(), AppUtils.formatPrice(featureFlags.getStringValue(PreferenceHelper.PrefKey.CURRENCY, true),
				AppUtils.formatNumber(2,false,
						featureFlags.getStringValue(PreferenceHelper.PrefKey.BALANCE, true)))));
	}

	final void addCompletedPinTopUpId(String topupId){
		// Ids are kept as one comma-terminated string: an empty preference becomes "12,", and
		// adding 34 gives "12,34,". Duplicates are not checked and are appended again.
		if (featureFlags.getStringValue(PreferenceHelper.PrefKey.COMPLETED_PIN_BASED_TOPUP_IDS, true)== null) {
			featureFlags.storeString(PreferenceHelper.PrefKey.COMPLETED_PIN_BASED_TOPUP_IDS, topupId+",", true);
		} else {
			featureFlags.storeString(PreferenceHelper.PrefKey.COMPLETED_PIN_BASED_TOPUP_IDS, featureFlags.getStringValue(PreferenceHelper.PrefKey.COMPLETED_PIN_BASED_TOPUP_IDS, true)+ topupId + ",", true);
		}
	}

	/**
	 * A disabled button is also drawn at half opacity so the state is visible.
	 */
	final void setSubmitEnabled(boolean enable) {
		if(enable) {
			submitButton.setAlpha(1f);
			submitButton.setEnabled(true);
		} else {
			submitButton.setAlpha(0.5f);
			submitButton.setEnabled(false);
		}
	}

	// Show the most recent top-ups
	private void showRecentTopUps(int size) {
		// Limit the number of rows shown
		if(size > recentTopUpLimit)
			size = recentTopUpLimit;

		// pendingTopUpId remembers the first pending row seen, and activeTopUpId starts from the
		// stored id. Only the capped rows are scanned, so a pending entry beyond the fifth is not
		// noticed.
		int pendingTopUpId = 0;
		int pendingTopUpIdFromStorage = featureFlags.getInt(PreferenceHelper.PrefKey.PENDING_TOPUP_ID, true);
		int activeTopUpId = pendingTopUpIdFromStorage;
		boolean isPending = false;
		boolean isDetectedTopUp = false;
		String pendingTopUpAmount = null;
		String currency = featureFlags.getStringValue(PreferenceHelper.PrefKey.CURRENCY, true);

		if (TextUtils.isEmpty(currency)) {
			currency = "";
		}

		// Generate each of dynamic top up view here
		for (int index = 0; index < size; ++index) {
			boolean completed = false;
			// A pending pin based top-up may already be completed
			if (recentTopUps.get(index).isPending()) {
				// A pending row whose id is in the completed-PIN list is marked completed in
				// memory. From then on it renders as completed and no longer counts as pending.
				completed = isPinTopUpCompleted(String.valueOf(recentTopUps.get(index).getId()));
			}

			if (completed) {
				recentTopUps.get(index).setPending(false);
				recentTopUps.get(index).setCompleted(true);
			}

			// Once isPending is true, later pending rows are ignored. With stored id 0 and pending
			// rows 7 then 9, row 7 is stored and becomes active, and row 9 is skipped. With stored
			// id 9, row 7 is noted but does not match, and row 9 then matches, so 9 stays active.
			if(!isPending && recentTopUps.get(index).isPending()){
				Logger.info(TAG, "pending topup id: "+recentTopUps.get(index).getId());
				isDetectedTopUp = true;

				if(pendingTopUpId == 0) {
					pendingTopUpId = recentTopUps.get(index).getId();
					pendingTopUpAmount = String.valueOf(recentTopUps.get(index).getAmount());
				}

				if(activeTopUpId == 0) {
					// If there is no pending top up id found in storage, we set it here
					activeTopUpId = recentTopUps.get(index).getId();
					pendingTopUpAmount = String.valueOf(recentTopUps.get(index).getAmount());
					featureFlags.setInt(PreferenceHelper.PrefKey.PENDING_TOPUP_ID, activeTopUpId, true);
					featureFlags.setInt(PreferenceHelper.PrefKey.PENDING_TOPUP_ID_FOR_EVENT, activeTopUpId, true);

					featureFlags.setDouble(PreferenceHelper.PrefKey.PENDING_TOPUP_AMOUNT, Double.parseDouble(pendingTopUpAmount), true);

					isPending = true;
				} else {
					if(pendingTopUpIdFromStorage == recentTopUps.get(index).getId()) {
						isPending = true;
					}
				}
			}

			// Grabs each row
			View eachRow = inflater.inflate(R.layout.recent_top_up,
					recentTopUpContainer, false);

			// Grab the date fields
			TextView dateText = (TextView) eachRow.findViewById(R.id.date_time_textview);
			// Grab the amount
			TextView amountText = (TextView) eachRow.findViewById(R.id.amount_textview);
			// Grab the status
			TextView statusText = (TextView) eachRow.findViewById(R.id.status_textview);


			dateText.setTypeface(NetworkUtils.bodyTypeface);
			amountText.setTypeface(NetworkUtils.bodyTypeface);
			statusText.setTypeface(NetworkUtils.bodyTypeface);

			// Dates are parsed with the given UTC-style pattern and redisplayed in the short
			// date-time format.
			dateText.setText(""
					+ DateTimeUtils.formatParsedTime(recentTopUps.get(index).getTopupDate(),
					"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateFormats.DATE_TIME_SHORT, false, false));

			// A claim id of 1 renders the amount as a data size through DATA_RATE; any other claim
			// id renders it as a currency price.
			if (recentTopUps.get(index).getClaimId() == 1) {
				amountText.setText(DataUnitConverter.formatBytes(AppUtils.convertDataString(featureFlags.getStringValue(PreferenceHelper.PrefKey.DATA_RATE, true),
						formatAmount(recentTopUps.get(index).getAmount())), " ", true, false, TextFormatter.CaseType.NO_FORMATTING).getText());
			} else {
				amountText.setText(AppUtils.formatPrice(currency, formatAmount(recentTopUps.get(index).getAmount())));
			}

			// Reads isPending after the completed-PIN adjustment above, so adjusted rows show as
			// completed.
			statusText.setText(""+(recentTopUps.get(index).isPending() ?
					getResources().getString(ResourceIds.pending) : getResources().getString(ResourceIds.completed)));

			recentTopUpContainer.addView(eachRow);
		}

		// The stored id matched no pending row (stored 12, pending row 7), so the first pending
		// row replaces it in all three preference keys and becomes the active id.
		if(!isPending && isDetectedTopUp) {
			// If there is no pending top up id found, then set the first one
			// as the pending top up and set it to storage.
			featureFlags.setInt(PreferenceHelper.PrefKey.PENDING_TOPUP_ID, pendingTopUpId, true);
			featureFlags.setInt(PreferenceHelper.PrefKey.PENDING_TOPUP_ID_FOR_EVENT, pendingTopUpId, true);
			featureFlags.setDouble(PreferenceHelper.PrefKey.PENDING_TOPUP_AMOUNT, Double.parseDouble(pendingTopUpAmount), true);
			activeTopUpId = pendingTopUpId;
		}

		// Poll the top-up status remotely while a pending top-up is present
		if(isDetectedTopUp && !statusTracker.isPolling()) {
			statusTracker.startPolling();
		}

		// Without a top-up id we only update the recharge section
		if(activeTopUpId == 0) {
			// With no active id, only the recharge visibility is recomputed. A stored id with no
			// pending row goes to updateStatus as COMPLETED, which clears that id.
			updateRechargeSection();
		} else {
			// Set to pending if a pending top up was found, else completed
			updateStatus((isDetectedTopUp)? TopUpStatusManager.TopupStatus.PENDING : TopUpStatusManager.TopupStatus.COMPLETED,
						 activeTopUpId);
		}
	}

	/**
	 * An unset preference means no PIN top-up has completed. Otherwise the trailing comma is
	 * removed and the ids are split and matched exactly: "12,34," gives ["12", "34"], so "3" does
	 * not match.
	 */
	public boolean isPinTopUpCompleted(String topupId) {
		Boolean result = false;
		if (featureFlags.getStringValue(PreferenceHelper.PrefKey.COMPLETED_PIN_BASED_TOPUP_IDS,  true) == null) {
			return result;
		} else {
			String pinBasedTopUpIds= featureFlags.getStringValue(PreferenceHelper.PrefKey.COMPLETED_PIN_BASED_TOPUP_IDS,true);
			List<String> completedIds= Arrays.asList(pinBasedTopUpIds.substring(0, pinBasedTopUpIds.length() - 1).split(","));
			if (completedIds.contains(topupId)) {
				result = true;
			}

		}
		return result;
	}

	// Update the status via the update flag
	// This function determined which status will appear at the area.
	private void updateStatus(TopUpStatusManager.TopupStatus status,
							  int topupId) {
		// A PENDING id whose PIN top-up has completed shows the stored PIN and its instructions
		// when a code exists, hiding the recharge and status views; with no stored code the normal
		// recharge layout returns. Any other PENDING id shows the pending message and the
		// check-status link, and hides submit.
		if (status == TopUpStatusManager.TopupStatus.PENDING) {
			if (isPinTopUpCompleted(Integer.toString(topupId))) {

				if (featureFlags.getStringValue(PreferenceHelper.PrefKey.TOPUP_PIN_CODE, true) != null) {
					//When pin is generated and it is still pending we show the pin and change the instructions
					hideRechargeSection();
					featureFlags.storeString(PreferenceHelper.PrefKey.TOPUP_STATUS_STRING, "PENDING", true);

					offerMiddleContainer.setVisibility(View.VISIBLE);
					otpText.setText(featureFlags.getStringValue(PreferenceHelper.PrefKey.TOPUP_PIN_CODE, true));
					pinInstructionText.setText(featureFlags.getStringValue(PreferenceHelper.PrefKey.PIN_BASED_TOPUP_INSTRUCTION, true));

					topUpStatusText.setVisibility(View.GONE);
					offerMiddleFailContainer.setVisibility(View.GONE);
					checkStatusButton.setVisibility(View.GONE);
					submitButton.setVisibility(View.GONE);
				} else {
					updateRechargeSection();
					offerMiddleContainer.setVisibility(View.GONE);
					offerMiddleFailContainer.setVisibility(View.GONE);
					topUpStatusText.setVisibility(View.GONE);
					submitButton.setVisibility(View.VISIBLE);
				}
			}else {

				hideRechargeSection();
				checkStatusButton.setVisibility(View.VISIBLE);
				featureFlags.storeString(PreferenceHelper.PrefKey.TOPUP_STATUS_STRING, "PENDING", true);

				String pendingTopUpAmount;
				pendingTopUpAmount = featureFlags.getStringValue(PreferenceHelper.PrefKey.PENDING_TOPUP_DATA_AMOUNT, true);

				// The data amount string is used when present; otherwise the stored
				// PENDING_TOPUP_AMOUNT is priced, so 20.0 shows as "20".
				topUpStatusText.setText(String.format(getResources()
						.getString(ResourceIds.top_up_pending),
						TextUtils.isEmpty(pendingTopUpAmount)?AppUtils.formatPrice(featureFlags.getStringValue(PreferenceHelper.PrefKey.CURRENCY, true),
								formatAmount(featureFlags.getDouble(PreferenceHelper.PrefKey.PENDING_TOPUP_AMOUNT, true))):pendingTopUpAmount));
				// If the status is pending, we disable the error message box and
				// make the pending message appear

				offerMiddleContainer.setVisibility(View.GONE);
				topUpStatusText.setVisibility(View.VISIBLE);
				offerMiddleFailContainer.setVisibility(View.GONE);
				submitButton.setVisibility(View.GONE);
			}
		} else if (status == TopUpStatusManager.TopupStatus.COMPLETED) {
			// COMPLETED shows the completion message, clears the stored pending id, tracks success
			// at most once and redraws the total balance.
			updateRechargeSection();

			checkStatusButton.setVisibility(View.GONE);
			featureFlags.storeString(PreferenceHelper.PrefKey.TOPUP_STATUS_STRING, "COMPLETED", true);

			offerMiddleContainer.setVisibility(View.GONE);
			topUpStatusText.setVisibility(View.VISIBLE);
			offerMiddleFailContainer.setVisibility(View.GONE);
			submitButton.setVisibility(View.VISIBLE);

			String purchaseAmount;
			purchaseAmount = featureFlags.getStringValue(PreferenceHelper.PrefKey.PENDING_TOPUP_DATA_AMOUNT, true);

			topUpStatusText
					.setText(Html.fromHtml(String.format(getResources()
							.getString(ResourceIds.top_up_complete),
							TextUtils.isEmpty(purchaseAmount)?AppUtils.formatPrice(featureFlags.getStringValue(PreferenceHelper.PrefKey.CURRENCY, true),
									formatAmount(featureFlags.getDouble(PreferenceHelper.PrefKey.PENDING_TOPUP_AMOUNT, true))):purchaseAmount)));


			checkStatusButton.setTextColor(getResources().getColor(R.color.orange));
			Logger.info(TAG, "Topup Id getView" + featureFlags.getInt(PreferenceHelper.PrefKey.PENDING_TOPUP_ID, true));
			Logger.info(TAG, "Topup Status Success-Completed Call");

			// Set the pending topup id to 0 if completed
			featureFlags.setInt(PreferenceHelper.PrefKey.PENDING_TOPUP_ID, 0, true);

			// PENDING_TOPUP_ID_FOR_EVENT is cleared by trackTopUpSuccess, so a later COMPLETED for
			// the same top-up sends no second event.
			if(featureFlags.getInt(PreferenceHelper.PrefKey.PENDING_TOPUP_ID_FOR_EVENT, true) != 0) {
				trackTopUpSuccess();
			}

			// Update the total balance
			updateTotalBalance();
		} else if (status == TopUpStatusManager.TopupStatus.ERROR) {
			// ERROR shows the error message and clears the status string, both pending ids and the
			// event id, so the next history rebuild can adopt a new pending row.
			updateRechargeSection();
			checkStatusButton.setVisibility(View.GONE);
			featureFlags.storeString(PreferenceHelper.PrefKey.TOPUP_STATUS_STRING, null, true);

			offerMiddleContainer.setVisibility(View.GONE);
			topUpStatusText.setVisibility(View.VISIBLE);
			offerMiddleFailContainer.setVisibility(View.GONE);
			submitButton.setVisibility(View.VISIBLE);

			topUpStatusText
					.setText(Html.fromHtml(getResources()
							.getString(ResourceIds.top_up_error_message)));
			checkStatusButton.setTextColor(getResources().getColor(R.color.orange));
			Logger.info(TAG, "Topup Id for error " + featureFlags.getInt(PreferenceHelper.PrefKey.PENDING_TOPUP_ID, true));
			Logger.info(TAG, "Topup Status Error Call");
			// Set the pending topup ID to 0 if with error status.
			featureFlags.setInt(PreferenceHelper.PrefKey.PENDING_TOPUP_ID, 0, true);
			featureFlags.setInt(PreferenceHelper.PrefKey.PENDING_TOPUP_ID_FOR_EVENT, 0, true);

			// Update the total balance
			updateTotalBalance();
		}
	}

	@Override
	public void onActivationChanged(boolean success) {
		// Runs whatever the success flag is, ending the wait started in onCreate.
		findViewById(R.id.progress).setVisibility(View.GONE);
		loadOperators();
	}

	/*
	 * Build the expected metrics for analytics
	 */
	public Map<String, Object> buildAnalyticsParams(boolean success,
		boolean includeSuccess) {

		// The amount field holds the current BALANCE converted to a data size. totalBalance is the
		// BALANCE string followed by the currency's first code point, and successful is "1" or "0"
		// only when includeSuccess is true.
		DataUnitConverter.FormattedSize amount2 = DataUnitConverter.formatBytes(AppUtils.convertDataString(featureFlags.getStringValue(PreferenceHelper.PrefKey.DATA_RATE, true),
				featureFlags.getStringValue(PreferenceHelper.PrefKey.BALANCE, true)),
				null, true, false, TextFormatter.CaseType.NO_FORMATTING);

		// Build the basic result set
		Map<String, Object> result = new HashMap<String, Object>();
		result.put(MetricsTracker.EventField.amount.toString(),
				amount2.getText());

		if (includeSuccess) {
			result.put(MetricsTracker.EventField.successful.toString(),
					(success) ? "1" : "0");
		}

		result.put(MetricsTracker.EventField.totalBalance.toString(),
				featureFlags.getStringValue(PreferenceHelper.PrefKey.BALANCE, true) + AppUtils.getCodePointString(
						featureFlags.getStringValue(PreferenceHelper.PrefKey.CURRENCY, true), 0));

		return result;
	}

	@Override
	public void onEvent(AttributionSource methodTag) {
		// Only the RUNNING_COUNTER source hides the progress indicator; every source re-runs
		// afterResume.
		if (methodTag == AttributionSource.RUNNING_COUNTER) {
			// Hide the progress indicator
			findViewById(R.id.progress).setVisibility(View.GONE);
		}
		Logger.info(TAG, "updateBalance callback in topupactivity");
		afterResume();
	}

	@Override
	public void onEvent(int topuId, String eventName, String message) {
		// The check-status link is re-enabled on every event, including unrecognised ones.
		sdk.common.ui.util.AppUtils.setViewEnabled(checkStatusButton, true);
		if (eventName != null){
			// eventName is matched case-insensitively against the status enum names. An unknown
			// name with a non-empty message only recolours the link, and a null name skips the
			// status change. refreshAll always follows, and its history rebuild can call
			// updateStatus again.
			if (eventName.equalsIgnoreCase(TopUpStatusManager.TopupStatus.ERROR.toString())){
				checkStatusButton.setTextColor(getResources().getColor(R.color.orange));
				updateStatus(TopUpStatusManager.TopupStatus.ERROR, topuId);
			} else if (eventName.equalsIgnoreCase(TopUpStatusManager.TopupStatus.PENDING.toString())) {
				checkStatusButton.setTextColor(getResources().getColor(R.color.orange));
				updateStatus(TopUpStatusManager.TopupStatus.PENDING, topuId);
			} else if (eventName.equalsIgnoreCase(TopUpStatusManager.TopupStatus.COMPLETED.toString())) {
				checkStatusButton.setTextColor(getResources().getColor(R.color.orange));
				updateStatus(TopUpStatusManager.TopupStatus.COMPLETED, topuId);
				Logger.info(TAG, "Topup Id inside topupStatus: " + featureFlags.getInt(PreferenceHelper.PrefKey.PENDING_TOPUP_ID, true));
				Logger.info(TAG, "Topup Status Success-Completed Call");
			} else if(message != null && !message.isEmpty()) {
				checkStatusButton.setTextColor(getResources().getColor(R.color.orange));
			}
		}
		refreshAll();
	}

	@Override
	public void onComplete(boolean methodTag) {
		// Nothing to do
	}

	/**
	 * Whole values lose their fraction: 10.0 gives "10" and 2.5 gives "2.5". Values outside int
	 * range saturate in the cast, fail the comparison and print as doubles, so 3.0E9 gives
	 * "3.0E9".
	 */
	final String formatAmount(double value) {
		int number = (int) value;
		return (number == value) ? String.valueOf(number) : String.valueOf(value);
	}

	// Adapter for the top-up denomination dropdown
	class DenominationAdapter extends ArrayAdapter<AmountFilter.AmountEntry> {

		/**
		 * The same list handed to ArrayAdapter, kept so getView can read entry names and values
		 * directly.
		 */
		private List<AmountFilter.AmountEntry> items;

		public DenominationAdapter(@NonNull Context context, int resource,
								   List<AmountFilter.AmountEntry> items) {
			super(context, resource, items);
			this.items = items;
		}

		public String formatDenomination(int position) {
			// Builds the price text from CURRENCY and the entry's value, the same way getView does
			// for unnamed entries.
			AmountFilter.AmountEntry item = getItem(position);
			return AppUtils.formatPrice(featureFlags.getStringValue(PreferenceHelper.PrefKey.CURRENCY, true),
					formatAmount(item.getValue()));
		}

		@Override
		@NonNull
		public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
			View row = convertView;

			if (row == null) {
				// Recycled rows are reused. New rows are inflated with no parent, so the layout
				// root's own layout parameters are not applied.
				row = TopUpActivity.this.getLayoutInflater().inflate(R.layout.topup_spinner_item, null, false);
			}

			TextView titleText = (TextView) row.findViewById(R.id.spinnertv);

			// A named entry shows its name, as data offers do; an unnamed one shows its value as a
			// currency price.
			if (TextUtils.isEmpty(items.get(position).getName())){
				titleText.setText(AppUtils.formatPrice(featureFlags.getStringValue(PreferenceHelper.PrefKey.CURRENCY, true),
						formatAmount(items.get(position).getValue())));
			} else {
				titleText.setText(items.get(position).getName());
			}
			return row;
		}
	}
}
