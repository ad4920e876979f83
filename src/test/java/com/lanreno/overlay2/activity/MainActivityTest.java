/*
 * Runs MainActivity under Robolectric with native graphics. setUp writes a grey 640x480 picture
 * where the activity reads it, starts the activity, and keeps its MeasureImageView and the bitmap
 * its ImageView shows. Touches go to the measure view as MotionEvents, so they pass through the
 * view's mapping from view to image coordinates before reaching the overlay. shownText collects
 * the overlay's label strings, and countRed counts red pixels in a region. The button is checked
 * to return a new bitmap with the shapes drawn, leave the source picture unchanged, and use up the
 * drawn overlays.
 */
package com.lanreno.overlay2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lanreno.overlay2.R;
import com.lanreno.overlay2.ShapeDefs;
import com.lanreno.overlay2.view.MeasureImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The measuring screen: a rectangle and a polygon drawn with the finger show their metrics, and
 * the button writes them into the image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private MainActivity activity;
    private MeasureImageView measureView;
    private Bitmap picture;

    @Before
    public void setUp() throws Exception {
        // A 640x480 grey picture where MainActivity looks for it.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "DigiLab3");
        // The picture must exist before the activity is built; the last test shows that a missing
        // picture finishes the screen.
        folder.mkdirs();
        Bitmap source = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(new File(folder, "10X@_2019_03_13_13_14_48.jpg"))) {
            // PNG is lossless, so every pixel stays exactly Color.GRAY for the pixel checks below.
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        measureView = (MeasureImageView) activity.findViewById(R.id.measureimageview);
        // The original bitmap is kept so the test can check it stays unchanged and comes back
        // after the second button press.
        picture = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageview)).getDrawable()).getBitmap();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        measureView.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** The text the overlay draws on the view. */
    private List<String> shownText() {
        final List<String> texts = new ArrayList<>();
        // 320x470 is the measure view's size, as the comment in the first test states.
        Canvas recorder = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
        measureView.m_overlay.draw(recorder, null);
        return texts;
    }

    @Test
    public void drawnShapesShowTheirMeasuresAndGoIntoTheImage() {
        // The screen is 320 px wide and the picture 640: one view pixel is two image pixels.
        touch(MotionEvent.ACTION_DOWN, 20, 30);
        touch(MotionEvent.ACTION_MOVE, 70, 60);
        touch(MotionEvent.ACTION_MOVE, 120, 80);
        touch(MotionEvent.ACTION_UP, 120, 80);
        List<String> texts = shownText();
        assertTrue(texts.toString(), texts.contains("W: 200.00 px"));
        assertTrue(texts.contains("H: 100.00 px"));
        assertTrue(texts.contains("A: 20000.00 px²"));
        assertTrue(texts.contains("P: 600.00 px"));

        measureView.m_overlay.setShapeKind(ShapeDefs.ShapeKind.shape_mpolygon);
        tap(200, 100);
        tap(300, 100);
        tap(300, 200);
        assertEquals(5, shownText().size()); // the rectangle's name and metrics; the open outline has none
        tap(205, 95);                         // near the first vertex: closes it
        texts = shownText();
        assertTrue(texts.toString(), texts.contains("A: 20000.00 px²"));
        // The closed triangle has legs of 200 image px, so its area is 20000 and its perimeter is
        // 200 + 200 + 282.84 = 682.84.
        assertTrue(texts.contains("P: 682.84 px"));
        assertEquals(3, measureView.m_overlay.getOverlayList().size());

        activity.findViewById(R.id.btn).performClick();
        Bitmap drawn = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageview)).getDrawable()).getBitmap();
        assertNotSame(picture, drawn);
        assertEquals(640, drawn.getWidth());
        // View (x, y) is image ((x) * 640 / 320, (y + 125) * 480 / 720): the view is 470 high, the
        // picture shown 720 high centred on it. The rectangle's left edge runs at image x 40.
        assertEquals(Color.RED, drawn.getPixel(40, 120));
        // Image x 60 is view x 30, inside the rectangle, and only its outline is drawn, so the
        // pixel stays grey.
        assertEquals(Color.GRAY, drawn.getPixel(60, 120));
        assertTrue(countRed(drawn, 242, 140, 420, 260) > 50);  // its metrics, right of and below it
        // Image y 170 maps back to view y 130, which lies between the polygon's vertical span of
        // 100 to 200.
        assertEquals(Color.RED, drawn.getPixel(600, 170));      // polygon's right edge, view x 300
        assertEquals(Color.GRAY, picture.getPixel(40, 120));    // the picture itself is untouched
        // Nothing is drawn near the top-left corner, so that area stays free of red.
        assertEquals(0, countRed(drawn, 0, 0, 20, 20));
        // The overlays are used up: a second press gives the picture back.
        activity.findViewById(R.id.btn).performClick();
        assertEquals(picture, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageview)).getDrawable()).getBitmap());
        // Shapes drawn after that go into the image again.
        measureView.m_overlay.setShapeKind(ShapeDefs.ShapeKind.shape_mrect);
        touch(MotionEvent.ACTION_DOWN, 20, 30);
        touch(MotionEvent.ACTION_MOVE, 120, 80);
        touch(MotionEvent.ACTION_UP, 120, 80);
        activity.findViewById(R.id.btn).performClick();
        drawn = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageview)).getDrawable()).getBitmap();
        assertEquals(Color.RED, drawn.getPixel(40, 120));
        // The polygon was used up by the earlier press, so only the new rectangle is drawn.
        assertEquals(Color.GRAY, drawn.getPixel(600, 170));
    }

    @Test
    public void shapesShowOverAnImageInTheMeasureView() {
        touch(MotionEvent.ACTION_DOWN, 20, 30);
        touch(MotionEvent.ACTION_MOVE, 120, 80);
        touch(MotionEvent.ACTION_UP, 120, 80);
        // The image is set after the shape is drawn; the shape must still appear over it.
        measureView.setImageBitmap(picture);
        Bitmap shown = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        measureView.draw(new Canvas(shown));
        // The region straddles the rectangle's left edge at view x 20, between y 30 and 80.
        assertTrue(countRed(shown, 15, 35, 25, 75) > 20);
    }

    @Test
    public void aMissingPictureClosesTheScreen() {
        // The picture is deleted before the activity is built, so the start finds nothing to load.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "DigiLab3/10X@_2019_03_13_13_14_48.jpg").delete();
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
    }

    /**
     * right and bottom are exclusive. Red above 200 with green below 100 counts red shades and
     * excludes grey, whose channels are equal.
     */
    private static int countRed(Bitmap bitmap, int left, int top, int right, int bottom) {
        int count = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                int c = bitmap.getPixel(x, y);
                if (Color.red(c) > 200 && Color.green(c) < 100) {
                    count++;
                }
            }
        }
        return count;
    }
}
