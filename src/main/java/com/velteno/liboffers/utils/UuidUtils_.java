/*
 * Keeps one UuidUtils_ in a static field. It is created on the first getInstance_ call from the
 * application context, so it does not hold the caller's Activity. Later calls ignore their context
 * argument.
 */
package com.velteno.liboffers.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class UuidUtils_
    extends UuidUtils
{

    private Context boundContext;
    private static UuidUtils_ instance;

    private UuidUtils_(Context context) {
        boundContext = context;
        bindContext();
    }

    public void afterSetContentView_() {
        if (boundContext instanceof Activity) {
            Activity activity = ((Activity) boundContext);
        }
    }

    public View findViewById(int id) {
        return ((Activity) boundContext).findViewById(id);
    }

    private void bindContext() {
        if (boundContext instanceof Activity) {
            Activity activity = ((Activity) boundContext);
        }
        context = boundContext;
    }

    public static UuidUtils_ getInstance_(Context context) {
        if (instance == null) {
            // The application context is stored, so context in UuidUtils resolves ANDROID_ID and
            // the advertising id against the whole app.
            instance = new UuidUtils_(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Does nothing, so the singleton keeps the application context it was built with.
     */
    public void rebind(Context context) {
    }

}
