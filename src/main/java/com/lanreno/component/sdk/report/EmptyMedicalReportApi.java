/*
 * Null-object default: toTemplates ignores the path and opens nothing.
 */
package com.lanreno.component.sdk.report;

/**
 * Default MedicalReportApi: does nothing.
 */
public class EmptyMedicalReportApi implements MedicalReportApi {

    @Override
    public void toTemplates(String path) {
    }
}
