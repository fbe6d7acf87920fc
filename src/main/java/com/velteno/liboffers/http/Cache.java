package com.velteno.liboffers.http;

import android.content.Context;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.Date;

/**
 * Caches data on the file storage directly. The only (main/public) API methods are about storing/removing an object (ie Serializable object)
 * with a human readable string set as the ID.
 */
@EBean
public class Cache
{
  @RootContext
  Context context;
  
  /**
   * Retrieves an item from the cache which matches the given ID. Can be safely called (ie it will not throw an exception if the object doesn't exist).
   */
  public Object getCacheItemForId(String id)
  {
    // Only null and empty IDs are rejected; any other string is matched as a substring of stored
    // IDs, so a short ID can return another entry's object.
    if( id == null || id.isEmpty() )
    {
      throw new IllegalArgumentException("Bad ID");
    }
    Object cacheItem = null;
    // Null here means no file matched, which yields a null result rather than an exception.
    File file = getFileForId(id);
    if( file != null && file.canRead() )
    {
      FileInputStream fstream = null;
      // Every read failure is printed and swallowed, so callers see null for a missing, unreadable
      // or corrupt entry alike.
      try
      {
        fstream = new FileInputStream(file);
        ObjectInputStream stream = new ObjectInputStream(fstream);
        cacheItem = stream.readObject();
      }
      catch( FileNotFoundException e )
      {
        e.printStackTrace();
      }
      catch( StreamCorruptedException e )
      {
        e.printStackTrace();
      }
      catch( IOException e )
      {
        e.printStackTrace();
      }
      catch( ClassNotFoundException e )
      {
        e.printStackTrace();
      }
      finally
      {
        // Closing the file stream is enough; the ObjectInputStream holds no other resource of its
        // own.
        if( fstream != null )
        {
          try
          {
            fstream.close();
          }
          catch( IOException e )
          {
            e.printStackTrace();
          }
        }
      }
    }
    return cacheItem;
  }

  /**
   * Puts the provided object into the cache, with the expiry date and ID provided too.
   * @param id The ID to reference the object.
   * @param object The Serializable object to store.
   * @param expiryDate The date this object is supposed to "expire".
   */
  public void putCacheItemForId(String id, Serializable object, Date expiryDate)
  {
    if( id == null || id.isEmpty() )
    {
      throw new IllegalArgumentException("Bad ID");
    }
    if( object == null )
    {
      throw new IllegalArgumentException("Null object");
    }
    // A new expiry gives a new file name, so earlier files for the same ID are removed first so
    // that the next read finds only this one.
    File oldFile = getFileForId(id);
    while( oldFile != null && oldFile.delete() )
    {
      oldFile = getFileForId(id);
    }
    File file = getFileForIdAndExpiry(id, expiryDate);

    // Write the file and save it out to disk...
    ObjectOutputStream stream = null;
    try
    {
      FileOutputStream fstream = new FileOutputStream(file);
      stream = new ObjectOutputStream(fstream);
      stream.writeObject(object);
      // The sync forces the bytes to disk before close, so a crash right after a put does not
      // leave a truncated entry.
      fstream.getFD().sync();
    }
    catch( FileNotFoundException e )
    {
      e.printStackTrace();
    }
    catch( IOException e )
    {
      e.printStackTrace();
    }
    finally
    {
      // If the ObjectOutputStream constructor threw, stream is still null and the FileOutputStream
      // is not closed here.
      if( stream != null )
      {
        try
        {
          stream.close();
        }
        catch( IOException e )
        {
        }
      }
    }
  }
  
  /**
   * Removes all items from the cache.
   */
  public void clearCacheOfAllItems()
  {
    File cacheDir = context.getCacheDir();
    String[] names = cacheDir.list(new FilenameFilter() {
      
      @Override
      public boolean accept(File dir, String filename)
      {
        // Only names holding the "ptocache_" marker are removed, leaving other files in the app
        // cache directory alone.
        boolean isCacheFile = filename.contains("ptocache_");
        return isCacheFile;
      }
    });
    // File.list returns null when the cache directory cannot be listed.
    for( String name : names )
    {
      File file = new File(cacheDir+"/"+name);
      file.delete();
    }
  }

