/*
 * Stand-in for the PAX GL baifutong library: the link that GLBaiFuTongClient frames its messages over.
 */
package com.pax.gl.baifutong.proto.inf;

import com.pax.gl.baifutong.exception.GLBaiFuTongException;

public interface IProtoListener {
    boolean isConnected();

    void onSend(byte[] data) throws GLBaiFuTongException;

    /** Up to {@code expLen} bytes that arrive within the link's receive timeout. */
    byte[] onRecv(int expLen) throws GLBaiFuTongException;

    void onReset();
}
