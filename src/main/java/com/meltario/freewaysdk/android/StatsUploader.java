/*
 * Buffers usage feeds as JSON under usageLock, keyed by feedKey, and writes the whole buffer to
 * PreferenceStore after each batch. start schedules UploadTask at a fixed rate on a one-thread
 * executor; uploadNow and stop(true) run it on the caller's thread through DirectExecutor. Each
 * run snapshots and clears the buffer, then mergeUsage consolidates the snapshot and
 * buildUploadBody wraps it as the upload body. A failed send merges the snapshot back into the
 * buffer. stop shuts the executor down and nulls it, and the next start creates a new one.
 */
package com.meltario.freewaysdk.android;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.binding.Injector;
import net.jalvovia.client.Response;
import net.jalvovia.client.ResponseHandler;
import app.core.util.LogFormatter;
import com.meltario.freewaysdk.android.base.PreferenceStore;
import com.meltario.freewaysdk.android.base.SdkTimings;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.Utils;
import com.meltario.freewaysdk.android.web.WebRequests;

public class StatsUploader {
  /**
   * One-thread scheduled pool; stop shuts it down and sets it to null, and start replaces it when
   * it is null or shut down.
   */
  private ScheduledExecutorService executor;
  private ScheduledFuture<?> flushFuture;
  private final StatsManager statsManager;
  /**
   * From SdkTimings in start, used as both the initial delay and the period, in seconds.
   */
  private int intervalSeconds;
  private DirectExecutor directExecutor;
  private final Context context;
  /**
   * Raw buffer shaped as feedKey -> {"feeds": [feed objects]}. It is read and written under
   * usageLock in addFeeds, mergeSavedUsage and UploadTask.run.
   */
  private JSONObject usageStats = new JSONObject();
  private LinkedHashMap<String, Integer> feedGroups = new LinkedHashMap<>();
  private final Object usageLock = new Object();
  /**
   * Feeds store usageType and networkType as ordinals; these cached arrays turn those numbers back
   * into enum constants. An ordinal outside the array range throws ArrayIndexOutOfBoundsException.
   */
  private static UsageType[] usageTypeValues = UsageType.values();
  private static StatsManager.STAT_TYPE[] statTypeValues = StatsManager.STAT_TYPE.values();

  private static final String logTag =
      LogFormatter.formatMessage(
          LogFormatter.LogModule.SDK_LIB, Utils.decryptHexXor(""));

  /**
   * Each key names the array that holds one usage type's per-category totals in a consolidated
   * connection entry.
   */
  private enum UsageType {
    SPONSORED("sponsoredUsage"),
    DIRECT_SPONSORED("directSponsoredUsage"),
    NON_SPONSORED("nonSponsoredUsage");

    private UsageType(String key) {
      this.usageKey = key;
    }

    private String usageKey;

    public String getKey() {
      return usageKey;
    }
  }

  public StatsUploader(Context context ,StatsManager statsManager) {
    this.statsManager = statsManager;
    this.context =context;
    executor = Executors.newScheduledThreadPool(1);
    directExecutor=new DirectExecutor();

  }

