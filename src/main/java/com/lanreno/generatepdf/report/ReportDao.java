/*
 * Stores and reads report records in the SQLite table report_table, matched by file name. Each
 * public method opens the database through the helper, runs one statement and closes it again, so
 * no connection stays open between calls and callers need no setup beyond the constructor.
 */
package com.lanreno.generatepdf.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanreno.generatepdf.model.ReportData;

public class ReportDao {

	private Context mContext;
	private ReportDatabaseHelper mHelper;
	private SQLiteDatabase mDatabase;

	public ReportDao(Context context) {
		mContext = context;
		mHelper = new ReportDatabaseHelper(mContext);
	}

	/**
	 * Reads also use this writable handle; the first open makes the helper create or upgrade the
	 * database file.
	 */
	private void openWritableDatabase() {
		mDatabase = mHelper.getWritableDatabase();
	}

	private void closeDatabase() {
		if (mDatabase != null) {
			mDatabase.close();
		}
	}
 
	/**
	 * Values bind by position, so the array order must match the column list in the statement. No
	 * check for an existing file_name is made, so inserting the same name twice gives two rows.
	 */
	public void insertReport(ReportData report) {
		openWritableDatabase();
		Object[] values = new Object[] { report.getFileName(),
				report.getStudent(), report.getSchool(), report.getCountry(),
				report.getImageCaption(), report.getImageLogo(),
				report.getData(), report.getImageSee(), report.getImageLearn(),
				report.getType() };
		mDatabase
				.execSQL(
						"insert into report_table(file_name,student ,school,country,image_caption,image_logo,image_data,image_see,image_learn,type) values (?,?,?,?,?,?,?,?,?,?)",
						values);
		closeDatabase();
	}

	public void updateReport(ReportData report) {
		openWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("student", report.getStudent());
		values.put("school", report.getSchool());
		values.put("country", report.getCountry());
		values.put("image_caption", report.getImageCaption());
		values.put("image_logo", report.getImageLogo());
		values.put("image_data", report.getData());
		values.put("image_see", report.getImageSee());
		values.put("image_learn", report.getImageLearn());
		values.put("type", report.getType());
		// file_name is only the match key and never changes here; every row with that file name is
		// overwritten, and nothing changes when none exists.
		mDatabase.update("report_table", values, "file_name = ?",
				new String[] { report.getFileName() });
		closeDatabase();

	}

	/**
	 * Returns null when no row has this file name; with duplicates only the first row the cursor
	 * yields is read. The file name and type are not selected, so they are not set on the returned
	 * object.
	 */
	public ReportData queryReport(String fileName) {
		openWritableDatabase();
		ReportData reportData = null;
		Cursor cursor = mDatabase
				.rawQuery(
						"select student,school,country,image_caption,image_logo,image_data,image_see,image_learn from report_table where file_name = ?",
						new String[] { fileName });
		if (cursor.moveToFirst()) {
			reportData = new ReportData();
			reportData.setStudent(cursor.getString(0));
			reportData.setSchool(cursor.getString(1));
			reportData.setCountry(cursor.getString(2));
			reportData.setImageCaption(cursor.getString(3));
			reportData.setImageLogo(cursor.getBlob(4));
			reportData.setData(cursor.getBlob(5));
			reportData.setImageSee(cursor.getString(6));
			reportData.setImageLearn(cursor.getString(7));
		}
		cursor.close();
		closeDatabase();
		return reportData;
	}

}
