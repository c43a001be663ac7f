// Stand-in for the Branch SDK's install-referrer receiver, under the obfuscated name the app
// forwards to (c.a.b.B). It records the referrer of the INSTALL_REFERRER broadcast it is given.
package c.a.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class B extends BroadcastReceiver {
    static String installReferrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getStringExtra("referrer") != null) {
            installReferrer = intent.getStringExtra("referrer");
        }
    }
}
