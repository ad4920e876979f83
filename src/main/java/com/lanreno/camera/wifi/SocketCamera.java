/*
 * Drives a Wi-Fi camera that serves its stream, snapshots and setting commands as HTTP actions on
 * one port and takes status polls over a raw TCP socket on port 8088. startPreview starts the base
 * preview and then a polling thread. parseStatus pulls a sequence number and the lens and light
 * state out of status text, and once that number is nonzero the poller echoes it back in a 7-byte
 * packet each second. Lens or light changes are stored in the shared Microscope and handed to
 * MicroscopeStateSender.
 */
package com.lanreno.camera.wifi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.lanreno.camera.Camera2;
import com.lanreno.camera.CameraParameter;
import com.lanreno.camera.MicroscopeStateSender;
import com.lanreno.common.util.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class SocketCamera extends WifiCamera {
    private Context mContext = null;
    private Microscope mMicroscope = null;

    public SocketCamera(String ip,int port){
        super(ip, port);
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    @Override
    public void startPreview() {
        // parseStatus writes mMicroscope without a null check, so the object is created before the
        // preview starts.
        if (mMicroscope == null) {
            mMicroscope = new Microscope();
        }

        super.startPreview();

        // Each call starts another polling thread, and each one runs until isRunning() turns
        // false.
        Thread pollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                pollStatus();
            }
        });

        pollThread.start();
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected String getStreamUrl() {
        return String.format("http://%s:%d?action=stream", mIp, mPort);
    }

    @Override
    protected boolean parseStatus(String status) {
        // Returns true when the SeqNo line is missing or unusable, and false once it has been
        // read.
        int start = status.indexOf("SeqNo:", 0);
        if (start == -1) {
            return true;
        }
        int end = status.indexOf("\r\n", start);
        if (end == -1) {
            return true;
        }
        // Skips the six characters of the marker plus one more. For "SeqNo: 12\r\n" start becomes
        // 7 and the text read is "12"; for "SeqNo:\r\n" start 7 exceeds end 6, so seqNo is reset
        // to 0.
        start += 7;
        if (start > end) {
            mMicroscope.seqNo = 0;
            return true;
        }
        String seqNoStr = status.substring(start, end).trim();
        // A blank number after trimming leaves seqNo unchanged, and parsing goes on.
        if (!TextUtils.isEmpty(seqNoStr)) {
            try {
                mMicroscope.seqNo = Integer.parseInt(seqNoStr);
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
                mMicroscope.seqNo = 0;
                return true;
            }
        }

        // The MCU-status line is optional; without it the method still returns false.
        start = status.indexOf("MCU-status:", 0);
        if (start >= 0) {
            end = status.indexOf("\r\n", start);
            if (end > start) {
                start += "MCU-status:".length();
                String statusStr = status.substring(start, end);
                if (!TextUtils.isEmpty(statusStr)) {
                    // The text is split on literal dots, so " 4.80" gives objective 4 and light
                    // 80; parts after the second are ignored.
                    String[] params = statusStr.trim().split("\\.");
                    if (params.length > 1) {
                        try {
                            int objective = Integer.parseInt(params[0]);
                            int light = Integer.parseInt(params[1]);
                            Microscope micro = new Microscope(objective, light);
                            // State is copied and sent only on a change, so repeated identical
                            // statuses send nothing.
                            if (mMicroscope.equals(micro) == false) {
                                mMicroscope.objectiveLens = micro.objectiveLens;
                                mMicroscope.lightIntensity = micro.lightIntensity;
                                MicroscopeStateSender.send(mContext, mMicroscope);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void captureImage(final Camera2.SnapshotCallback callback) {
        String path = String.format("http://%s:%d?action=snapshot", mIp, mPort);
        HttpUtils.get(path, new HttpUtils.Callback() {
            @Override
            public void onSuccess(byte[] result) {
                Bitmap bmp = BitmapFactory.decodeByteArray(result, 0, result.length);
                if (callback != null) {
                    callback.onCapture(bmp);
                }
            }

            // On failure the callback is never called, unlike the success path.
            @Override
            public void onError() {
            }
        });
    }

    @Override
    public void setControlValue(float value, CameraParameter parameter) {
        sendCommand(value, parameter);
    }

    public void sendCommand(float value, CameraParameter parameter) {
        String url = buildCommandUrl(mIp, mPort, value, parameter);
        // Sent without a callback, so the reply is not checked.
        HttpUtils.get(url, null);
    }

    private static String buildCommandUrl(String ip, int port, float value, CameraParameter parameter) {
        String urlCommand = "";
        // Every case builds the same query, and only the group differs: 1 for picture settings, 2
        // for Resolution and 5 for EncodeType.
        switch (parameter) {
            case Brightness:
                // Locale.US keeps the decimal point regardless of device locale, and %f gives six
                // decimals, so 50 is sent as 50.000000.
                urlCommand = String.format(Locale.US, "/?action=command&dest=0&plugin=0&id=%s&group=%d&value=%f", parameter.getId(), 1, value);
                break;
            case Contrast:
                urlCommand = String.format(Locale.US, "/?action=command&dest=0&plugin=0&id=%s&group=%d&value=%f", parameter.getId(), 1, value);
                break;
            case Saturation:
                urlCommand = String.format(Locale.US, "/?action=command&dest=0&plugin=0&id=%s&group=%d&value=%f", parameter.getId(), 1, value);
                break;
            case Hue:
                urlCommand = String.format(Locale.US, "/?action=command&dest=0&plugin=0&id=%s&group=%d&value=%f", parameter.getId(), 1, value);
                break;
            case Sharpness:
                urlCommand = String.format(Locale.US, "/?action=command&dest=0&plugin=0&id=%s&group=%d&value=%f", parameter.getId(), 1, value);
                break;
            case Gamma:
                urlCommand = String.format(Locale.US, "/?action=command&dest=0&plugin=0&id=%s&group=%d&value=%f", parameter.getId(), 1, value);
                break;
            case WBCommand:
                urlCommand = String.format(Locale.US, "/?action=command&dest=0&plugin=0&id=%s&group=%d&value=%f", parameter.getId(), 1, value);
                break;
            case AutoWB:
                urlCommand = String.format(Locale.US, "/?action=command&dest=0&plugin=0&id=%s&group=%d&value=%f", parameter.getId(), 1, value);
                break;
            case Gain:
                urlCommand = String.format(Locale.US, "/?action=command&dest=0&plugin=0&id=%s&group=%d&value=%f", parameter.getId(), 1, value);
                break;
            case AutoExposure:
                urlCommand = String.format(Locale.US, "/?action=command&dest=0&plugin=0&id=%s&group=%d&value=%f", parameter.getId(), 1, value);
                break;
            case Exposure:
                urlCommand = String.format(Locale.US, "/?action=command&dest=0&plugin=0&id=%s&group=%d&value=%f", parameter.getId(), 1, value);
                break;
            case WB_Red:
                urlCommand = String.format(Locale.US, "/?action=command&dest=0&plugin=0&id=%s&group=%d&value=%f", parameter.getId(), 1, value);
                break;
            case WB_Green:
                urlCommand = String.format(Locale.US, "/?action=command&dest=0&plugin=0&id=%s&group=%d&value=%f", parameter.getId(), 1, value);
                break;
            case WB_Blue:
                urlCommand = String.format(Locale.US, "/?action=command&dest=0&plugin=0&id=%s&group=%d&value=%f", parameter.getId(), 1, value);
                break;
            case Flip:
                urlCommand = String.format(Locale.US, "/?action=command&dest=0&plugin=0&id=%s&group=%d&value=%f", parameter.getId(), 1, value);
                break;
            case Mirror:
                urlCommand = String.format(Locale.US, "/?action=command&dest=0&plugin=0&id=%s&group=%d&value=%f", parameter.getId(), 1, value);
                break;
            case Resolution:
                urlCommand = String.format(Locale.US, "/?action=command&dest=0&plugin=0&id=%s&group=%d&value=%f", parameter.getId(), 2, value);
                break;
            case EncodeType:
                urlCommand = String.format(Locale.US, "/?action=command&dest=0&plugin=0&id=%s&group=%d&value=%f", parameter.getId(), 5, value);
                break;
            // An unlisted parameter leaves the command empty, so the URL is only the host and
            // port.
            default:
                break;
        }

        return "http://" + ip + ":" + port + urlCommand;
    }

    private void pollStatus() {
        Socket sock = new Socket();
        // Status polling uses fixed port 8088 on the camera's address, not mPort.
        InetSocketAddress addr = new InetSocketAddress(mIp, 8088);
        try {
            // Reads wait at most 3 seconds, so a missing reply raises a timeout that the loop
            // catches instead of blocking forever.
            sock.setSoTimeout(3000);
        } catch (SocketException e) {
            e.printStackTrace();
        }

        try {
            // Without a connection the thread returns at once and no polling happens.
            sock.connect(addr, 10000);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        OutputStream outputStream = null;
        try {
            outputStream = sock.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        InputStream inputStream = null;
        try {
            inputStream = sock.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        CommandPacket cmdPackage = new CommandPacket();
        cmdPackage.head = 0x4d;
        cmdPackage.len = 7;
        cmdPackage.type = 2;
        while (isRunning()) {
            try {
                // One poll per second; an interrupt is printed and does not end the loop.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Nothing is sent until parseStatus has stored a nonzero sequence number.
            if (mMicroscope == null || mMicroscope.seqNo == 0) {
                continue;
            }

            cmdPackage.seqNo = mMicroscope.seqNo;
            if (outputStream != null) {
                try {
                    outputStream.write(cmdPackage.getBytes());
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inputStream != null) {
                try {
                    // Reads one byte of reply and discards it.
                    inputStream.read();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The socket closes only after isRunning() turns false.
        try {
            sock.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getParamsPath() {
        return "input.json";
    }

    @Override
    protected String getParamsKey() {
        return "controls";
    }

    private class CommandPacket {
        public byte head = 0;
        public byte len = 0;
        public byte type = 0;
        public int seqNo = 0;

        public byte[] getBytes() {
            // Layout is head, len and type as single bytes, then seqNo as a 4-byte little-endian
            // int, 7 bytes in all to match len. For seqNo 258 the bytes are 4d 07 02 02 01 00 00.
            byte[] bytes = new byte[7];
            ByteBuffer buffer = ByteBuffer.allocate(bytes.length);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(head);
            buffer.put(len);
            buffer.put(type);
            buffer.putInt(seqNo);
            return buffer.array();
        }
    }
}