  /**
   * Can clear a subset of the cache, with the constraint that the cache items must have an expiry date. Cache items are cleared
   * if they have an expiry date on or before the provided date.
   */
  public void clearCacheOfAllItemsExpiringBefore(final Date date)
  {
    File cacheDir = context.getCacheDir();
    String[] names = cacheDir.list(new FilenameFilter() {
      
      @Override
      public boolean accept(File dir, String filename)
      {
        boolean isCacheFileAndHasExpiryBeforeDate = false; // start with the premise that we're not valid
        
        // Names follow ptocache_ID_-_TIME, so the text after the first "_-_" is the expiry in
        // milliseconds; for example "ptocache_offers_-_1000" expires at 1000.
        if( filename.contains("ptocache_") )
        {
          // check its expiry date
          int expiryIndex = filename.indexOf("_-_");
          // Files with no "_-_" have no expiry and are never removed by this method.
          if( expiryIndex != -1 )
          {
            String expiry = filename.substring(expiryIndex+"_-_".length(), filename.length());
            Long expiryLong = null;
            try
            {
              // An ID that itself contains "_-_" pushes extra text into the expiry part, which
              // fails to parse and keeps the file.
              expiryLong = new Long(expiry);
            }
            catch( NumberFormatException e )
            {
              return isCacheFileAndHasExpiryBeforeDate;
            }
            Long proposedDate = date.getTime();
            // The comparison is inclusive: an expiry equal to the given date counts as expired.
            isCacheFileAndHasExpiryBeforeDate = (expiryLong!=null && expiryLong<=proposedDate);
          }
        }
        return isCacheFileAndHasExpiryBeforeDate;
      }
    });
    
    for( String name : names )
    {
      File file = new File(cacheDir+"/"+name);
      file.delete();
    }
  }

  
  /**
   * Returns the first cache file whose ID part contains the given ID, or null when none match or
   * the directory cannot be listed.
   */
  private File getFileForId(final String id)
  {
    File cacheDir = context.getCacheDir();
    String[] names = cacheDir.list(new FilenameFilter()
    {
      
      @Override
      public boolean accept(File dir, String filename)
      {
        boolean isCacheFileAndHasCorrectId = false;
        
        // check its ID
        int expiryIndex = filename.indexOf("_-_");
        if( expiryIndex != -1 )
        {
          // The ID part still carries the "ptocache_" prefix, so it is compared with the prefixed
          // ID.
          String fileID = filename.substring(0, expiryIndex);
          if( fileID.equals("ptocache_" + id) )
          {
            isCacheFileAndHasCorrectId = true;
          }
        }
        return isCacheFileAndHasCorrectId;
      }
    });
    
    File file;
    // When several files match, the order of File.list decides which one wins, and that order is
    // not specified.
    if( names != null && names.length > 0 )
    {
      file = new File(cacheDir+"/"+names[0]);
    }
    else
    {
      file = null;
    }
    return file;
  }
 
  /**
   * Fetches a file (which represents the on disk cache object for you to create/write to/etc)
   * 
   * The convention is:
   * 
   * ptocache_ID_-_TIME
   * 
   * Where TIME is a Long (ex getTime method) and denotes the time representation of the expiry. And ptocache_ID is simply the ID of the object.
   */
  private File getFileForIdAndExpiry(String id, Date expiryDate)
  {
    // An expiry is required so every stored file carries the "_-_TIME" suffix the clearing and
    // lookup code rely on.
    if( expiryDate == null )
    {
      throw new IllegalArgumentException("No expiry set");
    }
    if( id == null || id.isEmpty() )
    {
      throw new IllegalArgumentException("No ID set");
    }
    File cacheDir = context.getCacheDir();
    // The ID goes into the file name unchanged, so it must be valid as a file name and must not
    // contain path separators.
    File file = new File(cacheDir.getPath()+"/ptocache"+"_"+id+"_-_"+expiryDate.getTime());

    return file;
  }
}
