/*
 * Stand-in for Play services' Task (not served on Maven Central): the outcome of an asynchronous
 * call. Listeners run on the main thread once the task is complete; one added with an Activity is
 * dropped when that Activity is finishing or destroyed by then.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class Task<TResult> {
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);

    /** The one implementation, completed through TaskCompletionSource. */
    static final class Impl<TResult> extends Task<TResult> {
        private final Object lock = new Object();
        private final List<Runnable> pending = new ArrayList<>();
        private boolean complete;
        private TResult result;
        private Exception exception;

        @Override
        public boolean isComplete() {
            synchronized (lock) { return complete; }
        }

        @Override
        public boolean isSuccessful() {
            synchronized (lock) { return complete && exception == null; }
        }

        @Override
        public TResult getResult() {
            synchronized (lock) {
                if (!complete) throw new IllegalStateException("Task is not yet complete");
                if (exception != null) throw new RuntimeExecutionException(exception);
                return result;
            }
        }

        @Override
        public Exception getException() {
            synchronized (lock) { return exception; }
        }

        @Override
        public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
            return addOnCompleteListener(null, listener);
        }

        @Override
        public Task<TResult> addOnCompleteListener(final Activity activity, final OnCompleteListener<TResult> listener) {
            Runnable call = new Runnable() {
                @Override
                public void run() {
                    if (activity != null && (activity.isFinishing() || activity.isDestroyed())) return;
                    listener.onComplete(Impl.this);
                }
            };
            synchronized (lock) {
                if (!complete) {
                    pending.add(call);
                    return this;
                }
            }
            post(call);
            return this;
        }

        boolean finish(TResult value, Exception e) {
            List<Runnable> calls;
            synchronized (lock) {
                if (complete) return false;
                complete = true;
                result = value;
                exception = e;
                calls = new ArrayList<>(pending);
                pending.clear();
            }
            for (Runnable r : calls) post(r);
            return true;
        }

        private static void post(Runnable r) {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
