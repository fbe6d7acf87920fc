/*
 * Builds the single shared GoogleAnalyticsPoster and injects the UuidUtils singleton. There is no
 * root context field to fill, because init receives the context directly. It also runs
 * logAdvertisingIdAvailabilityEvent on BackgroundExecutor, so the identifier lookup and the
 * tracker calls happen off the caller's thread.
 */
package com.velteno.liboffers.telemetry;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.velteno.liboffers.utils.UuidUtils_;
import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class GoogleAnalyticsPoster_
    extends GoogleAnalyticsPoster
{

    private Context context;

    private GoogleAnalyticsPoster_(Context context) {
        this.context = context;
        injectDependencies();
    }

    public void afterSetContentView_() {
        if (context instanceof Activity) {
            ((UuidUtils_) uuidUtils).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        return ((Activity)context).findViewById(id);
    }

    private void injectDependencies() {
        if (this.context instanceof Activity) {
            Activity activity = ((Activity) this.context);
        }
        // This is the only injected field; the tracker and flags still need init.
        this.uuidUtils = UuidUtils_.getInstance_(this.context);
    }

    private static GoogleAnalyticsPoster_ instance;

    /**
     * The first call fixes the instance, built from the application context; later calls ignore
     * their context.
     */
    public static GoogleAnalyticsPoster_ getInstance_(Context context) {
        if (instance == null) {
            instance = new GoogleAnalyticsPoster_(context.getApplicationContext());
        }
        return instance;
    }

    public void rebind(Context context) {
        // unsupported
    }

    @Override
    public void logAdvertisingIdAvailabilityEvent() {
        // The caller returns at once, and a RuntimeException raised while sending is logged and
        // swallowed instead of reaching the caller.
        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                try {
                    GoogleAnalyticsPoster_.super.logAdvertisingIdAvailabilityEvent();
                } catch (RuntimeException e) {
                    Log.e("GoogleAnalyticsPoster_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

}
