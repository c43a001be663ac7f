/*
 * Decides manifest-based eligibility by requesting the manifest with the configured token and
 * carrier type and turning the response into an EligibilityResult. It also reports one
 * OperatorState per call to OperatorInfoManager. setManifest may follow up with verifyManifest,
 * depending on keys in the response data, and both share handleWebResponseFailure for responses
 * that are not successful. initialize must run before setManifest, which uses the store it
 * fetches. The entry points are synchronized on the instance, so concurrent checks run one at a
 * time.
 */
package com.meltario.freewaysdk.android;

import android.util.Log;

import org.json.JSONObject;

import app.binding.Injector;
import app.core.util.LogFormatter;
import com.meltario.freewaysdk.android.EligibilityVerifier.EligibilityState;
import com.meltario.freewaysdk.android.base.SdkConstants;
import com.meltario.freewaysdk.android.utils.Utils;
import com.meltario.freewaysdk.android.web.WebRequests;
import net.jalvovia.client.Response;
import net.jalvovia.client.ResponseHandler;

public class ManifestEligibilityProcessor implements Injector.Component {
    private final static String tag = LogFormatter.formatMessage(LogFormatter.LogModule.SDK_LIB, ManifestEligibilityProcessor.class.getSimpleName());
    /**
     * Copied into every result; EligibilityCheckRunnable skips its invalid-token handling when
     * this is true.
     */
    private boolean useCustomEndPoint;
    private String authToken;
    /**
     * Null until initialize assigns it.
     */
    private OperatorInfoManager manifestStore;
    private CarrierRegistry.CarrierType verifierType;

    public void setComponentValues(boolean useCustomEndPoint, String authToken, CarrierRegistry.CarrierType verifierType) {
        Log.w(SdkConstants.eligibilityFlowTag, "setComponentValues:: useCustomEndPoint = " + useCustomEndPoint + " , AuthToken = " + maskToken(authToken) + ", EligibilityLogicVerifyType = " + verifierType);
        this.useCustomEndPoint = useCustomEndPoint;
        this.authToken = authToken;
        this.verifierType = verifierType;
    }

    public boolean isUseCustomEndPoint() {
        return useCustomEndPoint;
    }

    @Override
    public void initialize() {
        manifestStore = OperatorInfoManager.getInstance();
    }

    // Keeps the access token itself out of the logs
    private static String maskToken(String token) {
        // Returns "null" for a null token and a fixed mask otherwise, so logs show only whether a
        // token is set.
        return token == null ? "null" : "***";
    }

    /**
     * Set a manifest to FreeWays server.
     */
    public synchronized EligibilityResult setManifest(boolean isFromWwan) {
        Log.i(tag, "setManifest:: accessToken = " + maskToken(authToken));
        Log.w(SdkConstants.eligibilityFlowTag, "setManifest:: useCustomEndPoint = " + useCustomEndPoint + " , AuthToken = " + maskToken(authToken) + ", mEligibilityLogicVerifierType = " + verifierType);
        // Starts from a pessimistic default (not valid, no error, NOT_ELIGIBLE); each branch below
        // changes only what it learns.
        EligibilityResult eligibilityResult = new EligibilityResult();
        eligibilityResult.valid = false;
        eligibilityResult.errorCode = ErrorCode.NONE;
        eligibilityResult.useCustomEndPoint = useCustomEndPoint;
        eligibilityResult.state = EligibilityState.NOT_ELIGIBLE;
        // Collects carrier, HTTP status, support flag and error text, and is reported once after
        // the request completes or is interrupted.
        OperatorInfoManager.OperatorState operatorState = manifestStore.newOperatorState();
        operatorState.isFromWwan = isFromWwan;
        operatorState.carrier = verifierType;
        operatorState.apiName = "setManifest";

        try {
            // An InterruptedException from this call is caught below and leaves the default
            // NOT_ELIGIBLE result.
            Response<JSONObject> response = WebRequests.getManifest(authToken, verifierType, true);

            // -1 marks a missing response in the reported status.
            operatorState.httpStatus = response != null ? response.code : -1;
            if (response.type == ResponseHandler.ResponseType.SUCCESS && response.result.data != null) {

                // The data is probed for keys named through Utils.decryptHexXor: the first leads
                // to the verify request, the next marks the operator supported and ELIGIBLE, and
                // neither gives VERIFICATION_ERROR.
                if (response.result.data.has(Utils.decryptHexXor(""))) {
                    // An interrupt arriving between the two requests skips verification and keeps
                    // the NOT_ELIGIBLE default.
                    if (!Thread.interrupted()) {
                        // Replaces the whole result, so callers get verifyManifest's outcome,
                        // including its custom-endpoint flag and error code.
                        eligibilityResult = verifyManifest(operatorState);
                    }
                } else if (response.result.data.has(Utils.decryptHexXor(""))) {
                    operatorState.supported = true;
                    eligibilityResult.state = EligibilityState.ELIGIBLE;
                } else {

                    eligibilityResult.state = EligibilityState.VERIFICATION_ERROR;
                }
            } else { //otherwise handle web response failure cases
                eligibilityResult = handleWebResponseFailure(response, operatorState);
            }
        } catch (InterruptedException e) {
            // The result keeps the state it had when the interrupt arrived, and the message goes
            // into the reported operator state.
            operatorState.errorMessage = e.getMessage();
            e.printStackTrace();
        }

        // Derived from supported. For example, the ELIGIBLE key branch or a successful verify
        // gives SPONSORED, while every failure path leaves NOT_SUPPORTED.
        operatorState.operatorType = (operatorState.supported ? OperatorType.SPONSORED
                : OperatorType.NOT_SUPPORTED).name();
        Log.w(SdkConstants.eligibilityFlowTag, "setManifest::Eligibility Status = " + eligibilityResult);

        // Send operator status for manifest service
        manifestStore.reportOperatorChange(operatorState);

        return eligibilityResult;
    }

