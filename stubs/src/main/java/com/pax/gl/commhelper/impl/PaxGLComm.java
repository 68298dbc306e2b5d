/*
 * Stand-in for the PAX GL commhelper library: creates the links and the Bluetooth scanner.
 */
package com.pax.gl.commhelper.impl;

import android.content.Context;

import com.pax.gl.commhelper.IBtScanner;
import com.pax.gl.commhelper.ICommBt;
import com.pax.gl.commhelper.ICommTcpClient;

public class PaxGLComm {
    private static PaxGLComm instance;
    private final Context context;

    private PaxGLComm(Context context) {
        this.context = context;
    }

    public static synchronized PaxGLComm getInstance(Context context) {
        if (instance == null) {
            instance = new PaxGLComm(context);
        }
        return instance;
    }

    public ICommBt createBt(String identifier) {
        return new CommBt(identifier);
    }

    public ICommTcpClient createTcpClient(String host, int port) {
        return new CommTcpClient(host, port);
    }

    public IBtScanner getBtScanner() {
        return new BtScanner(context);
    }
}
