/*
 * Supplies a device identifier and an advertising identifier from one Android context. getUuid
 * works out the identifier on first use from the system ANDROID_ID, falls back to a random hex
 * value, and keeps the result for later calls. advertisingIdentifier asks Google Play Services
 * again on every call and returns null when the lookup fails or the user limits ad tracking.
 */
package com.velteno.liboffers.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import java.math.BigInteger;
import java.security.SecureRandom;

@EBean(scope = Scope.Singleton)
public class UuidUtils
{
   public static final String LOG_TAG = "Offers";

   @RootContext
   Context context;

   String uuid;

   String advertisingId;

   private String resolveUuid()
   {

      String uuid = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );
      // A null value, a value shorter than 15 characters, or this listed value each trigger the
      // random fallback.
      if( uuid == null || uuid.equals( "9774d56d682e549c" ) || uuid.length() < 15 )
      {
         // Generate a UUID as a secure random number (BigInteger) in hex.
         SecureRandom random = new SecureRandom();
         // This gives 64 random bits as non-negative hex, so at most 16 digits. Leading zeros are
         // dropped, so the value can be shorter.
         uuid = new BigInteger( 1 * 64, random ).toString( 16 );
      }

      return uuid;
   }


   public String getUuid()
   {
      // Resolved once per instance; the singleton wrapper UuidUtils_ makes this once per process.
      if( uuid == null )
      {
         uuid = resolveUuid();
      }

      return uuid;
   }

   public String advertisingIdentifier()
   {
      // Fetched again on every call
      cacheAdvertisingIdentifier();
      return advertisingId;
   }

   public void cacheAdvertisingIdentifier()
   {
      // Cleared first, so a failed or limited lookup leaves null rather than an older id.
      advertisingId = null;

      AdvertisingIdClient.Info adInfo = null;
      try {
         // getAdvertisingIdInfo blocks and must not run on the main thread. A failure there, or
         // missing Play Services, is caught below and logged.
         adInfo = AdvertisingIdClient.getAdvertisingIdInfo( context );
      } catch (Throwable th) {
         Log.w( LOG_TAG, "Failed to obtain advertiser id from Google Play Services: " + th );
      }
      if (adInfo != null) {
         if ( !adInfo.isLimitAdTrackingEnabled() ) {
            advertisingId = adInfo.getId();
            Log.d( LOG_TAG, "Advertising id: " + advertisingId);
         }
         else {
            // Limit ad tracking is enabled
            Log.d( LOG_TAG, "Advertising id disabled");
         }
      }
   }

}
