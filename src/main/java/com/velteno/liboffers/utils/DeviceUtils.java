/*
 * Static helpers that read device, display and package facts from Android system services and
 * Build constants, mostly to build strings and flags. Screen size is measured once and kept in the
 * shared static cachedScreenBounds. screenbounds fills it, screenBoundsString reads through it,
 * and clearCacheData empties it so the next call measures again. Package lookups fall back to a
 * default and log through OffersLog instead of throwing.
 */
package com.velteno.liboffers.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class DeviceUtils
{
   /**
    * Shared by every caller, whatever context they pass; null means not yet measured. Rotating the
    * device does not refresh it until clearCacheData runs.
    */
   private static RectF cachedScreenBounds = null;

   private DeviceUtils() {}

   /**
    * For example, apiLevel 13 on a device at SDK 16 gives true.
    */
   public static boolean isRunningOnDeviceWithMinimumAPILevel( int apiLevel )
   {
      return ( Build.VERSION.SDK_INT >= apiLevel );
   }

   public static boolean UIInterfaceOrientationIsLandscape( int screenOrientation )
   {
      return ( screenOrientation == Configuration.ORIENTATION_LANDSCAPE );
   }

   /**
    * Only the rotation of the default display decides the result. 90 or 270 degrees map to
    * landscape and 0 or 180 to portrait, whatever the device's natural orientation is.
    */
   public static int screenOrientation( Context context )
   {
      WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
      Display display = wm.getDefaultDisplay();

      if ( ( display.getRotation() == Surface.ROTATION_90 ) || ( display.getRotation() == Surface.ROTATION_270 ) ) // Landscape
      {
         return Configuration.ORIENTATION_LANDSCAPE;
      }
      else // Portrait
      {
         return Configuration.ORIENTATION_PORTRAIT;
      }
   }

   public static RectF screenbounds( Context context )
   {
      // The first measurement is returned even when a later call passes a different context or the
      // device has rotated.
      if ( cachedScreenBounds != null )
      {
         return cachedScreenBounds;
      }
      else
      {
         WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
         Display display = wm.getDefaultDisplay();
         Point size = new Point();
         // getSize exists from API 13; older devices use the separate width and height getters.
         if ( isRunningOnDeviceWithMinimumAPILevel( Build.VERSION_CODES.HONEYCOMB_MR2 ) ) // Minimum API 13
         {
            display.getSize( size );
         }
         else // API below 13
         {
            size.x = display.getWidth();
            size.y = display.getHeight();
         }

         // The origin is fixed at 0,0, so width() and height() equal the pixel size, for example
         // 1080 by 1920.
         cachedScreenBounds = new RectF( 0, 0, size.x, size.y );
         return cachedScreenBounds;
      }
   }

   public static String screenBoundsString( Context context )
   {
      final RectF screenBounds = DeviceUtils.screenbounds( context );
      // The floats are truncated to int, so the string reads 1080x1920 rather than 1080.0x1920.0.
      final Integer deviceWidth = (int) screenBounds.width();
      final Integer deviceHeight = (int) screenBounds.height();
      return deviceWidth + "x" + deviceHeight;
   }

   public static String deviceUname( Context context )
   {
      String uname;
      uname = "android;manufacturer=" + Build.MANUFACTURER + ";model=" + Build.MODEL
         + ";api=" + Build.VERSION.SDK_INT;
      return uname;
   }

   public static String getApplicationName( Context context )
   {
      final PackageManager pm = context.getPackageManager();
      // The package name is the default. It is kept when the lookup fails or when the name field
      // is null or empty.
      String result = context.getPackageName();
      try
      {
         final ApplicationInfo applicationInfo = pm.getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA );
         if ( applicationInfo.name != null && !applicationInfo.name.isEmpty() )
         {
            result = applicationInfo.name;
         }

      }
      catch ( final PackageManager.NameNotFoundException e )
      {
         OffersLog.e( "Offers", "Unable to get app name from package - " + e.getLocalizedMessage() );
      }

      return result;
   }

   public static String getApplicationVersion( Context context )
   {
      // This stays null if the package lookup fails, so callers can receive null.
      String versionName = null;

      PackageManager packageManager = context.getPackageManager();
      try
      {
         PackageInfo info = packageManager.getPackageInfo( context.getPackageName(), 0 );
         versionName = info.versionName;
      }
      catch ( PackageManager.NameNotFoundException e )
      {
         OffersLog.e( "Offers", "Unable to get app version from package - " + e.getLocalizedMessage() );
      }

      return versionName;
   }

   public static Boolean isRetinaDisplay( Context context )
   {
      DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
      // True only when density is within 0.001 of 2.0, so a screen at 1.5 or 3.0 gives false.
      return Math.abs( displayMetrics.density - 2.0f ) < 0.001f;
   }

   public static Boolean isRunningOnTabletDevice( Context context )
   {
      DisplayMetrics dm = context.getResources().getDisplayMetrics();
      float density = dm.density;

      // Protect against erroneous density
      if ( density < 0.5f ) {
         // For example, a reported density of 0 would otherwise give infinite dp sizes in the
         // divisions below.
         density = 0.5f;
      }

      float dpWidth = dm.widthPixels / density;
      float dpHeight = dm.heightPixels / density;

      // A tablet is larger than 640x480 dp in its current orientation
      if ( dpWidth > dpHeight )
      {
         return dpWidth > 640.0f && dpHeight > 480.0f;
      }
      else
      {
         return dpWidth > 480.0f && dpHeight > 640.0f;
      }
   }

   public static float contentScaleFactor( Context context )
   {
      // Density is the dp-to-pixel ratio, so 2.0 means one dp spans two pixels.
      return context.getResources().getDisplayMetrics().density;
   }

   public static boolean deviceSupportsWebP( Context context )
   {
      // WebP is treated as supported from API 14
      return DeviceUtils.isRunningOnDeviceWithMinimumAPILevel( Build.VERSION_CODES.ICE_CREAM_SANDWICH );
   }

   /**
    * Clears the caches managed by this class.
    */
   public static void clearCacheData()
   {
      // Only the screen bounds are cached, so this is the single reset. The next screenbounds call
      // measures the display again.
      cachedScreenBounds = null;
   }


}
