/*
 * A reflective helper that drops the static references an AndroidAnnotations generated class keeps
 * to a bean, so that the bean can be built again.
 */
package com.velteno.liboffers.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Helpers for the AndroidAnnotations generated classes.
 */
public class AnnotationUtils
{
   private AnnotationUtils() {}

   /**
    * Clears each static field of the generated class that holds the bean (its singleton
    * instance), so that the next getInstance_ makes a new bean.
    */
   public static void releaseStaticPropertiesForAnnotatedObject( Object bean, Class<?> generated )
   {
      // getDeclaredFields covers only the generated class's own fields, not inherited ones.
      for( Field field : generated.getDeclaredFields() )
      {
         int modifiers = field.getModifiers();
         // Only static, non-final, reference-typed fields can hold the bean and be overwritten.
         // Writing a static final field by reflection would throw.
         if( Modifier.isStatic( modifiers ) && !Modifier.isFinal( modifiers ) && !field.getType().isPrimitive() )
         {
            try
            {
               field.setAccessible( true );
               // This is an identity test: only a field pointing at this exact bean is cleared,
               // and other statics keep their values.
               if( field.get( null ) == bean )
               {
                  field.set( null, null );
               }
            }
            catch( IllegalAccessException e )
            {
               // A failure is only logged, and the loop goes on with the remaining fields.
               OffersLog.e( "Offers", "Unable to release " + field.getName() + " of " + generated.getName() );
            }
         }
      }
   }
}
