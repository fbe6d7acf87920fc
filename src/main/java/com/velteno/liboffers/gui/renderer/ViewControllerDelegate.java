/*
 * A one-shot callback signalling that a view controller's teardown is finished.
 */
package com.velteno.liboffers.gui.renderer;

/**
 * Told when a view controller has finished its cleanup.
 */
public interface ViewControllerDelegate {
    public void onViewControllerCleanupComplete();
}
