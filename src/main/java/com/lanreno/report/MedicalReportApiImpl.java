/*
 * Launches TemplateActivity for other modules, passing the given path as the "path" extra and
 * starting it from the context handed to the constructor.
 */
package com.lanreno.report;

import android.content.Context;
import android.content.Intent;

import com.lanreno.component.sdk.report.MedicalReportApi;
import com.lanreno.template.TemplateActivity;

/**
 * @description MedicalReport implementation.
 */
public class MedicalReportApiImpl implements MedicalReportApi {
    private Context mContext = null;

    public MedicalReportApiImpl(Context context) {
        mContext = context;
    }

    @Override
    public void toTemplates(String path) {
        Intent intent = new Intent(mContext, TemplateActivity.class);
        // A new task is required because the stored context may be the Application rather than an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("path", path);
        mContext.startActivity(intent);
    }
}
