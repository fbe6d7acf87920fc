/*
 * Runs the single offer session. init starts downloading offers; the download controller reports
 * back through OfferDownloaded and OfferDataUpdatedWithConfig; the GUI controller queries and
 * activates offers through the OfferGuiSession methods. Offers are kept in arrival order in
 * offers, and ids the GUI has released are kept in displayedOfferIds; both lists exist only
 * between init and closeSession. Activation either goes straight to the activation handler or, for
 * web offers, first shows a confirmation dialog on the saved activity. A local broadcast about the
 * background layer, and the GUI's take-over and resign callbacks, are turned into listener calls.
 */
package com.velteno.liboffers.session;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.OfferSessionListener;
import com.velteno.liboffers.http.Cache;
import com.velteno.liboffers.http.OfferDownloadController;
import com.velteno.liboffers.http.OfferDownloadControllerImpl;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGuiSession;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.telemetry.AnalyticsPostController;
import com.velteno.liboffers.utils.AnnotationUtils;
import com.velteno.liboffers.utils.AnnotationsClosedown;
import com.velteno.liboffers.utils.OffersLog;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.api.Scope;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

@EBean(scope = Scope.Singleton)
public class OfferPrivateSession implements OfferDownloadController.OfferDownloadControllerListener, OfferGuiSession, OfferGUIControllerDelegate, AnnotationsClosedown
{
	/**
	 * Receives the local "offerBackgroundLayerActive" broadcast and passes it to the session. The
	 * session is held weakly, so the receiver alone does not keep it alive.
	 */
	private class OfferBackgroundReceiver extends BroadcastReceiver
	{
		private WeakReference<OfferPrivateSession>	sessionRef;
		private Context context;

		public OfferBackgroundReceiver(OfferPrivateSession session, Context context)
		{
			sessionRef = new WeakReference<OfferPrivateSession>(session);
			this.context = context;
			LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(this.context);
			// Registers in the constructor, so each instance stays registered until unregister is
			// called, which closeSession does.
			bManager.registerReceiver(this, new IntentFilter("offerBackgroundLayerActive"));
		}
		
		
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {   
	        if ( intent.getAction().equals("offerBackgroundLayerActive") )
	        {
	        	if (sessionRef.get() != null )
	        	{
	        		sessionRef.get().offerBackgroundChanged(intent);
	        	}
	        }
	    }    
	    
	    public void unregister()
	    {
	    	LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(context);
	    	bManager.unregisterReceiver(this);
	    	sessionRef.clear();
	    }
	}

	@Bean(OfferDownloadControllerImpl.class)	OfferDownloadController 	downloadController;
	@Bean(OfferActivationHandlerImpl.class)		OfferActivationHandler 	activationHandler;
	@Bean										Cache 					cache;
	@Bean										AnalyticsPostController analyticsPostController;
	
	private OfferGUIController 					gui;
	private OfferSessionListener 				listener;
	private List<Offer> 						offers;
	private List<String> 						displayedOfferIds;
	private String 								theme;
	private OfferBackgroundReceiver 			receiver = null;
	private Offer 								pendingOffer = null;
	private HashMap<String, Object> 			pendingActivationData = null;
	
	private Activity 							activity = null; // stored in here so that we can display dialogs on the UI thread
	private Timer 								activationTimer = null;
	private Context 							context;
	
	public OfferPrivateSession(Context context)
	{
		this.context = context;
	}

	public void offerBackgroundChanged(Intent intent)
	{
		// A missing "active" extra counts as false and is reported as offersClosed.
		if (Boolean.valueOf(intent.getBooleanExtra("active", false)))
		{
			listener.offersReleased();
		}
		else
		{
			listener.offersClosed();
		}
	}

