/*
 * Shows a fixed JPEG from the public DCIM folder full screen and lays a MeasureImageView over it
 * for drawing measurement shapes. A button press burns those shapes into a copy of the image.
 * onCreate decodes the bitmap, gives the OverlayManager's overlay to the measure view, and fills a
 * MeasureViewInfo with screen and image sizes. The measure view reads that info through
 * MeasureInfo, and drawOverlays receives it on each press. drawOverlays needs mOverlayManage,
 * which onCreate sets, and it empties the overlay list after drawing.
 */
package com.lanreno.overlay2.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanreno.overlay2.ImageOverlay;
import com.lanreno.overlay2.OverlayManager;
import com.lanreno.overlay2.Overlay2;
import com.lanreno.overlay2.R;
import com.lanreno.overlay2.ScaleRuler;
import com.lanreno.overlay2.ShapeDefs;
import com.lanreno.overlay2.measure.MeasureShape;
import com.lanreno.overlay2.view.MeasureImageView;
import com.lanreno.overlay2.view.MeasureInfo;
import com.lanreno.overlay2.view.MeasureViewInfo;

import java.util.List;

public class MainActivity extends Activity {
	private ImageView imageView = null;
	private MeasureImageView measureImageView = null;
	private OverlayManager mOverlayManage = null;
	private MeasureInfo mMeasureInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window calls come before setContentView, because a window feature cannot be
		// requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		imageView = (ImageView) findViewById(R.id.imageview);
		String folder=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()+"/DigiLab3/";
		String name="10X@_2019_03_13_13_14_48.jpg";


		// decodeFile returns null if the file is absent or cannot be decoded: with nothing to
		// measure, the screen closes.
		Bitmap bitmap = BitmapFactory.decodeFile(folder+name);
		if (bitmap == null) {
			finish();
			return;
		}
		imageView.setImageBitmap(bitmap);
		measureImageView = (MeasureImageView) findViewById(R.id.measureimageview);
		mOverlayManage = new OverlayManager(this);
		// The measure view gets the manager's overlay before any measure info or shape kind is
		// set.
		measureImageView.setOverlay(mOverlayManage.getOverlay());
		mMeasureInfo = new MeasureInfo();


		DisplayMetrics dm = getResources().getDisplayMetrics();
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		int realHeight = bitmap.getHeight();
		int realWidth = bitmap.getWidth();

		MeasureViewInfo measureViewInfo = new MeasureViewInfo();
		// The show and view sizes use the screen width with a fixed height of 720, while the real
		// sizes are the bitmap's own pixel dimensions.
		measureViewInfo.setShowWidth(width);
		measureViewInfo.setShowHeight(720);
		
		measureViewInfo.setRealWidth(realWidth);
		measureViewInfo.setRealHeight(realHeight);
		
		measureViewInfo.setViewWidth(width);
		measureViewInfo.setViewHeight(720);
		// On a screen 1080 pixels high the top padding is (720-1080)/2 = -180, so it is negative
		// whenever the screen is taller than 720.
		measureViewInfo.setPaddingTop((720-height)/2);

		// h comes from the default display and, like the status bar height, is only printed to the
		// log.
		WindowManager windowManager = getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		int h = outMetrics.heightPixels;
		System.out.println("height:" + height + ", statusHeight:" + getStatusBarHeight() + ",h===" + h);

		mMeasureInfo.setMeasureViewInfo(measureViewInfo);
		measureImageView.updateMeasureInfo(mMeasureInfo);
		mOverlayManage.setShapeKind(ShapeDefs.ShapeKind.shape_mrect);

		findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press starts from the bitmap decoded in onCreate, not from the image shown
				// after an earlier press.
				imageView.setImageBitmap(drawOverlays(bitmap,mMeasureInfo.getMeasureViewInfo()));

			}
		});
	}

	/**
	 * Returns the bitmap itself when there are no overlays. Otherwise it returns a mutable
	 * ARGB_8888 copy with each overlay that is not a MeasureShape painted at the image's full
	 * pixel size.
	 */
	public Bitmap drawOverlays(Bitmap bitmap, MeasureViewInfo measureViewInfo){
		Bitmap tmpBitmap = null;
		List<Overlay2> overlay2List=mOverlayManage.getOverlayContainer().getOverlayList();

		// The filter turns on anti-aliasing and bitmap filtering for all drawing on the copy's
		// canvas.
		PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
		if(overlay2List.size()>0){
			tmpBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(tmpBitmap);
			canvas.setDrawFilter(pfd);


			// The first overlay must be an ImageOverlay, or this cast throws. Its size is switched
			// to the bitmap's pixel size for the loop and restored afterwards, so the on-screen
			// overlay keeps its own size.
			ImageOverlay imageOverlay=(ImageOverlay) overlay2List.get(0);
			int imageWidth=imageOverlay.getWidth();
			int imageHeight=imageOverlay.getHeight();
			imageOverlay.setWidth(bitmap.getWidth());
			imageOverlay.setHeight(bitmap.getHeight());
			for (Overlay2 measureShape : overlay2List) {
				// MeasureShape entries are skipped and not painted onto the copy.
				if(measureShape instanceof MeasureShape){
				}else{
					if(measureShape instanceof ScaleRuler){
						// The ruler is drawn with draw rather than drawOnImage. Its show size is
						// set to the bitmap size and its text to 32 for this one call, then the
						// show size is restored and the text set to 16.
						ScaleRuler scaleRuler=(ScaleRuler)measureShape;
						int tmpWidth=scaleRuler.info.getShowWidth();
						int tmpHeigth=scaleRuler.info.getShowHeight();
						scaleRuler.info.setShowWidth(bitmap.getWidth());
						scaleRuler.info.setShowHeight(bitmap.getHeight());
						scaleRuler.setTextSize(32);
						measureShape.draw(canvas, measureShape.getPaint());
						scaleRuler.setTextSize(16);
						scaleRuler.info.setShowWidth(tmpWidth);
						scaleRuler.info.setShowHeight(tmpHeigth);
					}else{
						measureShape.drawOnImage(canvas, measureShape.getPaint(), bitmap.getWidth(), bitmap.getHeight(),measureViewInfo);
					}

				}
			}
			imageOverlay.setWidth(imageWidth);
			imageOverlay.setHeight(imageHeight);

			overlay2List.clear();

		}else{
			tmpBitmap = bitmap;
		}
		return tmpBitmap;
	}

	public int getStatusBarHeight() {
	/*
	  * 获取状况栏高度
	 */
		int result = 0;
		// Looks up the platform dimension status_bar_height. getIdentifier returns 0 when no such
		// resource exists, and the result then stays 0.
		int resourceId = getResources().getIdentifier("status_bar_height","dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
}
