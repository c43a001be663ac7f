/*
 * Runs an HTTP chain on one background HandlerThread, one step per Message whose what is a
 * RequestStage ordinal. A redirect gives a Location, the config.js beside it gives serverUrl, a
 * usage call gives a token, and the active and available lists are then searched for a free pack,
 * which may be activated. The stages share serverUrl, token, transactionId, queryParam and
 * roamFreeJson, and a stage that finds any of these missing sends the flow back to an earlier
 * stage. Each finished flow becomes one MpccResponse posted to the main looper, and a change to a
 * new connected network type starts a new flow.
 */
package com.meltario.freeway.android;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.binding.Injector;
import net.jalvovia.client.Response;
import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ParseResult;
import app.core.util.Logger;
import com.meltario.freeway.android.endpoints.WebApiClient;

/**
 * Runs the roaming pack activation flow on a worker thread: follows the operator redirect to the
 * config file, requests a token from the usage url, checks the active and available packs and
 * activates a free pack. Results are posted to the registered listeners on the main thread.
 */
public class MpccActivationHandler implements Handler.Callback, NetworkStateListener.NetworkChangeListener {

    /**
     * Indexed by msg.what, which sendStageMessage always fills with stage.ordinal(), so
     * handleMessage gets its stage back without a lookup; a what outside the enum range would
     * throw ArrayIndexOutOfBoundsException.
     */
    private static final RequestStage[] stages = RequestStage.values();
    /**
     * Bound to the private HandlerThread's looper with this object as callback, so the stages run
     * one at a time, in posting order, on that thread. Stages hand work to each other by posting
     * here rather than by calling each other.
     */
    private Handler workHandler;
    /**
     * Bound to the main looper and used only by dispatchResult to move a finished response off the
     * worker thread.
     */
    private Handler mainHandler;
    /**
     * volatile so that the unsynchronized first check in getInstance never sees a reference to a
     * half-built handler from another thread.
     */
    private static volatile MpccActivationHandler instance;
    /**
     * Free pack object last stored by the AVAILABLE or ACTIVE_LIST stage; it is null when the
     * server itself reported userActionNeeded without a list. ACTIVATE_PACK reads packageCode from
     * it and will not send without it.
     */
    private JSONObject roamFreeJson;
    /**
     * Query of the last redirect Location after the rewrite in buildConfigUrl. Every USAGE body
     * sends it as msg, including runs that start from a saved token and serverUrl and reuse the
     * value from the earlier redirect.
     */
    private String queryParam;
    /**
     * Guarded by lock in registerListener and unregisterListener.
     */
    List<MpccActivationListener> listeners = new ArrayList<>();
    private HandlerThread handlerThread;
    /**
     * Overwritten by parseUsageResponse from every HTTP 200 usage reply that has a body, and set
     * to "" when the reply has no token key. startActivation and the list and activate stages
     * treat an empty value as having no session.
     */
    private String token;
    /**
     * Base url read from config.js by parseConfigResponse; the usage, active, available and
     * activate paths are all appended to it. It is cleared together with token on tokenExpired, so
     * the next start goes through the redirect again.
     */
    private String serverUrl;
    /**
     * A new random id is made on every USAGE call and sent there as tid. Every later list and
     * activation request in that run reuses it.
     */
    private UUID transactionId;
    /**
     * Static, so it is shared by the single instance's register and unregister calls.
     */
    static Object lock = new Object();
    /**
     * Written when handleMessage dispatches a result, and true only for a SUCCESS response. It is
     * also cleared on a change of network type. Any dispatched result, including a plain list
     * query, overwrites it.
     */
    private boolean mpccActivated;
    /**
     * Host of every url the flow has contacted. Hosts are only ever added, and after each addition
     * the whole set is handed to the manager obtained from Injector.
     */
    private Set<String> directDomains = new HashSet<>();
    /**
     * Seeded in the constructor, so a CONNECTED event for the type that was already active at
     * startup does not start a flow. It is updated on every change of connected type, whether or
     * not that network is supported.
     */
    private static NetworkStateListener.NetworkState lastNetworkState;

    /**
     * The thread is started before workHandler is built because getLooper waits for a running
     * thread's looper. Registering for network changes here means that creating the singleton is
     * what begins watching the network.
     */
    private MpccActivationHandler() {
        handlerThread = new HandlerThread("MpccActivationHandler"+" Thread");
        handlerThread.start();

        workHandler = new Handler(handlerThread.getLooper(), this);
        mainHandler = new Handler(Looper.getMainLooper());
        lastNetworkState = NetworkStateListener.getNetworkState(BaseFreewayApplication2.getInstance());
        NetworkStateListener.addListener(this);
    }

