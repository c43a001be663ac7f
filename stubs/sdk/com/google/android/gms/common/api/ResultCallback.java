// Stand-in for Google Play services' result callback under its own name. The app names the same
// callback twice: as ResultCallback<LocationSettingsResult> where it implements it, and as
// j<g> (g = the location-settings result) where it holds it. So a ResultCallback is a j<g>, whose
// a(g) hands the result on to onResult.
package com.google.android.gms.common.api;

import com.google.android.gms.location.g;

public interface ResultCallback<R> extends j<g> {
    void onResult(R result);

    @Override
    @SuppressWarnings("unchecked")
    default void a(g result) {
        onResult((R) result);
    }
}
