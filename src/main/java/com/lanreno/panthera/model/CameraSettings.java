/*
 * A Realm-persisted record of one camera's image settings. It holds color, gain, white-balance,
 * exposure, noise-reduction and basic picture values, plus a camera type and a name. Realm stores
 * the fields, and the setters and getters copy values in and out as given, with no range checks.
 * The constructor defaults each new record to a Wi-Fi camera with no name.
 */
package com.lanreno.panthera.model;

import io.realm.RealmObject;

public class CameraSettings extends RealmObject {

    /**
     * Values for the type field. The constructor picks TYPE_WIFI_CAMERA unless setType is called
     * later.
     */
    public static final int TYPE_USB_CAMERA = 1;
    public static final int TYPE_WIFI_CAMERA = 2;

    /**
     * 黑电平
     */
    private int gamma_offset;
    /**
     * 线性增强低阈值
     */
    private int enhance_low;
    /**
     * 线性增强高阈值
     */
    private int enhance_high;
    /**
     * 颜色校正
     */
    private int colorCorrect;
    /**
     * 动态红色增益--GainR
     */
    private int redGain;
    /**
     * 动态绿色增益—GainG
     */
    private int greenGain;
    /**
     * 动态蓝色增益—GainB
     */
    private int blueGain;
    /**
     * 静态红色增益
     */
    private int WBRed;
    /**
     * 静态绿色增益
     */
    private int WBGreen;
    /**
     * 静态蓝色增益
     */
    private int WBBlue;
    /**
     * 3D视频降噪
     */
    private int m3dnrLevel;
    /**
     * 摄像头类型，USB摄像头还是WIFI摄像
     */
    private int type;
    /**
     * 摄像头名称
     */
    private String name;
    /**
     * 亮度
     */
    private int nBrightness;
    /**
     * 对比度
     */
    private int nContrast;
    /**
     * 锐度
     */
    private int nSharpness;
    /**
     * 饱和度
     */
    private int nSaturation;
    /**
     * 色调
     */
    private int nHue;
    /**
     * Gamma
     */
    private int nGamma;
    /**
     * 曝光
     */
    private int nExpouse;
    /**
     * 白平衡
     */
    private int nWhitebalnece;
    /**
     * b曝光
     */
    private int bExpouse;
    /**
     * b白平衡
     */
    private int bWhitebalance;
    private int nGain;
    /**
     * gamma
     */
    private float gamma_windows;

    /**
     * Realm requires a public constructor with no arguments. This one also sets type to
     * TYPE_WIFI_CAMERA and leaves the name null.
     */
    public CameraSettings() {
        setType(TYPE_WIFI_CAMERA);
        setName(null);
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return this.name;
    }

    /**
     * 初始化 摄像头名称如 DS-L2
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setGammaOffset(int gamma_offset) {
        this.gamma_offset = gamma_offset;
    }

    /**
     * The accessors store and return exactly what they are given. Any valid range for these values
     * is up to the caller and the camera.
     */
    public int getBrightness() {
        return this.nBrightness;
    }

    public void setBrightness(int nBrightness) {
        this.nBrightness = nBrightness;
    }

    public void setRedGain(int redGain) {
        this.redGain = redGain;
    }

    public int getContrast() {
        return this.nContrast;
    }

    public void setContrast(int nContrast) {
        this.nContrast = nContrast;
    }

    public int getSharpness() {
        return this.nSharpness;
    }

    public void setSharpness(int nSharpness) {
        this.nSharpness = nSharpness;
    }

    public int getSaturation() {
        return this.nSaturation;
    }

    public void setSaturation(int nSaturation) {
        this.nSaturation = nSaturation;
    }

    public int getHue() {
        return this.nHue;
    }

    public void setHue(int nHue) {
        this.nHue = nHue;
    }

    public int getGamma() {
        return this.nGamma;
    }

    public void setGamma(int nGamma) {
        this.nGamma = nGamma;
    }

    public int getExposure() {
        return this.nExpouse;
    }

    public void setExposure(int nExpouse) {
        this.nExpouse = nExpouse;
    }

    public int getWhitebalance() {
        return this.nWhitebalnece;
    }

    public void setWhitebalance(int nWhitebalnece) {
        this.nWhitebalnece = nWhitebalnece;
    }

    public int getBExpouse() {
        return this.bExpouse;
    }

    public void setBExpouse(int bExpouse) {
        this.bExpouse = bExpouse;
    }

    public int getBWhitebalance() {
        return this.bWhitebalance;
    }

    public void setBWhitebalance(int bWhitebalance) {
        this.bWhitebalance = bWhitebalance;
    }

    public void setM3dnrLevel(int m3dnrLevel) {
        this.m3dnrLevel = m3dnrLevel;
    }
}
