/*
 * Robolectric tests of the camera-preset repository. Presets are named CameraSettings with a type;
 * they can be found by name, listed per type in insertion order and deleted. The preset named
 * "default" comes from addDefault and cannot be deleted. The current preset is looked up by the
 * name held in CameraPropertiesSettings, and falls back to "default" when that name is cleared.
 * Each test gets a fresh repository, closed afterwards.
 */
package com.lanreno.panthera.db;

import com.lanreno.panthera.model.CameraSettings;
import com.lanreno.panthera.settings.CameraPropertiesSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CameraPropertyRepositoryTest {

    private CameraPropertyRepository repository;

    @Before
    public void setUp() {
        repository = new CameraPropertyRepository();
    }

    @After
    public void tearDown() {
        repository.close();
    }

    /**
     * Builds a preset with only type and brightness set. Brightness is the value the tests read
     * back to tell presets apart.
     */
    private static CameraSettings settings(int type, int brightness) {
        CameraSettings settings = new CameraSettings();
        settings.setType(type);
        settings.setBrightness(brightness);
        return settings;
    }

    @Test
    public void presetsInsertFindDeleteAndListByType() {
        assertTrue(repository.insert("bright", settings(CameraSettings.TYPE_USB_CAMERA, 80)));
        assertTrue(repository.insert("dim", settings(CameraSettings.TYPE_USB_CAMERA, 20)));
        assertTrue(repository.insert("wifi", settings(CameraSettings.TYPE_WIFI_CAMERA, 50)));
        repository.addDefault(settings(CameraSettings.TYPE_USB_CAMERA, 60));

        assertEquals(80, repository.findByName("bright").getBrightness());
        // Names come back in the order they were added, so "default" is last because addDefault
        // ran after the inserts.
        assertEquals(Arrays.asList("bright", "dim", "default"), repository.getNamesByType(CameraSettings.TYPE_USB_CAMERA));
        assertEquals(Collections.singletonList("wifi"), repository.getNamesByType(CameraSettings.TYPE_WIFI_CAMERA));
        // An unknown type gives an empty list, not null.
        assertTrue(repository.getNamesByType(7).isEmpty());

        // The default preset refuses deletion. An existing name deletes once and returns true; a
        // second try finds nothing and returns false.
        assertFalse(repository.deleteByName("default"));
        assertTrue(repository.deleteByName("dim"));
        assertFalse(repository.deleteByName("dim"));
        assertNull(repository.findByName("dim"));
        assertEquals(Arrays.asList("bright", "default"), repository.getNamesByType(CameraSettings.TYPE_USB_CAMERA));
    }

    @Test
    public void anExistingNameIsNeverReplaced() {
        repository.addDefault(settings(CameraSettings.TYPE_USB_CAMERA, 60));
        // A second addDefault leaves the first in place, so brightness stays 60, not 10.
        repository.addDefault(settings(CameraSettings.TYPE_USB_CAMERA, 10));
        CameraSettings second = settings(CameraSettings.TYPE_USB_CAMERA, 30);
        second.setName("mine");
        // insert refuses a taken name and leaves the passed object's own name untouched.
        assertFalse(repository.insert("default", second));

        assertEquals(60, repository.findByName("default").getBrightness());
        assertEquals("mine", second.getName());
        assertEquals(Collections.singletonList("default"), repository.getNamesByType(CameraSettings.TYPE_USB_CAMERA));
    }

    @Test
    public void theCurrentPresetIsTheOneNamedInTheSettings() {
        repository.addDefault(settings(CameraSettings.TYPE_USB_CAMERA, 60));
        repository.insert("dim", settings(CameraSettings.TYPE_USB_CAMERA, 20));

        // With no name set in the settings, the current preset is the default one, at brightness
        // 60.
        assertEquals(60, repository.getCurrent().getBrightness());
        CameraPropertiesSettings.setCameraPropertiesName("dim");
        assertEquals(20, repository.getCurrent().getBrightness());
        CameraPropertiesSettings.setCameraPropertiesName("gone");
        // A stored name with no matching row gives null; it does not fall back to the default.
        assertNull(repository.getCurrent());
        // Clearing the settings brings back the default fallback.
        CameraPropertiesSettings.clear();
        assertEquals(60, repository.getCurrent().getBrightness());
    }
}
