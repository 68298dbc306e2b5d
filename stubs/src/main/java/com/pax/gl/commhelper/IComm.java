/*
 * Stand-in for the PAX GL commhelper library (the maker's library cannot be had here):
 * a byte link with timeouts in milliseconds, written from what BaseController calls.
 */
package com.pax.gl.commhelper;

import com.pax.gl.commhelper.exception.CommException;

public interface IComm {

    enum EConnectStatus {
        DISCONNECTED, CONNECTING, CONNECTED
    }

    void setConnectTimeout(int timeoutMs);

    void setRecvTimeout(int timeoutMs);

    void connect() throws CommException;

    void disconnect() throws CommException;

    EConnectStatus getConnectStatus();

    void send(byte[] data) throws CommException;

    /** Up to {@code len} bytes that arrive within the receive timeout; fewer or none when it runs out. */
    byte[] recv(int len) throws CommException;

    /** Drops the input not read yet. */
    void reset();

    /** Makes a {@link #recv} waiting at this moment throw {@link CommException} code 7. */
    void cancelRecv();
}
