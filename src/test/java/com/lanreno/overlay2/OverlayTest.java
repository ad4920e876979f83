/*
 * Drives one Overlay through touchDown, touchMove and touchUp calls under Robolectric. It checks
 * which shape each gesture creates, selects or moves, the draw state that results, and the
 * measurement text the overlay draws. drag and tap build gestures from those calls. shownText
 * renders the overlay onto a canvas whose drawText only records strings, so labels can be asserted
 * without reading pixels. Each test reuses its overlay, so every gesture starts from the state the
 * earlier ones left.
 */
package com.lanreno.overlay2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.lanreno.overlay2.measure.PolygonMeasure;
import com.lanreno.overlay2.measure.RectMeasure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Touch states and hit tests of the measuring shapes, their metrics and their records.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    /**
     * JUnit makes a new instance for every test method, so each test starts with an overlay that
     * holds no shapes.
     */
    private final Overlay overlay = new Overlay(RuntimeEnvironment.getApplication());

    /**
     * Only one move is sent, so the overlay sees just the start and end points of the gesture.
     */
    private void drag(float x0, float y0, float x1, float y1) {
        overlay.touchDown(x0, y0);
        overlay.touchMove(x1, y1);
        overlay.touchUp(x1, y1);
    }

    /**
     * Down and up at one point with no move: in rectangle mode this leaves no shape, while in
     * polygon mode each tap adds a vertex or closes the outline.
     */
    private void tap(float x, float y) {
        overlay.touchDown(x, y);
        overlay.touchUp(x, y);
    }

    private List<String> shownText() {
        final List<String> texts = new ArrayList<>();
        // The 10x10 bitmap only gives the canvas a backing; drawText is overridden to collect
        // strings instead of drawing them.
        overlay.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        }, null);
        return texts;
    }

    @Test
    public void rectangleCornersMoveAndMissesMakeNewShapes() {
        drag(10, 10, 100, 80);
        Overlay2 rect = overlay.getSelectedItem();
        assertTrue(rect instanceof RectMeasure);
        assertEquals(ShapeDefs.DrawState.ShapeSelected, rect.m_eDraw);

        // Grabbing the top right corner leaves the bottom left one where it was.
        drag(98, 12, 150, 0);
        // The corner drag may swap which stored point holds which corner, so min and max compare
        // edges, not particular points.
        assertEquals(10, Math.min(rect.m_ptPoints[0].x, rect.m_ptPoints[1].x), 0);
        assertEquals(150, Math.max(rect.m_ptPoints[0].x, rect.m_ptPoints[1].x), 0);
        assertEquals(0, Math.min(rect.m_ptPoints[0].y, rect.m_ptPoints[1].y), 0);
        assertEquals(80, Math.max(rect.m_ptPoints[0].y, rect.m_ptPoints[1].y), 0);
        // 150 - 10 = 140, shown in px because no scalebar has been set.
        assertTrue(shownText().contains("W: 140.00 px"));

        // Inside the body the whole rectangle moves by the drag, step by step.
        overlay.touchDown(80, 40);
        // The moves shift the body by (5,7) and then (5,3), which totals (10,10), so the left edge
        // goes from 10 to 20 and the top from 0 to 10.
        overlay.touchMove(85, 47);
        overlay.touchMove(90, 50);
        overlay.touchUp(90, 50);
        assertEquals(20, Math.min(rect.m_ptPoints[0].x, rect.m_ptPoints[1].x), 0);
        assertEquals(10, Math.min(rect.m_ptPoints[0].y, rect.m_ptPoints[1].y), 0);

        // A touch that misses unselects it and starts a new rectangle.
        drag(300, 300, 350, 320);
        assertEquals(ShapeDefs.DrawState.ShapeUnSelect, rect.m_eDraw);
        Overlay2 second = overlay.getSelectedItem();
        // The list already holds three entries here, and the tap below must not add a fourth.
        assertEquals(3, overlay.getOverlayList().size());

        // A tap with no drag leaves nothing behind.
        tap(200, 200);
        assertNull(overlay.getSelectedItem());
        assertEquals(3, overlay.getOverlayList().size());
        assertEquals(ShapeDefs.DrawState.ShapeUnSelect, second.m_eDraw);

        // The first rectangle can be picked up again.
        overlay.touchDown(60, 40);
        assertSame(rect, overlay.getSelectedItem());
        assertEquals(ShapeDefs.DrawState.ShapeMoving, rect.m_eDraw);

        // Offsetting the overlay moves every shape.
        overlay.offset(5, -5);
        // With offset(5, -5) the left edge goes from 20 to 25 and the second rectangle's top goes
        // from 300 to 295.
        assertEquals(25, Math.min(rect.m_ptPoints[0].x, rect.m_ptPoints[1].x), 0);
        assertEquals(295, Math.min(second.m_ptPoints[0].y, second.m_ptPoints[1].y), 0);
    }

    @Test
    public void polygonClosesOnItsFirstVertexAndMeasuresInCalibratedUnits() {
        overlay.setShapeKind(ShapeDefs.ShapeKind.shape_mpolygon);
        // Half a micrometre per pixel on both axes, so lengths scale by 0.5 and areas by 0.25.
        overlay.setScalebar(new float[]{0.5f, 0.5f});
        tap(0, 0);
        tap(100, 0);
        PolygonMeasure polygon = (PolygonMeasure) overlay.getSelectedItem();
        // With two vertices a tap near the first one is just another vertex.
        tap(10, 10);
        assertEquals(3, polygon.m_nPtSize);
        assertEquals(ShapeDefs.DrawState.ShapeMidCreating, polygon.m_eDraw);
        tap(100, 100);
        tap(0, 100);
        tap(20, 20); // within 36 px of the first vertex: closes the outline
        // The closing tap adds no vertex, so the count stays at five.
        assertEquals(5, polygon.m_nPtSize);
        assertEquals(ShapeDefs.DrawState.ShapeSelected, polygon.m_eDraw);

        // A concave outline: (0,0) (100,0) (10,10) (100,100) (0,100); shoelace area 5500 px² = 1375
        // μm² at 0.5 μm a pixel, perimeter 517.83 px.
        List<String> texts = shownText();
        assertTrue(texts.toString(), texts.contains("A: 1375.00 μm²"));
        // 517.83 px times 0.5 gives 258.915, which is shown as 258.92 μm.
        assertTrue(texts.contains("P: 258.92 μm"));

        // The notch counts as inside (bounding box), a vertex grabs just that vertex.
        overlay.touchDown(70, 40);
        assertEquals(ShapeDefs.DrawState.ShapeMoving, polygon.m_eDraw);
        overlay.touchUp(70, 40);
        // Starting next to vertex 3 at (100,100) grabs only that vertex; vertex 1 keeps x 100.
        drag(98, 98, 120, 110);
        assertEquals(120, polygon.m_ptPoints[3].x, 0);
        assertEquals(110, polygon.m_ptPoints[3].y, 0);
        assertEquals(100, polygon.m_ptPoints[1].x, 0);
    }

    @Test
    public void rectangleRecordRestoresPointsStateAndStyle() {
        // The colour is set before drawing, so the next rectangle is created with it.
        overlay.setLineColor(Color.BLUE);
        drag(10, 20, 40, 60);
        RectMeasure rect = (RectMeasure) overlay.getSelectedItem();
        HashMap<String, Object> record = new HashMap<>(rect.saveRecord());

        RectMeasure copy = new RectMeasure(RuntimeEnvironment.getApplication());
        // The copy is built with only a context, so every value asserted below must come from the
        // record.
        copy.restoreRecord(record);
        assertEquals(40, copy.m_ptPoints[1].x, 0);
        assertEquals(60, copy.m_ptPoints[1].y, 0);
        assertEquals(ShapeDefs.DrawState.ShapeSelected, copy.m_eDraw);
        assertEquals(Color.BLUE, copy.getPaint().getColor());
        // The copy goes straight into the overlay list, so the next draw labels both shapes.
        overlay.getOverlayList().add(copy);
        List<String> texts = shownText();
        // Each shape's label "1" comes two strings before its height, 60 - 20 = 40 px, with one
        // string in between.
        assertEquals(2, texts.indexOf("H: 40.00 px") - texts.indexOf("1"));          // original
        assertEquals(2, texts.lastIndexOf("H: 40.00 px") - texts.lastIndexOf("1"));  // restored
        assertFalse(texts.indexOf("H: 40.00 px") == texts.lastIndexOf("H: 40.00 px"));
    }

    /** A 100 px square outline, closed with a tap near its first vertex. */
    private PolygonMeasure square() {
        // The fifth tap at (10,10) lands near (0,0) once four vertices exist, so it closes the
        // square instead of adding a vertex.
        overlay.setShapeKind(ShapeDefs.ShapeKind.shape_mpolygon);
        tap(0, 0);
        tap(100, 0);
        tap(100, 100);
        tap(0, 100);
        tap(10, 10);
        return (PolygonMeasure) overlay.getSelectedItem();
    }

    @Test
    public void polygonAreaTakesBothScales() {
        overlay.setScalebar(new float[]{0.5f, 0.25f});
        square();
        // 10000 px² times 0.5 times 0.25 gives 1250 μm²; the first shownText call only supplies
        // the failure message.
        assertTrue(shownText().toString(), shownText().contains("A: 1250.00 μm²"));
    }

    @Test
    public void polygonBodyIsHitRightAfterClosingAndMoving() {
        PolygonMeasure polygon = square();
        // Moving the square by 200 px and then touching its new centre must hit it, so the hit
        // test uses the moved outline.
        overlay.touchDown(50, 50);
        assertEquals(ShapeDefs.DrawState.ShapeMoving, polygon.m_eDraw);
        overlay.touchMove(250, 50);
        overlay.touchUp(250, 50);
        overlay.touchDown(250, 50);
        assertSame(polygon, overlay.getSelectedItem());
        assertEquals(ShapeDefs.DrawState.ShapeMoving, polygon.m_eDraw);
    }
}
