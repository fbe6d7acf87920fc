package com.velteno.liboffers.http;

import android.app.Activity;

import com.velteno.liboffers.model.OfferData;

public interface OfferDataController 
{
  /**
   * Exactly one of these callbacks is called per startDownload call.
   */
  public interface OfferDataControllerListener
  {
    public void offerDataDownloaded(OfferData offerData);

    public void offerDataDownloadFailed(String reason);
  }
  
  /**
   * Must be called before startDownload, which reads these parameters.
   */
  public void initWithConfig(OfferDataDownloadParams params, Activity parentActivity);
  
  /**
   * Triggers the offer data download. Offer data is then exposed via a callback.
   */
  public void startDownload(OfferDataControllerListener offerDataControllerListener);
  
  public OfferData getCurrentOfferData();
}
