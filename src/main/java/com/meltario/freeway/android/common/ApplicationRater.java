/*
 * Decides when to show an in-app rating screen from stored launch counts and timestamps, and
 * separately sends users to the store listing. recordLaunch counts each launch and stamps its
 * time. promptIfEligible later reads those preferences through isEligibleForRating, which also
 * records when the prompt was shown. It then opens the rating screen directly, or schedules it on
 * a Handler when the app started under 20 ms ago. recordLaunch and promptIfEligible both return
 * early once disableRatingPrompt has set the do-not-show flag, so nothing further is counted or
 * shown.
 */
package com.meltario.freeway.android.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import app.resources.common.R;

import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.FreewaySDKManager;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;

public class ApplicationRater
{
    /**
     * Both collaborators are looked up from the Injector once, when the class is first loaded, and
     * are shared by every static method.
     */
    private static PreferenceHelper preferences = Injector.get(PreferenceHelper.class);
    static FreewaySDKManager ratingHelper = Injector.get(FreewaySDKManager.class);
    private static final String logTag = LogFormatter.formatMessage(
                    LogFormatter.LogModule.SPON_LIB, "ApplicationRater");

    /**
     * How many times the app needs to be launched before showing the rating
     * step during the first time
     */
    private static final long MIN_LAUNCHES_UNTIL_RATING_PROMPT_FIRST_TIME = 3;

    /**
     * How many times the app needs to be launched before showing the rating
     * step after the first time
     */
    private static final long MIN_LAUNCHES_UNTIL_RATING_PROMPT_SECOND_TIME = 10;

    /**
     * How many days need to pass between rating steps
     */
    private static final long MIN_DAYS_UNTIL_RATING_PROMPT = 5;

    /**
     * days * hours * minutes * seconds * milliseconds
     */
    private static final long DAYS_UNTIL_PROMPT_MILLISECONDS = MIN_DAYS_UNTIL_RATING_PROMPT * 24
                    * 60 * 60 * 1000;
    /**
     * Minimum time need to pass to prompt rate screen
     */
    private static final long DELAY_IN_MILLISECONDS = 20;

    /**
     * Call once per app start. isEligibleForRating compares the count stored here with its launch
     * thresholds and measures its startup delay from the time stamped here.
     */
    public static void recordLaunch()
    {
        // Once the user has opted out, launches stop being counted, so the stored count freezes at
        // its last value.
        if (preferences.getBoolean(PrefKey.RATE_REVIEW_DO_NOT_SHOW_AGAIN, true))
            return;
        long currentLaunchCount = preferences.getLong(PrefKey.APPLICATION_LAUNCH_COUNT, true);
        preferences.setLong(PrefKey.APPLICATION_LAUNCH_COUNT, currentLaunchCount + 1, true);
        // This timestamp is what lets isEligibleForRating tell whether less than
        // DELAY_IN_MILLISECONDS has passed since startup.
        preferences.setLong(PrefKey.APP_LAUNCH_TIME, System.currentTimeMillis(), true);
    }

    /**
     * Sets the flag that recordLaunch and promptIfEligible test first. No method here clears it
     * again.
     */
    public static void disableRatingPrompt()
    {
        preferences.setBoolean(PrefKey.RATE_REVIEW_DO_NOT_SHOW_AGAIN, true, true);
    }

    public static void promptIfEligible()
    {
        if (preferences.getBoolean(PrefKey.RATE_REVIEW_DO_NOT_SHOW_AGAIN, true))
            return;
        // isEligibleForRating may already have scheduled a delayed prompt and returned false, so a
        // false result here does not always mean that no prompt follows.
        if (isEligibleForRating())
        {
            // RoamFree opens the screen only when the device is not eligible for sponsorship.
            // Other brands always open it (StartupRunnable does the same on the delayed path).
            if (BrandConfig.isRoamfree())
            {
                if (!ratingHelper.isEligibleForSponsorship())
                    openRatingScreen();
            }
            else
                openRatingScreen();
        }
    }

