/*
 * Plain holder of H.264 encoder settings as public mutable fields with defaults, plus a bitrate
 * derived from them; width and height start at 0 and must be set before that bitrate is nonzero.
 */
package com.lanreno.component.sdk.camera;

import android.media.MediaCodecInfo;
import android.support.annotation.NonNull;

public class AvcParameter {

    public int width = 0;

    public int height = 0;

    //影片每秒的影格數，此數值將影響串流量大小
    public int frameRate = 30;

    //影片每幾秒需要編碼一張關鍵影格(I frame)
    public int frameInterval = 1;

    //AVC 編碼格式 profile 設定值，MediaCodecInfo.CodecProfileLevel
    public int profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;

    //AVC 編碼格式 profileLevel 設定值，MediaCodecInfo.CodecProfileLevel
    public int profileLevel = MediaCodecInfo.CodecProfileLevel.AVCLevel4;

    //bitrate MODE，MediaFormat.KEY_BITRATE_MODE
    public int bitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR;

    /**
     * Multiplies motion coefficient, frame rate and pixel count in float math, then truncates to
     * int; for example 0.1 at 30 fps and 1280x720 gives 0.1*30*921600 = 2764800.
     */
    int getBitrate(float motionCoef) {
        return (int)(motionCoef * frameRate * width * height);
    }

    @NonNull
    @Override
    public String toString() {
        String sw = "width=" + width;
        String sh = "height=" + height;
        String sr = "frameRate=" + frameRate;
        String fi = "frameInterval=" + frameInterval;
        String sp = "profile=" + profile;
        String sl = "profileLevel=" + profileLevel;
        String bm = "bitrateMode=" + bitrateMode;
        return sw + "," + sh + "," + sr + "," + fi + "," + sp + "," + sl + "," + bm;
    }

}
