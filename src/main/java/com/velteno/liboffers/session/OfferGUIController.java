/*
 * Sits between the offer overlay GUI and the session. It creates the GUI once over an activity,
 * forwards lifecycle and setting calls to it while it exists, and relays the GUI's data and
 * activation requests back to the session. A non-null gui field is the only sign the UI is active;
 * it is cleared when deactivation completes or creation fails. Frame interval and update method
 * are cached, so values set before the GUI exists are applied when it is built. Session and
 * delegate are held weakly, so forwarding falls back to false, 0 or null once the session is gone.
 */
package com.velteno.liboffers.session;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.gui.OfferGuiImpl;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGui;
import com.velteno.liboffers.partnerapi.OfferGuiDeactivateListener;
import com.velteno.liboffers.partnerapi.OfferGuiSession;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.OffersLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OfferGUIController implements OfferGuiDeactivateListener, OfferGuiSession
{
	private WeakReference<OfferGUIControllerDelegate>	delegate;
	private OfferGui									gui;
	private OfferConfig									config;
	
	private WeakReference<OfferGuiSession> 				sessionHandler;
	
	private OfferSession.OffersFrameInterval currentFrameInterval;			
	private OfferSession.OffersUpdateMethod currentUpdateMethod;
	
	public OfferGUIController(OfferGuiSession guiSession)
	{
		// Weak, so the controller does not keep the session alive; each OfferGuiSession method
		// below checks get() for null before forwarding.
		this.sessionHandler = new WeakReference<OfferGuiSession>(guiSession);

		currentFrameInterval = OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW;
		currentUpdateMethod = OfferSession.OffersUpdateMethod.TIMER;
	}

	// correctly sets up the GUI, so that it is ready to be shown when appropriate
	// The GUI is preserved in this controller, so the creation of this UI only happens once.
	public void activateUIOverActivity(final Activity activity, final OfferConfig config, String theme, OfferSession.OffersCorner corner, final OfferGUIControllerDelegate delegate, OfferGuiTelemetryHandler telemetryHandler)
	{
		this.delegate = new WeakReference<OfferGUIControllerDelegate>(delegate);
		this.config = config;
		// A second call while a GUI exists only replaces the delegate and config. The existing GUI
		// keeps its original activity, corner and theme.
		if (gui == null)
		{
			try
			{
				gui = new OfferGuiImpl(activity.getApplicationContext());
				gui.initialise(config, theme, this, telemetryHandler);
				gui.setUpdateMethod(currentUpdateMethod);
				gui.startDrawingOverActivity(activity, corner, currentFrameInterval);
				// Uses the delegate parameter directly, not the weak field, and only after drawing
				// has started.
				delegate.guiControllerWillTakeOverScreen();
			}
			catch (Throwable t)
			{
				OffersLog.e("OfferGUIController", "Failed to create Offers GUI");
				t.printStackTrace();
				gui = null;
				this.delegate = null;
				this.config = null;
			}
		}
	}
	
	public void deactivateUI(boolean immediately)
	{
		if (immediately)
		{
			deactivateUIComplete();
		}
		else
		{
			// The non-immediate path lets the GUI run its exit transition and call
			// deactivateUIComplete on this listener when done. It assumes a GUI exists.
			gui.deactivateUiWithListener(this);
		}
	}

	@Override
	public void deactivateUIComplete()
	{
		OffersLog.d("OfferGUIController", "GUI deactivation transition complete");
		// gui is cleared before the delegate is notified, so the delegate already sees isUIActive
		// as false.
		this.gui = null;
		if (this.delegate != null && this.delegate.get() != null) this.delegate.get().guiControllerWillResignScreen();
	}
	
	public boolean isUIActive()
	{
		return (this.gui != null);
	}
	
	public OfferSession.OffersFrameInterval frameInterval()
	{
		return currentFrameInterval;
	}

	public void setFrameInterval(OfferSession.OffersFrameInterval frameInterval)
	{
		// The value is cached even without a GUI, and activateUIOverActivity passes the cached
		// interval to startDrawingOverActivity.
		if (this.gui != null) this.gui.setFrameInterval(frameInterval);
		this.currentFrameInterval = frameInterval;
	}
	
	
	
	public OfferSession.OffersUpdateMethod updateMethod()
	{
		return currentUpdateMethod;
	}

	public void setUpdateMethod(OfferSession.OffersUpdateMethod updateMethod)
	{
		if (this.gui != null) this.gui.setUpdateMethod(updateMethod);
		this.currentUpdateMethod = updateMethod;
	}
	
	public void offerDataUpdatedWithConfig(OfferConfig config)
	{
		if (this.gui != null)
		{
			this.gui.offerDataUpdatedWithConfig(config);
		}
	}
	
	public void onConfigurationChanged(Activity activity, Configuration newConfig)
	{
		OffersLog.d("Offers", "onConfigurationChanged");
		if (this.gui != null)
		{
			this.gui.onConfigurationChanged(activity, newConfig);
		}
	}
	
	public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState)
	{
		OffersLog.d("Offers", "onRestoreInstanceState");
		if (this.gui != null)
		{
			this.gui.onRestoreInstanceState(activity, savedInstanceState);
		}
	}	
	
	public void onSaveInstanceState(Activity activity, Bundle outState)
	{
		OffersLog.d("Offers", "onSaveInstanceState");
		if (this.gui != null)
		{
			// OfferPrivateSession.onRestoreInstanceState restores only when this key is present,
			// and it is written only while a GUI exists.
			outState.putBoolean("offerUIWasActive", true);
			this.gui.onSaveInstanceState(activity, outState);
		}
	}

	public void onPause()
	{
		if (this.gui != null)
		{
			this.gui.onPause();
		}
	}
	
	public void onResume()
	{
		if (this.gui != null)
		{
			this.gui.onResume();
		}
	}
	
	//
	// OfferGuiSession interface
	//
	
	@Override
	public boolean offerDataAvailable()
	{
		// Returns false once the session has been collected.
		return (this.sessionHandler.get() != null) ? this.sessionHandler.get().offerDataAvailable() : false;
	}

	@Override
	public int remainingNewOffersToDisplay()
	{
		return (this.sessionHandler.get() != null) ? this.sessionHandler.get().remainingNewOffersToDisplay() : 0;
	}

	@Override
	public boolean hasOfferBeenDisplayed(String offerId)
	{
		return (this.sessionHandler.get() != null) ? this.sessionHandler.get().hasOfferBeenDisplayed(offerId) : false;
	}

	@Override
	public Offer nextOfferDataFromListUsingFilter(ArrayList<String> filteredOfferIds)
	{
		return (this.sessionHandler.get() != null) ? this.sessionHandler.get().nextOfferDataFromListUsingFilter(filteredOfferIds) : null;
	}

	@Override
	public boolean areOffersWithCountReadyInOrder(Integer count, ArrayList<String> ids)
	{
		return (this.sessionHandler.get() != null) ? this.sessionHandler.get().areOffersWithCountReadyInOrder(count, ids) : false;
	}

	@Override
	public OfferConfig getOfferConfig()
	{
		return (this.sessionHandler.get() != null) ? this.sessionHandler.get().getOfferConfig() : null;
	}
	
	@Override
	public void activateOfferWithIndex(Offer offerToActivate, Integer offerIndex)
	{
		if (this.sessionHandler.get() != null) this.sessionHandler.get().activateOfferWithIndex(offerToActivate, offerIndex);
	}

	@Override
	public void offerWasReleasedWithIndex(Offer releasedOffer, Integer offerIndex)
	{
		if (this.sessionHandler.get() != null) this.sessionHandler.get().offerWasReleasedWithIndex(releasedOffer, offerIndex);
	}
	
}
