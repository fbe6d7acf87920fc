/*
 * Builds the single shared ConversionAnalyticsPoster, injecting the application context as
 * rootContext and the UuidUtils singleton. It also overrides the two methods marked @Background so
 * their work runs on BackgroundExecutor.
 */
package com.velteno.liboffers.telemetry;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.utils.UuidUtils_;
import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class ConversionAnalyticsPoster_ extends ConversionAnalyticsPoster {
    private Context context;

    /**
     * Private, so getInstance_ is the only way to create an instance, and injection happens during
     * construction.
     */
    private ConversionAnalyticsPoster_(Context context) {
        this.context = context;
        injectDependencies();
    }

    public void afterSetContentView_() {
        // getInstance_ passes an application context, which is not an Activity, so this branch
        // does nothing for an instance built that way.
        if (context instanceof Activity) {
            ((UuidUtils_) uuidUtils).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        // Valid only when the stored context is an Activity; otherwise the cast throws
        // ClassCastException.
        return ((Activity) context).findViewById(id);
    }

    private void injectDependencies() {
        if (this.context instanceof Activity) {
            Activity activity = ((Activity) this.context);
        }
        // rootContext and context refer to the same object.
        this.rootContext = this.context;
        this.uuidUtils = UuidUtils_.getInstance_(this.context);
    }

    private static ConversionAnalyticsPoster_ instance;

    /**
     * The first call creates the instance from its argument's application context; later calls
     * return that instance and ignore their argument.
     */
    public static ConversionAnalyticsPoster_ getInstance_(Context context) {
        if (instance == null) {
            instance = new ConversionAnalyticsPoster_(context.getApplicationContext());
        }
        return instance;
    }

    public void rebind(Context context) {
        // unsupported
    }

    @Override
    public void logAppstoreOpenEventForOffer(final Offer offer, final int index) {
        // The caller returns at once. Any RuntimeException from the posting code is logged and
        // swallowed, so it never reaches the caller.
        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                try {
                    ConversionAnalyticsPoster_.super.logAppstoreOpenEventForOffer(offer, index);
                } catch (RuntimeException e) {
                    Log.e("ConversionAnalyticsPoster_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void logSessionStartEvent() {
        // Same wrapping as above, so the prefs check and the network post both run on the
        // executor.
        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                try {
                    ConversionAnalyticsPoster_.super.logSessionStartEvent();
                } catch (RuntimeException e) {
                    Log.e("ConversionAnalyticsPoster_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }
}
