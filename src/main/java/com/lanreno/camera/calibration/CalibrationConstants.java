/*
 * Holds a single public, mutable static name string.
 */
package com.lanreno.camera.calibration;

public class CalibrationConstants {
    public static String name = "MotiConnect";
}
