/*
 * Sends conversion start and store events to a remote tracker through a REST service and reports
 * each outcome by filling in the caller's CallbackContainer rather than returning a value. Each
 * post method first rejects null or empty arguments, then builds a fresh REST service pointed at a
 * fixed base URL. It makes one blocking call and maps the result or exception onto the container's
 * success, result and reason fields.
 */
package com.velteno.liboffers.http;

import com.velteno.liboffers.http.REST.ConversionRESTService;
import com.velteno.liboffers.http.REST.Restlet.ConversionRestletServiceController;
import com.velteno.liboffers.model.CallbackContainer;
import com.velteno.liboffers.model.ConversionResponse;
import com.googlecode.androidannotations.annotations.EBean;

import org.codegist.crest.io.RequestException;
import org.restlet.resource.ResourceException;

@EBean
public class ConversionControllerImpl  implements ConversionController
{
  private ConversionRESTService restService;

  private void initRestService()
  {
    // A new controller is built on every post call, so nothing carries over between requests.
    restService = new ConversionRestletServiceController();
    
    /*
     * TODO - this needs to be externalised
     */
    restService.initialiseWithURL("http://tracker.example:8080/ConversionTracker/");
  }
  
  @Override
  public void postStartEvent(final CallbackContainer<ConversionResponse> callbackContainer, String trackingId, String targetBundleId)
  {
    if (callbackContainer == null)
    {
      throw new IllegalArgumentException("No callbackContainer");
    }
    
    if (trackingId == null || trackingId.isEmpty())
    {
      throw new IllegalArgumentException("No trackingId");
    }
    
    if (targetBundleId == null || targetBundleId.isEmpty())
    {
      throw new IllegalArgumentException("No target bundle ID");
    }
    
    initRestService();
    
    // code stays 0 unless an HTTP status can be read from the failure, so only a caught 404 takes
    // the first branch below.
    int code = 0;
    ConversionResponse response = null;
    try 
    {
      response = restService.startEvent(trackingId, targetBundleId);
    }
    catch (Throwable e) 
    {
      // A wrapped RequestException that carries a response supplies the status; the
      // ResourceException check on e itself is only reached when e has no cause, and a status read
      // that throws leaves code at 0.
      Throwable cause = e.getCause();
      if (cause != null)
      {
        if (cause instanceof RequestException)
        {
          if (((RequestException)cause).hasResponse())
          {
            RequestException ex = (RequestException)cause;
            try
            {
              code = ex.getResponse().getStatusCode();
            }
            catch (Exception ignore){}
          }
        }
      }
      else if (e instanceof ResourceException)
      {
        ResourceException ex = (ResourceException)e;
        code = ex.getStatus().getCode();
      }
      // The reason is kept on failure but is cleared by both success branches below.
      callbackContainer.setReason(e.getLocalizedMessage());
    }
    
    // For example, a wrapped RequestException with status 404 ends as success true with a null
    // result and a null reason, so a 404 reads as no conversion rather than an error.
    if (code == 404) // don't push back failure on 404's, but push up no response...
    {
      callbackContainer.setSuccess(true);
      callbackContainer.setReason(null);
      callbackContainer.setResult(null);
    }
    else
    {
      if (response == null)
      {
        callbackContainer.setSuccess(false);
        callbackContainer.setResult(null);
      }
      else
      {
        callbackContainer.setSuccess(true);
        callbackContainer.setResult(response);
        callbackContainer.setReason(null);
      }
    }
  }

  @Override
  public void postStoreEvent(CallbackContainer<String> callbackContainer, String trackingId, String sourceBundleId, String targetBundleId)
  {
    if (callbackContainer == null)
    {
      throw new IllegalArgumentException("No callbackContainer");
    }
    
    if (trackingId == null || trackingId.isEmpty())
    {
      throw new IllegalArgumentException("No trackingId");
    }
    
    if (targetBundleId == null || targetBundleId.isEmpty())
    {
      throw new IllegalArgumentException("No target bundle ID");
    }
    
    if (sourceBundleId == null || sourceBundleId.isEmpty())
    {
      throw new IllegalArgumentException("No source bundle ID");
    }
    
    initRestService();
    
    String trackingIdReponse = null;
    try 
    {
      trackingIdReponse = restService.storeEvent(trackingId, sourceBundleId, targetBundleId);
    }
    catch (Throwable e) 
    {
      callbackContainer.setReason(e.getLocalizedMessage());
    }
    
    // A null result is a failure whether or not an exception was thrown; with no exception the
    // container's reason is left as it was.
    if (trackingIdReponse == null)
    {
      callbackContainer.setSuccess(false);
      callbackContainer.setResult(null);
    }
    else
    {
      callbackContainer.setSuccess(true);
      callbackContainer.setResult(trackingIdReponse);
      callbackContainer.setReason(null);
    }
  }
}
