/*
 * Buys one product through the EgamePay SDK and reports the outcome to a payment server. pay
 * resolves the product code from Payment.config, builds an order id and calls EgamePay.pay with a
 * Ct189PayListener. Each listener handler then calls sendPayRequest, which adds app and game
 * identifiers, signs the query and sends it from a background thread through Ct189PayRequest. The
 * constructor is public, and every construction calls EgamePay.init again.
 */
package com.jallatro.pay.ct189;

import android.app.Activity;

import cn.egame.terminal.paysdk.EgamePay;

import com.jallatro.pay.PayCallback;
import com.jallatro.pay.PayChannel;
import com.jallatro.pay.Payment;
import com.jallatro.pay.util.CheckMd5;
import com.jallatro.pay.util.PayLog;
import com.jallatro.pay.util.PubUtils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public final class Ct189Pay
  extends PayChannel
{
  private static final String CHANNEL_ID = "ct";
  private static final String TAG = "XOPayment:CT189Pay";
  /**
   * Package-visible so Ct189PayListener can put it in results and server reports; replaced on
   * every pay call.
   */
  String orderId;
  
  public Ct189Pay(Activity activity, Payment payment)
  {
    super(activity, payment);
    PayLog.Log("XOPayment:CT189Pay", "init...");
    EgamePay.init(this.activity);
  }
  
  private static String buildOrderId(String xoCode)
  {
    Format format = new SimpleDateFormat("yyyyMMddHHmmss");
    return PubUtils.strLen2(xoCode + "_" + format.format(new Date()), 24);
  }
  
  private void initSdk()
  {
    PayLog.Log("XOPayment:CT189Pay", "init...");
    EgamePay.init(this.activity);
  }
  
  @Override
  public final void pay(int payId, int rmb, String codeType, String xoCode, String extra, PayCallback callback)
  {
    super.pay(payId, rmb, codeType, xoCode, extra, callback);
    PayLog.Log("XOPayment:CT189Pay", "pay：rmb=" + rmb + ",xo=" + xoCode);
    String productCode = Payment.config.getCT189ProductCode(rmb, codeType);
    Format format = new SimpleDateFormat("yyyyMMddHHmmss");
    // The order id is xoCode, "_" and a 14-digit yyyyMMddHHmmss time, passed to PubUtils.strLen2
    // with 24; xoCode A1 gives 17 characters before that call.
    this.orderId = PubUtils.strLen2(xoCode + "_" + format.format(new Date()), 24);
    if (productCode == null)
    {
      this.payment.closeProgressDialog();
      callback.payResult(payId, 2, "计费代码获取失败！", this.orderId, "ct");
      return;
    }
    HashMap<String, String> params = new HashMap<String, String>();
    // EgamePay receives the product code under toolsAlias, and the listener reads a toolsAlias
    // entry from each result map.
    params.put("toolsAlias", productCode);
    EgamePay.pay(this.activity, params, new Ct189PayListener(this, payId, callback));
  }
  
  public final void sendPayRequest(String orderId, String code, int status, String amount, String imei, String memo, String userId, String appId, String toicp)
  {
    String signKey = "YOUR_CT189_PAY_KEY";
    StringBuffer url = new StringBuffer("http://pay.vendor.example/PayServer/telecomSinglePay/telecomSPay.do");
    // a sub channel id of the form "userid_toicp" overrides both values
    if ((Payment.subChannleId != null) && (!Payment.subChannleId.equals("")))
    {
      String[] parts = Payment.subChannleId.split("_");
      // With no underscore, split returns one part and the passed userId and toicp stay.
      if (parts.length > 1)
      {
        userId = parts[0];
        toicp = parts[1];
      }
    }
    String signature = new CheckMd5().getSignature(this.activity);
    url.append("?amount=" + amount);
    url.append("&code=" + code);
    url.append("&status=" + status);
    url.append("&orderid=" + orderId);
    url.append("&userid=" + userId);
    url.append("&appid=" + appId);
    url.append("&imei=" + imei);
    url.append("&toicp=" + toicp);
    url.append("&memo=" + PubUtils.urlEncodeUTF(memo));
    url.append("&uid=" + Payment.getUserid());
    url.append("&versionCode=" + PubUtils.getVserionCode(this.activity));
    url.append("&gameid=" + PubUtils.getGameID(this.activity));
    url.append("&singMd5=" + signature);
    // Signed after the override, so the signed userId matches the one in the URL. Fields are
    // joined without separators before signKey.
    StringBuilder signSource = new StringBuilder(String.valueOf(amount)).append(code).append(status).append(orderId).append(userId).append(appId).append(signKey);
    String sign = PubUtils.MD5(signSource.toString());
    url.append("&key=" + sign);
    PayLog.Log("XOPayment:CT189Pay", "Send:" + url.toString());
    Ct189PayRequest request = new Ct189PayRequest(this, url);
    new Thread(request).start();
  }
}
