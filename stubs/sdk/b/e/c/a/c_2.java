// Stand-in for Firebase Dynamic Links' short-link result, under the obfuscated name the app uses
// (b.e.c.a.c_2; b() = the short link). The stand-in link service is never reached, so none is
// made; the type is there for the app's task listener.
package b.e.c.a;

import android.net.Uri;

public class c_2 {
    private final Uri shortLink;

    private c_2(Uri shortLink) {
        this.shortLink = shortLink;
    }

    public Uri b() {
        return shortLink;
    }
}
