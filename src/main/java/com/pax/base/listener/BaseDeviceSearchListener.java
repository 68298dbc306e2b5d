/*
 * Callbacks for a device search: one call per discovered device, then onFinished.
 */
package com.pax.base.listener;

public interface BaseDeviceSearchListener {

    void onDiscoveredOneDevice(
            String vendor,
            String productSN);

    void onFinished();

}
