// Stand-in for the Firebase task, under the obfuscated name the app uses (b.e.b.b.c.e_2), as a
// task that has already completed: a(listener) = add a completion listener (it runs on the main
// thread), c() = succeeded, b() = the result.
package b.e.b.b.c;

import android.os.Handler;
import android.os.Looper;

public class e_2<T> {
    private final T result;
    private final Exception exception;

    public e_2(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public e_2<T> a(final a_2<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(e_2.this);
            }
        });
        return this;
    }

    public boolean c() {
        return exception == null;
    }

    public T b() {
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }
}
