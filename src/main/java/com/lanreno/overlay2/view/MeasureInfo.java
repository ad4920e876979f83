/*
 * Pairs a MeasureViewInfo with a lens value that starts at 10 and has no setter here.
 */
package com.lanreno.overlay2.view;

public class MeasureInfo {
	private MeasureViewInfo mMeasureViewInfo;
	private int lens = 10;

	public MeasureViewInfo getMeasureViewInfo() {
		return mMeasureViewInfo;
	}

	public void setMeasureViewInfo(MeasureViewInfo measureViewInfo) {
		mMeasureViewInfo = measureViewInfo;
	}

	public int getLens() {
		return lens;
	}

}
