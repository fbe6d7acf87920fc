/*
 * Wraps the download controller so its dependencies are wired from a Context and each callback
 * runs on the thread its base method expects. `offerDataDownloaded` and `offerDataDownloadFailed`
 * are posted to a Handler, while `doDownloadOfferData` is handed to BackgroundExecutor. Because
 * `startDownload` in the base class calls these through the overrides, cached data, fresh data and
 * retries all take the same thread hops.
 */
package com.velteno.liboffers.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.model.OfferData;
import com.velteno.liboffers.utils.UuidUtils_;
import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class OfferDownloadControllerImpl_
    extends OfferDownloadControllerImpl
{

    private Context boundContext;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates this
     * instance, so that thread must have a Looper and is where the posted callbacks run.
     */
    private Handler handler = new Handler();

    private OfferDownloadControllerImpl_(Context context) {
        boundContext = context;
        bindDependencies();
    }

    /**
     * Only forwards when the bound context is an Activity; the casts require each dependency field
     * to still hold the concrete type that `bindDependencies` assigned.
     */
    public void afterSetContentView_() {
        if (boundContext instanceof Activity) {
            ((Cache_) cache).afterSetContentView_();
            ((OfferImageDataClientImpl_) offerImageDataClient).afterSetContentView_();
            ((UuidUtils_) uuidUtils).afterSetContentView_();
            ((OfferDataControllerImpl_) offerDataController).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        // Throws ClassCastException if the bound context is not an Activity.
        return ((Activity) boundContext).findViewById(id);
    }

    private void bindDependencies() {
        if (boundContext instanceof Activity) {
            Activity activity = ((Activity) boundContext);
        }
        // Fills the base class's injected fields from the bound context; `context` is set first so
        // it is available to later calls such as `getCountryCode`.
        context = boundContext;
        cache = Cache_.getInstance_(boundContext);
        offerImageDataClient = OfferImageDataClientImpl_.getInstance_(boundContext);
        uuidUtils = UuidUtils_.getInstance_(boundContext);
        offerDataController = OfferDataControllerImpl_.getInstance_(boundContext);
    }

    public static OfferDownloadControllerImpl_ getInstance_(Context context) {
        // Each call builds a separate controller with its own listener, retry count and cached
        // offer data.
        return new OfferDownloadControllerImpl_(context);
    }

    public void rebind(Context context) {
        // Replaces the context and re-fetches every dependency, so state held by the previous
        // dependency objects is not carried over.
        boundContext = context;
        bindDependencies();
    }

    /**
     * @see com.velteno.liboffers.http.OfferDownloadControllerImpl#offerDataDownloaded(OfferData)
     */
    @Override
    public void offerDataDownloaded(final OfferData offerData) {
        // Returns at once; the base method later runs on the Handler's thread, where it filters,
        // caches, rotates and starts the image downloads.
        handler.post(new Runnable() {


            @Override
            public void run() {
                try {
                    OfferDownloadControllerImpl_.super.offerDataDownloaded(offerData);
                } catch (final RuntimeException e) {
                    // A RuntimeException in the base method is only logged, so the listener hears
                    // nothing further for that data.
                    Log.e("OfferDownloadControllerImpl_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * @see com.velteno.liboffers.http.OfferDownloadControllerImpl#offerDataDownloadFailed(String)
     */
    @Override
    public void offerDataDownloadFailed(final String reason) {
        // Posting puts the failure report and any retry after already queued callbacks; the retry
        // then goes through the background override below.
        handler.post(new Runnable() {


            @Override
            public void run() {
                try {
                    OfferDownloadControllerImpl_.super.offerDataDownloadFailed(reason);
                } catch (final RuntimeException e) {
                    Log.e("OfferDownloadControllerImpl_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * @see com.velteno.liboffers.http.OfferDownloadControllerImpl#doDownloadOfferData(String, OfferSession.StoreType)
     */
    @Override
    public void doDownloadOfferData(final String baseUrl, final OfferSession.StoreType storeType) {
        // Moves the request building and the `startDownload` call off the calling thread, so a
        // retry triggered on the Handler's thread does not block it.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    OfferDownloadControllerImpl_.super.doDownloadOfferData(baseUrl, storeType);
                } catch (final RuntimeException e) {
                    Log.e("OfferDownloadControllerImpl_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
