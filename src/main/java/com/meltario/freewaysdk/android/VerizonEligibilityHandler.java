/*
 * Decides carrier eligibility by building an sdAuthReq body from the cached campaign token and
 * device id, posting it, and reading the statusCode and per-entry authRespCode values into an
 * EligibilityResult. When eligible, the first sdAuthResp entry becomes an AuthResponse held by the
 * inner RequestResponseHandler, and a revalidation timer value is written to PreferenceStore. A
 * sent check that is not eligible, or is interrupted, clears the held response. The protected
 * getters serve the auth header, proxy IP, port and expiry from it, with fixed fallbacks when none
 * is held.
 */
package com.meltario.freewaysdk.android;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.DeviceId;
import app.core.util.LogFormatter;
import com.meltario.freewaysdk.android.base.PreferenceStore;
import com.meltario.freewaysdk.android.base.SdkConstants;
import com.meltario.freewaysdk.android.base.SdkTimings;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.Utils;
import com.meltario.freewaysdk.android.web.WebRequests;
import net.jalvovia.client.Response;
import net.jalvovia.client.ResponseHandler;

public class VerizonEligibilityHandler implements Injector.Component {
    private final static String tag = LogFormatter.formatMessage(LogFormatter.LogModule.SDK_LIB, "VerizonEligibilityProcessor");
    /**
     * Created in initialize; keeps the last parsed AuthResponse between checks.
     */
    private RequestResponseHandler responseHandler;

    /**
     * Static, so it is shared across instances and reassigned by whichever instance last ran
     * initialize.
     */
    private static PreferenceStore timerScheduler;
    /**
     * Epoch milliseconds derived from the last parsed revalidateBefore, which is taken as seconds.
     */
    private static long authExpiryMillis;

    private AuthManager authCache;
    private OperatorInfoManager manifestStore;

    /**
     * Bound to the Looper of the thread that constructs this object, so development-mode messages
     * run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Holds the parsed auth response; only checkEligibility stores or clears it, and the getters
     * read it through getAuthResponse.
     */
    public class RequestResponseHandler {
        private AuthResponse authResponse = null;

        /**
         * Reads only the first sdAuthResp entry. Missing fields get org.json opt defaults (0 or an
         * empty string), replacing the -1/null initial values. The stored response and timer
         * change only if that entry exists.
         */
        private void parseAuthResponse(JSONObject authResponse) {
            AuthResponse response;
            JSONArray authResponseGroup = authResponse.optJSONArray("sdAuthResp");
            if (authResponseGroup != null && authResponseGroup.length() > 0) {
                try {
                    JSONObject authResponseObj = authResponseGroup.getJSONObject(0);
                    if (authResponseObj != null) {
                        response = new AuthResponse();
                        response.reqId = authResponseObj.optInt("reqId");
                        response.authRespCode = authResponseObj.optInt("authRespCode");
                        response.instanceId = authResponseObj.optString("instanceId");
                        response.httpsProxyIp = authResponseObj.optString("httpsProxyIP");
                        response.sdPort = authResponseObj.optInt("sdPort");
                        response.revalidateBefore = authResponseObj.optLong("revalidateBefore");
                        response.sessionVer = authResponseObj.optInt("sessionVer");
                        response.sessionId = authResponseObj.optLong("sessionId");
                        response.sessionToken = authResponseObj.optString("sessionToken");
                        this.authResponse = response;
                        // Runs after the response is stored, so the timer follows the same
                        // revalidateBefore that the getters expose.
                        scheduleRevalidation(response.revalidateBefore);//Initialise Timer
                    }
                } catch (JSONException e) {
                    // A JSON error leaves any previously stored response in place.
                    e.printStackTrace();
                }
            }
        }


