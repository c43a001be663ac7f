/*
 * Collects analytics events from the app, adds standard fields to each one, and routes it to a
 * Freeway upload queue, CleverTap and Appsee; AppsFlyer is reached through a separate method.
 * trackEvent drives the flow. populateEventData fills the attribute map and picks an upload
 * trigger, the map is snapshotted to JSON for the Freeway queue, and then internal keys are
 * trimmed for the other sinks. A persisted JSON map of event names decides whether an event counts
 * as first-time, and a first-time event is uploaded at once. Otherwise checkUploadTimers paces
 * queued uploads, and CleverTap events wait in pendingEvents until a CleverTap id exists.
 * initialize must run before any tracking call, because it sets the store, config and queue that
 * the other methods use.
 */
package com.meltario.freeway.android.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.ConfigParamController;
import com.meltario.freeway.android.AppseeManager;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.common.DateTimeUtils;
import com.meltario.freeway.android.endpoints.ApiEndpoints;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.DeviceId;
import app.core.util.LogFormatter;
import app.core.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MetricsTracker implements Injector.Component {

    protected static final String logTag = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "FreewayMetricsTracker");
    /**
     * Year-month-day, a literal T, the time of day to milliseconds and a literal Z; every
     * timestamp field populated below uses this pattern.
     */
    private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * When set, API events are sent even if the clevertapApiLog config is off
     */
    private static boolean shouldSendApiEvent = false;
    /**
     * 5 * 60 * 1000 = 300,000 ms, the minimum gap between immediate and timer-based uploads in
     * checkUploadTimers.
     */
    private final long shortUploadIntervalMillis = 5 * 60 * 1000;// In millis
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, the minimum gap between accumulate-based uploads in
     * checkUploadTimers.
     */
    private final long accumulateUploadIntervalMillis = 30 * 60 * 1000;// In millis
    private Context context;
    private ConfigParamController featureConfig;
    /**
     * Zero means the next checkUploadTimers call uploads at once; setUploadEnabled(true) and
     * resetUploadTimers set it back to zero.
     */
    private long lastShortUploadTime = 0;
    /**
     * Zero means no accumulate window has started yet; the first check only starts the window and
     * does not upload.
     */
    private long lastAccumulateUploadTime = 0;
    // Per event name: the target it was saved with, or All once it was saved more than once
    private JSONObject atLeastOnceSentEvents;
    /**
     * Created in initialize; holds the Freeway queue and forwards events to the CleverTap and
     * Appsee sinks. It is null before initialize, which the profile methods check for.
     */
    private EventQueue eventUploader;
    private PreferenceHelper localStore;
    /**
     * Gates only uploadEvents; while this is false, events are still queued for Freeway and still
     * sent to the other sinks.
     */
    private boolean canUploadEvents = false;
    /**
     * CleverTap events waiting for a CleverTap id, keyed by event name, each list in arrival
     * order; the maps held here are already stripped of internal keys.
     */
    private Map<String, List<Map<String, Object>>> pendingEvents = new HashMap<>();

    public enum OnboardingStep {
        PERMISSION,
        TUTORIAL,
        ENTER_PHONE_NO,
        ENTERED_PHONE_NO,
        WELCOME
    }

    public enum ToggleState {
        open,
        close
    }

    public enum NetworkType {
        WWAN_SPON,
        WWAN_NONSPON,
        WLAN_SPON,
        WLAN_NONSPON
    }

    public enum ActivationMode {
        MANUAL, API, INVALID_HASH
    }

    public enum VerificationType {
        PhoneVerification, PurchaseVerification
    }

    /**
     * Returns true unless the stored value for the event is All, compared ignoring case. An event
     * first saved with another target therefore counts as unsent once more, and only its second
     * save turns the value into All; see markEventSent. Locks the object markEventSent writes
     * under, so initialize must have set it first.
     */
    private boolean hasNotBeenSent(EventType event) {
        synchronized (atLeastOnceSentEvents) {
            // optString gives an empty string for a name never saved, and that never equals All,
            // so unknown events count as first-time.
            String loggedFor = atLeastOnceSentEvents.optString(event.toString());
            return !EventTarget.All.toString().equalsIgnoreCase(loggedFor);
        }
    }

    /**
     * The same removal as removeInternalKeys, done in place on the map that then goes to CleverTap
     * or the pending queue.
     */
    private void stripEventKeys(Map<String, Object> attributes) {

        removeEventKeys(attributes, true);

    }

    /**
     * A null or empty map yields an empty JSON object. The object gets the map's current entries,
     * so keys removed from the map later stay in the JSON.
     */
    private JSONObject toJsonObject(Map<String, Object> attributes) throws JSONException {

        JSONObject jsonObject = new JSONObject();
        if (attributes != null && attributes.size() > 0) {
            for (String key : attributes.keySet()) {
                Object val = attributes.get(key);
                // Null values become empty strings, because JSONObject.put with a null value
                // removes the key instead of storing it, and the field would then be missing.
                if (val == null) {
                    val = "";
                }
                jsonObject.put(key, val);

            }
        }
        return jsonObject;
    }

    /**
     * Reads the map that markEventSent persists. Text that is missing, empty or not valid JSON
     * leaves an empty map, so the field is never null after this runs.
     */
    private void loadAtLeastOnceSentEvents() {

        try {
            String eventsData = localStore.getStringValue(PreferenceHelper.PrefKey.ATLEAST_ONCE_SENT_EVENT_NAME, true);
            if (!TextUtils.isEmpty(eventsData)) {
                atLeastOnceSentEvents = new JSONObject(eventsData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (atLeastOnceSentEvents == null) {
            atLeastOnceSentEvents = new JSONObject();
        }

    }

    /**
     * Sends every queued CleverTap event and then empties the queue, all under the queue's lock,
     * so queuePendingEvent cannot add to a list in the middle of a send. Within one event name,
     * events go out in arrival order; the order across names follows HashMap iteration, not
     * arrival.
     */
    private void flushPendingEvents() {
        if (pendingEvents != null) {
            synchronized (pendingEvents) {
                if (pendingEvents.size() > 0) {
                    Set<String> eventTypes = pendingEvents.keySet();
                    for (String type : eventTypes) {
                        List<Map<String, Object>> events = pendingEvents.get(type);
                        for (Map<String, Object> attr : events) {
                            eventUploader.pushCleverTapEvent(attr, type);
                        }
                    }
                    // Clearing after the loop rather than inside it avoids changing the key set
                    // while it is being iterated.
                    pendingEvents.clear();
                }
            }
        }
    }

    /**
     * The order of steps matters. loadAtLeastOnceSentEvents reads from localStore, and
     * setupDestination hands localStore, context and the new queue to EventQueue.init, so both
     * calls must come after the fields above are set. The queue starts with destination All.
     */
    @Override
    public void initialize() {

        this.context = AppContext.getContext();
        this.localStore = Injector.get(PreferenceHelper.class);
        this.featureConfig = Injector.get(ConfigParamController.class);
        loadAtLeastOnceSentEvents();
        this.eventUploader = new EventQueue();
        setupDestination(EventTarget.All);

    }

    /** True once initialize has run. */
    public boolean isInitialized() {
        return context != null;
    }

    public void release() {

    }

    /**
     * Removes the event code, event name and device info keys; trackEvent applies this to what it
     * sends to Appsee.
     */
    private void removeInternalKeys(Map<String, Object> attributes) {
        if (attributes.containsKey(EventField.event.toString())) {
            attributes.remove(EventField.event.toString());
        }

        if (attributes.containsKey(EventField.eventName.toString())) {
            attributes.remove(EventField.eventName.toString());
        }

        if (attributes.containsKey(EventField.deviceInfo.toString())) {
            attributes.remove(EventField.deviceInfo.toString());
        }
    }

    /**
     * Meant to be called repeatedly. The short check uploads immediate and then timer-based events
     * when the short timer is zero or 300,000 ms have passed. For example, with the last short
     * upload at 1,000,000 ms, a call at 1,200,000 sees a gap of 200,000 and does nothing, while a
     * call at 1,300,000 sees 300,000 and uploads.
     */
    public void checkUploadTimers() {
        long currentTime = System.currentTimeMillis();

        if (lastShortUploadTime == 0 || (currentTime - lastShortUploadTime) >= shortUploadIntervalMillis) {
            lastShortUploadTime = currentTime;
            uploadEvents(EventTrigger.ImmediateEvents);
            uploadEvents(EventTrigger.TimerBasedEvents);
        }
        // The accumulate check works in windows. The first call after a reset only records the
        // time, and accumulate-based events go out on a later call at least 1,800,000 ms after
        // that.
        if (lastAccumulateUploadTime == 0 || (currentTime - lastAccumulateUploadTime) >= accumulateUploadIntervalMillis) {

            if (lastAccumulateUploadTime != 0) {
                uploadEvents(EventTrigger.AccumulateBasedEvents);
            }
            lastAccumulateUploadTime = currentTime;

        }
    }

    /**
     * Records the event as sent and writes the whole map to preferences on every call, inside the
     * lock, so the stored text always matches the map.
     */
    private void markEventSent(EventType event, EventTarget target) {
        Logger.info(logTag, "saving event: " + event + " in mAtleastOnceSentEventJSONObject object");
        try {
            synchronized (atLeastOnceSentEvents) {
                // For example, the first save of FREEWAY_LAUNCH with target Freeway stores Freeway
                // and a second save stores All. A first save with target All stores All directly,
                // so trackEvent with the default target treats an event as first-time only once.
                atLeastOnceSentEvents.put(event.toString(), atLeastOnceSentEvents.has(event.toString()) ? EventTarget.All.toString() : target.toString());
                localStore.storeString(PreferenceHelper.PrefKey.ATLEAST_ONCE_SENT_EVENT_NAME, atLeastOnceSentEvents.toString(), true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With both timers at zero, the next checkUploadTimers uploads immediate and timer-based
     * events and starts a new accumulate window without uploading accumulate-based ones.
     */
    public void resetUploadTimers() {
        lastShortUploadTime = lastAccumulateUploadTime = 0;
    }

    /**
     * CleverTap must be enabled for any event; an API event also needs the static
     * shouldSendApiEvent flag or the clevertapApiLog config. Boolean.valueOf is true only for the
     * text true, ignoring case, and is false for null.
     */
    private boolean shouldLogApiEvent(String eventType) {
        boolean shouldIt = AppUtils.isClevertapEnabled(featureConfig);
        if (shouldIt && EventType.API.name().equals(eventType)) {
            shouldIt = shouldSendApiEvent
                    || (featureConfig != null && Boolean.valueOf(featureConfig.getConfig(ConfigParamController.ConfigKey.clevertapApiLog)));
        }
        return shouldIt;
    }

    /**
     * Re-runs EventQueue.init with the stored preferences and context, so initialize must have set
     * both first.
     */
    public void setupDestination(EventTarget type) {
        eventUploader.init(localStore, context, type);
    }

    /**
     * Enabling zeroes only the short timer, so the next checkUploadTimers uploads immediate and
     * timer-based events at once; the accumulate window keeps its time.
     */
    public void setUploadEnabled(boolean value) {
        canUploadEvents = value;
        if (value) {
            lastShortUploadTime = 0;
        }
    }

    /**
     * Uploads only the queued events for the given trigger, and only when uploads are enabled here
     * and Freeway events are enabled in config; otherwise the call only logs.
     */
    public void uploadEvents(EventTrigger eventType) {

        Logger.info(logTag, "uploadEventsToServer:: canUploadEventsToServer: " + canUploadEvents + ", EventType: " + eventType);
        if (canUploadEvents && AppUtils.isFreewayEventEnabled(featureConfig)) {
            eventUploader.uploadEvents(eventType);
        }

    }

    /**
     * Static, so the flag is shared by every instance and read by both shouldLogApiEvent and
     * shouldSendToAppsee. The log line prints the old value before the new one.
     */
    public static void setShouldSendApiEvent(boolean shouldSendApiEventForExternalAuthentication) {
        Logger.info(logTag, " mShouldSendApiEventForExternalAuthentication :: " + shouldSendApiEvent
                + " shouldSendApiEvent :: " + shouldSendApiEventForExternalAuthentication);
        shouldSendApiEvent = shouldSendApiEventForExternalAuthentication;
    }

    /**
     * Routes to all sinks; the caller's map is filled and trimmed in place, as described for the
     * three-argument overload.
     */
    public void trackEvent(EventType event, Map<String, Object> attributes) {
        trackEvent(event, attributes, EventTarget.All);

    }

    /**
     * With no attributes, populateEventData creates a fresh map.
     */
    public void trackEvent(EventType event) {
        trackEvent(event, null, EventTarget.All);
    }

    /**
     * Does nothing when CleverTap is off or before initialize has created the queue.
     */
    public void pushProfileData(Map<String, Object> profile) {
        if (AppUtils.isClevertapEnabled(featureConfig) && eventUploader != null) {
            eventUploader.pushProfile(profile);
        }

    }

    /**
     * JSON variant of the map overload, under the same two checks.
     */
    public void pushProfileData(JSONObject profile) {
        if (AppUtils.isClevertapEnabled(featureConfig) && eventUploader != null) {
            eventUploader.pushProfileJson(profile);
        }

    }

    /**
     * Only the AppsFlyer target sends; every other target falls to the default branch and does
     * nothing. An empty name or disabled AppsFlyer also skips the call. The map is passed as
     * given, without the fields that populateEventData adds.
     */
    public void sendToAppsFlyer(String eventName, Map<String, Object> eventValue, EventTarget target) {
        switch (target) {
            case AppsFlyer:
                if (!TextUtils.isEmpty(eventName) && AppUtils.isAppsFlyerEnabled()) {
                    Logger.info(logTag, "AppsFlyer event : " + eventName);

                    AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValue);
                }
                break;

            default:
                break;
        }
    }

    /**
     * The caller's map becomes record.attributes itself, so the caller sees the fields added by
     * populateEventData and, on the CleverTap and Appsee paths, the keys removed later. The steps
     * run as fill, snapshot to JSON, check and mark first-time, route by destination, then
     * possibly upload at once. A JSONException stops the remaining steps and only prints the
     * trace.
     */
    public void trackEvent(EventType event, Map<String, Object> attributes, EventTarget destination) {

        try {
            EventRecord record = new EventRecord();
            record.attributes = attributes;
            populateEventData(event, record);

            // The JSON is taken before any key is removed, so the Freeway queue still gets event,
            // eventName and deviceInfo; building it after the routing switch would lose them.
            JSONObject eventJso = toJsonObject(record.attributes);

            boolean neverBeenSent = hasNotBeenSent(event);
            if (neverBeenSent) {
                Logger.info(logTag, "" + event + " call is first time so uploading this event immediate");

                // Marking uses the requested destination, and that decides whether the next call
                // for this event still counts as first-time.
                markEventSent(event, destination);
            }

            Logger.info(logTag, "Event json: " + eventJso.toString());

            switch (destination) {

                case All:
                    // Appsee gets a copy, so its key removal leaves record.attributes untouched
                    // when the CleverTap step below is skipped.
                    if (shouldSendToAppsee(event.toString())) {
                        Map<String, Object> attribute = new HashMap<>();
                        attribute.putAll(record.attributes);
                        removeInternalKeys(attribute);
                        eventUploader.sendEvent(attribute, event.toString());

                    }
                    if (shouldLogApiEvent(event.toString())) {
                        // Stripped in place, so from here on record.attributes, and the caller's
                        // map, lack event, eventName and deviceInfo.
                        stripEventKeys(record.attributes);
                        // Without a CleverTap id the event is queued. Once an id exists, queued
                        // events are flushed first so that they go out before the new one.
                        if (!TextUtils.isEmpty(AppUtils.getCleverTapId(context))) {
                            flushPendingEvents();
                            eventUploader.pushCleverTapEvent(record.attributes, event.toString());
                        } else {
                            queuePendingEvent(event.toString(), record.attributes);
                        }
                    }
                    // Freeway gets the JSON taken before stripping. The event is only queued here,
                    // and it leaves the queue only through uploadEvents.
                    if (AppUtils.isFreewayEventEnabled(featureConfig))
                        eventUploader.addEvent(record.uploadCategory, eventJso, EventTarget.Freeway);
                    break;
                case Freeway:
                    if (AppUtils.isFreewayEventEnabled(featureConfig))
                        eventUploader.addEvent(record.uploadCategory, eventJso, EventTarget.Freeway);
                    break;
                // The same steps as All, without the Freeway queue.
                case CleverTap:
                    if (shouldSendToAppsee(event.toString())) {
                        Map<String, Object> attribute = new HashMap<>();
                        attribute.putAll(record.attributes);
                        removeInternalKeys(attribute);
                        eventUploader.sendEvent(attribute, event.toString());

                    }
                    if (shouldLogApiEvent(event.toString())) {
                        stripEventKeys(record.attributes);
                        if (!TextUtils.isEmpty(AppUtils.getCleverTapId(context))) {
                            flushPendingEvents();
                            eventUploader.pushCleverTapEvent(record.attributes, event.toString());
                        } else {
                            queuePendingEvent(event.toString(), record.attributes);
                        }
                    }

                    break;
                // No copy is made here, since no other sink reads the map afterwards, so the
                // removal is done on record.attributes itself.
                case Appsee:
                    if (shouldSendToAppsee(event.toString())) {
                        removeInternalKeys(record.attributes);
                        eventUploader.sendEvent(record.attributes, event.toString());
                    }
                    break;

                default:
                    break;
            }

            // Uploads now when this is the event's first time, or when the event uses the
            // immediate trigger and no auth token is stored. Otherwise the event waits for
            // checkUploadTimers; uploadEvents still applies its own enable checks.
            if (neverBeenSent || (EventTrigger.ImmediateEvents.equals(record.uploadCategory)
                    && TextUtils.isEmpty(localStore.getStringValue(PreferenceHelper.PrefKey.APP_AUTH_TOKEN, true)))) {
                uploadEvents(record.uploadCategory);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * event and deviceInfo are always removed; eventName is removed only when removeEventName is
     * true, and the only caller passes true.
     */
    private void removeEventKeys(Map<String, Object> attributes, boolean removeEventName) {

        if (attributes.containsKey(EventField.event.toString())) {
            attributes.remove(EventField.event.toString());
        }

        if (removeEventName) {
            if (attributes.containsKey(EventField.eventName.toString())) {
                attributes.remove(EventField.eventName.toString());
            }
        }

        if (attributes.containsKey(EventField.deviceInfo.toString())) {
            attributes.remove(EventField.deviceInfo.toString());
        }

    }

    /**
     * Appends to the list for the event name, creating the list on first use. The map is stored by
     * reference, so later changes to it show up when the queue is flushed.
     */
    private void queuePendingEvent(String eventName, Map<String, Object> eventData) {
        if (pendingEvents != null) {
            synchronized (pendingEvents) {
                List<Map<String, Object>> events = null;
                if (pendingEvents.containsKey(eventName)) {
                    events = pendingEvents.get(eventName);
                }
                if (events == null) {
                    events = new ArrayList<>();
                }
                events.add(eventData);
                pendingEvents.put(eventName, events);

            }
        }
    }

    /**
     * Fills the record's attributes for the event and picks the trigger it is uploaded with.
     */
    private void populateEventData(EventType event, EventRecord record) {
        // Always 1 here; each count field set below carries this value.
        Integer count = 1;
        // includeConnection is local to each call and starts true. Only the session-time
        // cases in the second group clear it.
        boolean includeConnection = true;
        // Any exception, IOException included, is printed and swallowed. record.uploadCategory
        // then keeps its earlier value, null for a new record, and the attributes may be only
        // partly filled.
        try {
            if (record.attributes == null) {
                record.attributes = new HashMap<>();
            }
            Map<String, Object> attributes = record.attributes;
            // The trigger for cases that do not set one, including the default branch.
            EventTrigger category = EventTrigger.TimerBasedEvents;
            // In every userId field below, an empty or missing user id is sent as 0.
            String userId = localStore.getStringValue(PreferenceHelper.PrefKey.APP_USER_ID, true);
            switch (event) {
                // Install carries no user id but does carry the device id, device info and app
                // version, and is sent immediately.
                case FREEWAY_INSTALL:
                    attributes.put(EventField.event.toString(), event.getEventCode());
                    attributes.put(EventField.eventName.toString(), event.toString());
                    attributes.put(EventField.timestamp.toString(), DateTimeUtils.getCurrentTimeInUTC(TIMESTAMP_FORMAT, false));
                    attributes.put(EventField.secretDeviceId.toString(), DeviceId.getDeviceId(context));
                    attributes.put(EventField.deviceInfo.toString(), AppUtils.getDeviceInfoString());
                    attributes.put(EventField.appVersion.toString(), AppUtils.getVersionName(context));
                    category = EventTrigger.ImmediateEvents;
                    break;
                case FREEWAY_REGISTER_FAIL: {
                    attributes.put(EventField.event.toString(), event.getEventCode());
                    attributes.put(EventField.eventName.toString(), event.toString());
                    attributes.put(EventField.timestamp.toString(), DateTimeUtils.getCurrentTimeInUTC(TIMESTAMP_FORMAT, false));
                    attributes.put(EventField.secretDeviceId.toString(), DeviceId.getDeviceId(context));
                    // With the federated API, the GUID is sent if one is stored and the phone
                    // field always gets a fixed masked value; otherwise the real number is sent
                    // only if one is stored.
                    if (ApiEndpoints.hasFederatedApi()) {
                        String userGuid = localStore.getStringValue(PreferenceHelper.PrefKey.USER_GUID, true);
                        if (!TextUtils.isEmpty(userGuid)) {
                            attributes.put(EventField.userGUID.toString(), userGuid);
                        }
                        attributes.put(EventField.userPhoneNumber.toString(), "XXXXXXXXXX");
                    } else {
                        String phoneNumber = AppUtils.getFullPhoneNumber(localStore);
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            attributes.put(EventField.userPhoneNumber.toString(), phoneNumber);
                        }
                    }
                    attributes.put(EventField.appVersion.toString(), AppUtils.getVersionName(context));
                    category = EventTrigger.ImmediateEvents;
                    break;
                }
                // Both register events share these fields, including device info, which
                // removeEventKeys later drops for CleverTap while the Freeway JSON keeps it.
                case FREEWAY_REGISTER:
                case FREEWAY_REGISTER_2: {
                    attributes.put(EventField.event.toString(), event.getEventCode());
                    attributes.put(EventField.eventName.toString(), event.toString());
                    attributes.put(EventField.timestamp.toString(), DateTimeUtils.getCurrentTimeInUTC(TIMESTAMP_FORMAT, false));
                    if (ApiEndpoints.hasFederatedApi()) {
                        String userGuid = localStore.getStringValue(PreferenceHelper.PrefKey.USER_GUID, true);
                        if (!TextUtils.isEmpty(userGuid)) {
                            attributes.put(EventField.userGUID.toString(), userGuid);
                        }
                        attributes.put(EventField.userPhoneNumber.toString(), "XXXXXXXXXX");
                    } else {
                        String phoneNumber = AppUtils.getFullPhoneNumber(localStore);
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            attributes.put(EventField.userPhoneNumber.toString(), phoneNumber);
                        }
                    }
                    attributes.put(EventField.deviceInfo.toString(), AppUtils.getDeviceInfoString());
                    attributes.put(EventField.appVersion.toString(), AppUtils.getVersionName(context));
                    attributes.put(EventField.userId.toString(), TextUtils.isEmpty(userId) ? "0" : userId);
                    category = EventTrigger.ImmediateEvents;
                    break;
                }
                // Like the register case, but with the device id and without device info or app
                // version.
                case FREEWAY_REGISTER_2_EXTRA: {
                    attributes.put(EventField.event.toString(), event.getEventCode());
                    attributes.put(EventField.eventName.toString(), event.toString());
                    attributes.put(EventField.timestamp.toString(), DateTimeUtils.getCurrentTimeInUTC(TIMESTAMP_FORMAT, false));
                    attributes.put(EventField.secretDeviceId.toString(), DeviceId.getDeviceId(context));
                    if (ApiEndpoints.hasFederatedApi()) {
                        String userGuid = localStore.getStringValue(PreferenceHelper.PrefKey.USER_GUID, true);
                        if (!TextUtils.isEmpty(userGuid)) {
                            attributes.put(EventField.userGUID.toString(), userGuid);
                        }
                        attributes.put(EventField.userPhoneNumber.toString(), "XXXXXXXXXX");
                    } else {
                        String phoneNumber = AppUtils.getFullPhoneNumber(localStore);
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            attributes.put(EventField.userPhoneNumber.toString(), phoneNumber);
                        }
                    }
                    attributes.put(EventField.userId.toString(), TextUtils.isEmpty(userId) ? "0" : userId);
                    category = EventTrigger.ImmediateEvents;
                    break;
                }
                // The only timer-based case that adds the device id.
                case FREEWAY_LAUNCH:
                    attributes.put(EventField.event.toString(), event.getEventCode());
                    attributes.put(EventField.eventName.toString(), event.toString());
                    attributes.put(EventField.timestamp.toString(), DateTimeUtils.getCurrentTimeInUTC(TIMESTAMP_FORMAT, false));
                    attributes.put(EventField.secretDeviceId.toString(), DeviceId.getDeviceId(context));
                    attributes.put(EventField.userId.toString(), TextUtils.isEmpty(userId) ? "0" : userId);
                    category = EventTrigger.TimerBasedEvents;
                    break;
                // Basic fields only, queued for the timer-based upload.
                case FREEWAY_TUNNEL:
                case FREEWAY_TUNNEL_SWITCH:
                case CAMPAIGN_AVAILABLE_NOTIFICATION:
                case APP_USAGE:
                case APP_INSTALL:
                case APP_DELETED_POST_COMPLETION:
                case APP_DELETED:
                case REWARD_USE_COMPLETION_SENT:
                case NO_OFFERS_AT_THIS_TIME_MSG:
                case TURN_OFF_WIFI_TO_DETECT_OPERATOR:
                case SUPPORTED_OPERATOR_DETECTION:
                case RATING_PROMPT:
                case TOPUP_ATTEMPT:
                case TOPUP_SUCCESS:
                case SEARCH:
                    attributes.put(EventField.event.toString(), event.getEventCode());
                    attributes.put(EventField.eventName.toString(), event.toString());
                    attributes.put(EventField.timestamp.toString(), DateTimeUtils.getCurrentTimeInUTC(TIMESTAMP_FORMAT, false));
                    attributes.put(EventField.userId.toString(), TextUtils.isEmpty(userId) ? "0" : userId);
                    category = EventTrigger.TimerBasedEvents;
                    break;
                // Session-time events carry sessionCount 1 and wait for the accumulate upload.
                case FREEWAY_SESSION_TIME:
                case APP_SESSION_TIME:
                case APP_SESSION_TIME_POST_COMPLETION:
                    attributes.put(EventField.event.toString(), event.getEventCode());
                    attributes.put(EventField.eventName.toString(), event.toString());
                    attributes.put(EventField.timestamp.toString(), DateTimeUtils.getCurrentTimeInUTC(TIMESTAMP_FORMAT, false));
                    attributes.put(EventField.userId.toString(), TextUtils.isEmpty(userId) ? "0" : userId);
                    attributes.put(EventField.sessionCount.toString(), count);
                    category = EventTrigger.AccumulateBasedEvents;
                    break;
                // The same as the group above, but this is the only group that clears
                // includeConnection, so these events carry no connection field.
                case APP_SESSION_TIME_2:
                case APP_SESSION_TIME_DETAILED:
                case APP_SESSION_TIME_SUMMARY:
                case APP_SESSION_TIME_DETAILED_PC:
                case APP_SESSION_TIME_SUMMARY_PC:
                case CAMPAIGN_SESSION_TIME_2:
                    includeConnection = false;
                    attributes.put(EventField.event.toString(), event.getEventCode());
                    attributes.put(EventField.eventName.toString(), event.toString());
                    attributes.put(EventField.timestamp.toString(), DateTimeUtils.getCurrentTimeInUTC(TIMESTAMP_FORMAT, false));
                    attributes.put(EventField.userId.toString(), TextUtils.isEmpty(userId) ? "0" : userId);
                    attributes.put(EventField.sessionCount.toString(), count);
                    category = EventTrigger.AccumulateBasedEvents;
                    break;
                // Page visits carry pageVisitedCount 1 and are sent immediately.
                case CAMPAIGN_DETAIL:
                    attributes.put(EventField.event.toString(), event.getEventCode());
                    attributes.put(EventField.eventName.toString(), event.toString());
                    attributes.put(EventField.timestamp.toString(), DateTimeUtils.getCurrentTimeInUTC(TIMESTAMP_FORMAT, false));
                    attributes.put(EventField.userId.toString(), TextUtils.isEmpty(userId) ? "0" : userId);
                    attributes.put(EventField.pageVisitedCount.toString(), count);
                    category = EventTrigger.ImmediateEvents;
                    break;
                // Launches carry launch_count 1 and go with the accumulate trigger.
                case APP_LAUNCH_FROM_WITHIN_APP:
                case APP_LAUNCH_FROM_EXTERNAL:
                    attributes.put(EventField.event.toString(), event.getEventCode());
                    attributes.put(EventField.eventName.toString(), event.toString());
                    attributes.put(EventField.timestamp.toString(), DateTimeUtils.getCurrentTimeInUTC(TIMESTAMP_FORMAT, false));
                    attributes.put(EventField.userId.toString(), TextUtils.isEmpty(userId) ? "0" : userId);
                    attributes.put(EventField.launch_count.toString(), count);
                    category = EventTrigger.AccumulateBasedEvents;
                    break;
                // Queued under WifiBasedEvents, which checkUploadTimers never uploads; these
                // events go out only through an explicit uploadEvents call or a first-time upload.
                case INSTALLED_APP_LIST:
                case ALL_APP_USAGE:
                    attributes.put(EventField.event.toString(), event.getEventCode());
                    attributes.put(EventField.eventName.toString(), event.toString());
                    attributes.put(EventField.timestamp.toString(), DateTimeUtils.getCurrentTimeInUTC(TIMESTAMP_FORMAT, false));
                    attributes.put(EventField.userId.toString(), TextUtils.isEmpty(userId) ? "0" : userId);
                    category = EventTrigger.WifiBasedEvents;
                    break;
                // Pre-registration events add the advertiser id and the device id from AppUtils,
                // each sent as an empty string when missing.
                case PREREGISTER_SCREEN:
                case ENTERED_PIN:
                case FREEWAY_APP_UNINSTALL:
                case USE_DETECTED_PHONE_NUMBER: {
                    attributes.put(EventField.event.toString(), event.getEventCode());
                    attributes.put(EventField.eventName.toString(), event.toString());
                    attributes.put(EventField.timestamp.toString(), DateTimeUtils.getCurrentTimeInUTC(TIMESTAMP_FORMAT, false));
                    attributes.put(EventField.secretDeviceId.toString(), DeviceId.getDeviceId(context));
                    attributes.put(EventField.deviceInfo.toString(), AppUtils.getDeviceInfoString());
                    attributes.put(EventField.appVersion.toString(), AppUtils.getVersionName(context));
                    attributes.put(EventField.advertiserId.toString(), AppUtils.getAdvertisingIdCache() != null ? AppUtils.getAdvertisingIdCache() : "");
                    String imei = AppUtils.getDeviceId(context);
                    attributes.put(EventField.imei.toString(), TextUtils.isEmpty(imei) ? "" : imei);
                    category = EventTrigger.ImmediateEvents;
                    break;
                }
                // Like the group above, but without the secret device id or device info.
                case PURCHASE_OTP_SCREEN: {
                    attributes.put(EventField.event.toString(), event.getEventCode());
                    attributes.put(EventField.eventName.toString(), event.toString());
                    attributes.put(EventField.timestamp.toString(), DateTimeUtils.getCurrentTimeInUTC(TIMESTAMP_FORMAT, false));
                    attributes.put(EventField.appVersion.toString(), AppUtils.getVersionName(context));
                    attributes.put(EventField.advertiserId.toString(), AppUtils.getAdvertisingIdCache() != null ? AppUtils.getAdvertisingIdCache() : "");
                    String imei = AppUtils.getDeviceId(context);
                    attributes.put(EventField.imei.toString(), TextUtils.isEmpty(imei) ? "" : imei);
                    category = EventTrigger.ImmediateEvents;
                    break;
                }
                case REWARD_INSTALL_BUTTON_CLICK:
                    // Button clicks carry buttonClickCount 1 and wait for the accumulate upload.
                    attributes.put(EventField.event.toString(), event.getEventCode());
                    attributes.put(EventField.eventName.toString(), event.toString());
                    attributes.put(EventField.timestamp.toString(), DateTimeUtils.getCurrentTimeInUTC(TIMESTAMP_FORMAT, false));
                    attributes.put(EventField.userId.toString(), TextUtils.isEmpty(userId) ? "0" : userId);
                    attributes.put(EventField.buttonClickCount.toString(), count);
                    category = EventTrigger.AccumulateBasedEvents;
                    break;
                // Web sessions wait for the accumulate upload and carry no count field.
                case WEB_SESSION_DETAIL:
                case WEB_SESSION_SUMMERY:
                    attributes.put(EventField.event.toString(), event.getEventCode());
                    attributes.put(EventField.eventName.toString(), event.toString());
                    attributes.put(EventField.timestamp.toString(), DateTimeUtils.getCurrentTimeInUTC(TIMESTAMP_FORMAT, false));
                    attributes.put(EventField.userId.toString(), TextUtils.isEmpty(userId) ? "0" : userId);
                    category = EventTrigger.AccumulateBasedEvents;
                    break;
                // Charged gets no event code, name or timestamp, only the user id and the
                // connection added below; any attributes the caller passed are kept.
                case Charged:
                    attributes.put(EventField.userId.toString(), TextUtils.isEmpty(userId) ? "0" : userId);
                    category = EventTrigger.ImmediateEvents;
                    break;
                // No user id here, but the device id is sent; the event goes out immediately.
                case APP_VERSION:
                    attributes.put(EventField.event.toString(), event.getEventCode());
                    attributes.put(EventField.eventName.toString(), event.toString());
                    attributes.put(EventField.timestamp.toString(), DateTimeUtils.getCurrentTimeInUTC(TIMESTAMP_FORMAT, false));
                    attributes.put(EventField.secretDeviceId.toString(), DeviceId.getDeviceId(context));
                    category = EventTrigger.ImmediateEvents;
                    break;
                // Basic fields plus both the user id and the device id, sent immediately.
                case FREEWAY_ROAMING:
                case WIDGET_TAP:
                case SET_NETWORK_INFO:
                case PERMISSION:
                    attributes.put(EventField.event.toString(), event.getEventCode());
                    attributes.put(EventField.eventName.toString(), event.toString());
                    attributes.put(EventField.timestamp.toString(), DateTimeUtils.getCurrentTimeInUTC(TIMESTAMP_FORMAT, false));
                    attributes.put(EventField.userId.toString(), TextUtils.isEmpty(userId) ? "0" : userId);
                    attributes.put(EventField.secretDeviceId.toString(), DeviceId.getDeviceId(context));
                    category = EventTrigger.ImmediateEvents;
                    break;
                case ERROR:
                    attributes.put(EventField.event.toString(), event.getEventCode());
                    attributes.put(EventField.eventName.toString(), event.toString());
                    attributes.put(EventField.timestamp.toString(), DateTimeUtils.getCurrentTimeInUTC(TIMESTAMP_FORMAT, false));
                    attributes.put(EventField.userId.toString(), TextUtils.isEmpty(userId) ? "0" : userId);
                    // The device id is added only when there is no user id, so the error can still
                    // be tied to a device.
                    if (TextUtils.isEmpty(userId)) {
                        attributes.put(EventField.secretDeviceId.toString(), DeviceId.getDeviceId(context));
                    }
                    category = EventTrigger.ImmediateEvents;
                    break;
                case CAMPAIGN_CLAIM:
                case SUBSCRIPTION_INTRODUCTION_DONE:
                case SHOW_HOME_SCREEN_FIRST_TIME:
                case CREDITS_EARNED:
                case SHARE_REFERAL_LINK:
                case BUY_NOW_OFFERS:
                case BUY_NOW_OFFERS_DETAIL:
                case PURCHASE_NEW:
                case PURCHASE_NEW_2:
                case PURCHASE_FAIL:
                case PURCHASE_TRANSFER:
                case UNSUBSCRIBE:
                case INAPP_PURCHASE_FAIL:
                case REGISTER_REFERAL_PROGRAM:
                case DEVICE_NETWORK_CHANGE:
                case USAGE_ACCESS_PERMISSION:
                case APP_CRASH:
                case OFFER_LINK:
                case API:
                case CATALOG:
                case REWARD_EARNED:
                case APP_INSTALL_START:
                case APP_INSTALL_INSTALLING:
                case APP_INSTALL_COMPLETE:
                case WEB_BLOCKED:
                case SPONSORED_WEB:
                case MPCC:
                case PURCHASE_REQUEST:
                case PURCHASE_STATUS:
                case PURCHASE_OTP_VERIFICATION:
                case LOGOUT:
                case SET_USAGE_STATS:
                case FRAUD_ACTIVITY_DETECTED:
                case CAMPAIGN_COMPLETED:
                    attributes.put(EventField.event.toString(), event.getEventCode());
                    attributes.put(EventField.eventName.toString(), event.toString());
                    attributes.put(EventField.timestamp.toString(), DateTimeUtils.getCurrentTimeInUTC(TIMESTAMP_FORMAT, false));
                    attributes.put(EventField.userId.toString(), TextUtils.isEmpty(userId) ? "0" : userId);
                    category = EventTrigger.ImmediateEvents;
                    break;
                // Event types with no case, such as the tunnel on and off types, get only the
                // connection field and the timer-based trigger.
                default:
                    break;
            }
            // Added after the switch, so it overwrites any connection value the caller passed.
            if (includeConnection) {
                attributes.put(EventField.connection.toString(), AppUtils.getNetworkType().toString());
            }
            record.uploadCategory = category;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appsee must be enabled and opted in; API events also need the same flag or config that
     * shouldLogApiEvent checks.
     */
    private boolean shouldSendToAppsee(String eventType) {
        boolean shouldIt = AppseeManager.getInstance().isAppseeEnabled() && AppseeManager.getInstance().isOptedIn();
        if (shouldIt && EventType.API.name().equals(eventType)) {
            shouldIt = shouldSendApiEvent
                    || (featureConfig != null && Boolean.valueOf(featureConfig.getConfig(ConfigParamController.ConfigKey.clevertapApiLog)));
        }
        return shouldIt;
    }

    /**
     * name() is the key in the first-time and pending maps and the event name that is sent, while
     * eventCode is the number put under event. Renaming a constant changes its stored key, so the
     * persisted first-time record no longer matches it.
     */
    public enum EventType {

        /**
         * Codes do not follow declaration order; for example 90 to 92 are declared after 95, and
         * 83 to 87 are unused. Each constant has its own code, and ordinals do not match codes.
         */
        FREEWAY_INSTALL(0), FREEWAY_REGISTER(1), FREEWAY_LAUNCH(2), FREEWAY_SESSION_TIME(9), CAMPAIGN_CLAIM(17), CAMPAIGN_AVAILABLE_NOTIFICATION(18),

        APP_USAGE(19), APP_SESSION_TIME(20), APP_LAUNCH_FROM_WITHIN_APP(21), APP_LAUNCH_FROM_EXTERNAL(22), APP_INSTALL(23), APP_DELETED(25),

        SHOW_HOME_SCREEN_FIRST_TIME(33), REWARD_INSTALL_BUTTON_CLICK(36), TOPUP_SUCCESS(39), REWARD_USE_COMPLETION_SENT(42), USE_DETECTED_PHONE_NUMBER(43),
        RATING_PROMPT(44), NO_OFFERS_AT_THIS_TIME_MSG(45), TURN_OFF_WIFI_TO_DETECT_OPERATOR(46), SUPPORTED_OPERATOR_DETECTION(47), FREEWAY_TUNNEL(48),
        FREEWAY_TUNNEL_SWITCH(49), CAMPAIGN_DETAIL(50), ENTERED_PIN(51),

        TOPUP_ATTEMPT(52), PREREGISTER_SCREEN(53), CREDITS_EARNED(54), SHARE_REFERAL_LINK(55), REGISTER_REFERAL_PROGRAM(56), APP_DELETED_POST_COMPLETION(57), APP_SESSION_TIME_POST_COMPLETION(58),

        FREEWAY_REGISTER_FAIL(59), BUY_NOW_OFFERS(60), BUY_NOW_OFFERS_DETAIL(61),

        PURCHASE_NEW(62), PURCHASE_TRANSFER(63), UNSUBSCRIBE(64), Charged(65), INAPP_PURCHASE_FAIL(66), CAMPAIGN_SESSION_TIME_2(67), APP_SESSION_TIME_2(68), PURCHASE_FAIL(69), SEARCH(
                70), DEVICE_NETWORK_CHANGE(71), FREEWAY_REGISTER_2(72), PURCHASE_NEW_2(73), APP_SESSION_TIME_DETAILED(74), APP_SESSION_TIME_SUMMARY(75), APP_SESSION_TIME_DETAILED_PC(
                76), APP_SESSION_TIME_SUMMARY_PC(77), USAGE_ACCESS_PERMISSION(78), FREEWAY_REGISTER_2_EXTRA(79), APP_VERSION(80), APP_CRASH(81), OFFER_LINK(82),

        SUBSCRIPTION_INTRODUCTION_DONE(88), SET_NETWORK_INFO(89),

        CATALOG(93), ERROR(94), API(95),

        WEB_SESSION_DETAIL(90), FREEWAY_ROAMING(91), WIDGET_TAP(92),

        WEB_SESSION_SUMMERY(96), APP_INSTALL_START(97), APP_INSTALL_INSTALLING(98), APP_INSTALL_COMPLETE(99), REWARD_EARNED(
                100), PERMISSION(101), MPCC(102), WEB_BLOCKED(103), SPONSORED_WEB(104), PURCHASE_REQUEST(105), PURCHASE_STATUS(106), LOGOUT(107),

        PURCHASE_OTP_SCREEN(108), PURCHASE_OTP_VERIFICATION(109),

        SET_USAGE_STATS(110),

        FRAUD_ACTIVITY_DETECTED(111),

        MISSING_AINFO(112),

        CAMPAIGN_COMPLETED(113),

        FREEWAY_TUNNEL_AUTO_TURN_ON_ENABLED(7), FREEWAY_TUNNEL_AUTO_TURN_ON_DISABLED(8),

        INSTALLED_APP_LIST(24), ALL_APP_USAGE(26), FREEWAY_APP_UNINSTALL(34),

        FREEWAY_TUNNEL_ON(3), FREEWAY_TUNNEL_OFF(4), FREEWAY_TUNNEL_MANUAL_TURN_ON(5), FREEWAY_TUNNEL_MANUAL_TURN_OFF(6),

        CAMPAIGN_EXPIRED(10),

        CAMPAIGN_DETAIL_FROM_HISTORY(11), CAMPAIGN_DETAIL_FROM_FEATURED(12), CAMPAIGN_DETAIL_FROM_CURRENT(13), CAMPAIGN_DETAIL_FROM_ACTIVE(14), CAMPAIGN_DETAIL_FROM_MYFAV(
                15), CAMPAIGN_DETAIL_FROM_UPCOMMING(16),

        PERMISSION_SCREEN(27),
        TUTORIAL_FIRST_PAGE(28),
        ENTER_PHONE_NUMBER_PAGE(29),
        ENTERED_THE_PHONE_NUMBER(30),
        ENTERED_PIN_MANUALLY(31),
        ENTERED_PIN_AUTOMATICALLY(32),
        WELCOME_SCREEN_LANDING(35),
        TOPUP_ATTEMPTED_SUCCESS(37), TOPUP_ATTEMPTED_FAILED(38), CONFIRM_PHONE_NUMBER_YES(40), CONFIRM_PHONE_NUMBER_NO(
                41);

        private final int eventCode;

        EventType(int eventCode) {
            this.eventCode = eventCode;
        }

        /**
         * @return the numeric code sent with the event.
         */
        public int getEventCode() {
            return eventCode;
        }
    }

    /**
     * Each constant's name, through toString, is the attribute key that is sent, so the spellings
     * here are part of the sent data and renaming one changes its key.
     */
    public enum EventField {
        event,
        eventName,
        secretDeviceId,
        advertiserId,
        deviceInfo,
        referer,
        timestamp,
        token,
        userPhoneNumber,
        campaignId,
        appId,
        packageName,
        duration,
        wwanUsage,
        wifiUsage,
        appVersion,
        userId,
        totalBalance,
        amount,
        totalDurationInSecs,
        totalUsageInBytes,
        successful,
        screenName,
        automatic,
        installDuration,
        location,
        on_or_off,
        proceedYesOrNo,
        connection,
        mcc,
        mnc,
        operatorName,
        supported,
        isNewUser,
        via,
        type,
        totalAmount,
        isRunningInParallelSpace,
        imei,
        isRootDevice,
        isTrafficStatsApiWorking,
        sessionUsage,
        failureReason,
        detectedPhoneNumber,

        launch_count,
        sessionCount,
        buttonClickCount,
        pageVisitedCount,

        reason,
        transferredToUserId,
        productid,

        previousUserId,
        shareCount,
        originalPurchaseUserId,
        beforeActive,
        purchasestatus,
        price,

        statusCode,
        purchasedOn,
        purchasedId, country, operatorId,
        totalSponDur,
        totalSponUsage,
        totalDurInCurMode,
        totalUsageInCurMode,

        totalCost,
        usage,
        connectionType,
        totalNonSponDur,
        totalNonSponUsage,

        orderId,
        text,

        campaignIds,
        campaignClicked,

        totalDuration,
        totalUsage,

        VZErrorCode, isTestUser, granted,

        oldVersion, newVersion, errorMessage, isOfferFound,

        action,

        skippedAtScreen,

        hostName,
        api,
        responseCode,
        responseTimeStart,
        responseTimeEnd,
        responseLength,
        request,
        response,
        apiException,
        latitude,
        longitude,
        city,
        widgetName,
        itemSelected,
        apps_sponsored_available,
        apps_sponsored_displayed,
        apps_subscription_available,
        apps_subscription_displayed,
        apps_datarewards_available,
        apps_datarewards_displayed,
        web_sponsored_available,
        web_sponsored_displayed,
        web_subscription_available,
        web_subscription_displayed, string_id, error_localized, error_english, cause,
        roaming,
        store,
        size,
        status, success,
        aborted, installerName,

        rewardType, rewardStatus, name, currentUrl, blockedUrl, url, approved, httpStatus, mpccError,

        userGUID, code,
        isWebviewSupported,
        pausedSubs,
        isFromSetting,
        state,
        beforeLogin,
        installationPath,
        sigHash, apiReadTimeOut,
        completedOn,

        claimedOn, serverTime, cachedServerTime, expiredReason,
        claimId, offerExpiryTime
    }

    // Attributes of one event and the trigger it is uploaded with
    class EventRecord {
        /**
         * The same map object the caller passed, or a new one when that was null;
         * populateEventData fills it and the routing may strip it.
         */
        Map<String, Object> attributes;
        /**
         * Set at the end of populateEventData; it chooses the upload batch and whether a missing
         * auth token forces an immediate upload.
         */
        EventTrigger uploadCategory;
    }

}
