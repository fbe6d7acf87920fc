package com.velteno.liboffers.gui.bubblegui.ui;

/**
 * Marks the view the bubbles are drawn in (a layout may hold one with the id "VeltenoBubbleView").
 */
public interface BubbleView {
}
