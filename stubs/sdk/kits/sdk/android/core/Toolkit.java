// Stand-in for the Fabric kit loader that starts Crashlytics (Toolkit.with(Context, kits...)).
// Crash reporting is not rebuilt: it records the context and the kits it is given.
package kits.sdk.android.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Toolkit {
    static Context context;
    static final List<Object> kits = new ArrayList<Object>();

    private Toolkit() {
    }

    public static synchronized void with(Context context, Object... kits) {
        Toolkit.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Toolkit.kits.clear();
        Toolkit.kits.addAll(Arrays.asList(kits));
    }
}
