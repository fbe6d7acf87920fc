/*
 * Receives the EgamePay outcome for one purchase and reports it three ways: payResult to the game,
 * sendPayRequest to the server and PubUtils.Send. Each handler closes the progress dialog first
 * and uses the result map's toolsAlias entry as the server code. toolsName goes only to
 * PubUtils.Send.
 */
package com.jallatro.pay.ct189;

import cn.egame.terminal.paysdk.EgamePayListener;

import com.jallatro.pay.PayCallback;
import com.jallatro.pay.util.PayLog;
import com.jallatro.pay.util.PubUtils;
import com.jallatro.pay.util.RechargeTypePay;
import com.jallatro.pay.util.update.UpdateGame;

import java.util.Map;

final class Ct189PayListener
  implements EgamePayListener
{
  private Ct189Pay owner;
  /**
   * Holds the payId from Ct189Pay.pay, returned as the first payResult argument.
   */
  private int amount;
  private PayCallback callback;
  
  public Ct189PayListener(Ct189Pay owner, int amount, PayCallback callback)
  {
    this.owner = owner;
    this.amount = amount;
    this.callback = callback;
  }
  
  @Override
  public final void payCancel(Map result)
  {
    owner.payment.closeProgressDialog();
    // A missing entry yields null, which string concatenation in sendPayRequest writes as "null".
    String toolsAlias = (String)result.get("toolsAlias");
    String toolsName = (String)result.get("toolsName");
    PayLog.Log("XOPayment:CT189Pay", "IEgamePayListener payCancel:" + toolsAlias);
    // Cancel: callback status 1, server status -1, Send code -2.
    this.callback.payResult(this.amount, 1, "订购取消", owner.orderId, "ct");
    owner.sendPayRequest(owner.orderId, toolsAlias, -1, "" + owner.rmb, PubUtils.getImei(owner.activity), "", "" + owner.payParam, "" + owner.payParam, "" + owner.payParam);
    PubUtils.Send(owner.activity, toolsAlias, -2, owner.rmb, PubUtils.getImei(owner.activity), "订购取消", toolsName, owner.orderId, "ct");
  }
  
  @Override
  public final void payFailed(Map result, int errorCode)
  {
    owner.payment.closeProgressDialog();
    String toolsAlias = (String)result.get("toolsAlias");
    String toolsName = (String)result.get("toolsName");
    PayLog.Log("XOPayment:CT189Pay", "IEgamePayListener payFailed:" + toolsAlias + ",code:" + errorCode);
    this.callback.payResult(this.amount, 2, "订购失败", owner.orderId, "ct");
    // The SDK error code travels as the memo, and this is the only handler that fills it. Server
    // status is -2, Send code is -1, and no recharge query follows.
    owner.sendPayRequest(owner.orderId, toolsAlias, -2, "" + owner.rmb, PubUtils.getImei(owner.activity), "" + errorCode, "" + owner.payParam, "" + owner.payParam, "" + owner.payParam);
    PubUtils.Send(owner.activity, toolsAlias, -1, owner.rmb, PubUtils.getImei(owner.activity), "订购失败", toolsName, owner.orderId, "ct");
  }
  
  @Override
  public final void paySuccess(Map result)
  {
    owner.payment.closeProgressDialog();
    String toolsAlias = (String)result.get("toolsAlias");
    String toolsName = (String)result.get("toolsName");
    PayLog.Log("XOPayment:CT189Pay", "IEgamePayListener paySuccess:" + toolsAlias);
    this.callback.payResult(this.amount, 0, "订购成功", owner.orderId, "ct");
    owner.sendPayRequest(owner.orderId, toolsAlias, 2, "" + owner.rmb, PubUtils.getImei(owner.activity), "", "" + owner.payParam, "" + owner.payParam, "" + owner.payParam);
    // Only success records the purchase, updates the pay time with the current milliseconds and
    // runs the recharge status query with status 2.
    PubUtils.setSaveBuyRecording(owner.activity, UpdateGame.paysdf, owner.rmb, PubUtils.getIMSINUM(owner.activity));
    PubUtils.Send(owner.activity, toolsAlias, 2, owner.rmb, PubUtils.getImei(owner.activity), "订购成功", toolsName, owner.orderId, "ct");
    owner.payment.updatePayTimes(System.currentTimeMillis());
    RechargeTypePay.getInstance().queryRechargeTypeStatus(owner.activity, this.amount, null, 2, owner.orderId, this.callback);
  }
}
