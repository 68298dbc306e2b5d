/*
 * Checks peripherals reached through the device: U-disk files in a temporary folder, fiscal module
 * calls, cash box openings, bitmap and text printing, single and repeated barcode scans, and
 * port-mapping rules. Each test sets up the device first and calls the BaseLinkApi static helpers
 * or the controller's listener methods. It then compares the response codes with what the device
 * recorded.
 */
package com.pax.baselink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.pax.base.mis.BaseEnum;
import com.pax.base.mis.Resp;
import com.pax.base.mis.RespCode;
import com.pax.baselink.api.BFiscalOnlineParam;
import com.pax.baselink.api.BaseLinkApi;
import com.pax.baselink.api.BaseResp;
import com.pax.baselink.api.EFileWriteType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/** Jobs 12 (U-disk) and 14-18: fiscal module, cash box, printing, barcode scanning, port mapping. */
public class PeripheralTest extends BaseLinkTestSupport {
    /**
     * A fresh folder for each test backs the device's U-disk, so one test's files never reach
     * another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void udiskFilesAreListedReadWrittenAndDeleted() throws Exception {
        File dir = folder.newFolder("udisk");
        device.setUdiskDir(dir);
        byte[] big = new byte[10000];
        new Random(5).nextBytes(big);
        // A 10000-byte file written straight into the folder shows that the listing and a large
        // read also see files the API never wrote.
        Files.write(new File(dir, "big.bin").toPath(), big);

        // The overwrite, the insert at offset 1 and the tail append together leave the text a, b,
        // c, d on four lines, as the read below checks. A null first argument is accepted for the
        // tail append.
        assertEquals(RespCode.SUCCESS, BaseLinkApi.UsbHost.writeUdiskFile("1", "notes.txt",
                "a\nc\n".getBytes(), EFileWriteType.OVERWRITING, 0, 5).respCode);
        assertEquals(RespCode.SUCCESS, BaseLinkApi.UsbHost.writeUdiskFile("1", "notes.txt",
                "b\n".getBytes(), EFileWriteType.APPEND_ACCORDING_OFFSET, 1, 5).respCode);
        assertEquals(RespCode.SUCCESS, BaseLinkApi.UsbHost.writeUdiskFile(null, "notes.txt",
                "d\n".getBytes(), EFileWriteType.APPEND_TAIL, 0, 5).respCode);
        // A negative offset is refused with -12278, and the later read shows nothing was written.
        assertEquals(-12278, BaseLinkApi.UsbHost.writeUdiskFile("1", "notes.txt",
                "x".getBytes(), EFileWriteType.APPEND_ACCORDING_OFFSET, -1, 5).respCode);

        // The listing holds just these two names, in this order.
        assertEquals(List.of("big.bin", "notes.txt"), BaseLinkApi.UsbHost.getUdiskFileList("1").respData);
        assertEquals("a\nb\nc\nd\n", new String(BaseLinkApi.UsbHost.readUdiskFile("1", 5, "notes.txt").respData));
        BaseResp<byte[]> read = BaseLinkApi.UsbHost.readUdiskFile("1", 5, "big.bin");
        assertEquals(RespCode.SUCCESS, read.respCode);
        assertArrayEquals(big, read.respData);

        assertEquals(RespCode.SUCCESS, BaseLinkApi.UsbHost.deleteUdiskFile("1", "notes.txt").respCode);
        assertFalse(new File(dir, "notes.txt").exists());
        // Reading the deleted file gives 0x6F01, compared as a short.
        assertEquals((short) 0x6F01, BaseLinkApi.UsbHost.readUdiskFile("1", 5, "notes.txt").respCode);
    }

    private BFiscalOnlineParam onlineParam() {
        BFiscalOnlineParam param = new BFiscalOnlineParam();
        param.setOp(2);
        param.setMouPath("/mou");
        param.setCertPath("/cert");
        param.setPin("8888");
        param.setIp("10.0.0.8");
        param.setPort("9001");
        param.setServerPath("/invoice");
        param.setServiceId("svc");
        param.setNsrsbh("91330000");
        param.setInputInfo("开票 data");
        return param;
    }

    @Test
    public void fiscalOperationsReachTheModule() {
        BaseResp<String> disk = BaseLinkApi.Fiscal.diskOperation("查询 disk");
        assertEquals(RespCode.SUCCESS, disk.respCode);
        assertEquals("result=查询 disk", disk.respData);

        BaseResp<String> online = BaseLinkApi.Fiscal.onlineProcess(onlineParam(), 5);
        assertEquals(RespCode.SUCCESS, online.respCode);
        // The module's answer joins op, nsrsbh and the input with '|'. The device's record list
        // below holds each call in order, with its fields.
        assertEquals("op=2|nsrsbh=91330000|result=开票 data", online.respData);

        assertEquals(RespCode.SUCCESS, BaseLinkApi.Fiscal.print("invoice".getBytes()).respCode);
        assertEquals(RespCode.SUCCESS, BaseLinkApi.Fiscal.impactPrinterCorrect(3).respCode);
        assertEquals(List.of("disk:查询 disk", "online:2:91330000:开票 data", "invoice:invoice", "correct:3"),
                device.getFiscalRecords());
    }

    @Test
    public void fiscalFieldsOverTheirLengthAreRefused() {
        BFiscalOnlineParam param = onlineParam();
        // An IP with a port glued on is over its length limit and gets -12278. An empty disk
        // request is refused too, and the empty record list shows that neither reached the device.
        param.setIp("10.0.0.8:90019001");
        assertEquals(-12278, BaseLinkApi.Fiscal.onlineProcess(param, 5).respCode);
        assertEquals(-12278, BaseLinkApi.Fiscal.diskOperation("").respCode);
        assertTrue(device.getFiscalRecords().isEmpty());
    }

    @Test
    public void cashBoxOpens() {
        assertEquals(RespCode.SUCCESS, BaseLinkApi.CashBox.open().respCode);
        Recorder r = new Recorder();
        controller.openCashBox(BaseEnum.PortType.COM, "", r);
        assertEquals("succ", r.last());
        // The API opening records an empty port name and the listener form with PortType.COM
        // records COM, in call order.
        assertEquals(List.of("", "COM"), device.getCashBoxOpenings());
    }

    @Test
    public void printingSendsImagesAndText() {
        Bitmap image = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        image.setPixel(0, 0, Color.BLACK);
        image.setPixel(9, 1, Color.BLACK);
        assertEquals(RespCode.SUCCESS, BaseLinkApi.PvtPrinter.printImage(image).respCode);
        Recorder r = new Recorder();
        controller.printImage(image, r);
        assertEquals("succ", r.last());
        // Worked example: width 10 and height 2 as 2-byte big-endian values, then one bit per
        // pixel with black as 1, first pixel in the high bit and rows padded to 2 bytes. Row 0 has
        // pixel 0 black, giving 0x80 0x00; row 1 has pixel 9 black, giving 0x00 0x40.
        byte[] expected = {0, 10, 0, 2, (byte) 0x80, 0, 0, 0x40};
        assertArrayEquals(expected, device.getPrintedImages().get(0));
        assertArrayEquals(expected, device.getPrintedImages().get(1));

        Recorder text = new Recorder();
        controller.printFormattedStr("Total 9.99", text);
        assertEquals("succ", text.last());
        assertEquals(List.of("Total 9.99"), device.getPrintedTexts());
    }

    @Test
    public void scannerAnswersQueuedCodesOrTimesOut() {
        device.queueBarcode("6901234567892");
        // A code queued before the call comes back as the synchronous result.
        Resp<String> code = controller.scanBarcode(BaseEnum.PortType.COM, "", 5);
        assertEquals(RespCode.SUCCESS, code.respCode);
        assertEquals("6901234567892", code.respData);

        Recorder r = new Recorder();
        device.queueBarcode("ABC-1");
        controller.scanBarcode(BaseEnum.PortType.USB, "", 5, r);
        assertEquals("succ:ABC-1", r.last());

        Recorder none = new Recorder();
        controller.scanBarcode(BaseEnum.PortType.USB, "", 1, none);
        // With a timeout of 1 and no queued code, the listener gets 0x6F03 cast to short, that is
        // error:28419.
        assertEquals("error:" + (short) 0x6F03, none.last());

        Recorder checked = new Recorder();
        controller.scanBarcode(BaseEnum.PortType.USB, "", 5, checked);
        // Waiting until the device is scanning makes the next queued code arrive during the scan;
        // the link still reports connected meanwhile.
        await(device::isScanning);
        assertTrue(controller.isConnected());
        device.queueBarcode("XYZ-2");
        assertEquals("succ:XYZ-2", checked.last());
    }

    @Test
    public void repeatedScanReportsEachCodeUntilReset() {
        Recorder r = new Recorder();
        controller.scanBarcodeRepeated(BaseEnum.PortType.COM, "", r);
        device.queueBarcode("111");
        device.queueBarcode("222");
        // Both codes are reported first, and waiting for isScanning makes the reset hit a scan
        // that is still running.
        await(() -> r.events.size() == 2);
        await(device::isScanning);
        Recorder reset = new Recorder();
        controller.reset(reset);
        assertEquals("succ", reset.last());
        // The reset ends the repeated scan, which then reports finish, and the device stops
        // scanning.
        assertEquals("finish", r.awaitEnd());
        assertEquals(List.of("scanned:111", "scanned:222", "finish"), r.events);
        assertFalse(device.isScanning());
    }

    @Test
    public void portMappingRulesAreKeptWithIds() {
        // A null protocol is stored as TCP, as the select below shows.
        assertEquals(RespCode.SUCCESS, BaseLinkApi.PATManager.add("192.168.5.20", "8080", "18080", null).respCode);
        assertEquals(RespCode.SUCCESS, BaseLinkApi.PATManager.add("192.168.5.21", "22", "2222", "UDP").respCode);
        ArrayList<HashMap<String, String>> all = BaseLinkApi.PATManager.select().respData;
        assertEquals(2, all.size());
        assertEquals("192.168.5.20", all.get(0).get("ip"));
        assertEquals("TCP", all.get(0).get("proto"));
        // The device assigns rule ids; the second rule's id is used for update, select and delete.
        String id = all.get(1).get("id");

        // Null fields in update keep their old values: the internal port stays 22 while the ip and
        // external port change.
        assertEquals(RespCode.SUCCESS, BaseLinkApi.PATManager.update(id, "192.168.5.22", null, "2223", null).respCode);
        HashMap<String, String> one = BaseLinkApi.PATManager.select(id).respData;
        assertEquals("2223", one.get("externalPort"));
        assertEquals("192.168.5.22", one.get("ip"));
        assertEquals("22", one.get("internalPort"));

        assertEquals(RespCode.SUCCESS, BaseLinkApi.PATManager.delete(id).respCode);
        // Selecting a deleted id gives 0x9D05 as a short; delete with no id clears every remaining
        // rule.
        assertEquals((short) 0x9D05, BaseLinkApi.PATManager.select(id).respCode);
        assertEquals(RespCode.SUCCESS, BaseLinkApi.PATManager.delete().respCode);
        assertTrue(BaseLinkApi.PATManager.select().respData.isEmpty());
    }

    @Test
    public void portMappingFieldsAreChecked() {
        // An empty internal port, an empty id for delete or an empty ip in update is refused with
        // -12278.
        assertEquals(-12278, BaseLinkApi.PATManager.add("192.168.5.20", "", "18080", "TCP").respCode);
        assertEquals(-12278, BaseLinkApi.PATManager.delete("").respCode);
        assertEquals(-12278, BaseLinkApi.PATManager.update("1", "", null, null, null).respCode);
    }
}
