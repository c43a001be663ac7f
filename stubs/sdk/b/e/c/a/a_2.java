// Stand-in for Firebase Dynamic Links' link builder, under the obfuscated name the app uses
// (b.e.c.a.a_2): a(Uri) = set the long link, a() = ask the service for a short link. It records
// the long link; the link service cannot be reached here, so the task it answers fails (on the
// main thread) and carries no short link.
package b.e.c.a;

import android.net.Uri;

import b.e.b.b.c.e_2;

public class a_2 {
    Uri longLink;

    a_2() {
    }

    public void a(Uri longLink) {
        this.longLink = longLink;
    }

    public e_2<c_2> a() {
        return new e_2<c_2>(null,
                new Exception("Short link for " + longLink + " not made: the link service cannot be reached"));
    }
}
