/*
 * Binds the image client to a Context and runs `downloadImageDataForOffer` on a BackgroundExecutor
 * thread, so the network reads never happen on the caller's thread.
 */
package com.velteno.liboffers.http;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.velteno.liboffers.model.Offer;
import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class OfferImageDataClientImpl_
    extends OfferImageDataClientImpl
{

    private Context boundContext;

    private OfferImageDataClientImpl_(Context context) {
        boundContext = context;
        bindDependencies();
    }

    public void afterSetContentView_() {
        if (!(boundContext instanceof Activity)) {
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
        // The base class uses this context to reach the main looper when reporting results.
        context = boundContext;
    }

    public static OfferImageDataClientImpl_ getInstance_(Context context) {
        // Each call returns a separate client.
        return new OfferImageDataClientImpl_(context);
    }

    public void rebind(Context context) {
        boundContext = context;
        bindDependencies();
    }

    /**
     * @see com.velteno.liboffers.http.OfferImageDataClientImpl#downloadImageDataForOffer(Offer, com.velteno.liboffers.http.OfferImageDataClient.OfferImageDataClientResultHandler)
     */
    @Override
    public void downloadImageDataForOffer(final Offer offer, final OfferImageDataClientResultHandler resultHandler) {
        // Returns at once; the result reaches the handler later through the main looper post in
        // the base method.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    OfferImageDataClientImpl_.super.downloadImageDataForOffer(offer, resultHandler);
                } catch (final RuntimeException e) {
                    Log.e("OfferImageDataClientImpl_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

}
