/*
 * Full-screen dialog where the user picks a payment method for one product. The constructor only
 * stores the options. onCreate inflates a landscape or portrait layout, shows or hides each
 * method's button and divider line from the three flags, fills in the name and price, and wires
 * one listener per button. Those listeners read amountFen, payCode, payParam and callback directly
 * from the package-private fields. The close icon leads through showExitConfirm either to a
 * cancelled-payment callback or back to this dialog.
 */
package com.jallatro.pay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallatro.pay.util.PubUtils;

/**
 * 选择支付方式弹窗
 */
final class PayChooseDialog extends Dialog {
	private Context context;
	private boolean showWeixin;
	private boolean showAlipay;
	private boolean showSms;

	private String productName;
	/**
	 * Price in fen, hundredths of a yuan. SmsButtonListener forwards it, and the price label shows
	 * it only when it is above zero.
	 */
	int amountFen;
	String payParam;
	String payCode;
	PayCallback callback;
	private ImageView smsLine;
	private ImageView aliLine;
	private ImageView wxLine;

	/**
	 * Package-private, so that the pay classes beside it can build it.
	 */
	PayChooseDialog(Context context, String payParam, String payCode,
			String productName, int amountFen, boolean showWeixin,
			boolean showAlipay, boolean showSms, PayCallback callback) {
		// The theme is the style named FullScreenDialog_new, resolved through
		// PubUtils.getIdentifier with the "style" type.
		super(
				context,
				PubUtils.getIdentifier(context, "FullScreenDialog_new", "style"));
		this.context = context;
		this.showWeixin = showWeixin;
		this.showAlipay = showAlipay;
		this.showSms = showSms;
		this.productName = productName;
		this.amountFen = amountFen;
		this.callback = callback;
		this.payCode = payCode;
		this.payParam = payParam;
	}

	/**
	 * Shows a modal prompt offering to keep paying or to quit. Quitting reports cancellation
	 * through AbandonPayListener.
	 */
	public final void showExitConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("支付未完成，您确定放弃？");
		builder.setPositiveButton("继续支付", new ContinuePayListener(
				PayChooseDialog.this));
		builder.setNegativeButton("退出支付", new AbandonPayListener(
				PayChooseDialog.this));
		// Because the prompt is not cancelable, back or an outside touch cannot close it without
		// choosing a button, so a button is always pressed.
		builder.setCancelable(false);
		builder.create().show();
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 横竖屏布局
		if (PubUtils.isScreenChange(context)) { // 横屏
			setContentView(PubUtils.getIdentifier(context,
				"pay_choose_dialog_l", "layout"));
		} else {
			setContentView(PubUtils.getIdentifier(context,
				"pay_choose_dialog_p", "layout"));
		}

		// 支付按钮
		weixinButton = (LinearLayout) findViewById(PubUtils.getIdentifier(
				context, "weixin_button", "id"));
		alipayButton = (LinearLayout) findViewById(PubUtils.getIdentifier(
				context, "alipay_button", "id"));
		smsButton = (LinearLayout) findViewById(PubUtils.getIdentifier(
				context, "sms_button", "id"));
		wxLine = (ImageView) findViewById(PubUtils.getIdentifier(context,
				"wx_line", "id"));
		aliLine = (ImageView) findViewById(PubUtils.getIdentifier(context,
				"ali_line", "id"));
		smsLine = (ImageView) findViewById(PubUtils.getIdentifier(context,
				"sms_line", "id"));
		// Each method's divider line is hidden or shown together with its button, so no lone
		// separator is left behind.
		if (!showWeixin) {
			weixinButton.setVisibility(View.GONE);
			wxLine.setVisibility(View.GONE);
		} else {
			weixinButton.setVisibility(View.VISIBLE);
			wxLine.setVisibility(View.VISIBLE);
		}
		if (!showAlipay) {
			alipayButton.setVisibility(View.GONE);
			aliLine.setVisibility(View.GONE);
		} else {
			alipayButton.setVisibility(View.VISIBLE);
			aliLine.setVisibility(View.VISIBLE);
		}
		if (!showSms) {
			smsButton.setVisibility(View.GONE);
			smsLine.setVisibility(View.GONE);
		} else {
			smsButton.setVisibility(View.VISIBLE);
			smsLine.setVisibility(View.VISIBLE);
		}

		closeButton = (ImageView) findViewById(PubUtils.getIdentifier(context,
				"xo_buy_close", "id"));
		productNameView = (TextView) findViewById(PubUtils.getIdentifier(
				context, "productN", "id"));
		productPriceView = (TextView) findViewById(PubUtils.getIdentifier(
				context, "productP", "id"));

		// When PubUtils.isEmpty reports productName empty, the label keeps whatever text the
		// layout gives it.
		if (!PubUtils.isEmpty(productName)) {
			productNameView.setText("商品名称：" + productName);
		}
		if (amountFen > 0) {
			// Converts fen to yuan as a double, so 600 is shown as 6.0 and 1 as 0.01.
			productPriceView.setText("商品金额：" + (amountFen / 100.0) + " 元");
		}

		// Each listener holds this dialog so it can dismiss it or read the payment fields.
		weixinButton.setOnClickListener(new WeixinButtonListener(
				PayChooseDialog.this));
		alipayButton.setOnClickListener(new AlipayButtonListener(
				PayChooseDialog.this));
		smsButton.setOnClickListener(new SmsButtonListener(
				PayChooseDialog.this));
		closeButton.setOnClickListener(new CloseButtonListener(
				PayChooseDialog.this));
	}

	private ImageView closeButton;
	private LinearLayout weixinButton;
	private LinearLayout alipayButton;
	private LinearLayout smsButton;
	private TextView productNameView;
	private TextView productPriceView;

	int mode;

}
