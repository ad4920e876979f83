/*
 * Creates and versions the SQLite database holding report records, with its file on external
 * storage instead of app-private storage.
 */
package com.lanreno.generatepdf.report;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

public class ReportDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * An absolute path makes SQLiteOpenHelper open this file instead of one in the app's databases
	 * folder; the path is fixed when the class loads.
	 */
	private static final String REPORT_DATABASE = Environment
			.getExternalStorageDirectory().toString()
			+ "/Panthera/database/report_database.db";
	public static final String REPORT_TABLENAME = "report_table";    
	
	public ReportDatabaseHelper(Context context) {
		super(context, REPORT_DATABASE, null, 2);
		// SQLite does not make the folder; the database opens only once it exists.
		new File(REPORT_DATABASE).getParentFile().mkdirs();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id INTEGER PRIMARY KEY aliases SQLite's rowid, so inserts that omit it get a fresh id;
		// file_name carries no unique constraint.
		String sql = "CREATE TABLE report_table(" + "id INTEGER PRIMARY KEY ,"
				+ "file_name TEXT NOT NULL ," + "student TEXT NULL ,"
				+ "school TEXT NULL ," + "country TEXT NULL ,"
				+ "image_caption TEXT NULL ," + "image_logo BLOB NULL ,"
				+ "image_data BLOB NULL ," + "image_see TEXT NULL ,"
				+ "image_learn TEXT NULL ," + "type int NULL)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping and recreating the table discards every stored report on any version change
		// upward.
		String sql = "DROP TABLE IF EXISTS report_table";
		db.execSQL(sql);
		onCreate(db);
	}

}
