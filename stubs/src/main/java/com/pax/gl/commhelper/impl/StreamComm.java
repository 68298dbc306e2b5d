/*
 * Stand-in for the PAX GL commhelper library: the link over a pair of streams that the TCP and
 * Bluetooth clients share. A reader thread fills a buffer that recv() takes from.
 */
package com.pax.gl.commhelper.impl;

import android.util.Log;

import com.pax.gl.commhelper.IComm;
import com.pax.gl.commhelper.exception.CommException;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

abstract class StreamComm implements IComm {
    private static final String TAG = "GLComm";

    private int connectTimeoutMs = 20000;
    private int recvTimeoutMs = 20000;
    private volatile EConnectStatus status = EConnectStatus.DISCONNECTED;
    private Closeable link;
    private OutputStream out;

    private final Object lock = new Object();
    private byte[] buffer = new byte[4096];
    private int buffered;
    private boolean waiting;
    private boolean cancelled;

    /** Opens the link within the timeout; {@link #attach} hands over its streams. */
    protected abstract Closeable open(int timeoutMs) throws IOException;

    protected void attach(InputStream in, OutputStream out) {
        this.out = out;
        Thread reader = new Thread(() -> readLoop(in), "GLComm-reader");
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    public void setConnectTimeout(int timeoutMs) {
        connectTimeoutMs = timeoutMs;
    }

    @Override
    public void setRecvTimeout(int timeoutMs) {
        recvTimeoutMs = timeoutMs;
    }

    @Override
    public synchronized void connect() throws CommException {
        if (status == EConnectStatus.CONNECTED) {
            return;
        }
        status = EConnectStatus.CONNECTING;
        reset();
        try {
            link = open(connectTimeoutMs);
            status = EConnectStatus.CONNECTED;
        } catch (IOException | RuntimeException e) {
            status = EConnectStatus.DISCONNECTED;
            throw new CommException(CommException.ERR_CONNECT);
        }
    }

    @Override
    public synchronized void disconnect() throws CommException {
        status = EConnectStatus.DISCONNECTED;
        synchronized (lock) {
            lock.notifyAll();
        }
        if (link != null) {
            try {
                link.close();
            } catch (IOException e) {
                throw new CommException(CommException.ERR_CONNECT);
            } finally {
                link = null;
            }
        }
    }

    @Override
    public EConnectStatus getConnectStatus() {
        return status;
    }

    @Override
    public void send(byte[] data) throws CommException {
        if (status != EConnectStatus.CONNECTED) {
            throw new CommException(CommException.ERR_SEND);
        }
        try {
            synchronized (this) {
                out.write(data);
                out.flush();
            }
            trace("send", data.length);
        } catch (IOException e) {
            throw new CommException(CommException.ERR_SEND);
        }
    }

    @Override
    public byte[] recv(int len) throws CommException {
        synchronized (lock) {
            long end = System.currentTimeMillis() + Math.max(recvTimeoutMs, 0);
            waiting = true;
            try {
                while (buffered < len) {
                    if (cancelled) {
                        cancelled = false;
                        throw new CommException(CommException.ERR_CANCELLED);
                    }
                    long remain = end - System.currentTimeMillis();
                    if (remain <= 0) {
                        break;
                    }
                    if (status != EConnectStatus.CONNECTED) {
                        if (buffered == 0) {
                            throw new CommException(CommException.ERR_RECV);
                        }
                        break;
                    }
                    lock.wait(remain);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new CommException(CommException.ERR_RECV);
            } finally {
                waiting = false;
            }
            int n = Math.min(len, buffered);
            byte[] ret = Arrays.copyOf(buffer, n);
            System.arraycopy(buffer, n, buffer, 0, buffered - n);
            buffered -= n;
            trace("recv", n);
            return ret;
        }
    }

    @Override
    public void reset() {
        synchronized (lock) {
            buffered = 0;
        }
    }

    @Override
    public void cancelRecv() {
        synchronized (lock) {
            if (waiting) {
                cancelled = true;
                lock.notifyAll();
            }
        }
    }

    private void readLoop(InputStream in) {
        byte[] chunk = new byte[4096];
        try {
            int n;
            while ((n = in.read(chunk)) >= 0) {
                synchronized (lock) {
                    if (buffered + n > buffer.length) {
                        buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, buffered + n));
                    }
                    System.arraycopy(chunk, 0, buffer, buffered, n);
                    buffered += n;
                    lock.notifyAll();
                }
            }
        } catch (IOException e) {
            // the link is gone
        }
        status = EConnectStatus.DISCONNECTED;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    private static void trace(String what, int len) {
        if (GLCommDebug.level == GLCommDebug.EDebugLevel.DEBUG_LEVEL_ALL) {
            Log.d(TAG, what + " " + len + " bytes");
        }
    }
}
