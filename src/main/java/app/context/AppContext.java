package app.context;

import android.app.Application;
import android.content.Context;

/**
 * Application-wide holder for {@link Context}.
 */
public abstract class AppContext extends Application {

    /**
     * Null until onCreate or setContext runs.
     */
    private static Context context;

    /**
     * Returns the stored application context.
     *
     * @see Application#getApplicationContext()
     */
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setContext(getApplicationContext());
    }

    /**
     * Any caller may replace the stored context; the last call wins.
     */
    public static void setContext(Context context) {
        AppContext.context = context;
    }
}
