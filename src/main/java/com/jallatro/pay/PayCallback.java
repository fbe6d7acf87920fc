package com.jallatro.pay;

/**
 * 支付结果回调
 */
public interface PayCallback {
	/**
	 * @param tag
	 *            自定义标签
	 * @param code
	 *            0 成功，1 取消，2 失败，3 计费间隔过短，-2 放弃支付
	 * @param msg
	 *            结果说明
	 * @param orderIdOrTime
	 *            订单号（无订单时为时间毫秒数）
	 * @param channel
	 *            计费渠道："cmcc2"、"ct"、"unicom"、"xo"、"null"、"choose"
	 */
	void payResult(int tag, int code, String msg, String orderIdOrTime, String channel);
}
