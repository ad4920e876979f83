package com.lanreno.panthera.settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class RulerSettingsTest {

    @Test
    public void clearingBringsBackEveryDefault() {
        RulerSettings.setScaleBarVisible(true);
        RulerSettings.setScaleBarLength(50);
        RulerSettings.setScaleBarPosition(3);
        RulerSettings.setScaleBarFontSize(3);

        RulerSettings.clear();
        assertFalse(RulerSettings.isScaleBarVisible());
        assertEquals(100, RulerSettings.getScaleBarLength());
        assertEquals(1, RulerSettings.getScaleBarPosition());
        assertEquals(20, RulerSettings.getScaleBarFontSize());
    }
}
