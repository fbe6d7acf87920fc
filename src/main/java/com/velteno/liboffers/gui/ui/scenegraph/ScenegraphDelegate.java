/*
 * A callback that lets the requester use a node once the scenegraph has added it.
 */
package com.velteno.liboffers.gui.ui.scenegraph;

/**
 * Told when a node it asked the scenegraph to create has been added to the scene.
 */
public interface ScenegraphDelegate {
    public void OnNodeAdded(SceneNode node);
}
