/*
 * Callback contract for learning that the report with a given id changed.
 */
package com.lanreno.generatepdf.report;

public interface ReportChangeListener {
	public void onReportChanged(String reportId);
}
