// Stand-in for the Facebook SDK's Graph request callback, under the obfuscated name the app
// implements (com.facebook.H.b_2; a(L) = the response of a request).
package com.facebook.H;

import com.facebook.L;

public interface b_2 {
    void a(L response);
}
