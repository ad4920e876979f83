/*
 * Shows an image with an Overlay drawn over it and passes touches on to that overlay.
 * MeasureViewInfo sizes arrive through setMeasureInfo or applyViewInfo, which forward them to the
 * overlay and move it by a fixed shift when the view width equals the shown width. Because the
 * view observes the overlay, each overlay notification calls invalidate, and onDraw then paints
 * the image with the overlay on top. Only setOverlay registers this view as its own touch
 * listener; the Overlay constructor sets the overlay but not the listener.
 */
package com.lanreno.overlay2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lanreno.overlay2.Overlay;

import java.util.Observable;
import java.util.Observer;

public class MeasureImageView extends AppCompatImageView implements View.OnTouchListener, Observer {
	/**
	 * Tracks whether the fixed shift is applied, so applyViewInfo adds it at most once and removes
	 * it only after adding it.
	 */
	private boolean isSetOffset = false;
	public Overlay m_overlay = null;
	
	private MeasureInfo mMeasureInfo = new MeasureInfo();
	
	private float mRealWidth, mRealHeight;
	private int mCanvasWidth, mCanvasHeight;
	private float mShowWidth, mShowHeight;
	
	float downx = 0, downy = 0, upx = 0, upy = 0;
	protected boolean mEnableTouch = true;
	
	public Handler mHandler;

	public MeasureImageView(Context context) {
		super(context);

		setScaleType(ImageView.ScaleType.MATRIX); 
	}

	public MeasureImageView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		setScaleType(ImageView.ScaleType.MATRIX);
	}

	public MeasureImageView(Context context, Overlay overlay) {
		super(context);
		
		setScaleType(ImageView.ScaleType.MATRIX);
		
		m_overlay = overlay;
		m_overlay.addObserver(this);

		initOverlay();
	}
	
	public void applyViewInfo(MeasureViewInfo viewInfo) {
		if (viewInfo == null) {
			return;
		}

		mCanvasWidth = viewInfo.getViewWidth();
		mCanvasHeight = viewInfo.getViewHeight();
		mRealWidth = viewInfo.getRealWidth();
		mRealHeight = viewInfo.getRealHeight();
		mShowWidth = viewInfo.getShowWidth();
		mShowHeight = viewInfo.getShowHeight();

		float offsetX = 0,offsetY = 0;

		// Shift the overlay once when the view switches to or away from the shown image size
		if (mCanvasWidth==mShowWidth && isSetOffset==false)
		{
			// Only widths 1920 and 1280 have a shift; any other width leaves the offset at 0,0 but
			// still sets isSetOffset, so the later removal also moves nothing.
			if (mShowWidth==1920) {
				offsetX = 88;
				offsetY = 13;
			}
			else if (mShowWidth==1280) {
				offsetX = 71;
				offsetY = 10;
			}  
			m_overlay.offset(offsetX, offsetY);
			isSetOffset=true;
		} 
		else if (mCanvasWidth!=mShowWidth && isSetOffset==true)
		{
			// The removal negates the branch above, e.g. width 1920 moves the overlay by 88,13 and
			// later by -88,-13, back to where it started.
			if (mShowWidth==1920) {
				offsetX = -88;
				offsetY = -13;
			}
			else if (mShowWidth==1280) {
				offsetX = -71;
				offsetY = -10;
			}
			m_overlay.offset(offsetX, offsetY);
			isSetOffset=false;
		}
		// Scale is fixed at 1; the canvas size and view info go to the overlay after the shift is
		// settled, and the same view info is stored in mMeasureInfo.
		m_overlay.setScale(1.0F,mCanvasWidth,mCanvasHeight);
		m_overlay.setCanvasSize(mCanvasWidth,mCanvasHeight);
		m_overlay.setViewInfo(viewInfo);
		mMeasureInfo.setMeasureViewInfo(viewInfo);
		
	}

	/**
	 * Keeps info even when it has no view info, and then forwards nothing; otherwise the view info
	 * is applied first and the lens after it.
	 */
	public void setMeasureInfo(MeasureInfo info) {
		mMeasureInfo = info;
		MeasureViewInfo viewInfo = mMeasureInfo.getMeasureViewInfo();
		if (viewInfo == null) {
			return;
		}

		applyViewInfo(viewInfo);
		setLens(info.getLens());
	}
	public void updateMeasureInfo(MeasureInfo info) {
		setMeasureInfo(info);

	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		// When the detector reports the event as handled, processing ends here and the overlay
		// gets no down, move or up for it.
		if (mGestureDetector != null) {
			boolean bRet = mGestureDetector.onTouchEvent(event);
			if (bRet) {
				return true;
			}
		}
		switch (action) 
	    {
	    	case MotionEvent.ACTION_DOWN:
	        {
	        	downx = event.getX(); 
	            downy = event.getY(); 
	            m_overlay.touchDown(downx,downy);
	            // If an item is selected after the down, this returns before the invalidate below.
	            if (m_overlay.getSelectedItem()!=null) {
	                return true;
				}
	        }
	        break;
	            
	        case MotionEvent.ACTION_MOVE: 
	        {
	        	upx = event.getX();
    			upy = event.getY();
    			
    			m_overlay.touchMove(upx, upy);
	    		break;
	        }
	        case MotionEvent.ACTION_UP: 
	        {
	        	upx = event.getX();
	            upy = event.getY();  
	    		
	            m_overlay.touchUp(upx, upy);
	            break;
	        }
		}
	    
	    view.invalidate();
	    
		return true;
	    
	}
	
	public void setLens(int lens) {
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		mGestureDetector = gestureDetector;
	}

	public void setOverlay(Overlay overlay) {
		m_overlay = overlay;
		m_overlay.addObserver(this);
		
		initOverlay();
		
		setOnTouchListener(this);
	}
	
	private void initOverlay()
	{
	}
	
	@Override
    protected void onDraw(Canvas canvas) {

		// The image is painted first and the overlay over it, so the shapes stay in sight.
        super.onDraw(canvas);
		m_overlay.draw(canvas,null);
        
    }

	@Override
	public void update(Observable observable, Object data) {
		invalidate();
	}

	private GestureDetector mGestureDetector;


	public MeasureInfo getMeasureInfo() {
		return mMeasureInfo;
	}
}