        /**
         * Process the authResponseCode received from Verizon to obtain eligibility success/failure.
         */
        private boolean checkAuthResponses(JSONObject authResponse, OperatorInfoManager.OperatorState operatorState) {
            // Eligible only when the top-level statusCode is 200 and every entry has a non-empty
            // instanceId with authRespCode 1200; the loop stops at the first failing entry.
            // Example: entries (1200,"a") then (1300,"b") give false, and authResponseCode ends at
            // 1300. A missing or empty array gives false, and a JSON error mid-array returns the
            // last entry's verdict.
            boolean eligible = false;
            int authResponseCode = -1;
            String instanceId = null;
            JSONObject authResponseObj;

            if (authResponse.optInt("statusCode") == 200) {

                JSONArray authResponseGroup = authResponse.optJSONArray("sdAuthResp");
                if (authResponseGroup != null && authResponseGroup.length() > 0) {
                    try {
                        for (int index = 0; index < authResponseGroup.length(); index++) {
                            authResponseObj = authResponseGroup.getJSONObject(index);
                            if (authResponseObj != null) {
                                authResponseCode = authResponseObj.optInt("authRespCode");
                                instanceId = authResponseObj.optString("instanceId");
                                //instanceId is not null and authRespCode == 1200 means success case
                                if (!TextUtils.isEmpty(instanceId) && authResponseCode == 1200) {
                                    eligible = true;
                                } else {
                                    eligible = false;
                                }
                                operatorState.authResponseCode = authResponseCode;

                                if (!eligible) { //if get one failed cases, break here to return failed
                                    break;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return eligible;
        }

        /**
         * Setting the App's next timer expiry: half of the time left until revalidateBefore,
         * but not less than the retry interval.
         */
        private void scheduleRevalidation(long revalidateBefore) {
            // revalidateBefore is treated as epoch seconds. Example with retry interval 600: 3600
            // s left halves to 1800, which is stored; 600 s left halves to 300, so 600 is stored.
            // A past expiry gives a negative half, so the retry interval is used.
            authExpiryMillis = revalidateBefore * 1000L;
            int milliSecondsRemaining = (int) ((authExpiryMillis - (new Date().getTime())));
            int timerSeconds = milliSecondsRemaining / 1000;
            long retryInterval = SdkTimings.getRetryInterval();
            long timerValue;
            if (retryInterval >= timerSeconds / 2) {
                timerValue = retryInterval;
            } else {
                timerValue = timerSeconds / 2;
            }
            timerScheduler.setLong(PreferenceStore.SettingKey.VERIFIER_TIMER,
                    timerValue);
        }

        private void clearAuthResponse() {
            authResponse = null;
        }

        private AuthResponse getAuthResponse() {
            return authResponse;
        }
    }

    /**
     * Holder for the first sdAuthResp entry. Only revalidateBefore, sdPort and httpsProxyIp have
     * getters; the other fields are package-private.
     */
    public static class AuthResponse {
        int reqId = -1;
        int authRespCode = -1;
        String instanceId = null;
        String httpsProxyIp = null;
        int sdPort = -1;
        long revalidateBefore = -1;
        int sessionVer = -1;
        long sessionId = -1;
        String sessionToken;

        public long getRevalidateBefore() {
            return revalidateBefore;
        }


        public int getSdPort() {
            return sdPort;
        }

        public String getHttpsProxyIp() {
            return httpsProxyIp;
        }
    }

    /**
     * Builds {"sdAuthReq":[{reqId,campaignToken,deviceID?}]}. The array and entry are attached
     * before being filled; org.json keeps the references, so the later puts still appear. A JSON
     * or IO error is only printed, and the partly built object is returned for isValidAuthRequest
     * to screen.
     */
    private JSONObject buildAuthRequest() {
        JSONObject authRequest = new JSONObject();

        try {
            JSONArray sdAuthRequest = new JSONArray();
            authRequest.put("sdAuthReq", sdAuthRequest);

            final String authToken = authCache.getToken();
            JSONObject authRequestObject = new JSONObject();

            sdAuthRequest.put(authRequestObject);

            // Required Parameters
            authRequestObject.put("reqId", String.valueOf(1));
            // A null token removes the key (org.json put with null), so isValidAuthRequest rejects
            // the request.
            authRequestObject.put("campaignToken", authToken);

            // Optional
            String deviceId = DeviceId.getDeviceId(AppContext.getContext());
            if (null != deviceId) {
                authRequestObject.put("deviceID", deviceId);
            } else {
                Logger.info(tag, "", "androidId is null in eventMetaDataCache");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }

        return authRequest;
    }

    /**
     * Double check all the query parameters before sending the auth request to Verizon
     */
    private boolean isValidAuthRequest(JSONObject request) {
        // Checks only the first sdAuthReq entry for non-empty reqId and campaignToken; deviceID is
        // not required. A missing key yields the supplied null default, and the request is
        // rejected.
        boolean isValid = false;

        if (null != request && request.length() > 0) {
            JSONArray sdAuthReq = request.optJSONArray("sdAuthReq");
            if (null != sdAuthReq && sdAuthReq.length() > 0) {
                JSONObject authReq = sdAuthReq.optJSONObject(0);
                if (null != authReq) {
                    String reqId = authReq.optString("reqId", null);
                    String campainToken = authReq.optString("campaignToken", null);

                    if (!TextUtils.isEmpty(reqId) && !TextUtils.isEmpty(campainToken)) {
                        isValid = true;
                    }
                }
            }
        }

        Logger.info(tag, "", "isValidAuthRequest=> isValidAuthRequest: " + isValid);

        return isValid;
    }

    /**
     * Verify the eligibility for Verizon.
     */
    public synchronized EligibilityResult checkEligibility(boolean isFromWwan) {
        // This default is returned unchanged when the request fails validation or the post is
        // interrupted.
        EligibilityResult eligibilityResult = new EligibilityResult();
        eligibilityResult.valid = false;
        eligibilityResult.errorCode = ErrorCode.NONE;
        eligibilityResult.state = EligibilityVerifier.EligibilityState.NOT_ELIGIBLE;
        // Reported at the end of every completed or interrupted call, after the status code and
        // apiName are set.
        OperatorInfoManager.OperatorState operatorState = manifestStore.newOperatorState();
        operatorState.isFromWwan = isFromWwan;
        operatorState.carrier = CarrierRegistry.CarrierType.VERIZON;

        boolean isEligible = false;

        try {
            JSONObject authRequest = buildAuthRequest();
            Response<JSONObject> response = null;

            if (isValidAuthRequest(authRequest)) {
                Log.i(SdkConstants.eligibilityFlowTag, "sendAuthReq-> authRequest = " + authRequest);
                JSONObject responseData = null;
                String sdAuthorizeAppx;
                if (authRequest != null) {
                    sdAuthorizeAppx = authRequest.toString();
                } else {
                    sdAuthorizeAppx = null;
                }

                //Logging for Verizon Auth
                if (SdkConstants.developmentMode && AppContext.getContext() != null) {
                    postLog("Requesting Verizon Authentication");
                    postLog("Request = " + sdAuthorizeAppx);
                }

                response = WebRequests.postVerizonAuth(sdAuthorizeAppx,true,true);

                Log.i(SdkConstants.eligibilityFlowTag, "sendAuthReq-> response.mResult = " + response.type);
                operatorState.httpStatus = response != null ? response.code : -1;
                if (null != response && response.type == ResponseHandler.ResponseType.SUCCESS
                        && null != response.result.data) {
                    Response<JSONObject> data = response;
                    // optInt gives 0 when statusCode is absent; the same value is passed to
                    // setStatusCode below.
                    operatorState.verizonStatusCode = data.result.data.optInt("statusCode");
                    Log.i(SdkConstants.eligibilityFlowTag, "sendAuthReq-> statusCode = " + operatorState.verizonStatusCode);

                    //Logging for Verizon Auth Response Code
                    if (SdkConstants.developmentMode && AppContext.getContext() != null) {
                        postLog("Verizon Authentication responseCode = " + operatorState.verizonStatusCode);
                    }

                    //check authrespcode in verizon response
                    if (responseHandler.checkAuthResponses(data.result.data, operatorState)) {
                        operatorState.supported = true;
                        isEligible = true;
                        eligibilityResult.state = EligibilityVerifier.EligibilityState.ELIGIBLE;
                    } else {

                        // A 710 status code is also treated as eligible, marked as forced
                        if (data.result.data.optInt("statusCode") == 710) {
                            // isEligible stays false on this path, so the held auth response is
                            // cleared below even though the result is ELIGIBLE and forced.
                            operatorState.supported = true;
                            eligibilityResult.state = EligibilityVerifier.EligibilityState.ELIGIBLE;
                            eligibilityResult.forced = true;
                        } else {
                            eligibilityResult.state = EligibilityVerifier.EligibilityState.NOT_ELIGIBLE;
                        }
                    }
                    responseData = data.result.data;
                } else {
                    // Replaces the result, so a 401 surfaces as ACCESSTOKEN_INVALID and makes
                    // VerizonCheckRunnable stop the timer.
                    eligibilityResult = handleWebResponseFailure(response, operatorState);
                }

                Log.i(SdkConstants.eligibilityFlowTag, "sendAuthReq-> response.mResponse.mData = " + responseData);

                //Logging for Verizon Auth Response
                if (SdkConstants.developmentMode && AppContext.getContext() != null) {
                    postLog("Verizon Authentication response = " + responseData);
                }

                // Keep the parsed auth response only when eligible
                if (isEligible)
                    responseHandler.parseAuthResponse(response.result.data);
                else {
                    // Any outcome that is not eligible, including the forced 710 case, drops the
                    // held response, so the getters fall back to their defaults until the next
                    // eligible check.
                    responseHandler.clearAuthResponse();
                }

            } else {
                // No request is sent; the result stays NOT_ELIGIBLE with no error code, and the
                // held response is left as it was.
                operatorState.errorMessage = "Invalid Auth Request";
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // The held response is cleared and the default result kept.
            responseHandler.clearAuthResponse();
            operatorState.errorMessage = e.getMessage();
        }

        operatorState.operatorType = (operatorState.supported ? OperatorType.SPONSORED : OperatorType.NOT_SUPPORTED).name();
        Log.w(SdkConstants.eligibilityFlowTag, "sendAuthReq::Eligibility Status = " + eligibilityResult);

        // Receives the carrier statusCode only when a success response set it during this call.
        manifestStore.setStatusCode(operatorState.verizonStatusCode);
        // Set just before reporting, so the report names the auth call whichever path ran.
        operatorState.apiName = "sdAuthorizeAppv2";
        manifestStore.reportOperatorChange(operatorState);

        return eligibilityResult;
    }

    /**
     * Posts a ToastRunnable to the handler's thread, ignoring empty messages and a null handler.
     * Callers use it only in development mode with a non-null app context.
     */
    private void postLog(String message) {
        if (handler != null && !TextUtils.isEmpty(message)) {
            handler.post(new ToastRunnable(this, message));
        }
    }

    /**
     * Same mapping as the manifest processor's version, but without the custom-endpoint flag,
     * checking codes before type. A 401 becomes ACCESSTOKEN_INVALID even when the type is ERROR,
     * and a 403 stays NOT_ELIGIBLE with no error. Other ERROR responses give VERIFICATION_ERROR
     * with UNKNOWN, and the rest are mapped by Utils.toSdkError.
     */
    private final synchronized EligibilityResult handleWebResponseFailure(Response<JSONObject> response, OperatorInfoManager.OperatorState operatorState) {
        if (response != null) {
            if (response.type == ResponseHandler.ResponseType.ERROR) {
                if (response.data != null && response.data instanceof Throwable) {
                    operatorState.errorMessage = ((Throwable) response.data).getMessage();
                }
            } else if (response.result != null) {
                operatorState.errorMessage = String.valueOf(response.result.data);
            }
        }

        EligibilityResult eligibilityResult = new EligibilityResult();
        eligibilityResult.valid = false;
        eligibilityResult.errorCode = ErrorCode.NONE;
        eligibilityResult.state = EligibilityVerifier.EligibilityState.NOT_ELIGIBLE;

        if (response.code == 401) { //unauthorized
            eligibilityResult.errorCode = ErrorCode.ACCESSTOKEN_INVALID;
        } else if (response.code == 403) { //Forbidden
            eligibilityResult.state = EligibilityVerifier.EligibilityState.NOT_ELIGIBLE;
        } else if (response.type == ResponseHandler.ResponseType.ERROR) {
            eligibilityResult.state = EligibilityVerifier.EligibilityState.VERIFICATION_ERROR;
            eligibilityResult.errorCode = ErrorCode.UNKNOWN;
        } else {
            eligibilityResult.state = EligibilityVerifier.EligibilityState.VERIFICATION_ERROR;
            eligibilityResult.errorCode = Utils.toSdkError(response.code, (ResponseHandler.FailureReason) response.data);
        }

        Log.w(SdkConstants.eligibilityFlowTag, "handleWebResponseFailure::Eligibility Status = " + eligibilityResult);

        return eligibilityResult;
    }

    /**
     * Returns an empty string when no response is held; otherwise AuthManager builds the header
     * from the held response and the domain. Only whether a token was found is logged, and port
     * appears only in the log line.
     */
    protected String getVerizonAuth(String domain, int port) {
        String token = "";
        if (isAuthResAvailable()) {
            token = authCache.buildAuthHeader(responseHandler.getAuthResponse(), domain);
        }

        Logger.info(tag, "",
                String.format("getVerizonAuth -> Auth = [%s] for Domain %s, Port %d",
                        TextUtils.isEmpty(token) ? "not found" : "found",
                        domain, port));

        return token;
    }

    protected String getHttpsProxyIp() {

        // Stays null when no response is held.
        String httpsProxyIP = null;
        if (isAuthResAvailable()) {
            httpsProxyIP = responseHandler.getAuthResponse().getHttpsProxyIp();
        }

        Logger.info(tag, "",
                String.format("getHttpsProxyIP -> httpsProxyIP = [%s]",
                        httpsProxyIP));

        return httpsProxyIP;
    }

    protected int getSdPort() {
        // -1 when no response is held; a held response without sdPort gives 0 from optInt.
        int sdPort = -1;

        if (isAuthResAvailable()) {
            sdPort = responseHandler.getAuthResponse().getSdPort();
        }

        Logger.info(tag, "",
                String.format("getSdPort -> sdPort = [%d]",
                        sdPort));

        return sdPort;
    }

    protected long getVerizonAuthSdConfExpiry() {
        // 0 when nothing is held; otherwise the raw revalidateBefore, before the ×1000 scaling
        // used for authExpiryMillis.
        long verizonAuthSdConfExpiry = 0;

        if (isAuthResAvailable()) {
            verizonAuthSdConfExpiry = responseHandler.getAuthResponse().getRevalidateBefore();
        }

        Logger.info(tag, "",
                String.format("getVerizonAuthSdConfExpiry -> verizonAuthSdConfExpiry = [%d]",
                        verizonAuthSdConfExpiry));

        return verizonAuthSdConfExpiry;
    }

    /**
     * True only after initialize has created the handler and an eligible check has stored a parsed
     * response. Details are logged only when false.
     */
    protected boolean isAuthResAvailable() {
        AuthResponse authResponse = null;
        boolean isAuthResAvailable = false;
        if (null != responseHandler) {
            authResponse = responseHandler.getAuthResponse();
            if (null != authResponse) {
                isAuthResAvailable = true;
            }
        }

        if (!isAuthResAvailable) {
            Logger.info(tag, "",
                    String.format("isAuthResAvailable -> isAuthResAvailable = [%s] mRequestResponseHandler = [%s], authResponse = [%s]",
                            isAuthResAvailable,
                            null == responseHandler ? "null" : "not null",
                            null == authResponse ? "null" : "not null"));
        }

        return isAuthResAvailable;
    }

    @Override
    public void initialize() {
        // Must run before checkEligibility, which uses all four objects created here.
        manifestStore = OperatorInfoManager.getInstance();
        authCache = AuthManager.getInstance();
        responseHandler = new RequestResponseHandler();
        timerScheduler = Injector.get(PreferenceStore.class);
    }
}
