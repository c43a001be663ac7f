// Stand-in for Google Play services' location-settings result under the obfuscated name the app
// holds it by (com.google.android.gms.location.g); LocationSettingsResult is the same result under
// its own name.
package com.google.android.gms.location;

public abstract class g {
}