    /**
     * Double-checked locking: once the handler is built, the unsynchronized read skips the lock.
     * The second check inside the lock stops two racing callers from each starting a worker thread
     * and registering a network listener.
     */
    public static MpccActivationHandler getInstance() {
        if (instance == null) {
            synchronized (MpccActivationHandler.class) {
                if (instance == null) {
                    instance = new MpccActivationHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Initialize {@link MpccActivationHandler} instance
     */
    public static void initialize() {
        // Called only for the constructor's side effects: the worker thread starts and the network
        // listener is registered.
        MpccActivationHandler.getInstance();
    }

    /**
     * A null listener, or one that is not registered, is ignored; removal uses the same static
     * lock as registration.
     */
    public void unregisterListener(MpccActivationListener lsitener){
        Logger.info("MpccActivationHandler","unregisterMpccActivationLister:: "+lsitener);
        synchronized (lock){
            if (lsitener!=null && listeners.contains(lsitener)){
                listeners.remove(lsitener);
            }
        }
    }

    /**
     * Requests the update of the active packs list
     */
    public void requestActivePackList(){
        Logger.info("MpccActivationHandler","getMpccActiveList=>");
        // Goes straight to ACTIVE_LIST with serverUrl as read on the calling thread. If there is
        // no session yet, that stage calls startActivation with GET_ACTIVE_PACK_LIST, so the list
        // arrives only after a full token run.
        MpccRequest<String> mpccRequest = new MpccRequest<>(MpccRequestType.GET_ACTIVE_PACK_LIST, serverUrl + "/subscriptions/active");
        sendStageMessage(RequestStage.ACTIVE_LIST, mpccRequest);
    }

    /**
     * Will return the status if the mpcc pack has been activated already or else
     *
     * @return status of whether the mpcc pack has been activated or now
     */
    public boolean isMpccActivated() {
        return mpccActivated;
    }

    public void requestToken(){
        // GET_TOKEN is the type the network-driven flow uses. Within ACTIVE_LIST and AVAILABLE it
        // is the only type that moves on from a user-action-needed answer toward activation by
        // itself.
        startActivation(MpccRequestType.GET_TOKEN);
    }

    /**
     * Each case either posts the next stage and clears shouldSendCallback, or leaves the flag set
     * so that the shared tail turns what it has into one MpccResponse and dispatches it. Returning
     * false lets Handler's own handleMessage run as well, which does nothing for a plain Handler.
     */
    @Override
    public boolean handleMessage(Message msg) {

            RequestStage stage = stages[msg.what];
            MpccResponse response = null;
            Response responseObject = null;
            MpccRequest request = null;
            // A callback is sent unless a stage hands the flow on to another stage
            boolean shouldSendCallback = true;
            // -1 means no HTTP status was read. It stays in any error response built before a
            // request completes, and the AVAILABLE, ACTIVE_LIST and ACTIVATE_PACK stages never
            // update it.
            int httpCode = -1;
            switch (stage) {
                case URL_MPCC_ACTIVATION:
                    request = (MpccRequest) msg.obj;
                    Logger.info("MpccActivationHandler",
                            "handleMessage=>URL_MPCC_ACTIVATION" + "=> request : " + (request != null ? request.data :
                            null));
                    if (request != null) {
                        shouldSendCallback = true;
                        int retryRequestCount = 0;
                        // Up to three attempts. An IOException, including a Location that URL
                        // cannot parse, leaves the count positive and loops again, while any
                        // server answer sets the count to -1 and stops. Example: two timeouts
                        // followed by a 302 run attempts 1, 2 and 3, and the third hands off to
                        // BASE_CONFIG.
                        while (retryRequestCount > -1 && retryRequestCount < 3) {
                            retryRequestCount += 1;
                            Logger.info("MpccActivationHandler",
                                    "handleMessage=>URL_MPCC_ACTIVATION" + "=> retryRequestCount: " + retryRequestCount);

                            HttpURLConnection connection = null;
                            try {
                                String baseUrl = (String) request.data;
                                URL url = new URL(baseUrl);
                                // The host is added before the connection opens, as every stage
                                // does for its target url.
                                addDirectDomain((String) request.data);
                                // This static setter changes the default for every
                                // HttpURLConnection the process creates later. The instance
                                // setting below also turns redirects off for this connection, so
                                // the 302 status and its Location header reach the code.
                                HttpURLConnection.setFollowRedirects(false);
                                connection = (HttpURLConnection) url.openConnection();
                                connection.setInstanceFollowRedirects(false);
                                // The body is only logged. The decision rests on the status code
                                // and the Location header.
                                String mResponse = readStream(connection.getInputStream());
                                Logger.info("MpccActivationHandler",
                                        "handleMessage=>URL_MPCC_ACTIVATION" + "=> HeaderFields : " + connection.getHeaderFields());
                                Logger.info("MpccActivationHandler",
                                        "handleMessage=>URL_MPCC_ACTIVATION" + "=> Response : " + mResponse);

                                Logger.info("MpccActivationHandler",
                                        "handleMessage=>URL_MPCC_ACTIVATION" + "=> ResponseMessage: " + connection.getResponseMessage());
                                httpCode = connection.getResponseCode();
                                Logger.info("MpccActivationHandler",
                                        "handleMessage=>URL_MPCC_ACTIVATION" + "=> responseCode: " + httpCode );
                                switch (httpCode) {

                                    // Only 302 is followed by hand. 301, 303 and other statuses
                                    // reach the default branch and end as a FAIL carrying that
                                    // status.
                                    case HttpURLConnection.HTTP_MOVED_TEMP:
                                        String basePathUrl = connection.getHeaderField("Location");
                                        Logger.info("MpccActivationHandler",
                                                "handleMessage=>URL_MPCC_ACTIVATION" + "=> basePathUrl: " + basePathUrl);
                                        MpccResponse<String, String> mpccResponse = buildConfigUrl(request, basePathUrl, httpCode);
                                        response = mpccResponse;
                                        Logger.info("MpccActivationHandler",
                                                "handleMessage=>URL_MPCC_ACTIVATION" + "=> MpccResponse: " + mpccResponse);
                                        // On success the config.js url goes to BASE_CONFIG with
                                        // the original request type, so the type chosen at the
                                        // start steers every later stage.
                                        if (mpccResponse.getResponseType() == ResponseType.SUCCESS) {
                                            shouldSendCallback = false;
                                            sendStageMessage(RequestStage.BASE_CONFIG,
                                                    new MpccRequest(request.type, mpccResponse.getData()));
                                        }
                                        break;
                                    // Neither this branch nor the default one sets response. It
                                    // therefore keeps an ERROR left by an earlier failed attempt,
                                    // if there was one; otherwise the tail builds a FAIL
                                    // unknownError carrying this status.
                                    case HttpURLConnection.HTTP_FORBIDDEN:
                                        Logger.info("MpccActivationHandler",
                                                 "handleMessage=>URL_MPCC_ACTIVATION" + "=> responseCode: " + "FORBIDDEN_HTTP_CODE "  );
                                        break;
                                    default:
                                        Logger.info("MpccActivationHandler",
                                                "handleMessage=>URL_MPCC_ACTIVATION" + "=> default block ");
                                        break;
                                }
                                // The server answered, so there is nothing to retry
                                retryRequestCount = -1;

                            } catch (MalformedURLException e) {
                                // After the third failure, the ERROR from the last attempt is the
                                // one that gets dispatched.
                                response = new MpccResponse(request, ResponseType.ERROR, httpCode, MpccError.unknownError, e);
                                e.printStackTrace();
                            } catch (IOException e) {
                                response = new MpccResponse(request, ResponseType.ERROR, httpCode, MpccError.unknownError, e);
                                e.printStackTrace();
                            } finally {
                                // Runs after every attempt, including failed ones, so each retry
                                // opens a fresh connection.
                                if (connection != null) {
                                    connection.disconnect();
                                }
                            }
                        }
                    }
                    break;
                case BASE_CONFIG:
                    // Fetches config.js. parseConfigResponse stores serverUrl as a side effect and
                    // returns the usage url, which becomes the USAGE request. A transport result
                    // other than SUCCESS is left to the tail, which turns its FAIL or ERROR into
                    // the response.
                    request = (MpccRequest) msg.obj;
                    Logger.info("MpccActivationHandler",
                            "handleMessage=>BASE_CONFIG" + "=> request : " + (request != null ? request.data : null));
                    if (request != null) {
                        shouldSendCallback = false;

                        String configUrl = (String) request.data;
                        addDirectDomain(configUrl);
                        Logger.info("MpccActivationHandler", "msg.obj " + configUrl);
                        try {
                                responseObject = WebApiClient.getRaw(configUrl, false);
                                httpCode = responseObject.code;
                                Logger.info("MpccActivationHandler", "handleMessage=>BASE_CONFIG" + "=> responseObject Result :   "
                                        + responseObject.type);
                                if (responseObject.type != ResponseHandler.ResponseType.SUCCESS) {
                                    shouldSendCallback = true;
                                } else {
                                    // stages[msg.what] is the stage of this case, so parseResponse
                                    // chooses parseConfigResponse.
                                    MpccResponse<String, String> mpccResponse = parseResponse(request, responseObject,
                                            stages[msg.what]);
                                    response = mpccResponse;
                                    Logger.info("MpccActivationHandler",
                                            "handleMessage=>BASE_CONFIG" + "=> MpccResponse: " + mpccResponse);
                                    if (mpccResponse.getResponseType() != ResponseType.SUCCESS) {
                                        shouldSendCallback = true;
                                    } else {
                                        sendStageMessage(RequestStage.USAGE,
                                                new MpccRequest(request.type, mpccResponse.getData()));
                                    }
                                }
                        } catch (InterruptedException e) {
                            shouldSendCallback = true;
                            response = new MpccResponse(request, ResponseType.ERROR, httpCode, MpccError.unknownError, e);
                            e.printStackTrace();
                        } catch (JSONException e) {
                            shouldSendCallback = true;
                            response = new MpccResponse(request, ResponseType.ERROR, httpCode, MpccError.unknownError, e);
                            e.printStackTrace();
                        }
                    }
                    break;
                case USAGE:
                    request = (MpccRequest) msg.obj;
                    Logger.info("MpccActivationHandler",
                            "handleMessage=>USAGE" + "=> request : " + (request != null ? request.data : null));
                    if (request != null) {
                        shouldSendCallback = false;
                        // A new id on every call means that a restart after tokenExpired also
                        // sends a new tid, and the AVAILABLE, ACTIVE_LIST and ACTIVATE_PACK stages
                        // that follow use that new id.
                        transactionId = UUID.randomUUID();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("msg", queryParam);
                            jsonObject.put("tid", transactionId);
                            String createUrl = (String) request.data;
                            addDirectDomain(createUrl);
                            responseObject = WebApiClient.postRawOther(createUrl, jsonObject, false);
                            httpCode = responseObject.code;

                            Logger.info("MpccActivationHandler", "handleMessage=>USAGE" + "=> responseCode : " + httpCode + " responseObject Result " + responseObject.type);
                            if (responseObject.type != ResponseHandler.ResponseType.SUCCESS) {
                                shouldSendCallback = true;
                            } else {
                                MpccResponse<String, String> mpccResponse = parseResponse(request, responseObject,
                                        stages[msg.what]);
                                response = mpccResponse;
                                Logger.info("MpccActivationHandler",
                                        "handleMessage=>USAGE" + "=> MpccResponse: " + mpccResponse);
                                // Routes by request type. GET_AVAILABLE_PACK_LIST goes to
                                // AVAILABLE, and the other three types go to ACTIVE_LIST, each
                                // with the url that parseUsageResponse chose for it. A null type
                                // matches no branch and is dispatched as it is.
                                if (mpccResponse.getResponseType() == ResponseType.SUCCESS) {
                                    shouldSendCallback = false;
                                    Logger.info("MpccActivationHandler",
                                            "handleMessage=>USAGE" + "=> MpccRequestType : " + request.type);
                                    if (request.type == MpccRequestType.GET_AVAILABLE_PACK_LIST) {
                                        sendStageMessage(RequestStage.AVAILABLE,
                                                new MpccRequest(request.type, mpccResponse.getData()));
                                    }
                                    else if (request.type == MpccRequestType.GET_ACTIVE_PACK_LIST) {
                                        sendStageMessage(RequestStage.ACTIVE_LIST,
                                                new MpccRequest(request.type, mpccResponse.getData()));
                                    }
                                    else if (request.type == MpccRequestType.ACTIVATE_PACK){
                                        sendStageMessage(RequestStage.ACTIVE_LIST,
                                                new MpccRequest(request.type, mpccResponse.getData()));
                                    }
                                    else if (request.type == MpccRequestType.GET_TOKEN){
                                        sendStageMessage(RequestStage.ACTIVE_LIST,
                                                new MpccRequest(request.type, mpccResponse.getData()));
                                    }
                                    else{
                                        shouldSendCallback = true;
                                        break;
                                    }
                                }
                                else if (mpccResponse.getMpccError() == MpccError.tokenExpired) {
                                    serverUrl = null;
                                    token = null;
                                    Logger.info("MpccActivationHandler",
                                            "handleMessage=>USAGE" + "=> startActivation: ");
                                    startActivation(request.type);
                                    shouldSendCallback = false;
                                }
                                else {
                                    shouldSendCallback = true;
                                }
                            }
                        } catch (JSONException e) {
                            shouldSendCallback = true;
                            response = new MpccResponse(request, ResponseType.ERROR, httpCode, MpccError.unknownError, e);
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            shouldSendCallback = true;
                            response = new MpccResponse(request, ResponseType.ERROR, httpCode, MpccError.unknownError, e);
                            e.printStackTrace();
                        }
                    }
                    break;
                case AVAILABLE:
                    request = (MpccRequest) msg.obj;
                    Logger.info("MpccActivationHandler",
                            "handleMessage=>AVAILABLE" + "=> request : " + (request != null ? request.data : null));
                    if (request != null) {
                        // Non-empty tokens are logged as ***, and an empty or null token is
                        // printed as it is; the ACTIVE_LIST and ACTIVATE_PACK logs do the same.
                        Logger.info("MpccActivationHandler", "handleMessage=>AVAILABLE" + "=> serverUrl : "+serverUrl +
                                " token : "+(TextUtils.isEmpty(token) ? token : "***") + " uid : "+(transactionId!=null?transactionId.toString():null) );

                        // Without serverUrl, token or transactionId this stage sends nothing and
                        // calls startActivation with the same type. That call goes to USAGE when
                        // token and serverUrl are both set, and to the redirect otherwise.
                        if  (TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(token)
                                || transactionId == null || TextUtils.isEmpty(transactionId.toString())){
                            Logger.info("MpccActivationHandler",
                                    "AVAILABLE" + " -> startActivation...");

                            startActivation(request.type);
                            shouldSendCallback = false;
                            break;
                        }
                        shouldSendCallback = false;
                        try {

                                // Body of token, tid and an empty cacheTag, the same as
                                // ACTIVE_LIST sends.
                                JSONObject jsonObject = buildUsageParams(token, transactionId.toString(), 5, "", 1);

                                responseObject = WebApiClient.postRawWithBody((String)request.data, jsonObject, false);
                                Logger.info("MpccActivationHandler", "handleMessage=>AVAILABLE"
                                        + "=> responseObject Result : " + (responseObject != null? responseObject.type:null));
                                if (responseObject == null || responseObject.type != ResponseHandler.ResponseType.SUCCESS) {
                                    shouldSendCallback = true;

                                } else {
                                    // parseAvailableResponse returns SUCCESS only when
                                    // request.data differs from serverUrl plus
                                    // /subscriptions/available. When the two are equal, as for the
                                    // urls built by USAGE and ACTIVE_LIST, a free pack that is
                                    // found comes back as FAIL userActionNeeded with the pack as
                                    // data.
                                    MpccResponse<JSONObject, String> mpccResponse = parseResponse(request, responseObject,
                                            stages[msg.what]);
                                    response = mpccResponse;
                                    Logger.info("MpccActivationHandler",
                                            "handleMessage=>AVAILABLE" + "=> MpccResponse: " + mpccResponse);
                                    if (mpccResponse.getResponseType() == ResponseType.SUCCESS) {
                                        shouldSendCallback = true;
                                        roamFreeJson = (JSONObject) mpccResponse.getData();
                                        // Only an ACTIVATE_PACK flow goes on from a SUCCESS here
                                        // to activation. The other types dispatch the SUCCESS,
                                        // which sets mpccActivated to true.
                                        if (request.getType() == MpccRequestType.ACTIVATE_PACK) {
                                            shouldSendCallback = false;
                                            sendStageMessage(RequestStage.ACTIVATE_PACK,
                                                    new MpccRequest<>(request.getType(), serverUrl + "/subscriptions/activate"));
                                        }
                                        Logger.info("MpccActivationHandler", "handleMessage=>AVAILABLE"

                                                + "=> request: " + roamFreeJson);
                                    }
                                    else if (mpccResponse.getResponseType() == ResponseType.FAIL && mpccResponse.mpccError == MpccError.userActionNeeded){
                                        shouldSendCallback = true;
                                        roamFreeJson = (JSONObject) mpccResponse.getData();
                                        if (request.getType() == MpccRequestType.GET_TOKEN) {
                                            shouldSendCallback = false;
                                            sendStageMessage(RequestStage.ACTIVATE_PACK,
                                                    new MpccRequest<>(request.type, serverUrl + "/subscriptions/activate"));

                                        }
                                    }
                                    else{

                                        shouldSendCallback = true;
                                        Logger.info("MpccActivationHandler", "handleMessage=>AVAILABLE"

                                                + "=> request: " + roamFreeJson);
                                    }
                                }


                        } catch (JSONException e) {

                            shouldSendCallback = true;
                            response = new MpccResponse(request, ResponseType.ERROR, -1, MpccError.unknownError, e);
                            e.printStackTrace();


                        } catch (InterruptedException e) {

                            shouldSendCallback = true;
                            response = new MpccResponse(request, ResponseType.ERROR, -1, MpccError.unknownError, e);
                            e.printStackTrace();
                        }
                    }
                    break;
                case ACTIVE_LIST:
                    // Reuses parseAvailableResponse on the active url. A free pack in the active
                    // list gives SUCCESS with that pack, and no free pack gives FAIL
                    // noAvailablePack, which moves the flow on to AVAILABLE.
                    request = (MpccRequest) msg.obj;
                    Logger.info("MpccActivationHandler",
                            "handleMessage=>ACTIVE_LIST" + "=> request : " + (request != null ? request.data : null));
                    if (request != null) {
                        Logger.info("MpccActivationHandler", "handleMessage=>ACTIVE_LIST" + "=> serverUrl : "+serverUrl +
                                " token : "+(TextUtils.isEmpty(token) ? token : "***") + " uid : "+(transactionId!=null?transactionId.toString():null) );
                        if (TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(token)
                                || transactionId == null || TextUtils.isEmpty(transactionId.toString())){
                            Logger.info("MpccActivationHandler",
                                    "handleMessage=>ACTIVE_LIST" + "=> startActivation...");

                            startActivation(request.type);
                            shouldSendCallback = false;
                            break;
                        }
                        shouldSendCallback = false;
                        MpccRequestType reqType;
                        try {

                            JSONObject jsonObject1 = buildUsageParams(token, transactionId.toString(), 5, "", 1);
                            responseObject = WebApiClient.postRaw((String)request.data, jsonObject1, false);

                            Logger.info("MpccActivationHandler", "handleMessage=>ACTIVE_LIST"
                                    + "=> URL: " + (request != null? (String) request.data:null));
                            Logger.info("MpccActivationHandler", "handleMessage=>ACTIVE_LIST"
                                    + "=> responseObject Result: " + (responseObject != null?responseObject.type + ",responseObject" +
                                    ".mOther " + responseObject.data : null));
                            Logger.info("MpccActivationHandler", "handleMessage=>ACTIVE_LIST" + "=> responseObject Result" +
                                    " Data: " + (responseObject != null ?( responseObject.result != null ? responseObject.result.data: null): null));

                            if (responseObject != null && responseObject.type == ResponseHandler.ResponseType.SUCCESS) {
                                Logger.info("MpccActivationHandler", "handleMessage=>ACTIVE_LIST"
                                        + "=> request.mData: " + (String) request.data);
                                MpccResponse<JSONObject, String> packListResponse = parseResponse(request, responseObject,
                                        stages[msg.what]);
                                response = packListResponse;
                                Logger.info("MpccActivationHandler",
                                        "handleMessage=>ACTIVE_LIST" + "=> MpccResponse: " + packListResponse);
                                if (packListResponse.getResponseType() == ResponseType.SUCCESS) {
                                    roamFreeJson = (JSONObject) packListResponse.getData();
                                    Logger.info("MpccActivationHandler", "handleMessage=>ACTIVE_LIST"
                                            + "=> MpccRequestType: " + request.getType());
                                    // A free pack that is already active ends an ACTIVATE_PACK
                                    // flow with FAIL alreadySubscribed instead of a second
                                    // activation.
                                    if (request.getType() == MpccRequestType.ACTIVATE_PACK) {
                                        if (roamFreeJson != null) {
                                            Logger.info("MpccActivationHandler", "handleMessage=>ACTIVE_LIST"
                                                    + "=> mRoamFreeJsonObj is not null");
                                            shouldSendCallback = true;
                                            response = new MpccResponse(request, ResponseType.FAIL, -1, MpccError.alreadySubscribed);
                                            break;
                                        }
                                    }
                                    else if (request.getType() == MpccRequestType.GET_TOKEN){
                                        shouldSendCallback = true;
                                        break;

                                    }
                                    Logger.info("MpccActivationHandler", "handleMessage=>ACTIVE_LIST"
                                            + "=> request: " + roamFreeJson);
                                }
                                else if (packListResponse.getResponseType() == ResponseType.FAIL && packListResponse.mpccError == MpccError.noAvailablePack){
                                    reqType = request.type;
                                    MpccRequest<String> availableRequest =
                                            new MpccRequest<>(reqType, serverUrl + "/subscriptions/available");
                                    Logger.info("MpccActivationHandler", "handleMessage=>ACTIVE_LIST"

                                            + "=> request: " + availableRequest.data);
                                    shouldSendCallback = false;
                                    sendStageMessage(RequestStage.AVAILABLE, availableRequest);
                                    break;
                                }
                                else if (packListResponse.getResponseType() == ResponseType.FAIL && packListResponse.mpccError == MpccError.userActionNeeded){
                                    roamFreeJson = (JSONObject) packListResponse.getData();
                                    if (request.getType() == MpccRequestType.GET_TOKEN) {
                                        request = new MpccRequest<>(request.type, serverUrl + "/subscriptions/available");
                                        Logger.info("MpccActivationHandler", "handleMessage=>ACTIVE_LIST"

                                                + "=> request: " + request.data);
                                        shouldSendCallback = false;
                                        sendStageMessage(RequestStage.AVAILABLE, request);
                                        break;
                                    }
                                }
                                else{
                                    Logger.info("MpccActivationHandler", "handleMessage=>ACTIVE_LIST"
                                            + "=> request: " + roamFreeJson);
                                }
                            }
                            // Every path that did not break out reaches this point and is
                            // dispatched. That covers a transport result other than SUCCESS, a
                            // SUCCESS for the list types, and a userActionNeeded answer for a type
                            // other than GET_TOKEN.
                            shouldSendCallback = true;

                        } catch (JSONException e) {
                            shouldSendCallback = true;
                            response = new MpccResponse(request, ResponseType.ERROR, -1, MpccError.unknownError, e);
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            shouldSendCallback = true;
                            response = new MpccResponse(request, ResponseType.ERROR, -1, MpccError.unknownError, e);
                            e.printStackTrace();
                        }
                    }

                    break;
                case ACTIVATE_PACK:
                    request = (MpccRequest) msg.obj;
                    Logger.info("MpccActivationHandler",
                            "handleMessage=>ACTIVATE_PACK" + "=> request : " + (request != null ? request.data : null));
                    if (request != null) {
                        Logger.info("MpccActivationHandler", "handleMessage=>ACTIVATE_PACK" + "=> serverUrl : "+serverUrl +
                                " token : "+(TextUtils.isEmpty(token) ? token : "***") + " uid : "+(transactionId!=null?transactionId.toString():null)
                                +" ,mRoamFreeJsonObj is null: " + (roamFreeJson==null));
                        // A missing pack or session sends an ACTIVATE_PACK request to ACTIVE_LIST.
                        // That stage first checks for an existing subscription and, through
                        // startActivation, rebuilds the session when needed.
                        if (roamFreeJson == null || TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(token)
                                || transactionId == null || TextUtils.isEmpty(transactionId.toString())){
                            sendStageMessage(RequestStage.ACTIVE_LIST,
                                            new MpccRequest<>(MpccRequestType.ACTIVATE_PACK, serverUrl + "/subscriptions/active"));
                            shouldSendCallback = false;
                            break;
                        }
                        shouldSendCallback = false;
                        try {

                            // With no packageCode key the request is still sent, with an empty
                            // code.
                            String roamingPack = roamFreeJson.optString("packageCode", "");
                            Logger.info("MpccActivationHandler", "handleMessage=>ACTIVATE_PACK" + "=> roamingPack : " + roamingPack);
                            JSONObject jsonObject = buildActivationParams(token, transactionId.toString(), roamingPack);

                            // The activation body is token, tid and packageCode from
                            // buildActivationParams.
                            responseObject =
                                    WebApiClient.postRawAlt((String)request.data, jsonObject, false);

                            Logger.info("MpccActivationHandler", "URL: " + (request != null? (String) request.data:null)
                                    + ", responseObject.mResult: "
                                    + (responseObject != null? responseObject.type+"Data: " +(
                                            responseObject.type != ResponseHandler.ResponseType.ERROR ?
                                            (responseObject.result != null ? responseObject.result.data:null): responseObject.data)
                                    :null));
                            if (responseObject != null && responseObject.type == ResponseHandler.ResponseType.SUCCESS) {
                                MpccResponse<String, String> mpccResponse = parseResponse(request, responseObject,
                                        stages[msg.what]);
                                response = mpccResponse;
                                Logger.info("MpccActivationHandler",
                                        "handleMessage=>ACTIVATE_PACK" + "=> MpccResponse: " + mpccResponse);
                            }
                            // Every outcome is dispatched. Only a parsed SUCCESS survives the tail
                            // unchanged, and a transport FAIL or ERROR is rebuilt there.
                            shouldSendCallback = true;
                        } catch (JSONException e) {
                            shouldSendCallback = true;
                            response = new MpccResponse(request, ResponseType.ERROR, -1, MpccError.unknownError, e);
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            shouldSendCallback = true;
                            response = new MpccResponse(request, ResponseType.ERROR, -1, MpccError.unknownError, e);
                            e.printStackTrace();
                        }
                    }
                    break;
            }
            Logger.info("MpccActivationHandler", "handleMessage=>ACTIVATE_PACK" + "=> shouldSendCallback : "
                    + shouldSendCallback +" ,responseObject is null: " + (responseObject==null));
            // A transport FAIL or ERROR replaces any parsed response with unknownError, carrying
            // responseObject.data as the FAIL data or as the ERROR exception message. A transport
            // SUCCESS keeps its parsed response.
            if (shouldSendCallback) {
                if (responseObject != null) {
                    if (responseObject.type == ResponseHandler.ResponseType.FAIL) {
                        response = new MpccResponse(request, ResponseType.FAIL, httpCode, MpccError.unknownError,
                                null, String.valueOf(responseObject.data));
                    } else if (responseObject.type == ResponseHandler.ResponseType.ERROR) {
                        response = new MpccResponse(request, ResponseType.ERROR, httpCode, MpccError.unknownError,
                                new Exception(String.valueOf(responseObject.data)));
                    }
                }

                // Reached when no stage built a response, for example a 403 on the first redirect
                // attempt, or a stage constant with no case.
                if (response == null) {
                    response = new MpccResponse(request, ResponseType.FAIL, httpCode, MpccError.unknownError);
                }
                // response cannot be null at this point, so this is true exactly for a SUCCESS
                // response of any request type.
                mpccActivated =
                        response == null || response.getResponseType() != ResponseType.SUCCESS ? false : true;

                Logger.info("MpccActivationHandler", "handleMessage=>ACTIVATE_PACK" + "=> mMpccActivated : " + mpccActivated
                        +" ,mpccResponse "+response);
                // Runs on the worker thread; the listeners receive the response later, from the
                // main looper.
                dispatchResult(response);
            }
        return false;
    }

    /**
     * Starts the activation when a new connection of another type comes up.
     *
     * @param intent               network state intent changes.
     * @param currentNetworkState network state info.
     */
    @Override
    public void onNetworkChanged(Intent intent, NetworkStateListener.NetworkState currentNetworkState) {
        Logger.info("MpccActivationHandler", "onNetworkUpdate=>");
        if (currentNetworkState != null && currentNetworkState.getState() == NetworkStateListener.ConnectionState.CONNECTED) {
            // Only CONNECTED states count, and only when the type differs from lastNetworkState or
            // none is recorded, so reconnecting on the same type starts nothing.
            if (lastNetworkState == null || currentNetworkState.getType() != lastNetworkState.getType()) {
                // The state is recorded before the support check, so a later reconnect on this
                // same unsupported type is skipped as well.
                lastNetworkState = currentNetworkState;
                mpccActivated = false;
                //Initiate MPCC Activation
                if (!isUnsupportedNetwork(currentNetworkState)) {
                    // getInstance returns this same singleton, so the flow starts from this
                    // handler's stored token and serverUrl.
                    Logger.info("MpccActivationHandler", "onNetworkUpdate=> start MPCC Activation");
                    MpccActivationHandler.getInstance().requestToken();
                } else {
                    // An unsupported network gets an immediate FAIL unknownError for GET_TOKEN,
                    // with a request that carries no url, and no HTTP call is made; mpccActivated
                    // was cleared just above.
                    MpccResponse<Object, Object> response = new MpccResponse(new MpccRequest(MpccRequestType.GET_TOKEN, null)
                            , ResponseType.FAIL, -1, MpccError.unknownError);
                    Logger.info("MpccActivationHandler", "onNetworkUpdate=> No acmetel operator." +
                            " mpccResponse "+response);
                    dispatchResult(response);
                }

            }
        }
    }

    /**
     * Result handed to listeners, built only inside this class. T is the payload: a url string, a
     * pack JSONObject or nothing. D is the type of the request's data. exception and data are null
     * unless a parser or an error path fills them.
     */
    public static class MpccResponse<T, D> {
        private final ResponseType responseType;
        private final MpccRequest<D> request;
        private final int httpCode;
        private final MpccError mpccError;
        private final Exception exception;
        private final T data;

        /**
         * Returns the http status code of the response
         */

        public int getHttpCode() {
            return httpCode;
        }

        public MpccError getMpccError() {
            return mpccError;
        }

        public MpccRequest<D> getRequest() {
            return request;
        }

        public ResponseType getResponseType() {
            return responseType;
        }


        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            try {
                JSONObject jsonObj = new JSONObject();

                json.put("mpccResponse", jsonObj);
                jsonObj.put("responseType", responseType);
                // The request's own JSON text is parsed back so that it nests as an object rather
                // than as an escaped string.
                jsonObj.put("requestType", request == null ? null : new JSONObject(String.valueOf(request)));
                jsonObj.put("httpCode", httpCode);
                jsonObj.put("mpccError", mpccError);
                // JSONObject.put with a null value removes the key, so absent data, exception or
                // request simply do not appear in the text.
                jsonObj.put("data", data);
                jsonObj.put("exception", exception);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }

        public T getData() {
            return data;
        }

        /**
         * Returns the exception behind an error response, if any
         *
         * @return Exception
         */
        public Exception getException() {
            return exception;
        }

        /**
         * The shorter constructors below pass null for exception and data.
         */
        private MpccResponse(MpccRequest<D> request, ResponseType responseType, int httpCode,
                             MpccError mpccError,
                             Exception exception, T data) {
            this.request = request;
            this.responseType = responseType;
            this.httpCode = httpCode;
            this.mpccError = mpccError;
            this.exception = exception;
            this.data = data;
        }

        private MpccResponse(MpccRequest<D> request, ResponseType responseType, int httpCode,
                             MpccError mpccError,
                             Exception exception) {
            this(request, responseType, httpCode, mpccError, exception, null);
        }

        private MpccResponse(MpccRequest<D> request, ResponseType responseType, int httpCode,
                             MpccError mpccError) {
            this(request, responseType, httpCode, mpccError, null, null);
        }
    }

    /**
     * Receives the activation results on the main thread
     */
    public interface MpccActivationListener {
        /**
         * Called once for each dispatched response; getResponseType, getMpccError and getData
         * carry the outcome.
         */
        void onResult(MpccResponse response);
    }

    /**
     * Decides both the url that parseUsageResponse returns and how far a flow runs by itself.
     * Within AVAILABLE, only ACTIVATE_PACK goes from a found pack to activation, and only
     * GET_TOKEN goes there from userActionNeeded.
     */
    public enum MpccRequestType {
        GET_TOKEN, GET_AVAILABLE_PACK_LIST, GET_ACTIVE_PACK_LIST, ACTIVATE_PACK
    }

    /**
     * ERROR marks exceptions, transport errors and an empty token, usage url or config url; FAIL
     * marks every other outcome that is not SUCCESS.
     */
    public enum ResponseType {
        SUCCESS, ERROR, FAIL
    }

    /**
     * Ordinals travel as Message.what. A constant without a case in handleMessage falls through
     * the switch and dispatches a FAIL unknownError.
     */
    enum RequestStage{
        URL_MPCC_ACTIVATION, BASE_CONFIG, USAGE, AVAILABLE , ACTIVE_LIST,ACTIVATE_PACK

    }

    /**
     * Immutable pair of request type and data. In every stage message the data is the target url
     * string.
     */
    public static class MpccRequest<T> {
        private final MpccRequestType type;
        private final T data;

        @Override
        public String toString() {
            // MpccResponse.toString parses this text back into JSON, so it has to stay a valid
            // JSON object.
            JSONObject json = new JSONObject();
            try {
                JSONObject jsonObj = new JSONObject();

                json.put("mpccRequest", jsonObj);
                jsonObj.put("requestType", type);
                jsonObj.put("data", data);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }

        private MpccRequest(MpccRequestType type, T data) {
            this.type = type;
            this.data = data;
        }

        /**
         * Returns the data of the request
         *
         * @return the request data
         */

        public T getData() {
            return data;
        }

        /**
         * Returns the type of the request
         *
         * @return MpccRequestType
         */

        public MpccRequestType getType() {
            return type;
        }
    }

    /**
     * Reads the token from the usage response and picks the next url for the request type
     */
    private <T, M, D> MpccResponse<M, D> parseUsageResponse(MpccRequest<D> request,
                                                                       Response<T> responseObject) throws JSONException {
        // Needs HTTP 200 and a body, otherwise it returns FAIL unknownError. Example:
        // {"token":"abc","code":0} for GET_AVAILABLE_PACK_LIST gives SUCCESS with serverUrl plus
        // /subscriptions/available, while the same body without a token gives ERROR even though
        // code is 0.
        int httpCode = responseObject.code;
        MpccError mpccError = MpccError.unknownError;
        ResponseType responseType = ResponseType.FAIL;
        M data = null;
        Exception exception = null;
        ParseResult<T> parseResult = responseObject.result;
        if (parseResult == null) {
            Logger.info("MpccActivationHandler", "parseUsageUrl=> responseConfigUrl " + "httpCode : "
                    + httpCode + " responseObject.mResponse is null ");
        } else if (parseResult.data == null) {
            Logger.info("MpccActivationHandler", "parseUsageUrl=> responseConfigUrl " + "httpCode : "
                    + httpCode + " responseObject.mResponse.mData is null");
        } else {
            Logger.info("MpccActivationHandler", "parseUsageUrl=> responseConfigUrl " + "httpCode : "
                    + httpCode + " , responseObject data received");
        }


        if (httpCode == HttpURLConnection.HTTP_OK && responseObject.result != null) {
            T result = responseObject.result.data;
            if (result != null) {
                String responseStr = String.valueOf(result);
                Logger.info("MpccActivationHandler", "parseUsageUrl=> responseConfigUrl received");

                JSONObject responseJsonObj = new JSONObject(responseStr);
                // The field is overwritten before any check, so an error reply can still replace
                // or blank out the stored token.
                token = responseJsonObj.optString("token");
                Logger.info("MpccActivationHandler", "parseUsageUrl=> token : " + (TextUtils.isEmpty(token) ? token : "***"));
                // A reply without a code key gets -1, which fromCode maps to unknownError.
                int code = responseJsonObj.optInt("code", -1);
                Logger.info("MpccActivationHandler", "parseUsageUrl=> code : " + code);
                mpccError = fromCode(code);
                // The token check comes before the code check, so a missing token always wins over
                // code 0.
                if (TextUtils.isEmpty(token)) {
                    exception = new NullPointerException("Empty token");
                    responseType = ResponseType.ERROR;
                } else if (mpccError == MpccError.success) {
                    responseType = ResponseType.SUCCESS;
                    if (request.type == MpccRequestType.GET_AVAILABLE_PACK_LIST) {
                        data = (M) (serverUrl + "/subscriptions/available");
                        Logger.info("MpccActivationHandler", "parseUsageUrl=> parseUsageUrl -> : " + data);
                    } else if (request.type == MpccRequestType.GET_ACTIVE_PACK_LIST) {
                        data = (M) (serverUrl + "/subscriptions/active");
                        Logger.info("MpccActivationHandler", "parseUsageUrl=> parseUsageUrl -> : " + data);
                    }
                    else if (request.type == MpccRequestType.GET_TOKEN || request.type == MpccRequestType.ACTIVATE_PACK) {
                        data = (M) (serverUrl + "/subscriptions/active");
                        Logger.info("MpccActivationHandler", "parseUsageUrl=> parseUsageUrl -> : " + data);
                    }
                }
            }
        }
        MpccResponse<M, D> response = new MpccResponse<>(request, responseType, httpCode, mpccError, exception, data);
        return response;
    }

    public void requestActivatePack(){

        // Posts straight to ACTIVATE_PACK with serverUrl as read on the calling thread. That stage
        // sends only with a stored pack and a full session; otherwise it routes through
        // ACTIVE_LIST, which first checks that the pack is not already active.
        MpccRequest<String>
                mpccRequest = new MpccRequest<>(MpccRequestType.ACTIVATE_PACK, serverUrl + "/subscriptions/activate");
        sendStageMessage(RequestStage.ACTIVATE_PACK, mpccRequest);
    }

    /**
     * Reads the server url from config.js and returns the usage url built from it
     */

    private <T, M, D> MpccResponse<M, D> parseConfigResponse(MpccRequest<D> request,
                                                                       Response<T> responseObject) {
        int httpCode = responseObject.code;
        MpccError mpccError = MpccError.unknownError;
        ResponseType responseType = ResponseType.FAIL;
        M data = null;
        Exception exception = null;
        String configUrl = null;
        Logger.info("MpccActivationHandler", "parseConfigUrl=> responseObject HttpStatus : " + responseObject.code);
        // Only a 200 is searched. Any other status, or text without a match, gives ERROR with the
        // Empty Usage Url exception.
        if (responseObject.code == HttpURLConnection.HTTP_OK) {
            String response = String.valueOf(responseObject.result.data);
            Logger.info("MpccActivationHandler", "parseConfigUrl=> response of config.js : "
                    + response);
            Pattern p = Pattern.compile("(serverUrl\\s:\\s)(" +
                    "\\\"(https?:\\/\\/(?:www\\.|" +
                    "(?!www))[a-zA-Z0-9][a-zA-Z0-9-]+[a-zA-Z0-9]" +
                    "\\.[^\\s]{2,})\\\")");

            Matcher m = p.matcher(response);
            if (m.find()) {
                // Stored before the emptiness check. serverUrl therefore changes only when the
                // pattern matches, and the regex makes an empty group impossible.
                serverUrl = m.group(3);
                Logger.info("MpccActivationHandler", "parseConfigUrl=> serverUrl : " + serverUrl);
                if (!TextUtils.isEmpty(serverUrl)) {
                    configUrl = serverUrl + "/subscriptions/usage";
                    Logger.info("MpccActivationHandler", "parseConfigUrl=> usageUrl : " + configUrl);
                }
            }
        }
        // On failure mpccError stays unknownError and data stays null, so BASE_CONFIG dispatches
        // this ERROR.
        if (TextUtils.isEmpty(configUrl)) {
            exception = new NullPointerException("Empty Usage Url");
            responseType = ResponseType.ERROR;
        } else {
            responseType = ResponseType.SUCCESS;
            mpccError = MpccError.success;
            data = (M) configUrl;
        }
        MpccResponse<M, D> response = new MpccResponse<>(request, responseType, httpCode, mpccError, exception,
                data);
        return response;
    }

    private void addDirectDomain(String url){
        // Empty urls are ignored, and one that URL cannot parse is only logged. A duplicate host
        // leaves the set unchanged, but the set is still handed over again whenever Injector
        // returns a manager.
        if (!TextUtils.isEmpty(url)){

            try {
                URL uri = new URL (url);
                directDomains.add(uri.getHost());

                FreewaySDKManager freewaySDKManager = Injector.get(FreewaySDKManager.class);
                if (freewaySDKManager != null) {
                    Logger.info("MpccActivationHandler", "MPCC_ACTIVATION setDirectDomainArray "
                            + directDomains);
                    freewaySDKManager.setDirectDomains(directDomains);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isUnsupportedNetwork(NetworkStateListener.NetworkState networkState) {
        // True unless AppUtils reports a smart network and the state is non-null and roaming; a
        // connected non-roaming state on a smart network, for example, is unsupported.
        return !AppUtils.isSmartNetwork() || networkState == null || !networkState.isRoaming();
    }

    private <T, M, D> MpccResponse<M, D> parseAvailableResponse(MpccRequest<D> request,
                                                                           Response<T> responseObject) throws JSONException {

        Logger.info("MpccActivationHandler", " responseObject : " + responseObject.result.data);


        JSONObject responseJsonObj = null;
        // Shared by AVAILABLE and ACTIVE_LIST, and needs HTTP 200 and a body. A nonzero code maps
        // through fromCode and returns FAIL with null data. With code 0, no free pack gives FAIL
        // noAvailablePack, a pack found on the available url gives FAIL userActionNeeded, and a
        // pack found on any other url gives SUCCESS.
        int httpCode = responseObject.code;
        MpccError mpccError = MpccError.unknownError;
        ResponseType responseType = ResponseType.FAIL;
        M data = null;
        Exception exception = null;
        Logger.info("MpccActivationHandler",
                " availableApiUrl httpCode : " + httpCode + " responseObject.mResponse : " + responseObject.result);
        if (httpCode == HttpURLConnection.HTTP_OK && responseObject.result!=null){
            T result = responseObject.result.data;
            if (result!=null) {
                String response = String.valueOf(result);
                responseJsonObj = new JSONObject(response);
                int code = responseJsonObj.optInt("code", -1);
                mpccError = fromCode(code);
                if (mpccError == MpccError.success){
                    responseType = ResponseType.SUCCESS;
                    JSONObject roamFreeJSONObj = findFreePack(responseJsonObj);
                    Logger.info("MpccActivationHandler", " availableApiUrl roamFreeJSONObj : " + roamFreeJSONObj);
                    Logger.info("MpccActivationHandler", " availableApiUrl mpccRequest Data : "
                            + request.data);
                    if (roamFreeJSONObj == null) {
                        responseType = ResponseType.FAIL;
                        mpccError = MpccError.noAvailablePack;
                    } else if ((serverUrl + "/subscriptions/available").equals(request.data)) {
                        responseType = ResponseType.FAIL;
                        mpccError = MpccError.userActionNeeded;
                    }
                    data = (M) roamFreeJSONObj;
                }
            }
        }
        MpccResponse<M, D> response = new MpccResponse<>(request, responseType, httpCode,
                mpccError, exception, data);
        return response;
    }

    /**
     * Registers a listener for the activation results
     * @param lister the listener to add
     */
    public void registerListener(MpccActivationListener lister){
        Logger.info("MpccActivationHandler","registerMpccActivationLister:: "+lister);
        synchronized (lock){
            // Null and duplicate listeners are ignored, so registering the same object twice keeps
            // one entry.
            if (lister!=null && !listeners.contains(lister)){
                listeners.add(lister);
            }
        }
    }

    private void sendStageMessage(RequestStage stage , Object data){
        // obtainMessage takes a pooled Message already targeted at workHandler. Messages queue in
        // order, so a stage posted from inside handleMessage runs only after the current stage
        // returns.
        Message message = workHandler.obtainMessage(stage.ordinal());
        message.obj = data;
        message.sendToTarget();
    }

    /**
     * Continues from the usage url when a token and a server url are known, otherwise starts
     * again from the operator redirect.
     */
    public void startActivation(MpccRequestType mpccRequestType) {
        Logger.info("MpccActivationHandler", "startActivation=> " + "token " + (TextUtils.isEmpty(token) ? token : "***") + " , serverUrl : " + serverUrl);
        // Both token and serverUrl must be non-empty to skip the redirect. transactionId is not
        // checked here because USAGE always makes a new one.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(serverUrl)) {
            // Plain http entry point whose 302 answer carries the Location used for config.js and
            // queryParam.
            String baseUrl = "http://roam.acmetel.example";
            MpccRequest requestUrl = new MpccRequest<>(mpccRequestType, baseUrl);
            sendStageMessage(RequestStage.URL_MPCC_ACTIVATION, requestUrl);
        } else {
            MpccRequest mpccRequest = new MpccRequest<>(mpccRequestType, serverUrl + "/subscriptions/usage");
            sendStageMessage(RequestStage.USAGE, mpccRequest);
        }
    }

    /**
     * Builds the config.js url next to the redirect location and keeps the adjusted query of
     * the location for the usage request
     */
    private <D> MpccResponse<String, D> buildConfigUrl(MpccRequest<D> request, String basePathUrl, int responseCode) throws MalformedURLException {


        MpccError mpccError = MpccError.unknownError;
        ResponseType responseType = ResponseType.FAIL;
        Exception exception = null;
        String configUrl = null;
        URL url = new URL(basePathUrl);
        // Replaced on every redirect, even when the Location has no query, in which case it
        // becomes null.
        queryParam = url.getQuery();
        Logger.info("MpccActivationHandler", "configUrl=> mQueryParam Before replace: "
                + queryParam);
        if (!TextUtils.isEmpty(queryParam)) {
            // Rewrites the first m=<letter>& found, and every occurrence of that exact text
            // becomes <letter>?, so m=k&id=7 becomes k?id=7. The pattern is unanchored, so it also
            // fires inside a longer key such as sum=k&.
            Pattern p = Pattern.compile("m=([a-zA-Z])&");
            Matcher m = p.matcher(queryParam);
            if (m.find()) {
                String firstGroup = m.group(0);
                String secondGroup = m.group(1);
                queryParam = queryParam.replace(firstGroup, secondGroup + "?");
            }
        }

        configUrl = String.format("%s/config.js", stripLastPath(basePathUrl));

        Logger.info("MpccActivationHandler", "configUrl=> configUrl : " + configUrl + " mQueryParam After replace: "
                + queryParam);

        if (TextUtils.isEmpty(configUrl)) {
            exception = new NullPointerException("Empty configUrl");
            responseType = ResponseType.ERROR;
        } else {
            responseType = ResponseType.SUCCESS;
            mpccError = MpccError.success;
        }
        MpccResponse<String, D> response = new MpccResponse<>(request, responseType, responseCode, mpccError,
                exception, configUrl);
        return response;
    }

    /**
     * Strip the last path from the url
     */
    private static String stripLastPath(String url) {
        if (!TextUtils.isEmpty(url)) {
            int index = url.lastIndexOf("/");
            if (index != -1)
                url = url.substring(0, index);
        }
        return url;
    }

    private JSONObject buildUsageParams(String token, String tid, int tries, String aff, int
            laf) throws JSONException {
        // Body for AVAILABLE and ACTIVE_LIST: token, tid, and aff under the key cacheTag.
        JSONObject usageParams = new JSONObject();
        usageParams.put("token", token);
        usageParams.put("tid", tid);
        usageParams.put("cacheTag", aff);
        return usageParams;
    }

    private JSONObject buildActivationParams(String token, String tid, String packageCode) throws JSONException {
        // Body for ACTIVATE_PACK: the session token and tid plus the packageCode taken from
        // roamFreeJson.
        JSONObject activationParams = new JSONObject();
        activationParams.put("token", token);
        activationParams.put("tid", tid);
        activationParams.put("packageCode", packageCode);
        return activationParams;
    }

    private void dispatchResult(MpccResponse response) {
        // A null response is dropped. Otherwise the response is wrapped, together with this
        // handler, in an ActivationResultNotifier that runs on the main looper.
        if (response != null && mainHandler != null) {
            mainHandler.post(new ActivationResultNotifier(this,response));
        }
    }
    /**
     * Used to parse data from server
     *
     * @param request  The request made to the server
     * @param response The response object from the server
     * @param stage    The current stage for the server communications
     * @return the parsed response, or null for a stage without a parser
     * @throws JSONException
     */
    <T, M, D> MpccResponse<M, D> parseResponse(MpccRequest<D> request, Response<T> response,
                                               RequestStage stage) throws JSONException {
        MpccResponse mpccResponse = null;
        // stages[stage.ordinal()] is the same stage. AVAILABLE and ACTIVE_LIST share one parser,
        // and URL_MPCC_ACTIVATION has no case.
        switch (stages[stage.ordinal()]) {
            case BASE_CONFIG:

                mpccResponse = parseConfigResponse(request, response);

                break;
            case USAGE:

                mpccResponse = parseUsageResponse(request, response);

                break;
            case AVAILABLE:
            case ACTIVE_LIST:

                mpccResponse = parseAvailableResponse(request, response);
                break;
            case ACTIVATE_PACK:

                mpccResponse = parseActivateResponse(request, response);

                break;
        }
        return mpccResponse;
    }

    private <T, M, D> MpccResponse<M, D> parseActivateResponse(MpccRequest<D> request, Response<T> responseObject) throws JSONException {
        Logger.info("MpccActivationHandler", " responseObject : " + responseObject.result.data);

        JSONObject responseJsonObj = null;
        // Only the code decides: HTTP 200 with a body and code 0 gives SUCCESS, and anything else
        // gives FAIL with the mapped error. data is never filled, so an activation result carries
        // no payload.
        int httpCode = responseObject.code;
        MpccError mpccError = MpccError.unknownError;
        ResponseType responseType = ResponseType.FAIL;
        M data = null;
        Exception exception = null;
        if (httpCode == HttpURLConnection.HTTP_OK && responseObject.result!=null && responseObject.result.data!=null) {
            Logger.info("MpccActivationHandler", "availableApiUrl responseObject.mResponse" +
                    ".mData" + " : " + responseObject.result.data);
            T result = responseObject.result.data;
            String response = String.valueOf(result);
            responseJsonObj = new JSONObject(response);
            int code = responseJsonObj.optInt("code", -1);
            mpccError = fromCode(code);
            if (mpccError == MpccError.success) {
                responseType = ResponseType.SUCCESS;
            }
        }
        MpccResponse<M, D> response = new MpccResponse<>(request, responseType, httpCode,
                mpccError, exception, data);
        return response;
    }

    private JSONObject findFreePack(JSONObject jsonObject) {
        JSONObject jObject = null;
        if (jsonObject != null) {
            // Walks the list in order and returns the first object whose text holds a price tag
            // with the word free in any case. Only the first price tag in each object is checked,
            // entries that are not objects are skipped, and no match returns null.
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            if (jsonArray != null && jsonArray.length() > 0) {
                // Matched against serialized JSON, where org.json writes </ as <\/, hence the
                // backslash in the closing tag. Example: an entry holding <price>Free</price> in
                // any field matches.
                Pattern p2 = Pattern.compile("<price>(\\w+)<\\\\\\/price>");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject listObj = jsonArray.optJSONObject(i);
                    Logger.info("MpccActivationHandler", "listObj: " + listObj + "\nPattern: " + p2.toString
                            ());
                    if (listObj != null) {
                        Matcher m = p2.matcher(listObj.toString());
                        if (m.find()) {
                            String price = m.group(1);
                            if ("free".equalsIgnoreCase(price)) {
                                jObject = listObj;
                                break;
                            }
                        }
                    }
                }
            }
        }
        Logger.info("MpccActivationHandler", "Returning jsonObject: " + jObject);
        return jObject;
    }


    private MpccError fromCode(int code) {
        // Linear search returning the first constant with this code. A code missing from MpccError
        // returns null, which equals no constant, so callers treat it as neither success nor any
        // known failure.
        MpccError error = null;
        for (MpccError err : MpccError.values()) {
            if (err.getCode() == code) {
                error = err;
                break;
            }
        }
        return error;
    }

    private String readStream(InputStream is) {
        String s = null;
        // Lines are joined with no separator, so line breaks are lost. Any failure is logged and
        // returns null rather than the partial text, and the stream is closed only after a full
        // read.
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            s = sb.toString();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Result codes reported by the activation server
     */
    public enum MpccError {
        /**
         * fromCode returns the first constant whose code matches, so codes must stay unique.
         * unknownError's -1 doubles as the value used when a reply has no code.
         */
        success(0), tokenExpired(53), unknownError(-1), networkError(-2),  tokenLost(-3),
        unlockSuccess(1001100),
        invalidPlan(1001030),
        permissionDenied(1001031),
        alreadySubscribed(1001032),
        insufficientBalance(1001033),
        purchaseInProgress(1001034),
        subscriptionFailed(1001300),
        renewInProgress(1001400),
        alreadyRenewed(1001401),
        urlExpired(1001402),
        checkBillingInfoError(1001403),
        checkBillingInfoTimeout(1001404),
        frequentRequest(1001405),
        userActionNeeded(1001406),
        renewInsufficientBalance(1001407),
        deductFailed(1001408),
        invalidParameter(51),
        unknownCustomer(52),
        invalidSubscriber(55),
        noMoreRecords(56),
        noAvailablePack(57);

        private MpccError(int code) {
            this.code = code;
        }

        /**
         * Set once by the constructor and read through getCode by fromCode.
         */
        int code;

        int getCode() {
            return code;
        }
    }
}