    /**
     * Returns true only when the screen should open right now. Worked case for the first prompt: a
     * count of 3 meets the threshold of 3, so the last-shown time and already-shown flag are
     * written. If the launch was stamped at T and now is T+8 ms, 8 is below 20, so the prompt is
     * posted for 12 ms later and false is returned. Later prompts need a count of at least 10 and
     * at least 432,000,000 ms (5 days) since the last one.
     */
    private static boolean isEligibleForRating()
    {
        boolean eligible = false;
        // When this brand check fails, nothing is read or written and false is returned.
        if (BrandConfig.isNotMobifonego())
        {
            long currentLaunchCount = preferences.getLong(PrefKey.APPLICATION_LAUNCH_COUNT, true);
            boolean alreadyShowRatePage = preferences.getBoolean(PrefKey.RATE_REVIEW_ALREADY_SHOWN, true);
            long minNumberOfLaunches = alreadyShowRatePage ?
                            MIN_LAUNCHES_UNTIL_RATING_PROMPT_SECOND_TIME :
                            MIN_LAUNCHES_UNTIL_RATING_PROMPT_FIRST_TIME;
            Long lastTimeShown = preferences.getLong(PrefKey.RATE_REVIEW_LAST_SHOWN_TIME, true);
            if (currentLaunchCount >= minNumberOfLaunches)
            {
                // Only repeat prompts wait for the 5-day gap; the first one depends on launch
                // count alone.
                if (alreadyShowRatePage)
                {
                    if (System.currentTimeMillis() >= lastTimeShown
                                    + DAYS_UNTIL_PROMPT_MILLISECONDS)
                    {
                        // The last-shown time is saved before the screen opens, on both the
                        // immediate and the delayed path, so a prompt counts as shown as soon as
                        // it is decided.
                        preferences.setLong(PrefKey.RATE_REVIEW_LAST_SHOWN_TIME,
                                        System.currentTimeMillis(), true);
                        long timeAfterAppLaunch = System.currentTimeMillis()
                                        - preferences.getLong(PrefKey.APP_LAUNCH_TIME, true);
                        // Within the first 20 ms after the stamped launch, the screen is handed to
                        // a delayed runnable instead of opening now.
                        if (timeAfterAppLaunch < DELAY_IN_MILLISECONDS)
                        {
                            postRatingAfterDelay(timeAfterAppLaunch);
                        }
                        else
                            eligible = true;
                    }
                }
                else
                {
                    // The first prompt stamps the time and sets the already-shown flag together.
                    // That switches later checks to the 10-launch threshold and the 5-day gap.
                    preferences.setLong(PrefKey.RATE_REVIEW_LAST_SHOWN_TIME,
                                    System.currentTimeMillis(), true);
                    preferences.setBoolean(PrefKey.RATE_REVIEW_ALREADY_SHOWN, true, true);
                    long timeAfterAppLaunch = System.currentTimeMillis()
                                    - preferences.getLong(PrefKey.APP_LAUNCH_TIME, true);
                    if (timeAfterAppLaunch < DELAY_IN_MILLISECONDS)
                    {
                        postRatingAfterDelay(timeAfterAppLaunch);
                    }
                    else
                        eligible = true;
                }
            }
        }
        else
        {
            Logger.info(logTag, "Rating is not enabled.");
        }
        return eligible;
    }

    /**
     * Starts the rating screen through a custom intent action from the Context returned by
     * AppContext. FLAG_ACTIVITY_NEW_TASK is what Android requires when an activity is started from
     * a context that is not an Activity. If no context is available, the call does nothing.
     */
    static void openRatingScreen()
    {
        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction("com.meltario.freeway.android.ui.rating.ui.mobifonego");
        Context c = AppContext.getContext();
        if (c != null)
        {
            c.startActivity(i);
        }
    }

    /**
     * Opens this app's own store listing. It tries the market: scheme first, then the https Play
     * Store page, and shows a short toast with the market-not-found string only if neither intent
     * can be handled.
     */
    public static void openAppStore(Activity activity)
    {
        Intent appIntent = new Intent(Intent.ACTION_VIEW);
        appIntent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));

        if (!tryStartActivity(activity, appIntent))
        {
            appIntent.setData(Uri
                            .parse("https://play.google.com/store/apps/details?id="
                                            + activity.getPackageName()));
            if (!tryStartActivity(activity, appIntent))
                Toast.makeText(activity,
                                activity.getResources().getString(R.string.market_app_not_found),
                                Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports failure only for ActivityNotFoundException, that is, when no installed app handles
     * the intent. Any other exception propagates to the caller.
     */
    private static boolean tryStartActivity(Activity activity, Intent intent)
    {
        try
        {
            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            return false;
        }
        return true;
    }

    /**
     * The new Handler binds to the calling thread's Looper, so this must run on a thread that has
     * one, such as the main thread. The delay is what remains of the 20 ms window: 8 ms elapsed
     * gives a 12 ms delay.
     */
    private static void postRatingAfterDelay(long timeAfterAppLaunch)
    {
        new Handler().postDelayed(new StartupRunnable(),
                        (DELAY_IN_MILLISECONDS - timeAfterAppLaunch));
    }
}
