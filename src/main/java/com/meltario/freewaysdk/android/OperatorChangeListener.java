/*
 * Reconfigures the SDK when the observed operator name changes. For a non-empty name it picks a
 * stored proxy by sandbox mode, pushes the name into the manager's mode and environment, and sets
 * one ProxyType flag from the current operator. It then consumes whichever flag is set, trying ATT
 * first, then Verizon, then the CSP fallback, and writes the matching proxy into the domain cache.
 * The ProxyType flags are enum state, so they outlive this call. onOperatorModeChanged runs for
 * every value, including an empty or null one.
 */
package com.meltario.freewaysdk.android;

import android.text.TextUtils;

import app.binding.Observables;
import com.meltario.freewaysdk.android.base.PreferenceStore;
import com.meltario.freewaysdk.android.base.AppPreferences;
import com.meltario.freewaysdk.android.base.SdkConstants;
import com.meltario.freewaysdk.android.base.SdkSettings;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.MeltarioUtils;

class OperatorChangeListener extends Observables.ValueObserver<String> {
    final EligibilityManager manager;

    OperatorChangeListener(EligibilityManager manager) {
        this.manager = manager;
    }


    @Override
    public void onChanged(Observables.Value<String> val, Object... args) {
        String operatorName = val.get();
        // An empty or null name skips all proxy and mode setup, but the manager is still told
        // about it.
        if (!TextUtils.isEmpty(operatorName)) {
            // Case-insensitive: both "Sandbox" and "SANDBOX" count as sandbox.
            boolean sandboxMode = "sandbox".equalsIgnoreCase(operatorName);
            String proxyName;
            // When forceEligible is set, even a sandbox name reads the production proxy.
            if (sandboxMode && !EligibilityManager.forceEligible) {
                proxyName = manager.preferenceStore.getString(PreferenceStore.SettingKey.SANDBOX_PROXY);
            } else {
                proxyName = manager.preferenceStore.getString(PreferenceStore.SettingKey.PRODUCTION_PROXY);
            }
            manager.applyOperatorMode(operatorName);
            // The session value is overwritten only if the key already exists, so this never
            // creates the entry.
            if (manager.sessionStore.contains(AppPreferences.AppPreferenceKey.APP_OPERATOR_MODE)) {
                manager.sessionStore.setString(AppPreferences.AppPreferenceKey.APP_OPERATOR_MODE, operatorName);
            }
            manager.setEnvironmentMode(operatorName);
            if (manager.currentOperator != null) {
                switch (manager.currentOperator) {
                    case ATT:
                        // ATT sets its flag only with sponsorship enabled and ATT present in the
                        // registry; otherwise no flag is set here, and the CSP branch below
                        // handles it.
                        if (manager.sponsorshipEnabled && CarrierRegistry.containsType(CarrierRegistry.CarrierType.ATT)) {
                            EligibilityManager.ProxyType.ATT_PROXY.setEnabled(true);
                        }
                        break;
                    case OTHERS:
                        EligibilityManager.ProxyType.CSP_PROXY.setEnabled(true);
                        break;
                    case VERIZON:
                        EligibilityManager.ProxyType.VERIZON_PROXY.setEnabled(true);
                        break;
                    default:
                        break;
                }
            }
            // Only the CSP branch reads proxyName, so this fallback matters only when neither the
            // ATT nor the Verizon flag is set.
            if (EligibilityManager.forceEligible && TextUtils.isEmpty(proxyName)) {
                proxyName = SdkSettings.getPath(false);
                Logger.error(EligibilityManager.logTag, "", " setting Force eligible proxy = " + proxyName);
            }

            Logger.error(EligibilityManager.logTag, "", "Force Att = " + manager.sponsorshipEnabled + ", Force Eligibility = " + EligibilityManager.forceEligible + ", Current Operator = " + manager.currentOperator);
            // Checked in this order, so if several flags are set, ATT wins, then Verizon. Each
            // branch clears the flag it consumed, so the next change starts from a clean flag.
            if (EligibilityManager.ProxyType.ATT_PROXY.isEnabled()) {
                EligibilityManager.ProxyType.ATT_PROXY.setEnabled(false);
                boolean isSandbox = manager.isSandbox();
                String proxyHost = SdkSettings.getHost(isSandbox);
                int port = SdkSettings.getPort(isSandbox);
                Logger.error(EligibilityManager.logTag, "", "Setting proxy = " + proxyHost);
                Logger.warn(SdkConstants.eligibilityFlowTag, "", "Setting proxy = " + proxyHost);
                MeltarioUtils.setCustomAuthToken(false);
                manager.domainCacheManager.updateCspProxy(proxyHost, port);
            } else if (EligibilityManager.ProxyType.VERIZON_PROXY.isEnabled()) {
                EligibilityManager.ProxyType.VERIZON_PROXY.setEnabled(false);
                MeltarioUtils.setCustomAuthToken(false);
                boolean isSandbox = manager.isSandbox();
                String verizonProxyName = SdkSettings.getCspDomain(isSandbox);
                int port = SdkSettings.getFallbackPort(isSandbox);
                Logger.warn(SdkConstants.eligibilityFlowTag, "", "Setting verizon proxy info  = httpsProxyIP = " + manager.verizonAuth.getHttpsProxyIp() + ", sdPort = " + manager.verizonAuth.getSdPort());
                manager.domainCacheManager.updateVerizonProxy(manager.verizonAuth.getHttpsProxyIp(), manager.verizonAuth.getSdPort());
                Logger.warn(SdkConstants.eligibilityFlowTag, "", "Setting proxy = " + verizonProxyName);
                manager.domainCacheManager.updateCspProxy(verizonProxyName, port);
            } else {
                EligibilityManager.ProxyType.CSP_PROXY.setEnabled(false);
                Logger.error(EligibilityManager.logTag, "", "Setting proxy = " + proxyName);
                Logger.warn(SdkConstants.eligibilityFlowTag, "", "Setting proxy = " + proxyName);
                MeltarioUtils.setCustomAuthToken(false);
                manager.domainCacheManager.updateCspProxy(proxyName, 443);

            }
            // Applied after the proxy is updated, with the sandbox decision taken from the name.
            manager.setModeNative(sandboxMode);
        }
        // Outside the non-empty check, so it also runs for empty values.
        manager.onOperatorModeChanged(operatorName);
    }

}
