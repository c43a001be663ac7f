/*
 * Plain mutable holder for a location's coordinates, address parts, weather key and time zone; the
 * coordinates start at -1.
 */
package com.meltario.freeway.android;

public class LocationInfo {
    public double latitude = -1;
    public double longitude = -1;
    public String address;
    public String city;
    public String state;
    public String country;
    public String postalCode;
    public String weatherKey;
    public String timeZone;
}
