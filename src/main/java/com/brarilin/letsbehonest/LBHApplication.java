package com.brarilin.letsbehonest;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brarilin.letsbehonest.utils.FontUtils;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Holds the bus that the screens and PlayLBHService share, and loads the fonts once.
 */
public class LBHApplication extends Application {

    public static final String TAG = LBHApplication.class.getSimpleName();

    /**
     * Events posted from any thread reach their subscribers on the main thread.
     */
    public static Bus TEMP_BUS = new MainThreadBus();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");

        // A fresh bus for each start of the application, so no registration outlives it.
        TEMP_BUS = new MainThreadBus();

        FontUtils.initInstance(getAssets());
    }

    /**
     * Posts from the main thread go straight through; posts from other threads (the service's
     * Timer threads) are handed to the main thread first, since subscribers touch views.
     */
    private static class MainThreadBus extends Bus {

        private final Handler mHandler = new Handler(Looper.getMainLooper());

        MainThreadBus() {
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void post(final Object event) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainThreadBus.super.post(event);
                    }
                });
            }
        }
    }
}