	public void init(OfferSessionListener listener, String theme, OfferSession.StoreType storeType)
	{
		// 10 is only the starting capacity; the lists grow as offers arrive.
		this.offers = new ArrayList<Offer>(10);
		this.displayedOfferIds = new ArrayList<String>(10);
		this.theme = theme;
		this.listener = listener;
		this.gui = new OfferGUIController(this);
		// Created after listener and gui are set, because a broadcast received later calls
		// listener.
		this.receiver = new OfferBackgroundReceiver(this, this.context);
		
		// Expired cache entries are dropped before the new download starts.
		this.cache.clearCacheOfAllItemsExpiringBefore(new Date());
		
		String decodedUrl;
		try
		{
			decodedUrl = URLDecoder.decode("http%3A%2F%2Fpromo-feed.example", "UTF-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			decodedUrl = null;
		}
		// Falls back to the literal base URL when decoding throws or yields an empty string.
		String baseUrl = (decodedUrl == null || decodedUrl.length() == 0) ? "http://promo-feed.example" : decodedUrl;
		// Passing this as the listener makes the download controller call OfferDownloaded and
		// OfferDataUpdatedWithConfig on this session.
		downloadController.startDownload(baseUrl, storeType, this);
		
		OffersLog.publicAPI("Offers", "*** [Offers] v2.42 build 420 (" + "release" + ") ***"); 
	}
	
	public void closeSession()
	{
		// Deactivation runs first because it needs gui. The GUI may finish its exit after listener
		// is cleared here.
		this.deactivateUI();
		this.offers.clear();
		this.offers = null;
		this.displayedOfferIds.clear();
		this.displayedOfferIds = null;
		this.theme = null;
		this.listener = null;
		this.gui = null;
		// init must have run first, since receiver is created only there.
		this.receiver.unregister();
		this.receiver = null;
	}
	
	public void activateUIOverActivity(Activity activity, OfferSession.OffersCorner corner, OfferSession.OffersFrameInterval frameInterval)
	{
		if (activity == null)
			throw new IllegalArgumentException("Invalid activity specified");
		
		// Saved before the active checks, so a repeat call while the UI is showing still updates
		// the activity used for dialogs.
		this.activity = activity;
		if (isUIActive())
		{
			OffersLog.d("Offers", "UI already active");
		}
		else if (activationTimer != null) // already primed to activate
		{
			OffersLog.d("Offers", "UI activation timer already active");
		}
		else
		{
			// Carries three values (2 is only the starting capacity), and showUi reads the same
			// three keys back.
			HashMap<String, Object> activationData = new HashMap<String, Object>(2);
			activationData.put("activity", activity);
			activationData.put("corner", corner);
			activationData.put("frameinterval", frameInterval);
			presentUi(activationData);
		}
	}
	
	private void presentUi(HashMap<String, Object> activationData)
	{
		if (!canShowUiNow())
		{
			queueUiActivation(activationData);
		}
		else
		{
			showUi(activationData);
		}
	}

	private boolean canShowUiNow()
	{
		return true;
	}

	private void queueUiActivation(final HashMap<String, Object> activationData)
	{
	}

	// No activation timer is ever scheduled, so there is nothing to cancel
	private void cancelActivationTimer()
	{
	}
	
	private void showUi(HashMap<String, Object> activationData)
	{
		Activity activity = (Activity)activationData.get("activity");
		OfferSession.OffersCorner corner = (OfferSession.OffersCorner)activationData.get("corner");
		OfferSession.OffersFrameInterval frameInterval = (OfferSession.OffersFrameInterval)activationData.get("frameinterval");
		
		OfferConfig config = downloadController.getCurrentOfferConfig();
		OfferGuiTelemetryHandler telemetryHandler = analyticsPostController.getOfferGuiTelemetryHandler();
		// Setting the interval on the controller first caches it, and the controller hands it to
		// the GUI when drawing starts.
		gui.setFrameInterval(frameInterval);
		gui.activateUIOverActivity(activity, config, theme, corner, this, telemetryHandler);
	}
	
	public void deactivateUI()
	{
		// With activity cleared, an activation dialog requested after this point fails with
		// IllegalStateException in doDisplayActivationDialog.
		activity = null;
		cancelActivationTimer();
		
		if (!isUIActive())
		{
			OffersLog.d("Offers", "UI already inactive"); 
		}
		else
		{
			// Non-immediate, so the GUI's exit transition plays before
			// guiControllerWillResignScreen reaches the listener.
			gui.deactivateUI(false);
		}
	}

	public boolean isUIActive()
	{
		// True while an activation timer is held or while the controller still has a GUI.
		return (activationTimer != null) ? true : gui.isUIActive();
	}

	public void onSaveInstanceState(Activity activity, Bundle outState)
	{
		OffersLog.d("Offers","onSaveInstanceState");
		gui.onSaveInstanceState(activity, outState);
	}
	
	public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState)
	{
		OffersLog.d("Offers","onRestoreInstanceState");
		// The key is written by OfferGUIController.onSaveInstanceState only when a GUI existed, so
		// a bundle saved without one restores nothing.
		if (savedInstanceState.containsKey("offerUIWasActive"))
		{
			OffersLog.d("Offers","UI was active.  Restoring....");
			gui.onRestoreInstanceState(activity, savedInstanceState);
		}
	}	
	
	public void onConfigurationChanged(Activity activity, Configuration newConfig)
	{
		OffersLog.d("Offers","onConfigurationChanged");
		gui.onConfigurationChanged(activity, newConfig);
	}
	
