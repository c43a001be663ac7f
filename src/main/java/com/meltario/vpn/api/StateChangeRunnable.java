/*
 * Tells the registered VpnStateListeners about a VPN state change, after starting or stopping the
 * eligibility manager to match that state. The state comes from the first element of the
 * model-data array in args, or otherwise from the running service's controller. Listeners and the
 * eligibility manager are read from the observer's callback manager.
 */
package com.meltario.vpn.api;

import app.core.util.Logger;
import com.meltario.vpn.FreeDataVpnService;
import com.meltario.vpn.VpnController;

/** State change runnable
 * 
 *
 */
class StateChangeRunnable implements Runnable {
	
	/** State observer **/
	final StateObserver observer;
	
	/** Change arguments **/
	final Object[] args;
	
	/** Constructor **/
	StateChangeRunnable(StateObserver observer, Object[] args) {
		super();
		this.observer = observer;
		this.args = args;
	}	
	
	@Override
	public void run() {
		// With no listeners registered, nothing runs at all, including the eligibility start and
		// stop.
		if (observer.manager.listeners != null && observer.manager.listeners.size() > 0) {

			FreeDataVpnService service = FreeDataVpnService.getInstance();
			// IDLE is kept when neither model data nor a controller supplies a state, for example
			// when no service is running.
			VpnState connectionState = VpnState.IDLE;
			
			Logger.info(observer.manager.logTag, "Service = " + (service == null ? "NULL" : service.getClass().getName()));
			
			// Get the model data values to be passed to the listener
			boolean modelDataExists = false;
			if (args != null && args.length > 0) {
				// args[0] must be an Object[] whose first element is a VpnState; any other type
				// there throws ClassCastException.
				final Object[] modelData = (Object[]) args[0];
				if (modelData != null && modelData.length > 0) {
					modelDataExists = true;
					connectionState = (VpnState) modelData[0];
					Logger.info(observer.manager.logTag, "Model data*********** = " + connectionState);
				}
			}

			if (service != null) {
				
				// Model data takes precedence, so the controller's state is read only when no
				// model data was passed.
				if(!modelDataExists){
					VpnController controller= service.getController();
					if(controller != null){
						connectionState = controller.getConnectionState();
					}
				}
				
				if (connectionState != null && observer.manager.connectionManager != null) {
					// Update eligibility management component if it is used
					switch (connectionState) {
					// CONNECTING points the eligibility manager at the current controller before
					// management starts.
					case CONNECTING:
						FreeDataVpnService service1 = FreeDataVpnService.getInstance();
						VpnController vpnController = null;
						if (service1 != null) {
							vpnController = service1.getController();
						}
						if (vpnController != null) {
							observer.manager.connectionManager.setListener(vpnController);
						}
						observer.manager.connectionManager.startManagement();
						break;
					case IDLE:
					case FAILED:
					case DELETED:
						observer.manager.connectionManager.stopManagement();
						observer.manager.connectionManager.clearListener(FreeDataVpnService.getInstance()
								.getController());
						break;
					default:
						break;
					}
				}
			} else {
				// With no service running, management is stopped whatever the reported state.
				if (observer.manager.connectionManager != null) {
					observer.manager.connectionManager.stopManagement();
				}
			}

			// Send state to all the listeners that registered for state updates
			if(connectionState!=null) {
				for (VpnStateListener stateListener : observer.manager.listeners) {
					stateListener.onStateChanged(connectionState);
				}
			}
		}
	}
}
