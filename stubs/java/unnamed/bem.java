package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Play services Task, already complete with its result: a(listener) adds a
 * listener (called on the main thread), b() is isSuccessful, d() getResult, e() getException.
 */
public class bem<T> {
    private final T result;

    public bem(T result) {
        this.result = result;
    }

    public bem<T> a(final bei<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(bem.this);
            }
        });
        return this;
    }

    public boolean b() {
        return result != null;
    }

    public T d() {
        return result;
    }

    public Exception e() {
        return result == null ? new IllegalStateException("no token") : null;
    }
}
