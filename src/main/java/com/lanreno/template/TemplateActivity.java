/*
 * onCreate fills six text fields from the report stored under the path, when one exists, and the
 * save button writes them back and closes the screen. save builds a new ReportData from the fields
 * plus the compressed image decoded from the same path. It then chooses between addReport and
 * updateReport by querying the store again, and finally calls notifyReportChanged for that path.
 */
package com.lanreno.template;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.lanreno.generatepdf.model.ReportData;
import com.lanreno.generatepdf.report.ReportManager;
import com.lanreno.panthera.R;

/**
 * Edits the report of the image at the "path" extra. The image path is the report's file name:
 * a saved report is read back on open, and saving adds it or updates the one already stored.
 */
public class TemplateActivity extends AppCompatActivity {

    private String mPath = null;
    private ReportManager mReportManager = null;
    private EditText mStudent, mSchool, mCountry, mCaption, mSee, mLearn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPath = getIntent().getStringExtra("path");
        // Without a path there is nothing to load or save, so the screen closes before any layout
        // is set; the return keeps the rest of onCreate from running.
        if (mPath == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_template);
        mStudent = findViewById(R.id.student);
        mSchool = findViewById(R.id.school);
        mCountry = findViewById(R.id.country);
        mCaption = findViewById(R.id.image_caption);
        mSee = findViewById(R.id.image_see);
        mLearn = findViewById(R.id.image_learn);

        mReportManager = ReportManager.getInstance(getApplicationContext());
        // Null for an image that has no saved report yet, and then the fields stay empty.
        ReportData report = mReportManager.queryReport(mPath);
        if (report != null) {
            mStudent.setText(report.getStudent());
            mSchool.setText(report.getSchool());
            mCountry.setText(report.getCountry());
            mCaption.setText(report.getImageCaption());
            mSee.setText(report.getImageSee());
            mLearn.setText(report.getImageLearn());
        }

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
                finish();
            }
        });
    }

    private void save() {
        ReportData report = new ReportData();
        report.setFileName(mPath);
        report.setStudent(mStudent.getText().toString());
        report.setSchool(mSchool.getText().toString());
        report.setCountry(mCountry.getText().toString());
        report.setImageCaption(mCaption.getText().toString());
        report.setImageSee(mSee.getText().toString());
        report.setImageLearn(mLearn.getText().toString());
        // decodeFile gives null for a missing or undecodable file, and the report is then saved
        // without image data.
        Bitmap image = BitmapFactory.decodeFile(mPath);
        if (image != null) {
            report.setData(ReportManager.compressBitmap(image));
        }

        // Checked again at save time, so a report stored since the screen opened is updated rather
        // than added a second time.
        if (mReportManager.queryReport(mPath) == null) {
            mReportManager.addReport(report);
        } else {
            mReportManager.updateReport(report, mPath);
        }
        mReportManager.notifyReportChanged(mPath);
    }
}
