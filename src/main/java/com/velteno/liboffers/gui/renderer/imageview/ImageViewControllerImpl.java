/*
 * A frame-layout view that runs the per-frame update loop for the scenegraph. Frames come from one
 * of two sources. In TIMER mode, an UpdateProxy timer calls doUpdate, which posts doFrame to the
 * UI thread. In LINKED_TO_DRAW mode, each onDraw triggers doFrame and then invalidates the view to
 * ask for the next draw. doFrame records the time, warns about long gaps, and updates the
 * scenegraph unless paused; the update hook runs after that. Changing the frame interval or update
 * method stops and restarts the proxy so the new setting takes effect.
 */
package com.velteno.liboffers.gui.renderer.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

import com.velteno.liboffers.OfferSession.OffersFrameInterval;
import com.velteno.liboffers.OfferSession.OffersUpdateMethod;
import com.velteno.liboffers.gui.misc.UpdateProxy;
import com.velteno.liboffers.gui.misc.UpdateProxyDelegate;
import com.velteno.liboffers.gui.renderer.ViewController;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.util.Date;

public class ImageViewControllerImpl extends FrameLayout implements UpdateProxyDelegate, ViewController {
	private OffersUpdateMethod updateMethod;
	private OffersFrameInterval interval;
	private double timestep;
	/**
	 * Together with previousUpdateDate, this gives the gap between the two most recent frames,
	 * which checkTimestep measures.
	 */
	private Date currentUpdateDate;
	private Date previousUpdateDate;
    private boolean paused;

	/**
	 * Null until the end of the constructor and after cleanup(); the stop and restart helpers skip
	 * it while it is null.
	 */
	private UpdateProxy updateProxy;

	public ImageViewControllerImpl(Context context) {
		super(context);

		setClipChildren(false);
		paused = false;
        setClickable(true);

		// Make sure we get overriding defaults
		setFrameInterval(OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW);
		setUpdateMethod(OffersUpdateMethod.TIMER);

		// After the two setters and this call, previousUpdateDate is non-null before any frame
		// runs checkTimestep.
		recordUpdateTime();

		updateProxy = new UpdateProxy(this, updateMethod, interval);
	}

