/*
 * Builds InjectedIntoBean from a Context and fills its injectedBean field with a new InjectedBean_
 * bound to the same context. Every bindContext run, from the constructor or from rebind, replaces
 * that nested bean, so a rebind also hands the new context to the nested bean.
 */
package com.velteno.liboffers.test;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class InjectedIntoBean_
    extends InjectedIntoBean
{

    private Context context;

    private InjectedIntoBean_(Context context) {
        this.context = context;
        bindContext();
    }

    public void afterSetContentView_() {
        // The signal is passed on only for an Activity context. The cast holds because bindContext
        // stores an InjectedBean_ in the field.
        if (context instanceof Activity) {
            ((InjectedBean_) injectedBean).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        return ((Activity) context).findViewById(id);
    }

    private void bindContext() {
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
        }
        injectedBean = InjectedBean_.getInstance_(context);
    }

    public static InjectedIntoBean_ getInstance_(Context context) {
        return new InjectedIntoBean_(context);
    }

    public void rebind(Context context) {
        this.context = context;
        bindContext();
    }

}
