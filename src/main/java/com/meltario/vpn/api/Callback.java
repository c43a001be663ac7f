package com.meltario.vpn.api;

/**
 * Callback used for notifying completion
 */
public interface Callback {
	/**
	 * Invoked on completion
	 */
	public void onComplete();
}
