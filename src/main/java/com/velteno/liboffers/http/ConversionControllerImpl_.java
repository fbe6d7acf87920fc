/*
 * Subclass of ConversionControllerImpl made through getInstance_ that stores the given Context and
 * swaps it in rebind; findViewById casts that Context to Activity, so it only works when an
 * Activity was supplied.
 */
package com.velteno.liboffers.http;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class ConversionControllerImpl_
  extends ConversionControllerImpl
{
  private Context context;

  private ConversionControllerImpl_(Context context) {
    this.context = context;
    init_();
  }

  public void afterSetContentView_() {
    if (context instanceof Activity) {
    }
  }

  public View findViewById(int id) {
    return ((Activity) context).findViewById(id);
  }

  private void init_() {
    if (context instanceof Activity) {
    }
  }

  public static ConversionControllerImpl_ getInstance_(Context context) {
    return new ConversionControllerImpl_(context);
  }

  public void rebind(Context context) {
    this.context = context;
    init_();
  }
}
