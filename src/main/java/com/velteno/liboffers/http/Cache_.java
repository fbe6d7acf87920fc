/*
 * Subclass of Cache that is built through getInstance_ with a Context; init_ copies that Context
 * into the inherited context field, which the cache methods use to find the cache directory, and
 * rebind repeats this for a new Context.
 */
package com.velteno.liboffers.http;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class Cache_
  extends Cache
{
  private Context context2;

  private Cache_(Context context) {
    context2 = context;
    init_();
  }

  public void afterSetContentView_() {
    if (context2 instanceof Activity) {
    }
  }

  public View findViewById(int id) {
    return ((Activity) context2).findViewById(id);
  }

  private void init_() {
    if (context2 instanceof Activity) {
    }
    context = context2;
  }

  public static Cache_ getInstance_(Context context) {
    return new Cache_(context);
  }

  public void rebind(Context context) {
    context2 = context;
    init_();
  }
}
