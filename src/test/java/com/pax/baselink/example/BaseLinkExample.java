package com.pax.baselink.example;

import com.pax.base.standin.BaseDeviceStandIn;
import com.pax.baselink.api.BDeviceInfo;
import com.pax.baselink.api.BaseLinkApi;
import com.pax.baselink.api.BaseResp;
import com.pax.baselink.api.EPortType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/**
 * The library's example: an app that docks on a Base over WiFi, here the Base device stand-in on a
 * loopback port, under Robolectric as its Android host.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseLinkExample {

    @Test
    public void run() throws Exception {
        BaseDeviceStandIn device = new BaseDeviceStandIn("Base-Example", "SN20261210");
        int port = device.startTcp();
        BaseLinkApi api = BaseLinkApi.getInstance(RuntimeEnvironment.getApplication());

        System.out.println("wifiConnect 127.0.0.1:" + port + " -> " + api.wifiConnect("127.0.0.1", port));

        BaseResp<BDeviceInfo> info = api.getDeviceInfo();
        System.out.println("getDeviceInfo -> " + Integer.toHexString(info.respCode & 0xffff)
                + " model=" + info.respData.getModel() + " serial=" + info.respData.getProductSN());

        BaseLinkApi.UartPort com1 = new BaseLinkApi.UartPort(EPortType.RS232A);
        byte[] hello = "hello base".getBytes(StandardCharsets.UTF_8);
        BaseResp<?> sent = com1.send(hello, 3000);
        System.out.println("COM1 send -> " + Integer.toHexString(sent.respCode & 0xffff));
        BaseResp<byte[]> back = com1.recv(hello.length, 3000);
        System.out.println("COM1 recv -> " + Integer.toHexString(back.respCode & 0xffff)
                + " \"" + new String(back.respData, StandardCharsets.UTF_8) + "\"");

        BaseResp<?> cash = BaseLinkApi.CashBox.open();
        System.out.println("CashBox.open -> " + Integer.toHexString(cash.respCode & 0xffff)
                + ", openings recorded by the device: " + device.getCashBoxOpenings().size());

        api.wifiDisconnect();
        System.out.println("wifiDisconnect done");
        device.stop();
    }
}
