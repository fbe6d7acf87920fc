/*
 * Turns the billing SDK's result into a callback to the game, a signed report to the pay server
 * and a PubUtils.Send record. Result code 1 is success, 2 is failure and any other code counts as
 * a cancel. Every branch closes the progress dialog first and reads orderId, payCode, rmb and
 * payParam from the owning CmccPay.
 */
package com.jallatro.pay.cmcc;

import cn.cmgame.billing.api.GameInterface;

import com.jallatro.pay.PayCallback;
import com.jallatro.pay.util.PubUtils;
import com.jallatro.pay.util.RechargeTypePay;
import com.jallatro.pay.util.update.UpdateGame;

final class CmccPayListener
  implements GameInterface.IPayCallback
{
  private CmccPay owner;
  private String resultMsg;
  /**
   * Holds the payId passed by CmccPay.pay, not a price; payResult and the recharge query receive
   * it.
   */
  private int amount;
  private PayCallback callback;
  
  public CmccPayListener(CmccPay owner, int amount, PayCallback callback)
  {
    this.owner = owner;
    this.resultMsg = "订购取消";
    this.amount = amount;
    this.callback = callback;
  }
  
  public final void onResult(int resultCode, String resultInfo, Object extra)
  {
    switch (resultCode)
    {
    default: 
      this.resultMsg = "订购取消";
      owner.payment.closeProgressDialog();
      this.callback.payResult(this.amount, 1, this.resultMsg, owner.orderId, "cmcc2");
      // Cancel maps to callback status 1, server status -1 and Send code -2; payParam fills
      // userId, appId and toicp alike.
      owner.sendPayRequest(owner.orderId, "cancel", -1, "" + owner.rmb, PubUtils.getImei(owner.activity), "", "" + owner.payParam, "" + owner.payParam, "" + owner.payParam);
      PubUtils.Send(owner.activity, owner.payCode, -2, owner.rmb, PubUtils.getImei(owner.activity), "支付取消", owner.payCode, owner.orderId, "cmcc2");
      return;
    case 2: 
      this.resultMsg = "订购失败";
      owner.payment.closeProgressDialog();
      this.callback.payResult(this.amount, 2, this.resultMsg, owner.orderId, "cmcc2");
      // Failure uses callback status 2, server status -2 and Send code -1, and still runs the
      // recharge status query with -2.
      owner.sendPayRequest(owner.orderId, "fail", -2, "" + owner.rmb, PubUtils.getImei(owner.activity), "", "" + owner.payParam, "" + owner.payParam, "" + owner.payParam);
      PubUtils.Send(owner.activity, owner.payCode, -1, owner.rmb, PubUtils.getImei(owner.activity), "支付失败", owner.payCode, owner.orderId, "cmcc2");
      RechargeTypePay.getInstance().queryRechargeTypeStatus(owner.activity, this.amount, null, -2, owner.orderId, this.callback);
      return;
    case 1: 
      break;
    }
    // Code 1 leaves the switch and lands here. The purchase is saved before the callback, and
    // status 0, server status 2 and Send code 2 report success.
    PubUtils.setSaveBuyRecording(owner.activity, UpdateGame.paysdf, owner.rmb, PubUtils.getIMSINUM(owner.activity));
    this.resultMsg = "订购成功";
    owner.payment.closeProgressDialog();
    this.callback.payResult(this.amount, 0, this.resultMsg, owner.orderId, "cmcc2");
    owner.sendPayRequest(owner.orderId, "SUCCESS", 2, "" + owner.rmb, PubUtils.getImei(owner.activity), "", "" + owner.payParam, "" + owner.payParam, "" + owner.payParam);
    PubUtils.Send(owner.activity, owner.payCode, 2, owner.rmb, PubUtils.getImei(owner.activity), "支付成功", owner.payCode, owner.orderId, "cmcc2");
    RechargeTypePay.getInstance().queryRechargeTypeStatus(owner.activity, this.amount, null, 2, owner.orderId, this.callback);
  }
}
