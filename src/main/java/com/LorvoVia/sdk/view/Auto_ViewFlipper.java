/*
 * A ViewFlipper that copies its current child index into an optional Auto_DotView whenever the
 * displayed child changes; nothing is synced until setDotView is called.
 */
package com.LorvoVia.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * 公告轮播：每次切换显示的公告时，同步圆点的当前位置
 */
public class Auto_ViewFlipper extends ViewFlipper {

	private Auto_DotView dotView;

	public Auto_ViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDotView(Auto_DotView dotView) {
		this.dotView = dotView;
	}

	/** showNext、showPrevious与自动轮播都经过这里 */
	@Override
	public void setDisplayedChild(int whichChild) {
		super.setDisplayedChild(whichChild);
		if (dotView != null) {
			// Reads getDisplayedChild instead of whichChild because the super call wraps
			// out-of-range indexes, so moving past the last child lands on 0.
			dotView.setSelectedDot(getDisplayedChild());
		}
	}
}
