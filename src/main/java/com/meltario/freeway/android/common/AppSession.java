/*
 * Keeps the login flag, session token and phone number in static fields, so every caller in the
 * process reads and writes one shared copy through these getters and setters.
 */
package com.meltario.freeway.android.common;

public class AppSession {

    private static boolean loggedIn = false;
    /**
     * Token and phone number start as empty strings, not null, so their getters return a string
     * before any setter runs.
     */
    private static String sessionToken = "";
    private static String phoneNumber = "";

    public static void setLoggedIn(boolean loggedIn) {
        AppSession.loggedIn = loggedIn;
    }

    public static String getPhoneNumber() {
        return phoneNumber;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static String getSessionToken() {
        return sessionToken;
    }

    public static void setPhoneNumber(String phoneNumber) {
        AppSession.phoneNumber = phoneNumber;
    }

    public static void setSessionToken(String sessionToken) {
        AppSession.sessionToken = sessionToken;
    }
}
