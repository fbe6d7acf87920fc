package com.velteno.liboffers.test;

import com.googlecode.androidannotations.annotations.EBean;

/**
 * A bean that is injected into {@link InjectedIntoBean}.
 */
@EBean
public class InjectedBean
{
}
