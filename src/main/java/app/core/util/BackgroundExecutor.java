package app.core.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {
    private static ExecutorService executor;

    /**
     * Created on first use. Its single thread runs tasks one at a time in submission order.
     */
    public static synchronized ExecutorService getExecutor() {
        if(executor == null) {
            synchronized (BackgroundExecutor.class) {
                if(executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }
            }
        }
        return executor;
    }

    /**
     * Drops the queued work and stops the running task; the next call starts a new executor.
     */
    public static synchronized void cancelAll() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public static void execute(Runnable r) {
        // The Future returned by submit is dropped, so an exception thrown by r stays inside it
        // and is not reported.
        getExecutor().submit(r);
    }
}
