/*
 * Builds ResourceUtils for a given Context, with a new instance on each getInstance_ call. The
 * constructor and rebind store the context in boundContext, and bindContext then copies it into
 * the inherited context field that readRawResourceAsString uses. rebind therefore changes which
 * context's resources are read.
 */
package com.velteno.liboffers.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class ResourceUtils_
    extends ResourceUtils
{

    private Context boundContext;

    private ResourceUtils_(Context context) {
        boundContext = context;
        bindContext();
    }

    public void afterSetContentView_() {
        if (boundContext instanceof Activity) {
            Activity activity = ((Activity) boundContext);
        }
    }

    public View findViewById(int id) {
        // The bound context must be an Activity, otherwise the cast throws ClassCastException.
        return ((Activity) boundContext).findViewById(id);
    }

    private void bindContext() {
        if (boundContext instanceof Activity) {
            Activity activity = ((Activity) boundContext);
        }
        context = boundContext;
    }

    public static ResourceUtils_ getInstance_(Context context) {
        return new ResourceUtils_(context);
    }

    public void rebind(Context context) {
        boundContext = context;
        bindContext();
    }

}
