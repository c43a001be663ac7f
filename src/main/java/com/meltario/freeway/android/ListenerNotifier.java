package com.meltario.freeway.android;

/**
 * Tells DenominationManager's listener, if one is set, how a denomination refresh ended.
 */
class ListenerNotifier implements Runnable {
	final DenominationManager owner;
	final boolean success;

	ListenerNotifier(DenominationManager owner, boolean success) {
		this.owner = owner;
		this.success = success;
	}

	@Override
	public void run() {
		if (owner.listener != null) {
			owner.listener.onActivationChanged(success);
		}
	}
}
