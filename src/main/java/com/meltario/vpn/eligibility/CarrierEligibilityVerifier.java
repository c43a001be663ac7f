/*
 * Checks carrier eligibility by fetching the manifest from the web API and reporting the outcome
 * through notifyListener. The task calls checkManifestVerification first, and only when that
 * returns true does it call verifyManifestState, which fetches again and decides on isVerified
 * alone. Both methods treat an HTTP 401 as an expired token: they stop the periodic check and post
 * the token-expired handling to the main thread. Any other failure, or an interrupt, is reported
 * as MANIFEST_NOT_VERIFIED.
 */
package com.meltario.vpn.eligibility;

import android.content.Context;

import com.meltario.vpn.webapi.WebApiClient;

import net.jalvovia.client.Response;
import net.jalvovia.client.ResponseHandler;
import app.core.util.LogFormatter;
import app.core.util.Logger;

import org.json.JSONObject;

class CarrierEligibilityVerifier extends EligibilityVerifier
{
    private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.VPN_LIB, "CarrierEligibilityVerifier");

    public CarrierEligibilityVerifier(Context context)
    {
        super(context);
    }

    // Returns true when the manifest response asks for a further verification request.
    final boolean checkManifestVerification()
    {
        try
        {
            Response response = WebApiClient.getManifest();
            // A successful response with null data does not count as a success here: it falls
            // through to the 401 test and otherwise reports MANIFEST_NOT_VERIFIED.
            if ((response.type == ResponseHandler.ResponseType.SUCCESS) && (response.result.data != null))
            {
                // verifyManifest takes precedence over isVerified. Only the presence of
                // verifyManifest is checked; isVerified must be true.
                if (((JSONObject)response.result.data).has("verifyManifest"))
                    return true;
                // optBoolean returns false for a missing key, so a manifest of {} or
                // {"isVerified": false} reports MANIFEST_NOT_VERIFIED.
                if (((JSONObject)response.result.data).optBoolean("isVerified", false))
                    notifyListener(EligibilityVerifier.ManifestState.MANIFEST_VERIFIED, null);
                else
                    notifyListener(EligibilityVerifier.ManifestState.MANIFEST_NOT_VERIFIED, null);
            }
            else if (response.code == 401)
            {
                // Stopping first keeps the 60-second schedule from repeating the request with the
                // expired token.
                stopCheck();
                VpnData.notifyTokenExpired();
            }
            else
            {
                notifyListener(EligibilityVerifier.ManifestState.MANIFEST_NOT_VERIFIED, null);
            }
        }
        catch (InterruptedException interruptedException)
        {
            interruptedException.printStackTrace();
            notifyListener(EligibilityVerifier.ManifestState.MANIFEST_NOT_VERIFIED, null);
        }
        return false;
    }

    /**
     * Second step, reached only after checkManifestVerification returned true; verifyManifest is
     * not consulted here, so the outcome rests on isVerified alone.
     */
    final void verifyManifestState()
    {
        try
        {
            Response response = WebApiClient.getManifest();
            if ((response.type == ResponseHandler.ResponseType.SUCCESS) && (response.result.data != null))
            {
                if (((JSONObject)response.result.data).optBoolean("isVerified", false))
                    notifyListener(EligibilityVerifier.ManifestState.MANIFEST_VERIFIED, null);
                else
                    notifyListener(EligibilityVerifier.ManifestState.MANIFEST_NOT_VERIFIED, null);
            }
            else if (response.code == 401)
            {
                stopCheck();
                VpnData.notifyTokenExpired();
            }
            else
            {
                notifyListener(EligibilityVerifier.ManifestState.MANIFEST_NOT_VERIFIED, null);
            }
        }
        catch (InterruptedException interruptedException)
        {
            interruptedException.printStackTrace();
            notifyListener(EligibilityVerifier.ManifestState.MANIFEST_NOT_VERIFIED, null);
        }
    }

    @Override
    protected Runnable createEligibilityRunnable()
    {
        Logger.info(TAG, "using Carrier getEligibilityRunnable");
        return new CarrierEligibilityTask(this);
    }
}
