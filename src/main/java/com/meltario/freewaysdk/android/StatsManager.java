/*
 * Links platform network state and a native stats collector to StatsUploader. A network change
 * arrives through onNetworkChanged and is reduced to a WIFI or WWAN type, a connected flag and
 * four carrier codes, which go to setNetworkStateNative. collectStats pulls feeds for the stored
 * auth token and a fresh session id from collectNativeFeeds and hands them to the uploader.
 * scheduleCollection posts START_STATS_COLLECTION to a private HandlerThread whose messages go to
 * StatsMessageHandler. initialize fills the injected collaborators that collectStats and
 * clearEligibility use, so it must run before either of them.
 */
package com.meltario.freewaysdk.android;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.binding.Injector;
import app.core.util.LogFormatter;
import com.meltario.freewaysdk.android.base.NetworkMonitor;
import com.meltario.freewaysdk.android.base.PreferenceStore;
import com.meltario.freewaysdk.android.base.SdkEvent;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.Utils;

public class StatsManager implements Injector.Component, NetworkMonitor.NetworkListener {
  private static final String logTag =
      LogFormatter.formatMessage(
          LogFormatter.LogModule.SDK_LIB, Utils.decryptHexXor(""));
  /**
   * Gates clearEligibility: listeners are notified only while this is true.
   */
  boolean statsEnabled;
  /**
   * Read by scheduleCollection as seconds and multiplied by 1000 to get the message delay in
   * milliseconds.
   */
  private int intervalSeconds;
  private HandlerThread workerThread;
  private Handler workerHandler;

  private EligibilityManager eligibilityManager;
  private PreferenceStore authStore;
  private NetworkMonitor connectivityMonitor;
  private Context context;

  public enum STAT_TYPE {
    WIFI,
    WWAN
  }

  static final SdkEvent[] actionValues = SdkEvent.values();
  /**
   * Last known network state, written by initialize, applyNetworkState and setNetworkInfo.
   */
  private NetworkMonitor.NetworkState networkInfo;
  /**
   * Field initializers run before the constructor body, so this callback already exists when the
   * constructor builds workerHandler with it.
   */
  private Handler.Callback messageCallback = new StatsMessageHandler(this);

  /**
   * Reused buffer, cleared at the start of each collectStats call before new native feeds are
   * added.
   */
  List<StatsUploader.Feed> pendingFeeds = new ArrayList<StatsUploader.Feed>();

  /**
   * Replaced with the current formatted time on every collectStats call and passed to the native
   * collector with that batch.
   */
  String sessionId = Utils.formatCurrentTime();

  /**
   * Created in the constructor with a reference back to this manager, which it uses to call
   * clearEligibility after an auth failure.
   */
  final StatsUploader uploader;

  /**
   * Removing any queued START_STATS_COLLECTION first keeps at most one pending collection; for
   * example, with intervalSeconds at 30 the new message fires 30000 ms after this call.
   */
  private void scheduleCollection() {
    workerHandler.removeMessages(SdkEvent.START_STATS_COLLECTION.ordinal());

    workerHandler.sendMessageDelayed(
        workerHandler.obtainMessage(SdkEvent.START_STATS_COLLECTION.ordinal()), intervalSeconds * 1000);
  }

  native final void stopServiceNative();

  /**
   * The HandlerThread is started before getLooper is called, because getLooper returns null for a
   * thread that is not running and the Handler would then have no looper.
   */
  public StatsManager(Context context) {
    this.context = context;
    workerThread =
        new HandlerThread("Stats Uploader Thread");
    workerThread.start();
    workerHandler = new Handler(workerThread.getLooper(), messageCallback);
    uploader = new StatsUploader(context , this);
  }

  /**
   * Passes null to the eligibility listeners, and does so only while statsEnabled is true.
   */
  public void clearEligibility() {
    if (statsEnabled) {
      eligibilityManager.notifyListeners(null);
    }
  }

  public boolean isStatsEnabled() {
    return statsEnabled;
  }

  /**
   * Resolves the monitor, eligibility manager and preference store from the Injector and reads the
   * current network state once, before any change events arrive.
   */
  @Override
  public void initialize() {
    connectivityMonitor = Injector.get(NetworkMonitor.class);
    networkInfo = connectivityMonitor.getNetworkState(context);
    eligibilityManager = Injector.get(EligibilityManager.class);
    authStore = Injector.get(PreferenceStore.class);
  }

  /**
   * Any network type other than ConnectivityManager.TYPE_WIFI counts as WWAN. When the state has
   * no carrier info, all four codes are sent as "-1".
   */
  private void applyNetworkState(NetworkMonitor.NetworkState state) {
    networkInfo = state;

    NetworkMonitor.NetworkState.CarrierInfo carrierInfo = networkInfo.getCarrierInfo();

    STAT_TYPE statType =
        (networkInfo.getNetworkType() == ConnectivityManager.TYPE_WIFI)
            ? STAT_TYPE.WIFI
            : STAT_TYPE.WWAN;

    String mcc,
        mnc,
        simMcc,
        simMnc;
    if (carrierInfo != null) {
      mcc = carrierInfo.mcc;
      mnc = carrierInfo.mnc;
      simMcc = carrierInfo.simMcc;
      simMnc = carrierInfo.simMnc;
    } else {
      mcc = simMcc = mnc = simMnc = "-1";
    }

    // The connected flag is true only for ConnectionStatus.CONNECTED; every other status is sent
    // as false.
    setNetworkStateNative(statType, networkInfo.getStatus() == NetworkMonitor.ConnectionStatus.CONNECTED, mcc, mnc, simMcc, simMnc);
  }


  @Override
  public void onNetworkChanged(Intent intent, NetworkMonitor.NetworkState state) {
    applyNetworkState(state);
  }

  /**
   * Stores the state only and, unlike applyNetworkState, does not push it to the native layer.
   */
  public void setNetworkInfo(NetworkMonitor.NetworkState state) {
    networkInfo = state;
  }

  /**
   * Each run starts a new session id, asks the native collector for feeds tied to the stored auth
   * token, and queues any it returns with the uploader. When forceCollect is true it also re-arms
   * the delayed START_STATS_COLLECTION message.
   */
  private void collectStats(boolean forceCollect) {
    pendingFeeds.clear();
    sessionId = Utils.formatCurrentTime();

    StatsUploader.Feed[] feedArray = null;

    String authToken = authStore.getString(PreferenceStore.SettingKey.AUTH_TOKEN);
    feedArray = collectNativeFeeds(authToken, sessionId);
    // A null or empty native result leaves pendingFeeds empty, so the uploader is skipped and only
    // a log line is written.
    if (feedArray != null && feedArray.length > 0) {
      pendingFeeds.addAll(Arrays.asList(feedArray));
    }

    if (!pendingFeeds.isEmpty()) uploader.addFeeds(pendingFeeds);
    else Logger.info(logTag, "");

    if (forceCollect) scheduleCollection();
  }

  private native void setNetworkStateNative(
      STAT_TYPE statType, boolean isConnected, String mcc, String mnc, String simMcc, String simMnc);

  private native StatsUploader.Feed[] collectNativeFeeds(String authToken, String sessionId);

  public void onCollectionChanged(boolean enabled) {}

  public void release() {}
}
