/*
 * Keeps one shared OfferPrivateSession and supplies its collaborators. The first getInstance_ call
 * builds the object on the application context, and the constructor fills the analytics
 * controller, cache, download controller and activation handler from their own getInstance_
 * factories. The two activation-dialog overrides move the parent's work off the caller's thread:
 * one goes to the Handler's thread, the other to a background executor.
 */
package com.velteno.liboffers.session;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.velteno.liboffers.http.Cache_;
import com.velteno.liboffers.http.OfferDownloadControllerImpl_;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.telemetry.AnalyticsPostController_;
import com.googlecode.androidannotations.api.BackgroundExecutor;

import java.util.HashMap;

public final class OfferPrivateSession_
    extends OfferPrivateSession
{

    private Context context_ ;
    /**
     * This Handler is created during construction, so it posts to the Looper of the thread that
     * first called getInstance_, and that thread needs a Looper.
     */
    private Handler handler = new Handler();
    private static OfferPrivateSession_ instance = null ;

    private OfferPrivateSession_(Context context) {
        super(context);
        context_ = context;
        canShowUiNow();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((AnalyticsPostController_) analyticsPostController).afterSetContentView_();
            ((Cache_) cache).afterSetContentView_();
            ((OfferDownloadControllerImpl_) downloadController).afterSetContentView_();
            ((OfferActivationHandlerImpl_) activationHandler).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        Activity activity = ((Activity) context_);
        return activity.findViewById(id);
    }

    /**
     * Assigns the four collaborator fields that the parent declares. The constructor calls this
     * only after super(context) returns, so these fields are still unset while the parent
     * constructor runs.
     */
    private void canShowUiNow() {
        if (context_ instanceof Activity) {
        }
        else
        {
        }
        analyticsPostController = AnalyticsPostController_ .getInstance_(context_);
        cache = Cache_ .getInstance_(context_);
        downloadController = OfferDownloadControllerImpl_ .getInstance_(context_);
        activationHandler = OfferActivationHandlerImpl_ .getInstance_(context_);
    }

    /**
     * Creates the instance on the first call and ignores the context on later calls. Only
     * getApplicationContext() is kept, so the shared instance does not hold on to the caller's
     * Activity.
     */
    public static OfferPrivateSession_ getInstance_(Context context) {
        if (instance == null) {
            instance = new OfferPrivateSession_(context.getApplicationContext());
        }
        return instance;
    }

    public void rebind(Context context) {
    }

    @Override
    public void doDisplayActivationDialog(final Activity activityForDialog, final OfferActivationHandler.DialogType dialogType,
            final Offer offer, final HashMap<String, Object> activationData) {
        // Returns at once. The parent's dialog code runs later on the Handler's thread, and a
        // RuntimeException there is logged instead of reaching the caller.
        handler.post(new Runnable() {     public void run() {        
            try {
                OfferPrivateSession_.super.doDisplayActivationDialog(activityForDialog, dialogType, offer, activationData);
            } catch (RuntimeException e) {
                Log.e("OfferPrivateSession_", "A runtime exception was thrown while executing code in a runnable", e);
            }
        }     }
        );
    }

    @Override
    public void displayActivationDialog(final OfferActivationHandler.DialogType dialogType, final Offer offer, final HashMap<String, Object> activationData) {
        // Runs the parent's work on a BackgroundExecutor thread with the same catch-and-log rule,
        // so the caller gets back neither a result nor an exception.
        BackgroundExecutor.execute(new Runnable() {      public void run() {         
            try {
                OfferPrivateSession_.super.displayActivationDialog(dialogType, offer, activationData);
            } catch (RuntimeException e) {
                Log.e("OfferPrivateSession_", "A runtime exception was thrown while executing code in a runnable", e);
            }
        }     }
        );
    }

}