	public void onPause()
	{
		gui.onPause();
	}

	public void onResume()
	{
		gui.onResume();
	}
	
	//
	// OfferGuiSession interface methods
	//

	@Override
	public boolean offerDataAvailable()
	{
		return offers.size() > 0;
	}
	
	@Override
	public int remainingNewOffersToDisplay()
	{
		// Counts offers whose id string is not in displayedOfferIds. For offers A, B, C with B
		// displayed, the result is 2. A null offers list gives 0.
		int availableOffers = 0;
		if ((this.offers != null) && this.offers.size() > 0) {
			for (Offer availableOffer : this.offers)
			{
				boolean offerShown = false;
				for (String displayedOfferId : displayedOfferIds)
				{
					if (displayedOfferId.equals(availableOffer.getId().toString()))
					{
						offerShown = true;
						break;
					}
				}
				if (!offerShown)
				{
					availableOffers++;
				}
			}
		}
		
		return availableOffers;
	}
	
	public void addOfferToDisplayedList(String offerId)
	{
		if ((offerId == null) || offerId.isEmpty())
		{
			throw new IllegalArgumentException("Invalid offer Id specified when adding offer to the displayed list");
		}
		// Duplicates are kept, but lookups stop at the first match, so a repeated id changes no
		// count.
		this.displayedOfferIds.add(offerId);
	}

	@Override
	public boolean hasOfferBeenDisplayed(String offerId)
	{
		if ((offerId == null) || offerId.isEmpty())
		{
			throw new IllegalArgumentException("Invalid offerId supplied");
		}
		// Exact, case-sensitive match against ids recorded by offerWasReleasedWithIndex.
		return displayedOfferIds.contains(offerId);
	}
	
	@Override
	public Offer nextOfferDataFromListUsingFilter(ArrayList <String> displayedIds)
	{
		if (displayedIds == null)
		{
			throw new IllegalArgumentException("Null displayedOffers");
		}
		
		// Uses the caller's id list rather than displayedOfferIds. Returns the first offer in
		// arrival order that is absent from that list and ready, or null when none qualifies.
		if (this.offers.size() > 0)
		{
			for (Offer offer : this.offers)
			{
				boolean offerShown = false;
				for (String displayedOfferId : displayedIds)
				{
					if (displayedOfferId.compareTo(offer.getId().toString()) == 0)
					{
						offerShown = true;
						break;
					}
				}
				if (!offerShown && offer.readyToDisplay())
				{
					return offer;
				}
			}
		}
		
		return null;
	}

	@Override
	public boolean areOffersWithCountReadyInOrder(Integer len, ArrayList<String> displayedIds)
	{

		// Scans offers in arrival order. Displayed offers before the first undisplayed one are
		// skipped, then consecutive ready, undisplayed offers are counted. It succeeds when the
		// count reaches len or the last offer is reached. It fails on an unready offer, or on a
		// displayed offer after counting has begun. Example with offers A, B, C and len 2:
		// displayed [A] skips A, counts B and C, and returns true; displayed [B] counts A, then
		// meets B and returns false.
		if (len == 0) return false;

		if (displayedIds == null)
		{
			throw new IllegalArgumentException("Null displayedOffers");
		}
		
		Integer availableOffers = 0;
		
		for (Offer offer : this.offers)
		{
			boolean offerShown = false;
			for (String displayedOfferId : displayedIds)
			{
				if (displayedOfferId.compareTo(offer.getId().toString()) == 0)
				{
					offerShown = true;
					break;
				}
			}
			if (!offerShown)
			{
				if (offer.readyToDisplay())
				{
					availableOffers++;
					Offer lastOffer = this.offers.get(this.offers.size()-1);
					// Reaching the final offer counts as success even with fewer than len offers;
					// equals compares the Integer values.
					if (availableOffers.equals(len) || (lastOffer == offer))
					{
						return true;
					}
				}
				else // offer was not ready (unable to download images, etc.)
				{
					return false;
				}
			}
			else if (availableOffers != 0) // found an offer that we had displayed, so we can't show any more offers
			{
				return false;
			}
		}
		
		// Also reached when the list is empty or every offer was displayed.
		return false;
	}

	@Override
	public OfferConfig getOfferConfig()
	{
		return downloadController != null ? downloadController.getCurrentOfferConfig() : null;
	}
	
	//
	// OfferDownloadController messages
	//
	
	@Override
	public void OfferDownloadControllerFailed(String reason)
	{
	}

