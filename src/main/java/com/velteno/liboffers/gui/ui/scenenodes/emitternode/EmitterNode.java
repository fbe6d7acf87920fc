/*
 * Defines the spawn-shape enum; each emitter uses one of its three types.
 */
package com.velteno.liboffers.gui.ui.scenenodes.emitternode;

/**
 * A particle emitter node.
 */
public interface EmitterNode {
    /**
     * Where particles start: at a point, anywhere in an area, or on an area's edge
     */
    public enum EmitterType {
        ET_POINT,
        ET_AREA,
        ET_PERIMETER
    }
}
