/*
 * Opens the SQLite database that holds calibrations and saved-image records, taking its path from
 * CalibrationDbConfig's default config each time a helper is built. When the database is first
 * created, it makes the calibration and calibration_image tables and inserts one selected default
 * row. CalibrationDao and CalibrationImageStore each create their own instance of this helper.
 */
package com.lanreno.calibration.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanreno.calibration.CalibrationDbConfig;
import com.lanreno.calibration.DbConfig;

import java.io.File;

/**
 * Opens the database that CalibrationDbConfig's default config names (CalibrationDbConfig's
 * default name in the app's database folder while none is set).
 */
class CalibrationDbHelper extends SQLiteOpenHelper {

    static final String TABLE_CALIBRATION = "calibration";
    static final String TABLE_IMAGE = "calibration_image";

    CalibrationDbHelper(Context context) {
        super(context, databasePath(CalibrationDbConfig.getDefaultConfig()), null,
                CalibrationDbConfig.DEFAULT_DB_VERSION);
    }

    /**
     * A bare name makes SQLiteOpenHelper use the app's own database folder, while a directory
     * produces a full path. For example, directory "dir" and name "cal.db" give "dir/cal.db".
     */
    private static String databasePath(DbConfig config) {
        if (config == null) {
            return CalibrationDbConfig.DEFAULT_DB_NAME;
        }
        if (config.getDirectory() == null) {
            return config.getName();
        }
        // The folder is created before the file is opened inside it; the result of mkdirs is not
        // checked.
        config.getDirectory().mkdirs();
        return new File(config.getDirectory(), config.getName()).getPath();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All measurements are TEXT columns, matching CaliBeen's string fields. Only name in the
        // calibration table and path in the image table are NOT NULL.
        db.execSQL("CREATE TABLE " + TABLE_CALIBRATION + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT NOT NULL, object TEXT, unit TEXT, length TEXT, width TEXT, height TEXT,"
                + " pix_x TEXT, pix_y TEXT, selected TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_IMAGE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " path TEXT NOT NULL, name TEXT, object TEXT, unit TEXT, width TEXT, height TEXT,"
                + " pix_x TEXT, pix_y TEXT)");

        // The current calibration until the user makes one: the 10X objective at one micron a
        // pixel, so that getCalibration always has one.
        ContentValues values = new ContentValues();
        values.put("name", "Default");
        values.put("object", "10X");
        values.put("unit", "\u00b5m");
        values.put("length", "100");
        values.put("width", "1920");
        values.put("height", "1080");
        values.put("pix_x", "1");
        values.put("pix_y", "1");
        // This is the same "true" literal that CalibrationDao matches on when it looks for the
        // current calibration.
        values.put("selected", "true");
        db.insert(TABLE_CALIBRATION, null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
