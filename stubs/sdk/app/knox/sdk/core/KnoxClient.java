// Stand-in for the Samsung Knox SDK client that VpnBase creates in a Knox environment. Knox is not
// rebuilt: the client records the context it is given and does nothing else.
package app.knox.sdk.core;

import android.content.Context;

public class KnoxClient {
    final Context context;

    public KnoxClient(Context context) {
        this.context = context;
    }
}
