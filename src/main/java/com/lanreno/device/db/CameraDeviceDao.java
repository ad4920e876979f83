/*
 * Wraps one SQLiteOpenHelper over the camera_devices table and maps its rows to CameraDevice
 * objects. The constructor fixes the database location once, creating its folder if needed. Every
 * lookup goes through query, ordered by id, and save picks replace or insert by the device's id.
 * The database opens on first use and stays open until close.
 */
package com.lanreno.device.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanreno.device.CameraDbConfig;
import com.lanreno.device.CameraDbConfiguration;
import com.lanreno.device.model.CameraDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera device table, in the SQLite database that CameraDbConfig's default configuration
 * names (CameraDbConfig.DEFAULT_DB_NAME in the app's databases folder while none is set).
 */
public class CameraDeviceDao {

    private static final String TABLE = "camera_devices";
    private static final String[] COLUMNS = {"id", "name", "ip", "port", "type"};

    private final SQLiteOpenHelper mHelper;

    public CameraDeviceDao(Context context) {
        CameraDbConfiguration config = CameraDbConfig.getDefaultConfig();
        if (config == null) {
            config = new CameraDbConfiguration.DeviceDbConfigurationBuilder().build();
        }
        // SQLite does not create missing parent folders, so they are made before the helper opens
        // the file.
        if (config.getFolder() != null) {
            config.getFolder().mkdirs();
        }
        mHelper = new SQLiteOpenHelper(context, config.getPath(), null, config.getVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the file is new; AUTOINCREMENT keeps ids increasing, so a deleted
                // device's id is not handed out again.
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " name TEXT, ip TEXT, port INTEGER, type INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public CameraDevice findByName(String name) {
        // SQL's = never matches NULL, so a null name is looked up with IS NULL; several matches
        // give the one with the lowest id.
        List<CameraDevice> devices = name == null ? query("name IS NULL", null)
                : query("name = ?", new String[]{name});
        return devices.isEmpty() ? null : devices.get(0);
    }

    public CameraDevice findById(int id) {
        List<CameraDevice> devices = query("id = ?", new String[]{String.valueOf(id)});
        return devices.isEmpty() ? null : devices.get(0);
    }

    public List<CameraDevice> queryAll() {
        return query(null, null);
    }

    /**
     * A device with an id above 0 replaces the row with that id (or is stored under it); one
     * without gets a new row, and its id is set from it.
     */
    public void save(CameraDevice device) {
        ContentValues values = new ContentValues();
        values.put("name", device.getName());
        values.put("ip", device.getIp());
        values.put("port", device.getPort());
        values.put("type", device.getType());
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // replace deletes any row with this id and inserts the new one, so the id keeps its value;
        // an id not yet in the table gets a new row under it.
        if (device.getId() > 0) {
            values.put("id", device.getId());
            db.replace(TABLE, null, values);
        } else {
            // insert gives the new row's id, or -1 when the insert fails, and that value becomes
            // the device's id.
            device.setId((int) db.insert(TABLE, null, values));
        }
    }

    public void delete(CameraDevice device) {
        // Matches by id only; a device never saved (id 0) deletes nothing, since AUTOINCREMENT ids
        // start at 1.
        mHelper.getWritableDatabase().delete(TABLE, "id = ?",
                new String[]{String.valueOf(device.getId())});
    }

    public void close() {
        mHelper.close();
    }

    /**
     * A null selection returns every row. Columns are read by position, so their order must match
     * COLUMNS.
     */
    private List<CameraDevice> query(String selection, String[] selectionArgs) {
        List<CameraDevice> devices = new ArrayList<>();
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, COLUMNS, selection,
                selectionArgs, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                CameraDevice device = new CameraDevice();
                device.setId(cursor.getInt(0));
                device.setName(cursor.getString(1));
                device.setIp(cursor.getString(2));
                device.setPort(cursor.getInt(3));
                device.setType(cursor.getInt(4));
                devices.add(device);
            }
        } finally {
            cursor.close();
        }
        return devices;
    }
}