	@Override
	public void OfferDataUpdatedWithConfig(OfferConfig config)
	{
		try
		{
			// A null config skips analytics but is still passed to the GUI.
			if (config != null) {
				if (analyticsPostController != null)
				{
					analyticsPostController.offerConfigUpdated(config);
					// The activation handler gets a poster only here, so offers activated before
					// the first config arrives are opened without analytics events.
					analyticsPostController.getAnalyticsPoster().logSessionStartEvent();
					// we can now set this on the activation handler
					activationHandler.setAnalyticsPoster(analyticsPostController.getAnalyticsPoster());
				}
			}

			// Failures from analytics or the GUI are logged and not rethrown to the download
			// controller.
			this.gui.offerDataUpdatedWithConfig(config);
		}
		catch (Throwable t)
		{
			OffersLog.w("Offers","Exception occurred in OfferDataUpdatedWithConfig: " + t);
			t.printStackTrace();
		}
	}

	@Override
	public void OfferDownloaded(Offer offer)
	{
		// note - there is no check on whether the offer is valid
		if (offers != null)
		offers.add(offer);
	}

	@Background
	void displayActivationDialog (OfferActivationHandler.DialogType dialogType, Offer offer, HashMap<String, Object> data)
	{
		doDisplayActivationDialog(this.activity, dialogType, offer, data);
	}
	
	@UiThread
	void doDisplayActivationDialog (Activity activity, OfferActivationHandler.DialogType dialogType, Offer offer, HashMap<String, Object> data)
	{
		if (offer == null)
		{
			throw new IllegalArgumentException("No offer to display after dialog");
		}
		
		if (this.activity == null)
		{
			throw new IllegalStateException("No activity saved for dialog");
		}
		
		if (dialogType != OfferActivationHandler.DialogType.DIALOG_TYPE_OPEN_URL)
		{
			throw new IllegalArgumentException("Only URL dialog type supported");
		}

		// The OK handler reads these fields when clicked, so it activates whichever offer the
		// latest dialog stored.
		pendingOffer = offer;
		pendingActivationData = data;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		if (dialogType == OfferActivationHandler.DialogType.DIALOG_TYPE_OPEN_URL)
		{
			builder.setCancelable(true)
					.setTitle("Open Web Page")
					.setMessage("You are about to leave the game to view an offer in the web browser. Would you like to proceed?")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   activationHandler.activateOffer(pendingOffer, pendingActivationData);
					           }
					       })
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                // Cancelling only closes the dialog; the offer is not
					                // activated.
					                dialog.cancel();
					           }
					       })
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog)
						{
						}
					});
		}
		
		
		AlertDialog alert = builder.create();
		OffersLog.d("Offers", "Showing activation dialog");
		alert.show();
	}
	
	@Override
	public void activateOfferWithIndex(Offer offerToActivate,
										Integer offerIndex) throws IllegalArgumentException
	{
		// Rejects null or negative indexes such as -1. The index travels in the "index" entry that
		// the activation handler reads for its analytics event.
		if (offerIndex == null || offerIndex < 0)
		{
			throw new IllegalArgumentException("Invalid index specified for offer");
		}
			
		HashMap<String, Object> data = new HashMap<String, Object>(1);
		data.put("index", offerIndex);
		
		OffersLog.d("Offers", "Offer activated with " + "[type " + offerToActivate.getType() + "]" + "[idx " + offerIndex + "]");
		
		OfferActivationHandler.DialogType dialog = activationHandler.isDialogRequiredForOffer(offerToActivate);
		
		// Any dialog type other than NOT_REQUIRED goes through the dialog, and the offer is then
		// activated only if the user presses OK.
		if (dialog != OfferActivationHandler.DialogType.DIALOG_TYPE_NOT_REQUIRED)
		{
			displayActivationDialog(dialog, offerToActivate, data);
		}
		else
		{
			activationHandler.activateOffer(offerToActivate, data);
		}
	}



	@Override
	public void offerWasReleasedWithIndex(Offer offerToActivate,
											Integer offerIndex)
	{
		// Releasing an offer marks its id as displayed, which remainingNewOffersToDisplay and
		// hasOfferBeenDisplayed then reflect.
		addOfferToDisplayedList( offerToActivate.getId().toString() );
	}
	
	@Override
	public void annotationsClosedown()
	{
		AnnotationUtils.releaseStaticPropertiesForAnnotatedObject(this, OfferPrivateSession_.class);
	}

	@Override
	public void guiControllerWillTakeOverScreen()
	{
		// Paired with restartDrawing in guiControllerWillResignScreen; called once the GUI
		// controller has started drawing.
		listener.pauseDrawing();
	}

	@Override
	public void guiControllerWillResignScreen()
	{
		// A GUI that finishes leaving after closeSession has no listener left to tell.
		if (listener != null) listener.restartDrawing();
	}
}
