/*
 * Inflates an input field and a clear button into this frame and shows the button only while the
 * field has text. Tapping the button empties the field, and the same text watcher then hides the
 * button again.
 */
package com.LorvoVia.sdk.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.LorvoVia.sdk.utils.Auto_ResourceUtils;

/**
 * 带清除按钮的输入框：有内容时显示右侧的清除按钮，点击清空
 */
public class Auto_ClearableEditText extends FrameLayout {

	private EditText input;
	private View close;

	public Auto_ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout is inflated into this frame with attachToRoot true, so both ids below are
		// looked up among its children.
		LayoutInflater.from(context).inflate(Auto_ResourceUtils.getLayoutResId(context, "auto_clearable_edit_text"), this, true);
		input = (EditText) findViewById(Auto_ResourceUtils.getIdsResId(context, "auto_id_clearable_input"));
		close = findViewById(Auto_ResourceUtils.getIdsResId(context, "auto_id_clearable_close"));
		// Starts hidden because the field starts empty and afterTextChanged has not run yet.
		close.setVisibility(View.GONE);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				input.setText("");
			}
		});
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				close.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	public void setHint(String hint) {
		input.setHint(hint);
	}

	/**
	 * Callers read and watch the text through this inner EditText.
	 */
	public EditText getInput() {
		return input;
	}
}
