/*
 * Caches the last eligibility verdict together with the network identity it was obtained on, as
 * one JSON object mirrored into PreferenceStore and reloaded at construction. cacheOperatorInfo
 * writes a snapshot only when the network type is 0 and the connection is up. Under the same
 * condition, getCachedOperatorVerifierInfo rebuilds the current identity without verifier data and
 * compares it with isSameOperator; it either returns the cached verdict or wipes the cache. Writes
 * go through saveCachedOperator under cacheLock, so the field and the stored string change
 * together.
 */
package com.meltario.freewaysdk.android;

import android.content.Context;
import android.text.TextUtils;

import app.core.util.LogFormatter;
import com.meltario.freewaysdk.android.base.NetworkMonitor;
import com.meltario.freewaysdk.android.base.PreferenceStore;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class OperatorVerifierInfoCacheHandler {
    private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SDK_LIB, "OperatorVerifierInfoCacheHandler");
    private Object cacheLock = new Object();
    private JSONObject cachedOperator;
    private PreferenceStore preferenceStore;
    private NetworkMonitor networkStateMonitor;
    private Context context;

    OperatorVerifierInfoCacheHandler(PreferenceStore preferenceStore, NetworkMonitor networkStateMonitor, Context context) {
        this.preferenceStore = preferenceStore;
        this.networkStateMonitor = networkStateMonitor;
        this.context = context;
        // Runs before any lookup, so a verdict saved by an earlier process is reused until the
        // operator differs.
        loadCachedOperator();
    }

    private void saveCachedOperator(JSONObject operator){
        synchronized (cacheLock){
            this.cachedOperator = operator;
            preferenceStore.setString(PreferenceStore.SettingKey.CACHED_NETWORK_AND_OPERATOR_STATE,operator ==null ? null : operator.toString());
        }
    }

    private void loadCachedOperator(){
        String data = preferenceStore.getString(PreferenceStore.SettingKey.CACHED_NETWORK_AND_OPERATOR_STATE);
        // Malformed stored JSON is only printed; cachedOperator stays null and behaves as an empty
        // cache.
        if(!TextUtils.isEmpty(data)) {
            try {
                cachedOperator = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void clearCachedOperator(){
        // Null removes the stored preference value as well as the in-memory copy.
        saveCachedOperator((JSONObject)null);
    }

    public void cacheOperatorInfo(NetworkMonitor.NetworkState state, EligibilityManager.OPERATOR operator){
        String LOG;
        if(state!=null){
            if(state.getNetworkType() == 0 && state.getStatus() == NetworkMonitor.ConnectionStatus.CONNECTED) {
                JSONObject jsonObject  = buildOperatorJson(state, operator);
                LOG = Utils.decryptHexXor("");
                LOG = String.format(LOG, jsonObject);
                Logger.info(TAG, "", LOG);
                saveCachedOperator(jsonObject);
            }
        }
    }

    /**
     * Returns null when the state or its carrier info is missing, and a JSONException keeps
     * whatever was put before it. Verifier data is nested only for a non-null, non-DUMMY operator,
     * with the logic type stored as its ordinal.
     */
    public JSONObject buildOperatorJson(NetworkMonitor.NetworkState state, EligibilityManager.OPERATOR operator){
        JSONObject operatorJson = null;
        if(state!=null){
            NetworkMonitor.NetworkState.CarrierInfo cInfo = state.getCarrierInfo();
            if(cInfo!=null){
                try {
                    operatorJson = new JSONObject();
                    operatorJson.put("operatorMcc",cInfo.mcc);
                    operatorJson.put("operatorMnC",cInfo.mnc);
                    operatorJson.put("",cInfo.simMcc);
                    operatorJson.put("",cInfo.simMnc);
                    operatorJson.put("isRoaming",cInfo.roaming);

                    if(operator!=null && operator != EligibilityManager.OPERATOR.DUMMY){
                        JSONObject verifierInfoJson = new JSONObject();
                        operatorJson.put("verifierInfo",verifierInfoJson);
                        verifierInfoJson.put("eligibilityOperatorName",operator.name());
                        verifierInfoJson.put("isEligible",operator.isEligible());
                        verifierInfoJson.put("appMode",preferenceStore.getString(PreferenceStore.SettingKey.ENVIRONMENT_MODE));
                        verifierInfoJson.put("operatorId",operator.getOperatorId());
                        verifierInfoJson.put("operatorType",operator.getOperatorType());
                        if(operator.getEligibilityLogicVerifierType()!=null) {
                            verifierInfoJson.put("eligibilityLogicType", operator.getEligibilityLogicVerifierType().ordinal());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return operatorJson;
    }

    /**
     * Uses optInt and optBoolean, so an absent or non-numeric field reads as 0 or false, and two
     * objects both lacking it compare equal; null on either side gives false.
     */
    public boolean isSameOperator(JSONObject operatorJsonA, JSONObject operatorJsonB){
        boolean isSameOperator = false;
        if(operatorJsonA!=null && operatorJsonB!=null){
            int mccA = operatorJsonA.optInt("operatorMcc");
            int mncA = operatorJsonA.optInt("operatorMnC");
            int simMccA = operatorJsonA.optInt("");
            int simMncA = operatorJsonA.optInt("");
            boolean isRoamingA = operatorJsonA.optBoolean("isRoaming");

            int mccB = operatorJsonB.optInt("operatorMcc");
            int mncB = operatorJsonB.optInt("operatorMnC");
            int simMccB = operatorJsonB.optInt("");
            int simMncB = operatorJsonB.optInt("");
            boolean isRoamingB = operatorJsonB.optBoolean("isRoaming");

            if( (mccA==mccB) && (mncA==mncB) && (simMccA==simMccB) && (simMncA==simMncB)&& (isRoamingA==isRoamingB)){
                isSameOperator = true;
            }
        }
        return isSameOperator;
    }

    public CachedOperatorInfo getCachedOperatorVerifierInfo(NetworkMonitor.NetworkState state){
        CachedOperatorInfo cachedOperator = null;
        if(state!=null){
            if(state.getNetworkType() == 0 && state.getStatus() == NetworkMonitor.ConnectionStatus.CONNECTED) {
                JSONObject currentOperatorJson  = buildOperatorJson(state,null);
                // Read once into a local, so a concurrent save cannot swap the object between the
                // check and the reads.
                JSONObject cachedOperatorJson = this.cachedOperator;
                Logger.info(TAG, "", "getCachedOperatorVerifierInfoForCurrentNetwork=> is currentOperator null: "+(currentOperatorJson==null) +
                        " , is cachedOperator null: "+(cachedOperatorJson==null));
                // On a match without verifierInfo the cache is kept and null returned; on a
                // mismatch the stale entry is cleared and null returned.
                if(cachedOperatorJson!=null && isSameOperator(cachedOperatorJson,currentOperatorJson)){
                    JSONObject verifierInfoJson = cachedOperatorJson.optJSONObject("verifierInfo");
                    if(verifierInfoJson!=null) {
                        boolean isEligible;
                        int eligibilityLogicType;
                        int operatorId;
                        OperatorType operatorType = OperatorType.NOT_SUPPORTED;
                        String eligibilityOperator = verifierInfoJson.optString("eligibilityOperatorName");
                        operatorId = verifierInfoJson.optInt("operatorId");
                        // isNull is also true for a missing key, so an absent type stays
                        // NOT_SUPPORTED; a missing operatorId or eligibilityLogicType reads as 0.
                        if(!verifierInfoJson.isNull("operatorType")) {
                            operatorType = OperatorType.getOperatorType(verifierInfoJson.optString("operatorType"));
                        }
                        eligibilityLogicType = verifierInfoJson.optInt("eligibilityLogicType");
                        String appModeJson = verifierInfoJson.optString("appMode");
                        isEligible = verifierInfoJson.optBoolean("isEligible");
                        cachedOperator = new CachedOperatorInfo(eligibilityOperator, appModeJson, isEligible, eligibilityLogicType,operatorId,operatorType);
                    }
                }else{
                    if(cachedOperatorJson!=null) {
                        saveCachedOperator((JSONObject) null);
                    }
                }
            }
        }
        return cachedOperator;
    }

    /**
     * Verdict restored from the cache; eligibilityLogicType holds the stored ordinal, not an enum
     * value.
     */
    class CachedOperatorInfo{
        String operatorName;
        String appMode;
        boolean isEligible;
        int eligibilityLogicType;
        int operatorId;
        OperatorType operatorType;

        public CachedOperatorInfo(String operatorName,String appMode, boolean isEligible, int eligibilityLogicVerifier,int operatorId,OperatorType operatorType) {
            this.operatorName = operatorName;
            this.isEligible = isEligible;
            this.eligibilityLogicType = eligibilityLogicVerifier;
            this.operatorId = operatorId;
            this.operatorType = operatorType;
            this.appMode = appMode;
        }

        @Override
        public String toString() {
            return "operatorName: "+operatorName +" ,isEligible: "+isEligible+" ,eligibilityLogicType: "+ eligibilityLogicType +" ,operatorId: "+operatorId+" ,operatorType: "+operatorType;
        }
    }
}
