package com.serenegiant.usb.encoder;

/**
 * Stand-in for the USB camera library's recording settings (com.serenegiant.usb.encoder, a device
 * library that is not served and needs native code): where to record (the library adds ".mp4").
 * The stand-in records until stopped and without sound, which is what the one caller asks for
 * (duration 0, voice closed), so those two settings are taken and not kept.
 */
public class RecordParams {
    private String recordPath;

    public String getRecordPath() {
        return recordPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public void setRecordDuration(int recordDuration) {
    }

    public void setVoiceClose(boolean voiceClose) {
    }
}
