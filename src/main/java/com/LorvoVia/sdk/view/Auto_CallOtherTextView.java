/*
 * A TextView that can drop clicks arriving within CLICK_INTERVAL ms of the last accepted one.
 */
package com.LorvoVia.sdk.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 讨论回复的文字：setAvoidClickRepeat(true)后，上次点击后CLICK_INTERVAL毫秒内的再次点击不响应
 */
public class Auto_CallOtherTextView extends TextView {

	private static final long CLICK_INTERVAL = 800;
	private boolean avoidClickRepeat;
	private long lastClickTime;

	public Auto_CallOtherTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAvoidClickRepeat(boolean avoid) {
		avoidClickRepeat = avoid;
	}

	@Override
	public boolean performClick() {
		long now = SystemClock.uptimeMillis();
		// lastClickTime > 0 always lets the first click through. A dropped click reports true as
		// handled and does not move lastClickTime, so the window counts from the last accepted
		// click.
		if (avoidClickRepeat && lastClickTime > 0 && now - lastClickTime < CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = now;
		return super.performClick();
	}
}
