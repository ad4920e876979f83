package com.lanreno.media.util;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaPrefsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void webAssetsAreCopiedOnceAndDirectoriesMade() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File web = new File(folder.getRoot(), "a/web");

        assertTrue(MediaPrefs.needsCopy(app, "web"));
        assertTrue(MediaPrefs.copyAssets(app, "web", web.getPath()));
        String page = new String(Files.readAllBytes(new File(web, "index.html").toPath()), StandardCharsets.UTF_8);
        assertTrue(page.contains("<html>"));
        assertFalse(MediaPrefs.needsCopy(app, "web"));
        // A failed copy is not recorded.
        assertFalse(MediaPrefs.copyAssets(app, "missing", new File(folder.getRoot(), "m").getPath()));
        assertTrue(MediaPrefs.needsCopy(app, "missing"));

        assertTrue(MediaPrefs.ensureDirectory(new File(folder.getRoot(), "x/y/z").getPath()));
        assertTrue(new File(folder.getRoot(), "x/y/z").isDirectory());
    }
}