    /**
     * verify a manifest to FreeWays server.
     */
    private synchronized EligibilityResult verifyManifest(OperatorInfoManager.OperatorState operatorState) {
        // Same default as setManifest; a success response without the expected key stays
        // NOT_ELIGIBLE rather than VERIFICATION_ERROR.
        EligibilityResult eligibilityResult = new EligibilityResult();
        eligibilityResult.valid = false;
        eligibilityResult.errorCode = ErrorCode.NONE;
        eligibilityResult.useCustomEndPoint = useCustomEndPoint;
        eligibilityResult.state = EligibilityState.NOT_ELIGIBLE;
        // Overwrites the apiName set by setManifest, so the reported state names the verify call
        // whenever it ran.
        operatorState.apiName = "verifyManifest";

        Log.i(tag, "verifyManifest:: accessToken = " + maskToken(authToken));
        Log.w(SdkConstants.eligibilityFlowTag, "verifyManifest:: useCustomEndPoint = " + useCustomEndPoint + " , AuthToken = " + maskToken(authToken) + ", mEligibilityLogicVerifierType = " + verifierType);

        try {
            Response<JSONObject> response = WebRequests.verifyManifest(authToken, verifierType, true);

            // Overwrites the status from the first request with that of the verify request.
            operatorState.httpStatus = response != null ? response.code : -1;
            if (response.type == ResponseHandler.ResponseType.SUCCESS && response.result.data != null) {

                if (response.result.data.has(Utils.decryptHexXor(""))) {
                    eligibilityResult.state = EligibilityState.ELIGIBLE;
                    operatorState.supported = true;
                }
            } else { //otherwise handle web response failure cases
                eligibilityResult = handleWebResponseFailure(response, operatorState);
            }
        } catch (InterruptedException e) {
            // As in setManifest, the message is recorded and the default result is kept.
            operatorState.errorMessage = e.getMessage();
            e.printStackTrace();
        }
        Log.w(SdkConstants.eligibilityFlowTag, "verifyManifest::Eligibility Status = " + eligibilityResult);
        return eligibilityResult;
    }

    /**
     * Builds a fresh failed result, first copying a description into the operator state: the
     * Throwable message for ERROR responses, otherwise the stringified result data.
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
        eligibilityResult.useCustomEndPoint = useCustomEndPoint;
        eligibilityResult.state = EligibilityState.NOT_ELIGIBLE;

        // Codes are checked before type. A 401 gives ACCESSTOKEN_INVALID with NOT_ELIGIBLE, a 403
        // keeps NOT_ELIGIBLE with no error, and an ERROR type gives VERIFICATION_ERROR with
        // UNKNOWN. Anything else is mapped through Utils.toSdkError; for example, a 500 response
        // whose type is not ERROR takes the last branch.
        if (response.code == 401) { //unauthorized
            eligibilityResult.errorCode = ErrorCode.ACCESSTOKEN_INVALID;
        } else if (response.code == 403) { //Forbidden
            eligibilityResult.state = EligibilityState.NOT_ELIGIBLE;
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


}
