// Stand-in for Google Analytics v2's Tracker (an analytics service, not served here): each view or
// event sent is printed and kept in `hits` (and queued until GAServiceManager.dispatch()).
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	/** Every hit sent, as "view <path>" or "event <category>/<action>/<label>/<value>". */
	public static final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
	static final List<String> queued = Collections.synchronizedList(new ArrayList<String>());

	private final String trackingId;
	private final Map<Integer, String> customDimensions = new HashMap<Integer, String>();
	private String appId;
	private String appName;
	private String appVersion;
	private double sampleRate = 100;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	/**
	 * Stored only: every hit is kept, where GA v2 drops hits outside the sample rate.
	 */
	public void setSampleRate(double sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	/**
	 * Kept but never added to hits, unlike GA v2.
	 */
	public void setCustomDimension(int index, String value) {
		customDimensions.put(index, value);
	}

	public void sendView(String path) {
		hit("view " + path);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		hit("event " + category + "/" + action + "/" + label + "/" + value);
	}

	private void hit(String hit) {
		System.out.println("GoogleAnalytics[" + trackingId + " " + appName + "]: " + hit);
		hits.add(hit);
		queued.add(hit);
	}
}
