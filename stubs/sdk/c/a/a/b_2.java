// Stand-in for the Branch SDK's universal object, under the obfuscated name the app uses
// (c.a.a.b_2; a(Context, link properties, callback) = generate a short link). It records the
// link properties it is given; the Branch server cannot be reached here, so the callback gets,
// on the main thread, no link and an error that says so.
package c.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import c.a.b.b.c_2;
import c.a.b.e_2;
import c.a.b.g;

public class b_2 {
    c_2 linkProperties;

    public void a(Context context, c_2 linkProperties, final e_2.d callback) {
        this.linkProperties = linkProperties;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.a(null, new g("Trouble creating a URL: the Branch server cannot be reached"));
                }
            }
        });
    }
}
