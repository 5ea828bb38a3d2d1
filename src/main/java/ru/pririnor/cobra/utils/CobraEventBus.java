package ru.pririnor.cobra.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Otto bus that can also be posted to from background threads.
 */
public class CobraEventBus extends Bus {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CobraEventBus(ThreadEnforcer enforcer) {
        super(enforcer);
    }

    /**
     * On the main thread the event is posted at once, so events keep their order; from any other
     * thread it is posted later on the main thread.
     */
    public void postToMainThread(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    post(event);
                }
            });
        }
    }
}
