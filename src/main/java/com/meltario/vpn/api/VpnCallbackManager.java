package com.meltario.vpn.api;

import android.os.Handler;
import android.os.Looper;

import app.binding.Injector;
import app.binding.Observables;
import app.core.util.LogFormatter;
import com.meltario.vpn.FreeDataVpnService;
import com.meltario.vpn.VpnController;
import com.meltario.vpn.eligibility.EligibilityManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Manages the VPN state changes.
 * 
 */
class VpnCallbackManager implements Injector.Component {

	/** Handler **/
	Handler handler = new Handler(Looper.getMainLooper());
	
	/** Log tag **/
	final String logTag = LogFormatter.formatMessage(LogFormatter.LogModule.VPN_LIB, "VpnConnectionStateCallbackManager");
	
	/** Connection manager **/
	EligibilityManager connectionManager;
	
	/** Connection state listener **/
	Set<VpnStateListener> listeners = new HashSet<VpnStateListener>();

	/** Observer to capture state changes **/
	private final Observables.ValueObserver<VpnState> stateObserver = new StateObserver(this);
	
	 /**
     * Register a listener interested in state changes so that it can be
     * notified with changes in state
     *
     * @param listener The listener that should be registered to receive state changes
     * @return The result of the operation
     */
    public RequestResult registerListener(VpnStateListener listener) {
        RequestResult result = RequestResult.NONE;
               
        // A null listener returns INVALID_ARGUMENTS and leaves the controller untouched.
        if (listener == null) {
            result = RequestResult.INVALID_ARGUMENTS;
        } else {
            // A listener already in the set gives INVALID_STATE, yet the controller registration
            // below still runs.
            if (!listeners.add(listener)) {
                result = RequestResult.INVALID_STATE;
            }
            
            // Register for state changes on the VPN controller
            FreeDataVpnService service = FreeDataVpnService.getInstance();
            VpnController controller = null;
            if (service != null) {
            	controller = service.getController();
            }
            if (controller != null) {
                // One shared observer serves every listener; StateChangeRunnable passes each
                // change to all of them.
                controller.addStateListener(stateObserver);
            }
        }
        
        return result;
    }

	@Override
	public void initialize() {
		if(VpnBase.isEligibilityEnabled()){
			// connectionManager stays null when eligibility is disabled; StateChangeRunnable
			// checks for null before using it.
			connectionManager =  Injector.get(EligibilityManager.class);
		}
	}
}
