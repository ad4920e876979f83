/*
 * Robolectric test that a report template is saved, read back and updated by image path. open()
 * asks the medical report API to go to templates for a path, checks that the started activity is
 * TemplateActivity, and builds it from that intent. The test writes a small PNG into a temporary
 * folder, fills the student, caption and "see" fields and saves. It then queries ReportManager by
 * the same path, reopens the template to see the stored values, and saves a changed caption.
 */
package com.lanreno.template;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.lanreno.component.ComponentManager;
import com.lanreno.generatepdf.model.ReportData;
import com.lanreno.generatepdf.report.ReportManager;
import com.lanreno.panthera.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TemplateActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TemplateActivity open(Application app, String path) {
        ComponentManager.getInstance().getMedicalReportApi().toTemplates(path);
        // getNextStartedActivity() takes the intent off Robolectric's queue and returns null if
        // toTemplates started nothing, in which case the next line throws.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(TemplateActivity.class, started).setup().get();
    }

    private static EditText field(TemplateActivity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    @Test
    public void reportIsSavedReadBackAndUpdated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File image = new File(folder.getRoot(), "cells.png");
        FileOutputStream out = new FileOutputStream(image);
        // A real 4x4 PNG, so the path given to the template names an existing image file.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        String path = image.getAbsolutePath();
        ReportManager reports = ReportManager.getInstance(app);
        // No report exists for this path before the first save.
        assertNull(reports.queryReport(path));

        TemplateActivity activity = open(app, path);
        field(activity, R.id.student).setText("Ana");
        field(activity, R.id.image_caption).setText("Onion cells");
        field(activity, R.id.image_see).setText("walls");
        activity.findViewById(R.id.save).performClick();
        // Saving finishes the template activity.
        assertTrue(activity.isFinishing());

        ReportData saved = reports.queryReport(path);
        assertEquals("Ana", saved.getStudent());
        assertEquals("Onion cells", saved.getImageCaption());
        assertEquals("walls", saved.getImageSee());
        assertNotNull(saved.getData());

        // Opening again shows the stored report; saving again replaces it.
        activity = open(app, path);
        assertEquals("Onion cells", field(activity, R.id.image_caption).getText().toString());
        field(activity, R.id.image_caption).setText("Onion skin");
        activity.findViewById(R.id.save).performClick();
        // The second save replaces the stored caption for the same path and keeps the student
        // entered the first time.
        assertEquals("Onion skin", reports.queryReport(path).getImageCaption());
        assertEquals("Ana", reports.queryReport(path).getStudent());
    }
}
