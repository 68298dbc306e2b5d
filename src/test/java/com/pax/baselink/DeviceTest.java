/*
 * Checks device-level commands against the device object. Info fields come back through both the
 * synchronous API and the listener form, and the device counts each reboot and reset it receives.
 * Firmware files arrive whole, with progress reports, and WiFi and Bluetooth settings are sent and
 * read back.
 */
package com.pax.baselink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pax.base.mis.BaseDeviceInfo;
import com.pax.base.mis.BaseEnum;
import com.pax.base.mis.RespCode;
import com.pax.baselink.api.BBtManageParam;
import com.pax.baselink.api.BDeviceInfo;
import com.pax.baselink.api.BWifiManageParam;
import com.pax.baselink.api.BaseResp;
import com.pax.baselink.api.EFileType;
import com.pax.baselink.api.EWifiManageType;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** Jobs 5-9: device information, reboot and reset, firmware, WiFi and Bluetooth settings. */
public class DeviceTest extends BaseLinkTestSupport {

    @Test
    public void deviceInfoCarriesWhatTheDeviceReports() {
        BaseResp<BDeviceInfo> info = api.getDeviceInfo();
        assertEquals(RespCode.SUCCESS, info.respCode);
        assertEquals("Base-T", info.respData.getModel());
        assertEquals("SN-T1", info.respData.getProductSN());
        // The OS version is the string the device reports; the listener form below carries the
        // same value in BaseDeviceInfo.
        assertEquals("PayDroid-standin", info.respData.getProlinOSVer());

        Recorder r = new Recorder();
        controller.getDeviceInfo(r);
        assertEquals("succ:Base-T", r.last());
        assertEquals("PayDroid-standin", ((BaseDeviceInfo) r.data).getProlinOSVer());
    }

    @Test
    public void rebootAndResetReachTheDevice() {
        assertTrue(api.reboot());
        Recorder rebooted = new Recorder();
        controller.reboot(rebooted);
        assertEquals("succ", rebooted.last());
        // Two reboots reached the device: one from api.reboot and one from the listener form.
        assertEquals(2, device.getRebootCount());

        Recorder reset = new Recorder();
        controller.reset(reset);
        assertEquals("succ", reset.last());
        assertEquals(1, device.getResetCount());
    }

    private File firmwareFile(int size) throws Exception {
        byte[] content = new byte[size];
        // A fixed seed gives the file the same content on every run, and the temp file is removed
        // when the JVM exits.
        new Random(7).nextBytes(content);
        File file = File.createTempFile("firmware", ".aip");
        file.deleteOnExit();
        Files.write(file.toPath(), content);
        return file;
    }

    @Test
    public void firmwareGoesInTheChunksTheDeviceAsksFor() throws Exception {
        File file = firmwareFile(10000);
        Recorder r = new Recorder();
        api.updateFirmware(EFileType.PROLIN_APP, file.getPath(), r);
        assertEquals("succ", r.awaitEnd());
        // Three progress reports against a total of 10000 show the file went in three chunks
        // before succ.
        assertEquals(3, r.events.stream().filter(e -> e.startsWith("progress:") && e.endsWith("/10000")).count());
        assertArrayEquals(Files.readAllBytes(file.toPath()), device.getFirmware());
        // The BaseLinkApi path with PROLIN_APP also hands the device the file name; the controller
        // path with PROLIN_AUP below sends the same bytes but leaves no name.
        assertEquals(file.getName(), device.getFirmwareName());

        Recorder plain = new Recorder();
        controller.updateFirmware(BaseEnum.FileType.PROLIN_AUP, file.getPath(), plain);
        assertEquals("succ", plain.awaitEnd());
        assertArrayEquals(Files.readAllBytes(file.toPath()), device.getFirmware());
        assertNull(device.getFirmwareName());

        Recorder missing = new Recorder();
        controller.updateFirmware(BaseEnum.FileType.PROLIN_APP, file.getPath() + ".none", missing);
        // A path with no file behind it fails through the listener with 53252.
        assertEquals("error:53252", missing.last());

        // A timed-out scan leaves a RESET to send first; the device holds its answer while the file goes.
        controller.scanBarcode(BaseEnum.PortType.USB, "", 1);
        File gone = firmwareFile(100);
        Recorder unreadable = new Recorder();
        // Holding the device's monitor keeps it from answering the pending RESET, so the update
        // can't read the file before it is deleted inside this block. The read then fails with the
        // same code as a missing file.
        synchronized (device) {
            controller.updateFirmware(BaseEnum.FileType.PROLIN_APP, gone.getPath(), unreadable);
            assertTrue(gone.delete());
        }
        assertEquals("error:53252", unreadable.last());
    }

    @Test
    public void wifiSettingsShowInDeviceInfo() {
        BWifiManageParam param = new BWifiManageParam();
        param.setManageType(EWifiManageType.WIFI_MODE_AP_MANUAL_START);
        // The SSID mixes a non-ASCII letter with '|', and both come back unchanged in the device
        // info.
        param.setSsid("Café|Base");
        param.setPasswd("pa55word");
        param.setApGateway("192.168.9.1");
        assertEquals(RespCode.SUCCESS, api.wifiManage(param, 5).respCode);

        BDeviceInfo info = api.getDeviceInfo().respData;
        assertEquals(EWifiManageType.WIFI_MODE_AP_MANUAL_START, info.getWifiManageType());
        assertEquals("Café|Base", info.getWifiSsid());
        assertEquals("pa55word", info.getWifiPasswd());
        assertEquals("192.168.9.1", info.getApGateway());
    }

    @Test
    public void bluetoothPairingPasswordIsSentUnderItsName() {
        BBtManageParam param = new BBtManageParam();
        param.setPairPwd("1234");
        assertEquals(RespCode.SUCCESS, api.btManage(param).respCode);
        // Setting a pairing password sends manageType 01 along with pairPwd.
        assertEquals("01", device.getBtSettings().get("manageType"));
        assertEquals("1234", device.getBtSettings().get("pairPwd"));

        param.setPairPwd("0123456789abcdef");
        // A 16-character password is refused with -12278, while a null one is accepted and sends
        // manageType 00.
        assertEquals(-12278, api.btManage(param).respCode);
        param.setPairPwd(null);
        assertEquals(RespCode.SUCCESS, api.btManage(param).respCode);
        assertEquals("00", device.getBtSettings().get("manageType"));
    }
}
