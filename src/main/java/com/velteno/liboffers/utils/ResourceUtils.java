/*
 * Reads a raw Android resource into a String using the injected context. The whole stream is
 * copied byte by byte into memory and then decoded as UTF-8. A read or decode error is logged and
 * null is returned, and the buffered stream is closed in the finally block.
 */
package com.velteno.liboffers.utils;

import android.content.Context;
import android.util.Log;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

@EBean
public class ResourceUtils
{
   /**
    * Set by ResourceUtils_ in bindContext, and it must be non-null before any read.
    */
   @RootContext
   Context context;

   /**
    * Reads a raw resource and return it as a String
    *
    * @param resourceId
    * @return
    */
   public String readRawResourceAsString( int resourceId )
   {
      String resourceData = null;
      // openRawResource throws Resources.NotFoundException for an unknown id. That call sits
      // before the try, so the exception reaches the caller.
      InputStream resourceInputStream = context.getResources().openRawResource( resourceId );
      if( resourceInputStream != null )
      {
         ByteArrayOutputStream resourceOutputStream = new ByteArrayOutputStream();

         BufferedInputStream bInputStream = null;
         try
         {
            bInputStream = new BufferedInputStream( resourceInputStream );
            int data;
            while (( data = bInputStream.read() ) != -1)
            {
               resourceOutputStream.write( data );
            }
            // Decoding waits until every byte is read, so multi-byte UTF-8 characters are never
            // split.
            resourceData = new String( resourceOutputStream.toByteArray(), "UTF-8" );
         }
         catch ( Throwable th )
         {
            Log.e( "Offers", "Unable to read raw resource " + resourceId, th );
         }
         finally
         {
            if( bInputStream != null )
            {
               try
               {
                  bInputStream.close();
               }
               catch ( Throwable ignore )
               {
                  // Ignore exception
               }
            }
         }
      }
      
      return resourceData;
   }

}
