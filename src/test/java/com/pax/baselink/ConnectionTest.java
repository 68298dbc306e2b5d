/*
 * Covers connection handling. The debug switch controls log output, and a Bluetooth search reports
 * devices found by broadcast and finishes at its timeout or when stopped. Bluetooth and WiFi
 * connections carry commands until disconnected, and calls made with no link are refused with a
 * fixed code.
 */
package com.pax.baselink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.pax.base.api.BaseController;
import com.pax.base.listener.BaseDeviceSearchListener;
import com.pax.base.mis.BaseDebug;
import com.pax.base.mis.RespCode;
import com.pax.baselink.api.BDeviceInfo;
import com.pax.baselink.api.BaseLinkApi;
import com.pax.baselink.api.BaseLinkApiDebug;
import com.pax.baselink.api.BaseResp;
import com.pax.baselink.api.EPortType;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Jobs 1-4: debug logging, Bluetooth search and connection, WiFi connection; calls while not connected. */
public class ConnectionTest extends BaseLinkTestSupport {
    /**
     * One fixed Bluetooth address serves both for discovery broadcasts and for the RFCOMM socket
     * the device serves.
     */
    private static final String BT_ADDR = "00:11:22:33:44:55";

    @Test
    public void debugLoggingFollowsTheSwitch() {
        BaseLinkApiDebug.setDebugLevel(BaseLinkApiDebug.EDebugLevel.DEBUG_LEVEL_ALL);
        ShadowLog.clear();
        api.reboot();
        // At full debug level, even a reboot command writes logs under the BaseController tag.
        assertFalse(ShadowLog.getLogsForTag("BaseController").isEmpty());

        // With both switches turned off, the same reboot logs nothing and BaseDebug.DEBUG_D reads
        // false.
        BaseController.isOpenDebugInfor(false);
        BaseLinkApiDebug.setDebugLevel(BaseLinkApiDebug.EDebugLevel.DEBUG_LEVEL_NONE);
        ShadowLog.clear();
        api.reboot();
        assertTrue(ShadowLog.getLogsForTag("BaseController").isEmpty());
        assertFalse(BaseDebug.DEBUG_D);
    }

    @Test
    public void searchReportsDiscoveredDevicesUntilStopped() {
        BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BT_ADDR);
        shadowOf(found).setName("Base-BT");
        final List<String> events = new ArrayList<>();
        controller.startSearchDev(30, new BaseDeviceSearchListener() {
            @Override
            public void onDiscoveredOneDevice(String name, String id) {
                events.add(name + "@" + id);
            }

            @Override
            public void onFinished() {
                events.add("finished");
            }
        });
        // An ACTION_FOUND broadcast carrying the device extra acts as a discovery result; idling
        // the looper delivers it to the listener.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Base-BT@" + BT_ADDR), events);

        // After stopSearchDev, a second broadcast is not reported. Once 31 seconds of looper time
        // pass, beyond the 30-second limit, only finished has been added.
        controller.stopSearchDev();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(List.of("Base-BT@" + BT_ADDR, "finished"), events);
    }

    @Test
    public void searchFinishesAtItsTimeout() {
        final List<String> events = new ArrayList<>();
        controller.startSearchDev(2, new BaseDeviceSearchListener() {
            @Override
            public void onDiscoveredOneDevice(String name, String id) {
                events.add(name);
            }

            @Override
            public void onFinished() {
                events.add("finished");
            }
        });
        // With a 2-second limit, nothing is reported after 1 second of looper time and finished
        // arrives by the 2-second mark, which shows the limit counts seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("finished"), events);
    }

    /** The stand-in serves the other end of Robolectric's RFCOMM socket to the device. */
    private void serveOverBluetooth() throws Exception {
        // WiFi is dropped first, so the Bluetooth link is the one that carries the commands.
        api.wifiDisconnect();
        // The UUID is the well-known Serial Port Profile one.
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BT_ADDR)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // The device reads what the app writes through the socket's output sink and answers
        // through its input feeder.
        device.serve(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
    }

    @Test
    public void bluetoothConnectCarriesCommandsUntilDisconnect() throws Exception {
        serveOverBluetooth();
        assertTrue(api.btConnect(BT_ADDR, 5));
        assertTrue(controller.isConnected());
        BaseResp<BDeviceInfo> info = api.getDeviceInfo();
        assertEquals(RespCode.SUCCESS, info.respCode);
        assertEquals("SN-T1", info.respData.getProductSN());

        api.btDisconnect();
        assertFalse(controller.isConnected());
        // After btDisconnect the same call fails with -12283, the code every call gets without a
        // link.
        assertEquals(-12283, api.getDeviceInfo().respCode);
    }

    @Test
    public void bluetoothConnectWithListenerReportsSuccess() throws Exception {
        serveOverBluetooth();
        Recorder r = new Recorder();
        controller.connect(BT_ADDR, r);
        // last() waits for the connect callback; succ means the link is up, and a synchronous
        // reboot then succeeds over it.
        assertEquals("succ", r.last());
        assertTrue(controller.isConnected());
        assertTrue(controller.reboot());
    }

    @Test
    public void wifiConnectAndDisconnect() throws Exception {
        assertTrue(controller.isConnected());
        // Connecting again while already connected still returns true.
        assertTrue(api.wifiConnect("127.0.0.1", port));
        api.wifiDisconnect();
        assertFalse(controller.isConnected());
        try (Socket bound = new Socket()) {
            // a port that is bound but has no listener, so that no connection can take it
            bound.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            // With a timeout of 1, a connect to a port nobody listens on fails and leaves the
            // controller disconnected.
            assertFalse(api.wifiConnect("127.0.0.1", bound.getLocalPort(), 1));
        }
        assertFalse(controller.isConnected());
    }

    @Test
    public void callsWhileNotConnectedAreRefused() {
        api.wifiDisconnect();
        // The synchronous API, a serial port object and the cash box all return -12283 with no
        // link.
        assertEquals(-12283, api.getDeviceInfo().respCode);
        assertEquals(-12283, new BaseLinkApi.UartPort(EPortType.RS232A).send(new byte[]{1}, 1000).respCode);
        assertEquals(-12283, BaseLinkApi.CashBox.open().respCode);
        Recorder r = new Recorder();
        controller.getDeviceInfo(r);
        // The listener form reports 53253, which is -12283 read as an unsigned 16-bit value (65536
        // - 12283).
        assertEquals("error:53253", r.last());
    }
}
