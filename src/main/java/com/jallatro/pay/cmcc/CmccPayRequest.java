/*
 * Runnable that requests one prepared report URL and hands the response to PubUtils.parseJson;
 * CmccPay.sendPayRequest starts it on its own thread.
 */
package com.jallatro.pay.cmcc;

import com.jallatro.pay.util.HttpConnect;
import com.jallatro.pay.util.PubUtils;

final class CmccPayRequest
  implements Runnable
{
  private final StringBuffer url;
  
  CmccPayRequest(CmccPay owner, StringBuffer url)
  {
    this.url = url;
  }
  
  @Override
  public final void run()
  {
    String response = new HttpConnect(this.url.toString()).Connect();
    PubUtils.parseJson(response);
  }
}
