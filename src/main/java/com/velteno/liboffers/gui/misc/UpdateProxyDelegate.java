/*
 * A single-method callback that the update proxy invokes on each tick.
 */
package com.velteno.liboffers.gui.misc;

/**
 * Asked by the {@link UpdateProxy} to update on each tick.
 */
public interface UpdateProxyDelegate {
    public void doUpdate();
}
