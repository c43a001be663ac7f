/*
 * Keeps analytics events in four in-memory queues, one per EventTrigger, and saves a queue to its
 * preference string after events are added to it or put back into it, so loadStoredEvents can
 * rebuild the queues later. init must run first: it supplies the preference store, context and
 * target filter, reloads the saved queues and creates the EventTracker, which reports failed
 * uploads back through onEvent. addEvent appends and saves; uploadEvents hands a trigger to a
 * single worker thread whose task empties that queue, merges matching Freeway-target events and
 * posts them in size-capped batches, and replays CleverTap-target events one by one. The push and
 * send methods take parameter maps from callers, split long string values into numbered keys and
 * pass the maps to the com.clevertap SDK or to AppseeManager. Each queue's own JSON object serves
 * as the lock for changes to that queue.
 */
package com.meltario.freeway.android.analytics;

import android.content.Context;
import android.text.TextUtils;

import app.core.util.LogFormatter;
import app.core.util.Logger;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.AppseeManager;
import com.meltario.freeway.android.PreferenceHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements EventDispatcher.EventListener so the EventTracker built in loadStoredEvents can hand
 * failed batches back through onEvent. The methods that save, requeue or upload events use store
 * and uploader, which stay null until init has run.
 */
class EventQueue implements EventDispatcher.EventListener {

