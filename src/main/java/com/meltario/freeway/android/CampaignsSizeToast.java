package com.meltario.freeway.android;

import android.widget.Toast;

// Shows the size of the owner's campaigns list in a toast.
class CampaignsSizeToast implements Runnable {
        final CatalogManager2 owner;
        
        CampaignsSizeToast(CatalogManager2 o) {
            this.owner = o;
        }
        
        /**
         * Toast needs a thread with a Looper, so run this on one such as the main thread.
         */
        @Override
        public void run() {
            Toast.makeText(owner.context, "CampaignsList size = " + owner.campaigns.size(), Toast.LENGTH_SHORT).show();
        }
        
};
