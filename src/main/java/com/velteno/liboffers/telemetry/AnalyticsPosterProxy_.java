/*
 * Gives AnalyticsPosterProxy a context holder. The proxy has no injected beans, so construction,
 * afterSetContentView_ and rebind only store or check the context, and getInstance_ returns a new
 * proxy on each call.
 */
package com.velteno.liboffers.telemetry;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class AnalyticsPosterProxy_
    extends AnalyticsPosterProxy
{

    private Context context_ ;

    private AnalyticsPosterProxy_(Context context) {
        context_ = context;
        checkActivity();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
        }
        else
        {
        }
    }

    public View findViewById(int id) {
        Activity activity = ((Activity) context_);
        return activity.findViewById(id);
    }

    private void checkActivity() {
        if (context_ instanceof Activity) {
        }
    }

    public static AnalyticsPosterProxy_ getInstance_(Context context) {
        return new AnalyticsPosterProxy_(context);
    }

    /**
     * Only the stored context changes; the current poster list is kept.
     */
    public void rebind(Context context) {
        context_ = context;
        checkActivity();
    }

}
