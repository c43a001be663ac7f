// Stand-in for the Branch SDK's main class, under the obfuscated name the app uses (c.a.b.e_2):
// a(Context) = enable the auto instance, b(Context) / g() = the instance, f() = first referring
// params, l() = log out, a(String) = set identity, a(String, e) = set identity with a callback,
// a(int, f) = redeem rewards, d() = credits, a(listener, Uri, Activity) = start the session,
// a(f) = load rewards. It records what it is given. The Branch server cannot be reached here, so
// every call that needs it answers its callback, on the main thread, with an error that says so; no credits, referral params or links are made.
package c.a.b;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

public class e_2 {
    private static e_2 instance;
    final Context context;
    String identity;
    Uri sessionUri;

    private e_2(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static g unreachable(String what) {
        return new g("Trouble " + what + ": the Branch server cannot be reached");
    }

    public static synchronized e_2 a(Context context) {
        return b(context);
    }

    public static synchronized e_2 b(Context context) {
        if (instance == null) {
            instance = new e_2(context);
        }
        return instance;
    }

    public static synchronized e_2 g() {
        return instance;
    }

    public JSONObject f() {
        return new JSONObject();
    }

    public void l() {
        identity = null;
    }

    public void a(String userIdentity) {
        identity = userIdentity;
    }

    public void a(String userIdentity, final e callback) {
        identity = userIdentity;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.a(null, unreachable("setting the user identity"));
                }
            }
        });
    }

    public void a(int count, final f callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.a(false, unreachable("redeeming rewards"));
                }
            }
        });
    }

    public int d() {
        return 0;
    }

    public void a(final Branch.BranchUniversalReferralInitListener callback, Uri data, Activity activity) {
        sessionUri = data;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onInitFinished(null, null, new BranchError(
                            "Trouble initializing Branch: the Branch server cannot be reached"));
                }
            }
        });
    }

    public void a(final f callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.a(false, unreachable("retrieving rewards"));
                }
            }
        });
    }

    /** State-changed callback of rewards calls: a(changed, error). */
    public interface f {
        void a(boolean changed, g error);
    }

    /** Callback of the identity call: a(referring params, error). */
    public interface e {
        void a(JSONObject referringParams, g error);
    }

    /** Callback of link generation: a(url, error). */
    public interface d {
        void a(String url, g error);
    }
}
