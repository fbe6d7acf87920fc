/*
 * Application subclass that completes the superclass's base-context setup and then installs Helper
 * only when PubUtils.getIMSI returns 1. On create, it initializes SdkManager with the application
 * context and loads the native library megjb.
 */
package com.jallatro.pay;

import android.content.Context;

import com.secneo.mmb.Helper;
import com.unicom.shield.UnicomApplicationWrapper;
import com.jallatro.pay.util.PubUtils;

public class MyApplication extends UnicomApplicationWrapper {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        if (PubUtils.getIMSI(this) == 1)
            Helper.install(MyApplication.this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SdkManager.getInstance().init(getApplicationContext());
        System.loadLibrary("megjb");

    }
}