  /**
   * Replaces the in-memory buffer with the persisted one. If parsing fails, the stack trace is
   * printed and the current buffer stays.
   */
  private void loadSavedUsage() {

    PreferenceStore store = Injector.get(PreferenceStore.class);

    String savedUsage = null;
    savedUsage = store.getString(PreferenceStore.SettingKey.SAVED_USAGE_STATS);
    if (!TextUtils.isEmpty(savedUsage)) {
      try {
        usageStats = new JSONObject(savedUsage);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Clears both the in-memory buffer and the persisted copy; saveUsage(null) stores null.
   */
  private void resetUsage() {

    usageStats = new JSONObject();
    saveUsage(null);
  }

  /**
   * Runs the upload on this thread, then merges whatever is persisted into the buffer and saves
   * the result. After a failed send, the batch merged back in memory is written to the store here.
   */
  public void uploadNow() {
    UploadTask uploadTask = new UploadTask();
    directExecutor.execute(uploadTask);
    PreferenceStore store = Injector.get(PreferenceStore.class);
    String savedUsage = null;
    savedUsage = store.getString(PreferenceStore.SettingKey.SAVED_USAGE_STATS);
    mergeSavedUsage(savedUsage);
    saveUsage(usageStats);
  }

  /**
   * Cancelling an earlier future first keeps a single schedule; with an interval of 60, the first
   * upload runs 60 s after this call and then every 60 s.
   */
  public void start() {
    intervalSeconds = SdkTimings.getPollInterval();

    if (null == executor || executor.isShutdown()) {
      executor = Executors.newScheduledThreadPool(1);
    }

    if (null != flushFuture) {
      flushFuture.cancel(true);
      flushFuture = null;
    }

    loadSavedUsage();

    UploadTask uploadTask = new UploadTask();
    flushFuture =
        executor.scheduleAtFixedRate(
            uploadTask, intervalSeconds, intervalSeconds, TimeUnit.SECONDS);
  }

  /**
   * A null object stores null, which removes the saved usage.
   */
  private void saveUsage(JSONObject obj) {

    PreferenceStore store = Injector.get(PreferenceStore.class);

    String dataToSave = null;
    if (obj != null) {
      dataToSave = obj.toString();
    }
    store.setString(PreferenceStore.SettingKey.SAVED_USAGE_STATS, dataToSave);
  }

  /**
   * Consolidates the raw buffer for upload. For each feedKey, feeds are grouped into entries by
   * connection info; inside an entry by usage type, then by category; and the bytes of each
   * category are summed into one entry. The output is feedKey -> [{statsInfo, sponsoredUsage,
   * nonSponsoredUsage, directSponsoredUsage}]. result is created only when the first key is seen,
   * so an input with no keys returns null.
   */
  private JSONObject mergeUsage(JSONObject usage) throws JSONException {
    JSONObject result = null;
    Iterator<String> feedKeys = usage.keys();

    while (feedKeys.hasNext()) {
      if (result == null) {
        result = new JSONObject();
      }
      String feedKey = feedKeys.next();
      JSONObject feedBasket = usage.getJSONObject(feedKey);
      JSONArray feedList = feedBasket.getJSONArray("feeds");
      JSONArray consolidatedStats = new JSONArray();
      for (int i = 0; i < feedList.length(); i++) {
        JSONObject aFeed = feedList.getJSONObject(i);
        long inputBytes = 0, outputBytes = 0;
        // A feed without networkType reads as 0, which maps to WIFI.
        StatsManager.STAT_TYPE connectionType = statTypeValues[aFeed.optInt("networkType")];
        int mcc = aFeed.optInt("", -1);
        int mnc = aFeed.optInt("", -1);
        boolean isRoaming = aFeed.optBoolean(CONNECTION_DICT_IS_ROAMING, false);
        // If a feed has no network code, optInt falls back to the value read for mcc or mnc. A
        // stored numeric string is parsed to an int.
        int networkMcc = aFeed.optInt(CONNECTION_DICT_NETWORK_MCC, mcc);
        int networkMnc = aFeed.optInt(CONNECTION_DICT_NETWORK_MNC, mnc);
        UsageType usageType = usageTypeValues[aFeed.optInt("usageType")];
        String feedCategory = aFeed.optString("");
        inputBytes += aFeed.optLong("inBytes", 0);
        outputBytes += aFeed.optLong("outBytes", 0);
        String stampTime = aFeed.optString("timeStamp");
        JSONObject connnectionInfo = new JSONObject();
        putConnectionInfo(
            connnectionInfo,
            connectionType,
            mcc,
            mnc,
            networkMcc,
            networkMnc,
            isRoaming);
        // Finds an existing entry whose statsInfo serializes to the same string as this feed's.
        // Both objects are built by putConnectionInfo, which puts keys in the same order.
        boolean isConnectionTypeFound = false;
        JSONObject connnectionStatsValue = null;
        for (int j = 0; j < consolidatedStats.length(); j++) {
          connnectionStatsValue = consolidatedStats.optJSONObject(j);
          if (connnectionStatsValue != null) {
            JSONObject statsInfo = connnectionStatsValue.optJSONObject(CONNECTION_DICT);
            if (statsInfo != null) {
              String consolidatedConnectionInfo = statsInfo.toString();
              if (!TextUtils.isEmpty(consolidatedConnectionInfo))
                if (consolidatedConnectionInfo.equals(connnectionInfo.toString())) {
                  isConnectionTypeFound = true;
                  break;
                }
            }
          }
        }
        // A new connection entry starts with an empty array for each of the three usage types.
        if (!isConnectionTypeFound) {
          connnectionStatsValue = new JSONObject();
          connnectionStatsValue.put(CONNECTION_DICT, connnectionInfo);
          consolidatedStats.put(connnectionStatsValue);
          connnectionStatsValue.put(UsageType.SPONSORED.getKey(), new JSONArray());
          connnectionStatsValue.put(UsageType.NON_SPONSORED.getKey(), new JSONArray());
          connnectionStatsValue.put(UsageType.DIRECT_SPONSORED.getKey(), new JSONArray());
        }

        JSONArray usageSponsor = null;
        if (usageType == UsageType.SPONSORED) {
          usageSponsor = connnectionStatsValue.optJSONArray("sponsoredUsage");
        } else if (usageType == UsageType.DIRECT_SPONSORED) {
          usageSponsor = connnectionStatsValue.optJSONArray("directSponsoredUsage");
        } else if (usageType == UsageType.NON_SPONSORED) {
          usageSponsor = connnectionStatsValue.optJSONArray("nonSponsoredUsage");
        }
        if (usageSponsor == null) {
          usageSponsor = new JSONArray();
          connnectionStatsValue.put(usageType.getKey(), usageSponsor);
        }

        // Each usage array holds a single object at index 0 that maps category to an array of
        // totals.
        JSONObject catJson = usageSponsor.optJSONObject(0);
        if (catJson == null) {
          catJson = new JSONObject();
          usageSponsor.put(catJson);
        }

        Iterator<String> itr = catJson.keys();
        boolean isCategroyFound = false;
        JSONArray catValue = null;
        while (itr.hasNext()) {
          String catKey = itr.next();
          if (TextUtils.equals(feedCategory, catKey)) {
            catValue = catJson.getJSONArray(feedCategory);
            isCategroyFound = true;
            break;
          }
        }
        if (!isCategroyFound) {
          catValue = new JSONArray();
          catJson.put(feedCategory, catValue);
        }
        // Adds every existing total for this category to the feed's bytes. When there was more
        // than one, the array is replaced by a new one so the category keeps exactly one entry.
        // For example, an existing 100 in / 40 out plus a feed of 10 in / 5 out gives 110 / 45
        // with this feed's timestamp.
        JSONObject catValueJson = null;
        if (catValue.length() > 0) {
          for (int j = 0; j < catValue.length(); j++) {
            catValueJson = catValue.optJSONObject(j);
            if (catValueJson != null) {
              inputBytes += catValueJson.optLong("inBytes");
              outputBytes += catValueJson.optLong("outBytes");
            }
          }
          if (catValue.length() > 1) {
            catValue = new JSONArray();
            catJson.put(feedCategory, catValue);
            catValueJson = null;
          } else {
            catValueJson = catValue.optJSONObject(0);
          }
        }
        if (catValueJson == null) {
          catValueJson = new JSONObject();
          catValue.put(catValueJson);
        }
        catValueJson.put("inBytes", inputBytes);
        catValueJson.put("outBytes", outputBytes);
        catValueJson.put("timestamp", stampTime);
      }
      // Overwrites the key's raw {"feeds": [...]} with the consolidated array; the input object is
      // not changed.
      result.put(feedKey, consolidatedStats);
    }
    return result;
  }

  /**
   * A null batch is ignored, and feeds with a null or empty feedKey are skipped. Each other feed
   * becomes a raw JSON object appended to its bucket's "feeds" array, with enums stored as
   * ordinals. An exception, such as a null usageType or networkType, drops only that feed. The
   * whole buffer is saved once after the loop, inside the lock.
   */
  public void addFeeds(List<Feed> batch) {
    if (batch == null) return;

    synchronized (usageLock) {
      for (Feed f : batch) {
        if (f != null && !TextUtils.isEmpty(f.feedKey)) {
          try {

            JSONObject bucket = usageStats.optJSONObject(f.feedKey);
            if (bucket == null) {
              bucket = new JSONObject();
            }

            JSONArray feeds = bucket.optJSONArray("feeds");
            if (feeds == null) {
              feeds = new JSONArray();
              bucket.put("feeds", feeds);
            }

            JSONObject j = new JSONObject();
            j.put("inBytes", f.inBytes);
            j.put("outBytes", f.outBytes);
            j.put("timeStamp", f.timeStamp);
            j.put("", f.category);
            j.put("usageType", f.usageType.ordinal());
            j.put("", f.subCategory);
            j.put("", f.detail);
            j.put("networkType", f.networkType.ordinal());
            j.put(CONNECTION_DICT_IS_ROAMING, f.isRoaming);
            j.put(CONNECTION_DICT_NETWORK_MCC, f.networkMcc);
            j.put(CONNECTION_DICT_NETWORK_MNC, f.networkMnc);
            feeds.put(j);
            // A newly created bucket reaches usageStats only through this put, so a feed that
            // throws before this line never adds its bucket.
            usageStats.put(f.feedKey, bucket);

          } catch (JSONException e) {
            e.printStackTrace();
          } catch (NullPointerException npe) {
            npe.printStackTrace();
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
      saveUsage(usageStats);
    }
  }

  /**
   * An empty or null string is ignored. A key not in the buffer is copied over whole. For a key
   * already present, each saved feed is appended unless its JSON string appears inside the old
   * feeds array's string; that string is taken once before appending, so repeated feeds within the
   * saved data are all added. A JSONException stops the merge, keeping the keys merged so far.
   */
  private void mergeSavedUsage(String usage) {
    if (!TextUtils.isEmpty(usage)) {
      synchronized (usageLock) {
        try {
          JSONObject savedObj = new JSONObject(usage);
          if (usageStats == null) {
            usageStats = savedObj;
          } else {
            Iterator<String> iter = savedObj.keys();
            boolean isFound = false;
            JSONArray oldJsonArray = null;
            JSONArray newJsonArray = null;
            String key = null;
            while (iter.hasNext()) {
              key = iter.next();
              // Merge into the existing bucket only when this key is already tracked
              isFound = usageStats.has(key);
              if (isFound) {
                oldJsonArray = usageStats.getJSONObject(key).getJSONArray("feeds");
                String oldJSONString = "";
                if (oldJsonArray != null) {
                  oldJSONString = oldJsonArray.toString();
                }
                newJsonArray = savedObj.getJSONObject(key).getJSONArray("feeds");
                for (int i = 0; i < newJsonArray.length(); i++) {
                  JSONObject stat = newJsonArray.getJSONObject(i);
                  if (!oldJSONString.contains(stat.toString())) {
                    oldJsonArray.put(stat);
                  }
                }
              } else {
                usageStats.put(key, savedObj.get(key));
              }
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * cancel(true) interrupts a running upload, which sendPayload catches as InterruptedException.
   * Setting executor to null makes start build a new one. With uploadSynchronously, the final
   * upload runs on this thread.
   */
  public void stop(boolean uploadSynchronously) {

    if (flushFuture != null) flushFuture.cancel(true);

    if (executor != null) {
      executor.shutdownNow();
      executor = null;
    }

    if (uploadSynchronously) uploadNow();
  }

  /**
   * Key under which each consolidated entry stores its connection info; the same object is
   * compared by string to group feeds.
   */
  private static final String CONNECTION_DICT = "statsInfo";
  private static final String CONNECTION_DICT_CONNECTION_TYPE = "connectionType";
  private static final String CONNECTION_DICT_IS_ROAMING = "isRoaming";
  private static final String CONNECTION_DICT_NETWORK_MCC = "networkMcc";
  private static final String CONNECTION_DICT_NETWORK_MNC = "networkMNc";
  private static final String ROAMING_DICT = "roamingInfo";

  /**
   * WIFI is written as "WLAN" and anything else as "WWAN". Only WWAN adds carrier codes and
   * roaming data, so WIFI feeds that differ only in those values fall into the same entry. A null
   * target does nothing.
   */
  private void putConnectionInfo(
      JSONObject connectionInfo,
      StatsManager.STAT_TYPE type,
      int mcc,
      int mnc,
      int networkMcc,
      int networkMnc,
      boolean isRoaming)
      throws JSONException {
    if (connectionInfo == null) {
      return;
    }
    String connectionType = "WWAN";
    if (type == StatsManager.STAT_TYPE.WIFI) {
      connectionType = "WLAN";
    }
    connectionInfo.put(CONNECTION_DICT_CONNECTION_TYPE, connectionType);
    if (type == StatsManager.STAT_TYPE.WWAN) {
      connectionInfo.put("", mcc);
      connectionInfo.put("", mnc);
      JSONObject roamingInfo = buildRoamingInfo(networkMcc, networkMnc, isRoaming);
      if (roamingInfo != null) {
        connectionInfo.put(ROAMING_DICT, roamingInfo);
      }
    }
  }

  /**
   * Returns null unless roaming, so a non-roaming WWAN entry has no roamingInfo key.
   */
  private JSONObject buildRoamingInfo(int networkMcc, int networkMnc, boolean isRoaming)
      throws JSONException {
    JSONObject jsonResult = null;
    if (isRoaming) {
      jsonResult = new JSONObject();
      jsonResult.put(CONNECTION_DICT_IS_ROAMING, isRoaming);
      jsonResult.put("", networkMcc);
      jsonResult.put("", networkMnc);
    }
    return jsonResult;
  }

  /**
   * Immutable record of one usage sample, built by the native collector and turned into raw JSON
   * by addFeeds.
   */
  public static class Feed implements Serializable {
    private static final long serialVersionUID = 1L;
    final StatsManager.STAT_TYPE networkType;
    final long inBytes;
    final long outBytes;
    final String timeStamp;
    final boolean isRoaming;
    final String networkMcc;
    final String networkMnc;
    final String category;
    final String subCategory;
    final String detail;
    final UsageType usageType;
    final String feedKey;

    /**
     * Constructor parameters are not in field order: category comes after usageType, which is an
     * ordinal converted through usageTypeValues and throws if it is out of range.
     */
    public Feed(
        StatsManager.STAT_TYPE networkType,
        long inBytes,
        long outBytes,
        String timeStamp,
        boolean isRoaming,
        String networkMcc,
        String networkMnc,
        String subCategory,
        String detail,
        int usageType,
        String category,
        String feedKey) {
      super();
      this.networkType = networkType;
      this.inBytes = inBytes;
      this.outBytes = outBytes;
      this.timeStamp = timeStamp;
      this.isRoaming = isRoaming;
      this.networkMcc = networkMcc;
      this.networkMnc = networkMnc;
      this.category = category;
      this.subCategory = subCategory;
      this.detail = detail;
      this.usageType = usageTypeValues[usageType];
      this.feedKey = feedKey;
    }
  }

  /**
   * One upload pass. usageBatch holds the snapshot taken in run and is the JSON that sendPayload
   * uploads.
   */
  private class UploadTask implements Runnable {
    private JSONObject usageBatch = null;

    public UploadTask() {}

    /**
     * Returns true only on HTTP 200. With no stored auth token it clears eligibility and returns
     * false without sending. On 401 it also clears eligibility. Any other code, or an interrupt,
     * is logged with the request and any error body before returning false.
     */
    private boolean sendPayload() {
      String payloadDescription = null;
      int uploadStatusCode = -1;
      String requestPayload = null;
      PreferenceStore preferences = Injector.get(PreferenceStore.class);
      String storedAuthToken = preferences.getString(PreferenceStore.SettingKey.AUTH_TOKEN);
      try {

        if (storedAuthToken == null) {
          Logger.error(logTag, "","uploadStats=>uploadStats api is not called due to accessToken null so going to send onAccessTokenExpired callback");
          statsManager.clearEligibility();
          return false;
        }
        try {
          requestPayload = buildUploadBody(usageBatch);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        if (requestPayload != null) {
          Logger.info(logTag, "", requestPayload.toString());
        }

        long startTime = System.currentTimeMillis();

        Response response = WebRequests.send(requestPayload, true);
        long endTime = System.currentTimeMillis();

        uploadStatusCode = response != null ? response.code : -1;
        if (response.result != null && response.result.data != null) {
          if (response.type != ResponseHandler.ResponseType.SUCCESS) {
            payloadDescription = ((JSONObject) response.result.data).toString();
          }
        }
        if (response.code == 200) {
          return true;
        } else if (response.code == 401) {
          statsManager.clearEligibility();
        }

      } catch (InterruptedException e) {
        // An InterruptedException comes from WebRequests.send, for example when stop cancels the
        // future with interruption.
        if (e.getMessage() != null) payloadDescription = e.getMessage();
        else payloadDescription = "exception is thrown";
        Logger.logException(e);
      }
      if (uploadStatusCode != 200) {
        String failureMessage =
            "uploadStats=>uploadStats api is failed. request: " + requestPayload
                + " ,response: " + payloadDescription
                + " , httpStatus " + uploadStatusCode;
        Logger.error(logTag, "", failureMessage);
      }
      return false;
    }

    @Override
    public void run() {

      // Copies the buffer through a JSON string round trip and clears memory and store under the
      // lock. The network call then runs outside the lock, so addFeeds is not blocked during the
      // send.
      synchronized (usageLock) {
        try {
          usageBatch = new JSONObject(usageStats.toString());
          resetUsage();
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      // An empty snapshot means nothing is sent. On failure the snapshot is merged back into the
      // buffer so it goes with the next upload.
      if (usageBatch != null && usageBatch.keys().hasNext()) {
        if (!sendPayload()) {
          Logger.info(logTag, "");
          mergeSavedUsage(usageBatch == null ? null : usageBatch.toString());
          usageBatch = new JSONObject();
        } else {
          usageBatch = new JSONObject();
        }
      }
    }

    /**
     * Consolidates the snapshot and wraps it as {"usage": ...}. It returns null when mergeUsage
     * finds no keys.
     */
    private String buildUploadBody(JSONObject usage) throws JSONException {

      usage = mergeUsage(usage);

      String body = null;
      JSONObject json = null;
      if (usage != null) {
        json = new JSONObject();
        json.put("usage", usage);
        body = json.toString();
      }
      return body;
    }
  }

  /**
   * Runs each command on the calling thread, so uploadNow blocks until the network call finishes.
   */
  private class DirectExecutor implements Executor {
    @Override
    public void execute(Runnable command) {
      command.run();
    }
  }
}
