/*
 * Opens a serial device through the native sspostd library, which is loaded when the class is
 * first used, and exposes the returned file descriptor as an input stream and an output stream
 * that share it; close is native as well.
 */
package com.sylalin.util;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
    static {
        System.loadLibrary("sspostd");
    }

    private final FileDescriptor mFd;
    private final FileInputStream mFileInputStream;
    private final FileOutputStream mFileOutputStream;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        mFd = open(device.getAbsolutePath(), baudrate, flags);
        // A null descriptor from the native open becomes an IOException, so a constructed instance
        // always has both streams.
        if (mFd == null) {
            Log.debug("SerialPort open returns null");
            throw new IOException();
        }

        mFileInputStream = new FileInputStream(mFd);
        mFileOutputStream = new FileOutputStream(mFd);
    }

    // Getters
    public InputStream getInputStream() {
        return mFileInputStream;
    }

    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }

    // JNI
    private static native FileDescriptor open(String path, int baudrate, int flags);

    public native void close();
}
