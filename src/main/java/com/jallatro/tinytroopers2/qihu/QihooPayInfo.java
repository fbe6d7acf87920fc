/*
 * A plain bean of string payment parameters; amounts, rate and ids are stored exactly as set, with
 * no parsing or checks, and every field starts as null.
 */
package com.jallatro.tinytroopers2.qihu;

/**
 * 360 支付参数
 */
public class QihooPayInfo {
	private String moneyAmount; // 支付总金额
	private String exchangeRate; // 兑换比例
	private String productName; // 商品名称
	private String productId; // 商品id
	private String notifyUri; // 服务器回调地址
	private String appName; // 应用名
	private String appUserName; // 用户名
	private String appUserId; // 应用侧用户id
	private String appExt1; // 应用扩展信息1
	private String appExt2; // 应用扩展信息2
	private String appOrderId; // 应用订单号

	public String getMoneyAmount() {
		return moneyAmount;
	}

	/**
	 * No format or range is checked, so the caller decides the unit and formatting of the amount
	 * string.
	 */
	public void setMoneyAmount(String moneyAmount) {
		this.moneyAmount = moneyAmount;
	}

	public void setExchangeRate(String exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getNotifyUri() {
		return notifyUri;
	}

	public void setNotifyUri(String notifyUri) {
		this.notifyUri = notifyUri;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppUserName() {
		return appUserName;
	}

	public void setAppUserName(String appUserName) {
		this.appUserName = appUserName;
	}

	public String getAppUserId() {
		return appUserId;
	}

	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}

	public String getAppExt1() {
		return appExt1;
	}

	public String getAppExt2() {
		return appExt2;
	}

	/**
	 * Returns null until setAppOrderId has been called.
	 */
	public String getAppOrderId() {
		return appOrderId;
	}

	public void setAppOrderId(String appOrderId) {
		this.appOrderId = appOrderId;
	}
}
