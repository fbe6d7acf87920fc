// Stand-in for Google Analytics v2's service manager (an analytics service, not served here):
// dispatching just empties the queue of hits.
package com.google.analytics.tracking.android;

public class GAServiceManager {
	private static final GAServiceManager instance = new GAServiceManager();
	private int dispatchPeriod = 1800;

	public static GAServiceManager getInstance() {
		return instance;
	}

	/**
	 * Stored only; unlike GA v2, no timer dispatches.
	 */
	public void setDispatchPeriod(int seconds) {
		dispatchPeriod = seconds;
	}

	/** Sends the queued hits now. */
	public void dispatch() {
		Tracker.queued.clear();
	}
}
