/*
 * Drives a digit-slot balance display: up to five integer and five decimal slot views, a unit
 * label and a decimal dot. It also keeps a stored earned-byte balance growing at a configured
 * per-day rate. bindViews must run first: it creates the Handler, fetches preferences and views,
 * and renders once. startCounter then either starts a CountdownThread or posts one update through
 * that Handler. Each render sums three stored byte amounts, converts the total to a display unit,
 * splits its text into digits and tags the visible slot views, and applyDigitTags then pushes each
 * tag into its view. accumulateEarnings adds the bytes earned over an elapsed time to the stored
 * balance that the next render reads.
 */
package com.meltario.freeway.android.ui;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import app.resources.main.R;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.ConfigParamController;
import com.meltario.freeway.android.CounterEarningUploader;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.SdkConfig;
import com.meltario.freeway.android.common.DataUnitConverter;
import com.meltario.freeway.android.common.TextFormatter;
import com.meltario.freeway.customviews.CounterTextView;
import com.meltario.freewaysdk.android.OperatorType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CounterViewHandler {
    /**
     * Built once and used as the tag of every Logger.info call in this class.
     */
    private static final String logTag = LogFormatter.formatMessage(LogFormatter.LogModule.COMMON_UI,
            "CounterViewHandler");
    private final int refreshIntervalMs = 3000;
    private final int maxDigits = 3;
    /**
     * statusBarContainer and counterContainer are shown or hidden together by
     * updateBalanceDisplay, except in its not-visible branch, which hides only counterContainer.
     */
    private RelativeLayout statusBarContainer;
    private RelativeLayout counterContainer;
    /**
     * Each counterTvN view sits inside counterTvNContainer. Visibility is set on the container and
     * the digit on the view. Slots 0 to 4 hold integer digits and slots 5 to 9 hold decimal
     * digits.
     */
    private RelativeLayout counterTv0Container;
    private RelativeLayout counterTv1Container;
    private RelativeLayout counterTv2Container;
    private RelativeLayout counterTv3Container;
    private RelativeLayout counterTv4Container;
    private RelativeLayout counterTv5Container;
    private RelativeLayout counterTv6Container;
    private RelativeLayout counterTv7Container;
    private RelativeLayout counterTv8Container;
    private RelativeLayout counterTv9Container;
    /**
     * Unit label view; bindViews gives it the symbol typeface and updateBalanceText writes
     * unitText into it.
     */
    private TextView unit;
    /**
     * Decimal point view, visible only when at least one decimal slot is shown.
     */
    private View dot;
    /**
     * Slots queued during one render. setDigitVisible and setSlotDigitVisible append to it, and
     * applyDigitTags empties it once the digits are applied, so it holds entries only inside one
     * updateBalanceText call.
     */
    private List<CounterTextView> counterViews = Collections.synchronizedList(new ArrayList<CounterTextView>());
    private CounterTextView counterTv0;
    private CounterTextView counterTv1;
    private CounterTextView counterTv2;
    private CounterTextView counterTv3;
    private CounterTextView counterTv4;
    private CounterTextView counterTv5;
    private CounterTextView counterTv6;
    private CounterTextView counterTv7;
    private CounterTextView counterTv8;
    private CounterTextView counterTv9;
    private PreferenceHelper settings;
    /**
     * Label for the unit of the last converted balance. convertToDisplayUnit sets it and
     * updateBalanceText shows it, so it stays empty until the first visible render.
     */
    private String unitText = "";
    /**
     * Resolved from the Injector when this object is built; startCounter calls scheduleImmediate
     * on it.
     */
    private CounterEarningUploader earnedCounterManager = (CounterEarningUploader) Injector
            .get(CounterEarningUploader.class);
    private Handler handler;
    /**
     * Supplies the running counter rate and the decimalSupport count read during rendering.
     */
    private ConfigParamController configStore = Injector.get(ConfigParamController.class);
    int tickCount = 0;
    private Activity activity;

    /**
     * Only stores the activity; the handler, settings and all views stay null until bindViews
     * runs.
     */
    public CounterViewHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Reads the per-day rate in MB from configuration. Empty text, or text that parseDouble
     * rejects, yields 0: "2.5" gives 2.5, while "abc" gives 0 after printing the stack trace. A
     * result of 0 or less makes updateBalanceText show exactly two decimals.
     */
    final double getRunningCounterRate() {
        double runningCounterRateInMbPerDay = 0;
        String strRunningCounterRate = configStore
                .getConfig(ConfigParamController.ConfigKey.runningCounterRate);
        if (!TextUtils.isEmpty(strRunningCounterRate)) {
            try {
                runningCounterRateInMbPerDay = Double
                        .parseDouble(strRunningCounterRate);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return runningCounterRateInMbPerDay;
    }

    /**
     * Must be called before startCounter, postBalanceUpdate or updateBalanceDisplay, since they
     * use the handler, settings and views set here. new Handler() binds to the calling thread's
     * Looper, and postBalanceUpdate later runs its work on that thread.
     */
    public void bindViews(View v) {
        handler = new Handler();
        settings = Injector.get(PreferenceHelper.class);
        dot = v.findViewById(R.id.dot);
        unit = (TextView) v.findViewById(R.id.unit);
        unit.setTypeface(NetworkUtils.symbolTypeface);
        counterContainer = (RelativeLayout) v
                .findViewById(R.id.counter_container);
        statusBarContainer = (RelativeLayout) v
                .findViewById(R.id.status_bar_container);
        counterTv0Container = (RelativeLayout) v
                .findViewById(R.id.counter_tv0_container);
        counterTv1Container = (RelativeLayout) v
                .findViewById(R.id.counter_tv1_container);
        counterTv2Container = (RelativeLayout) v
                .findViewById(R.id.counter_tv2_container);
        counterTv3Container = (RelativeLayout) v
                .findViewById(R.id.counter_tv3_container);
        counterTv4Container = (RelativeLayout) v
                .findViewById(R.id.counter_tv4_container);
        counterTv5Container = (RelativeLayout) v
                .findViewById(R.id.counter_tv5_container);
        counterTv6Container = (RelativeLayout) v
                .findViewById(R.id.counter_tv6_container);
        counterTv7Container = (RelativeLayout) v
                .findViewById(R.id.counter_tv7_container);
        counterTv8Container = (RelativeLayout) v
                .findViewById(R.id.counter_tv8_container);
        counterTv9Container = (RelativeLayout) v
                .findViewById(R.id.counter_tv9_container);
        counterTv0 = (CounterTextView) v.findViewById(R.id.counter_tv0);
        counterTv1 = (CounterTextView) v.findViewById(R.id.counter_tv1);
        counterTv2 = (CounterTextView) v.findViewById(R.id.counter_tv2);
        counterTv3 = (CounterTextView) v.findViewById(R.id.counter_tv3);
        counterTv4 = (CounterTextView) v.findViewById(R.id.counter_tv4);
        counterTv5 = (CounterTextView) v.findViewById(R.id.counter_tv5);
        counterTv6 = (CounterTextView) v.findViewById(R.id.counter_tv6);
        counterTv7 = (CounterTextView) v.findViewById(R.id.counter_tv7);
        counterTv8 = (CounterTextView) v.findViewById(R.id.counter_tv8);
        counterTv9 = (CounterTextView) v.findViewById(R.id.counter_tv9);
        // The operator type string is compared case-insensitively with the NON_SPONSORED enum
        // name.
        boolean isNonSponsored = AppUtils.getOperatorType()
                .equalsIgnoreCase(OperatorType.NON_SPONSORED.name());
        // Eligible only when IS_APP_FORCE_ELIGIBLE is false, IS_ELIGIBILITY_LOGIC_TYPE_AVAILABLE
        // is true and ATLEAST_ONCE_DETECTED_WWAN is false; every other combination counts as not
        // eligible.
        boolean isDeviceEligible = !settings.getBooleanValue(
                PreferenceHelper.PrefKey.IS_APP_FORCE_ELIGIBLE, true)
                && settings.getBooleanValue(
                PreferenceHelper.PrefKey.IS_ELIGIBILITY_LOGIC_TYPE_AVAILABLE, true)
                && !settings.getBooleanValue(
                PreferenceHelper.PrefKey.ATLEAST_ONCE_DETECTED_WWAN, true);
        // The counter is rendered only for a non-sponsored operator on a device that isn't
        // eligible. Any other case hides counterContainer. Both branches pass the configured rate.
        if (isNonSponsored && !isDeviceEligible) {
            updateBalanceDisplay(true, getRunningCounterRate());
        } else {
            updateBalanceDisplay(false, getRunningCounterRate());
        }
    }

    /**
     * Queues a DelayedUpdateRunnable on the Handler made in bindViews, so the update runs on that
     * Handler's thread in posting order. Calling this before bindViews fails because handler is
     * still null.
     */
    void postBalanceUpdate(final boolean forceUpdate,
                                   final double runningCounterRateInMbPerDay) {
        handler.post(new DelayedUpdateRunnable(this, forceUpdate, runningCounterRateInMbPerDay));
    }

    /**
     * Shows or hides one decimal slot's container. A visible slot is queued in counterViews, with
     * its digit character as the tag. A hidden slot is not queued and keeps its old tag.
     */
    private void setSlotDigitVisible(boolean isVisible, CounterTextView tv,
                                     RelativeLayout parent, String digit) {
        parent.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (isVisible) {
            counterViews.add(tv);
            tv.setTag(digit);
        }
    }

    /**
     * Fills the integer slots right-aligned, so counterTv4 always holds the last digit. For "42",
     * counterTv3 gets '4', counterTv4 gets '2', and counterTv0 to counterTv2 are hidden.
     * updateBalanceText caps the length at five, so the default case always reads exactly five
     * characters.
     */
    private void showIntegerDigits(int integerDigits, String integerValue) {
        switch (integerDigits) {
            // Reached when the formatted text has nothing before the point, e.g. ".5" splits into
            // "" and "5"; a single "0" is still shown.
            case 0:
                setDigitVisible(false, counterTv0, counterTv0Container, null);
                setDigitVisible(false, counterTv1, counterTv1Container, null);
                setDigitVisible(false, counterTv2, counterTv2Container, null);
                setDigitVisible(false, counterTv3, counterTv3Container, null);
                setDigitVisible(true, counterTv4, counterTv4Container, "0");
                break;
            case 1:
                setDigitVisible(false, counterTv0, counterTv0Container, null);
                setDigitVisible(false, counterTv1, counterTv1Container, null);
                setDigitVisible(false, counterTv2, counterTv2Container, null);
                setDigitVisible(false, counterTv3, counterTv3Container, null);
                setDigitVisible(true, counterTv4, counterTv4Container,
                        String.valueOf(integerValue.charAt(0)));
                break;
            case 2:
                setDigitVisible(false, counterTv0, counterTv0Container, null);
                setDigitVisible(false, counterTv1, counterTv1Container, null);
                setDigitVisible(false, counterTv2, counterTv2Container, null);
                setDigitVisible(true, counterTv3, counterTv3Container,
                        String.valueOf(integerValue.charAt(0)));
                setDigitVisible(true, counterTv4, counterTv4Container,
                        String.valueOf(integerValue.charAt(1)));
                break;
            case 3:
                setDigitVisible(false, counterTv0, counterTv0Container, null);
                setDigitVisible(false, counterTv1, counterTv1Container, null);
                setDigitVisible(true, counterTv2, counterTv2Container,
                        String.valueOf(integerValue.charAt(0)));
                setDigitVisible(true, counterTv3, counterTv3Container,
                        String.valueOf(integerValue.charAt(1)));
                setDigitVisible(true, counterTv4, counterTv4Container,
                        String.valueOf(integerValue.charAt(2)));
                break;
            case 4:
                setDigitVisible(false, counterTv0, counterTv0Container, null);
                setDigitVisible(true, counterTv1, counterTv1Container,
                        String.valueOf(integerValue.charAt(0)));
                setDigitVisible(true, counterTv2, counterTv2Container,
                        String.valueOf(integerValue.charAt(1)));
                setDigitVisible(true, counterTv3, counterTv3Container,
                        String.valueOf(integerValue.charAt(2)));
                setDigitVisible(true, counterTv4, counterTv4Container,
                        String.valueOf(integerValue.charAt(3)));
                break;
            default:
                // show all
                setDigitVisible(true, counterTv0, counterTv0Container,
                        String.valueOf(integerValue.charAt(0)));
                setDigitVisible(true, counterTv1, counterTv1Container,
                        String.valueOf(integerValue.charAt(1)));
                setDigitVisible(true, counterTv2, counterTv2Container,
                        String.valueOf(integerValue.charAt(2)));
                setDigitVisible(true, counterTv3, counterTv3Container,
                        String.valueOf(integerValue.charAt(3)));
                setDigitVisible(true, counterTv4, counterTv4Container,
                        String.valueOf(integerValue.charAt(4)));
        }
    }

    /**
     * Returns at once for any operator type other than NON_SPONSORED. It reads settings, so
     * bindViews must have run.
     */
    public void startCounter(int CounterInterval) {
        boolean isNonSponsored = AppUtils.getOperatorType()
                .equalsIgnoreCase(OperatorType.NON_SPONSORED.name());
        if (!isNonSponsored) {
            return;
        }
        boolean isDeviceEligible = !settings.getBooleanValue(
                PreferenceHelper.PrefKey.IS_APP_FORCE_ELIGIBLE, true)
                && settings.getBooleanValue(
                PreferenceHelper.PrefKey.IS_ELIGIBILITY_LOGIC_TYPE_AVAILABLE, true)
                && !settings.getBooleanValue(
                PreferenceHelper.PrefKey.ATLEAST_ONCE_DETECTED_WWAN, true);
        // Same eligibility test as bindViews. A device that isn't eligible gets a CountdownThread
        // started with this handler and the given interval.
        if (isNonSponsored && !isDeviceEligible) {
            CountdownThread countDownThread = new CountdownThread(this, CounterInterval);
            countDownThread.start();
        } else {
            // tickCount is reset only on this eligible branch.
            tickCount = 0;
            // The one-off update with rate -1 is skipped while counterContainer is GONE, e.g.
            // after updateBalanceDisplay(false, ...) hid it.
            if (counterContainer.getVisibility() != View.GONE) {
                postBalanceUpdate(false, -1);
            }
            long earnedBalance = settings
                    .getLong(
                            PreferenceHelper.PrefKey.EARNED_COUNTER_BALANCE_IN_BYTES,
                            true);
            // scheduleImmediate runs only when at least one earned byte is stored; zero or a
            // negative value skips it.
            if (earnedBalance >= 1) {
                earnedCounterManager.scheduleImmediate();
            }
        }
    }

    /**
     * Converts the per-day MB rate to whole bytes per second and multiplies it by the whole
     * seconds elapsed, then writes the sum back as the stored earned balance. For 1.5 MB/day and
     * 3500 ms: 1.5 × 1048576 = 1572864 bytes/day, divided by 86400 gives 18 bytes/s, and 3500 ms
     * gives 3 s, so 54 bytes are added. Both divisions drop remainders, so a rate under 86400
     * bytes/day (about 0.082 MB) or under 1000 ms elapsed adds nothing.
     */
    void accumulateEarnings(double runningCounterRateInMbPerDay,
                                    long timeMillisSinceLastUpdate) {
        int intervalMillisecond = 1000;
        int timeSecondSinceLastUpdate = (int) (timeMillisSinceLastUpdate / intervalMillisecond);
        // convert MB to bytes (1048576 bytes = 1 MB (1024 x 1024))
        long runningCounterRateInByteForOneDay = (long) (runningCounterRateInMbPerDay * 1048576);
        Logger.info(logTag, "runningCounterRateInBytePerDay: "
                + runningCounterRateInByteForOneDay);
        // per day bytes to per second bytes (seconds in a
        // day = 24 hrs * 60 min * 60 sec = 86400 secs)
        long runningCounterRateInByteForOneSecond = runningCounterRateInByteForOneDay / 86400;
        Logger.info(logTag, "runningCounterRateInByteForOneSecond: "
                + runningCounterRateInByteForOneSecond);
        long earnAmountForIntervalInByte = timeSecondSinceLastUpdate
                * runningCounterRateInByteForOneSecond;
        Logger.info(logTag, "earnAmountForIntervalInByte: "
                + earnAmountForIntervalInByte);
        // add earned balance (in byte) to balance
        long earnedBytes = settings
                .getLong(
                        PreferenceHelper.PrefKey.EARNED_COUNTER_BALANCE_IN_BYTES,
                        true)
                + earnAmountForIntervalInByte;
        // commit earned balance
        settings.setLong(
                PreferenceHelper.PrefKey.EARNED_COUNTER_BALANCE_IN_BYTES,
                earnedBytes, true);
    }

    /**
     * With isVisible true, totals three amounts: the base balance that
     * AppUtils.convertDataRateBytes decodes from the stored data-rate and balance strings, the
     * stored earned balance, and the bytes marked as upload in process. SdkConfig.stateCode
     * becomes 1 only when the counter is shown and 0 in every other case.
     */
    void updateBalanceDisplay(boolean isVisible, double runningCounterRateInMbPerDay) {
        if (isVisible) {

            String dailyDataRateInString = settings.getStringValue(
                    PreferenceHelper.PrefKey.DATA_RATE, true);
            String dailyDataRateBalanceInString = settings.getStringValue(PreferenceHelper.PrefKey.BALANCE,
                    true);
            long currentBalance = AppUtils.convertDataRateBytes(dailyDataRateInString, dailyDataRateBalanceInString);
            Logger.info(logTag, "Current balance In Byte: "
                    + currentBalance);

            long earnedCounterBalanceInByte = settings
                    .getLong(
                            PreferenceHelper.PrefKey.EARNED_COUNTER_BALANCE_IN_BYTES,
                            true);
            Logger.info(logTag,
                    "earnedCounterBalanceInByte: " + earnedCounterBalanceInByte);

            long earnedBytesInProcess = settings.getLong(
                    PreferenceHelper.PrefKey.EARNED_BYTES_UPLOAD_IN_PROCCESS, true);
            long totalBalanceInBytes = currentBalance + earnedCounterBalanceInByte + earnedBytesInProcess;
            Logger.info(logTag, "totalBalanceInBytes: " + totalBalanceInBytes);

            // Hidden only when both the rate and the total are not positive, so a positive rate
            // keeps the counter visible even at a zero balance. The !(x > 0) form also treats a
            // NaN rate as not positive.
            if (!(runningCounterRateInMbPerDay > 0) && !(totalBalanceInBytes > 0)) {
                statusBarContainer.setVisibility(View.GONE);
                counterContainer.setVisibility(View.GONE);
                SdkConfig.stateCode = 0;
            } else {
                statusBarContainer.setVisibility(View.VISIBLE);
                counterContainer.setVisibility(View.VISIBLE);
                updateBalanceText(totalBalanceInBytes, runningCounterRateInMbPerDay);
                SdkConfig.stateCode = 1;
            }
        } else {
            // This branch leaves statusBarContainer at whatever visibility it already had.
            counterContainer.setVisibility(View.GONE);
            SdkConfig.stateCode = 0;
        }
    }

    /**
     * Converts the byte total to a display unit, formats it, splits it at the decimal point and
     * trims both parts before tagging the slots. convertToDisplayUnit must run before unit.setText
     * because it sets unitText. applyDigitTags must come last, since only then are all visible
     * slots queued.
     */
    private void updateBalanceText(long totalBalanceInBytes, final double runningCounterRateInMbPerDay) {
        double totalBalance = convertToDisplayUnit(totalBalanceInBytes);

        // The split below looks for a '.' separator; text without one gives an empty fraction, so
        // no decimals are shown.
        String totalBalanceInString = AppUtils.formatNumberWithDigits(8, 8, false, totalBalance);
        Logger.info(logTag, "totalBalanceInString: "
                + totalBalanceInString);

        // 12345.12345678
        String balanceWithUnit[] = totalBalanceInString.split("\\.");

        if (balanceWithUnit != null && balanceWithUnit.length > 0) {

            String totalBalanceWithUnit = balanceWithUnit[0];
            String totalBalanceWithUnitAfterPointer = "";

            if (balanceWithUnit.length > 1) {
                totalBalanceWithUnitAfterPointer = balanceWithUnit[1];
            }

            int integerDigits = totalBalanceWithUnit.length();
            int decimalDigits = totalBalanceWithUnitAfterPointer.length();

            // Keeps only the last five integer characters to fit counterTv0 to counterTv4:
            // "123456" becomes "23456" and the leading digit is dropped.
            if (integerDigits > 5) {
                int pos = (integerDigits - 5);
                totalBalanceWithUnit = totalBalanceWithUnit.substring(pos);
                integerDigits = totalBalanceWithUnit.length();
            }

            // Empty or non-numeric decimalSupport text leaves the count at 0, which hides the dot
            // and every decimal slot when the rate is positive.
            String strDecimalCount = configStore.getConfig(ConfigParamController.ConfigKey.decimalSupport);
            int decimalCount = 0;

            if (!TextUtils.isEmpty(strDecimalCount)) {
                try {
                    decimalCount = Integer.parseInt(strDecimalCount);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // number of decimals comes from the configuration, at most 5
            if (runningCounterRateInMbPerDay <= 0) {
                // for base earned Counter decimal is always 2
                if (decimalDigits > 2) {
                    // A rate of 0 or less, including getRunningCounterRate's fallback of 0,
                    // ignores decimalSupport: "12345678" becomes "12".
                    totalBalanceWithUnitAfterPointer = totalBalanceWithUnitAfterPointer
                            .substring(0, 2);
                    decimalDigits = 2;
                }
            } else if (decimalCount > 5) {
                // A configured count above 5 is capped at 5, so decimalSupport 8 shows "12345".
                if (decimalDigits > 5) {
                    totalBalanceWithUnitAfterPointer = totalBalanceWithUnitAfterPointer
                            .substring(0, 5);
                    decimalDigits = 5;
                }
            } else if (decimalDigits > decimalCount) {
                // Otherwise the fraction is cut to the configured count, e.g. 3 gives "123". A
                // shorter fraction is left as it is and fills fewer slots.
                totalBalanceWithUnitAfterPointer = totalBalanceWithUnitAfterPointer
                        .substring(0, decimalCount);
                decimalDigits = decimalCount;
            }

            // Integer slots are queued first and decimal slots second, so counterViews holds them
            // left to right when applyDigitTags runs.
            showIntegerDigits(integerDigits, totalBalanceWithUnit);
            showDecimalDigits(decimalDigits, totalBalanceWithUnitAfterPointer);

            unit.setText(unitText);
            applyDigitTags();
        }
    }

    /**
     * Parses each queued slot's tag as an int, passes it to setDigit, then clears the queue so the
     * next render starts empty. A tag that isn't a number has its stack trace printed and is
     * skipped, so that view keeps its previous digit.
     */
    private void applyDigitTags() {
        int size = counterViews.size();
        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                Object tag = counterViews.get(i).getTag();
                if (tag != null) {
                    try {
                        int value = Integer.parseInt(tag.toString());
                        counterViews.get(i).setDigit(value);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            counterViews.clear();
        }
    }

    /**
     * Fills the decimal slots left-aligned from counterTv5 and hides the rest. For "12", '1' goes
     * to counterTv5, '2' to counterTv6, and counterTv7 to counterTv9 are hidden. The caps in
     * updateBalanceText let at most five decimals reach this point.
     */
    private void showDecimalDigits(int decimalDigits,
                                   String totalBalanceWithUnitAfterPointer) {
        // decimalDigits would be always max 5 decimal digits
        switch (decimalDigits) {
            case 0:
                // With no decimals the dot is hidden too, so an integer-only balance shows no
                // trailing point.
                dot.setVisibility(View.GONE);
                setSlotDigitVisible(false, counterTv5, counterTv5Container,
                        null);
                setSlotDigitVisible(false, counterTv6, counterTv6Container,
                        null);
                setSlotDigitVisible(false, counterTv7, counterTv7Container,
                        null);
                setSlotDigitVisible(false, counterTv8, counterTv8Container,
                        null);
                setSlotDigitVisible(false, counterTv9, counterTv9Container,
                        null);
                break;
            case 1:
                dot.setVisibility(View.VISIBLE);
                setSlotDigitVisible(true, counterTv5, counterTv5Container,
                        String.valueOf(totalBalanceWithUnitAfterPointer
                                .charAt(0)));
                setSlotDigitVisible(false, counterTv6, counterTv6Container,
                        null);
                setSlotDigitVisible(false, counterTv7, counterTv7Container,
                        null);
                setSlotDigitVisible(false, counterTv8, counterTv8Container,
                        null);
                setSlotDigitVisible(false, counterTv9, counterTv9Container,
                        null);
                break;
            case 2:
                dot.setVisibility(View.VISIBLE);
                setSlotDigitVisible(true, counterTv5, counterTv5Container,
                        String.valueOf(totalBalanceWithUnitAfterPointer
                                .charAt(0)));
                setSlotDigitVisible(true, counterTv6, counterTv6Container,
                        String.valueOf(totalBalanceWithUnitAfterPointer
                                .charAt(1)));
                setSlotDigitVisible(false, counterTv7, counterTv7Container,
                        null);
                setSlotDigitVisible(false, counterTv8, counterTv8Container,
                        null);
                setSlotDigitVisible(false, counterTv9, counterTv9Container,
                        null);
                break;
            case 3:
                dot.setVisibility(View.VISIBLE);
                setSlotDigitVisible(true, counterTv5, counterTv5Container,
                        String.valueOf(totalBalanceWithUnitAfterPointer
                                .charAt(0)));
                setSlotDigitVisible(true, counterTv6, counterTv6Container,
                        String.valueOf(totalBalanceWithUnitAfterPointer
                                .charAt(1)));
                setSlotDigitVisible(true, counterTv7, counterTv7Container,
                        String.valueOf(totalBalanceWithUnitAfterPointer
                                .charAt(2)));
                setSlotDigitVisible(false, counterTv8, counterTv8Container,
                        null);
                setSlotDigitVisible(false, counterTv9, counterTv9Container,
                        null);
                break;
            case 4:
                dot.setVisibility(View.VISIBLE);
                setSlotDigitVisible(true, counterTv5, counterTv5Container,
                        String.valueOf(totalBalanceWithUnitAfterPointer
                                .charAt(0)));
                setSlotDigitVisible(true, counterTv6, counterTv6Container,
                        String.valueOf(totalBalanceWithUnitAfterPointer
                                .charAt(1)));
                setSlotDigitVisible(true, counterTv7, counterTv7Container,
                        String.valueOf(totalBalanceWithUnitAfterPointer
                                .charAt(2)));
                setSlotDigitVisible(true, counterTv8, counterTv8Container,
                        String.valueOf(totalBalanceWithUnitAfterPointer
                                .charAt(3)));
                setSlotDigitVisible(false, counterTv9, counterTv9Container,
                        null);
                break;
            default://5 digit
                dot.setVisibility(View.VISIBLE);
                setSlotDigitVisible(true, counterTv5, counterTv5Container,
                        String.valueOf(totalBalanceWithUnitAfterPointer
                                .charAt(0)));// 1
                setSlotDigitVisible(true, counterTv6, counterTv6Container,
                        String.valueOf(totalBalanceWithUnitAfterPointer
                                .charAt(1)));// 2
                setSlotDigitVisible(true, counterTv7, counterTv7Container,
                        String.valueOf(totalBalanceWithUnitAfterPointer
                                .charAt(2)));// 3
                setSlotDigitVisible(true, counterTv8, counterTv8Container,
                        String.valueOf(totalBalanceWithUnitAfterPointer
                                .charAt(3)));// 4
                setSlotDigitVisible(true, counterTv9, counterTv9Container,
                        String.valueOf(totalBalanceWithUnitAfterPointer
                                .charAt(4)));// 5
        }
    }

    /**
     * Same show, hide and queue steps as setSlotDigitVisible, used here for the integer slots
     * counterTv0 to counterTv4.
     */
    private void setDigitVisible(boolean isVisible, CounterTextView tv,
                                 RelativeLayout parent, String digit) {
        parent.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (isVisible) {
            counterViews.add(tv);
            tv.setTag(digit);
        }
    }

    /**
     * Returns the balance in the unit it picks and, as a side effect, sets unitText to that unit's
     * label. Inside the MB range, 2147483648 bytes gives 2048.0 MB. Other values go through
     * DataUnitConverter.formatBytesWithDigits, and its text is parsed back into a double; that
     * text must be plain numeric, or parseDouble throws out of updateBalanceText.
     */
    private double convertToDisplayUnit(long totalBalanceInBytes) {
        double balance = 0;
        // Balances from 1 GB (1073741824 bytes, inclusive) up to
        // 104856551424 bytes are shown in MB
        if (totalBalanceInBytes >= 1073741824L && totalBalanceInBytes <= 104856551424L) {
            unitText = AppUtils.getStringResource(R.string.mb);
            balance = totalBalanceInBytes / 1048576.0;// 1024 * 1024;
        } else {
            DataUnitConverter.FormattedSize formattedSize = DataUnitConverter.formatBytesWithDigits(totalBalanceInBytes,
                    null, false, false, TextFormatter.CaseType.NO_FORMATTING, 5, false);
            balance = Double.parseDouble(formattedSize.getText());
            unitText = DataUnitConverter.getUnitLabel(formattedSize.getUnit(), false, TextFormatter.CaseType.NO_FORMATTING);
        }
        return balance;
    }
}
