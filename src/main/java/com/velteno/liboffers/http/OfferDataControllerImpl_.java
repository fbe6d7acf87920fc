/*
 * Subclass of OfferDataControllerImpl made through getInstance_ that only holds the Context it is
 * given, replaced by rebind; findViewById casts that Context to Activity, so it needs an Activity
 * context to work.
 */
package com.velteno.liboffers.http;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class OfferDataControllerImpl_ extends OfferDataControllerImpl {
 private Context context;

 private OfferDataControllerImpl_(Context context) {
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

 public static OfferDataControllerImpl_ getInstance_(Context context) {
  return new OfferDataControllerImpl_(context);
 }

 public void rebind(Context context) {
  this.context = context;
  init_();
 }
}
