/*
 * Eligibility verifier whose timer task passes the stored auth token to processResponse. Without a
 * token, processResponse stops the timer and notifies event listeners. Otherwise it sends the
 * eligibility request for the carrier type, stores any proxy endpoints, and derives the operator
 * id and type. It then applies the eligibility rules, informs the operator listener and sets the
 * state. Responses that are not a successful JSON result go through handleResponseWithMetrics, and
 * completed or interrupted attempts are reported to OperatorInfoManager.
 */
package com.meltario.freewaysdk.android;

import android.os.Handler;
import android.text.TextUtils;

import app.context.AppContext;
import net.jalvovia.client.Response;
import net.jalvovia.client.ResponseHandler;
import app.core.util.ConnectivityUtil;
import app.core.util.LogFormatter;
import app.core.util.LogFormatter.LogModule;
import com.meltario.freewaysdk.android.base.PreferenceStore.SettingKey;
import com.meltario.freewaysdk.android.base.SdkSettings;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.Utils;
import com.meltario.freewaysdk.android.web.WebRequests;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperatorEligibilityVerifier extends EligibilityVerifier {
    private static final String logTag2 =
        LogFormatter.formatMessage(LogModule.SDK_LIB, Utils.decryptHexXor(""));

    /**
     * A single runnable is reused for every schedule, since createTimerTask always returns this
     * object.
     */
    private final Runnable timerTask;

    protected OperatorEligibilityVerifier(Handler handler, EligibilityNotifier2 eventListener, boolean forceEligibility, LogSink sink, EligibilityLogger operatorLister, EligibilityCallback callBack,
                                          CarrierRegistry.CarrierType carrierType) {
        super(handler, eventListener, forceEligibility, sink, operatorLister, callBack, carrierType);
        timerTask = new AuthTokenRunnable(this);
    }

    @Override protected Runnable createTimerTask() {
        return timerTask;
    }

    @Override protected String getLogTag() {
        return logTag2;
    }

    @Override protected void release() {
    }

    /**
     * Runs on the executor thread through AuthTokenRunnable and waits on the web request; an
     * interrupt from cancel or shutdown lands in the catch below.
     */
    void processResponse(String token) {
        // Without a token no request can be made, so periodic checks stop and event listeners are
        // notified with null.
        if (TextUtils.isEmpty(token)) {
            stopTimer();
            eventListener.notifyListeners(null);
            return;
        }
        OperatorInfoManager operatorInfoManager = OperatorInfoManager.getInstance();
        OperatorInfoManager.OperatorState opState = operatorInfoManager.newOperatorState();
        OperatorType operatorType = OperatorType.NOT_SUPPORTED;
        try {
            long startTime = System.currentTimeMillis();
            Logger.info(logTag2, "", " " + startTime);

            final Response<JSONObject> response = WebRequests
                .send(token, carrierType, true);
            opState.carrier = carrierType;
            // -1 records that no response object came back.
            opState.httpStatus = response != null ? response.code : -1;
            long endTime = System.currentTimeMillis();
            Logger.info(logTag2, "", " " + endTime);
            Logger.info(logTag2, "", " " + (endTime - startTime));
            Logger.info(logTag2, "", response.code);

            // Only a SUCCESS with data is parsed here; any other outcome is mapped to a state by
            // handleResponseWithMetrics.
            if (response.type == ResponseHandler.ResponseType.SUCCESS && response.result.data != null) {
                boolean isEligible = ((JSONObject) response.result.data).optBoolean("isEligible", false);

                // For sandbox and production, the first entry of each array is saved as that proxy
                // if non-empty; missing or empty arrays keep the stored value.
                JSONObject endPointObj = ((JSONObject) response.result.data).optJSONObject("operatorProxyEndpoints");

                if (endPointObj != null) {
                    JSONArray array = endPointObj.optJSONArray("sandbox");

                    if (array != null && array.length() > 0) {
                        String sandboxProxy = array.optString(0);

                        if (!TextUtils.isEmpty(sandboxProxy)) {
                            config.setString(SettingKey.SANDBOX_PROXY, sandboxProxy);
                        }
                    }

                    array = endPointObj.optJSONArray("production");

                    if (array != null && array.length() > 0) {
                        String productionProxy = array.optString(0);

                        if (!TextUtils.isEmpty(productionProxy)) {
                            config.setString(SettingKey.PRODUCTION_PROXY, productionProxy);
                        }
                    }
                }

                final String mode = ((JSONObject) response.result.data).optString("mode");

                if (logSink != null) {
                    logSink.log(mode);
                }

                ConnectivityUtil.NetworkState networkState =
                        ConnectivityUtil.getNetworkState(AppContext.getContext());

                EligibilityManager.OPERATOR operatorObj = EligibilityManager.OPERATOR.OTHERS;

                int operatorId;

                // Example: an operatorId of 5 is used as is. A null or -3 falls back to the stored
                // previous id; if that is negative too, -2 is used on a mobile network and -1
                // otherwise.
                if (!((JSONObject) response.result.data).isNull("operatorId") &&
                        ((JSONObject) response.result.data).optInt("operatorId", -1) >= 0) {
                    operatorId = ((JSONObject) response.result.data).optInt("operatorId", -1);
                } else {
                    // the previous operator id is used only when the server sent no valid operatorId
                    operatorId = config.getInt(SettingKey.PREVIOUS_OPERATOR_ID);
                    if (operatorId < 0) {
                        operatorId = networkState.isMobile() ? -2 : -1;
                    }
                }

                // A type field wins. Without one, an eligible GENERIC carrier counts as SPONSORED,
                // and otherwise the type stays NOT_SUPPORTED.
                if (!((JSONObject) response.result.data).isNull("type")) {
                    String operatorTypeResponse = ((JSONObject) response.result.data).optString("type");
                    operatorType = OperatorType.getOperatorType(operatorTypeResponse);
                } else if (carrierType == CarrierRegistry.CarrierType.GENERIC && isEligible) {
                    operatorType = OperatorType.SPONSORED;
                }

                // A NON_SPONSORED operator with an id of 0 or more counts as eligible even when
                // the server said false.
                if (!isEligible && operatorType == OperatorType.NON_SPONSORED && operatorId >= 0) {
                    isEligible = true;
                }
                // outside development builds a sandbox operator is not reported as eligible
                if (!SdkSettings.isDevelopment() && "SANDBOX".equalsIgnoreCase(mode) && isEligible) {
                    isEligible = false;
                    operatorType = OperatorType.NOT_SUPPORTED;
                }

                // The derived operator id and type go both to the metrics state and to the
                // operator object given to the listener.
                opState.operatorId = operatorId;
                operatorObj.setOperatorId(operatorId);
                operatorObj.setOperatorType(operatorType);

                if (operatorListener != null) {
                    operatorListener.notifyOperator(operatorObj);
                }

                opState.supported = isEligible;
                // Sent as a non-forced update, so it sets requestedState and resets the stored
                // error interval when a timer is running.
                setEligibilityState(isEligible ? EligibilityState.ELIGIBLE : EligibilityState.NOT_ELIGIBLE, false);
            } else {
                handleResponseWithMetrics(response, opState);
            }

        } catch (InterruptedException e) {
            // An interrupt only records the message; no state is set, but the attempt is still
            // reported below.
            opState.errorMessage = e.getMessage();
            e.printStackTrace();
        }

        // Reached after both the success and failure paths; the type is NOT_SUPPORTED unless one
        // was derived above.
        opState.operatorType = operatorType.name();
        opState.apiName = "checkEligibility";
        operatorInfoManager.reportOperatorChange(opState);
    }
}
