/*
 * The names are plain strings, so a renamed or moved component class is not caught by the
 * compiler.
 */
package com.lanreno.panthera;

/**
 * Every Component that AppContext builds at the start, by class name.
 */
public class ComponentList {

    public static final String[] COMPONENTS = {
            "com.lanreno.panthera.ApiComponent",
            "com.lanreno.report.MedicalReportComponent",
            "com.lanreno.scan.QRCodeScanComponent",
            "com.lanreno.scan.AutoFinderComponent",
            "com.lanreno.file.FileTransferComponent",
    };
}
