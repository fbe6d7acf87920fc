package com.LorvoVia.sdk.helper;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

import java.util.List;

/**
 * 选项弹出框：每个选项一行文字，点击后回调并关闭
 */
public class Auto_PopupWindowHelper {

	public static class PopupItem {
		public int id;
		public String name;

		public PopupItem(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	public interface OnPopupItemClickListener {
		void onPopupItemClick(PopupItem item);
	}

	private final PopupWindow popupWindow;
	private final OnPopupItemClickListener listener;

	/**
	 * @param itemHeight 每行的高度，像素
	 * @param width 弹出框的宽度，像素
	 */
	public Auto_PopupWindowHelper(Activity activity, List<PopupItem> items, int itemHeight, int width,
								  OnPopupItemClickListener listener) {
		this.listener = listener;
		LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(
				Auto_ResourceUtils.getLayoutResId(activity, "auto_popupwindow_layout"), null);
		for (final PopupItem item : items) {
			TextView text = (TextView) activity.getLayoutInflater().inflate(
					Auto_ResourceUtils.getLayoutResId(activity, "auto_popupwindow_text_view"), layout, false);
			text.setText(item.name);
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					getListener().onPopupItemClick(item);
				}
			});
			layout.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
		}
		popupWindow = new PopupWindow(layout, width, itemHeight * items.size(), true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
	}

	public void show(View anchor, int xoff, int yoff) {
		popupWindow.showAsDropDown(anchor, xoff, yoff);
	}

	public OnPopupItemClickListener getListener() {
		return listener;
	}
}
