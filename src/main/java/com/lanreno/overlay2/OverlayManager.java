/*
 * Creates one Overlay per manager and hands it out; both getters return the same object, so the
 * view and whoever reads the list share one state.
 */
package com.lanreno.overlay2;

import android.content.Context;

/**
 * Owns the Overlay of one measure view: the view draws it and feeds it touches, the screen sets
 * the kind of shape to draw and reads the overlay list back when it renders the image.
 */
public class OverlayManager {
    private Overlay mOverlay;

    public OverlayManager(Context context) {
        mOverlay = new Overlay(context);
    }

    public Overlay getOverlay() {
        return mOverlay;
    }

    /**
     * The overlay also holds the list of overlays (getOverlayList).
     */
    public Overlay getOverlayContainer() {
        return mOverlay;
    }

    /**
     * Takes effect at the next touch that creates a shape; existing shapes keep their kind.
     */
    public void setShapeKind(ShapeDefs.ShapeKind kind) {
        mOverlay.setShapeKind(kind);
    }
}
