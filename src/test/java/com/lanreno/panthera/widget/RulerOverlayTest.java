/*
 * Checks the ruler overlays of the preview, which are a cross line, a grid, a scale bar and a
 * date. It checks that turning them on shows the views and persists across a new builder, and that
 * RulerOverlayBuilder.drawOverlays paints them into a captured picture scaled from preview size to
 * picture size. The builder finds its views by id under the parent it is given and reads
 * visibility from RulerSettings, not from the views. Pixel checks count exact colour matches, so
 * the exact pixel rendering matters.
 */
package com.lanreno.panthera.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lanreno.panthera.R;
import com.lanreno.panthera.settings.RulerSettings;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics mode makes Bitmap and Canvas draw real pixels, which the getPixel checks depend
 * on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulerOverlayTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The overlay views as the preview layout holds them. */
    private FrameLayout preview() {
        // A parent holding the four overlay views under the ids the builder looks up.
        FrameLayout parent = new FrameLayout(activity);
        View[] views = {new CrossLineView(activity, null), new GridLineView(activity, null), new ScaleBarView(activity, null), new DateView(activity, null)};
        int[] ids = {R.id.crosslineview, R.id.gridlineview, R.id.scalebarview, R.id.dateview};
        for (int i = 0; i < views.length; i++) {
            views[i].setId(ids[i]);
            parent.addView(views[i]);
        }
        return parent;
    }

    /**
     * Counts pixels exactly equal to color over the half-open box [left, right) x [top, bottom);
     * blended edge pixels do not count.
     */
    private static int countColor(Bitmap bitmap, int color, int left, int top, int right, int bottom) {
        int count = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                if (bitmap.getPixel(x, y) == color) {
                    count++;
                }
            }
        }
        return count;
    }

    private Dialog showRulerDialog(RulerOverlayBuilder builder) {
        RulerSettingsDialog dialog = builder.createSettingsDialog();
        dialog.show();
        return dialog;
    }

    @Test
    public void overlaysTurnedOnShowPersistAndAreDrawnIntoThePicture() {
        FrameLayout parent = preview();
        RulerOverlayBuilder builder = new RulerOverlayBuilder(activity, parent);
        // Before any box is ticked the stored settings keep the cross line hidden.
        assertEquals(View.GONE, parent.findViewById(R.id.crosslineview).getVisibility());

        Dialog dialog = showRulerDialog(builder);
        for (int id : new int[]{R.id.crosslinecb, R.id.gridlinecb, R.id.scalebarcb, R.id.timestampcb}) {
            ((CheckBox) dialog.findViewById(id)).performClick();
        }
        for (int id : new int[]{R.id.crosslineview, R.id.gridlineview, R.id.scalebarview, R.id.dateview}) {
            assertEquals(View.VISIBLE, parent.findViewById(id).getVisibility());
        }

        // A restart reads the store again and shows the overlays as they were left.
        MMKV.initialize(RuntimeEnvironment.getApplication());
        // A new parent and builder read the stored settings again rather than any state left in
        // the old views.
        FrameLayout restarted = preview();
        RulerOverlayBuilder again = new RulerOverlayBuilder(activity, restarted);
        for (int id : new int[]{R.id.crosslineview, R.id.gridlineview, R.id.scalebarview, R.id.dateview}) {
            assertEquals(View.VISIBLE, restarted.findViewById(id).getVisibility());
        }

        // A 400x300 picture of a 200x150 preview: every length doubles.
        again.setPreviewSize(200, 150);
        // The picture is twice the preview size on each side, so preview lengths are doubled when
        // drawn into it.
        Bitmap source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLACK);
        // drawOverlays returns a new bitmap; the source is checked below to stay all black.
        Bitmap picture = again.drawOverlays(source);
        int tomato = activity.getColor(R.color.tomato);
        // y = 150 is half of 300, the horizontal cross line; x = 200 below is half of 400, the
        // vertical one.
        assertEquals(tomato, picture.getPixel(10, 150));            // cross line, across
        assertEquals(tomato, picture.getPixel(200, 290));           // cross line, down
        // y = 200 is one grid cell of 100 preview units times the scale of 2.
        assertEquals(tomato, picture.getPixel(10, 200));            // grid: 100 units a cell
        // More than 500 tomato pixels in the top right, counting the bar and its label.
        assertTrue(countColor(picture, tomato, 210, 0, 400, 150) > 500); // scale bar, top right
        assertTrue(countColor(picture, Color.WHITE, 200, 225, 400, 300) > 20); // date, bottom right
        assertEquals(Color.BLACK, source.getPixel(10, 150));
    }

    @Test
    public void hiddenOverlaysAreLeftOutOfThePictureWhateverTheViewsShow() {
        FrameLayout parent = preview();
        RulerOverlayBuilder builder = new RulerOverlayBuilder(activity, parent);
        parent.findViewById(R.id.crosslineview).setVisibility(View.VISIBLE);
        Bitmap source = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // No preview size is set, and the cross line is hidden in the settings, so nothing is
        // drawn even though its view is VISIBLE.
        Bitmap picture = builder.drawOverlays(source);
        assertEquals(0, countColor(picture, activity.getColor(R.color.tomato), 0, 0, 100, 100));
    }

    @Test
    public void scaleBarFollowsTheCalibration() {
        // Orientation 0 and position 2 put a horizontal bar whose line crosses row 282 of a
        // 300-pixel picture.
        RulerSettings.setScaleBarVisible(true);
        RulerSettings.setScaleBarOrientation(0);
        RulerSettings.setScaleBarPosition(2);
        RulerOverlayBuilder builder = new RulerOverlayBuilder(activity, preview());
        // Preview and picture are the same size, so the scale is 1 and only the calibration
        // changes the bar length.
        builder.setPreviewSize(400, 300);
        int tomato = activity.getColor(R.color.tomato);

        Bitmap uncalibrated = builder.drawOverlays(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        // 100 units at 0.5 units a pixel: twice as long.
        builder.setUnitsPerPixel(0.5f, 0.5f);
        Bitmap calibrated = builder.drawOverlays(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        // Row 282 is one pixel high, so the tomato pixels in it give the bar length: 100 with no
        // calibration, and 200 after, since 100 units at 0.5 units a pixel is 200 pixels.
        assertEquals(100, countColor(uncalibrated, tomato, 0, 282, 400, 283));
        assertEquals(200, countColor(calibrated, tomato, 0, 282, 400, 283));
    }

    @Test
    public void itemSettingsChangeColourSizeOrientationPositionAndFont() {
        FrameLayout parent = preview();
        RulerOverlayBuilder builder = new RulerOverlayBuilder(activity, parent);

        // Grid: the row opens the item dialog and closes the list.
        Dialog rulerDialog = showRulerDialog(builder);
        rulerDialog.findViewById(R.id.layout_gridline).performClick();
        // Picking a row closes the list dialog, and the item dialog becomes the latest dialog.
        assertFalse(rulerDialog.isShowing());
        Dialog item = ShadowDialog.getLatestDialog();
        EditText width = (EditText) item.findViewById(R.id.gridwidthEdt);
        assertEquals("100", width.getText().toString());
        // Clearing the field after typing 30 leaves 30 stored, so an empty field does not
        // overwrite the setting.
        width.setText("30");
        width.setText("");
        assertEquals(30, RulerSettings.getGridLineWidth());
        ((EditText) item.findViewById(R.id.gridheightEdt)).setText("40");
        assertEquals(40, RulerSettings.getGridLineHeight());
        item.findViewById(R.id.colorpicker).performClick();
        ShadowLooper.idleMainLooper();
        // The colour picker opens as a dialog fragment under the tag "color_dialog", and its
        // swatches are tagged with their colour int.
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("color_dialog");
        picker.getDialog().getWindow().getDecorView().findViewWithTag(Color.GREEN).performClick();
        assertEquals(Color.GREEN, RulerSettings.getGridLineColor(activity));

        // Scale bar: spinners store the chosen entry; the font size is a table index.
        showRulerDialog(builder).findViewById(R.id.layout_scalebar).performClick();
        item = ShadowDialog.getLatestDialog();
        ((EditText) item.findViewById(R.id.scalelengthEdt)).setText("50");
        // Each pair is a spinner's view id and the list position clicked in the chooser it opens.
        int[][] choices = {{R.id.scalebar_orientation, 1}, {R.id.scalebar_position, 3}, {R.id.scalebar_fontsize, 3}};
        for (int[] choice : choices) {
            item.findViewById(choice[0]).performClick();
            Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice[1]);
        }
        assertEquals(50, RulerSettings.getScaleBarLength());
        assertEquals(1, RulerSettings.getScaleBarOrientation());
        assertEquals(3, RulerSettings.getScaleBarPosition());
        // Position 3 of the font size list stores 32, not 3.
        assertEquals(32, RulerSettings.getScaleBarFontSize());

        // Cross line: the centre point switch.
        showRulerDialog(builder).findViewById(R.id.layout_crossline).performClick();
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.center_coordinate)).performClick();
        assertTrue(RulerSettings.isCrossLineLocation());

        // The views took every change: a green 30x40-unit grid, a 50-unit vertical bar bottom right.
        RulerSettings.setGridLineVisible(true);
        // Both overlays are turned on directly so the picture shows the grid and bar whatever the
        // dialogs left.
        RulerSettings.setScaleBarVisible(true);
        // A 200x150 preview drawn into a 400x300 picture gives a scale of 2.
        builder.setPreviewSize(200, 150);
        Bitmap picture = builder.drawOverlays(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        // x = 60 is 30 units times 2, the first vertical grid line; y = 80 below is 40 units times
        // 2, the first horizontal one.
        assertEquals(Color.GREEN, picture.getPixel(60, 5));
        assertEquals(Color.GREEN, picture.getPixel(5, 80));
        int tomato = activity.getColor(R.color.tomato);
        // No tomato in the top 100 rows, so nothing tomato is drawn near the top and the bar is no
        // longer there.
        assertEquals(0, countColor(picture, tomato, 0, 0, 400, 100));
        // The bottom right quarter holds the vertical bar of 50 units, 100 pixels at this scale,
        // together with its label.
        assertTrue(countColor(picture, tomato, 200, 150, 400, 300) > 400);
    }
}
