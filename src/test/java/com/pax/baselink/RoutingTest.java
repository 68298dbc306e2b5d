/*
 * Checks data routed through the device. Serial ports echo what is sent and keep receive counts, a
 * LAN port relays to a loopback peer, and DNS and ping answer through the device. LAN address and
 * route parameters are stored and read back, a USB peripheral echoes, and a modem passes data only
 * between dial and hangup. A receive length of -1 asks how many bytes wait; the answer is a 4-byte
 * big-endian count read with Convert.byteArray2Int.
 */
package com.pax.baselink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pax.base.api.BaseController;
import com.pax.base.mis.BaseRouteParam;
import com.pax.base.mis.Convert;
import com.pax.base.mis.RespCode;
import com.pax.baselink.api.BModemParam;
import com.pax.baselink.api.BUartAttr;
import com.pax.baselink.api.BaseLinkApi;
import com.pax.baselink.api.BaseResp;
import com.pax.baselink.api.EPortType;

import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/** Jobs 10-13 and 19: serial, LAN, USB and modem ports routed through the base, route parameters. */
public class RoutingTest extends BaseLinkTestSupport {
    /**
     * Six bytes that every echo test sends and expects back.
     */
    private static final byte[] DATA = "routed".getBytes();

    @Test
    public void serialPortEchoesAndIsConfigured() {
        BUartAttr attr = new BUartAttr();
        attr.setAttrRs232A("9600,8,n,1");
        assertEquals(RespCode.SUCCESS, BaseLinkApi.UartPort.uartConfig(attr).respCode);
        // The serial setting shows up in the route parameters as the COM1 value.
        assertEquals("9600,8,n,1", controller.getRoutingFunc().getRouteParam().respData.getCom1Param());

        BaseLinkApi.UartPort com1 = new BaseLinkApi.UartPort(EPortType.RS232A);
        assertEquals(RespCode.SUCCESS, com1.send(DATA, 2000).respCode);
        // The device echoes serial data, so receiving DATA.length bytes returns what was sent.
        BaseResp<byte[]> back = com1.recv(DATA.length, 2000);
        assertEquals(RespCode.SUCCESS, back.respCode);
        assertArrayEquals(DATA, back.respData);
    }

    @Test
    public void serialReceiveRulesCountPartialTimeoutAndReset() {
        BaseLinkApi.UartPort com2 = new BaseLinkApi.UartPort(EPortType.RS232B);
        // Receiving from an empty port times out with 28419, the value of 0x6F03.
        assertEquals(28419, com2.recv(4, 500).respCode);

        com2.send(DATA, 2000);
        // Worked example: after six bytes are sent, recv(-1) returns the count as 00 00 00 06,
        // which byteArray2Int turns back into 6.
        BaseResp<byte[]> count = com2.recv(-1, 1000);
        assertEquals(RespCode.SUCCESS, count.respCode);
        assertEquals(DATA.length, Convert.byteArray2Int(count.respData, 0));

        // Asking for 10 bytes when 6 wait gives -12281 once the timeout runs out, still carrying
        // the 6 bytes.
        BaseResp<byte[]> partial = com2.recv(DATA.length + 4, 800);
        assertEquals(-12281, partial.respCode);
        assertArrayEquals(DATA, partial.respData);

        com2.send(DATA, 2000);
        // reset discards the bytes waiting on the port, so the count afterwards reads 0.
        assertEquals(RespCode.SUCCESS, com2.reset().respCode);
        assertEquals(0, Convert.byteArray2Int(com2.recv(-1, 500).respData, 0));
    }

    @Test
    public void sendOverOneFrameGoesInParts() {
        // 70000 seeded random bytes go out in one send, and the full count and content come back.
        byte[] big = new byte[70000];
        new Random(3).nextBytes(big);
        BaseLinkApi.UartPort pinpad = new BaseLinkApi.UartPort(EPortType.PINPAD);
        assertEquals(RespCode.SUCCESS, pinpad.send(big, 5000).respCode);
        assertEquals(big.length, Convert.byteArray2Int(pinpad.recv(-1, 1000).respData, 0));
        BaseResp<byte[]> back = pinpad.recv(big.length, 10000);
        assertEquals(RespCode.SUCCESS, back.respCode);
        assertArrayEquals(big, back.respData);
    }

