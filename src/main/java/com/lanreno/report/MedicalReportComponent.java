/*
 * On build, creates a MedicalReportApiImpl over the application context and stores it in the
 * ComponentManager singleton.
 */
package com.lanreno.report;

import android.app.Application;

import com.lanreno.component.Component;
import com.lanreno.component.ComponentManager;

/**
 * @description MedicalReport Component.
 */
public class MedicalReportComponent implements Component {
    @Override
    public void onBuild(Application context) {
        ComponentManager.getInstance().setMedicalReportApi(new MedicalReportApiImpl(context));
    }
}
