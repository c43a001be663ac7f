/*
 * Reports an operator change to the stats reporter on the runnable's thread. It persists the
 * operator id and type, sends them with the manager's wwanPending flag, and clears that flag so
 * one network update is reported once. It then sends a status code. Nothing happens for an id of
 * -100, and nothing is reported without an operator callback.
 */
package com.meltario.freewaysdk.android;

import com.meltario.freewaysdk.android.base.PreferenceStore;

class OperatorUpdateTask implements Runnable {
    final EligibilityManager manager;
    final int operatorId;
    final OperatorType operatorType;

    OperatorUpdateTask(EligibilityManager manager, int operatorId, OperatorType operatorType) {
        this.manager = manager;
        this.operatorId = operatorId;
        this.operatorType = operatorType;
    }

    @Override
    public void run() {

        this.manager.preferenceStore.getInt(PreferenceStore.SettingKey.PREVIOUS_OPERATOR_ID);
        // The string parses to -100, so an operatorId of -100 skips the whole update.
        if (this.operatorId != Integer.parseInt("-100")) {
            if (this.manager.statsReporter.hasOperatorCallback()) {
                this.manager.preferenceStore.setInt(PreferenceStore.SettingKey.PREVIOUS_OPERATOR_ID, this.operatorId);
                OperatorType operatorType = this.operatorType;
                // A null type is stored and sent as NOT_SUPPORTED, so name() below never sees
                // null.
                if (operatorType == null) {
                    operatorType = OperatorType.NOT_SUPPORTED;
                }

                this.manager.preferenceStore.setString(PreferenceStore.SettingKey.PREVIOUS_OPERATOR_TYPE, operatorType.name());
                // Sends the flag as the network update tasks left it, then resets it, so the next
                // report reads false unless another network change sets it again.
                this.manager.statsReporter.sendOperatorId(this.operatorId, this.manager.wwanPending, operatorType);
                this.manager.wwanPending = false;
            }

            // Checked again rather than merged into the block above, so the status code goes out
            // whenever a callback exists at this point.
            if (this.manager.statsReporter.hasOperatorCallback()) {
                this.manager.statsReporter.sendStatusCode();
            }

        }
    }

}
