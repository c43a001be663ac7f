/*
 * Reposts each observed VPN state change, with its arguments, to the callback manager's
 * main-looper handler, so StateChangeRunnable notifies listeners on the main thread.
 */
package com.meltario.vpn.api;

import app.binding.Observables;

/** State observer
 * 
 *
 */
class StateObserver extends Observables.ValueObserver<VpnState> {
	
	/** VPN callback manager **/
	final VpnCallbackManager manager;
	
	/** Constructor **/
	StateObserver(VpnCallbackManager manager) {
		super();
		this.manager = manager;
	}
	
	@Override
	public void onChanged(Observables.Value<VpnState> value, Object... args) {
		manager.handler.post(new StateChangeRunnable(this, args));
	}
}