    /** A loopback peer for the LAN port: echoes once, then closes when asked to. */
    private ServerSocket echoPeer(final boolean closeAfterEcho) throws Exception {
        // Port 0 picks a free loopback port, and a backlog of 1 is enough for the single
        // connection.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                byte[] buf = new byte[DATA.length];
                int n = 0;
                // read may return fewer bytes than asked for, so the loop runs until all six
                // arrive.
                while (n < buf.length) {
                    n += in.read(buf, n, buf.length - n);
                }
                out.write(buf);
                out.flush();
                if (!closeAfterEcho) {
                    // Unless told to close, the peer blocks in a read, so the link stays open
                    // until the other side closes it.
                    in.read();
                }
            } catch (Exception e) {
                // test over
            }
        });
        // A daemon thread can't keep the JVM alive if a test leaves it blocked.
        t.setDaemon(true);
        t.start();
        return server;
    }

    @Test
    public void lanPortRelaysToTheAddressGiven() throws Exception {
        ServerSocket peer = echoPeer(false);
        BaseLinkApi.LanPort lan = new BaseLinkApi.LanPort("127.0.0.1", peer.getLocalPort());
        assertEquals(RespCode.SUCCESS, lan.connect(3).respCode);
        assertEquals(RespCode.SUCCESS, lan.send(DATA, 2000).respCode);
        BaseResp<byte[]> back = lan.recv(DATA.length, 3000);
        assertEquals(RespCode.SUCCESS, back.respCode);
        assertArrayEquals(DATA, back.respData);
        // Reset and a first disconnect succeed; a second disconnect on the closed link gives
        // 0x8F08.
        assertEquals(RespCode.SUCCESS, lan.reset().respCode);
        assertEquals(RespCode.SUCCESS, lan.disconnect().respCode);
        assertEquals((short) 0x8F08, lan.disconnect().respCode);
        peer.close();
    }

    @Test
    public void lanLinkClosedByThePeerIsReported() throws Exception {
        ServerSocket peer = echoPeer(true);
        BaseLinkApi.LanPort lan = new BaseLinkApi.LanPort("127.0.0.1", peer.getLocalPort());
        lan.connect(3);
        lan.send(DATA, 2000);
        assertArrayEquals(DATA, lan.recv(DATA.length, 3000).respData);
        // After the peer closes its socket, the next read reports -28921.
        assertEquals(-28921, lan.recv(1, 3000).respCode);
        peer.close();
    }

    @Test
    public void dnsAndPingGoThroughTheDevice() {
        BaseResp<String> ip = BaseLinkApi.LanPort.dns("localhost", 3);
        assertEquals(RespCode.SUCCESS, ip.respCode);
        assertEquals("127.0.0.1", ip.respData);
        BaseResp<String> rtd = BaseLinkApi.LanPort.ping("127.0.0.1", 3);
        assertEquals(RespCode.SUCCESS, rtd.respCode);
        assertTrue(rtd.respData.matches("\\d+"));

        Recorder dns = new Recorder();
        controller.lanDns("localhost", 3, dns);
        assertEquals("succ:127.0.0.1", dns.last());
        Recorder ping = new Recorder();
        controller.lanPing("127.0.0.1", 3, ping);
        // The listener forms report the same results as succ: followed by the value.
        assertTrue(ping.last().matches("succ:\\d+"));
    }

    @Test
    public void lanAddressSettingsComeBack() {
        // The static settings come back in the route parameters with mode STATIC; the netmask is
        // not checked here.
        assertEquals(RespCode.SUCCESS,
                BaseLinkApi.LanPort.setStaticIp("10.1.2.3", "255.255.255.0", "10.1.2.1", "10.1.2.53", "10.1.2.54").respCode);
        BaseRouteParam param = controller.getRoutingFunc().getRouteParam().respData;
        assertEquals("STATIC", param.getLanLocalIpMode());
        assertEquals("10.1.2.3", param.getLanIp());
        assertEquals("10.1.2.1", param.getLanGw());
        assertEquals("10.1.2.53", param.getLanDns1());
        assertEquals("10.1.2.54", param.getLanDns2());
        assertEquals(RespCode.SUCCESS, BaseLinkApi.LanPort.setDhcp().respCode);
        assertEquals("DHCP", controller.getRoutingFunc().getRouteParam().respData.getLanLocalIpMode());
    }

    @Test
    public void routeParametersWithListeners() {
        BaseRouteParam param = new BaseRouteParam();
        param.setRouting("COM1");
        param.setLanIp("10.9.9.9");
        BaseController.IRouting routing = controller.getRoutingFunc();
        Recorder set = new Recorder();
        // Set and get go through the routing object's listener forms, and got.data holds the
        // BaseRouteParam that came back.
        routing.setRouteParam(param, set);
        assertEquals("succ", set.last());
        Recorder got = new Recorder();
        routing.getRouteParam(got);
        assertEquals("succ:route", got.last());
        assertEquals("COM1", ((BaseRouteParam) got.data).getRouting());
        assertEquals("10.9.9.9", ((BaseRouteParam) got.data).getLanIp());
    }

    @Test
    public void usbPeripheralIsListedAndEchoes() {
        // The device lists this peripheral in a map with its fd and name as strings.
        device.addUsbDevice("1234", "5678", 5, "HID", "Scanner");
        BaseResp<ArrayList<HashMap<String, String>>> list = BaseLinkApi.UsbHost.getUsbPeripheral();
        assertEquals(RespCode.SUCCESS, list.respCode);
        assertEquals(1, list.respData.size());
        HashMap<String, String> usb = list.respData.get(0);
        assertEquals("5", usb.get("fd"));
        assertEquals("Scanner", usb.get("name"));

        // A UsbHost is built from the map the listing returned; one built from null refuses sends
        // with -12278.
        BaseLinkApi.UsbHost host = new BaseLinkApi.UsbHost(usb);
        assertEquals(RespCode.SUCCESS, host.send(DATA, 2000).respCode);
        assertArrayEquals(DATA, host.recv(DATA.length, 2000).respData);
        assertEquals(RespCode.SUCCESS, host.reset().respCode);
        assertEquals(-12278, new BaseLinkApi.UsbHost(null).send(DATA, 2000).respCode);
    }

    @Test
    public void modemRelaysOnlyWhileDialled() {
        BaseLinkApi.Modem modem = new BaseLinkApi.Modem();
        // A null modem parameter is refused with -12278, while a default BModemParam dials and the
        // device records the number.
        assertEquals(-12278, modem.dial(null, "5551234", 61).respCode);
        assertEquals(RespCode.SUCCESS, modem.dial(new BModemParam(), "5551234", 30).respCode);
        assertEquals("5551234", device.getDialledNumber());
        // A login timeout of 3600001 is refused and 10000 is accepted; the device records the
        // login as user:1.
        assertEquals(-12278, modem.pppLogin("user", "pw", BModemParam.EPppAuth.PPP_ALG_PAP, 3600001).respCode);
        assertEquals(RespCode.SUCCESS, modem.pppLogin("user", "pw", BModemParam.EPppAuth.PPP_ALG_PAP, 10000).respCode);
        assertEquals("user:1", device.getPppLogin());

        assertEquals(RespCode.SUCCESS, modem.send(DATA, 2000).respCode);
        assertArrayEquals(DATA, modem.recv(DATA.length, 2000).respData);
        modem.send(DATA, 2000);
        assertEquals(RespCode.SUCCESS, modem.reset().respCode);
        // Data sent before the reset is discarded, so the next receive times out with 28419.
        assertEquals(28419, modem.recv(DATA.length, 400).respCode);

        assertEquals(RespCode.SUCCESS, modem.pppLogout().respCode);
        assertEquals(RespCode.SUCCESS, modem.hangup().respCode);
        // After hangup, sending fails with -25088.
        assertEquals(-25088, modem.send(DATA, 2000).respCode);
    }
}
