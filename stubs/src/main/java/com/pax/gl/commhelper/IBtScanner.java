/*
 * Stand-in for the PAX GL commhelper library: Bluetooth device discovery.
 */
package com.pax.gl.commhelper;

public interface IBtScanner {

    interface IBtDevice {
        String getName();

        String getIdentifier();
    }

    interface IBtScannerListener {
        void onDiscovered(IBtDevice device);

        void onFinished();
    }

    /** Starts discovery; it stops by itself after {@code timeoutSec} seconds. */
    void start(IBtScannerListener listener, int timeoutSec);

    void stop();
}
