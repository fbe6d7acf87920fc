/*
 * Callback the offers GUI makes once it has finished closing.
 */
package com.velteno.liboffers.partnerapi;

/**
 * Told when the GUI has finished closing.
 */
public interface OfferGuiDeactivateListener
{
    void deactivateUIComplete();
}
