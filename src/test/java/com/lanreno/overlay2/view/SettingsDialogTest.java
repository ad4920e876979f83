package com.lanreno.overlay2.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.Spinner;

import com.lanreno.overlay2.Overlay;
import com.lanreno.overlay2.Overlay2;
import com.lanreno.overlay2.R;
import com.lanreno.panthera.settings.DynamicMeasureSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The measure settings as the main screen uses them: the dialog opens on the stored values, and a
 * change is stored in DynamicMeasureSettings and restyles the drawn shapes and the new ones.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {

    @Test
    public void settingsRestyleTheMeasures() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final Overlay overlay = new Overlay(activity);
        overlay.touchDown(10, 10);
        overlay.touchMove(60, 50);
        overlay.touchUp(60, 50);
        Overlay2 drawn = overlay.getSelectedItem();

        DynamicMeasureSettings.setTextSize("24");
        DynamicMeasureSettings.setLineWidth("3");
        SettingsDialog dialog = new SettingsDialog(activity);
        dialog.setTextSize(DynamicMeasureSettings.getTextSize());
        dialog.setLineWidth(DynamicMeasureSettings.getLineWidth());
        dialog.setColorId(DynamicMeasureSettings.getColorId());
        dialog.setOnChangedListener(new SettingsDialog.OnChangedListener() {
            @Override
            public void onSettingsChanged(String textSize, String lineWidth, int colorId) {
                DynamicMeasureSettings.setTextSize(textSize);
                DynamicMeasureSettings.setLineWidth(lineWidth);
                DynamicMeasureSettings.setColorId(colorId);
                overlay.setTextSize(Float.parseFloat(textSize));
                overlay.setLineWidth(Float.parseFloat(lineWidth));
                overlay.setLineColor(colorId);
            }
        });
        dialog.show();
        ShadowLooper.idleMainLooper();
        Spinner textSizes = (Spinner) dialog.findViewById(R.id.text_size_spinner);
        Spinner lineWidths = (Spinner) dialog.findViewById(R.id.line_width_spinner);
        Button colorButton = (Button) dialog.findViewById(R.id.edit_color_show);
        assertEquals("24", textSizes.getSelectedItem());
        assertEquals("3", lineWidths.getSelectedItem());
        assertEquals(Color.RED, ((ColorDrawable) colorButton.getBackground()).getColor());

        textSizes.setSelection(5);
        ShadowLooper.idleMainLooper();
        assertEquals("32", DynamicMeasureSettings.getTextSize());
        assertEquals(32, drawn.getPaint().getTextSize(), 0);
        assertEquals(3, drawn.getPaint().getStrokeWidth(), 0);

        colorButton.performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("color");
        picker.getDialog().getWindow().getDecorView().findViewWithTag(0xFF0000FF).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0xFF0000FF, DynamicMeasureSettings.getColorId());
        assertEquals(0xFF0000FF, ((ColorDrawable) colorButton.getBackground()).getColor());
        assertEquals(0xFF0000FF, drawn.getPaint().getColor());

        // A shape drawn afterwards takes the new style too.
        overlay.touchDown(100, 100);
        overlay.touchMove(150, 150);
        overlay.touchUp(150, 150);
        Overlay2 next = overlay.getSelectedItem();
        assertEquals(0xFF0000FF, next.getPaint().getColor());
        assertEquals(3, next.getPaint().getStrokeWidth(), 0);
        assertEquals(32, next.getPaint().getTextSize(), 0);
    }
}
