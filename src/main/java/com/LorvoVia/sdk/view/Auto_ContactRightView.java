/*
 * Draws the INDEXES labels in a vertical strip and maps touches on it to a label. onTouchEvent
 * turns the touch y into an index and reports each newly reached index once. It also shows that
 * label in a centered window overlay that is created on first use. Lifting or cancelling clears
 * the highlight and hides the overlay. destory has to run when the screen goes away, because the
 * overlay lives in the WindowManager rather than inside this view.
 */
package com.LorvoVia.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

/**
 * 联系人右侧的A-Z索引条：按下或滑过某个字母时回调OnIndexerChanged，并在屏幕中间显示该字母
 */
public class Auto_ContactRightView extends View {

	/** 索引的字母，"↑"回到顶部，"#"为非字母开头的昵称 */
	public static final String[] INDEXES = { "↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	public interface OnIndexerChangedListener {
		void OnIndexerChanged(String key, int index);
	}

	private OnIndexerChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Index last reported, or -1 between gestures, so the first touch of a gesture always reports.
	 */
	private int choose = -1;
	/** 屏幕中间显示当前字母的浮层 */
	private TextView overlay;
	private WindowManager windowManager;

	public Auto_ContactRightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(Auto_PhoneHelper.screenDpToPx(context, 11));
		paint.setColor(0xff666666);
	}

	public void setOnIndexerChangedListener(OnIndexerChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each label gets an equal slice of the height: 28 labels in 560 px give 20 px each.
		float itemHeight = (float) getHeight() / INDEXES.length;
		for (int i = 0; i < INDEXES.length; i++) {
			// The baseline sits half the slot's leftover height above its bottom edge. With a 20
			// px slot and 14 px text, label 0 is drawn at y=17.
			canvas.drawText(INDEXES[i], getWidth() / 2f, itemHeight * (i + 1) - (itemHeight - paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Uses the same slicing as onDraw: y=45 in a 560 px view gives 45/560*28 = 2.25, so index
		// 2, "B". Values outside 0..27 are ignored below.
		int index = (int) (event.getY() / getHeight() * INDEXES.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setBackgroundResource(Auto_ResourceUtils.getDrawableResId(getContext(), "auto_contact_right_bar_bg"));
			// Reporting only on change stops a slow drag within one letter from firing the
			// listener repeatedly.
			if (index != choose && index >= 0 && index < INDEXES.length) {
				choose = index;
				showIndexView(INDEXES[index]);
				if (listener != null) {
					listener.OnIndexerChanged(INDEXES[index], index);
				}
			}
			return true;
		// Up, cancel and any other action end the gesture: the background is cleared, choose is
		// reset and the overlay is hidden.
		default:
			setBackgroundColor(0);
			choose = -1;
			hideIndexView();
			return true;
		}
	}

	private void showIndexView(String key) {
		if (overlay == null) {
			// Inflated without a parent because it is added to its own window.
			overlay = (TextView) LayoutInflater.from(getContext()).inflate(
					Auto_ResourceUtils.getLayoutResId(getContext(), "auto_contact_overlay"), null);
			int size = Auto_PhoneHelper.screenDpToPx(getContext(), 80);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(size, size,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			lp.gravity = Gravity.CENTER;
			windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			windowManager.addView(overlay, lp);
		}
		overlay.setText(key);
		overlay.setVisibility(View.VISIBLE);
	}

	/** 隐藏屏幕中间的字母 */
	public void hideIndexView() {
		if (overlay != null) {
			// Only hidden; it stays in the window for the next touch to reuse.
			overlay.setVisibility(View.INVISIBLE);
		}
	}

	/** 界面销毁时移除浮层 */
	public void destory() {
		if (overlay != null) {
			// Clearing the field lets a later touch create and add the overlay again.
			windowManager.removeView(overlay);
			overlay = null;
		}
	}
}
