// Stand-in for the public API of the Square Reader SDK (com.squareup.sdk.reader), which Maven Central does not serve.
package com.squareup.sdk.reader.core;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A list of callbacks of one kind, each told a result on the main thread. (Not part of the SDK's API.) */
public final class Callbacks<T> {
    /** How one callback is told a result. */
    public interface Deliver<T> {
        void to(T callback);
    }

    private final List<T> callbacks = new CopyOnWriteArrayList<>();

    public CallbackReference add(final T callback) {
        callbacks.add(callback);
        return new CallbackReference() {
            @Override
            public void clear() {
                callbacks.remove(callback);
            }
        };
    }

    public void post(final Deliver<T> deliver) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (T callback : callbacks) {
                    deliver.to(callback);
                }
            }
        });
    }
}
