/*
 * Reads and writes the calibration table through CalibrationDbHelper, mapping each row to a
 * CaliBeen using the column order fixed in COLUMNS. Writes that change the selection (inserting a
 * selected calibration, or setCurrent) first clear every selected row inside the same transaction,
 * so the table keeps at most one "true". The selected column only ever receives the literal
 * strings "true" or "false" from here. Each instance owns its own helper and must be released with
 * close.
 */
package com.lanreno.calibration.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanreno.calibration.model.CaliBeen;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved calibrations. At most one row is selected ("true"): the current calibration.
 */
public class CalibrationDao {

    private static final String TABLE = CalibrationDbHelper.TABLE_CALIBRATION;
    /**
     * Order matters: read maps column indexes 0 to 9 in exactly this order, so the two must change
     * together.
     */
    private static final String COLUMNS = "id, name, object, unit, length, width, height, pix_x, pix_y, selected";
    private static final String TRUE = "true";
    private static final String FALSE = "false";

    private final CalibrationDbHelper mHelper;

    public CalibrationDao(Context context) {
        mHelper = new CalibrationDbHelper(context);
    }

    /**
     * Adds the calibration and returns its row id (-1 on failure). A selected one becomes the only
     * selected row.
     */
    public long insert(CaliBeen info) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Clearing and inserting share one transaction, so if the insert throws, the cleared
        // selection is rolled back as well.
        db.beginTransaction();
        try {
            if (TRUE.equals(info.getSelected())) {
                clearSelected(db);
            }
            ContentValues values = new ContentValues();
            values.put("name", info.getName());
            values.put("object", info.getObject());
            values.put("unit", info.getUnit());
            values.put("length", info.getLength());
            values.put("width", info.getWidth());
            values.put("height", info.getHeight());
            values.put("pix_x", info.getPixX());
            values.put("pix_y", info.getPixY());
            // Any selected value other than "true", including null, is stored as "false".
            values.put("selected", TRUE.equals(info.getSelected()) ? TRUE : FALSE);
            // SQLiteDatabase.insert reports failure as -1 instead of throwing, and that value is
            // returned as is.
            long id = db.insert(TABLE, null, values);
            db.setTransactionSuccessful();
            return id;
        } finally {
            db.endTransaction();
        }
    }

    /** The selected calibration, or null when none is. */
    public CaliBeen queryCurrent() {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT " + COLUMNS + " FROM " + TABLE
                + " WHERE selected = ? ORDER BY id DESC LIMIT 1", new String[]{TRUE});
        try {
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** Every calibration, oldest first. */
    public List<CaliBeen> queryAll() {
        List<CaliBeen> list = new ArrayList<>();
        SQLiteDatabase db = mHelper.getReadableDatabase();
        // Rows come back in autoincrement id order, which is insertion order. An empty table gives
        // an empty list, never null.
        Cursor cursor = db.rawQuery("SELECT " + COLUMNS + " FROM " + TABLE + " ORDER BY id", null);
        try {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Makes the calibration with this id the only selected one. */
    public void setCurrent(int id) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Clearing comes first, so an id that matches no row leaves nothing selected, and
            // queryCurrent then returns null.
            clearSelected(db);
            ContentValues values = new ContentValues();
            values.put("selected", TRUE);
            db.update(TABLE, values, "id = ?", new String[]{String.valueOf(id)});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void close() {
        mHelper.close();
    }

    private void clearSelected(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("selected", FALSE);
        // Only rows that are currently "true" are touched; every other row keeps its value.
        db.update(TABLE, values, "selected = ?", new String[]{TRUE});
    }

    private CaliBeen read(Cursor cursor) {
        CaliBeen caliBeen = new CaliBeen();
        // Indexes follow COLUMNS. Every column except id is read as a string because all of them
        // are TEXT columns.
        caliBeen.setId(cursor.getInt(0));
        caliBeen.setName(cursor.getString(1));
        caliBeen.setObject(cursor.getString(2));
        caliBeen.setUnit(cursor.getString(3));
        caliBeen.setLength(cursor.getString(4));
        caliBeen.setWidth(cursor.getString(5));
        caliBeen.setHeight(cursor.getString(6));
        caliBeen.setPixX(cursor.getString(7));
        caliBeen.setPixY(cursor.getString(8));
        caliBeen.setSelected(cursor.getString(9));
        return caliBeen;
    }
}
