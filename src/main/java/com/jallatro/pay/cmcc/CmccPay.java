/*
 * Buys one product through the GameInterface billing SDK and reports the outcome to a payment
 * server. pay looks up the product code in Payment.config, builds an order id and starts
 * GameInterface.doBilling with a CmccPayListener. The listener then calls sendPayRequest, which
 * signs a query URL and sends it from a background thread through CmccPayRequest. orderId and
 * payCode live on the one shared instance so the listener can read them when the SDK answers.
 */
package com.jallatro.pay.cmcc;

import android.app.Activity;

import cn.cmgame.billing.api.GameInterface;

import com.jallatro.pay.PayCallback;
import com.jallatro.pay.PayChannel;
import com.jallatro.pay.Payment;
import com.jallatro.pay.util.PayLog;
import com.jallatro.pay.util.PubUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class CmccPay
  extends PayChannel
{
  private static final String CHANNEL_ID = "cmcc2";
  private static final String TAG = "XOPayment:Cmcc2Pay";
  private static CmccPay instance = null;
  /**
   * Package-visible so CmccPayListener can read them. Each pay call overwrites both, and the
   * listener reads whatever values are current when the SDK reports back.
   */
  String orderId;
  String payCode;
  
  private CmccPay(Activity activity, Payment payment)
  {
    super(activity, payment);
    PayLog.Log("XOPayment:Cmcc2Pay", "init...");
    GameInterface.initializeApp(this.activity);
  }
  
  /**
   * Creates the instance only on the first call, so only that call's activity and payment are ever
   * kept.
   */
  public static CmccPay getInstance(Activity activity, Payment payment)
  {
    if (instance == null) {
      instance = new CmccPay(activity, payment);
    }
    return instance;
  }
  
  private String buildOrderId(String xoCode)
  {
    StringBuilder builder = new StringBuilder(String.valueOf(xoCode)).append("Z");
    String versionCode = PubUtils.getVserionCode(this.activity);
    String rawId = builder.append(versionCode).append("Z").append(new SimpleDateFormat("HHmmss").format(new Date())).toString();
    return PubUtils.strLen(rawId, 16);
  }
  
  private void initSdk()
  {
    PayLog.Log("XOPayment:Cmcc2Pay", "init...");
    GameInterface.initializeApp(this.activity);
  }
  
  private static String getTimeStamp()
  {
    return new SimpleDateFormat("HHmmss").format(new Date());
  }
  
  @Override
  public final void pay(int payId, int rmb, String codeType, String xoCode, String extra, PayCallback callback)
  {
    super.pay(payId, rmb, codeType, xoCode, extra, callback);
    this.payCode = Payment.config.getCmccProductCode(rmb, codeType);
    PayLog.Log("XOPayment:Cmcc2Pay", "pay：rmb=" + rmb + ",xo=" + xoCode + "." + "payCode=" + this.payCode + ",codeType=" + codeType);
    // The order id is xoCode, "Z", the app version code, "Z" and the HHmmss time, then passed to
    // PubUtils.strLen with 16; e.g. xoCode A1 and version 3 at 14:25:30 give A1Z3Z142530 before
    // that call.
    StringBuilder builder = new StringBuilder(String.valueOf(xoCode)).append("Z");
    String versionCode = PubUtils.getVserionCode(this.activity);
    String rawId = builder.append(versionCode).append("Z").append(new SimpleDateFormat("HHmmss").format(new Date())).toString();
    this.orderId = PubUtils.strLen(rawId, 16);
    // The order id is built before this check, so even the missing-code result carries one; status
    // 2 reports failure and no billing starts.
    if (this.payCode == null)
    {
      this.payment.closeProgressDialog();
      callback.payResult(payId, 2, "计费代码获取失败！", this.orderId, "cmcc2");
      return;
    }
    // payId goes to the listener, which keeps it in its field named amount and hands it back to
    // the callback.
    GameInterface.doBilling(this.activity, true, true, this.payCode, this.orderId, new CmccPayListener(this, payId, callback));
  }
  
  public final void sendPayRequest(String orderId, String code, int status, String amount, String imei, String memo, String userId, String appId, String toicp)
  {
    StringBuffer url = new StringBuffer("http://pay.vendor.example/PayServer/yidongSinglePay/yidongSPay.do");
    url.append("?amount=" + amount);
    url.append("&code=" + code);
    url.append("&status=" + status);
    url.append("&orderid=" + orderId);
    url.append("&userid=" + userId);
    url.append("&appid=" + appId);
    url.append("&imei=" + imei);
    url.append("&toicp=" + toicp);
    url.append("&pt=cmcc");
    url.append("&uid=" + Payment.getUserid());
    // Only memo is URL-encoded; the other values go into the query as given.
    url.append("&memo=" + PubUtils.urlEncodeUTF(memo));
    url.append("&versionCode=" + PubUtils.getVserionCode(this.activity));
    // request signature: MD5 over the fields followed by the channel's app key
    StringBuilder signSource = new StringBuilder(String.valueOf(amount)).append(code).append(status).append(orderId).append(userId).append(appId).append(Payment.config.getCmccPayAppKey());
    String sign = PubUtils.MD5(signSource.toString());
    url.append("&key=" + sign);
    PayLog.Log("XOPayment:Cmcc2Pay", "Send:" + url.toString());
    // Sent on a new thread, so the SDK callback that invokes this method does not wait for the
    // request.
    CmccPayRequest request = new CmccPayRequest(this, url);
    new Thread(request).start();
  }
}
