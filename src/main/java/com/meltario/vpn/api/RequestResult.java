package com.meltario.vpn.api;

/**
 * The possible result of a request
 * 
 */
public enum RequestResult {

	/**
	 * No result is defined
	 */
	NONE,

	/**
	 * The device is not connected to a network
	 */
	NO_NETWORK,

	/**
	 * One or more of the arguments in the request was invalid
	 */
	INVALID_ARGUMENTS,

	/**
	 * The request cannot be completed in the current state
	 */
	INVALID_STATE,

	/**
	 * The result of the request is unknown
	 */
	UNKNOWN
}
