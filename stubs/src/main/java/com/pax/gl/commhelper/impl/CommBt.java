/*
 * Stand-in for the PAX GL commhelper library: the Bluetooth link, an RFCOMM socket to the
 * serial port profile of the device, from Android's BluetoothAdapter.
 */
package com.pax.gl.commhelper.impl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.pax.gl.commhelper.ICommBt;

import java.io.Closeable;
import java.io.IOException;
import java.util.UUID;

class CommBt extends StreamComm implements ICommBt {
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final String identifier;

    CommBt(String identifier) {
        this.identifier = identifier;
    }

    @SuppressLint("MissingPermission")
    @Override
    protected Closeable open(int timeoutMs) throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new IOException("no bluetooth");
        }
        final BluetoothSocket socket = adapter.getRemoteDevice(identifier).createRfcommSocketToServiceRecord(SPP_UUID);
        adapter.cancelDiscovery();
        final IOException[] failure = new IOException[1];
        Thread connector = new Thread(() -> {
            try {
                socket.connect();
            } catch (IOException e) {
                failure[0] = e;
            }
        }, "GLComm-bt-connect");
        connector.start();
        try {
            connector.join(Math.max(timeoutMs, 1));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (connector.isAlive() || failure[0] != null) {
            socket.close();
            throw failure[0] != null ? failure[0] : new IOException("bluetooth connect timeout");
        }
        attach(socket.getInputStream(), socket.getOutputStream());
        return socket;
    }
}
