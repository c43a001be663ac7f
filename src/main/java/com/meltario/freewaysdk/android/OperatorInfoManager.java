/*
 * Keeps one process-wide record of the last detected operator and turns each new detection into an
 * event map for the registered OperatorInfoCallback. reportOperatorChange first adds eligibility
 * and SIM MCC/MNC from NetworkMonitor to the new state. It then suppresses repeats through
 * isOperatorChanged and the per-carrier sentOperatorEvents map, and resolves an operator id.
 * Whether or not it emits, it stores the state as previousOperator for the next comparison. Status
 * codes and operator ids are forwarded directly by sendStatusCode and sendOperatorId, and each
 * forward only logs when no callback is registered.
 */
package com.meltario.freewaysdk.android;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.LogFormatter;
import com.meltario.freewaysdk.android.base.NetworkMonitor;
import com.meltario.freewaysdk.android.base.SdkSettings;
import com.meltario.freewaysdk.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class OperatorInfoManager {


    public enum OperatorEventKey {
        connector, connection, HttpStatus, authResponseCode, verizonStatusCode, mcc, mnc, supported,
        errorMessage, operatorName, operatorType, operatorId,apiName,isFromWwanCapability
    }

    /**
     * Only name() of these is sent, as the connector value; None is the fallback when the carrier
     * matches no case of the switch.
     */
    private enum ConnectorType{ATT,Verizon,Freeway_Preprod,Generic,None,WIFI,WWAN,NoNetwork,Unknown};

    private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SDK_LIB, "OperatorCallbackHandler");

    private OperatorInfoCallback operatorCallback = null;
    /**
     * -1 means no status code has been set; resetStatusCode restores it.
     */
    private int statusCode = -1;
    private OperatorState previousOperator;
    /**
     * Carriers that already had an event emitted. Once a carrier is here, a later 200 response for
     * it can be deduplicated even when unsupported. Emptied only by clearSentEvents.
     */
    private Map<CarrierRegistry.CarrierType, Boolean> sentOperatorEvents = new HashMap<>();
    private static volatile OperatorInfoManager sInstance = null;

    private OperatorInfoManager() {}

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setOperatorCallback(OperatorInfoCallback operatorCallback) {
        this.operatorCallback = operatorCallback;
    }

    public String getOperatorName(){
        String operatorName = null;
        android.content.Context context = AppContext.getContext();
        if(context!=null){
            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            operatorName = telMgr.getNetworkOperatorName();
        }
        return operatorName;
    }

    public boolean hasOperatorCallback(){
        return operatorCallback != null;
    }

    public void clearSentEvents(){
        if(sentOperatorEvents != null){
            sentOperatorEvents.clear();
        }
    }

    public void resetStatusCode(){
        statusCode = -1;
    }

    public void sendStatusCode(){
        if(operatorCallback!=null){
            operatorCallback.onStatusCode(statusCode);
        }else{
            Logger.info(TAG, "", "mOperatorInfoCallback is null so not able to send statusCode");
        }
    }

    /**
     * Double-checked locking on the volatile field creates exactly one instance even when first
     * calls race.
     */
    public static OperatorInfoManager getInstance(){
        if(sInstance==null){
            synchronized (OperatorInfoManager.class){
                if(sInstance==null){
                    sInstance = new OperatorInfoManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * OperatorState is a non-static inner class, so outside callers need this factory to get one
     * bound to the singleton.
     */
    public OperatorState newOperatorState(){
        return new OperatorState();
    }

    public void clearOperatorCallback(OperatorInfoCallback callback) {
        this.operatorCallback = null;
    }

    public void sendOperatorId(int operatorId, boolean isFromWwan,OperatorType operatorType) {
        if(operatorCallback!=null){
            operatorCallback.onOperatorId(operatorId,isFromWwan,operatorType);
        }else{
            Logger.info(TAG, "", "mOperatorInfoCallback is null so not able to send operatotId");
        }
    }

    /**
     * Synchronized so previousOperator and sentOperatorEvents change as one step per report.
     */
    public synchronized void reportOperatorChange(OperatorState newOperatorState){
        NetworkMonitor networkMonitor = Injector.get(NetworkMonitor.class);
        NetworkMonitor.NetworkState networkState = networkMonitor.queryNetworkState(AppContext.getContext(),newOperatorState.isFromWwan);
        NetworkMonitor.NetworkState.CarrierInfo cInfo = null;
        if(networkState!=null){
            // A state counts as eligible when the network type is 0 or the detection came over
            // WWAN; isOperatorChanged never treats an ineligible state as a change.
            newOperatorState.isEligible = networkState.getNetworkType() == 0 || newOperatorState.isFromWwan;
            if(networkState.getCarrierInfo()!=null){
                cInfo = networkState.getCarrierInfo();
                newOperatorState.mcc = cInfo.simMcc;
                newOperatorState.mnc = cInfo.simMnc;
            }
        }
        Logger.info(TAG, "", "previousOperator = " + previousOperator + " newOperator = " + newOperatorState);
        // A 200 response for a supported carrier, or for one already reported, emits nothing when
        // isOperatorChanged finds no difference, but it still becomes the new baseline.
        if(newOperatorState.httpStatus == 200 && (newOperatorState.supported || sentOperatorEvents.containsKey(newOperatorState.carrier))){
            if(!isOperatorChanged(previousOperator,newOperatorState)) {
                previousOperator = newOperatorState;
                return;
            }
        }

        // Every other case emits an event and marks the carrier as reported.
        sentOperatorEvents.put(newOperatorState.carrier,true);
        Map<String, Object> map = new HashMap<>();
        int operatorId = newOperatorState.operatorId;
        String connectorType =  null;
        // In the first two cases a supported state takes its id from SdkSettings in place of its
        // own; the other carriers keep operatorId as given.
        switch (newOperatorState.carrier) {
            case ATT:
                connectorType = ConnectorType.ATT.name();
                if(newOperatorState.supported){
                    operatorId = SdkSettings.getValue();
                }
                break;
            case VERIZON:
                connectorType = ConnectorType.Verizon.name();
                if(newOperatorState.supported){
                    operatorId = SdkSettings.getLimit();
                }
                break;
            case GENERIC:
                connectorType = ConnectorType.Generic.name();
                break;
            case FREEWAY_CONNECTOR:
                connectorType = ConnectorType.Freeway_Preprod.name();
                break;
            default:
                break;
        }
        // A known connector with no id falls back to the previous id of the same carrier; for
        // example, a new GENERIC state with -1 after a GENERIC state with 7 reports 7.
        if(connectorType!=null && operatorId<0){
            if( previousOperator!=null && previousOperator.carrier == newOperatorState.carrier && previousOperator.operatorId>=0){
                operatorId = previousOperator.operatorId;
            }
        }
        // If the id is still negative it becomes -2 for an eligible state and -1 otherwise, so an
        // unresolved WWAN detection reports -2.
        if(operatorId<0){
            if(newOperatorState.isEligible){
                operatorId = -2;
            }else{
                operatorId = -1;
            }
        }
        if(connectorType==null){
            connectorType = ConnectorType.None.name();
        }

        // mcc and mnc go in as the state's strings. Optional fields are added only when they
        // differ from their defaults (-1, null or empty), and isFromWwanCapability only when true.
        if (connectorType != null) {
            map.put(OperatorEventKey.connector.toString(), connectorType);
            map.put(OperatorEventKey.HttpStatus.toString(), String.valueOf(newOperatorState.httpStatus));
            map.put(OperatorEventKey.supported.toString(), String.valueOf(newOperatorState.supported));
            map.put(OperatorEventKey.mcc.toString(), newOperatorState.mcc);
            map.put(OperatorEventKey.mnc.toString(), newOperatorState.mnc);
            map.put(OperatorEventKey.operatorId.toString(), String.valueOf(operatorId));
            if(newOperatorState.isFromWwan) {
                map.put(OperatorEventKey.isFromWwanCapability.toString(), String.valueOf(newOperatorState.isFromWwan));
            }

            // getOperatorName returns null with no app context, and the name is then left out of
            // the map.
            String operatorName = getOperatorName();
            String operatorType = newOperatorState.operatorType;
            if (!TextUtils.isEmpty(operatorType)) {
                map.put(OperatorEventKey.operatorType.toString(), operatorType);
            }
            if (!TextUtils.isEmpty(operatorName)) {
                map.put(OperatorEventKey.operatorName.toString(), operatorName);
            }
            if (newOperatorState.authResponseCode != -1) {
                map.put(OperatorEventKey.authResponseCode.toString(), String.valueOf(newOperatorState.authResponseCode));
            }
            if (newOperatorState.verizonStatusCode != -1) {
                map.put(OperatorEventKey.verizonStatusCode.toString(), String.valueOf(newOperatorState.verizonStatusCode));
            }
            if (newOperatorState.errorMessage != null) {
                map.put(OperatorEventKey.errorMessage.toString(), String.valueOf(newOperatorState.errorMessage));
            }
            if (newOperatorState.apiName != null) {
                map.put(OperatorEventKey.apiName.toString(), newOperatorState.apiName);
            }
            if (operatorCallback != null) {
                operatorCallback.onOperatorEvent(map);
            } else {
                Logger.info(TAG, "", "mOperatorInfoCallback is null so not able to send operator detection event");
            }
        }
        // Reached on every emitting path, so the next report compares against this state.
        previousOperator = newOperatorState;
    }

    /**
     * Order matters. Eligibility is checked first, so an ineligible state is never a change. Then
     * a missing baseline, a different MCC or MNC, or a flipped supported flag counts as a change.
     * Last, only when both states have the carrier type checked below, a new auth code or HTTP
     * status does.
     */
    private boolean isOperatorChanged(OperatorState previousOperator,OperatorState otherOperator){
        if(otherOperator == null || !otherOperator.isEligible){
            //Process only if operator is eligible.
            return false;
        }
        if(previousOperator==null || !(otherOperator.mcc.equals(previousOperator.mcc))|| !(otherOperator.mnc.equals(previousOperator.mnc)) || previousOperator.supported!=otherOperator.supported){
            return true;
        }
        if(previousOperator.carrier == CarrierRegistry.CarrierType.VERIZON && otherOperator.carrier == CarrierRegistry.CarrierType.VERIZON){
            if(previousOperator.authResponseCode != otherOperator.authResponseCode || previousOperator.httpStatus != otherOperator.httpStatus){
                return true;
            }
        }
        return false;
    }

    /**
     * Mutable snapshot of one detection; -1 and "-1" mark values not yet known, and mcc and mnc
     * are compared with equals, so they must not be null.
     */
    class OperatorState {
        CarrierRegistry.CarrierType carrier;
        int httpStatus = -1;
        int operatorId = -1;
        int authResponseCode = -1;
        int verizonStatusCode = -1;
        String errorMessage = null;
        boolean supported = false;
        String mcc = "-1";
        String mnc = "-1";
        boolean isEligible = false;
        String apiName = null;
        String operatorType = null;
        boolean isFromWwan = false;
    }


}
