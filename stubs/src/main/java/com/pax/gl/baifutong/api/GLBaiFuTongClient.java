/*
 * Stand-in for the PAX GL baifutong library: sends and receives one whole message a call through
 * its listener. A frame is HEAD, a 4-byte big-endian length, then the message; HEAD is never 0x02,
 * the first byte of the routing frames that share the link.
 */
package com.pax.gl.baifutong.api;

import android.util.Log;

import com.pax.gl.baifutong.exception.GLBaiFuTongException;
import com.pax.gl.baifutong.proto.inf.IProtoListener;

public class GLBaiFuTongClient {
    public static final byte HEAD = 0x55;
    private static final int HEAD_LEN = 5;

    private final IProtoListener listener;

    public GLBaiFuTongClient(IProtoListener listener) {
        this.listener = listener;
    }

    public void send(byte[] data) throws GLBaiFuTongException {
        if (!listener.isConnected()) {
            throw new GLBaiFuTongException(GLBaiFuTongException.ERR_NOT_CONNECTED);
        }
        byte[] frame = new byte[HEAD_LEN + data.length];
        frame[0] = HEAD;
        for (int i = 0; i < 4; i++) {
            frame[1 + i] = (byte) (data.length >>> (24 - 8 * i));
        }
        System.arraycopy(data, 0, frame, HEAD_LEN, data.length);
        trace("send", data.length);
        listener.onSend(frame);
    }

    public byte[] recv() throws GLBaiFuTongException {
        if (!listener.isConnected()) {
            throw new GLBaiFuTongException(GLBaiFuTongException.ERR_NOT_CONNECTED);
        }
        byte[] head = read(HEAD_LEN);
        if (head[0] != HEAD) {
            listener.onReset();
            throw new GLBaiFuTongException(GLBaiFuTongException.ERR_FRAME);
        }
        int len = 0;
        for (int i = 1; i < HEAD_LEN; i++) {
            len = (len << 8) | (head[i] & 0xff);
        }
        if (len < 0) {
            listener.onReset();
            throw new GLBaiFuTongException(GLBaiFuTongException.ERR_FRAME);
        }
        byte[] data = read(len);
        trace("recv", len);
        return data;
    }

    private byte[] read(int len) throws GLBaiFuTongException {
        byte[] data = listener.onRecv(len);
        if (data == null || data.length < len) {
            throw new GLBaiFuTongException(GLBaiFuTongException.ERR_TIMEOUT);
        }
        return data;
    }

    private static void trace(String what, int len) {
        if (GLBaiFuTongDebug.level == GLBaiFuTongDebug.EDebugLevel.DEBUG_LEVEL_ALL) {
            Log.d("GLBaiFuTong", what + " message of " + len + " bytes");
        }
    }
}
