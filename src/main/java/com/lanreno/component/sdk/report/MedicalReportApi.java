package com.lanreno.component.sdk.report;

/**
 * The report API.
 */
public interface MedicalReportApi {

    /** Opens the report screen for the image at path. */
    void toTemplates(String path);
}
