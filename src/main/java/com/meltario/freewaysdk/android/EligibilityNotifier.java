/*
 * Posted to the verifier's handler after each state change. It reports the owner's current state
 * and the error codes to the primary listener. For two specific verifier subclasses only, it also
 * passes the state to the simple eligibility callback.
 */
package com.meltario.freewaysdk.android;

import com.meltario.freewaysdk.android.utils.Logger;

/**
 * Runnable responsible for notifying listeners of eligibility state changes.
 */
class EligibilityNotifier implements Runnable {

  final EligibilityVerifier owner;
  final ErrorCode[] errors;

  EligibilityNotifier(EligibilityVerifier owner, ErrorCode[] errors) {
    this.owner = owner;
    this.errors = errors;
  }

  @Override
  public void run() {
    // The listener is read once into a local, so a concurrent clear cannot null it between the
    // check and the call.
    EligibilityVerifier.VerifierListener listener = owner.listener;
    Logger.info(EligibilityVerifier.logTag, "", "setEligibilityState=> inside run of mHandler. " + "verifierListener: " + listener);
    if (listener != null) {
      Logger.info(EligibilityVerifier.logTag, "", "setEligibilityState=> inside run of mHandler. Sending Eligibility Callback On: " + listener);
      listener.onEligibilityState(owner.currentState, errors);
    }
    Logger.info(EligibilityVerifier.logTag, "", "setEligibilityState=> inside run of mHandler. Eligibility Status Sent: " + (listener != null));

    if (owner instanceof DummyEligibilityVerifier || owner instanceof VerizonEligibilityTask) {
      EligibilityCallback eligibilityCallback = owner.eligibilityListener;
      if (eligibilityCallback != null) {
        eligibilityCallback.onEligibilityState(owner.currentState);
      }
    }
  }
}
