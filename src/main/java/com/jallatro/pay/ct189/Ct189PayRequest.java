/*
 * Runnable that requests one prepared report URL and hands the response to PubUtils.parseJson;
 * Ct189Pay.sendPayRequest starts it on its own thread.
 */
package com.jallatro.pay.ct189;

import com.jallatro.pay.util.HttpConnect;
import com.jallatro.pay.util.PubUtils;

final class Ct189PayRequest
  implements Runnable
{
  private final StringBuffer url;
  
  Ct189PayRequest(Ct189Pay owner, StringBuffer url)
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
