/*
 * Two empty AndroidAnnotations beans, one injected into the other, to exercise @Bean injection.
 */
package com.velteno.liboffers.test;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;

/**
 * A bean that gets an {@link InjectedBean} injected.
 */
@EBean
public class InjectedIntoBean
{
    /**
     * The generated subclass fills this field, not this class's own code.
     */
    @Bean
    InjectedBean injectedBean;
}
