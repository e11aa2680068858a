/*
 * Wraps one TCP socket to a network printer. connect opens it with a 5-second connect and read
 * timeout and 1024-byte buffers. socketSend writes and flushes raw bytes, socketReceive collects a
 * reply, and close releases the streams and then the socket. connect must run first, because the
 * other methods dereference the socket and streams it sets.
 */
package com.sylalin.sspostd.printer;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

/**
 * socket 客户端
 */
public class SocketClient {

    /**
     * 缓冲区大小
     */
    public final int BufferSize = 1024;

    /**
     * 连接
     */
    private Socket socket = null;
    /**
     * 输入流
     */
    private InputStream in = null;
    /**
     * 输出流
     */
    private OutputStream out = null;

    /**
     * 连接服务器
     *
     * @param svrname 服务器名称(ip)
     * @param port    端口
     * @return 是否连接成功
     */
    public boolean connect(String svrname, String port) throws Exception {
        try {
            // A non-numeric port throws NumberFormatException, which the generic catch logs and
            // rethrows.
            final int portNum = Integer.valueOf(port);
            socket = new Socket();
            final SocketAddress remoteAddr = new InetSocketAddress(svrname, portNum);
            socket.connect(remoteAddr, 5000);
            socket.setSendBufferSize(BufferSize);
            socket.setReceiveBufferSize(BufferSize);
            socket.setSoTimeout(5000);
            in = socket.getInputStream();
            out = socket.getOutputStream();
            Log.v("TAG", "connected To Server!");
        } catch (UnknownHostException e) {
            // An unresolvable host is rethrown as a plain Exception with a fixed message.
            Log.v("UnknownHostException", "connectToServer", e);
            throw new Exception("未知的服务器主机！");
        } catch (Exception e) {
            Log.v("Exception", "connectToServer", e);
            throw e;
        }
        return true;
    }

    /**
     * 关闭连接
     */
    public void close() {
        try {
            if (out != null) {
                out.close();
            }

            if (in != null) {
                in.close();
            }
        } catch (Exception e) {
            Log.v("Exception", "close", e);
        }

        // The socket is closed in its own try, so a failure while closing a stream does not leave
        // it open. Nulling it makes a repeated close skip it.
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (Exception e) {
            Log.v("Exception", "close", e);
        }

        Log.v("TAG", "disconnected To Server!");
    }

    /**
     * 发送数据
     *
     * @param buffer 发送数据
     * @throws Exception
     */
    public void socketSend(byte[] buffer) throws Exception {
        // isConnected stays true once a connection was ever made, even after the peer or close
        // ends it. This check therefore only catches a socket that never connected.
        if (socket.isConnected() == false) {
            throw new Exception("打印尚未连接,不能打印!");
        }

        out.write(buffer);
        out.flush();
    }

    /**
     * Reads byte by byte. Once some bytes have arrived and available() drops to 0, those bytes are
     * returned as the reply. For example, a 12-byte reply is read in 12 passes and then returned.
     * With nothing received for over 2000 ms it returns null.
     */
    public byte[] socketReceive() throws IOException {
        if (socket.isConnected() == false) return null;

        ByteArrayOutputStream mOutputStream = new ByteArrayOutputStream();

        long begin = System.currentTimeMillis();
        while (socket.isConnected()) {
            if (in.available() == 0) {
                // A shut-down input returns null even if some bytes were already collected.
                if (socket.isInputShutdown()) {
                    return null;
                }

                if (mOutputStream.size() > 0) {
                    Log.v("TAG", "Receive " + "接收完成:" + mOutputStream.size());
                    return mOutputStream.toByteArray();
                }
                long end = System.currentTimeMillis();
                if (end - begin > 2000) { // 超时2秒
                    Log.v("TAG", "socketCommSend 通迅超时!");
                    break;
                }
            } else {
                mOutputStream.write(in.read());
            }
        }

        return null;
    }
}
