/*
 * Turns verifier results into VPN connection settings. The manager owns one verifier, Carrier or
 * Dummy according to the constructor flag or setEligibility, registers as its listener in
 * startManagement and receives each reported state in onStateChanged, on the thread where the
 * verifier's periodic task runs. A state that differs from the last one is mapped by
 * buildEligibilityResult to connection parameters, a sponsorship category and a SessionState,
 * which go to the VpnController set through setListener. stopManagement unhooks and stops the
 * verifier and resets the remembered state.
 */
package com.meltario.vpn.eligibility;

import android.content.Context;

import com.meltario.vpn.ConnectionParams;
import com.meltario.vpn.FeedCategory;
import com.meltario.vpn.SessionState;
import com.meltario.vpn.VpnController;

import app.binding.Injector;
import app.core.util.ConnectivityUtil;
import app.core.util.LogFormatter;
import app.core.util.Logger;

public class EligibilityManager
    implements Injector.Component, EligibilityVerifier.EligibilityListener
{
    private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.VPN_LIB, "EligibilityManager");
    private EligibilityVerifier verifier;
    private VpnController listener;
    private boolean sponsored;
    /**
     * Last state received. It starts at MANIFEST_IDLE_STATE, which the shown verifiers never
     * report, so the first result after a start always counts as a change.
     */
    private EligibilityVerifier.ManifestState state = EligibilityVerifier.ManifestState.MANIFEST_IDLE_STATE;
    private Context context;

    public EligibilityManager(Context context, boolean carrierVerification)
    {
        this.context = context;
        rebuildVerifier(carrierVerification);
    }

    /**
     * Stops the old verifier's schedule before replacing it, or its executor would keep polling;
     * the new verifier has no listener until startManagement registers one, so call that after
     * setEligibility.
     */
    private void rebuildVerifier(boolean carrierVerification)
    {
        if (this.verifier != null)
            this.verifier.stopCheck();
        if (carrierVerification)
            this.verifier = new CarrierEligibilityVerifier(this.context);
        else
            this.verifier = new DummyEligibilityVerifier(this.context);
    }

    @Override
    public void onStateChanged(EligibilityVerifier.ManifestState newState, String message)
    {
        // Deduplicates the 60-second reports. For example, NOT_VERIFIED, NOT_VERIFIED, VERIFIED
        // causes a connect for the first and third reports, while the second is only logged.
        if (newState != this.state)
        {
            this.state = newState;
            EligibilityResult eligibilityResult = buildEligibilityResult(this.context, newState);
            if (eligibilityResult.sponsorship == FeedCategory.SPONSORED)
                this.sponsored = true;
            else
                this.sponsored = false;
            VpnController vpnController = this.listener;
            if (vpnController != null)
            {
                vpnController.connect(eligibilityResult.getParams(), null);
                this.listener.setCallback(eligibilityResult.getSponsorship());
                this.listener.setConnectionConfig(eligibilityResult.getConfig());
            }
        }
        else
        {
            Logger.error(TAG, "CurrentManifest State and new state are equal.");
        }
    }

    /**
     * When true, the verifier also clears the server override, and it restarts a running check so
     * the next run comes at once.
     */
    public void setVerificationForced(boolean forced)
    {
        if (this.verifier != null)
            this.verifier.setManualOverride(forced);
    }

    public boolean isForceVerified()
    {
        if (this.verifier != null)
            return this.verifier.isManualOverride();
        return false;
    }

    public boolean isVerified()
    {
        // Returns the server override flag (forcedByServer), while isForceVerified returns the
        // manual one.
        if (this.verifier != null)
            return this.verifier.isForcedOverride();
        return false;
    }

    public void applyVerificationFlag(boolean forced)
    {
        if (this.verifier != null)
        {
            this.verifier.setForcedOverride(forced);
            // This second restart runs whenever localAddress is non-null, so it starts the
            // periodic check even if none was scheduled; otherwise it restarts the check once
            // more.
            if ((this.verifier != null) && (VpnData.localAddress != null))
                this.verifier.restartCheck();
        }
    }

    public void startManagement()
    {
        if (this.verifier != null)
        {
            // Registration must come before restartCheck, since the first run starts with no delay
            // and its result would otherwise reach no listener.
            this.verifier.registerListener(this);
            this.verifier.restartCheck();
        }
    }

    public void stopManagement()
    {
        if (this.verifier != null)
        {
            Logger.info(TAG, "stopManagement in Eligibility Manager called");
            this.verifier.unregisterListener(this);
            this.verifier.stopCheck();
            if (this.listener != null)
            {
                // With checks stopped, the controller gets SPONSORED only under the manual
                // override; the server override alone gives NONSPONSORED.
                FeedCategory feedCategory = isForceVerified() ? FeedCategory.SPONSORED : FeedCategory.NONSPONSORED;
                this.listener.setCallback(feedCategory);
            }
            // Resetting to idle lets the first report after the next startManagement pass the
            // equality test in onStateChanged.
            this.state = EligibilityVerifier.ManifestState.MANIFEST_IDLE_STATE;
        }
    }

    public void setListener(VpnController vpnController)
    {
        this.listener = vpnController;
    }

    public void clearListener(VpnController vpnController)
    {
        this.listener = null;
    }

    /**
     * Takes the first matching case: manual override, then server override, then a
     * MANIFEST_VERIFIED state. Each of these gives SPONSORED with the fourth ConnectionParams
     * argument true, and only the server override uses the temporary proxy instead of the carrier
     * proxy. Otherwise the network decides the category and the direct VPN endpoint is used with
     * false. MANIFEST_FORCE_VERIFIED needs no case of its own, since the shown tasks report it
     * only when an override flag is set.
     */
    public EligibilityResult buildEligibilityResult(Context context, EligibilityVerifier.ManifestState manifestState)
    {
        FeedCategory sponsorship = FeedCategory.NONSPONSORED;
        ConnectivityUtil.NetworkState networkState = ConnectivityUtil.getNetworkState(context);
        ConnectionParams params;
        if (isForceVerified())
        {
            sponsorship = FeedCategory.SPONSORED;
            params = new ConnectionParams(VpnData.getCarrierProxyHost(), VpnData.getCarrierProxyPort(), VpnData.getVpnUser().getBytes(), true);
        }
        else if (isVerified())
        {
            sponsorship = FeedCategory.SPONSORED;
            params = new ConnectionParams(VpnData.getTmpProxyHost(), VpnData.getTmpProxyPort(), VpnData.getVpnUser().getBytes(), true);
        }
        else if (manifestState == EligibilityVerifier.ManifestState.MANIFEST_VERIFIED)
        {
            sponsorship = FeedCategory.SPONSORED;
            params = new ConnectionParams(VpnData.getCarrierProxyHost(), VpnData.getCarrierProxyPort(), VpnData.getVpnUser().getBytes(), true);
        }
        else
        {
            // Example: on mobile data while roaming, with isReimbursable true and the sponsor flag
            // false, the result is NONREIMBURSEMENT; the same without roaming gives REIMBURSEMENT,
            // and any non-mobile network gives NONSPONSORED.
            boolean roaming = networkState.isRoaming();
            if (networkState.isMobile())
            {
                if (VpnData.isReimbursable())
                {
                    if (!roaming)
                        sponsorship = FeedCategory.REIMBURSEMENT;
                    else if (VpnData.isSponsorFlag())
                        sponsorship = FeedCategory.REIMBURSEMENT;
                    else
                        sponsorship = FeedCategory.NONREIMBURSEMENT;
                }
                else
                {
                    sponsorship = FeedCategory.NONSPONSORED;
                }
            }
            else
            {
                sponsorship = FeedCategory.NONSPONSORED;
            }
            params = new ConnectionParams(VpnData.getVpnHost(), VpnData.getVpnPort(), VpnData.getVpnUser().getBytes(), false);
        }
        String[] operatorCodes = networkState.getOperatorCodes();
        SessionState sessionState = new SessionState();
        sessionState.setCollectionEnabled(networkState.isMobile());
        sessionState.setUploadEnabled(networkState.isRoaming());
        // The first two operator codes become the session token and the last user id; a null or
        // empty array leaves both unset.
        if ((operatorCodes != null) && (operatorCodes.length > 0))
        {
            sessionState.setCurrentToken(operatorCodes[0]);
            sessionState.setLastUserId(operatorCodes[1]);
        }
        return new EligibilityResult(params, sponsorship, sessionState);
    }

    public void setEligibility(boolean carrierVerification)
    {
        Logger.info(TAG, "*********** setEligibility in Eligibility Verifier************");
        rebuildVerifier(carrierVerification);
    }

    @Override
    public void initialize()
    {
    }

    private class EligibilityResult
    {
        private ConnectionParams params;
        private FeedCategory sponsorship;
        private SessionState config;

        public EligibilityResult(ConnectionParams params, FeedCategory sponsorship, SessionState config)
        {
            this.params = params;
            this.sponsorship = sponsorship;
            this.config = config;
        }

        public FeedCategory getSponsorship()
        {
            return this.sponsorship;
        }

        public ConnectionParams getParams()
        {
            return this.params;
        }

        public SessionState getConfig()
        {
            return this.config;
        }
    }
}
