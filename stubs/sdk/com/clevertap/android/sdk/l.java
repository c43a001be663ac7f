// Stand-in for the CleverTap SDK's API class, under the obfuscated name the app uses
// (com.clevertap.android.sdk.l): a(String, String) = set the account id and token, d(Context) =
// the instance, c() = the CleverTap id, field A = profile calls (a(Map) / b(JSONObject) = push a
// profile), field y = event calls (a(String, Map) = push an event). Analytics are not rebuilt: it
// records what it is given; the CleverTap servers cannot be reached here, so no CleverTap id is
// ever assigned (c() answers null).
package com.clevertap.android.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class l {
    static String accountId;
    static String accountToken;
    private static l instance;
    final Context context;
    public final Profile A = new Profile();
    public final Events y = new Events();

    private l(Context context) {
        this.context = context;
    }

    public static void a(String accountId, String accountToken) {
        l.accountId = accountId;
        l.accountToken = accountToken;
    }

    public static synchronized l d(Context context) throws com.clevertap.android.sdk.a.b_2, com.clevertap.android.sdk.a.c_2 {
        if (instance == null) {
            instance = new l(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public String c() {
        return null;
    }

    public static class Profile {
        final List<Object> pushed = new ArrayList<Object>();

        public synchronized void a(Map<String, Object> profile) {
            pushed.add(new HashMap<String, Object>(profile));
        }

        public synchronized void b(JSONObject profile) {
            pushed.add(profile);
        }
    }

    public static class Events {
        final List<String> names = new ArrayList<String>();
        final List<Map<String, Object>> values = new ArrayList<Map<String, Object>>();

        public synchronized void a(String eventName, Map<String, Object> eventValues) {
            names.add(eventName);
            values.add(eventValues != null ? new HashMap<String, Object>(eventValues) : null);
        }
    }
}
