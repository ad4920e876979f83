/*
 * Two enums shared by the overlay classes: DrawState, which setSelected, drawOnImage, touchUp and
 * MeasureShape.draw test to decide about handles, removal and drawing, and ShapeKind, which
 * createShape reads to pick the class of a new shape.
 */
package com.lanreno.overlay2;

/**
 * Names shared by the overlays: the drawing state of a shape and the kind of shape a new touch
 * creates.
 */
public class ShapeDefs {

    /**
     * ShapeDrawNone: nothing drawn yet. ShapeCreating: a rectangle being dragged out.
     * ShapeMidCreating: a polygon taking vertices. ShapeChanging: a corner or vertex being dragged.
     * ShapeMoving: the whole shape being dragged. ShapeSelected / ShapeUnSelect: at rest.
     */
    public enum DrawState {
        ShapeDrawNone,
        ShapeCreating,
        ShapeMidCreating,
        ShapeChanging,
        ShapeMoving,
        ShapeSelected,
        ShapeUnSelect
    }

    /**
     * Measuring rectangle (RectMeasure) or measuring polygon (PolygonMeasure).
     */
    public enum ShapeKind {
        /**
         * Any value but shape_mpolygon makes createShape build a rectangle.
         */
        shape_mrect,
        shape_mpolygon
    }
}
