/*
 * setType rebuilds the reader's hints on each call: UTF-8, the QR-only format list for
 * ONLY_QR_CODE, then the caller's hints, which override both. processData returns the decoded
 * text, or null when nothing is read or the area is out of the frame, and resets the reader after
 * every attempt. Both methods lock the view, so hints never change during a decode.
 */
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;

/**
 * Stand-in for the bingoogolapple QR code library's zxing view: decodes the camera's NV21 frames
 * (their luma plane) with zxing core, only inside the scan box when the box asks for it.
 */
public class ZXingView extends QRCodeView {

    private final MultiFormatReader mReader = new MultiFormatReader();

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(BarcodeType.ALL, null);
    }

    @Override
    public synchronized void setType(BarcodeType barcodeType, Map<DecodeHintType, Object> hints) {
        Map<DecodeHintType, Object> all = new EnumMap<>(DecodeHintType.class);
        all.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        if (barcodeType == BarcodeType.ONLY_QR_CODE) {
            all.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        }
        if (hints != null) {
            all.putAll(hints);
        }
        mReader.setHints(all);
    }

    @Override
    protected synchronized String processData(byte[] data, int width, int height) {
        Rect area = mScanBoxView.getIsOnlyDecodeScanBoxArea()
                ? mScanBoxView.getScanBoxAreaRect(width, height) : new Rect(0, 0, width, height);
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    area.left, area.top, area.width(), area.height(), false);
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        } finally {
            mReader.reset();
        }
    }
}
