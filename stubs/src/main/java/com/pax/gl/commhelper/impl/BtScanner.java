/*
 * Stand-in for the PAX GL commhelper library: Bluetooth discovery through BluetoothAdapter and
 * its broadcasts, stopped at its timeout.
 */
package com.pax.gl.commhelper.impl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.pax.gl.commhelper.IBtScanner;

class BtScanner implements IBtScanner {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IBtScannerListener listener;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context ctx, Intent intent) {
            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null || listener == null) {
                return;
            }
            final String name = device.getName();
            listener.onDiscovered(new IBtDevice() {
                @Override
                public String getName() {
                    return name;
                }

                @Override
                public String getIdentifier() {
                    return device.getAddress();
                }
            });
        }
    };

    private final Runnable timeout = this::stop;

    BtScanner(Context context) {
        this.context = context;
    }

    @SuppressLint("MissingPermission")
    @Override
    public synchronized void start(IBtScannerListener scannerListener, int timeoutSec) {
        stop();
        listener = scannerListener;
        context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.startDiscovery();
        }
        handler.postDelayed(timeout, timeoutSec * 1000L);
    }

    @SuppressLint("MissingPermission")
    @Override
    public synchronized void stop() {
        if (listener == null) {
            return;
        }
        IBtScannerListener finished = listener;
        listener = null;
        handler.removeCallbacks(timeout);
        context.unregisterReceiver(receiver);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
        finished.onFinished();
    }
}
