/*
 * Downloads offer data for one user and app from a REST service and hands it to a listener.
 * initWithConfig must run first: it checks the required parameters, throwing on a null or empty
 * one, and creates the REST controller at params.baseUrl. startDownload then makes a blocking
 * request on the caller's thread and stores the result in offerData for getCurrentOfferData. It
 * calls exactly one listener method before returning.
 */
package com.velteno.liboffers.http;

import android.app.Activity;

import com.velteno.liboffers.http.REST.OfferDataRESTService;
import com.velteno.liboffers.http.REST.Restlet.OfferDataRestletServiceController;
import com.velteno.liboffers.model.OfferData;
import com.velteno.liboffers.model.OfferDataContainer;
import com.velteno.liboffers.utils.OffersLog;
import com.googlecode.androidannotations.annotations.EBean;

@EBean
public class OfferDataControllerImpl implements OfferDataController
{
  private OfferDataDownloadParams downloadParams;

  private OfferDataControllerListener listener;
  private OfferData offerData;
  private String errorMessage;

  private OfferDataRESTService restService = null;

  @Override
  public void initWithConfig(OfferDataDownloadParams params, Activity parentActivity)
  {
    downloadParams = params;
    
    // countryCode and baseUrl are not checked here, and a null params object fails at this first
    // field access.
    if (downloadParams.uname == null || downloadParams.uname.isEmpty())
    {
      throw new IllegalArgumentException("Problem with uname param");
    }
    
    if (downloadParams.userId == null || downloadParams.userId.isEmpty())
    {
      throw new IllegalArgumentException("Problem with userId param");
    }
    
    if (downloadParams.bundleId == null || downloadParams.bundleId.isEmpty())
    {
      throw new IllegalArgumentException("Problem with bundleId param");
    }
    
    if (downloadParams.screenSize == null || downloadParams.screenSize.isEmpty())
    {
      throw new IllegalArgumentException("Problem with screenSize param");
    }
    
    if (downloadParams.sdk == null || downloadParams.sdk.isEmpty())
    {
      throw new IllegalArgumentException("Problem with sdk param");
    }
    
    if (downloadParams.storeType == null || downloadParams.storeType.isEmpty())
    {
      throw new IllegalArgumentException("Problem with store type");
    }

    try 
    {
      restService = new OfferDataRestletServiceController();
      restService.initialiseWithURL(params.baseUrl);
    }
    catch (Throwable e) 
    {
      OffersLog.e("Offers", "Failed to create REST service controller");
      e.printStackTrace();
    }
  }

  @Override
  public void startDownload(OfferDataControllerListener listener)
  {
    if (listener == null)
    {
      throw new IllegalArgumentException("No Listener");
    }
    
    this.listener = listener;
    
    try 
    {
      // With no restService no request is sent and offerData keeps its earlier value, which then
      // decides which callback fires.
      if (restService != null)
      {
        OfferDataContainer container = restService.downloadOfferData(downloadParams.uname, downloadParams.userId, downloadParams.bundleId, 
                                                                     downloadParams.countryCode, downloadParams.screenSize, downloadParams.sdk,
                                                                     downloadParams.storeType);
        if (container != null)
        {
          offerData = container.getData();
        }
        else
        {
          offerData = null;
        }
      }
    }
    catch (Throwable e) 
    {
      OffersLog.e("Offers", "Failed to create download offer data");
      offerData = null;
      // errorMessage is only assigned here, so a null container reports failure with whatever
      // message an earlier call left, or null.
      errorMessage = e.getLocalizedMessage();
    }
    
		if(offerData != null) 
		{
			this.listener.offerDataDownloaded(offerData);
		}
		else 
		{
			this.listener.offerDataDownloadFailed(errorMessage);
		}
  }

  @Override
  public OfferData getCurrentOfferData()
  {
    return offerData;
  }

}
