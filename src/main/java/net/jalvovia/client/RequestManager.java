/*
 * Runs requests either on the calling thread through execute or on a fixed pool of four threads
 * through submit, each through a fresh RequestAttempt. After a pooled run, a "serverTime" found in
 * the parsed data goes to the static ServerTimeListener with the local clock. The response is then
 * delivered on the Handler's thread, or on the pool thread when no Handler is given. execute skips
 * the listener.
 */
package net.jalvovia.client;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

import net.jalvovia.client.parse.ParseResult;

public class RequestManager {

    private static int threadCount = 4;
    private static ServerTimeListener serverTimeListener;

    public interface ServerTimeListener
    {
        public void onServerTime(String serverTime, long localTime);
    }

    private ExecutorService executor;


    class RequestTask<T> implements Runnable
    {
        final Request<T> request;
        private final Handler handler;

        public RequestTask(Request<T> request, Handler handler)
        {
            this.request = request;
            this.handler = handler;
        }

        @Override
        public void run() {
            Response<T> response = executeSync(request);
            // A local copy keeps a concurrent clear from nulling the listener between the check
            // and the call.
            ServerTimeListener listener = serverTimeListener;
            if (listener != null && response != null)
            {
                ParseResult<T> result = response.result;
                if (result != null)
                {
                    Object data = result.data;
                    if (data != null)
                    {
                        // Data is cast to JSONObject, so this path expects parsers that produce
                        // one.
                        JSONObject json = (JSONObject) data;
                        if (json != null && !json.isNull("serverTime"))
                        {
                            String serverTime = json.optString("serverTime");
                            long localTime = System.currentTimeMillis();
                            listener.onServerTime(serverTime, localTime);
                        }
                    }
                }
            }

            // The response may be null when no attempt was allowed, and it is delivered as is.
            if(handler != null)
                handler.post(new ResponseDeliveryTask(this, response));
            else
                request.deliver(response);
        }
    }

    private <T> Response<T> executeSync(Request<T> request) {
        // A new RequestAttempt per call, so each gets its executor from Injector at that time.
        return new RequestAttempt().executeWithFallback(request, false);
    }

    public static void setServerTimeListener(ServerTimeListener _serverTimeListener)
    {
        serverTimeListener = _serverTimeListener;
    }

    public static void clearServerTimeListener()
    {
        serverTimeListener = null;
    }

    public RequestManager()
    {
        this.executor =
                Executors.newFixedThreadPool(threadCount);
    }

    public <T> void submit(Request<T> request, Handler handler) {
        // The Future is stored on the request after submission.
        Future<?> task = this.executor.submit(new RequestTask(request, handler));
        request.setFuture(task);
    }

    public <T> Response<T> execute(Request<T> request) {
        return executeSync(request);
    }
}
