/*
 * Walks ImageTransferSettings.combineMode through a sequence of flip and mirror toggles and
 * resets, each call combined with the mode left by the one before. The sequence goes normal →
 * mirror → mirror+flip → mirror → normal, then the same in the other order. getMode at the end
 * agrees with the last combined result.
 */
package com.lanreno.panthera.settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lanreno.panthera.settings.ImageTransferSettings.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImageTransferSettingsTest {

    @Test
    public void flipAndMirrorCombineAndResetOneAtATime() {
        assertEquals(MODE_MIRROR, combineMode(MODE_MIRROR));
        assertEquals(MODE_MIRROR_FLIP, combineMode(MODE_FLIP));
        assertEquals(MODE_MIRROR, combineMode(MODE_FLIP_RESET));
        assertEquals(MODE_NORMAL, combineMode(MODE_MIRROR_RESET));
        assertEquals(MODE_FLIP, combineMode(MODE_FLIP));
        assertEquals(MODE_MIRROR_FLIP, combineMode(MODE_MIRROR));
        assertEquals(MODE_FLIP, combineMode(MODE_MIRROR_RESET));
        assertEquals(MODE_NORMAL, combineMode(MODE_FLIP_RESET));
        // Eight calls leave both flags cleared, so the mode read back is normal.
        assertEquals(MODE_NORMAL, getMode());
    }

}
