/*
 * Routes message code 900 to the campaign store's handleUpdate and ignores every other code.
 */
package com.meltario.freeway.android;

import android.os.Handler;
import android.os.Message;

class UpdateMessageHandler implements Handler.Callback {
    final CatalogManager owner;

    UpdateMessageHandler(CatalogManager owner) {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch(msg.what) {
            case 900:
                owner.campaignStore.handleUpdate();
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
