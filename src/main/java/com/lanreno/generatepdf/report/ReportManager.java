/*
 * Gives the app one shared entry point for saving, updating and loading reports, passing each call
 * to a single ReportDao, and compresses bitmaps into JPEG bytes.
 */
package com.lanreno.generatepdf.report;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanreno.generatepdf.model.ReportData;

import java.io.ByteArrayOutputStream;

public class ReportManager {

	private static ReportManager sInstance;
	private ReportDao mReportDao;
	private ReportChangeListener mReportChange;

	private ReportManager(Context context) {
		mReportDao = new ReportDao(context);
	}

	/**
	 * The context from the first call builds the one instance and its DAO; contexts passed on
	 * later calls are ignored.
	 */
	public static ReportManager getInstance(Context context) {
		if (sInstance == null) {
			synchronized (ReportManager.class) {
				sInstance = new ReportManager(context);
			}
		}
		return sInstance;
	}

	public void addReport(ReportData report) {
		mReportDao.insertReport(report);
	}

	public void updateReport(ReportData report, String path) {
		mReportDao.updateReport(report);
	}

	public ReportData queryReport(String fileName) {
		return mReportDao.queryReport(fileName);
	}

	/**
	 * Quality 75 of 100 trades detail for size; the returned array holds the whole encoded JPEG.
	 */
	public static byte[] compressBitmap(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
		return baos.toByteArray();
	}

	/**
	 * Does nothing while no listener is set.
	 */
	public void notifyReportChanged(String reportId) {
		if (mReportChange != null) {
			mReportChange.onReportChanged(reportId);
		}
	}
}
