/*
 * Before each test, this base class grants the Bluetooth permissions, starts a device object on a
 * local TCP port and connects BaseLinkApi to it over WiFi. It fails the test if that connect
 * returns false. After each test it disconnects the controller and stops the device.
 * Listener-style results are collected by Recorder, whose waits go through await, which keeps
 * running the main looper so callbacks posted there are delivered.
 */
package com.pax.baselink;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.pax.base.api.BaseController;
import com.pax.base.listener.BaseConnectListener;
import com.pax.base.listener.BaseGetDeviceInfoListener;
import com.pax.base.listener.BaseGetRouteParamListener;
import com.pax.base.listener.BaseLanDnsListener;
import com.pax.base.listener.BaseLanPingListener;
import com.pax.base.listener.BaseOpenCashBoxListener;
import com.pax.base.listener.BasePrintFormattedStrListener;
import com.pax.base.listener.BasePrintListener;
import com.pax.base.listener.BaseRebootListener;
import com.pax.base.listener.BaseResetListener;
import com.pax.base.listener.BaseScanListener;
import com.pax.base.listener.BaseScanRepeatedListener;
import com.pax.base.listener.BaseSetRouteParamListener;
import com.pax.base.listener.BaseUpdateAppListener;
import com.pax.base.mis.BaseDeviceInfo;
import com.pax.base.mis.BaseRouteParam;
import com.pax.base.standin.BaseDeviceStandIn;
import com.pax.baselink.api.BaseLinkApi;
import com.pax.baselink.listener.BUpdateFirmwareListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Every test starts connected over WiFi to a fresh Base device stand-in and leaves the singletons disconnected. */
@RunWith(RobolectricTestRunner.class)
public abstract class BaseLinkTestSupport {
    protected Application app;
    protected BaseDeviceStandIn device;
    protected int port;
    protected BaseLinkApi api;
    protected BaseController controller;

    @Before
    public void connectToStandIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The Bluetooth calls made by the tests then run with these runtime permissions granted.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        device = new BaseDeviceStandIn("Base-T", "SN-T1");
        // The device picks the port and returns it; it is kept so tests can connect again to the
        // same address.
        port = device.startTcp();
        api = BaseLinkApi.getInstance(app);
        controller = BaseController.getInstance(app);
        if (!api.wifiConnect("127.0.0.1", port, 5)) {
            fail("no connection to the stand-in");
        }
    }

    @After
    public void disconnect() {
        // The controller is disconnected before the device stops, so no link is left open against
        // a stopped device.
        controller.disconnect();
        device.stop();
    }

    /** Runs the main looper until the condition holds, as an app's listeners are called. */
    protected static void await(BooleanSupplier condition) {
        // The wait gives up after 20 seconds of wall time, failing the test instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Idling the main looper runs the listener callbacks posted to it; without this,
            // events would never arrive while the test thread waits.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle delivers anything posted at the moment the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records what the listeners are told, one event a call: "succ", "succ:value", "error:code", ... */
    protected static class Recorder implements BaseConnectListener, BaseGetDeviceInfoListener, BaseGetRouteParamListener,
            BaseLanDnsListener, BaseLanPingListener, BaseOpenCashBoxListener, BasePrintFormattedStrListener,
            BasePrintListener, BaseRebootListener, BaseResetListener, BaseScanListener, BaseScanRepeatedListener,
            BaseSetRouteParamListener, BaseUpdateAppListener, BUpdateFirmwareListener {
        /**
         * A copy-on-write list lets listener threads add events while the test thread reads the
         * size and the last element.
         */
        public final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Holds the last device info or route parameter object given to onSucc, for tests to cast
         * and inspect.
         */
        public volatile Object data;

        /**
         * Blocks until at least one event exists, then returns the newest one; it doesn't wait for
         * any later event.
         */
        public String last() {
            await(() -> !events.isEmpty());
            return events.get(events.size() - 1);
        }

        /**
         * Waits past progress and scanned events, which come before a final result, then returns
         * the newest event, such as succ after a run of progress reports.
         */
        public String awaitEnd() {
            await(() -> !events.isEmpty() && !events.get(events.size() - 1).startsWith("progress")
                    && !events.get(events.size() - 1).startsWith("scanned"));
            return last();
        }

        @Override
        public void onSucc() {
            events.add("succ");
        }

        @Override
        public void onSucc(String value) {
            events.add("succ:" + value);
        }

        @Override
        public void onSucc(BaseDeviceInfo info) {
            data = info;
            events.add("succ:" + info.getModel());
        }

        @Override
        public void onSucc(BaseRouteParam param) {
            data = param;
            events.add("succ:route");
        }

        @Override
        public void onError(int code, String msg) {
            // Only the code is kept; the message is dropped.
            events.add("error:" + code);
        }

        @Override
        public void onProgress(int cur, int total) {
            events.add("progress:" + cur + "/" + total);
        }

        @Override
        public void onScaned(String code) {
            events.add("scanned:" + code);
        }

        @Override
        public void onFinish() {
            events.add("finish");
        }
    }
}