    static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "MetricsTracker");
    /**
     * Chunk length used by pushProfile: a string value longer than 110 characters is replaced by
     * 110-character pieces under numbered keys.
     */
    private final int maxNameLength = 110;
    /**
     * Chunk length used by pushCleverTapEvent, and therefore also by every CleverTap-target event
     * an upload replays through sendJsonEvent.
     */
    private final int maxValueLength = 512;
    /**
     * Chunk length used by sendEvent before the map goes to AppseeManager.
     */
    private final int maxChunkLength = 250;
    /**
     * Cap on one upload batch: 500 * 1024 = 512000 bytes, compared inclusively by fitsPayloadLimit
     * on a whole batch and by withinPayloadLimit on the running total inside splitByPayloadLimit.
     */
    private final int maxPayloadBytes = 500 * 1024;
    /**
     * Each queue is a JSON object whose keys are EventTarget.toString() values and whose values
     * are arrays of event objects in arrival order. storeEvent, prependEvents, persistEventType
     * and UploadTask synchronize on the queue object itself, so once other threads use the queue
     * these fields must keep pointing at the same objects; only loadStoredEvents, run from init,
     * replaces them.
     */
    JSONObject wifiEvents = new JSONObject();
    JSONObject timerEvents = new JSONObject();
    JSONObject immediateEvents = new JSONObject();
    JSONObject accumulateEvents = new JSONObject();
    /**
     * One worker thread, so upload tasks run one at a time in the order uploadEvents submitted
     * them.
     */
    private ExecutorService executor;
    /**
     * Used only to reach the SDK instance through l.d(context) in the three push methods.
     */
    private Context context;
    /**
     * Holds the four serialized queues and the auth token read by uploadBatch; set by init.
     */
    private PreferenceHelper store;
    /**
     * When not All, storeEvent and prependEvents drop every event whose target differs from this
     * value; the default All keeps events for every target.
     */
    private EventTarget sourceFilter = EventTarget.All;
    /**
     * Receives each upload batch from uploadBatch; created in loadStoredEvents with this queue
     * registered as its listener.
     */
    private EventTracker uploader;

    /**
     * Only the executor is created here; store, context, the filter and the uploader come from
     * init, which must follow before events are added or uploaded.
     */
    public EventQueue() {
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Serializes one queue with JSONObject.toString and writes the text under that trigger's
     * preference key. The text is built while holding the queue's lock, so storeEvent,
     * prependEvents or an upload cannot change the object halfway through serialization. A trigger
     * outside the four cases writes nothing.
     */
    private void persistEventType(EventTrigger trigger) {
        switch (trigger) {
            case ImmediateEvents:
                synchronized (immediateEvents) {
                    store.storeString(PreferenceHelper.PrefKey.IMMEDIATE_EVENTS, immediateEvents.toString(), true);
                }
                break;
            case TimerBasedEvents:
                synchronized (timerEvents) {
                    store.storeString(PreferenceHelper.PrefKey.TIMER_BASED_EVENTS, timerEvents.toString(), true);
                }
                break;
            case WifiBasedEvents:
                synchronized (wifiEvents) {
                    store.storeString(PreferenceHelper.PrefKey.WIFI_BASED_EVENTS, wifiEvents.toString(), true);
                }
                break;
            case AccumulateBasedEvents:
                synchronized (accumulateEvents) {
                    store.storeString(PreferenceHelper.PrefKey.ACCUMULATE_EVENTS, accumulateEvents.toString(), true);
                }
                break;
        }
    }

    /**
     * Creates the uploader and rebuilds the four queues from their saved strings. A saved string
     * is either the object form written by persistEventType or a bare JSON array, which
     * storeLegacyEvents turns into a queue with one Freeway entry; an empty or missing string
     * leaves that queue as it was. All four values are parsed in order inside one try, so a
     * JSONException on one of them skips the queues after it, which then keep their current
     * objects.
     */
    private void loadStoredEvents() {
        // The uploader exists before any queue is parsed, so it is available even when a saved
        // value fails to parse.
        uploader = new EventTracker(store);
        uploader.setListener(this);
        // Each read passes the same true flag that persistEventType and clearEventType pass when
        // writing these keys.
        String timerParam = store.getStringValue(PreferenceHelper.PrefKey.TIMER_BASED_EVENTS, true);
        String wifiParam = store.getStringValue(PreferenceHelper.PrefKey.WIFI_BASED_EVENTS, true);
        String immediateParam = store.getStringValue(PreferenceHelper.PrefKey.IMMEDIATE_EVENTS, true);
        String accumulateParam = store.getStringValue(PreferenceHelper.PrefKey.ACCUMULATE_EVENTS, true);
        try {
            // timer param is neither null nor empty
            if (!TextUtils.isEmpty(timerParam))
            // a plain array is stored under the Freeway target
                if (isJsonArray(timerParam)) {
                    // Starting from a new empty object means the Freeway entry becomes the queue's
                    // only key, whatever the field held before; the other three queues below
                    // follow the same rule.
                    timerEvents = new JSONObject();
                    storeLegacyEvents(timerParam, EventTrigger.TimerBasedEvents);
                } else
                    timerEvents = new JSONObject(timerParam);
            // wifi param is neither null nor empty
            if (!TextUtils.isEmpty((wifiParam)))
                // a plain array is stored under the Freeway target
                if (isJsonArray(wifiParam)) {
                    wifiEvents = new JSONObject();
                    storeLegacyEvents(wifiParam, EventTrigger.WifiBasedEvents);
                } else
                    wifiEvents = new JSONObject(wifiParam);
            // immediate param is neither null nor empty
            if (!TextUtils.isEmpty(immediateParam))
                // a plain array is stored under the Freeway target
                if (isJsonArray(immediateParam)) {
                    immediateEvents = new JSONObject();
                    storeLegacyEvents(immediateParam, EventTrigger.ImmediateEvents);
                } else
                    immediateEvents = new JSONObject(immediateParam);
            // accumulate param is neither null nor empty
            if (!TextUtils.isEmpty(accumulateParam))
                // a plain array is stored under the Freeway target
                if (isJsonArray(accumulateParam)) {
                    accumulateEvents = new JSONObject();
                    storeLegacyEvents(accumulateParam, EventTrigger.AccumulateBasedEvents);
                } else
                    accumulateEvents = new JSONObject(accumulateParam);

        } catch (JSONException e) {
            // Parse errors are only printed; init carries on with whichever queues were loaded
            // before the failure.
            e.printStackTrace();
        }
    }

    /**
     * Must be the first call after construction. Loading replaces the queue objects, so it has to
     * finish before other threads add, requeue or upload events. sourceFilter applies to events
     * added or requeued afterwards; the saved queues are loaded whatever targets they hold.
     */
    public void init(PreferenceHelper storage, Context context, EventTarget sourceFilter) {
        this.store = storage;
        this.context = context;
        this.sourceFilter = sourceFilter;

        loadStoredEvents();
    }

    @Override
    public void onEvent(EventTrigger type, String eventData, EventTarget target) {
        handleUploadFailure(type, eventData, target);
    }

    /**
     * Parses events and stores the array under the Freeway target of the queue chosen by type,
     * replacing any Freeway entry there. loadStoredEvents calls it only for strings isJsonArray
     * already accepted, so the parse here repeats one that succeeded.
     */
    private void storeLegacyEvents(String events, EventTrigger type) throws JSONException {
        JSONArray array = new JSONArray(events);
        if (type == EventTrigger.TimerBasedEvents) {
            timerEvents.put(EventTarget.Freeway.toString(), array);
        } else if (type == EventTrigger.WifiBasedEvents) {
            wifiEvents.put(EventTarget.Freeway.toString(), array);
        } else if (type == EventTrigger.ImmediateEvents) {
            immediateEvents.put(EventTarget.Freeway.toString(), array);
        } else if (type == EventTrigger.AccumulateBasedEvents) {
            accumulateEvents.put(EventTarget.Freeway.toString(), array);
        }
    }

    /**
     * Tests by attempting the parse: true only when the string parses as a JSONArray. For a saved
     * queue in object form the parse fails, the exception's stack trace is printed and the result
     * is false.
     */
    private boolean isJsonArray(String params) {
        boolean isArray = false;
        try {
            JSONArray array = new JSONArray(params);
            isArray = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isArray;
    }

    /**
     * A failed batch goes back ahead of the events queued since, then the queue is saved so a
     * later loadStoredEvents sees the retry.
     */
    private void requeueEvents(EventTrigger trigger, JSONArray events, EventTarget target) throws JSONException {
        prependEvents(trigger, events, target);
        persistEventType(trigger);
    }

    /**
     * The event object is stored by reference, so later changes by the caller to data also change
     * the queued event until it is saved or sent. The save runs even when sourceFilter discarded
     * the event, and then rewrites the unchanged queue.
     */
    public void addEvent(EventTrigger trigger, JSONObject data, EventTarget target) throws JSONException {
        storeEvent(trigger, data, target);
        persistEventType(trigger);
    }

    /**
     * Appends every element of input to the end of current and returns current itself, so the
     * array passed as current is modified. Example: current [a, b] and input [c] give [a, b, c] in
     * the same array object. Elements are read with getJSONObject, which throws JSONException for
     * an element that is not a JSON object. If either argument is null, current is returned
     * untouched.
     */
    private JSONArray mergeArrays(JSONArray current, JSONArray input) throws JSONException {
        if (current == null || input == null)
            return current;
        for (int i = 0; i < input.length(); ++i) {
            current.put(input.getJSONObject(i));
        }
        return current;
    }

    /**
     * Writes null under one queue's preference key; called under the queue's lock, after its
     * entries were taken.
     */
    private void clearEventType(EventTrigger trigger) {
        switch (trigger) {
            case ImmediateEvents:
                store.storeString(PreferenceHelper.PrefKey.IMMEDIATE_EVENTS, null, true);
                break;
            case TimerBasedEvents:
                store.storeString(PreferenceHelper.PrefKey.TIMER_BASED_EVENTS, null, true);
                break;
            case WifiBasedEvents:
                store.storeString(PreferenceHelper.PrefKey.WIFI_BASED_EVENTS, null, true);
                break;
            case AccumulateBasedEvents:
                store.storeString(PreferenceHelper.PrefKey.ACCUMULATE_EVENTS, null, true);
                break;
        }
    }

    /**
     * Splits string values over 110 characters in place in params, then hands params to
     * l.d(context).A.a. The two SDK exception types declared there are caught and printed; a null
     * map does nothing.
     */
    public void pushProfile(Map<String, Object> params) {
        if (params != null) {
            try {
                splitLongValues(params, maxNameLength);
                com.clevertap.android.sdk.l.d(context).A.a(params);
            } catch (com.clevertap.android.sdk.a.b_2 e) {
                e.printStackTrace();
            } catch (com.clevertap.android.sdk.a.c_2 e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the JSON object to l.d(context).A.b as it stands; unlike pushProfile, long values are
     * not split here.
     */
    public void pushProfileJson(JSONObject params) {
        if (params != null) {
            try {
                com.clevertap.android.sdk.l.d(context).A.b(params);
            } catch (com.clevertap.android.sdk.a.b_2 e) {
                e.printStackTrace();
            } catch (com.clevertap.android.sdk.a.c_2 e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reached from onEvent with the failed batch's text. Null or empty text is ignored, text that
     * is not a JSON array throws JSONException, which is printed, and in neither case is anything
     * requeued.
     */
    private void handleUploadFailure(EventTrigger eventType, String eventData, EventTarget target) {
        Logger.info(TAG, "Handle upload data failure");
        Logger.info(TAG, "eventType => " + eventType + "\n eventData => " + eventData);
        try {
            if (!TextUtils.isEmpty(eventData)) {
                JSONArray array = new JSONArray(eventData);
                // An empty array is skipped so that no empty entry for target is written into the
                // queue and saved.
                if (array.length() > 0)
                    requeueEvents(eventType, array, target);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when params is non-null and eventName has text. Long strings are split into
     * 250-character pieces and Long values turned into strings, both in the caller's own map,
     * before AppseeManager.logEvent receives it.
     */
    public void sendEvent(Map<String, Object> params, String eventName) {
        if (params != null && !TextUtils.isEmpty(eventName)) {
            splitLongValues(params, maxChunkLength);
            stringifyLongs(params);
            AppseeManager.getInstance().logEvent(eventName, params);
        }
    }

    /**
     * Replaces each String value longer than chunkLength with its pieces, using the key names that
     * putChunks builds; other value types and strings at or under the limit stay as they are.
     * Example with chunkLength 250: a 600-character value under desc becomes desc with characters
     * 0 to 249, desc1 with 250 to 499 and desc2 with 500 to 599. A piece key that already exists
     * in params gets its value overwritten.
     */
    private void splitLongValues(Map<String, Object> params, int chunkLength) {
        // Pieces are gathered in a separate ordered map and written to params only after the loop,
        // because adding keys to a standard java.util map while iterating its entry set throws
        // ConcurrentModificationException.
        Map<String, Object> largeStringMap = null;
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value != null) {
                if (value instanceof String) {
                    String key = entry.getKey();
                    String v = String.valueOf(entry.getValue());
                    if (v.length() > chunkLength) {
                        if (largeStringMap == null) {
                            largeStringMap = new LinkedHashMap<>();
                        }
                        // Every piece, the first included, goes into largeStringMap, so the
                        // original key is rewritten below with its first piece.
                        putChunks(largeStringMap, v, key, chunkLength);
                    }
                }
            }
        }
        if (largeStringMap != null)
            for (Map.Entry<String, Object> entry : largeStringMap.entrySet()) {
                // Removing before putting moves the key to the end of an insertion-ordered map
                // such as LinkedHashMap; in a HashMap the effect is the same as a plain put.
                if (params.containsKey(entry.getKey())) {
                    params.remove(entry.getKey());
                }
                params.put(entry.getKey(), entry.getValue());
            }
    }

    /**
     * Appends data to the end of the array for target in the queue chosen by eventType, creating
     * that array on the first event for the target. Example: with sourceFilter Freeway, an event
     * for the CleverTap target returns at once and is not queued; with All, each target's events
     * collect under its own key. The caller saves the queue afterwards.
     */
    private void storeEvent(EventTrigger eventType, JSONObject data, EventTarget target) throws JSONException {
        if (sourceFilter != EventTarget.All) {
            if (target != sourceFilter)
                return;
        }
        switch (eventType) {
            case ImmediateEvents:
                synchronized (immediateEvents) {
                    // optJSONArray gives null both when the key is missing and when its value is
                    // not an array; in both cases a new one-element array is put under the key,
                    // replacing any value there.
                    JSONArray events = immediateEvents.optJSONArray(target.toString());
                    if (events == null) {
                        JSONArray array = new JSONArray();
                        array.put(data);
                        immediateEvents.put(target.toString(), array);
                    } else
                        events.put(data);
                }
                break;
            case TimerBasedEvents:
                synchronized (timerEvents) {
                    JSONArray events = timerEvents.optJSONArray(target.toString());
                    if (events == null) {
                        JSONArray array = new JSONArray();
                        array.put(data);
                        timerEvents.put(target.toString(), array);
                    } else
                        events.put(data);
                }
                break;
            case WifiBasedEvents:
                synchronized (wifiEvents) {
                    JSONArray events = wifiEvents.optJSONArray(target.toString());
                    if (events == null) {
                        JSONArray array = new JSONArray();
                        array.put(data);
                        wifiEvents.put(target.toString(), array);
                    } else
                        events.put(data);
                }
                break;
            case AccumulateBasedEvents:
                synchronized (accumulateEvents) {
                    JSONArray events = accumulateEvents.optJSONArray(target.toString());
                    if (events == null) {
                        JSONArray array = new JSONArray();
                        array.put(data);
                        accumulateEvents.put(target.toString(), array);
                    } else
                        events.put(data);
                }
                break;
        }
    }

    /**
     * Cuts v into consecutive pieces with the regex .{1,n}, where n is chunkLength. The quantifier
     * is greedy, so every piece but the last is as long as the limit allows, and DOTALL lets the
     * dot match line breaks, so joining the pieces gives v back with nothing skipped. Pieces are
     * stored under key, then key1, key2 and so on.
     */
    private void putChunks(Map<String, Object> hashMap, String v, String key, int chunkLength) {
        final String LARGE_STRING_PATTERN = ".{1," + chunkLength + "}";
        Pattern headersPattern = Pattern.compile(LARGE_STRING_PATTERN, Pattern.DOTALL);
        Matcher matcher = headersPattern.matcher(v);
        if (matcher != null) {
            int i = 0;
            // Each find resumes where the previous match ended, so the pieces never overlap.
            while (matcher.find()) {
                String returnString = (i == 0) ? key : (key + i);
                hashMap.put(returnString, v.substring(matcher.start(), matcher.end()));
                i++;
            }
        }
    }

    /**
     * Returns at once; the queue is emptied and sent later on the executor thread, after any
     * uploads submitted earlier have finished.
     */
    public void uploadEvents(EventTrigger trigger) {
        executor.submit(new UploadTask(this, trigger));
    }

    /**
     * Builds a new array in which events that count as the same record are merged into the
     * earliest of them, which keeps its position. Each later event is compared with the merged
     * entries in order; a merge needs equal eventName values ignoring case plus the per-name
     * fields checked below, and the first entry that matches absorbs it. A merged entry is the
     * input object itself, changed in place, and takes the later event's timestamp. Example: [A
     * with campaign 1, B, A with campaign 1] becomes [merged A, B]. Null gives null and an empty
     * array gives an empty array.
     */
    private JSONArray collapseEvents(JSONArray events) throws JSONException {
        if (events == null) return null;
        JSONArray collapsedEvents = new JSONArray();
        int size = events.length();
        if (size > 0) {
            // The first event starts the result unchanged; with one event the result is a new
            // array holding that same object.
            JSONObject firstObject = events.optJSONObject(0);
            collapsedEvents.put(firstObject);

            if (size > 1) {
                for (int i = 1; i < size; ++i) {
                    JSONObject input = events.optJSONObject(i);
                    boolean isCollapsed = false;
                    int collapsedEventSize = collapsedEvents.length();
                    for (int j = 0; j < collapsedEventSize; ++j) {
                        JSONObject collapsedObject = collapsedEvents.optJSONObject(j);
                        // optString turns a missing field into an empty string, so two events that
                        // both lack a compared field count as equal on it; equalsIgnoreCase is
                        // used for every string comparison.
                        if (input.optString(MetricsTracker.EventField.eventName.toString()).equalsIgnoreCase(collapsedObject.optString(MetricsTracker.EventField.eventName.toString()))) {
                            // APP_SESSION_TIME merges on campaignId alone: totalDurationInSecs,
                            // duration, totalUsageInBytes and sessionCount are added. Example:
                            // durations 30 and 45 with sessionCount 1 each give duration 75 and
                            // sessionCount 2.
                            if (collapsedObject.optString(MetricsTracker.EventField.eventName.toString()).equalsIgnoreCase(MetricsTracker.EventType.APP_SESSION_TIME.toString())) {
                                if (input.optString(MetricsTracker.EventField.campaignId.toString()).equalsIgnoreCase(collapsedObject.optString(MetricsTracker.EventField.campaignId.toString()))
                                        ) {
                                    long totalDurationInSecs = collapsedObject.optLong(MetricsTracker.EventField.totalDurationInSecs.toString()) + input.optLong(MetricsTracker.EventField.totalDurationInSecs.toString());
                                    long duration = collapsedObject.optLong(MetricsTracker.EventField.duration.toString()) + input.optLong(MetricsTracker.EventField.duration.toString());
                                    long totalUsageInBytes = collapsedObject.optLong(MetricsTracker.EventField.totalUsageInBytes.toString()) + input.optLong(MetricsTracker.EventField.totalUsageInBytes.toString());
                                    collapsedObject.put(MetricsTracker.EventField.totalDurationInSecs.toString(), totalDurationInSecs);
                                    collapsedObject.put(MetricsTracker.EventField.duration.toString(), duration);
                                    collapsedObject.put(MetricsTracker.EventField.totalUsageInBytes.toString(), totalUsageInBytes);
                                    collapsedObject.put(MetricsTracker.EventField.timestamp.toString(), input.optString(MetricsTracker.EventField.timestamp.toString()));
                                    int sessionCount = collapsedObject.optInt(MetricsTracker.EventField.sessionCount.toString()) + input.optInt(MetricsTracker.EventField.sessionCount.toString());
                                    collapsedObject.put(MetricsTracker.EventField.sessionCount.toString(), sessionCount);
                                    isCollapsed = true;
                                    break;
                                }
                            } else if (collapsedObject.optString(MetricsTracker.EventField.eventName.toString()).equalsIgnoreCase(MetricsTracker.EventType.APP_SESSION_TIME_2.toString())) {
                                if (input.optString(MetricsTracker.EventField.appId.toString()).equalsIgnoreCase(collapsedObject.optString(MetricsTracker.EventField.appId.toString())) &&
                                        input.optString(MetricsTracker.EventField.campaignId.toString()).equalsIgnoreCase(collapsedObject.optString(MetricsTracker.EventField.campaignId.toString())) &&
                                        input.optString(MetricsTracker.EventField.operatorId.toString()).equalsIgnoreCase(collapsedObject.optString(MetricsTracker.EventField.operatorId.toString())) &&
                                        input.optString(MetricsTracker.EventField.connectionType.toString()).equalsIgnoreCase(collapsedObject.optString(MetricsTracker.EventField.connectionType.toString())) &&
                                        input.has(MetricsTracker.EventField.totalSponUsage.toString()) &&
                                        collapsedObject.has(MetricsTracker.EventField.totalSponUsage.toString())
                                        ) {
                                    long duration = collapsedObject.optLong(MetricsTracker.EventField.duration.toString()) + input.optLong(MetricsTracker.EventField.duration.toString());
                                    long usage = collapsedObject.optLong(MetricsTracker.EventField.usage.toString()) + input.optLong(MetricsTracker.EventField.usage.toString());
                                    long totalSponDur = collapsedObject.optLong(MetricsTracker.EventField.totalSponDur.toString()) > input.optLong(MetricsTracker.EventField.totalSponDur.toString()) ? collapsedObject.optLong(MetricsTracker.EventField.totalSponDur.toString()) : input.optLong(MetricsTracker.EventField.totalSponDur.toString());
                                    long totalSponUsage = collapsedObject.optLong(MetricsTracker.EventField.totalSponUsage.toString()) > input.optLong(MetricsTracker.EventField.totalSponUsage.toString()) ? collapsedObject.optLong(MetricsTracker.EventField.totalSponUsage.toString()) : input.optLong(MetricsTracker.EventField.totalSponUsage.toString());
                                    long totalNonSponDur = collapsedObject.optLong(MetricsTracker.EventField.totalNonSponDur.toString()) > input.optLong(MetricsTracker.EventField.totalNonSponDur.toString()) ? collapsedObject.optLong(MetricsTracker.EventField.totalNonSponDur.toString()) : input.optLong(MetricsTracker.EventField.totalNonSponDur.toString());
                                    long totalNonSponUsage = collapsedObject.optLong(MetricsTracker.EventField.totalNonSponUsage.toString()) > input.optLong(MetricsTracker.EventField.totalNonSponUsage.toString()) ? collapsedObject.optLong(MetricsTracker.EventField.totalNonSponUsage.toString()) : input.optLong(MetricsTracker.EventField.totalNonSponUsage.toString());
                                    long totalDurInCurMode = collapsedObject.optLong(MetricsTracker.EventField.totalDurInCurMode.toString()) > input.optLong(MetricsTracker.EventField.totalDurInCurMode.toString()) ? collapsedObject.optLong(MetricsTracker.EventField.totalDurInCurMode.toString()) : input.optLong(MetricsTracker.EventField.totalDurInCurMode.toString());
                                    long totalUsageInCurMode = collapsedObject.optLong(MetricsTracker.EventField.totalUsageInCurMode.toString()) > input.optLong(MetricsTracker.EventField.totalUsageInCurMode.toString()) ? collapsedObject.optLong(MetricsTracker.EventField.totalUsageInCurMode.toString()) : input.optLong(MetricsTracker.EventField.totalUsageInCurMode.toString());
                                    // optDouble returns NaN for a missing totalCost, and any
                                    // comparison with NaN is false, so the input's value is taken
                                    // in that case.
                                    double totalCost = collapsedObject.optDouble(MetricsTracker.EventField.totalCost.toString()) > input.optDouble(MetricsTracker.EventField.totalCost.toString()) ? collapsedObject.optDouble(MetricsTracker.EventField.totalCost.toString()) : input.optDouble(MetricsTracker.EventField.totalCost.toString());
                                    collapsedObject.put(MetricsTracker.EventField.duration.toString(), duration);
                                    collapsedObject.put(MetricsTracker.EventField.usage.toString(), usage);
                                    collapsedObject.put(MetricsTracker.EventField.totalSponDur.toString(), totalSponDur);
                                    collapsedObject.put(MetricsTracker.EventField.totalSponUsage.toString(), totalSponUsage);
                                    collapsedObject.put(MetricsTracker.EventField.totalNonSponDur.toString(), totalNonSponDur);
                                    collapsedObject.put(MetricsTracker.EventField.totalNonSponUsage.toString(), totalNonSponUsage);
                                    collapsedObject.put(MetricsTracker.EventField.totalDurInCurMode.toString(), totalDurInCurMode);
                                    collapsedObject.put(MetricsTracker.EventField.totalUsageInCurMode.toString(), totalUsageInCurMode);
                                    // The larger cost is written back as the string
                                    // AppUtils.formatNumberWithDigits returns, so a merged entry
                                    // holds totalCost as text rather than as a number.
                                    String formattedCost = AppUtils.formatNumberWithDigits(3, 3, false, totalCost);
                                    collapsedObject.put(MetricsTracker.EventField.totalCost.toString(), formattedCost);
                                    collapsedObject.put(MetricsTracker.EventField.timestamp.toString(), input.optString(MetricsTracker.EventField.timestamp.toString()));
                                    int sessionCount = collapsedObject.optInt(MetricsTracker.EventField.sessionCount.toString()) + input.optInt(MetricsTracker.EventField.sessionCount.toString());
                                    collapsedObject.put(MetricsTracker.EventField.sessionCount.toString(), sessionCount);
                                    isCollapsed = true;
                                    break;
                                }
                            } else if (collapsedObject.optString(MetricsTracker.EventField.eventName.toString()).equalsIgnoreCase(MetricsTracker.EventType.APP_SESSION_TIME_DETAILED.toString()) ||
                                    collapsedObject.optString(MetricsTracker.EventField.eventName.toString()).equalsIgnoreCase(MetricsTracker.EventType.APP_SESSION_TIME_DETAILED_PC.toString())) {
                                if (input.optString(MetricsTracker.EventField.appId.toString()).equalsIgnoreCase(collapsedObject.optString(MetricsTracker.EventField.appId.toString())) &&
                                        input.optString(MetricsTracker.EventField.campaignId.toString()).equalsIgnoreCase(collapsedObject.optString(MetricsTracker.EventField.campaignId.toString())) &&
                                        input.optString(MetricsTracker.EventField.operatorId.toString()).equalsIgnoreCase(collapsedObject.optString(MetricsTracker.EventField.operatorId.toString())) &&
                                        input.optString(MetricsTracker.EventField.connectionType.toString()).equalsIgnoreCase(collapsedObject.optString(MetricsTracker.EventField.connectionType.toString()))
                                        ) {
                                    long duration = collapsedObject.optLong(MetricsTracker.EventField.duration.toString()) + input.optLong(MetricsTracker.EventField.duration.toString());
                                    long usage = collapsedObject.optLong(MetricsTracker.EventField.usage.toString()) + input.optLong(MetricsTracker.EventField.usage.toString());
                                    long durationInCurMode = collapsedObject.optLong(MetricsTracker.EventField.totalDurInCurMode.toString()) > input.optLong(MetricsTracker.EventField.totalDurInCurMode.toString()) ? collapsedObject.optLong(MetricsTracker.EventField.totalDurInCurMode.toString()) : input.optLong(MetricsTracker.EventField.totalDurInCurMode.toString());
                                    long usageInCurMode = collapsedObject.optLong(MetricsTracker.EventField.totalUsageInCurMode.toString()) > input.optLong(MetricsTracker.EventField.totalUsageInCurMode.toString()) ? collapsedObject.optLong(MetricsTracker.EventField.totalUsageInCurMode.toString()) : input.optLong(MetricsTracker.EventField.totalUsageInCurMode.toString());
                                    collapsedObject.put(MetricsTracker.EventField.duration.toString(), duration);
                                    collapsedObject.put(MetricsTracker.EventField.usage.toString(), usage);
                                    collapsedObject.put(MetricsTracker.EventField.totalDurInCurMode.toString(), durationInCurMode);
                                    collapsedObject.put(MetricsTracker.EventField.totalUsageInCurMode.toString(), usageInCurMode);
                                    collapsedObject.put(MetricsTracker.EventField.timestamp.toString(), input.optString(MetricsTracker.EventField.timestamp.toString()));
                                    int sessionCount = collapsedObject.optInt(MetricsTracker.EventField.sessionCount.toString()) + input.optInt(MetricsTracker.EventField.sessionCount.toString());
                                    collapsedObject.put(MetricsTracker.EventField.sessionCount.toString(), sessionCount);
                                    isCollapsed = true;
                                    break;
                                }
                            } else if (collapsedObject.optString(MetricsTracker.EventField.eventName.toString()).equalsIgnoreCase(MetricsTracker.EventType.APP_SESSION_TIME_SUMMARY.toString()) ||
                                    collapsedObject.optString(MetricsTracker.EventField.eventName.toString()).equalsIgnoreCase(MetricsTracker.EventType.APP_SESSION_TIME_SUMMARY_PC.toString())) {
                                if (input.optString(MetricsTracker.EventField.appId.toString()).equalsIgnoreCase(collapsedObject.optString(MetricsTracker.EventField.appId.toString())) &&
                                        input.optString(MetricsTracker.EventField.campaignId.toString()).equalsIgnoreCase(collapsedObject.optString(MetricsTracker.EventField.campaignId.toString())) &&
                                        input.optString(MetricsTracker.EventField.operatorId.toString()).equalsIgnoreCase(collapsedObject.optString(MetricsTracker.EventField.operatorId.toString())) &&
                                        input.optString(MetricsTracker.EventField.connectionType.toString()).equalsIgnoreCase(collapsedObject.optString(MetricsTracker.EventField.connectionType.toString()))
                                        ) {
                                    long totalSponDur = collapsedObject.optLong(MetricsTracker.EventField.totalSponDur.toString()) > input.optLong(MetricsTracker.EventField.totalSponDur.toString()) ? collapsedObject.optLong(MetricsTracker.EventField.totalSponDur.toString()) : input.optLong(MetricsTracker.EventField.totalSponDur.toString());
                                    long totalSponUsage = collapsedObject.optLong(MetricsTracker.EventField.totalSponUsage.toString()) > input.optLong(MetricsTracker.EventField.totalSponUsage.toString()) ? collapsedObject.optLong(MetricsTracker.EventField.totalSponUsage.toString()) : input.optLong(MetricsTracker.EventField.totalSponUsage.toString());
                                    long totalNonSponDur = collapsedObject.optLong(MetricsTracker.EventField.totalNonSponDur.toString()) > input.optLong(MetricsTracker.EventField.totalNonSponDur.toString()) ? collapsedObject.optLong(MetricsTracker.EventField.totalNonSponDur.toString()) : input.optLong(MetricsTracker.EventField.totalNonSponDur.toString());
                                    long totalNonSponUsage = collapsedObject.optLong(MetricsTracker.EventField.totalNonSponUsage.toString()) > input.optLong(MetricsTracker.EventField.totalNonSponUsage.toString()) ? collapsedObject.optLong(MetricsTracker.EventField.totalNonSponUsage.toString()) : input.optLong(MetricsTracker.EventField.totalNonSponUsage.toString());
                                    double totalCost = collapsedObject.optDouble(MetricsTracker.EventField.totalCost.toString()) > input.optDouble(MetricsTracker.EventField.totalCost.toString()) ? collapsedObject.optDouble(MetricsTracker.EventField.totalCost.toString()) : input.optDouble(MetricsTracker.EventField.totalCost.toString());
                                    long totalDuration = collapsedObject.optLong(MetricsTracker.EventField.totalDuration.toString()) > input.optLong(MetricsTracker.EventField.totalDuration.toString()) ? collapsedObject.optLong(MetricsTracker.EventField.totalDuration.toString()) : input.optLong(MetricsTracker.EventField.totalDuration.toString());
                                    long totalUsage = collapsedObject.optLong(MetricsTracker.EventField.totalUsage.toString()) > input.optLong(MetricsTracker.EventField.totalUsage.toString()) ? collapsedObject.optLong(MetricsTracker.EventField.totalUsage.toString()) : input.optLong(MetricsTracker.EventField.totalUsage.toString());
                                    collapsedObject.put(MetricsTracker.EventField.totalSponDur.toString(), totalSponDur);
                                    collapsedObject.put(MetricsTracker.EventField.totalSponUsage.toString(), totalSponUsage);
                                    collapsedObject.put(MetricsTracker.EventField.totalNonSponDur.toString(), totalNonSponDur);
                                    collapsedObject.put(MetricsTracker.EventField.totalNonSponUsage.toString(), totalNonSponUsage);
                                    collapsedObject.put(MetricsTracker.EventField.totalDuration.toString(), totalDuration);
                                    collapsedObject.put(MetricsTracker.EventField.totalUsage.toString(), totalUsage);
                                    String formattedCost = AppUtils.formatNumberWithDigits(3, 3, false, totalCost);
                                    collapsedObject.put(MetricsTracker.EventField.totalCost.toString(), formattedCost);
                                    collapsedObject.put(MetricsTracker.EventField.timestamp.toString(), input.optString(MetricsTracker.EventField.timestamp.toString()));
                                    int sessionCount = collapsedObject.optInt(MetricsTracker.EventField.sessionCount.toString()) + input.optInt(MetricsTracker.EventField.sessionCount.toString());
                                    collapsedObject.put(MetricsTracker.EventField.sessionCount.toString(), sessionCount);
                                    isCollapsed = true;
                                    break;
                                }
                            } else if (collapsedObject.optString(MetricsTracker.EventField.eventName.toString()).equalsIgnoreCase(MetricsTracker.EventType.APP_SESSION_TIME_POST_COMPLETION.toString())) {
                                if (input.optString(MetricsTracker.EventField.campaignId.toString()).equalsIgnoreCase(collapsedObject.optString(MetricsTracker.EventField.campaignId.toString())) &&
                                        input.optString(MetricsTracker.EventField.operatorId.toString()).equalsIgnoreCase(collapsedObject.optString(MetricsTracker.EventField.operatorId.toString()))) {
                                    long totalDurationInSecs = collapsedObject.optLong(MetricsTracker.EventField.totalDurationInSecs.toString()) + input.optLong(MetricsTracker.EventField.totalDurationInSecs.toString());
                                    long duration = collapsedObject.optLong(MetricsTracker.EventField.duration.toString()) + input.optLong(MetricsTracker.EventField.duration.toString());
                                    long totalUsageInBytes = collapsedObject.optLong(MetricsTracker.EventField.totalUsageInBytes.toString()) + input.optLong(MetricsTracker.EventField.totalUsageInBytes.toString());
                                    collapsedObject.put(MetricsTracker.EventField.totalDurationInSecs.toString(), totalDurationInSecs);
                                    collapsedObject.put(MetricsTracker.EventField.duration.toString(), duration);
                                    collapsedObject.put(MetricsTracker.EventField.totalUsageInBytes.toString(), totalUsageInBytes);
                                    collapsedObject.put(MetricsTracker.EventField.timestamp.toString(), input.optString(MetricsTracker.EventField.timestamp.toString()));
                                    int sessionCount = collapsedObject.optInt(MetricsTracker.EventField.sessionCount.toString()) + input.optInt(MetricsTracker.EventField.sessionCount.toString());
                                    collapsedObject.put(MetricsTracker.EventField.sessionCount.toString(), sessionCount);
                                    isCollapsed = true;
                                    break;
                                }
                            } else if (collapsedObject.optString(MetricsTracker.EventField.eventName.toString()).equalsIgnoreCase(MetricsTracker.EventType.FREEWAY_SESSION_TIME.toString())) {
                                if (input.optString(MetricsTracker.EventField.operatorId.toString()).equalsIgnoreCase(collapsedObject.optString(MetricsTracker.EventField.operatorId.toString()))) {
                                    long duration = collapsedObject.optLong(MetricsTracker.EventField.duration.toString()) + input.optLong(MetricsTracker.EventField.duration.toString());
                                    collapsedObject.put(MetricsTracker.EventField.duration.toString(), duration);
                                    collapsedObject.put(MetricsTracker.EventField.timestamp.toString(), input.optString(MetricsTracker.EventField.timestamp.toString()));
                                    int sessionCount = collapsedObject.optInt(MetricsTracker.EventField.sessionCount.toString()) + input.optInt(MetricsTracker.EventField.sessionCount.toString());
                                    collapsedObject.put(MetricsTracker.EventField.sessionCount.toString(), sessionCount);
                                    isCollapsed = true;
                                    break;
                                }
                            } else if (collapsedObject.optString(MetricsTracker.EventField.eventName.toString()).equalsIgnoreCase(MetricsTracker.EventType.CAMPAIGN_DETAIL.toString())) {
                                if (input.optBoolean(MetricsTracker.EventField.beforeActive.toString()) == collapsedObject.optBoolean(MetricsTracker.EventField.beforeActive.toString())) {
                                    if (input.optString(MetricsTracker.EventField.campaignId.toString()).equalsIgnoreCase(collapsedObject.optString(MetricsTracker.EventField.campaignId.toString())) &&
                                            input.optString(MetricsTracker.EventField.location.toString()).equalsIgnoreCase(collapsedObject.optString(MetricsTracker.EventField.location.toString()))) {
                                        collapsedObject.put(MetricsTracker.EventField.timestamp.toString(), input.optString(MetricsTracker.EventField.timestamp.toString()));
                                        int pageVisitedCount = collapsedObject.optInt(MetricsTracker.EventField.pageVisitedCount.toString()) + input.optInt(MetricsTracker.EventField.pageVisitedCount.toString());
                                        collapsedObject.put(MetricsTracker.EventField.pageVisitedCount.toString(), pageVisitedCount);
                                        isCollapsed = true;
                                        break;
                                    }
                                }
                            } else if (collapsedObject.optString(MetricsTracker.EventField.eventName.toString()).equalsIgnoreCase(MetricsTracker.EventType.APP_LAUNCH_FROM_EXTERNAL.toString())) {
                                if (input.optString(MetricsTracker.EventField.campaignId.toString()).equalsIgnoreCase(collapsedObject.optString(MetricsTracker.EventField.campaignId.toString())) &&
                                        input.optString(MetricsTracker.EventField.appId.toString()).equalsIgnoreCase(collapsedObject.optString(MetricsTracker.EventField.appId.toString()))
                                        ) {
                                    collapsedObject.put(MetricsTracker.EventField.timestamp.toString(), input.optString(MetricsTracker.EventField.timestamp.toString()));
                                    int launchCount = collapsedObject.optInt(MetricsTracker.EventField.launch_count.toString()) + input.optInt(MetricsTracker.EventField.launch_count.toString());
                                    collapsedObject.put(MetricsTracker.EventField.launch_count.toString(), launchCount);
                                    isCollapsed = true;
                                    break;
                                }
                            } else if (collapsedObject.optString(MetricsTracker.EventField.eventName.toString()).equalsIgnoreCase(MetricsTracker.EventType.APP_LAUNCH_FROM_WITHIN_APP.toString())) {
                                if (input.optString(MetricsTracker.EventField.campaignId.toString()).equalsIgnoreCase(collapsedObject.optString(MetricsTracker.EventField.campaignId.toString())) &&
                                        input.optString(MetricsTracker.EventField.appId.toString()).equalsIgnoreCase(collapsedObject.optString(MetricsTracker.EventField.appId.toString()))
                                        ) {
                                    collapsedObject.put(MetricsTracker.EventField.timestamp.toString(), input.optString(MetricsTracker.EventField.timestamp.toString()));
                                    int launchCount = collapsedObject.optInt(MetricsTracker.EventField.launch_count.toString()) + input.optInt(MetricsTracker.EventField.launch_count.toString());
                                    collapsedObject.put(MetricsTracker.EventField.launch_count.toString(), launchCount);
                                    isCollapsed = true;
                                    break;
                                }
                            } else if (!collapsedObject.optString(MetricsTracker.EventField.eventName.toString()).equalsIgnoreCase(MetricsTracker.EventType.REWARD_INSTALL_BUTTON_CLICK.toString())) {
                                if (collapsedObject.optString(MetricsTracker.EventField.eventName.toString()).equalsIgnoreCase(MetricsTracker.EventType.CAMPAIGN_SESSION_TIME_2.toString())) {
                                    // CAMPAIGN_SESSION_TIME_2 matches on campaignId, operatorId
                                    // and connectionType; every total and the cost keep the larger
                                    // value and only sessionCount is added.
                                    if (input.optString(MetricsTracker.EventField.campaignId.toString()).equalsIgnoreCase(collapsedObject.optString(MetricsTracker.EventField.campaignId.toString())) &&
                                            input.optString(MetricsTracker.EventField.operatorId.toString()).equalsIgnoreCase(collapsedObject.optString(MetricsTracker.EventField.operatorId.toString())) &&
                                            input.optString(MetricsTracker.EventField.connectionType.toString()).equalsIgnoreCase(collapsedObject.optString(MetricsTracker.EventField.connectionType.toString()))

                                            ) {
                                        long totalSponDur = collapsedObject.optLong(MetricsTracker.EventField.totalSponDur.toString()) > input.optLong(MetricsTracker.EventField.totalSponDur.toString()) ? collapsedObject.optLong(MetricsTracker.EventField.totalSponDur.toString()) : input.optLong(MetricsTracker.EventField.totalSponDur.toString());
                                        long totalSponUsage = collapsedObject.optLong(MetricsTracker.EventField.totalSponUsage.toString()) > input.optLong(MetricsTracker.EventField.totalSponUsage.toString()) ? collapsedObject.optLong(MetricsTracker.EventField.totalSponUsage.toString()) : input.optLong(MetricsTracker.EventField.totalSponUsage.toString());
                                        long totalNonSponDur = collapsedObject.optLong(MetricsTracker.EventField.totalNonSponDur.toString()) > input.optLong(MetricsTracker.EventField.totalNonSponDur.toString()) ? collapsedObject.optLong(MetricsTracker.EventField.totalNonSponDur.toString()) : input.optLong(MetricsTracker.EventField.totalNonSponDur.toString());
                                        long totalNonSponUsage = collapsedObject.optLong(MetricsTracker.EventField.totalNonSponUsage.toString()) > input.optLong(MetricsTracker.EventField.totalNonSponUsage.toString()) ? collapsedObject.optLong(MetricsTracker.EventField.totalNonSponUsage.toString()) : input.optLong(MetricsTracker.EventField.totalNonSponUsage.toString());
                                        long totalDurInCurMode = collapsedObject.optLong(MetricsTracker.EventField.totalDurInCurMode.toString()) > input.optLong(MetricsTracker.EventField.totalDurInCurMode.toString()) ? collapsedObject.optLong(MetricsTracker.EventField.totalDurInCurMode.toString()) : input.optLong(MetricsTracker.EventField.totalDurInCurMode.toString());
                                        long totalUsageInCurMode = collapsedObject.optLong(MetricsTracker.EventField.totalUsageInCurMode.toString()) > input.optLong(MetricsTracker.EventField.totalUsageInCurMode.toString()) ? collapsedObject.optLong(MetricsTracker.EventField.totalUsageInCurMode.toString()) : input.optLong(MetricsTracker.EventField.totalUsageInCurMode.toString());
                                        long totalUsage = collapsedObject.optLong(MetricsTracker.EventField.totalUsage.toString()) > input.optLong(MetricsTracker.EventField.totalUsage.toString()) ? collapsedObject.optLong(MetricsTracker.EventField.totalUsage.toString()) : input.optLong(MetricsTracker.EventField.totalUsage.toString());
                                        long totalDur = collapsedObject.optLong(MetricsTracker.EventField.totalDuration.toString()) > input.optLong(MetricsTracker.EventField.totalDuration.toString()) ? collapsedObject.optLong(MetricsTracker.EventField.totalDuration.toString()) : input.optLong(MetricsTracker.EventField.totalDuration.toString());
                                        double totalCost = collapsedObject.optDouble(MetricsTracker.EventField.totalCost.toString()) > input.optDouble(MetricsTracker.EventField.totalCost.toString()) ? collapsedObject.optDouble(MetricsTracker.EventField.totalCost.toString()) : input.optDouble(MetricsTracker.EventField.totalCost.toString());
                                        collapsedObject.put(MetricsTracker.EventField.totalSponDur.toString(), totalSponDur);
                                        collapsedObject.put(MetricsTracker.EventField.totalSponUsage.toString(), totalSponUsage);
                                        collapsedObject.put(MetricsTracker.EventField.totalNonSponDur.toString(), totalNonSponDur);
                                        collapsedObject.put(MetricsTracker.EventField.totalNonSponUsage.toString(), totalNonSponUsage);
                                        collapsedObject.put(MetricsTracker.EventField.totalDurInCurMode.toString(), totalDurInCurMode);
                                        collapsedObject.put(MetricsTracker.EventField.totalUsageInCurMode.toString(), totalUsageInCurMode);
                                        collapsedObject.put(MetricsTracker.EventField.totalDuration.toString(), totalDur);
                                        collapsedObject.put(MetricsTracker.EventField.totalUsage.toString(), totalUsage);
                                        String formattedCost = AppUtils.formatNumberWithDigits(3, 3, false, totalCost);
                                        collapsedObject.put(MetricsTracker.EventField.totalCost.toString(), formattedCost);
                                        collapsedObject.put(MetricsTracker.EventField.timestamp.toString(), input.optString(MetricsTracker.EventField.timestamp.toString()));
                                        int sessionCount = collapsedObject.optInt(MetricsTracker.EventField.sessionCount.toString()) + input.optInt(MetricsTracker.EventField.sessionCount.toString());
                                        collapsedObject.put(MetricsTracker.EventField.sessionCount.toString(), sessionCount);
                                        isCollapsed = true;
                                        break;
                                    }
                                }
                            } else if (input.optString(MetricsTracker.EventField.campaignId.toString()).equalsIgnoreCase(collapsedObject.optString(MetricsTracker.EventField.campaignId.toString()))) {
                                collapsedObject.put(MetricsTracker.EventField.timestamp.toString(), input.optString(MetricsTracker.EventField.timestamp.toString()));
                                long buttonClickCount = collapsedObject.optLong(MetricsTracker.EventField.buttonClickCount.toString()) + input.optInt(MetricsTracker.EventField.buttonClickCount.toString());
                                collapsedObject.put(MetricsTracker.EventField.buttonClickCount.toString(), buttonClickCount);
                                isCollapsed = true;
                                break;
                            }
                        }
                    }

                    // No merged entry accepted the event, so it is appended and can itself absorb
                    // later events.
                    if (!isCollapsed)
                        collapsedEvents.put(input);

                }
            }
        }
        return collapsedEvents;
    }

    /**
     * Puts events ahead of what is already queued for target: the existing entries are appended to
     * the given array, which then replaces the queue's array for that target. Example: queued [c]
     * and failed [a, b] give [a, b, c]. The same sourceFilter rule as in storeEvent applies, and
     * the caller saves the queue.
     */
    private void prependEvents(EventTrigger trigger, JSONArray events, EventTarget target) throws JSONException {
        if(sourceFilter != EventTarget.All)
            if(target != sourceFilter)
                return;
        switch (trigger) {
            case ImmediateEvents:
                synchronized (immediateEvents) {
                    JSONArray temp = immediateEvents.optJSONArray(target.toString());
                    if (temp != null) {
                        // mergeArrays extends the given array itself, so the caller's array object
                        // becomes the queue's new array.
                        events = mergeArrays(events, temp);
                    }
                    immediateEvents.put(target.toString(), events);
                }
                break;
            case TimerBasedEvents:
                synchronized (timerEvents) {
                    JSONArray temp = timerEvents.optJSONArray(target.toString());
                    if (temp != null) {
                        events = mergeArrays(events, temp);
                    }
                    timerEvents.put(target.toString(), events);
                }
                break;
            case WifiBasedEvents:
                synchronized (wifiEvents) {
                    JSONArray temp = wifiEvents.optJSONArray(target.toString());
                    if (temp != null) {
                        events = mergeArrays(events, temp);
                    }
                    wifiEvents.put(target.toString(), events);
                }
                break;
            case AccumulateBasedEvents:
                synchronized (accumulateEvents) {
                    JSONArray temp = accumulateEvents.optJSONArray(target.toString());
                    if (temp != null) {
                        events = mergeArrays(events, temp);
                    }
                    accumulateEvents.put(target.toString(), events);
                }
                break;
        }
    }

    /**
     * Acts only when params is non-null and eventName has text; values over 512 characters are
     * split in place, then eventName and params go to l.d(context).y.a. The two SDK exception
     * types declared there are caught and printed.
     */
    public void pushCleverTapEvent(Map<String, Object> params, String eventName) {
        if (params != null && !TextUtils.isEmpty(eventName)) {
            try {
                splitLongValues(params, maxValueLength);
                com.clevertap.android.sdk.l.d(context).y.a(eventName, params);
            } catch (com.clevertap.android.sdk.a.b_2 e) {
                e.printStackTrace();
            } catch (com.clevertap.android.sdk.a.c_2 e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Replaces each Long value with its decimal text, so 1234L becomes "1234"; Integer and other
     * number types stay as they are. A put under a key that is already present adds no key, so
     * looping over keySet meanwhile is allowed for the standard java.util maps.
     */
    private void stringifyLongs(Map<String, Object> params) {
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value instanceof Long)
                params.put(key, String.valueOf(value));
        }
    }

    /**
     * Rebuilds a name and parameter map from one queued event object: the key equal to eventName,
     * ignoring case, supplies the name, and every other key becomes a parameter. With no such key,
     * or an empty name, eventName stays null or empty and pushCleverTapEvent sends nothing.
     */
    private void sendJsonEvent(JSONObject event) {
        Iterator<String> iterator = event.keys();
        Map<String, Object> params = new HashMap<>();
        String eventName = null;
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key.equalsIgnoreCase(MetricsTracker.EventField.eventName.toString())) {
                eventName = event.optString(key);
                continue;
            }
            // opt returns the stored value as it is, so nested objects, arrays and JSONObject.NULL
            // reach the map unchanged.
            params.put(key, event.opt(key));
        }
        pushCleverTapEvent(params, eventName);
    }

    /**
     * Compares the byte count from AppUtils.getUtf8ByteLength with maxPayloadBytes; a payload of
     * exactly 512000 bytes still fits.
     */
    private boolean fitsPayloadLimit(String payload) {
        return AppUtils.getUtf8ByteLength(payload) <= maxPayloadBytes;
    }

    /**
     * Splits events into a leading part that stays within the limit and the remainder. The byte
     * sizes of the objects' text are summed in order; the first object that takes the sum over the
     * limit, and every object after it, go to array[1]. Example: three objects of 200000 bytes
     * give running totals 200000, 400000 and 600000, so two go into array[0] and one into
     * array[1]. If the first object alone exceeds the limit, array[0] comes back empty.
     */
    private JSONArray[] splitByPayloadLimit(JSONArray events) throws JSONException {
        int bytes = 0;
        JSONArray[] array = new JSONArray[2];
        JSONArray first = new JSONArray();
        JSONArray second = new JSONArray();
        int i;
        for (i = 0; i < events.length(); ++i) {
            JSONObject object = events.getJSONObject(i);
            bytes += AppUtils.getUtf8ByteLength(object.toString());
            if (!withinPayloadLimit(bytes))
                break;
            first.put(object);
        }
        // Continues from the index where the first loop stopped, so every event lands in exactly
        // one of the two arrays and order is kept.
        for (; i < events.length(); ++i) {
            second.put(events.get(i));
        }
        array[0] = first;
        array[1] = second;
        return array;
    }

    /**
     * Wraps the batch as a JSON object with an events array and, when a non-empty auth token is
     * saved, a token field, then gives its text, trigger and evnName to the uploader.
     */
    private void uploadBatch(String evnName, JSONArray events, EventTrigger trigger) throws JSONException {
        JSONObject json = new JSONObject();
        if (!TextUtils.isEmpty(store.getStringValue(PreferenceHelper.PrefKey.APP_AUTH_TOKEN, true)))
            json.put(MetricsTracker.EventField.token.toString(), store.getStringValue(PreferenceHelper.PrefKey.APP_AUTH_TOKEN, true));

        json.put("events", events);
        Logger.info(TAG, "Freeway Events json to upload: " + json);
        uploader.track(json.toString(), trigger, evnName);
    }

    /**
     * Same inclusive comparison as fitsPayloadLimit, taking a byte count that splitByPayloadLimit
     * has already summed.
     */
    private boolean withinPayloadLimit(int requestBytes) {
        return requestBytes <= maxPayloadBytes;
    }

    /**
     * Uploads one queue. The queue is taken and cleared first, so events tracked meanwhile wait for
     * the next upload. Its Freeway events are collapsed and posted in batches within the payload
     * limit; each batch's events also travel as its event name, so a failed batch comes back
     * through onEvent and is queued again. Events queued for CleverTap are pushed there.
     */
    private static class UploadTask implements Runnable {
        /**
         * The queue whose fields this task reads and whose helpers it calls for clearing,
         * collapsing, batching and sending.
         */
        final EventQueue queue;
        /**
         * Selects which of the four queues the task empties.
         */
        final EventTrigger trigger;

        UploadTask(EventQueue queue, EventTrigger trigger) {
            this.queue = queue;
            this.trigger = trigger;
        }

        @Override
        public void run() {
            JSONObject events;
            switch (trigger) {
                case ImmediateEvents:
                    events = queue.immediateEvents;
                    break;
                case TimerBasedEvents:
                    events = queue.timerEvents;
                    break;
                case WifiBasedEvents:
                    events = queue.wifiEvents;
                    break;
                // Any trigger other than the first three, AccumulateBasedEvents included, takes
                // the accumulate queue.
                default:
                    events = queue.accumulateEvents;
                    break;
            }
            // Entries are moved into this separate object so collapsing and sending run without
            // holding the queue's lock, leaving storeEvent free to add new events meanwhile.
            JSONObject taken = new JSONObject();
            try {
                synchronized (events) {
                    // names() returns null for a queue with no keys, which the loop condition
                    // covers; it returns a separate array, so removing keys from events during the
                    // loop does not disturb it.
                    JSONArray names = events.names();
                    for (int i = 0; names != null && i < names.length(); i++) {
                        taken.put(names.getString(i), events.remove(names.getString(i)));
                    }
                    // The saved copy is cleared inside the same lock, so it cannot wipe a save
                    // that addEvent makes for events arriving after the entries were taken.
                    queue.clearEventType(trigger);
                }
                // After taking, only the Freeway and CleverTap entries are processed; entries
                // under any other key are removed from the queue without being sent.
                JSONArray freewayEvents = taken.optJSONArray(EventTarget.Freeway.toString());
                if (freewayEvents != null) {
                    // Collapsing runs before batching, so merged events count once toward the
                    // payload size.
                    upload(queue.collapseEvents(freewayEvents));
                }
                JSONArray cleverTapEvents = taken.optJSONArray(EventTarget.CleverTap.toString());
                // CleverTap-target events are neither collapsed nor batched; each goes through
                // sendJsonEvent on its own.
                for (int i = 0; cleverTapEvents != null && i < cleverTapEvents.length(); i++) {
                    queue.sendJsonEvent(cleverTapEvents.getJSONObject(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends the whole array when its text fits, otherwise the leading part from
         * splitByPayloadLimit, then loops on the remainder. Each pass either returns or removes at
         * least one event, so the loop ends. Example: three 200000-byte events go as two batches,
         * the first two together and then the third.
         */
        private void upload(JSONArray events) throws JSONException {
            while (events.length() > 0) {
                if (queue.fitsPayloadLimit(events.toString())) {
                    queue.uploadBatch(events.toString(), events, trigger);
                    return;
                }
                JSONArray[] parts = queue.splitByPayloadLimit(events);
                if (parts[0].length() > 0) {
                    queue.uploadBatch(parts[0].toString(), parts[0], trigger);
                } else {
                    // An event that alone is over the limit can never be sent.
                    Logger.error(TAG, "Event over the payload limit dropped: " + parts[1].opt(0));
                    // Dropping the head event lets the next pass work on the events behind it.
                    parts[1].remove(0);
                }
                events = parts[1];
            }
        }
    }
}
