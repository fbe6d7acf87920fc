/*
 * Wraps InjectedBean so it can be created from an Android Context. getInstance_ builds a new
 * object on each call. The constructor and rebind both store the context and then run bindContext.
 */
package com.velteno.liboffers.test;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class InjectedBean_
    extends InjectedBean
{

    private Context context;

    private InjectedBean_(Context context) {
        this.context = context;
        bindContext();
    }

    public void afterSetContentView_() {
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
        }
    }

    /**
     * The bound context is cast to Activity, so any other context makes this throw
     * ClassCastException, and a null context throws NullPointerException.
     */
    public View findViewById(int id) {
        return ((Activity) context).findViewById(id);
    }

    private void bindContext() {
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
        }
    }

    public static InjectedBean_ getInstance_(Context context) {
        return new InjectedBean_(context);
    }

    public void rebind(Context context) {
        this.context = context;
        bindContext();
    }

}
