/*
 * Binds a Context into the handler's inherited context field. getInstance_ builds a fresh instance
 * on each call, and rebind swaps the context later. findViewById works only when the bound context
 * is an Activity; otherwise the cast throws.
 */
package com.velteno.liboffers.session;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class OfferActivationHandlerImpl_
    extends OfferActivationHandlerImpl
{

    private Context boundContext;

    private OfferActivationHandlerImpl_(Context context) {
        boundContext = context;
        bindContext();
    }

    public void afterSetContentView_() {
        if (!(boundContext instanceof Activity)) {
            ;
        }
    }

    public View findViewById(int id) {
        return ((Activity) boundContext).findViewById(id);
    }

    private void bindContext() {
        if (boundContext instanceof Activity) {
            Activity _activity = ((Activity) boundContext);
        }
        context = boundContext;
    }

    public static OfferActivationHandlerImpl_ getInstance_(Context context) {
        return new OfferActivationHandlerImpl_(context);
    }

    public void rebind(Context context) {
        boundContext = context;
        bindContext();
    }

}
