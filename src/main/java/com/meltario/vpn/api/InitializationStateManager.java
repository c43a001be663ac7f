package com.meltario.vpn.api;

import app.core.util.LogFormatter;
import app.core.util.Logger;

/**
 * Utility class used to keep track of the library initialization state
 * and to validate requests issued
 * 
 */
public class InitializationStateManager {
	/** Log tag for this class **/
	private final static String tag = LogFormatter.formatMessage(LogFormatter.LogModule.VPN_LIB, "InitializationStateManager");

	/**
	 * The possible states of the initialization process
	 */
	public static enum InitState {
		/**
		 * The library has not been initialized
		 */
		UNINITIALIZED,
		/**
		 * The library is initializing
		 */
		INITIALIZING,

		/**
		 * The library has been initialized
		 */
		INITIALIZED,

		/**
		 * The library is uninitializing
		 */
		UNINITIALIZING
	}

	/**
	 * The possible requests
	 */
	public static enum InitRequest {
		/**
		 * The init request which is used to initialize the library
		 */
		INIT,

		/**
		 * The close request which is used to shut down the library
		 */
		CLOSE,

		/**
		 * The uid map request
		 */
		UID_MAP,

		/**
		 * The control used to force eligibility
		 */
		FORCE_ELIGIBLE,

		/**
		 * The control used to enable/disable the Squid protocol
		 */
		USE_SQUID,

		/**
		 * The control used to enable/disable the collection of statistics
		 */
		STATS_COLLECTOR,

		/**
		 * The control used to enable/disable the upload of statistics
		 */
		STATS_UPLOADER,

		/**
		 * The control used to enable/disable the per app meta data
		 */
		PER_APP_META_DATA_ACTIVE,

		/**
		 * The api endpoint request which is used to update the api end point
		 */
		API_ENDPOINT,

		/**
		 * The control used to enable/disable the packet length flag
		 */
		ADD_PACKET_LENGTH,

		/**
		 * The control used to register the auth token handler
		 */
		SET_AUTH_TOKEN_HANDLER,

		/**
		 * The control used to deregister the auth token handler
		 */
		REMOVE_AUTH_TOKEN_HANDLER,

		/**
		 * The control used to set loglevel
		 */
		LOG_LEVEL,

		/**
		 * The control used to allow roaming
		 */
		ROAMING_ALLOWED,

		/**
		 * The control used to allow non sponsored stats collection
		 */
		SHOULD_COLLECT_NON_SPONSORED_STATS,

		/**
		 * The control used to set VPN server IP address
		 */
		VPN_SERVER_IP,

		/**
		 * The control used to set VPN server port
		 */
		VPN_SERVER_PORT,

		/**
		 * The control used to set VPN server secret key
		 */
		VPN_SERVER_SECRET,

		/**
		 * The Lollipop OS request
		 */
		LOLLIPOP_OS

	}

	/**
	 * The initialization state
	 */
	private static InitState initState = InitState.UNINITIALIZED;

	/**
	 * Sets the state of the initialization
	 * 
	 * @param newState
	 *            the new state of the initialization
	 */
	public static void setInitState(InitState newState) {
		// Any state may replace any other; this method does not check that the transition is
		// valid.
		initState = newState;
	}

	/**
	 * Returns the initialization state
	 * 
	 * @return the current initialization state
	 */
	public static InitState getInitState() {
		return initState;
	}

	/**
	 * Validates a request based on the current initialization state
	 * 
	 * @param state
	 *            the request to be validated against the current
	 *            initialization state
	 * @return the result of the validation
	 */
	public static RequestResult validateRequest(InitRequest state) {
		// Returns NONE when the request may proceed and INVALID_STATE otherwise; NO_NETWORK,
		// INVALID_ARGUMENTS and UNKNOWN are never returned here.
		Logger.info(tag, "Request State = " + state);
		Logger.info(tag, "Current Initialization State = " + initState);
		// Every InitRequest constant has a case, so result is never left null for a non-null
		// request; a constant added without a case would return null.
		RequestResult result = null;
		// A null request throws NullPointerException here, since switching on a null enum does.
		switch (state) {
		case INIT:
		case ADD_PACKET_LENGTH:
		case API_ENDPOINT:
		case LOLLIPOP_OS:
			// Setup requests are accepted only before initialization starts; they are rejected
			// while INITIALIZING, INITIALIZED or UNINITIALIZING.
			result = (initState == InitState.UNINITIALIZED ? RequestResult.NONE : RequestResult.INVALID_STATE);
			break;

		case CLOSE:
			// Close is accepted only after initialization has finished, so a repeated close while
			// UNINITIALIZING is rejected.
			result = (initState == InitState.INITIALIZED ? RequestResult.NONE : RequestResult.INVALID_STATE);
			break;

		case USE_SQUID:
		case FORCE_ELIGIBLE:
		case STATS_COLLECTOR:
		case STATS_UPLOADER:
			// These controls need a fully initialized library and are rejected while initializing
			// or uninitializing as well.
			result = (initState == InitState.INITIALIZED ? RequestResult.NONE : RequestResult.INVALID_STATE);
			break;

		case UID_MAP:
		case PER_APP_META_DATA_ACTIVE:
		case SET_AUTH_TOKEN_HANDLER:
		case REMOVE_AUTH_TOKEN_HANDLER:
		case LOG_LEVEL:
		case ROAMING_ALLOWED:
		case SHOULD_COLLECT_NON_SPONSORED_STATS:
		case VPN_SERVER_IP:
		case VPN_SERVER_PORT:
		case VPN_SERVER_SECRET:
			// Allow requests in all the states
			result = RequestResult.NONE;
			break;
		}

		return result;
	}
}
