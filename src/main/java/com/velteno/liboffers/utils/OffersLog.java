package com.velteno.liboffers.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log where each level can be switched off per call.
 */
public class OffersLog
{
   /**
    * Private constructor since this is a utility class.
    */
   private OffersLog() {}


   /**
    * Public api logging method
    *
    * @param tag
    * @param message
    * @return See the 'Log' class for return value meanings
    */
   public static int publicAPI( String tag, String message )
   {
      return Log.i( tag, message );
   }


   /**
    *
    * @param tag
    * @param message
    * @return See the 'Log' class for return value meanings
    */
   public static int v( String tag, String message )
   {
      // Verbose output is off unless a caller passes enabled as true.
      return v( tag, message, false, false );
   }
   /**
    *
    * @param tag
    * @param message
    * @param enabled
    * @return See the 'Log' class for return value meanings
    */
   public static int v( String tag, String message, boolean enabled )
   {
      return v( tag, message, enabled, false );
   }
   /**
    *
    * @param tag
    * @param message
    * @param enabled
    * @param includeThreadDebug
    * @return See the 'Log' class for return value meanings
    */
   public static int v( String tag, String message, boolean enabled, boolean includeThreadDebug )
   {
      // When includeThreadDebug is set, the current thread's description is put in front of the
      // message.
      if( enabled )
      {
         return Log.v( tag, ( includeThreadDebug ? Thread.currentThread().toString() + " " + message : message ) );
      }
      else
      {
         return 0; // 0 indicates nothing was logged
      }
   }


   /**
    *
    * @param tag
    * @param message
    * @return See the 'Log' class for return value meanings
    */
   public static int d( String tag, String message )
   {
      // Debug output is off unless a caller passes enabled as true.
      return d( tag, message, false, false );
   }
   /**
    *
    * @param tag
    * @param message
    * @param enabled
    * @return See the 'Log' class for return value meanings
    */
   public static int d( String tag, String message, boolean enabled )
   {
      return d( tag, message, enabled, false );
   }
   /**
    *
    * @param tag
    * @param message
    * @param enabled
    * @param includeThreadDebug
    * @return See the 'Log' class for return value meanings
    */
   public static int d( String tag, String message, boolean enabled, boolean includeThreadDebug )
   {
      if( enabled )
      {
         return Log.d( tag, ( includeThreadDebug ? Thread.currentThread().toString() + " " + message : message ) );
      }
      else
      {
         return 0; // 0 indicates nothing was logged
      }
   }


   /**
    *
    * @param tag
    * @param message
    * @return See the 'Log' class for return value meanings
    */
   public static int i( String tag, String message )
   {
      // Info output is off unless a caller passes enabled as true.
      return i( tag, message, false, false );
   }
   /**
    *
    * @param tag
    * @param message
    * @param enabled
    * @return See the 'Log' class for return value meanings
    */
   public static int i( String tag, String message, boolean enabled )
   {
      return i( tag, message, enabled, false );
   }
   /**
    *
    * @param tag
    * @param message
    * @param enabled
    * @param includeThreadDebug
    * @return See the 'Log' class for return value meanings
    */
   public static int i( String tag, String message, boolean enabled, boolean includeThreadDebug )
   {
      if( enabled )
      {
         return Log.i( tag, ( includeThreadDebug ? Thread.currentThread().toString() + " " + message : message ) );
      }
      else
      {
         return 0; // 0 indicates nothing was logged
      }
   }


   /**
    *
    * @param tag
    * @param message
    * @return See the 'Log' class for return value meanings
    */
   public static int w( String tag, String message )
   {
      // Warning output is off unless a caller passes enabled as true.
      return w( tag, message, false, false );
   }
   /**
    *
    * @param tag
    * @param message
    * @param enabled
    * @return See the 'Log' class for return value meanings
    */
   public static int w( String tag, String message, boolean enabled )
   {
      return w( tag, message, enabled, false );
   }
   /**
    *
    * @param tag
    * @param message
    * @param enabled
    * @param includeThreadDebug
    * @return See the 'Log' class for return value meanings
    */
   public static int w( String tag, String message, boolean enabled, boolean includeThreadDebug )
   {
      if( enabled )
      {
         return Log.w( tag, ( includeThreadDebug ? Thread.currentThread().toString() + " " + message : message ) );
      }
      else
      {
         return 0; // 0 indicates nothing was logged
      }
   }


   /**
    *
    * @param tag
    * @param message
    * @return See the 'Log' class for return value meanings
    */
   public static int e( String tag, String message )
   {
      // Unlike the other levels, errors are logged by default.
      return e( tag, message, true, false );
   }
   /**
    *
    * @param tag
    * @param message
    * @param enabled
    * @return See the 'Log' class for return value meanings
    */
   public static int e( String tag, String message, boolean enabled )
   {
      return e( tag, message, enabled, false );
   }
   /**
    *
    * @param tag
    * @param message
    * @param enabled
    * @param includeThreadDebug
    * @return See the 'Log' class for return value meanings
    */
   public static int e( String tag, String message, boolean enabled, boolean includeThreadDebug )
   {
      // Returns 0 when disabled; otherwise returns the value from Log.e.
      if( enabled )
      {
         return Log.e( tag, ( includeThreadDebug ? Thread.currentThread().toString() + " " + message : message ) );
      }
      else
      {
         return 0; // 0 indicates nothing was logged
      }
   }

}
