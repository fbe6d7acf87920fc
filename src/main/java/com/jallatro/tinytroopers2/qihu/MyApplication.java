/*
 * Application that loads the native library megjb before the inherited onCreate runs.
 */
package com.jallatro.tinytroopers2.qihu;

import com.unicom.shield.UnicomApplicationWrapper;

public class MyApplication extends UnicomApplicationWrapper {
	public void onCreate() {
		System.loadLibrary("megjb");
		super.onCreate();
	}
}
