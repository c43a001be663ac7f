/*
 * Handles any uncaught exception by logging a report that holds the time and the stack trace. It
 * then registers two one-shot AlarmManager alarms, one opening an activity 200 ms later and one
 * starting a service 300 ms later, and ends the process with exit code 2. The alarms are held by
 * the system service, so they can fire after this process is gone. If building the report or
 * setting an alarm throws, the original exception goes to the previous handler, or the process
 * exits when there was none.
 */
package com.meltario.freeway.android.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.core.util.LogFormatter;
import app.core.util.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB,
            "CustomExceptionHandler");
    /**
     * The handler in place before this one. It may be null and is used only when the steps in the
     * try block throw.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    public CustomExceptionHandler(Context context,
                                  Thread.UncaughtExceptionHandler defaultHandler) {
        this.context = context;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Logger.error(TAG, "Exception catch block called");
        try {
            StringBuilder report = new StringBuilder();
            Date curDate = new Date();
            report.append("Error Report collected on : ")
                    .append(curDate.toString()).append('\n').append('\n');
            report.append("Informations :").append('\n').append('\n')
                    .append('\n');
            report.append("Stack:\n");
            // The stack trace is printed into an in-memory StringWriter so it can be appended to
            // the report text.
            final StringWriter result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            e.printStackTrace(printWriter);
            report.append(result.toString());
            printWriter.close();
            report.append('\n');
            report.append("**** End of current Report ***");
            Log.e(CustomExceptionHandler.class.getName(), "Error" + report);

            // show the crash dialog shortly after exit
            Intent intent2 = new Intent();
            intent2.setAction("com.meltario.freeway.backgroundtask.crash.dialog.mobifonego");
            // Uses request code 0, and passes the new Intent's flags, which are 0, as the
            // PendingIntent flags.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context.getApplicationContext(), 0, intent2,
                    intent2.getFlags());
            AlarmManager mgr = (AlarmManager) context.getApplicationContext()
                    .getSystemService(Context.ALARM_SERVICE);
            // RTC alarms use wall-clock time and don't wake a sleeping device, so the intent fires
            // at the first wake after the 200 ms mark.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200,
                    pendingIntent);

            // restart the manage timer service
            Intent intent3 = new Intent();
            intent3.setAction("com.meltario.freeway.android.open.ManageTimerService.mobifonego");
            // This is getService rather than getActivity and carries a different action, so it
            // stays separate from the activity PendingIntent even though both use request code 0.
            PendingIntent pendingIntent_ = PendingIntent.getService(
                    context.getApplicationContext(), 0, intent3,
                    intent3.getFlags());
            AlarmManager mgr_ = (AlarmManager) context.getApplicationContext()
                    .getSystemService(Context.ALARM_SERVICE);
            mgr_.set(AlarmManager.RTC, System.currentTimeMillis() + 300,
                    pendingIntent_);
            // Exit code 2. If anything above throws, the catch logs and passes the error to the
            // default handler, or ends the process if there is none.
            System.exit(2);
        } catch (Throwable ex) {
            Log.e(CustomExceptionHandler.class.getName(),
                    "Error while sending error e-mail", ex);
            if (defaultHandler != null) {
                // Passes on the original thread and throwable e, not the secondary failure ex.
                defaultHandler.uncaughtException(t, e);
            } else {
                System.exit(2);
            }
        }
    }
}
