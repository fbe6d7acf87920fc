/*
 * Draws dotCount circles in a row, centered horizontally, with the selected one in a different
 * color.
 */
package com.LorvoVia.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 公告轮播下方的圆点：每条公告一个点，当前显示的那条为橙色
 */
public class Auto_DotView extends View {

	private int dotCount;
	private int selected;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Auto_DotView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDotCount(int count) {
		dotCount = count;
		// Shrinking the count below the current selection moves the selection back to the first
		// dot.
		if (selected >= count) {
			selected = 0;
		}
		invalidate();
	}

	public int getDotCount() {
		return dotCount;
	}

	/** 当前显示第index条 */
	public void setSelectedDot(int index) {
		// Not range-checked; an index outside 0..dotCount-1 leaves every dot unhighlighted.
		selected = index;
		invalidate();
	}

	public int getSelectedDot() {
		return selected;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = getHeight() / 4f;
		float step = radius * 4;
		// The radius is height/4, centers are 4 radii apart, and the group is centered. Height 20
		// and width 100 with 3 dots give radius 5, step 20, start 30, so centers at 30, 50 and 70.
		float startX = (getWidth() - step * (dotCount - 1)) / 2f;
		for (int i = 0; i < dotCount; i++) {
			paint.setColor(i == selected ? Color.parseColor("#ff6600") : Color.parseColor("#cccccc"));
			canvas.drawCircle(startX + i * step, getHeight() / 2f, radius, paint);
		}
	}
}
