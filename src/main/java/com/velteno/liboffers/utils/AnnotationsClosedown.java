/*
 * A single-method contract; it is called when the bean's static hold should be dropped.
 */
package com.velteno.liboffers.utils;

/**
 * A bean that can release what its generated (annotations) class holds statically, so that the
 * next lookup builds it afresh.
 */
public interface AnnotationsClosedown
{
   public void annotationsClosedown();
}
