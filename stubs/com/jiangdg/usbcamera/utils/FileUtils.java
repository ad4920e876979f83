package com.jiangdg.usbcamera.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the USB camera library's FileUtils (com.jiangdg, a device library that is not
 * served): one raw stream file at a time, created, appended to and closed.
 */
public class FileUtils {

    private static BufferedOutputStream outputStream;

    public static synchronized void createfile(String path) {
        releaseFile();
        File file = new File(path);
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void putFileStream(byte[] data, int offset, int length) {
        if (outputStream != null) {
            try {
                outputStream.write(data, offset, length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static synchronized void releaseFile() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = null;
        }
    }
}
