package com.lanreno.media.util;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaPrefsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aFailedCopyIsNotRecordedAndMissingDirectoriesAreMade() {
        Application app = RuntimeEnvironment.getApplication();

        assertFalse(MediaPrefs.copyAssets(app, "missing", new File(folder.getRoot(), "m").getPath()));
        assertTrue(MediaPrefs.needsCopy(app, "missing"));

        assertTrue(MediaPrefs.ensureDirectory(new File(folder.getRoot(), "x/y/z").getPath()));
        assertTrue(new File(folder.getRoot(), "x/y/z").isDirectory());
    }
}
