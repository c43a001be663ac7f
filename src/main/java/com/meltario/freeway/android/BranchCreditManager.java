package com.meltario.freeway.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.LogFormatter;

import c.a.b.e_2;

import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.common.AttributionProvider;
import com.meltario.freeway.android.common.AttributionSource;
import com.meltario.freeway.android.common.CounterType;
import com.meltario.freeway.android.common.DataUnitConverter;
import com.meltario.freeway.android.common.DateTimeUtils;
import com.meltario.freeway.android.common.EventListener;
import com.meltario.freeway.android.common.NotificationHelper;
import com.meltario.freeway.android.common.ReferralKind;
import com.meltario.freeway.android.common.ReferralSource;
import com.meltario.freeway.android.endpoints.WebApiClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to manage branch url and credit sharing.
 */
public class BranchCreditManager implements Injector.Component {

  static final String BRANCH_TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "BranchIO");

  PreferenceHelper settings;

  /**
   * Bound to the main looper so refresh can move checkCredits onto the main thread.
   */
  private Handler mainHandler = new Handler(Looper.getMainLooper());

  e_2 branchSession;

  /**
   * Set by checkCredits so a second balance request is not started while one is in flight.
   * requestData clears it when interrupted.
   */
  boolean creditCheckRunning = false;

  private UrlListener urlListener;

  private BalanceListener balanceListener;

  private EventListener creditListener;

  /**
   * 6 hours between credit checks: 6 * 60 * 60 * 1000 = 21,600,000 ms.
   */
  private final int checkIntervalMs = 21600000;

  /**
   * In-memory copy of generated links. It is written back to BRANCH_URLS on each change and
   * replaced wholesale when cleared.
   */
  private JSONObject branchUrls = new JSONObject();

  /**
   * Redeem entries with source, redeemedTime and dataEarned, persisted to
   * BRANCH_REDEEMED_CREDIT_HISTORY after each change.
   */
  private JSONArray redeemHistory = new JSONArray();

  private final int maxHistorySize = 10;

  private final long bytesPerCredit = 1024 * 1024; // 1 MB

  private Context context;

  /**
   * Set when handleIntent starts the session and reset by endSession, so the next resume starts a
   * new one.
   */
  private boolean sessionStarted = false;

  /**
   * The context is kept for session setup, notifications and link generation.
   */
  public BranchCreditManager(Context context) {
    this.context = context;
  }

  public interface AvailabilityListener {
    void onAvailabilityChecked(boolean isAvailable);
  }

  public interface UrlListener {
    void onUrlStored(String urlId, String contentId, String url);
  }

  public interface BalanceListener {
    void onBalanceUpdated(String totalEarned);
  }

  /**
   * Checks whether Branch has an identity for the current session.
   */
  public boolean hasIdentity() {
    // Returns false when disabled or when e_2.g() returns null. It is true only if the returned
    // params contain $identity_id.
    if (!isEnabled() || e_2.g() == null) {
      return false;
    }
    JSONObject params = e_2.g().f();
    return params != null && params.has("$identity_id");
  }

  /**
   * Pushes the current balance and checks for earned credits.
   */
  public void refresh() {
    if (!isEnabled()) {
      return;
    }
    pushBalance();
    // checkCredits always runs on the main thread. Callers on other threads have it posted through
    // mainHandler.
    if (AppUtils.isOnMainThread()) {
      checkCredits();
    } else {
      mainHandler.post(new NotifyTask(this));
    }
  }

  /**
   * Resets credit listener.
   */
  public void clearCreditListener() {
    this.creditListener = null;
  }

  /**
   * Reset url listener.
   */
  public void clearUrlListener() {
    this.urlListener = null;
  }

  /***
   * Gets redeem history.
   */
  public JSONArray getRedeemHistory() {
    // Returns null when disabled, when there is no history, or when the copy fails to parse.
    // Otherwise the copy is made by reparsing the JSON text, so callers cannot change the cached
    // array.
    if (!isEnabled()) {
      return null;
    }
    JSONArray history = null;
    if (redeemHistory != null && redeemHistory.length() > 0) {
      synchronized (redeemHistory) {
        try {
          // Clone array so we don't mess up original array.
          history = new JSONArray(redeemHistory.toString());
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    return history;
  }

  /**
   * Advances the session timers and starts the credit check or history pruning when due.
   * @param increment Increment to timer in milliseconds.
   */
  public void onTimeElapsed(int increment) {
    if (!isEnabled()) {
      return;
    }
    // Check to see if time to check credits has been reached.
    int timeSinceLastUpdate = settings.getInt(PrefKey.CHECK_BRANCH_CREDIT_TIME, true);
    timeSinceLastUpdate += increment;
    boolean retry = timeSinceLastUpdate >= checkIntervalMs;
    timeSinceLastUpdate = (retry) ? 0 : timeSinceLastUpdate;

    // Save to disk.
    settings.setInt(PreferenceHelper.PrefKey.CHECK_BRANCH_CREDIT_TIME, timeSinceLastUpdate, true);
    // The counter is persisted before the thread starts, so the reset holds across restarts.
    if (retry) {
      PollingThread t = new PollingThread(this);
      t.start();
    }

    // Check if history keep time has been reached.
    timeSinceLastUpdate = settings.getInt(PrefKey.KEEP_BRANCH_HISTORY_TIME, true) + increment;
    // 864,000,000 ms is 10 days, the same span pruneRedeemHistory keeps. It still fits under
    // Integer.MAX_VALUE (2,147,483,647).
    retry = timeSinceLastUpdate >= 864000000;
    timeSinceLastUpdate = (retry) ? 0 : timeSinceLastUpdate;
    settings.setInt(PrefKey.KEEP_BRANCH_HISTORY_TIME, timeSinceLastUpdate, true);
    if (retry) {
      // Starts SyncThread once per 10 days of elapsed time.
      SyncThread t = new SyncThread(this);
      t.start();
    }
  }

  /**
   * Refresh balance message.
   */
  public void pushBalance() {
    if (!isEnabled()) {
      return;
    }
    // The stored total is reported as a decimal string.
    if (balanceListener != null) {
      int totalCredits = getTotalCredits();
      balanceListener.onBalanceUpdated(String.valueOf(totalCredits));
    }
  }

  /**
   * Setup branch.
   */
  @Override
  public void initialize() {
    if (!isEnabled()) {
      return;
    }
    // settings must be set before the loads below, which read from it. Every other method that
    // uses settings assumes initialize has run.
    settings = Injector.get(PreferenceHelper.class);
    loadBranchUrls();
    loadRedeemHistory();
    e_2.a(context);
    branchSession = e_2.b(AppContext.getContext());
  }

  /**
   * End session.
   */
  public void endSession() {
    if (!isEnabled()) {
      return;
    }
    // Drops cached links, both stored and in memory, and lets handleIntent start a session again.
    clearBranchUrls();
    e_2.g().l();
    sessionStarted = false;
  }

  /**
   * Stores identity for the current user.
   */
  public void setIdentity(String id) {
    if (!isEnabled()) {
      return;
    }
    e_2.g().a(id);
  }

  /**
   * When Activity is resumed it should call this method so branch can deeplink into path.
   *
   * @param activity Activity whose intent data is passed to branch.
   */
  public void handleIntent(Activity activity) {
    if (!isEnabled()) {
      return;
    }
    // Using a flag so the session is only started once.
    if (!sessionStarted) {
      branchSession.a(new BranchInitListener(this), activity.getIntent().getData(), activity);
      sessionStarted = true;
    }
  }

  /**
   * Requests availability for the given token and reports it to the listener.
   */
  public void checkAvailability(String accountToken, final AvailabilityListener listener) {
    if (!isEnabled()) {
      return;
    }
    e_2.g().a(accountToken, new JsonResultCallback(this, listener));
  }

  /**
   * Open a branch link.
   */
  public void openLink(String source, String contentId, final ReferralSource referralSource,
                       final String messageId) {
    if (!isEnabled()) {
      return;
    }
    // Clear branch url store if they are no longer valid.
    handleMessageId(messageId);

    // Using source/messageId to determine payload.
    String cachedLink = getStoredUrl(source, messageId);
    // A missing key reads as empty and counts as a miss, so a new link is generated.
    if (!TextUtils.isEmpty(cachedLink)) {
      notifyUrlListener(source, contentId, cachedLink);
      return;
    }

    // referralSource must be non-null, because its enum name is passed on.
    generateLink(source, contentId, referralSource.name(), messageId);
  }

  public void setUrlListener(final UrlListener listener) {
    if (!isEnabled()) {
      return;
    }
    this.urlListener = listener;
  }

  public void setBalanceListener(final BalanceListener listener) {
    if (!isEnabled()) {
      return;
    }
    this.balanceListener = listener;
  }

  public void setCreditListener(final EventListener creditListener) {
    if (!isEnabled()) {
      return;
    }
    this.creditListener = creditListener;
  }

  public void showRewardMessage(int earnedCredits) {
    if (!isEnabled()) {
      return;
    }
    // Zero or negative credits show nothing.
    if(earnedCredits > 0) {
      String msg = String.format(AppUtils.getStringResource(
        app.resources.shared.R.string.earn_reward_on_share_completion_message), earnedCredits);
      String title = AppUtils.getStringResource(
        app.resources.shared.R.string.dialog_fisrt_time_register_bonus_message_title);
      if(!AppUtils.isAppInForeground(context, AppUtils.getPackageName2())
          || BaseFreewayApplication2.currentActivity == null) {
        // App is in background or has no current activity, so show a notification.
        NotificationHelper.show(context, AppUtils.getAppIconRes(), title, msg,
                "com.meltario.sponsered.open.freeway.category_freeway_2.0.mobifonego", true);
      } else {
        // The foreground path relies on BaseFreewayApplication2.currentActivity being set. The dialog is shown
        // on that activity's UI thread.
        DialogHelper dialog = BaseFreewayApplication2.getInstance().createStartScreen(BaseFreewayApplication2.currentActivity);
        BaseFreewayApplication2.currentActivity.runOnUiThread(
                new ShowErrorRunnable(this, dialog, title, msg));
      }
    }
  }

  /**
   * Adds to the persisted pending count and returns the new total. For example, 2 pending plus 3
   * gives 5.
   */
  final int addPendingCredits(final int credits) {
    int pending = settings.getInt(PreferenceHelper.PrefKey.PENDING_BRANCH_CREDIT_TO_REDEEM, true);
    pending += credits;
    settings.setInt(PreferenceHelper.PrefKey.PENDING_BRANCH_CREDIT_TO_REDEEM, pending, true);
    return pending;
  }

  /**
   * Sends request for credit redeem to server.
   * @param pendingCredits Number of credits to redeem.
   */
  final void requestData(final int pendingCredits) {
    try {
      // Converts credits to bytes as a long. For example, 3 credits give 3 * 1,048,576 = 3,145,728
      // bytes, and the long field keeps the product from overflowing int.
      String dataSize = String.valueOf(pendingCredits * bytesPerCredit);
      // Send data usage request to server.
      RedeemResponseHandler handler = new RedeemResponseHandler(this, null,
          BaseFreewayApplication2.currentActivity == null ? null : BaseFreewayApplication2.currentActivity.dialogManager,
          BaseFreewayApplication2.currentActivity, true, pendingCredits);
      WebApiClient.postPromoRewardConversion(handler, AttributionSource.BRANCH_IO.name(), dataSize,
          new WebApiClient.RequestConfig(settings, true, false), true);
    } catch (InterruptedException e) {
      // An interrupted send clears the guard so a later checkCredits can run, then republishes the
      // unchanged balance.
      creditCheckRunning = false;
      pushBalance();
      e.printStackTrace();
    }
  }

  /***
   * Clear stored urls since the message has updated, so payload won't be valid.
   */
  private void clearBranchUrls() {
    synchronized (branchUrls) {
      // The stored copy is removed too, so a restart does not bring old links back.
      settings.storeString(PreferenceHelper.PrefKey.BRANCH_URLS, null, true);
      branchUrls = new JSONObject();
    }
  }

  /**
   * Gets credits earned from server.
   */
  final void checkCredits() {
    if (!creditCheckRunning) {
      creditCheckRunning = true;
      startSession();
    }
  }

  private void startSession() {
    branchSession.a(new CreditBalanceCallback(this));
  }

  /**
   * Gets total earned credits from storage.
   */
  private int getTotalCredits() {
    String accountKey = buildCreditKey();
    // Totals are kept per account under the key from buildCreditKey.
    return settings.getIntPref(accountKey, "0", true);
  }

  /**
   * Build a key used to store credits.
   */
  private String buildCreditKey() {
    StringBuilder sb = new StringBuilder();
    // The key is country code + phone number + counter name. Changing either setting points at a
    // different total.
    String countryCode = settings.getStringValue(PreferenceHelper.PrefKey.COUNTRY_CODE, true);
    String phoneNumber = settings.getStringValue(PreferenceHelper.PrefKey.PHONE_NUMBER, true);
    sb.append(countryCode).append(phoneNumber).append(CounterType.TOTAL_BRANCH_REDEEMED_CREDIT.toString());
    return sb.toString();
  }

  /**
   * Check whether this component is enabled.
   */
  private boolean isEnabled() {
    // Every public entry point returns early when this is false, which leaves settings and
    // branchSession unset.
    return BrandConfig.isMeltario();
  }

  /**
   * Loads redeem history from settings.
   */
  private void loadRedeemHistory() {
    String json = settings.getStringValue(PrefKey.BRANCH_REDEEMED_CREDIT_HISTORY, true);
    try {
      // Empty or unparseable text keeps the empty array set at construction.
      if (!TextUtils.isEmpty(json)) {
        redeemHistory = new JSONArray(json);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Loads stored branch urls.
   */
  private void loadBranchUrls() {
    // Get copy of stored urls.
    String json = settings.getStringValue(PrefKey.BRANCH_URLS, true);
    try {
      if (!TextUtils.isEmpty(json)) {
        branchUrls = new JSONObject(json);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Remove information that old for 10 days.
   */
  final void pruneRedeemHistory() {
    synchronized (redeemHistory) {
      if (redeemHistory != null && redeemHistory.length() > 0) {
        JSONArray validResults = new JSONArray();
        for (int i = 0; i < redeemHistory.length(); i++) {
          JSONObject jobj = redeemHistory.optJSONObject(i);
          if (jobj != null) {
            long earnedTime = jobj.optLong("redeemedTime");
            // Keeps entries from the last 10 days. A missing redeemedTime reads as 0 through
            // optLong and is dropped. The pruned array replaces the old one and is persisted.
            if (earnedTime >= DateTimeUtils.getMillisNDaysAgo(10)) {
              validResults.put(jobj);
            }
          }
        }
        redeemHistory = validResults;
        settings.storeString(PrefKey.BRANCH_REDEEMED_CREDIT_HISTORY,
          redeemHistory.toString(), true);
      }
    }
  }

  /***
   * Request Branch SDK to redeem credits.
   */
  final void redeemCredits(final int pendingCredits) {
    e_2.g().a(pendingCredits, new RedeemCallback(this, pendingCredits));
  }

  /***
   * Records a successful redeem into a history list.
   */
  private void recordRedeem(int value) {
    try {
      if (redeemHistory == null) {
        redeemHistory = new JSONArray();
      }
      synchronized (redeemHistory) {
        JSONObject redeemInfo = new JSONObject();
        redeemInfo.put("source", AttributionProvider.BRANCH_IO.getLabel());
        // pruneRedeemHistory ages entries by this value.
        redeemInfo.put("redeemedTime", System.currentTimeMillis());
        redeemInfo.put("dataEarned", value);
        redeemHistory.put(redeemInfo);
        settings.storeString(PrefKey.BRANCH_REDEEMED_CREDIT_HISTORY,
          redeemHistory.toString(), true);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Send credit listener message.
   */
  public void notifyCreditListener() {
    if (!isEnabled()) {
      return;
    }
    if (creditListener != null) {
      creditListener.onEvent(AttributionSource.BRANCH_IO);
    }
  }

  /**
   * Stores credit redeemed credit.
   * @param redeemed Number of credits redeemed.
   * @param balance Balance value to store.
   */
  final void completeRedeem(int redeemed, String balance) {
    // Clear out any pending credit because it's been redeemed.
    settings.setInt(PreferenceHelper.PrefKey.PENDING_BRANCH_CREDIT_TO_REDEEM, 0, true);
    // Update totals.
    int totalEarned = getTotalCredits() + redeemed;
    // The total is read before anything is written to it, then increased by the redeemed amount.
    recordRedeem(redeemed);

    // The new total is saved before pushBalance, reportCreditsEarned and the listeners run, so
    // they all see it.
    String credKey = buildCreditKey();
    settings.putIntChecksummed(credKey, totalEarned, true);

    // Add credits to notification/balance.
    pushBalance();

    // track credits
    reportCreditsEarned(redeemed);

    // Store the balance received with the redeem.
    if (!TextUtils.isEmpty(balance)) {
      settings.storeString(PrefKey.BALANCE, balance, true);
    }

    // Notify listeners.
    notifyCreditListener();

    // Notify user on screen.
    showRewardMessage(redeemed);
  }

  /***
   * Report to metrics tracker that credits data has been earned.
   * @param data int amount in MB
   */
  private void reportCreditsEarned(int data) {
    double dataAmount = 0.0;
    // Zero credits skip the rate lookup and report 0.0. Otherwise the MB count is converted to
    // bytes before pricing; for example, 5 credits give 5 * getBytesPerMegabyte().
    if(data != 0) {
      String rateJson = settings.getStringValue(PrefKey.DATA_RATE, true);
      dataAmount = AppUtils.calcRateFromBytes(rateJson, DataUnitConverter.getBytesPerMegabyte() * data);
    }
    MetricsTracker metrics = Injector.get(MetricsTracker.class);
    Map<String, Object> reminderProperties = new HashMap<String, Object>();
    reminderProperties.put(MetricsTracker.EventField.type.toString(), ReferralKind.REFERAL.toString());
    reminderProperties.put(MetricsTracker.EventField.amount.toString(), dataAmount);
    // This reads the total completeRedeem has already saved.
    reminderProperties.put(MetricsTracker.EventField.totalAmount.toString(), getTotalCredits());
    metrics.trackEvent(MetricsTracker.EventType.CREDITS_EARNED, reminderProperties);
  }

  /**
   * Test to verify if message id exist, and if it matches the value stored in shared prefrencence.
   */
  private boolean isNewMessageId(String id) {
    boolean newMessageID = false;
    String savedId = settings.getStringValue(PrefKey.MESSAGE_ID_FOR_BRANCH_URL, true);
    // An empty id is never new. The comparison ignores case, and with no saved id any non-empty id
    // counts as new.
    if (!TextUtils.isEmpty(id)) {
      newMessageID = !id.equalsIgnoreCase(savedId);
    }
    return newMessageID;
  }

  final void storeUrl(String contentId, String urlId, String url) {
    try {
      if (branchUrls == null) {
        branchUrls = new JSONObject();
      }
      synchronized (branchUrls) {
        // Each addition rewrites the whole JSON object to settings.
        branchUrls.put(contentId + "_" + urlId, url);
        settings.storeString(PrefKey.BRANCH_URLS, branchUrls.toString(), true);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Checks whether there are credits to redeem.
   */
  final boolean hasPendingCredits(int newBalance) {
    // Check if there is any existed pending credit.
    int savedBalance = settings.getInt(PreferenceHelper.PrefKey.PENDING_BRANCH_CREDIT_TO_REDEEM, true);
    // True if either the new balance or the previously saved pending count is positive.
    return newBalance > 0 || savedBalance > 0;
  }

  /**
   * Returns stored url from memory/settings.
   */
  private String getStoredUrl(final String urlId, final String messageId) {
    String link = null;
    if (branchUrls != null) {
      synchronized (branchUrls) {
        // A missing key yields an empty result, which openLink treats as a miss.
        link = branchUrls.optString(urlId + "_" + messageId);
      }
    }
    return link;
  }

  private void handleMessageId(final String messageId) {
    // A changed message id invalidates every cached link: the new id is saved first, then all
    // links are cleared.
    if (!TextUtils.isEmpty(messageId) && isNewMessageId(messageId)) {
      settings.storeString(PrefKey.MESSAGE_ID_FOR_BRANCH_URL, messageId, true);
      clearBranchUrls();
    }
  }

  final void notifyUrlListener(final String source, final String contentId, final String cachedLink) {
    if (urlListener != null) {
      urlListener.onUrlStored(source, contentId, cachedLink);
    }
  }

  private void generateLink(final String source, final String contentId,
    final String referralSource, final String messageId) {
    // The link comes back asynchronously to StringResultCallback, which carries source, messageId
    // and contentId.
    c.a.b.b.c_2 linkData = new c.a.b.b.c_2();
    linkData.d(referralSource);
    linkData.a("$android_deeplink_path", "custom/path");
    linkData.c(contentId);
    // Store message id as meta data so we can use when deciding to re-use urls.
    if (!TextUtils.isEmpty(messageId)) {
      linkData.a(messageId);
    }

    // Generates deep link.
    new c.a.a.b_2().a(context, linkData, new StringResultCallback(this, source, messageId, contentId));
  }
}
