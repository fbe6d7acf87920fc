// Stand-in for Google Play services' AdvertisingIdClient (an ad service, not served here): one
// advertising id per process, ad tracking not limited unless a test sets limitAdTracking.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
	private static final String ID = UUID.randomUUID().toString();
	public static volatile boolean limitAdTracking;

	/**
	 * Never blocks or throws, unlike the real call, which rejects the main thread.
	 */
	public static Info getAdvertisingIdInfo(Context context) {
		return new Info(ID, limitAdTracking);
	}

	public static final class Info {
		private final String id;
		private final boolean limitAdTracking;

		public Info(String id, boolean limitAdTracking) {
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTracking;
		}
	}
}
