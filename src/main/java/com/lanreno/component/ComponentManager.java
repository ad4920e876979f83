/*
 * Acts as a process-wide registry that separates callers from the modules implementing each API.
 * Every field starts as an Empty implementation, so a getter never returns null until a setter is
 * called, and callers need no null check before then. A component's onBuild replaces a field
 * through the matching setter. The manager keeps no list and no lifecycle: the last set wins, and
 * nothing restores the default.
 */
package com.lanreno.component;

import com.lanreno.component.sdk.calibration.CalibrateApi;
import com.lanreno.component.sdk.calibration.EmptyCalibrateApi;
import com.lanreno.component.sdk.camera.CameraSourceApi;
import com.lanreno.component.sdk.camera.EmptyCameraSourceApi;
import com.lanreno.component.sdk.chat.ChatApi;
import com.lanreno.component.sdk.chat.EmptyChatApi;
import com.lanreno.component.sdk.device.CameraDeviceApi;
import com.lanreno.component.sdk.device.EmptyCameraDeviceApi;
import com.lanreno.component.sdk.digilab.DigiLabApi;
import com.lanreno.component.sdk.digilab.EmptyDigiLabApi;
import com.lanreno.component.sdk.file.EmptyFileTransferApi;
import com.lanreno.component.sdk.file.FileTransferApi;
import com.lanreno.component.sdk.finder.AutoFinderApi;
import com.lanreno.component.sdk.finder.EmptyAutoFinderApi;
import com.lanreno.component.sdk.qrcode.EmptyQRCodeScanApi;
import com.lanreno.component.sdk.qrcode.QRCodeScanApi;
import com.lanreno.component.sdk.report.EmptyMedicalReportApi;
import com.lanreno.component.sdk.report.MedicalReportApi;

/**
 * Holds one implementation of each API. Until a component registers one, each getter answers with
 * an empty default that does nothing.
 */
public class ComponentManager {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns
     * this one object.
     */
    private static final ComponentManager INSTANCE = new ComponentManager();

    /**
     * Each field holds its Empty default until its setter replaces it; setters take whatever they
     * are given without checks.
     */
    private DigiLabApi mDigiLabApi = new EmptyDigiLabApi();
    private CameraSourceApi mCameraSourceApi = new EmptyCameraSourceApi();
    private FileTransferApi mFileTransferApi = new EmptyFileTransferApi();
    private ChatApi mChatApi = new EmptyChatApi();
    private QRCodeScanApi mQrCodeScanApi = new EmptyQRCodeScanApi();
    private CameraDeviceApi mCameraDeviceApi = new EmptyCameraDeviceApi();
    private CalibrateApi mCalibrateApi = new EmptyCalibrateApi();
    private MedicalReportApi mMedicalReportApi = new EmptyMedicalReportApi();
    private AutoFinderApi mAutoFinderApi = new EmptyAutoFinderApi();

    /**
     * Private, so INSTANCE is the only manager and every component and caller share the same
     * fields.
     */
    private ComponentManager() {
    }

    public static ComponentManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns whatever is current at call time; a caller that keeps the result holds the old
     * object after a later set.
     */
    public DigiLabApi getDigiLabApi() {
        return mDigiLabApi;
    }

    /**
     * Replaces the current DigiLabApi outright; a second call overwrites the first, and the
     * earlier object is no longer returned.
     */
    public void setDigiLabApi(DigiLabApi api) {
        mDigiLabApi = api;
    }

    public CameraSourceApi getCameraSourceApi() {
        return mCameraSourceApi;
    }

    public FileTransferApi getFileTransferApi() {
        return mFileTransferApi;
    }

    public void setFileTransferApi(FileTransferApi api) {
        mFileTransferApi = api;
    }

    public ChatApi getChatApi() {
        return mChatApi;
    }

    public void setChatApi(ChatApi api) {
        mChatApi = api;
    }

    public QRCodeScanApi getQrCodeScanApi() {
        return mQrCodeScanApi;
    }

    public void setQrCodeScanApi(QRCodeScanApi api) {
        mQrCodeScanApi = api;
    }

    public CameraDeviceApi getCameraDeviceApi() {
        return mCameraDeviceApi;
    }

    public void setCameraDeviceApi(CameraDeviceApi api) {
        mCameraDeviceApi = api;
    }

    public CalibrateApi getCalibrateApi() {
        return mCalibrateApi;
    }

    public void setCalibrateApi(CalibrateApi api) {
        mCalibrateApi = api;
    }

    public MedicalReportApi getMedicalReportApi() {
        return mMedicalReportApi;
    }

    public void setMedicalReportApi(MedicalReportApi api) {
        mMedicalReportApi = api;
    }

    public AutoFinderApi getAutoFinderApi() {
        return mAutoFinderApi;
    }

    public void setAutoFinderApi(AutoFinderApi api) {
        mAutoFinderApi = api;
    }
}
