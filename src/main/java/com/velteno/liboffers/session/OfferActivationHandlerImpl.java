/*
 * Opens a chosen offer in an external app or browser and logs the opening. activateOffer
 * dispatches on offer type: store offers try the store app's own URI scheme and fall back to a web
 * link, while web offers have their custom scheme prefixes rewritten to http and must then be http
 * or https. Open events are logged with the offer's index only after setAnalyticsPoster has
 * supplied a poster.
 */
package com.velteno.liboffers.session;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.telemetry.AnalyticsPoster;
import com.velteno.liboffers.utils.OffersLog;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;

import java.util.HashMap;

@EBean
public class OfferActivationHandlerImpl implements OfferActivationHandler
{
	@RootContext
	Context context;
	
	private AnalyticsPoster 		analyticsPoster;
	
	/**
	 * An ActivityNotFoundException from the store URI means no installed app handles that scheme,
	 * so the same id is retried as a web page. If the fallback also fails, the exception reaches
	 * activateOffer and no event is logged.
	 */
	private void activateAppstoreOffer(Offer offer, HashMap<String, Object> data)
	{
		try
		{
			openExternalUrl("market://details?id=" + offer.getTargetBundleId());
		}
		catch (ActivityNotFoundException activityFailed )
		{
			openExternalUrl("http://play.google.com/store/apps/details?id=" + offer.getTargetBundleId());
		}
		
		if (analyticsPoster != null)
		{
			// The index defaults to 0 when the data has no "index" entry. A non-Integer value
			// there throws ClassCastException, which activateOffer catches.
			Integer index = 0;
			if (data.containsKey("index"))
			{
				index = (Integer)data.get("index");
			}
			analyticsPoster.logAppstoreOpenEventForOffer(offer, index);
		}
	}

	private void activateAmazonOffer(Offer offer, HashMap<String, Object> data)
	{
		try
		{
			openExternalUrl("amzn://apps/android?p=" + offer.getTargetBundleId());
		}
		catch (ActivityNotFoundException activityFailed )
		{
			openExternalUrl("http://www.amazon.com/gp/mas/dl/android?p=" + offer.getTargetBundleId());
		}
		
		if (analyticsPoster != null)
		{
			Integer index = 0;
			if (data.containsKey("index"))
			{
				index = (Integer)data.get("index");
			}
			analyticsPoster.logAppstoreOpenEventForOffer(offer, index);
		}
	}
	
	private void openExternalUrl(String url)
	{
		OffersLog.d("Offers", "Opening external URL: " + url);
	    Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setData(Uri.parse(url));
	    // The context may be the application context rather than an Activity, and starting an
	    // activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
	    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(i);
	}    
	
	private void openWebpageOffer(Offer offer, HashMap<String, Object> data)
	{
		String url = offer.getHref();
		if (url != null && !url.isEmpty())
		{
			String urlForOpening = url.replaceAll("crystal-http", "http");
			urlForOpening = urlForOpening.replaceAll("offers-http", "http");
			// The check runs before anything is opened, so an empty, null or non-web href throws,
			// is logged by activateOffer and logs no event.
			if (!isWebUrl(urlForOpening))
			{
				throw new IllegalArgumentException("Invalid url specified for openURL");
			}
			openExternalUrl(urlForOpening);
		}
		else
		throw new IllegalArgumentException("Invalid url specified for openURL");
		
		if (analyticsPoster != null)
		{
			Integer index = 0;
			if (data.containsKey("index"))
			{
				index = (Integer)data.get("index");
			}
			analyticsPoster.logWebpageOpenEventForOffer(offer, index);
		}
	}
	
	private boolean isWebUrl(String url)
	{
		String scheme = Uri.parse(url).getScheme();
		return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
	}
	
	@Override
	public void activateOffer(Offer offer, HashMap<String, Object> data)
	{
		try
		{
			switch (offer.getOfferType())
			{
				case OFFER_TYPE_GOOGLEPLAY:
					activateAppstoreOffer(offer, data);
					break;
					
				case OFFER_TYPE_AMAZON:
					activateAmazonOffer(offer, data);
					break;
	
				case OFFER_TYPE_HREF:
					openWebpageOffer(offer, data);
					break;
					
				default:
					break;
			}
		}
		catch (Throwable e)
		{
			OffersLog.e("OfferActivationHandlerImpl", "Failed to activate offer - " + offer);
			OffersLog.e("OfferActivationHandlerImpl", "Error: " + e.getLocalizedMessage());
		}
	}

	@Override
	public DialogType isDialogRequiredForOffer(Offer offer)
	{
		// The "http" prefix also matches "https", so plain and rewritten-scheme web links both ask
		// for the open-URL dialog.
		if ( (offer.getOfferType() == Offer.OfferType.OFFER_TYPE_HREF) && 
			(
				offer.getHref().startsWith("crystal-http") || 
				offer.getHref().startsWith("offers-http") || 
				offer.getHref().startsWith("http") 
			) 
		   )
		{
			return DialogType.DIALOG_TYPE_OPEN_URL;
		}
		return DialogType.DIALOG_TYPE_NOT_REQUIRED;
	}

	@Override
	public void setAnalyticsPoster(AnalyticsPoster poster)
	{
		this.analyticsPoster = poster;
	}
}
