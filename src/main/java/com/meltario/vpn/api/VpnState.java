package com.meltario.vpn.api;

/**
 * The possible connection states of the VPN
 */
public enum VpnState {
	/**
	 * The VPN is neither connected nor connecting to a VPN server
	 */
	IDLE,

	/**
	 * The VPN is in the process of connecting to a VPN server
	 */
	CONNECTING,

	/**
	 * The VPN is currently connected to a VPN server
	 */
	CONNECTED,

	/**
	 * The VPN is in the process of closing the current connection to a VPN server
	 */
	DISCONNECTING,

	/**
	 * The VPN has failed to connect to a VPN server
	 */
	FAILED,
	
	/**
	 * The VPN has been deleted
	 */
	DELETED
}
