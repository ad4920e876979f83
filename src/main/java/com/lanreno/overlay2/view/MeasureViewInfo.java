/*
 * Plain holder of padding and of three width and height pairs: shown, real and view.
 * MeasureImageView.applyViewInfo reads the view, real and shown sizes and passes the whole object
 * on to the overlay; any field not set stays 0.
 */
package com.lanreno.overlay2.view;

public class MeasureViewInfo {
	private float paddingLeft;
	private float paddingTop;

	/**
	 * applyViewInfo compares showWidth with viewWidth to decide whether the overlay gets its fixed
	 * shift.
	 */
	private int showWidth;
	private int showHeight;

	private int realWidth;
	private int realHeight;

	/**
	 * viewWidth and viewHeight become the overlay's canvas size.
	 */
	private int viewWidth;
	private int viewHeight;

	public float getPaddingLeft() {
		return paddingLeft;
	}

	public void setPaddingLeft(float paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	public float getPaddingTop() {
		return paddingTop;
	}

	public void setPaddingTop(float paddingTop) {
		this.paddingTop = paddingTop;
	}

	public int getShowWidth() {
		return showWidth;
	}

	public void setShowWidth(int showWidth) {
		this.showWidth = showWidth;
	}

	public int getShowHeight() {
		return showHeight;
	}

	public void setShowHeight(int showHeight) {
		this.showHeight = showHeight;
	}

	public int getRealWidth() {
		return realWidth;
	}

	public void setRealWidth(int realWidth) {
		this.realWidth = realWidth;
	}

	public int getRealHeight() {
		return realHeight;
	}

	public void setRealHeight(int realHeight) {
		this.realHeight = realHeight;
	}

	public int getViewWidth() {
		return viewWidth;
	}

	public void setViewWidth(int viewWidth) {
		this.viewWidth = viewWidth;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	public void setViewHeight(int viewHeight) {
		this.viewHeight = viewHeight;
	}
}
