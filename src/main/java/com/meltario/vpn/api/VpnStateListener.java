package com.meltario.vpn.api;

/**
 * Interface for interested parties to capture VPN connection state changes
 * 
 */
public interface VpnStateListener {
	/**
	 * Invoked when the state of the VPN changed
	 * 
	 * @param state
	 *            The current state of the VPN
	 */
	public void onStateChanged(VpnState state);
}
