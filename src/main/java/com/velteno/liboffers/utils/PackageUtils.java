/*
 * Finds the classes of a package. It asks the thread's context class loader for every resource URL
 * of the package path, then scans each location as a jar or as a directory tree. Class names from
 * all locations go into one sorted set, which drops duplicates, and each name is then loaded with
 * Class.forName. findClassNames recurses into subdirectories and extends the dotted package name
 * as it goes.
 */
package com.velteno.liboffers.utils;

import com.googlecode.androidannotations.annotations.EBean;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Utility methods to help with locating specific packages
 */
@EBean
public class PackageUtils
{
   /**
    * Attempts to list all the classes in the specified package
    *
    * @param packageName
    * @return
    * @throws ClassNotFoundException
    * @throws IOException
    */
   public List<Class<?>> listClassesInPackage( String packageName ) throws ClassNotFoundException, IOException
   {
      ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
      // Dots become slashes, so com.a.b is looked up as com/a/b.
      String path = packageName.replace( '.', '/' );
      final Enumeration<URL> resources = classLoader.getResources( path );
      List<String> paths = new ArrayList<String>();
      while( resources.hasMoreElements() )
      {
         // URL-decoding turns escapes such as %20 back into spaces, so the path matches the file
         // system.
         paths.add( URLDecoder.decode( resources.nextElement().getFile(), "UTF-8" ) );
      }

      Set<String> classes = new TreeSet<String>();
      for( String pathEntry : paths )
      {
         classes.addAll( findClassNames( pathEntry, packageName ) );
      }

      List<Class<?>> result = new ArrayList<Class<?>>();
      for( String className : classes )
      {
         // Any name that cannot be loaded throws ClassNotFoundException and ends the whole
         // listing.
         result.add( Class.forName( className ) );
      }
      return result;
   }

   /**
    * Collects the class names found under the given path, either inside a jar or in a directory tree
    *
    * @param path
    * @param packageName
    * @return
    * @throws IOException
    * @throws MalformedURLException
    */
   private Set<String> findClassNames( String path, String packageName ) throws MalformedURLException, IOException
   {
      Set<String> classes = new TreeSet<String>();

      // A path such as file:/x/lib.jar!/com/a is read as a jar, and the part before the ! is
      // opened as the jar URL.
      if( path.startsWith( "file:" ) && path.contains( "!" ) )
      {
         String[] parts = path.split( "!" );
         URL jar = new URL( parts[0] );
         ZipInputStream zip = null;
         try
         {
            zip = new ZipInputStream( jar.openStream() );
            while( true )
            {
               ZipEntry entry = zip.getNextEntry();
               if( entry == null )
               {
                  break;
               }
               if( entry.getName().endsWith( ".class" ) )
               {
                  // The name is cut at the first $, so Outer$Inner.class adds just Outer, and the
                  // set keeps one copy. For example, com/a/B.class becomes com.a.B.
                  String className = entry.getName().replaceAll( "[$].*", "" ).replaceAll( "[.]class", "" ).replace( '/', '.' );
                  // This is a string prefix match, so every entry whose name begins with
                  // packageName is kept, subpackages included.
                  if( className.startsWith( packageName ) )
                  {
                     classes.add( className );
                  }
               }
            }
         }
         finally
         {
            // Errors on close are swallowed, so they cannot replace the result or an exception
            // already thrown.
            if( zip != null )
            {
               try
               {
                  zip.close();
               }
               catch ( Throwable ignore )
               {
                  // Ignore exception
               }

            }
         }
      }

      // This check also runs after a jar scan; it adds names only when the path exists on disk.
      File fileDirectory = new File( path );
      if( fileDirectory.exists() )
      {
         for( File file : fileDirectory.listFiles() )
         {
            if( file.isDirectory() )
            {

               // Skip directories whose names contain a dot
               if( !file.getName().contains( "." ) )
               {
                  // Each subdirectory extends the package name, so a directory util under com.a
                  // gives com.a.util.
                  classes.addAll( findClassNames( file.getAbsolutePath(), packageName + "." + file.getName() ) );
               }
            }
            else if( file.getName().endsWith( ".class" ) )
            {
               // The six characters of .class are dropped, so Foo.class becomes packageName.Foo.
               // Unlike jar entries, Foo$Bar.class keeps its $ part here.
               classes.add( packageName + "." + file.getName().substring( 0, file.getName().length() - 6 ) );
            }
         }
      }
      return classes;
   }

}