	/**
	 * Shuts down the update proxy.
	 */
	public void cleanup() {
		updateProxy.shutdown();
		updateProxy = null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.velteno.liboffers.gui.renderer.ViewController#setPaused(boolean)
	 */
    @Override
	public void setPaused(boolean paused) {
		this.paused = paused;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.velteno.liboffers.gui.renderer.ViewController#isPaused()
	 */
	public boolean isPaused() {
		return paused;
	}

	/*
	 * (non-Javadoc)
	 * @see com.velteno.liboffers.gui.renderer.ViewController#frameInterval()
	 */
	public OffersFrameInterval frameInterval() {
		return interval;
	}

	/*
	 * (non-Javadoc)
	 * @see com.velteno.liboffers.gui.renderer.ViewController#setFrameInterval(com.velteno.liboffers.OfferSession.OffersFrameInterval)
	 */
	public void setFrameInterval(OffersFrameInterval interval) {
		// In draw-linked mode the interval is forced to LOW, whatever the caller passed.
		if (updateMethod == OffersUpdateMethod.LINKED_TO_DRAW) {
			interval = OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW;
			OffersLog.d("OffersImageViewController", "Limiting the frame interval to LOW because the update method is currently set to be linked to the draw phase");
		}
		
		if (interval != this.interval) {
			this.interval = interval;
			// The timestep in seconds is interval value / 60; for example, a value of 2 gives 1 /
			// 30 ≈ 0.0333 s.
			timestep = 1.0d / (60.0d / interval.getValue()); 

			// The running proxy is restarted so that its timer period matches the new interval.
			stopUpdateProxy();
			restartUpdateProxy();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.velteno.liboffers.gui.renderer.ViewController#updateMethod()
	 */
	public OffersUpdateMethod updateMethod() {
		return updateMethod;
	}

	/*
	 * (non-Javadoc)
	 * @see com.velteno.liboffers.gui.renderer.ViewController#setUpdateMethod(com.velteno.liboffers.OfferSession.OffersUpdateMethod)
	 */
	public void setUpdateMethod(OffersUpdateMethod method) {
		// Below API level 11 the method is forced to LINKED_TO_DRAW.
		if (!DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(11)) {
			method = OffersUpdateMethod.LINKED_TO_DRAW;
			OffersLog.d("OffersImageViewController", "Limiting the update method to be linked to the draw phase due to an older version of Android being detected");
		}
		
		if (method != updateMethod) {
			// The proxy is stopped while it still holds the old method, so the old timer is
			// cancelled before the method is switched.
			stopUpdateProxy();
			
			if (updateProxy != null) {
				updateProxy.setUpdateMethod(method);
			}

			restartUpdateProxy();

			// The field is set after the restart; the restart reads the proxy's method, not this
			// field.
			updateMethod = method;
		}
	}

	// Update
	
	void restartUpdateProxy() {
		recordUpdateTime();

		if (updateProxy != null) {
			updateProxy.startUpdating(interval);
		}
	}

	void stopUpdateProxy() {
		if (updateProxy != null) {
			updateProxy.stopUpdating();
		}
	}

	void recordUpdateTime() {
		// Shifts the latest time into the previous slot, so the pair always spans the last two
		// recordings.
		previousUpdateDate = currentUpdateDate;
		currentUpdateDate = new Date();
	}

	void checkTimestep() {
		final double toCurrentTime = (double)(currentUpdateDate.getTime() - previousUpdateDate.getTime()) / 1000.0d;
		final double expectedTimestep = 1.0d / (60.0d / interval.getValue());
		// The warning threshold is ten times the expected step. For a value of 2, the expected
		// step is 0.0333 s and the threshold is 0.333 s, so a 0.4 s gap is logged.
		final double threshold = 10.0d * expectedTimestep;
		
		if (toCurrentTime >= threshold) {
			OffersLog.publicAPI("Offers", "WARNING: Update longer than expected. [Timestep = " + toCurrentTime + ", Expected = " + expectedTimestep + ", Threshold = " + threshold + ", FrameInterval = " + interval + "]");
		}
	}

	/**
	 * Returns the timestep for the current frame interval.
	 */
	double getTimestep() {
		return timestep;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	public void onDraw(Canvas canvas) {
		// In draw-linked mode each draw pass produces one frame.
		if (this.updateMethod() == OffersUpdateMethod.LINKED_TO_DRAW) {

            if (DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(11)) {
                // post the update method
                post(new Runnable() {
                    @Override
                    public void run() {
                        doFrame();
                    }
                });
            } else {
                doFrame();
            }

		}

		super.onDraw(canvas);

		// Draw continuously
		invalidate();
	}

    public void onPause() {
    }

    public void onResume() {
    }

    /*
     * (non-Javadoc)
     * @see com.velteno.liboffers.gui.misc.UpdateProxyDelegate#doUpdate()
     */
    @Override
    public void doUpdate() {
        // Perform update request on UI thread
        post(new Runnable() {
            @Override
            public void run() {
                doFrame();
            }
        });
    }
	
	/**
	 * Performs a single frame.
	 */
	void doFrame() {
        recordUpdateTime();
        // The timing is recorded and checked even while paused; only the scenegraph update is
        // skipped.
        checkTimestep();

        if (!isPaused()) {
	        updateScenegraph();
        }
	}

	/**
	 * Performs a scenegraph and sublayer update.
	 */
	void updateScenegraph() {
		final double timestep = getTimestep();
		// The step is scaled against a 1/30 s step, so a value of 2 gives a factor of 1.0 and a
		// value of 1 gives 0.5.
		final double nominalTimestepFactor = timestep / 0.0333333333;
		
		// Any failure in the scenegraph is logged and swallowed, so the frame continues and the
		// update hook below still runs.
		try {
			Scenegraph.getInstance().update(timestep, nominalTimestepFactor);
		} catch (Throwable e) { 
			OffersLog.e("OffersImageViewController", "Failed to update scenegraph");
			e.printStackTrace(); 
		}
		
		// The hook runs after the scenegraph update, so subclasses see the state already updated
		// for this frame.
		update(timestep, nominalTimestepFactor);
	}
	
	/**
	 * Performs a layer level update used for giving sub-layers a chance to
	 * update- e.g. third party integrations.
	 */
	protected void update(double t, double nts) {
		// submods can implement this to perform modal level updating
		
		// NOTE: For our integrations to work, we need to update any third party 
		//		 stuff <i>after</i> scenegraph update. 
	}
}
