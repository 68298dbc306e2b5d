/*
 * Drives a connected base over one Bluetooth or TCP link held in comm, sending APDU commands and,
 * for routing, its own raw frames. Public operations come in two shapes: blocking methods that
 * return a Resp, and listener methods that run the exchange on a new worker thread and post the
 * outcome through handler. Nearly every APDU passes through sendCmd, sendCmdWaitPrint, transceive
 * or requestFileContent, which pack the request and hand it to baiFuTongClient, whose
 * protoListener forwards the bytes to whatever comm is current. The receiving, resetPending and
 * repeatScanning flags are shared by all calls: most entry points clear receiving and call reset()
 * first, so a new call cancels a pending receive and, if an earlier guarded command did not
 * finish, sends RESET before its own request. The IRouting implementation builds stx/etx frames
 * with an XOR check byte to move data to and from the base's PINPAD, COM, USB, MODEM and LAN
 * ports.
 */
package com.pax.base.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.pax.base.listener.BaseConnectListener;
import com.pax.base.listener.BaseDeviceSearchListener;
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
import com.pax.base.mis.BaseCmd;
import com.pax.base.mis.BaseDebug;
import com.pax.base.mis.BaseDeviceInfo;
import com.pax.base.mis.BaseEnum;
import com.pax.base.mis.BaseFiscalOnlineProcessParam;
import com.pax.base.mis.BaseLanAddress;
import com.pax.base.mis.BaseModemParam;
import com.pax.base.mis.BaseRouteParam;
import com.pax.base.mis.BaseWifiManageParama;
import com.pax.base.mis.Convert;
import com.pax.base.mis.Resp;
import com.pax.base.mis.RespCode;
import com.pax.gl.baifutong.api.GLBaiFuTongClient;
import com.pax.gl.baifutong.api.GLBaiFuTongDebug;
import com.pax.gl.baifutong.exception.GLBaiFuTongException;
import com.pax.gl.baifutong.proto.inf.IProtoListener;
import com.pax.gl.commhelper.IBtScanner;
import com.pax.gl.commhelper.IComm;
import com.pax.gl.commhelper.ICommBt;
import com.pax.gl.commhelper.ICommTcpClient;
import com.pax.gl.commhelper.exception.CommException;
import com.pax.gl.commhelper.impl.GLCommDebug;
import com.pax.gl.commhelper.impl.PaxGLComm;
import com.pax.gl.img.ImgProcessing;
import com.pax.gl.pack.IApdu.IApduReq;
import com.pax.gl.pack.IApdu.IApduResp;
import com.pax.gl.pack.impl.PaxGLPacker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * A single instance, built by getInstance, owns the link and all per-call state; the connected
 * address, host and port are static, and connect compares its arguments against them to tell a
 * repeat call to the same device from a switch to another one.
 */
public class BaseController {

    /**
     *  最大超时时间
     */
    private final int maxTimeout = Integer.MAX_VALUE;

    /**
     *  Context对象
     */
    private Context context;

    /**
     * 通讯模块
     */
    private IComm comm = null;

    /**
     * 分包传输接收事件监听
     */
    private IProtoListener protoListener = null;

    /**
     * PaxGLComm对象
     */
    private PaxGLComm glComm = null;

    /**
     * APDU打包对象
     */
    private PaxGLPacker packer;

    /**
     * 分包传输模块
     */
    private static GLBaiFuTongClient baiFuTongClient = null;

    /**
     *   已连接的蓝牙地址及WIFI主机、端口
     */
    private static String connectedBtAddress = "";
    /**
     * An empty host with port -1 means no TCP peer is recorded; the TCP connect compares both
     * values against its arguments to decide whether the current link must be dropped first.
     */
    private static String connectedHost = "";
    private static int connectedPort = -1;


    /**
     *  单例类
     */
    private static BaseController instance;

    /**
     *  后台工作线程
     */
    private Thread worker = null;

    /**
     * 超时时间（s）
     */
    private int timeoutSec = 10;

    /**
     * 蓝牙设备扫描类
     */
    private IBtScanner btScanner;

    /**
     * 路由接收进行中标志，置为false可取消接收
     */
    private boolean receiving = false;

    /**
     *  下次reset时需要向Base发送reset指令的标志
     */
    private boolean resetPending = false;

    /**
     * Reply wait in seconds for the listener methods such as getDeviceInfo(listener) and
     * reboot(listener), which pass apduTimeoutSec * 1000 = 30000 ms to transceive, while most
     * blocking methods wait timeoutSec * 1000 = 10000 ms.
     */
    private int apduTimeoutSec = 30;
    /**
     * Loop switch for scanBarcodeRepeated. It is volatile because that loop reads it on its own
     * thread while reset(listener) clears it from the caller's thread; clearing it only stops the
     * loop before the next scan command, and the command already waiting ends through the
     * cancelRecv that reset(listener) issues right after.
     */
    private volatile boolean repeatScanning = false; // repeat scan switch

    /**
     * 路由帧标志
     */
    private final byte stx = 0x02;
    /**
     * Every routing frame starts with stx and ends with etx; recvResponse rejects a reply whose
     * first header byte is not stx, or whose last byte is not etx, with -12280.
     */
    private final byte etx = 0x03;
    /**
     * Byte 1 of a reply header equal to okReplyFlag or okReplyLanFlag marks success in
     * recvResponse; any other value makes the body be read as an APDU status. Requests reuse the
     * flag as a base: the reset frame ORs in 0x60, the data frame 0x00 and a non-LAN receive
     * request 0x40, giving 0xE0, 0x80 and 0xC0.
     */
    private final byte okReplyFlag = (byte) 0x80;             //路由指令成功响应
    /**
     * For LAN ports the reset frame uses okReplyLanFlag | 0x50 = 0xF0, the data frame 0xA0, and
     * the receive request the literal 0xD0 instead.
     */
    private final byte okReplyLanFlag = (byte) 0xa0;         //LAN口路由指令成功响应

    /**
     * 路由接口
     */
    private static IRouting routingFunc;

    /**
     * 用于回调监听
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        // The no-argument Handler binds to the Looper of the thread that builds the singleton, so
        // every listener callback posted by the async methods runs on that thread; handleMessage
        // stays empty because the code only ever uses post(Runnable).
        @Override
        public void handleMessage(Message msg){

        }
    };

    /**
     * 下载数据包大小
     */
    private int downloaded = 0;

    /**
     * 总包大小
     */
    private long totalFileSize = 0;




    /**
     * @ingroup Trace
     *
     * @param isDebug 是否开启调试信息
     *
     * @par 描述
     * 该接口用于设置是否开启调试信息。
     */
    public static void isOpenDebugInfor(boolean isDebug) {
        //   Base的调试信息
        BaseDebug.DEBUG_D = isDebug;
        // Error and warning output stay on whatever isDebug is; only debug, info and verbose
        // output follow the flag.
        BaseDebug.DEBUG_E = true;
        BaseDebug.DEBUG_I = isDebug;
        BaseDebug.DEBUG_V = isDebug;
        BaseDebug.DEBUG_W = true;

        // The library debug levels are only raised here; passing false afterwards leaves them at
        // the level an earlier true call set.
        if (isDebug){
            GLCommDebug.setDebugLevel(GLCommDebug.EDebugLevel.DEBUG_LEVEL_ALL);
            GLBaiFuTongDebug.setDebugLevel(GLBaiFuTongDebug.EDebugLevel.DEBUG_LEVEL_ALL);
        }
    }

    /**
     * Order matters: the response-code and command tables must be filled before any getRespCodeMsg
     * or cmdTable lookup, while initProtoClient only installs a listener that reads comm when
     * called, so it can run before any link exists.
     */
    private BaseController(Context context){
        this.context = context;
        // routingFunc is static; clearing it makes getRoutingFunc build its IRouting on first use,
        // bound to this instance.
        routingFunc = null;
        receiving = false;
        resetPending = false;
        // glComm is fetched with the application context, while the packer receives the context
        // exactly as passed in.
        glComm = PaxGLComm.getInstance(context.getApplicationContext());
        packer = PaxGLPacker.getInstance(context);
        RespCode.initRespCodeTable();
        BaseCmd.initCmdTable();
        initProtoClient();
    }

    /**
     * @ingroup Trace
     *
     * @param context 应用上下文
     *
     * @retval BaseController 该对象控制所有设备相关操作
     *
     * @par 描述
     * 该接口用于获取设备实例。
     *
     */
    public static BaseController getInstance(Context context){
        // Only the context of the first call is used to build the instance; later calls return the
        // same object whatever context they pass.
        if (instance == null){
            instance = new BaseController(context);
        }
        return instance;
    }

    /**
     * 蓝牙设备开始搜索
     * @param timeout 搜索超时时间
     */
    public void startSearchDev(final long timeout, final BaseDeviceSearchListener dsl) {
        BaseDebug.d("BaseController",">>>startSearchDev");
        // Clearing receiving stops a routing receive loop at its next check. The scanner callbacks
        // below are forwarded straight to dsl on whatever thread the scanner calls them, not
        // through handler, and the long timeout is narrowed to int for the scanner.
        receiving = false;
        btScanner = PaxGLComm.getInstance(context).getBtScanner();
        btScanner.start(new IBtScanner.IBtScannerListener() {
            @Override
            public void onFinished() {
                dsl.onFinished();
            }

            @Override
            public void onDiscovered(IBtScanner.IBtDevice device) {
                // Each discovery is passed on with the name and identifier exactly as the scanner
                // reports them; no filtering of repeated devices happens here.
                dsl.onDiscoveredOneDevice(device.getName(),device.getIdentifier());
            }
        }, (int)timeout);
    }

    /**
     * 停止搜索蓝牙设备
     */
    public void stopSearchDev(){
        BaseDebug.d("BaseController",">>>stopSearchDev()");
        // Calling stopSearchDev before any startSearchDev does nothing, because btScanner is only
        // assigned by startSearchDev.
        if (null != btScanner){
            btScanner.stop();
        }
    }

    /**
     * 以蓝牙方式连接设备
     * @param bluetoothId 设备address
     */
    public boolean connect(String bluetoothId, int timeout){
        BaseDebug.d("BaseController",">>>bt connect");
        receiving = false;
        // A new Bluetooth comm is created when no address is recorded or the link is down; when a
        // link to another address is up it is closed first; when the same address is already
        // connected the existing comm is kept and connect() is called on it again.
        if (connectedBtAddress.equals("") || !isConnected()){
            BaseDebug.d("BaseController","first connect...");
            comm = glComm.createBt(bluetoothId);
        }else{
            BaseDebug.d("BaseController","has connected...");
            //已经连接了其他设备，先断开
            if (!bluetoothId.equals(connectedBtAddress)){
                BaseDebug.d("BaseController","connect another device...");
                try {
                    comm.disconnect();
                } catch (CommException e) {
                    e.printStackTrace();
                }
                // The address is cleared before the new comm is created, so a failed connect below
                // leaves no recorded address and the next call takes the first-connect branch.
                connectedBtAddress = "";
                comm = glComm.createBt(bluetoothId);
            }
        }
        try {
            // timeout is in seconds here, unlike the TCP overload: 20 becomes 20000 ms.
            comm.setConnectTimeout(timeout*1000);
            comm.connect();
            // The address is recorded only after connect() succeeds.
            connectedBtAddress = bluetoothId;
            return true;
        } catch (CommException e) {
            // Every CommException ends as false; the error detail is not passed back to the
            // caller.
            return false;
        }
    }

    /**
     * 以WIFI方式连接设备
     *
     * @param host      设备IP地址、以点分十进制来表示，如：192.168.1.1
     * @param port      设备端口
     * @param timeoutMs 超时时间，单位毫秒
     * @return true表示连接成功，否则失败
     */
    public boolean connect(String host, int port, int timeoutMs) {
        BaseDebug.d("BaseController",">>>wifi connect");

        // comm == null is tested here as well because a failed TCP connect sets comm to null.
        if (connectedHost.equals("") || comm == null || !isConnected()) {
            BaseDebug.d("BaseController","first connect...");
            comm = glComm.createTcpClient(host, port);
        } else {
            BaseDebug.d("BaseController","has connected...");
            // A different host or a different port tears down the current link; the same host and
            // port with a live link keep it.
            if (!host.equals(connectedHost) || connectedPort != port) {
                BaseDebug.d("BaseController","connect another ip or port...");
                try {
                    comm.disconnect();
                } catch (CommException e) {
                    e.printStackTrace();
                }
                connectedHost = "";
                connectedPort = -1;
                comm = glComm.createTcpClient(host, port);
            }
        }
        try {
            // When the link is already up nothing is sent and true is returned at once, so
            // repeating connect with the same target costs only a status check.
            if (!isConnected()) {
                comm.setConnectTimeout(timeoutMs);
                comm.connect();
                connectedHost = host;
                connectedPort = port;
            }
            return true;
        } catch (CommException e) {
            // On failure the recorded host, port and comm are all cleared, so isConnected()
            // reports false and the next call builds a fresh TCP client.
            connectedHost = "";
            connectedPort = -1;
            comm = null;
            return false;
        }
    }


    public boolean isConnected(){
        BaseDebug.d("BaseController",">>>isConnected");
        // The status is read live from comm rather than from a cached flag; a null comm, as after
        // disconnect or a failed TCP connect, counts as not connected. Nearly every public method
        // checks this first.
        if (comm == null)
            return false;
        return  comm.getConnectStatus() == IComm.EConnectStatus.CONNECTED;
    }

    public void disconnect(){
        BaseDebug.d("BaseController","disconnect");
        receiving = false;
        BaseDebug.d("BaseController","try close device...");
        if(comm != null){
            try {
                // cancelRecv is issued before disconnect so that a receive in progress is
                // cancelled first.
                comm.cancelRecv();
                comm.disconnect();
            } catch (CommException e) {
                e.printStackTrace();
            }
        }
        // State is cleared even when disconnect throws, so the next connect of either kind takes
        // its first-connect branch.
        comm = null;
        connectedBtAddress = "";
        connectedHost = "";
        connectedPort = -1;
    }

    /**
     * Blocking query that can fill seventeen fields; a key missing from the reply leaves its field
     * unset rather than failing. The not-connected result carries code -12283 with the message
     * looked up by 53253, which is the same 16-bit value 0xD005 read unsigned, as getErrMsg shows
     * by adding 0x10000.
     */
    public Resp<BaseDeviceInfo> getDeviceInfo(){
        BaseDebug.d("BaseController",">>>getDeviceInfo");
        receiving = false;
        Resp<BaseDeviceInfo> ret = new Resp<>();
        ret.respCode = RespCode.SUCCESS;
        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
        if (!isConnected()){
            ret.respCode = -12283;
            ret.respMsg = RespCode.getRespCodeMsg(53253);
            BaseDebug.e("BaseController","bt not connected");
            return ret;
        }
        // reset() cancels any leftover receive and, if an earlier guarded command left
        // resetPending set, sends RESET before this request goes out.
        reset();
        // Waits timeoutSec * 1000 = 10000 ms. A null reply means the exchange failed in a way
        // sendCmd could not map to a status, and is reported as -12286.
        IApduResp apduRecv = sendCmd(BaseEnum.CmdType.GET_DEVICE_INFO,null,timeoutSec*1000);
        if (apduRecv == null){
            ret.respCode = -12286;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        if (apduRecv.getStatus() != RespCode.SUCCESS) {
            ret.respCode = apduRecv.getStatus();
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController", "resp code != 9000");
            return ret;
        }
        BaseDeviceInfo info = new BaseDeviceInfo();
        // parseParams returns an empty table for malformed data, so every containsKey check below
        // fails and an empty BaseDeviceInfo comes back with SUCCESS.
        Hashtable<String,String> items = parseParams(apduRecv.getData());
        if (items.containsKey("model")) {
            info.setModel(items.get("model"));
        }
        if (items.containsKey("vendor")) {
            info.setVendor(items.get("vendor"));
        }
        if (items.containsKey("productSN")) {
            info.setProductSN(items.get("productSN"));
        }
        if (items.containsKey("customerSN")) {
            info.setCustomerSN(items.get("customerSN"));
        }
        if (items.containsKey("prolinAppVer")) {
            info.setProlinAppVer(items.get("prolinAppVer"));
        }
        if (items.containsKey("prolinOSVer")) {
            info.setProlinOSVer(items.get("prolinOSVer"));
        }
        if (items.containsKey("exDeviceInfo")) {
            info.setExDeviceInfo(items.get("exDeviceInfo"));
        }
        if (items.containsKey("wifiWorkMode")) {
            info.setWifiWorkMode(items.get("wifiWorkMode"));
        }
        if (items.containsKey("wifiStatus")) {
            info.setWifiStatus(items.get("wifiStatus"));
        }
        if (items.containsKey("wifiSsid")) {
            info.setWifiSsid(items.get("wifiSsid"));
        }
        if (items.containsKey("wifiPasswd")) {
            info.setWifiPasswd(items.get("wifiPasswd"));
        }
        if (items.containsKey("apIpPoolStart")) {
            info.setApIpPoolStart(items.get("apIpPoolStart"));
        }
        if (items.containsKey("apIpPoolEnd")) {
            info.setApIpPoolEnd(items.get("apIpPoolEnd"));
        }
        if (items.containsKey("wifiSsidToBeConnected")) {
            info.setWifiSsidToBeConnected(items.get("wifiSsidToBeConnected"));
        }
        if (items.containsKey("wifiPwdToBeConnected")) {
            info.setWifiPwdToBeConnected(items.get("wifiPwdToBeConnected"));
        }
        if (items.containsKey("apMask")) {
            info.setApMask(items.get("apMask"));
        }
        if (items.containsKey("apGateway")) {
            info.setApGateway(items.get("apGateway"));
        }
        ret.respData = info;
        return ret;
    }

    /**
     * Returns only a boolean, so a missing link, a missing reply and a non-success status all look
     * the same to the caller.
     */
    public boolean reboot(){
        BaseDebug.d("BaseController",">>>reboot");
        receiving = false;
        if(!isConnected()){
            BaseDebug.e("BaseController","bt not connected");
            return false;
        }
        reset();
        IApduResp apduRecv = sendCmd(BaseEnum.CmdType.REBOOT,null,timeoutSec*1000);
        if (apduRecv == null){
            return false;
        }
        if (apduRecv.getStatus() != RespCode.SUCCESS) {
            return false;
        }
        return true;
    }

    /**
     * Shared preamble of nearly every blocking command. It always cancels the receive on comm, and
     * sends the RESET command only when resetPending is set, which means a command that raised the
     * flag never reached its success path.
     */
    public void reset(){
        BaseDebug.d("BaseController",">>>reset");
        receiving = false;
        if (comm != null) {
            comm.cancelRecv();
        }
        if(resetPending){
            // The flag is cleared before sending, so a RESET that itself fails is not repeated by
            // the next call. The wait is (timeoutSec / 3) * 1000; with timeoutSec 10 integer
            // division gives 3 * 1000 = 3000 ms, and the RESET reply is not examined.
            resetPending = false;
            BaseDebug.d("BaseController","reset-send reset ins to base");
            sendCmd(BaseEnum.CmdType.RESET,null, (timeoutSec/3)*1000);   // 上一条指令未完成，向Base发送reset指令
        }
    }

    public Resp<?> printImage(Bitmap bitmap){
        BaseDebug.d("BaseController",">>>printImage");
        receiving = false;
        Resp<?> ret = new Resp<>();
        ret.respCode = RespCode.SUCCESS;
        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
        if (!isConnected()){
            ret.respCode = -12283;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController","bt not connected");
            return ret;
        }
        reset();
        BaseDebug.d("BaseController",">>>bitmap to jbig");
        ImgProcessing ip = ImgProcessing.getInstance(context);
        // The bitmap is converted to JBIG on the calling thread before anything is sent, so a
        // large image delays the call even before the link is used.
        byte[] jbigData = ip.bitmapToJbig(bitmap,null);
        BaseDebug.d("BaseController","complete convert to jbig");
        // Image printing gets three times the usual wait: 3 * 10 * 1000 = 30000 ms.
        IApduResp apduRecv = sendCmd(BaseEnum.CmdType.D820_PRINT_IMAGE, jbigData, 3*timeoutSec*1000);
        if (apduRecv == null) {
            ret.respCode = -12286;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        if (apduRecv.getStatus() != RespCode.SUCCESS) {
            ret.respCode = apduRecv.getStatus();
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController", "resp code != 9000");
            return ret;
        }
        return ret;
    }

    /**
     * Blocking variant with no data field; unlike openCashBox(portType, baudRate, listener) it
     * sends no port or baud settings.
     */
    public Resp<?> openCashBox(){
        BaseDebug.d("BaseController",">>>openCashBox");
        receiving = false;
        Resp<?> ret = new Resp<>();
        ret.respCode = RespCode.SUCCESS;
        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
        if (!isConnected()){
            ret.respCode = -12283;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController","bt not connected");
            return ret;
        }
        reset();
        IApduResp apduRecv = sendCmd(BaseEnum.CmdType.D820_OPEN_CASHBOX, null, timeoutSec*1000);
        if (apduRecv == null) {
            ret.respCode = -12286;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        if (apduRecv.getStatus() != RespCode.SUCCESS) {
            ret.respCode = apduRecv.getStatus();
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController", "resp code != 9000");
            return ret;
        }
        return ret;
    }


    /**
     * 通过终端进行网络域名解析，成功则返回ip。
     *
     * @param host    要进行解析的主机名
     * @param timeout 超时时间
     * @return 返回主机IP
     */
    public Resp<String> lanDns(String host, int timeout) {
        BaseDebug.d("BaseController","");
        receiving = false;
        Resp<String> ret = new Resp<>();
        ret.respCode = RespCode.SUCCESS;
        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
        if(!isConnected()){
            ret.respCode = -12283;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController","bt not connected");
            return ret;
        }
        reset();
        // The request is host and timeout joined by |, for example host=example.com|timeout=5,
        // encoded with the platform default charset.
        String sendData = "host=" + host;
        sendData += "|timeout=" + timeout;
        BaseDebug.d("BaseController","send data string: " + sendData);
        // resetPending is raised before the command and lowered only on a success status, so a
        // timeout or error makes the next blocking call send RESET first.
        resetPending = true;
        // timeout is in seconds and is both sent to the base and used for the wait, plus 3 s of
        // margin: timeout 5 gives (5 + 3) * 1000 = 8000 ms.
        IApduResp apduRecv = sendCmd(BaseEnum.CmdType.LAN_DOMAIN_RESOLVE,sendData.getBytes(),(timeout+3)*1000);
        if (apduRecv == null){
            ret.respCode = -12286;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        if (apduRecv.getStatus() != RespCode.SUCCESS) {
            ret.respCode = apduRecv.getStatus();
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController","resp code != 9000");
            return ret;
        }
        resetPending = false;
        Hashtable<String,String> items = parseParams(apduRecv.getData());
        // A success reply without an ip key yields an empty string rather than an error.
        if (items.containsKey("ip")){
            ret.respData = items.get("ip");
        }else {
            ret.respData = "";
        }
        return ret;
    }

    /**
     * 发送ping命令
     *
     * @param ip      要进行解析的主机IP
     * @param timeout 超时时间
     * @return 返回ping的结果
     */
    public Resp<String> lanPing(String ip, int timeout) {
        BaseDebug.d("BaseController","");
        receiving = false;
        Resp<String> ret = new Resp<>();
        ret.respCode = RespCode.SUCCESS;
        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
        if(!isConnected()){
            ret.respCode = -12283;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController","bt not connected");
            return ret;
        }
        reset();
        // Builds ip=<ip>|timeout=<timeout>; the reply's rtd value is returned as text, or an empty
        // string when the key is absent.
        String sendData = "ip=";
        sendData += ip;
        sendData += "|timeout=" + timeout;
        BaseDebug.d("BaseController","send data string: " + sendData);
        resetPending = true;
        // Same margin as lanDns: timeout 2 waits (2 + 3) * 1000 = 5000 ms.
        IApduResp apduRecv = sendCmd(BaseEnum.CmdType.LAN_PING,sendData.getBytes(),(timeout+3)*1000);
        if (apduRecv == null){
            ret.respCode = -12286;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        if (apduRecv.getStatus() != RespCode.SUCCESS) {
            ret.respCode = apduRecv.getStatus();
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController","resp code != 9000");
            return ret;
        }
        resetPending = false;
        Hashtable<String,String> items = parseParams(apduRecv.getData());
        if (items.containsKey("rtd")){
            ret.respData = items.get("rtd");
        }else {
            ret.respData = "";
        }
        return ret;
    }

    /**
     * 通过终端建立网络连接
     *
     * @param ip        主机IP
     * @param port      监听端口
     * @param protoType 网络类型；TCP/UDP/SSL
     * @param timeout   超时时间
     */
    public Resp<?> lanConnect(String ip, int port, BaseEnum.lanProtoType protoType, int timeout) {
        // protoType is sent through its toString() text as the proto value, next to the ip, port
        // and timeout entries.
        BaseDebug.d("BaseController",">>>lanConnect");
        receiving = false;
        Resp<?> ret = new Resp<>();
        ret.respCode = RespCode.SUCCESS;
        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
        if(!isConnected()){
            ret.respCode = -12283;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController","bt not connected");
            return ret;
        }
        reset();
        String sendData = "ip=";
        sendData += ip;
        sendData += "|port=" + port;
        sendData += "|proto=" + protoType.toString();
        sendData += "|timeout=" + timeout;
        BaseDebug.d("BaseController","send data string: " + sendData);
        BaseCmd cmd = BaseCmd.cmdTable.get(BaseEnum.CmdType.LAN_CONNECT);
        // This path builds the APDU itself and goes through transceive rather than sendCmd, so
        // resetPending is not touched; the wait is timeout seconds plus 300 ms, so 10 gives 10300
        // ms.
        IApduReq apduSend = packer.getApdu().createReq(cmd.CLA, cmd.INS, (byte) 0, (byte) 0, sendData.getBytes());
        IApduResp apduRecv = transceive(apduSend, timeout*1000+300);
        if (apduRecv == null) {
            ret.respCode = -12286;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        if (apduRecv.getStatus() != RespCode.SUCCESS) {
            ret.respCode = apduRecv.getStatus();
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController","resp code != 9000");
            return ret;
        }
        return ret;
    }

    /**
     * 关闭指定的Socket
     *
     * @param ip        主机IP
     * @param port      监听端口
     * @param protoType 网络类型；TCP/UDP/SSL
     */
    public Resp<?> lanCloseSocket(String ip, int port, BaseEnum.lanProtoType protoType) {
        BaseDebug.d("BaseController",">>>lanCloseSocket");
        receiving = false;
        Resp<?> ret = new Resp<>();
        ret.respCode = RespCode.SUCCESS;
        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
        if(!isConnected()){
            ret.respCode = -12283;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController","bt not connected");
            return ret;
        }
        reset();
        String sendData = "ip=";
        sendData += ip;
        sendData += "|port=" + port;
        sendData += "|proto=" + protoType.toString();
        BaseDebug.d("BaseController","send data string: " + sendData);
        BaseCmd cmd = BaseCmd.cmdTable.get(BaseEnum.CmdType.LAN_CLOSE_SOCKET);
        IApduReq apduSend = packer.getApdu().createReq(cmd.CLA, cmd.INS, (byte) 0, (byte) 0, sendData.getBytes());
        // No timeout travels in this request; the close waits the default 10000 ms.
        IApduResp apduRecv = transceive(apduSend, timeoutSec*1000);
        if (apduRecv == null) {
            ret.respCode = -12286;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        if (apduRecv.getStatus() != RespCode.SUCCESS) {
            ret.respCode = apduRecv.getStatus();
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController","resp code != 9000");
            return ret;
        }
        return ret;
    }


    /**
     * synchronized on this instance like sendCmd, so scans started from different threads run one
     * after the other. It raises resetPending itself; the blocking and listener scans clear it on
     * success, while scanBarcodeRepeated never clears it.
     */
    private synchronized IApduResp sendScanCmd(final BaseEnum.PortType portType, final String baudRate, int timeout){
        resetPending = true;
        String sendData = "";
        if (portType == BaseEnum.PortType.COM) {
            sendData = "port=COM";
            // For COM an empty baudRate falls back to 115200,8,n,1; for USB baudRate is not read
            // at all. Example: COM with 9600,8,n,1 and timeout 20 gives
            // port=COM|baudRate=9600,8,n,1|timeout=20.
            if (baudRate.equals("")) {
                sendData += "|baudRate=115200,8,n,1";
            } else {
                sendData += "|baudRate=" + baudRate;
            }
        } else {
            sendData = "port=USB";
        }
        sendData += "|timeout=" + timeout;
        BaseDebug.d("BaseController","send data string: " + sendData);
        // The reply wait is timeout seconds plus 300 ms, so 20 gives 20300 ms, leaving room for
        // the base's answer to arrive after its own scan timeout ends.
        return sendCmd(BaseEnum.CmdType.D820_SCAN, sendData.getBytes(), timeout*1000 + 300);
    }

    /**
     * 从指定端口扫描数据
     *
     * @param portType 扫描枪所连接的端口
     * @param baudRate 波特率，串口时使用，为空则使用115200,8,n,1
     * @param timeout  最大超时时间
     * @return 扫描的数据，无数据为空
     */
    public Resp<String> scanBarcode(final BaseEnum.PortType portType, final String baudRate, int timeout) {
        BaseDebug.d("BaseController", ">>>scanBarcode");
        receiving = false;
        Resp<String> ret = new Resp<>();
        // respData starts as an empty string so callers never get null when the reply has no
        // result key.
        ret.respData = "";
        if (!isConnected()) {
            BaseDebug.e("BaseController", "bt not connected");
            ret.respCode = -12283;
            ret.respMsg = RespCode.getRespCodeMsg(53253);
            return ret;
        }
        reset();
        // Because sendScanCmd raises resetPending, a scan that times out makes the next blocking
        // call send RESET first.
        IApduResp apduRecv = sendScanCmd(portType, baudRate, timeout);
        if (apduRecv == null) {
            ret.respCode = -12286;
            // -12286 and 53250 are the signed and unsigned readings of 0xD002, so the message
            // belongs to the code that is returned.
            ret.respMsg = RespCode.getRespCodeMsg(53250);
            return ret;
        }
        if (apduRecv.getStatus() != RespCode.SUCCESS) {
            BaseDebug.e("BaseController", "resp code != 9000");
            ret.respCode = apduRecv.getStatus();
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        // The flag is cleared as soon as the status is success, before the data is parsed.
        resetPending = false;
        Hashtable<String,String> items = parseParams(apduRecv.getData());
        if (items.containsKey("result")){
            ret.respCode = apduRecv.getStatus();
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            ret.respData = items.get("result");
        }
        return ret;
    }

    /**
     * 从指定端口扫描数据（异步模式）
     *
     * @param portType 扫描枪所连接的端口
     * @param baudRate 波特率，串口时使用，为空则使用115200,8,n,1
     * @param timeout  最大超时时间
     */
    public void scanBarcode(final BaseEnum.PortType portType, final String baudRate, final int timeout, final BaseScanListener listener) {
        receiving = false;
        if (!isConnected()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(53253, RespCode.getRespCodeMsg(53253));
                }
            });
            BaseDebug.e("BaseController", "bt not connected");
            return;
        }
        // The exchange runs on a new worker thread and each outcome is posted to handler; a
        // success reply without a result key posts no callback at all.
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // reset() runs on the worker, so a RESET left pending by earlier work is sent off
                // the caller's thread.
                reset();
                final IApduResp apduRecv = sendScanCmd(portType, baudRate, timeout);
                if (apduRecv == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(53250, RespCode.getRespCodeMsg(53250));
                        }
                    });
                    return;
                }
                if (apduRecv.getStatus() != RespCode.SUCCESS) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // getErrMsg prefers text the base put in the data field and falls back
                            // to the table message for the status.
                            listener.onError(apduRecv.getStatus(), getErrMsg(apduRecv));
                        }
                    });
                    BaseDebug.e("BaseController", "resp code != 9000");
                    return;
                }
                resetPending = false;
                byte[] respData = apduRecv.getData();
                // A success status with no data field is reported as 53251 rather than as an empty
                // result.
                if (respData == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(53251, RespCode.getRespCodeMsg(53251));
                        }
                    });
                    BaseDebug.e("BaseController", "no resp data");
                    return;
                }
                final Hashtable<String,String> items = parseParams(respData);
                if (items.containsKey("result")){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSucc(items.get("result"));
                        }
                    });
                }
            }
        });
        worker.start();
    }

    /**
     * 打印格式化字符串
     *
     * @param formattedStr 格式化网络打印内容字符串
     */
    public void printFormattedStr(final String formattedStr, final BasePrintFormattedStrListener listener) {
        BaseDebug.d("BaseController", ">>>printFormattedStr");
        receiving = false;
        if (!isConnected()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(53253, RespCode.getRespCodeMsg(53253));
                }
            });
            BaseDebug.e("BaseController", "bt not connected");
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                reset();
                // formattedStr is sent verbatim after the key, encoded with the platform default
                // charset, with the default 10000 ms wait.
                String sendData = "formattedStr=" + formattedStr;

                BaseDebug.d("BaseController", "send data string: " + sendData);

                final IApduResp apduRecv = sendCmd(BaseEnum.CmdType.D820_PRINT_STRING, sendData.getBytes(), timeoutSec * 1000);
                if (apduRecv == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(53250, RespCode.getRespCodeMsg(53250));
                        }
                    });
                    return;
                }
                if (apduRecv.getStatus() != RespCode.SUCCESS) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(apduRecv.getStatus(), getErrMsg(apduRecv));
                        }
                    });
                    BaseDebug.e("BaseController", "resp code != 9000");
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSucc();
                    }
                });
            }
        });
        worker.start();
    }

    /**
     * Runs the Bluetooth connect with a fixed 20-second timeout on a worker thread; every failure,
     * whatever its cause, reaches the listener as 53249.
     */
    public void connect(final String bluetoothId,
            final BaseConnectListener listener) {
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                if (connect(bluetoothId, 20)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSucc();
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(
                                    53249,
                                    RespCode
                                            .getRespCodeMsg(53249));
                        }
                    });
                }
            }
        });

        worker.start();
    }

    public void getDeviceInfo(final BaseGetDeviceInfoListener listener) {
        if (!isConnected()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(53253,
                            RespCode
                                    .getRespCodeMsg(53253));
                }
            });
            BaseDebug.e("BaseController", "bt not connected");
            return;
        }

        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // Unlike the blocking getDeviceInfo, this path skips reset(), sends through
                // transceive with the 30000 ms apduTimeoutSec wait, and fills only six fields,
                // from model to prolinOSVer.
                BaseCmd cmd = BaseCmd.cmdTable
                        .get(BaseEnum.CmdType.GET_DEVICE_INFO);
                // send apdu request
                IApduReq apduSend = packer.getApdu().createReq(cmd.CLA, cmd.INS);
                IApduResp apduRecv = transceive(apduSend, apduTimeoutSec * 1000);
                // process apdu recv
                if (apduRecv == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(
                                    53250,
                                    RespCode
                                            .getRespCodeMsg(53250));
                        }
                    });
                } else {
                    if (apduRecv.getStatus() != RespCode.SUCCESS) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(apduRecv.getStatus(),
                                        RespCode.getRespCodeMsg(apduRecv
                                                .getStatus()));
                            }
                        });
                        BaseDebug.e("BaseController", "resp code != 9000");
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Parsing happens inside the posted Runnable, so it runs on the
                                // handler's thread rather than on the worker.
                                BaseDeviceInfo dev = new BaseDeviceInfo();
                                Hashtable<String, String> respData = parseParams(apduRecv
                                        .getData());

                                if (respData.containsKey("model")) {
                                    dev.setModel(respData.get("model"));
                                }
                                if (respData.containsKey("vendor")) {
                                    dev.setVendor(respData.get("vendor"));
                                }
                                if (respData.containsKey("productSN")) {
                                    dev.setProductSN(respData.get("productSN"));
                                }
                                if (respData.containsKey("customerSN")) {
                                    dev.setCustomerSN(respData
                                            .get("customerSN"));
                                }
                                if (respData.containsKey("prolinAppVer")) {
                                    dev.setProlinAppVer(respData
                                            .get("prolinAppVer"));
                                }
                                if (respData.containsKey("prolinOSVer")) {
                                    dev.setProlinOSVer(respData
                                            .get("prolinOSVer"));
                                }
                                listener.onSucc(dev);
                            }
                        });
                    }
                }
            }
        });

        worker.start();
    }

    /**
     * Same flow as getDeviceInfo(listener): no reset(), a bare REBOOT APDU and a 30000 ms wait,
     * with a failed status mapped to the table message rather than through getErrMsg.
     */
    public void reboot(final BaseRebootListener listener) {
        if (!isConnected()) {
            BaseDebug.e("BaseController", "bt not connected");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(53253,
                            RespCode
                                    .getRespCodeMsg(53253));
                }
            });
            return;
        }

        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                BaseCmd cmd = BaseCmd.cmdTable.get(BaseEnum.CmdType.REBOOT);
                // send apdu request
                IApduReq apduSend = packer.getApdu().createReq(cmd.CLA, cmd.INS);
                IApduResp apduRecv = transceive(apduSend, apduTimeoutSec * 1000);
                // process apdu recv
                if (apduRecv == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(
                                    53250,
                                    RespCode
                                            .getRespCodeMsg(53250));
                        }
                    });
                } else {
                    if (apduRecv.getStatus() != RespCode.SUCCESS) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(apduRecv.getStatus(),
                                        RespCode.getRespCodeMsg(apduRecv
                                                .getStatus()));
                            }
                        });
                        BaseDebug.e("BaseController", "resp code != 9000");
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSucc();
                            }
                        });
                    }
                }
            }
        });

        worker.start();
    }

    public void reset(final BaseResetListener listener) {
        // Clearing repeatScanning and cancelling the receive happen before the connection check,
        // so a running scanBarcodeRepeated is stopped even when the link is down.
        repeatScanning = false;
        if (comm != null) {
            BaseDebug.i("iii", "cancelRecv");
            // If this cancel surfaces in sendCmd as client code -110, a waiting scan sees status
            // 28418 and scanBarcodeRepeated ends with onFinish.
            comm.cancelRecv();
        }
        if (!isConnected()) {
            BaseDebug.e("BaseController", "bt not connected");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(53253,
                            RespCode
                                    .getRespCodeMsg(53253));
                }
            });
            return;
        }

        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // Unlike reset(), the RESET APDU is always sent here, and resetPending is left as
                // it was, so a later blocking call may still send its own RESET.
                BaseCmd cmd = BaseCmd.cmdTable.get(BaseEnum.CmdType.RESET);
                // send apdu request
                IApduReq apduSend = packer.getApdu().createReq(cmd.CLA, cmd.INS);
                IApduResp apduRecv = transceive(apduSend, apduTimeoutSec * 1000);
                // process apdu recv
                if (apduRecv == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(
                                    53250,
                                    RespCode
                                            .getRespCodeMsg(53250));
                        }
                    });
                } else {
                    if (apduRecv.getStatus() != RespCode.SUCCESS) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(apduRecv.getStatus(),
                                        RespCode.getRespCodeMsg(apduRecv
                                                .getStatus()));
                            }
                        });
                        BaseDebug.e("BaseController", "resp code != 9000");
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSucc();
                            }
                        });
                    }
                }
            }
        });

        worker.start();
    }

    public void printImage(final Bitmap bitmap, final BasePrintListener listener) {
        if (!isConnected()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(53253,
                            RespCode
                                    .getRespCodeMsg(53253));
                }
            });
            BaseDebug.e("BaseController", "bt not connected");
            return;
        }

        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // JBIG conversion runs on the worker thread in this variant, and the whole
                // converted buffer is also logged as text at info level.
                byte[] jbigData = ImgProcessing.getInstance(context).bitmapToJbig(
                        bitmap, null);
                BaseDebug.i("BaseController", "jbig data len---"
                        + jbigData.length);
                BaseDebug.i("iii",
                        "jbig data---" + Convert.bcd2Str(jbigData) + "");
                BaseCmd cmd = BaseCmd.cmdTable
                        .get(BaseEnum.CmdType.D820_PRINT_IMAGE);
                IApduReq apduSend = packer.getApdu().createReq(cmd.CLA, cmd.INS, (byte) 0, (byte) 0,
                        jbigData);
                // Waits 30000 ms through apduTimeoutSec, the same span as the blocking print's 3 *
                // timeoutSec.
                IApduResp apduRecv = transceive(apduSend, apduTimeoutSec * 1000);
                // process apdu recv
                if (apduRecv == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(
                                    53250,
                                    RespCode
                                            .getRespCodeMsg(53250));
                        }
                    });
                } else {
                    if (apduRecv.getStatus() != RespCode.SUCCESS) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(apduRecv.getStatus(),
                                        RespCode.getRespCodeMsg(apduRecv
                                                .getStatus()));
                            }
                        });
                        BaseDebug.e("BaseController", "resp code != 9000");
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSucc();
                            }
                        });
                    }
                }
            }
        });

        worker.start();
    }

    public void openCashBox(final BaseEnum.PortType portType,
            final String baudRate, final BaseOpenCashBoxListener listener) {
        if (!isConnected()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(53253,
                            RespCode
                                    .getRespCodeMsg(53253));
                }
            });
            BaseDebug.e("BaseController", "bt not connected");
            return;
        }

        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                String sendData = "";
                // Same port text as sendScanCmd but with no timeout entry, for example port=USB or
                // port=COM|baudRate=115200,8,n,1.
                if (portType == BaseEnum.PortType.COM) {
                    sendData = "port=COM";
                    if (baudRate.equals("")) {
                        sendData += "|baudRate=115200,8,n,1";
                    } else {
                        sendData += ("|baudRate=" + baudRate);
                    }
                } else {
                    sendData = "port=USB";
                }
                BaseDebug.d("BaseController", "send data string: " + sendData);

                BaseCmd cmd = BaseCmd.cmdTable
                        .get(BaseEnum.CmdType.D820_OPEN_CASHBOX);
                IApduReq apduSend = packer.getApdu().createReq(cmd.CLA, cmd.INS, (byte) 0, (byte) 0,
                        sendData.getBytes());
                IApduResp apduRecv = transceive(apduSend, apduTimeoutSec * 1000);
                // process apdu recv
                if (apduRecv == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(
                                    53250,
                                    RespCode
                                            .getRespCodeMsg(53250));
                        }
                    });
                } else {
                    if (apduRecv.getStatus() != RespCode.SUCCESS) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(apduRecv.getStatus(),
                                        RespCode.getRespCodeMsg(apduRecv
                                                .getStatus()));
                            }
                        });
                        BaseDebug.e("BaseController", "resp code != 9000");
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSucc();
                            }
                        });
                    }
                }
            }
        });

        worker.start();
    }

    /**
     * Listener form of route setting, reached through IRouting.setRouteParam(param, listener). It
     * sends the same keys as sendRouteParam except usbcomParam and waits 30000 ms without calling
     * reset().
     */
    private void setRouteParam2(final BaseRouteParam param,
            final BaseSetRouteParamListener listener) {
        if (!isConnected()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(53253,
                            RespCode
                                    .getRespCodeMsg(53253));
                }
            });
            BaseDebug.e("BaseController", "bt not connected");
            return;
        }

        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each formatKeyValue call sees the text built so far, so it adds a leading | only
                // after the first non-empty value, and null or empty values are left out entirely.
                String sendData = "";

                // "routing"
                sendData += formatKeyValue(sendData, "routing", param.getRouting());

                // "pinpadParam"
                sendData += formatKeyValue(sendData, "pinpadParam",
                        param.getPinpadParam());

                // "com1Param"
                sendData += formatKeyValue(sendData, "com1Param",
                        param.getCom1Param());

                // "com2Param"
                sendData += formatKeyValue(sendData, "com2Param",
                        param.getCom2Param());

                // "comMaxGap"
                sendData += formatKeyValue(sendData, "comMaxGap",
                        param.getComMaxGap());

                // "lanLocalIpMode"
                sendData += formatKeyValue(sendData, "lanLocalIpMode",
                        param.getLanLocalIpMode());

                // "lanIp" = "x.x.x.x"
                sendData += formatKeyValue(sendData, "lanIp", param.getLanIp());

                // "lanNetmask" = "x.x.x.x"
                sendData += formatKeyValue(sendData, "lanNetmask",
                        param.getLanNetmask());

                // "lanGw" = "x.x.x.x"
                sendData += formatKeyValue(sendData, "lanGw", param.getLanGw());

                // "lanDns1" = "x.x.x.x"
                sendData += formatKeyValue(sendData, "lanDns1", param.getLanDns1());

                // "lanDns2" = "x.x.x.x"
                sendData += formatKeyValue(sendData, "lanDns2", param.getLanDns2());

                // With only routing and lanIp set the text is routing=<value>|lanIp=<value>; with
                // nothing set an empty data field is sent.
                BaseDebug.d("BaseController", "send data string: " + sendData);

                BaseCmd cmd = BaseCmd.cmdTable
                        .get(BaseEnum.CmdType.SET_ROUTE_PARAM);
                IApduReq apduSend = packer.getApdu().createReq(cmd.CLA, cmd.INS, (byte) 0, (byte) 0,
                        sendData.getBytes());
                IApduResp apduRecv = transceive(apduSend, apduTimeoutSec * 1000);
                // process apdu recv
                if (apduRecv == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(
                                    53250,
                                    RespCode
                                            .getRespCodeMsg(53250));
                        }
                    });
                } else {
                    if (apduRecv.getStatus() != RespCode.SUCCESS) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(apduRecv.getStatus(),
                                        RespCode.getRespCodeMsg(apduRecv
                                                .getStatus()));
                            }
                        });
                        BaseDebug.e("BaseController", "resp code != 9000");
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSucc();
                            }
                        });
                    }
                }
            }
        });

        worker.start();
    }

    /**
     * Listener form of the route query; it reads eleven keys and leaves out usbcomParam and
     * usbDevInfo, which queryRouteParam also handles.
     */
    private void getRouteParam2(final BaseGetRouteParamListener listener) {
        if (!isConnected()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(53253,
                            RespCode
                                    .getRespCodeMsg(53253));
                }
            });
            BaseDebug.e("BaseController", "bt not connected");
            return;
        }

        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                BaseCmd cmd = BaseCmd.cmdTable
                        .get(BaseEnum.CmdType.GET_ROUTE_PARAM);
                // send apdu request
                IApduReq apduSend = packer.getApdu().createReq(cmd.CLA, cmd.INS);
                IApduResp apduRecv = transceive(apduSend, apduTimeoutSec * 1000);
                // process apdu recv
                if (apduRecv == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(
                                    53250,
                                    RespCode
                                            .getRespCodeMsg(53250));
                        }
                    });
                } else {
                    if (apduRecv.getStatus() != RespCode.SUCCESS) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(apduRecv.getStatus(),
                                        RespCode.getRespCodeMsg(apduRecv
                                                .getStatus()));
                            }
                        });
                        BaseDebug.e("BaseController", "resp code != 9000");
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                BaseRouteParam routeParam = new BaseRouteParam();
                                Hashtable<String, String> respData = parseParams(apduRecv
                                        .getData());

                                if (respData.containsKey("routing")) {
                                    routeParam.setRouting(respData
                                            .get("routing"));
                                }
                                if (respData.containsKey("pinpadParam")) {
                                    routeParam.setPinpadParam(respData
                                            .get("pinpadParam"));
                                }
                                if (respData.containsKey("com1Param")) {
                                    routeParam.setCom1Param(respData
                                            .get("com1Param"));
                                }
                                if (respData.containsKey("com2Param")) {
                                    routeParam.setCom2Param(respData
                                            .get("com2Param"));
                                }
                                if (respData.containsKey("comMaxGap")) {
                                    routeParam.setComMaxGap(respData
                                            .get("comMaxGap"));
                                }
                                if (respData.containsKey("lanLocalIpMode")) {
                                    routeParam.setLanLocalIpMode(respData
                                            .get("lanLocalIpMode"));
                                }
                                if (respData.containsKey("lanIp")) {
                                    routeParam.setLanIp(respData.get("lanIp"));
                                }
                                if (respData.containsKey("lanNetmask")) {
                                    routeParam.setLanNetmask(respData.get("lanNetmask"));
                                }
                                if (respData.containsKey("lanGw")) {
                                    routeParam.setLanGw(respData.get("lanGw"));
                                }
                                if (respData.containsKey("lanDns1")) {
                                    routeParam.setLanDns1(respData.get("lanDns1"));
                                }
                                if (respData.containsKey("lanDns2")) {
                                    routeParam.setLanDns2(respData.get("lanDns2"));
                                }
                                listener.onSucc(routeParam);
                            }
                        });
                    }
                }
            }
        });

        worker.start();
    }

    /**
     * Listener form of lanDns; it does not call reset() or touch resetPending, and waits timeout +
     * 3 seconds, so 5 gives 8000 ms.
     */
    public void lanDns(final String host, final int timeout,
            final BaseLanDnsListener listener) {
        if (!isConnected()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(53253,
                            RespCode
                                    .getRespCodeMsg(53253));
                }
            });
            BaseDebug.e("BaseController", "bt not connected");
            return;
        }

        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                String sendData = "";
                // "host=xxxxxxx"
                sendData = "host=" + host;
                // "timeout=xxxxx"
                sendData += ("|timeout=" + timeout);
                BaseDebug.d("BaseController", "send data string: " + sendData);

                BaseCmd cmd = BaseCmd.cmdTable
                        .get(BaseEnum.CmdType.LAN_DOMAIN_RESOLVE);
                IApduReq apduSend = packer.getApdu().createReq(cmd.CLA, cmd.INS, (byte) 0, (byte) 0,
                        sendData.getBytes());
                // The reply is parsed on the handler thread; a success reply without ip passes an
                // empty string to onSucc.
                IApduResp apduRecv = transceive(apduSend, (timeout + 3) * 1000);
                // process apdu recv
                if (apduRecv == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(
                                    53250,
                                    RespCode
                                            .getRespCodeMsg(53250));
                        }
                    });
                } else {
                    if (apduRecv.getStatus() != RespCode.SUCCESS) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(apduRecv.getStatus(),
                                        RespCode.getRespCodeMsg(apduRecv
                                                .getStatus()));
                            }
                        });
                        BaseDebug.e("BaseController", "resp code != 9000");
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Hashtable<String, String> respData = parseParams(apduRecv
                                        .getData());
                                if (respData.containsKey("ip")) {
                                    listener.onSucc(respData.get("ip"));
                                } else {
                                    listener.onSucc("");
                                }
                            }
                        });
                    }
                }
            }
        });

        worker.start();
    }

    /**
     * Listener form of lanPing with the same request text and timing as the blocking one, but
     * without reset() or resetPending.
     */
    public void lanPing(final String ip, final int timeout,
            final BaseLanPingListener listener) {
        if (!isConnected()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(53253,
                            RespCode
                                    .getRespCodeMsg(53253));
                }
            });
            BaseDebug.e("BaseController", "bt not connected");
            return;
        }

        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                String sendData = "";
                // "ip=xxx.xxx.xxx.xxx"
                sendData = "ip=" + ip;
                // "timeout=xxxxx"
                sendData += ("|timeout=" + timeout);
                BaseDebug.d("BaseController", "send data string: " + sendData);

                BaseCmd cmd = BaseCmd.cmdTable.get(BaseEnum.CmdType.LAN_PING);
                IApduReq apduSend = packer.getApdu().createReq(cmd.CLA, cmd.INS, (byte) 0, (byte) 0,
                        sendData.getBytes());
                // Waits (timeout + 3) * 1000 ms; the rtd value, or an empty string, goes to onSucc
                // on the handler thread.
                IApduResp apduRecv = transceive(apduSend, (timeout + 3) * 1000);
                // process apdu recv
                if (apduRecv == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(
                                    53250,
                                    RespCode
                                            .getRespCodeMsg(53250));
                        }
                    });
                } else {
                    if (apduRecv.getStatus() != RespCode.SUCCESS) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(apduRecv.getStatus(),
                                        RespCode.getRespCodeMsg(apduRecv
                                                .getStatus()));
                            }
                        });
                        BaseDebug.e("BaseController", "resp code != 9000");
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Hashtable<String, String> respData = parseParams(apduRecv
                                        .getData());
                                if (respData.containsKey("rtd")) {
                                    listener.onSucc(respData.get("rtd"));
                                } else {
                                    listener.onSucc("");
                                }
                            }
                        });
                    }
                }
            }
        });

        worker.start();
    }

    // ┌───────────────────────┐
    // │continuously scan until user cancel │
    // └───────────────────────┘
    public void scanBarcodeRepeated(final BaseEnum.PortType portType,
            final String baudRate, final BaseScanRepeatedListener listener) {
        // The scanning thread is not stored in worker, so it can only be stopped through
        // repeatScanning or by cancelling its receive.
        new Thread(new Runnable() {
            @Override
            public void run() {
                repeatScanning = true;
                // Each scan command asks the base for 30 * 60 = 1800 s, so sendScanCmd waits 1800
                // * 1000 + 300 = 1800300 ms for one barcode.
                int MAX_TIMEOUT = 30 * 60; // max timeout 30m
                // After each barcode the loop sends the next scan command at once without calling
                // reset(); it ends when repeatScanning is false at the top, on a null reply, on a
                // non-success status, or on missing data.
                while (repeatScanning) {
                    final IApduResp apduRecv = sendScanCmd(portType, baudRate,
                            MAX_TIMEOUT);
                    // process apdu recv
                    if (apduRecv == null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(
                                        53250,
                                        RespCode
                                                .getRespCodeMsg(53250));
                            }
                        });
                        return; // exit while loop
                    } else {
                        if (apduRecv.getStatus() != RespCode.SUCCESS) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 28418 is the status sendCmd builds from a -110 cancel (bytes
                                    // 0x6F 0x02), so a cancel through reset(listener) ends with
                                    // onFinish instead of onError.
                                    if (apduRecv.getStatus() == 28418) {
                                        // scan finished because user cancel
                                        listener.onFinish();
                                    } else {
                                        // other error
                                        listener.onError(
                                                apduRecv.getStatus(),
                                                RespCode
                                                        .getRespCodeMsg(apduRecv
                                                                .getStatus()));
                                    }
                                }
                            });
                            BaseDebug.e("BaseController", "resp code != 9000");
                            return; // exit while loop
                        } else {
                            byte[] rspData = apduRecv.getData();
                            if (rspData == null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onError(
                                                53251,
                                                RespCode
                                                        .getRespCodeMsg(53251));
                                    }
                                });
                                BaseDebug.e("BaseController", "no resp data");
                                return; // exit while loop
                            }
                            final Hashtable<String, String> items = parseParams(rspData);
                            if (items.containsKey("result")) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onScaned(items.get("result"));
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Returns the fragment to append, not the whole string: empty for a null or empty value,
     * key=value when sendData is still empty, and |key=value otherwise. Example: after routing=1
     * has been built, com1Param 115200 yields |com1Param=115200.
     */
    private String formatKeyValue(String sendData, String key, String value) {
        String data = "";
        if (value != null) {
            if (!value.equals("")) {
                if (!sendData.equals("")) {
                    data += "|";
                }
                data += key + "=" + value;
            }
        }
        return data;
    }


    /**
     * Lazily builds one IRouting and keeps it in the static routingFunc. Its send, recv and param
     * methods are synchronized on the IRouting object while its reset is not, so reset can run
     * while recv holds that lock and break the receive loop by clearing receiving.
     */
    public IRouting getRoutingFunc() {
        //  Routing 实现
        if (routingFunc == null) {
            routingFunc = new IRouting() {

                // Largest payload per frame, matching the two-byte length field at bytes 10 and 11
                // of the frame header.
                private final int MAX_PART_SIZE = 65535;

                // synchronized on the IRouting object, so parts of two large sends from different
                // threads cannot interleave.
                public synchronized Resp<?> send(BaseEnum.ComPortType comPort, BaseLanAddress lanDest, String usbInfo, byte[] data, int timeoutMs) {
                    BaseDebug.d("BaseController", ">>>routing-send");
                    Resp<?> ret = new Resp<>();
                    //数据为空直接返回
                    if ((data == null) || (data != null && data.length == 0)) {
                        // Null or empty data counts as sent: success is returned without touching
                        // the link.
                        ret.respCode = RespCode.SUCCESS;
                        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                        return ret;
                    }
                    int dataLen = data.length;
                    BaseDebug.d("BaseController", "data length is " + dataLen);
                    //发送
                    if (dataLen <= MAX_PART_SIZE) {
                        BaseDebug.d("BaseController", "data length is less than 65535");
                        // Data up to 65535 bytes goes out as a single frame.
                        return _send(comPort, lanDest, usbInfo, data, timeoutMs);
                    } else {
                        BaseDebug.d("BaseController", "data length is more than 65535");
                        int index;
                        byte[] temp;
                        // Larger data is split into 65535-byte parts, each sent and acknowledged
                        // by _send before the next. Example: 150000 bytes go as 65535, 65535 and
                        // 18930, after which index equals 150000.
                        for (index = 0; index < dataLen; index += temp.length) {
                            BaseDebug.d("BaseController", " part send, and index is " + index);
                            temp = null;
                            if (index + MAX_PART_SIZE <= dataLen) {
                                temp = new byte[MAX_PART_SIZE];
                                //复制数据，从0开始，索引为index,temp长度为MAX_PART_SIZE
                                System.arraycopy(data, index, temp, 0, MAX_PART_SIZE);
                            } else {
                                temp = new byte[dataLen - index];
                                //复制数据，从0开始，索引为index,temp长度为dataLen - index
                                System.arraycopy(data, index, temp, 0, dataLen - index);
                            }
                            ret = _send(comPort, lanDest, usbInfo, temp, timeoutMs);
                            // The first failed part ends the send and returns its error; parts
                            // already delivered are not repeated or rolled back.
                            if (ret.respCode != RespCode.SUCCESS) {
                                BaseDebug.e("BaseController", " part send fail: " + ret.respMsg);
                                return ret;
                            } else {
                                BaseDebug.d("BaseController", "part send success, index=" + index);
                            }
                        }
                        if (index == dataLen) {
                            ret.respCode = RespCode.SUCCESS;
                            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                            return ret;
                        } else {
                            ret.respCode = -12288;
                            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                            return ret;
                        }
                    }
                }


                public synchronized Resp<byte[]> recv(final BaseEnum.ComPortType comPort, final BaseLanAddress lanFrom, final String usbInfo, final int expLen, final int timeoutMs) {
                    // expLen 0 or above reads data through _recv; a negative expLen turns the call
                    // into a buffer-size query through _bufferCheck, whose 4-byte result holds the
                    // amount waiting.
                    if (expLen >= 0) {
                        return _recv(comPort, lanFrom, usbInfo, expLen, timeoutMs);
                    } else {
                        return _bufferCheck(comPort, lanFrom, usbInfo, expLen, timeoutMs);
                    }
                }

                // Clears the local receive state, then writes a 14-byte reset frame for the chosen
                // port without waiting for an answer; success only means the frame was written.
                public Resp<?> reset(BaseEnum.ComPortType comPort, BaseLanAddress lanDest, String usbInfo) {
                    BaseDebug.d("BaseController", ">>>routing-reset");
                    receiving = false;
                    Resp<byte[]> ret = new Resp<>();
                    if (!isConnected()) {
                        BaseDebug.e("BaseController", ">>>routing-may connect firstly!");
                        ret.respCode = -12283;
                        ret.respMsg = RespCode.getRespCodeMsg(53253);
                        return ret;
                    }
                    if (comm != null) {
                        comm.cancelRecv();
                        // The pending receive and the link buffer are both cleared, then
                        // BaseController.this.reset() sends the RESET APDU if a blocking command
                        // left resetPending set.
                        comm.reset();
                    }
                    BaseController.this.reset();
                    if (comPort == BaseEnum.ComPortType.LAN) {
                        // A LAN reset needs a non-empty destination IP; a null lanDest fails with
                        // -12278 before any frame is built.
                        if (lanDest == null || lanDest.getIp() == null || lanDest.getIp().length() == 0) {
                            BaseDebug.e("BaseController", ">>>routing-invalid BaseLanAddress");
                            ret.respCode = -12278;
                            ret.respMsg = RespCode.getRespCodeMsg(53258);
                            return ret;
                        }
                    }
                    // Frame layout shared by all routing requests: byte 0 stx, byte 1 request
                    // type, byte 2 link type, bytes 3 to 9 port or LAN address, bytes 10 and 11
                    // payload length, then payload, XOR check byte and etx. A reset has no
                    // payload, so 14 bytes is the whole frame and the length bytes stay 0.
                    final int LEN = 14;
                    byte[] sendData = new byte[LEN];
                    sendData[0] = stx;
                    if (comPort != BaseEnum.ComPortType.LAN) {
                        sendData[1] = (byte) (okReplyFlag | 0x60);
                    } else {
                        sendData[1] = (byte) (okReplyLanFlag | 0x50);
                    }
                    // Byte 2 records whether comm is a Bluetooth or a TCP client link; for any
                    // other comm type it stays 0.
                    if (comm instanceof ICommBt) {
                        sendData[2] = 0x01;
                    } else if (comm instanceof ICommTcpClient) {
                        sendData[2] = 0x02;
                    }
                    sendData[3] = 0;
                    sendData[4] = 0;
                    sendData[5] = 0;
                    sendData[6] = 0;
                    sendData[7] = 0;
                    sendData[8] = 0;
                    sendData[9] = 0;
                    // Byte 3 selects the port by a fixed code per ComPortType, the same codes
                    // _send and requestRecv use; USB1 also carries its descriptor in bytes 4 to 7,
                    // written by Convert.int2ByteArray.
                    if (comPort == BaseEnum.ComPortType.PINPAD) {
                        sendData[3] = 0x03;
                    } else if (comPort == BaseEnum.ComPortType.COM1) {
                        sendData[3] = 0x04;
                    } else if (comPort == BaseEnum.ComPortType.COM2) {
                        sendData[3] = 0x05;
                    } else if (comPort == BaseEnum.ComPortType.USBCOM) {
                        sendData[3] = 0x0a;
                    } else if (comPort == BaseEnum.ComPortType.USB1) {
                        // usbInfo must hold the descriptor as decimal text; null or empty gives -1
                        // from parseUsbFd and fails with -12278.
                        int fd = parseUsbFd(usbInfo);
                        if (fd == -1) {
                            BaseDebug.e("BaseController", ">>>routing-invalid usb fd");
                            ret.respCode = -12278;
                            ret.respMsg = RespCode.getRespCodeMsg(53258);
                            return ret;
                        }
                        sendData[3] = 0x07;
                        Convert.int2ByteArray(fd, sendData, 4);
                    } else if (comPort == BaseEnum.ComPortType.USB2) {
                        sendData[3] = 0x08;
                    } else if (comPort == BaseEnum.ComPortType.MODEM){
                        sendData[3] = 0x09;
                    } else if (comPort == BaseEnum.ComPortType.LAN) {
                        byte[] ipBytes = ipToBytes(lanDest.getIp());
                        if (ipBytes.length != 4) {
                            BaseDebug.e("BaseController", ">>>routing-invalid ip");
                            ret.respCode = -12278;
                            ret.respMsg = RespCode.getRespCodeMsg(53258);
                            return ret;
                        }
                        sendData[3] = ipBytes[0];
                        sendData[4] = ipBytes[1];
                        sendData[5] = ipBytes[2];
                        sendData[6] = ipBytes[3];
                        sendData[7] = (byte) ((lanDest.getPort() >> 8) & 0xff);
                        sendData[8] = (byte) (lanDest.getPort() & 0xff);
                        if (lanDest.getProtoType() == BaseEnum.lanProtoType.TCP) {
                            sendData[9] = 0;
                        } else if (lanDest.getProtoType() == BaseEnum.lanProtoType.UDP) {
                            sendData[9] = 1;
                        } else if (lanDest.getProtoType() == BaseEnum.lanProtoType.SSL) {
                            sendData[9] = 2;
                        }
                    }
                    sendData[10] = 0;
                    sendData[11] = 0;
                    // The check byte is the XOR of bytes 0 to 11, every byte before it;
                    // recvResponse checks replies the same way.
                    sendData[12] = calcLrc(sendData, 0, sendData.length - 2);
                    sendData[13] = etx;
                    BaseDebug.d("BaseController", ">>>routing-reset:" + Convert.bcd2Str(sendData));
                    try {
                        comm.send(sendData);
                        ret.respCode = RespCode.SUCCESS;
                        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                        return ret;
                    } catch (CommException e) {
                        ret.respCode = -12286;
                        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                        return ret;
                    }
                }

                @Override
                public synchronized Resp<?> setRouteParam(BaseRouteParam param) {
                    return sendRouteParam(param);
                }

                @Override
                public synchronized Resp<BaseRouteParam> getRouteParam() {
                    return queryRouteParam();
                }

                @Override
                public void setRouteParam(BaseRouteParam param,
                        BaseSetRouteParamListener listener) {
                    // The listener forms do not take the IRouting lock; they run on their own
                    // worker thread.
                    setRouteParam2(param, listener);
                }

                @Override
                public void getRouteParam(BaseGetRouteParamListener listener) {
                    getRouteParam2(listener);
                }

                /*
                    发送数据
                 */
                private Resp<?> _send(BaseEnum.ComPortType comPort, BaseLanAddress lanDest, String usbInfo, byte[] data, int timeoutMs) {
                    BaseDebug.d("BaseController", ">>>_send");
                    // Waits under 100 ms are raised to 100 ms so the acknowledgement still has
                    // time to be read.
                    if (timeoutMs < 100) {
                        timeoutMs = 100;
                    }

                    Resp<byte[]> ret = new Resp<>();
                    if (!isConnected()) {
                        BaseDebug.e("BaseController", ">>>routing-may connect firstly!");
                        ret.respCode = -12283;
                        ret.respMsg = RespCode.getRespCodeMsg(53253);
                        return ret;
                    }
                    if (comPort == BaseEnum.ComPortType.LAN) {
                        if (lanDest == null || lanDest.getIp() == null || lanDest.getIp().length() == 0) {
                            BaseDebug.e("BaseController", ">>>routing-invalid BaseLanAddress");
                            ret.respCode = -12278;
                            ret.respMsg = RespCode.getRespCodeMsg(53258);
                            return ret;
                        }
                    }
                    final int LEN = 14;
                    // The frame is data.length + 14 bytes: 12 header bytes, the payload, the check
                    // byte and etx.
                    byte[] sendData = new byte[data.length + LEN];
                    sendData[0] = stx;
                    if (comPort != BaseEnum.ComPortType.LAN) {
                        sendData[1] = (byte) (okReplyFlag | 0x00);
                    } else {
                        sendData[1] = (byte) (okReplyLanFlag | 0x00);
                    }

                    if (comm instanceof ICommBt) {
                        sendData[2] = 0x01;
                    } else if (comm instanceof ICommTcpClient) {
                        sendData[2] = 0x02;
                    }
                    sendData[3] = 0;
                    sendData[4] = 0;
                    sendData[5] = 0;
                    sendData[6] = 0;
                    sendData[7] = 0;
                    sendData[8] = 0;
                    sendData[9] = 0;
                    if (comPort == BaseEnum.ComPortType.PINPAD) {
                        sendData[3] = 0x03;
                    } else if (comPort == BaseEnum.ComPortType.COM1) {
                        sendData[3] = 0x04;
                    } else if (comPort == BaseEnum.ComPortType.COM2) {
                        sendData[3] = 0x05;
                    } else if (comPort == BaseEnum.ComPortType.USBCOM) {
                        sendData[3] = 0x0a;
                    } else if (comPort == BaseEnum.ComPortType.USB1) {
                        int fd = parseUsbFd(usbInfo);
                        if (fd == -1) {
                            BaseDebug.e("BaseController", ">>>routing-invalid usb fd");
                            ret.respCode = -12278;
                            ret.respMsg = RespCode.getRespCodeMsg(53258);
                            return ret;
                        }
                        sendData[3] = 0x07;
                        Convert.int2ByteArray(fd, sendData, 4);
                    } else if (comPort == BaseEnum.ComPortType.USB2) {
                        sendData[3] = 0x08;
                    } else if (comPort == BaseEnum.ComPortType.MODEM){
                        sendData[3] = 0x09;
                    }else if (comPort == BaseEnum.ComPortType.LAN) {
                        byte[] ipBytes = ipToBytes(lanDest.getIp());
                        if (ipBytes.length != 4) {
                            BaseDebug.e("BaseController", ">>>routing-invalid BaseLanAddress-ip");
                            ret.respCode = -12278;
                            ret.respMsg = RespCode.getRespCodeMsg(53258);
                            return ret;
                        }
                        sendData[3] = ipBytes[0];
                        sendData[4] = ipBytes[1];
                        sendData[5] = ipBytes[2];
                        sendData[6] = ipBytes[3];
                        sendData[7] = (byte) ((lanDest.getPort() >> 8) & 0xff);
                        sendData[8] = (byte) (lanDest.getPort() & 0xff);
                        if (lanDest.getProtoType() == BaseEnum.lanProtoType.TCP) {
                            sendData[9] = 0;
                        } else if (lanDest.getProtoType() == BaseEnum.lanProtoType.UDP) {
                            sendData[9] = 1;
                        } else if (lanDest.getProtoType() == BaseEnum.lanProtoType.SSL) {
                            sendData[9] = 2;
                        }
                    }
                    byte[] lenByes = new byte[2];
                    // The cast keeps the low 16 bits, which is why send splits data at 65535
                    // bytes; 65535 itself goes out as 0xFFFF.
                    Convert.short2ByteArray((short) data.length, lenByes, 0);
                    System.arraycopy(lenByes, 0, sendData, 10, 2);
                    System.arraycopy(data, 0, sendData, 12, data.length);
                    sendData[sendData.length - 2] = calcLrc(sendData, 0, sendData.length - 2);
                    sendData[sendData.length - 1] = etx;
                    // reset() runs after the frame is built and just before it is written, so a
                    // receive left from an earlier call is cancelled, receiving is cleared, and
                    // any pending RESET goes out first.
                    BaseController.this.reset();
                    BaseDebug.d("BaseController", ">>>routing-sendData:" + Convert.bcd2Str(sendData));
                    try {
                        comm.send(sendData);
                        // The frame counts as sent only when recvResponse reads a success reply
                        // within timeoutMs; that reply becomes this method's result.
                        return recvResponse(timeoutMs);
                    } catch (CommException e) {
                        e.printStackTrace();
                        ret.respCode = -12286;
                        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                        return ret;
                    }
                }

                /*
                    接收数据
                */
                private synchronized Resp<byte[]> _recv(BaseEnum.ComPortType comPort, BaseLanAddress lanFrom, String usbInfo, int expLen, int timeoutMs) {
                    BaseDebug.d("BaseController", ">>>routing-recv");
                    Resp<byte[]> ret = new Resp<>();
                    ret.respMsg = "";
                    ret.respData = new byte[0];
                    if (!isConnected()) {
                        BaseDebug.e("BaseController", ">>>routing-may connect firstly!");
                        ret.respCode = -12283;
                        ret.respMsg = RespCode.getRespCodeMsg(53253);
                        return ret;
                    }
                    // expLen 0 returns success at once with an empty array and sends nothing.
                    if (expLen == 0) {
                        ret.respCode = RespCode.SUCCESS;
                        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                        return ret;
                    }
                    // receiving is set here and cleared by almost any other entry point, or by
                    // reset through IRouting; the loop checks it on every pass and returns 28418
                    // once it is cleared.
                    receiving = true;
                    byte[] recvBuffer = new byte[expLen];
                    int recvedLen = 0;
                    // A zero timeout means one short try of 100 ms; a negative one means no limit,
                    // Integer.MAX_VALUE ms added to a long so end cannot overflow.
                    if (timeoutMs == 0) {
                        timeoutMs = 100;
                    } else if (timeoutMs < 0) {
                        timeoutMs = Integer.MAX_VALUE;
                    }
                    long end = System.currentTimeMillis() + timeoutMs;
                    // Each pass asks the base for the bytes still missing and reads one reply
                    // frame; the loop ends on time-out or once recvedLen reaches expLen.
                    while (System.currentTimeMillis() < end && recvedLen < expLen) {
                        // recvCancel
                        if (!receiving) {
                            ret.respCode = 28418;
                            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                            ret.respData = new byte[0];
                            return ret;
                        }
                        //发送接收数据请求
                        int remainTime = (int)(end - System.currentTimeMillis());
                        // The remaining time is measured before the request, so a pass that starts
                        // just before the deadline still sends one.
                        if (remainTime <= 0) {
                            break;
                        }
                        BaseDebug.d("BaseController", ">>>routing-recv, send request");
                        // The request states only the missing amount: 512 expected with 200 held
                        // asks for 312.
                        ret = requestRecv(comPort, lanFrom, usbInfo, expLen - recvedLen);
                        if (ret.respCode != RespCode.SUCCESS) {
                            BaseDebug.e("BaseController", "<<<routing-recvRequest error");
                            return ret;
                        }
                        //接收数据
                        if (remainTime <= 100) {
                            // Near the deadline the read wait is widened to 150 ms for USB and COM
                            // ports and 350 ms for the others, so the last reply can still be read
                            // when under 100 ms remain; the call can therefore run slightly past
                            // timeoutMs.
                            if(comPort == BaseEnum.ComPortType.USB1 ||
                                    comPort == BaseEnum.ComPortType.USB2||
                                    comPort == BaseEnum.ComPortType.COM1 ||
                                    comPort == BaseEnum.ComPortType.COM2||
                                    comPort == BaseEnum.ComPortType.USBCOM){
                                remainTime = 150;
                            }else {
                                remainTime = 350;
                            }
                        }
                        BaseDebug.d("BaseController", ">>>routing-recv, recv response...");
                        // Cancel, LAN disconnect, 26880 and the -25088 modem error end the call
                        // with that reply below; any other failed reply, such as a header time-out
                        // with -12282, just leads to the next pass.
                        Resp<byte[]> temp = recvResponse(remainTime);
                        //接收数据成功且有数据
                        if (temp.respCode == RespCode.SUCCESS && temp.respData.length > 0) {
                            BaseDebug.d("BaseController", "<<<routing-recv has recved data,len=" + temp.respData.length);
                            // Bytes beyond expLen are dropped but still counted: with expLen 10, 8
                            // held and a 5-byte reply, 2 bytes are copied and recvedLen becomes
                            // 13, which ends the loop as success.
                            if (recvedLen + temp.respData.length <= expLen) {
                                System.arraycopy(temp.respData, 0, recvBuffer, recvedLen, temp.respData.length);
                            } else {
                                BaseDebug.w("BaseController", "<<<routing-recv, recved more data");
                                System.arraycopy(temp.respData, 0, recvBuffer, recvedLen, expLen - recvedLen);
                            }
                            recvedLen += temp.respData.length;
                        } else if (temp.respCode == RespCode.SUCCESS && temp.respData.length == 0) { //接收数据成功但没有数据
                            BaseDebug.d("BaseController", "<<<routing-recv no data,waiting...");
                            // An empty success reply means nothing is waiting yet, so the loop
                            // pauses 300 ms before asking again.
                            SystemClock.sleep(300);
                        } else if (temp.respCode == 28418) { //接收取消
                            BaseDebug.w("BaseController", "<<<routing-recv cancel");
                            receiving = false;
                            return temp;
                        } else if (temp.respCode == -28921) { //接收LAN连接断开
                            BaseDebug.w("BaseController", "<<<routing-recv lan connection disconnected");
                            receiving = false;
                            return temp;
                        } else if(temp.respCode == 26880){
                            BaseDebug.w("BaseController", "<<<routing-recv not uart config");
                            receiving = false;
                            return temp;
                        }else if(temp.respCode == -25088){//MODEM收发错误
                            BaseDebug.w("BaseController", "<<<routing-recv mdoem error ");
                            receiving = false;
                            return temp;
                        }
                        BaseDebug.d("BaseController", "<<<routing-recv recving... total data len=" + recvedLen + " expLen=" + expLen);
                    }    //循环结束
                    BaseDebug.d("BaseController", "<<<routing-recv recved total data len=" + recvedLen + " expLen=" + expLen);
                    // Outcome by count: all bytes give success with the full buffer, none gives
                    // 28419 with an empty array, and a partial read gives -12281 with just the
                    // bytes received.
                    if (recvedLen >= expLen) {
                        ret.respCode = RespCode.SUCCESS;
                        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                        ret.respData = recvBuffer;
                        BaseDebug.d("BaseController", "--------recved data:--------");
                        BaseDebug.d("BaseController", Convert.bcd2Str(recvBuffer));
                        BaseDebug.d("BaseController", "----------------------------");
                    } else if (recvedLen == 0) {
                        ret.respCode = 28419;
                        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                        ret.respData = new byte[0];
                        BaseDebug.e("BaseController", "<<<routing-recv error, timeout, recv nothing");
                    } else if (recvedLen > 0 && recvedLen < expLen) {
                        //未接收到指定的最小长度
                        ret.respCode = -12281;
                        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                        byte[] temp = new byte[recvedLen];
                        System.arraycopy(recvBuffer, 0, temp, 0, recvedLen);
                        ret.respData = temp;
                        BaseDebug.w("BaseController", "<<<routing-recv recv not enough data");
                        BaseDebug.d("BaseController", "--------recved data:--------");
                        BaseDebug.d("BaseController", Convert.bcd2Str(temp));
                        BaseDebug.d("BaseController", "----------------------------");
                    }
                    return ret;
                }


                /*
                 * 缓存检测
                 */
                private synchronized Resp<byte[]> _bufferCheck(BaseEnum.ComPortType comPort,
                                                               BaseLanAddress lanFrom,
                                                               String usbInfo,
                                                               int expLen,
                                                               int timeoutMs) {
                    BaseDebug.d("BaseController", ">>>_bufferCheck");
                    Resp<byte[]> ret = new Resp<>();
                    ret.respMsg = "";
                    ret.respData = new byte[0];
                    if (!isConnected()) {
                        BaseDebug.e("BaseController", ">>>_bufferCheck-may connect firstly!");
                        ret.respCode = -12283;
                        ret.respMsg = RespCode.getRespCodeMsg(53253);
                        return ret;
                    }
                    // Polls the base for its buffered byte count until it is non-zero or timeoutMs
                    // runs out, with the same timeout rules and cancel checks as _recv.
                    int bufferLen = 0;
                    receiving = true;
                    if (timeoutMs == 0) {
                        timeoutMs = 100;
                    } else if (timeoutMs < 0) {
                        timeoutMs = Integer.MAX_VALUE;
                    }
                    long end = System.currentTimeMillis() + timeoutMs;
                    while (System.currentTimeMillis() < end) {
                        // recvCancel
                        if (!receiving) {
                            ret.respCode = 28418;
                            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                            ret.respData = new byte[0];
                            return ret;
                        }
                        //发送接收数据请求
                        int remainTime = (int)(end - System.currentTimeMillis());
                        if (remainTime <= 0) {
                            break;
                        }
                        BaseDebug.d("BaseController", ">>>_bufferCheck, send request...");
                        // Passing -1 makes requestRecv send the text -1 as its payload; a reply of
                        // exactly 4 bytes is then read below as the count.
                        ret = requestRecv(comPort, lanFrom, usbInfo, -1);
                        if (ret.respCode != RespCode.SUCCESS) {
                            BaseDebug.e("BaseController", "<<<_bufferCheck-recvRequest error");
                            return ret;
                        }
                        //接收数据
                        if (remainTime <= 100) {
                            if(comPort == BaseEnum.ComPortType.USB1 ||
                                    comPort == BaseEnum.ComPortType.USB2||
                                    comPort == BaseEnum.ComPortType.COM1 ||
                                    comPort == BaseEnum.ComPortType.COM2||
                                    comPort == BaseEnum.ComPortType.USBCOM){
                                remainTime = 150;
                            }else {
                                remainTime = 350;
                            }
                        }
                        BaseDebug.d("BaseController", ">>>_bufferCheck, recv response...");
                        // Each poll reads one reply frame within the remaining time, widened near
                        // the deadline as in _recv.
                        Resp<byte[]> temp = recvResponse(remainTime);
                        //接收数据成功且为缓存长度
                        if (temp.respCode == RespCode.SUCCESS && temp.respData.length == 4 /*sizeof(int)*/) {
                            // The count is decoded by Convert.byteArray2Int; any non-zero value
                            // ends the polling at once.
                            bufferLen = Convert.byteArray2Int(temp.respData, 0);
                            if (bufferLen != 0) {
                                BaseDebug.d("BaseController", ">>>_bufferCheck, has data, data len=" + bufferLen);
                                break;
                            }
                            // A count of 0 means the buffer is empty, so the loop waits 300 ms and
                            // asks again; replies of other sizes and unlisted errors are ignored
                            // and the loop also repeats.
                            SystemClock.sleep(300);
                        } else if (temp.respCode == 28418) { //接收取消
                            BaseDebug.w("BaseController", "<<<_bufferCheck-recv cancel");
                            receiving = false;
                            return temp;
                        }else if (temp.respCode == 27265) { //不支持
                            // 27265 ends the query with that reply, as do cancel, 26880 and the
                            // modem error.
                            BaseDebug.w("BaseController", "<<<_bufferCheck-not support");
                            receiving = false;
                            return temp;
                        }else if(temp.respCode == 26880){
                            BaseDebug.w("BaseController", "<<<routing-recv not uart config");
                            receiving = false;
                            return temp;
                        }else if(temp.respCode == -25088){//MODEM收发错误
                            BaseDebug.w("BaseController", "<<<routing-recv mdoem error ");
                            receiving = false;
                            return temp;
                        }
                    } // 循环结束
                    // Running out of time is not an error: the result is success with a 4-byte
                    // count, which is 0 when nothing arrived. Example: 300 waiting bytes give the
                    // four bytes Convert.int2ByteArray makes from 300.
                    ret.respCode = RespCode.SUCCESS;
                    ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                    byte[] temp = new byte[4 /*sizeof(int)*/];
                    Convert.int2ByteArray(bufferLen, temp, 0);
                    ret.respData = temp;
                    return ret;
                }
            };
        }
        return routingFunc;
    }

    /*
    发送接收数据请求
    */
    private synchronized Resp<byte[]> requestRecv(BaseEnum.ComPortType comPort,
                                                  BaseLanAddress lanFrom,
                                                  String usbInfo,
                                                  int expLen){
        // Writes the request frame that asks the base for data from one port; the reply is read
        // separately by recvResponse. It is synchronized on BaseController, so it also excludes
        // sendCmd and the other synchronized exchanges while it writes.
        BaseDebug.d("BaseController", "<<<routing-recvRequest");
        Resp<byte[]> ret = new Resp<>();
        ret.respMsg = "";
        ret.respData = new byte[0];
        if (!isConnected()) {
            BaseDebug.e("BaseController", "<<<routing-may connect firstly!");
            ret.respCode = -12283;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        try {
            if (comPort == BaseEnum.ComPortType.LAN) {
                if (lanFrom == null || lanFrom.getIp() == null || lanFrom.getIp().length() == 0) {
                    BaseDebug.e("BaseController", ">>>routing-invalid BaseLanAddress");
                    ret.respCode = -12278;
                    ret.respMsg = RespCode.getRespCodeMsg(53258);
                    return ret;
                }
            }
            final int LEN = 14;
            // The wanted length goes as decimal text, so the frame grows with its digits: 512
            // becomes the three bytes of 512 and a 17-byte frame, and -1 becomes two bytes.
            byte[] dataLenToBeRecv = ("" + expLen).getBytes();
            byte[] sendData = new byte[dataLenToBeRecv.length + LEN];
            sendData[0] = stx;
            if (comPort != BaseEnum.ComPortType.LAN) {
                sendData[1] = (byte) (okReplyFlag | 0x40);
            } else {
                sendData[1] = (byte) 0xd0;
            }
            if (comm instanceof ICommBt) {
                sendData[2] = 0x01;
            } else if (comm instanceof ICommTcpClient) {
                sendData[2] = 0x02;
            }
            sendData[3] = 0;
            sendData[4] = 0;
            sendData[5] = 0;
            sendData[6] = 0;
            sendData[7] = 0;
            sendData[8] = 0;
            sendData[9] = 0;
            if (comPort == BaseEnum.ComPortType.PINPAD) {
                BaseDebug.d("BaseController", ">>>routing-request recv data from pinpad");
                sendData[3] = 0x03;
            } else if (comPort == BaseEnum.ComPortType.COM1) {
                BaseDebug.d("BaseController", ">>>routing-request recv data from com1");
                sendData[3] = 0x04;
            } else if (comPort == BaseEnum.ComPortType.COM2) {
                BaseDebug.d("BaseController", ">>>routing-request recv data from com2");
                sendData[3] = 0x05;
            } else if (comPort == BaseEnum.ComPortType.USBCOM) {
                BaseDebug.d("BaseController", ">>>routing-request recv data from usbcom");
                sendData[3] = 0x0a;
            } else if (comPort == BaseEnum.ComPortType.USB1) {
                BaseDebug.d("BaseController", ">>>routing-request recv data from usb1");
                int fd = parseUsbFd(usbInfo);
                if (fd == -1) {
                    BaseDebug.e("BaseController", ">>>routing-invalid usb fd");
                    ret.respCode = -12278;
                    ret.respMsg = RespCode.getRespCodeMsg(53258);
                    return ret;
                }
                sendData[3] = 0x07;
                Convert.int2ByteArray(fd, sendData, 4);
            } else if (comPort == BaseEnum.ComPortType.USB2) {
                BaseDebug.d("BaseController", ">>>routing-request recv data from usb2");
                sendData[3] = 0x08;
            } else if (comPort == BaseEnum.ComPortType.MODEM){
                BaseDebug.d("BaseController", ">>>routing-request recv data from modem");
                sendData[3] = 0x09;
            }else if (comPort == BaseEnum.ComPortType.LAN) {
                BaseDebug.d("BaseController", ">>>routing-request recv data from lan");
                byte[] ipBytes = ipToBytes(lanFrom.getIp());
                if (ipBytes.length != 4) {
                    BaseDebug.e("BaseController", ">>>routing-invalid BaseLanAddress-ip");
                    ret.respCode = -12278;
                    ret.respMsg = RespCode.getRespCodeMsg(53258);
                    return ret;
                }
                sendData[3] = ipBytes[0];
                sendData[4] = ipBytes[1];
                sendData[5] = ipBytes[2];
                sendData[6] = ipBytes[3];
                sendData[7] = (byte) ((lanFrom.getPort() >> 8) & 0xff);
                sendData[8] = (byte) (lanFrom.getPort() & 0xff);
                if (lanFrom.getProtoType() == BaseEnum.lanProtoType.TCP) {
                    sendData[9] = 0;
                } else if (lanFrom.getProtoType() == BaseEnum.lanProtoType.UDP) {
                    sendData[9] = 1;
                } else if (lanFrom.getProtoType() == BaseEnum.lanProtoType.SSL) {
                    sendData[9] = 2;
                }
            }
            byte[] lenByes = new byte[2];
            Convert.short2ByteArray((short) dataLenToBeRecv.length, lenByes, 0);
            System.arraycopy(lenByes, 0, sendData, 10, 2);
            System.arraycopy(dataLenToBeRecv, 0, sendData, 12, dataLenToBeRecv.length);
            sendData[sendData.length - 2] = calcLrc(sendData, 0, sendData.length - 2);
            sendData[sendData.length - 1] = etx;
            BaseDebug.d("BaseController", ">>>routing-send recv request msg:" + Convert.bcd2Str(sendData));
            // The link buffer is cleared right before the write so that bytes left over are not
            // taken for the coming reply.
            if (comm != null) {
                comm.reset();
            }
            // Only the write is done here; a CommException during it gives -12286 with the 53250
            // message, the unsigned form of the same value.
            comm.send(sendData);
            ret.respCode = RespCode.SUCCESS;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        } catch (CommException e) {
            e.printStackTrace();
            ret.respCode = -12286;
            ret.respMsg = RespCode.getRespCodeMsg(53250);
            return ret;
        }
    }

    /*
    接收数据
     */
    private synchronized Resp<byte[]> recvResponse(int timeout) {
        // Reads one reply frame in two steps: a fixed 12-byte header, then payload, check byte and
        // etx as declared by header bytes 10 and 11. The timeout is set once and applies to both
        // reads.
        BaseDebug.d("BaseController", "<<<routing-routingCommunicateWithBase");
        Resp<byte[]> ret = new Resp<>();
        ret.respMsg = "";
        ret.respData = new byte[0];
        try {
            comm.setRecvTimeout(timeout);
            byte[] recvedHeader = comm.recv(12);
            // A header read that returns nothing gives -12282 and a short one -12281; _recv treats
            // -12282 as no reply yet and polls again.
            if (recvedHeader.length != 12) {
                BaseDebug.e("BaseController", "<<<routing-recv header error");
                if (recvedHeader.length == 0) {
                    ret.respCode = -12282;
                } else {
                    ret.respCode = -12281;
                }
                ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                return ret;
            }
            BaseDebug.d("BaseController", "<<<routing-recved header:" + Convert.bcd2Str(recvedHeader));
            if (recvedHeader[0] != stx) {
                BaseDebug.e("BaseController", "<<<routing-STX not 0x02");
                // On a bad first byte the link buffer is cleared so the rest of the misaligned
                // data is not read as the next header.
                comm.reset();
                ret.respCode = -12280;
                ret.respMsg = RespCode.getRespCodeMsg(53256);
                return ret;
            }
            // The check covers header and payload: XOR of the 12 header bytes, later combined with
            // the XOR of the payload and compared with the byte that follows the payload.
            byte lrc = calcLrc(recvedHeader, 0, recvedHeader.length);
            // The length is big-endian and unsigned: bytes 0x01 0x2C give 300, and 0xFF 0xFF give
            // 65535.
            int dataLen = ((recvedHeader[10] << 8) & 0xff00) | (recvedHeader[11] & 0xff);    //数据长度
            BaseDebug.d("BaseController", "<<<routing-dataLen=" + dataLen);
            // The second read asks for the payload plus check byte and etx; a shorter result is
            // reported as -12281, or -12282 when nothing came.
            byte[] recved = comm.recv(dataLen + 2);
            BaseDebug.d("BaseController", "<<<routing recved body+tail:" + Convert.bcd2Str(recved));
            if (recved != null && (recved.length != dataLen + 2)) {
                BaseDebug.e("BaseController", "<<<routing-recv body and tail error");
                if (recved.length == 0) {
                    ret.respCode = -12282;
                } else {
                    ret.respCode = -12281;
                }
                ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                return ret;
            }
            // etx is checked before the check byte, so a truncated or shifted frame fails with
            // -12280 rather than -12279.
            if (recved[dataLen + 1] != etx) {
                BaseDebug.e("BaseController", "<<<routing-ETX not 0x03");
                ret.respCode = -12280;
                ret.respMsg = RespCode.getRespCodeMsg(53256);
                return ret;
            }
            lrc ^= calcLrc(recved, 0, dataLen);
            if (lrc != recved[dataLen]) {
                BaseDebug.e("BaseController", "<<<routing-lrc error");
                ret.respCode = -12279;
                ret.respMsg = RespCode.getRespCodeMsg(53257);
                return ret;
            }
            // A header flag of okReplyFlag or okReplyLanFlag means success and the payload is the
            // data; any other flag means the payload is an APDU response whose status becomes
            // respCode.
            if (recvedHeader[1] == okReplyFlag || recvedHeader[1] == okReplyLanFlag) {
                BaseDebug.d("BaseController", "<<<routing-recved success");
                ret.respCode = RespCode.SUCCESS;
                ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                byte[] dataReal = new byte[dataLen];
                System.arraycopy(recved, 0, dataReal, 0, dataLen);
                ret.respData = dataReal;
                BaseDebug.d("BaseController", "<<<routing recved data:" + Convert.bcd2Str(dataReal));
            } else {
                BaseDebug.d("BaseController", "<<<routing recved fail ");
                byte[] resData = new byte[dataLen];
                System.arraycopy(recved, 0, resData, 0, dataLen);
                //失败响应为apdu格式
                IApduResp apduRecv = packer.getApdu().unpack(resData);
                ret.respCode = apduRecv.getStatus();
                // Text in the failure response's data field becomes respMsg, decoded with the
                // platform default charset; without it the table message is used.
                if (apduRecv.getData().length > 0) {
                    ret.respMsg = new String(apduRecv.getData());
                } else {
                    ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                }
            }
            return ret;
        } catch (CommException e) {
            BaseDebug.e("BaseController", "<<<routing-CommException");
            // Comm error code 7 is treated as a cancel, the same code toProtoException maps to
            // -110, so the result is 28418 and receiving is cleared; other comm errors give
            // -12286.
            if (e.getErrCode() == 7) {
                ret.respCode = 28418;
                receiving = false;
            } else {
                ret.respCode = -12286;
            }
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
    }


    /**
     * XOR of len bytes starting at offset; an empty range gives 0. XOR is associative, so
     * recvResponse can compute the header and payload parts separately and combine them.
     */
    private byte calcLrc(byte[] data, int offset, int len) {
        byte lrc = 0;
        for (int i = 0; i < len; i++) {
            lrc ^= data[i + offset];
        }
        return lrc;
    }

    /**
     * Splits dotted text into exactly four parts; any other count returns an empty array, which
     * callers report as -12278. Each part is cast to a byte, so 192 becomes 0xC0 and 300 keeps
     * only its low 8 bits, 44.
     */
    private byte[] ipToBytes(String ip) {
        byte[] ret = new byte[4];
        String[] temp = ip.split("\\.");
        BaseDebug.d("BaseController", "ip str split len: " + temp.length);
        if (temp.length != 4) {
            return new byte[0];
        }
        for (int i = 0; i < temp.length; i++) {
            BaseDebug.d("BaseController", "" + i + "=" + temp[i]);
            ret[i] = (byte) (Integer.parseInt(temp[i]));
        }
        return ret;
    }


    /*
           文件类型转换为P2参数
         */
    private byte fileTypeCode(BaseEnum.FileType type) {
        // The code is sent as P2 of every UPDATE_FIRMWARE APDU; 1 is also the starting value, kept
        // when type matches none of the cases.
        byte code = 1;
        switch (type) {
            case PROLIN_APP:
                code = 1;
                break;
            case PROLIN_APP_PARAM:
                code = 2;
                break;
            case PROLIN_SYS_LIB:
                code = 3;
                break;
            case PROLIN_AUP:
                code = 4;
                break;
            case PROLIN_OS_BUNDLE:
                code = 5;
                break;
        }
        return code;
    }

    /**
     * Directories and missing paths both return false, which the firmware updates report as 53252
     * before any thread starts.
     */
    private boolean isRegularFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }
        if (file.isFile()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据文件类型升级固件，路径使用全路径（包含文件名）
     *
     * @param type     升级文件类型；
     * @param filePath 升级文件路径（全路径）。
     */
    public void updateFirmware(final BaseEnum.FileType type, final String filePath, final BaseUpdateAppListener listener) {
        // Base-driven transfer: the first APDU announces the file size, and every reply tells the
        // app how many bytes to send next and how many the base already holds, so the app never
        // chooses chunk sizes or offsets itself.
        BaseDebug.d("BaseController", ">>>updateFirmware");
        receiving = false;
        if (!isConnected()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(53253, RespCode.getRespCodeMsg(53253));
                }
            });
            BaseDebug.e("BaseController", "bt not connected");
            return;
        }
        if (!isRegularFile(filePath)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(53252, RespCode.getRespCodeMsg(53252));
                }
            });
            BaseDebug.e("BaseController", "file dose not exist");
            return;
        }


        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                reset();

                int expLen = 0;
                IApduResp apduRecv = null;
                IApduReq apduSend = null;
                // downloaded is an instance field shared with the progress callbacks, so it is set
                // back to 0 before each transfer.
                downloaded = 0;

                byte[] dataSend = null;
                // The whole file is read into memory before the first APDU; a read failure is
                // reported as 53252, the same code as a missing file.
                byte[] fileBuffer = readFileBytes(filePath);
                if (fileBuffer == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(53252, RespCode.getRespCodeMsg(53252));
                        }
                    });
                    return;
                }
                // totalFileSize is a field so the progress callback can read it; it is passed to
                // the base and to onProgress as an int.
                totalFileSize = fileBuffer.length;

                byte typeCode = fileTypeCode(type);

                BaseCmd cmd = BaseCmd.cmdTable.get(BaseEnum.CmdType.UPDATE_FIRMWARE);
                byte[] len = new byte[4];
                // The first request has P1 0, P2 the type code and the file size as four bytes
                // from Convert.int2ByteArray.
                Convert.int2ByteArray((int)totalFileSize, len, 0);
                apduSend = packer.getApdu().createReq(cmd.CLA, cmd.INS, (byte) 0, typeCode, len);
                apduRecv = transceive(apduSend, timeoutSec * 1000);

                // The loop is left through the returns inside it; for an empty file the condition
                // is false at once and the listener gets no callback.
                while (downloaded < fileBuffer.length) {
                    //没有响应
                    if (apduRecv == null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(53250, RespCode.getRespCodeMsg(53250));
                            }
                        });
                        return;
                    }
                    //响应错误
                    final short status = apduRecv.getStatus();
                    if (status != RespCode.SUCCESS) {
                        BaseDebug.e("BaseController", "resp code != 9000");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(status, RespCode.getRespCodeMsg(status));
                            }
                        });
                        return;
                    }

                    byte[] dataResp = apduRecv.getData();
                    //程序错误
                    if (dataResp == null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(53251, RespCode.getRespCodeMsg(53251));
                            }
                        });
                        return;
                    }

                    // Each reply's data holds a 2-byte count to send, at offset 0, and a 4-byte
                    // count already received, at offset 2, both read through Convert.
                    expLen = Convert.byteArray2Short(dataResp, 0);
                    downloaded = Convert.byteArray2Int(dataResp, 2);
                    BaseDebug.d("BaseController", "total size=" + totalFileSize + " has download=" + downloaded + "  expLen=" + expLen);
                    //数据包全部下载完成
                    if (downloaded == fileBuffer.length) {
                        // The base reporting the whole file received ends the transfer with
                        // onSucc; this test comes before the range check so the final
                        // acknowledgement is not treated as an error.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSucc();
                            }
                        });
                        return;
                    }
                    //程序错误
                    if (downloaded + expLen > fileBuffer.length) {
                        // A request that would read past the end of the file is refused with 53251
                        // instead of copying out of range.
                        BaseDebug.e("BaseController", "exp data length error");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(53251, RespCode.getRespCodeMsg(53251));
                            }
                        });
                        return;
                    }

                    // The Runnable reads the downloaded field when it runs on the handler thread,
                    // so it reports the value current at that moment, which may already be a later
                    // one.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(downloaded, (int)totalFileSize);
                        }
                    });

                    dataSend = new byte[expLen];

                    System.arraycopy(fileBuffer, downloaded, dataSend, 0, expLen);
                    // P1 marks the chunk: 1 when data follows, 2 for the chunk that reaches the
                    // end. Example: a 10000-byte file with 4096-byte requests sends P1 1 at
                    // offsets 0 and 4096, then P1 2 for 1808 bytes at 8192.
                    if (downloaded + expLen < fileBuffer.length) {
                        BaseDebug.d("BaseController", "has folloe data, continue...");
                        apduSend = packer.getApdu().createReq(cmd.CLA, cmd.INS, (byte) 1, typeCode, dataSend);
                    } else {
                        BaseDebug.d("BaseController", "last download request");
                        apduSend = packer.getApdu().createReq(cmd.CLA, cmd.INS, (byte) 2, typeCode, dataSend);
                    }
                    dataSend = null;
                    // Every chunk waits timeoutSec * 1000 = 10000 ms; the reply is checked at the
                    // top of the next pass.
                    apduRecv = transceive(apduSend, timeoutSec * 1000);
                    apduSend = null;
                }
            }
        });
        worker.start();
    }

    /**
     * 根据文件类型升级固件，同时向终端发送文件名
     *
     * @param type     升级文件类型；
     * @param filePath 升级文件路径（全路径）。
     */
    public void updateFirmwareEx(final BaseEnum.FileType type, final String filePath, final BaseUpdateAppListener listener) {
        // Same base-driven chunk loop as updateFirmware; only the first request differs, carrying
        // text with the size and file name instead of a binary size, and every exchange waits a
        // fixed 15000 ms.
        BaseDebug.d("BaseController", ">>>updateFirmwareEx");
        receiving = false;
        if (!isConnected()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(53253, RespCode.getRespCodeMsg(53253));
                }
            });
            BaseDebug.e("BaseController", "bt not connected");
            return;
        }
        if (!isRegularFile(filePath)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(53252, RespCode.getRespCodeMsg(53252));
                }
            });
            BaseDebug.e("BaseController", "file dose not exist");
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                reset();

                int expLen = 0;
                IApduResp apduRecv = null;
                IApduReq apduSend = null;
                downloaded = 0;

                byte[] dataSend = null;
                byte[] fileBuffer = readFileBytes(filePath);
                if (fileBuffer == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(53252, RespCode.getRespCodeMsg(53252));
                        }
                    });
                    return;
                }
                totalFileSize = fileBuffer.length;

                byte typeCode = fileTypeCode(type);

                BaseDebug.d("BaseController", "file path=" + filePath);
                String fileNameString;
                // The name is the text after the last /, so /data/update/pkg.bin gives pkg.bin; a
                // path with no / is sent whole.
                String[] temp = filePath.split("/");
                fileNameString = temp[temp.length - 1];
                BaseDebug.d("BaseController", "file name=" + fileNameString);
                // Example first request data: fileLen=10000|fileName=pkg.bin, sent with P1 0 and
                // the type code in P2.
                String sendString = "fileLen=" + totalFileSize;
                sendString += "|fileName=" + fileNameString;
                BaseCmd cmd = BaseCmd.cmdTable.get(BaseEnum.CmdType.UPDATE_FIRMWARE);
                apduSend = packer.getApdu().createReq(cmd.CLA, cmd.INS, (byte) 0, typeCode, sendString.getBytes());
                apduRecv = transceive(apduSend, 15000);

                while (downloaded < fileBuffer.length) {
                    //没有响应
                    if (apduRecv == null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(53250, RespCode.getRespCodeMsg(53250));
                            }
                        });
                        return;
                    }
                    //响应错误
                    final short status = apduRecv.getStatus();
                    if (status != RespCode.SUCCESS) {
                        BaseDebug.e("BaseController", "resp code != 9000");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(status, RespCode.getRespCodeMsg(status));
                            }
                        });
                        return;
                    }

                    byte[] dataResp = apduRecv.getData();
                    //程序错误
                    if (dataResp == null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(53251, RespCode.getRespCodeMsg(53251));
                            }
                        });
                        return;
                    }
                    expLen = Convert.byteArray2Short(dataResp, 0);
                    downloaded = Convert.byteArray2Int(dataResp, 2);
                    BaseDebug.d("BaseController", "total size=" + totalFileSize + " has download=" + downloaded + "  expLen=" + expLen);
                    //数据包全部下载完成
                    if (downloaded == fileBuffer.length) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSucc();
                            }
                        });
                        return;
                    }
                    //程序错误
                    if (downloaded + expLen > fileBuffer.length) {
                        BaseDebug.e("BaseController", "exp data length error");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(53251, RespCode.getRespCodeMsg(53251));
                            }
                        });
                        return;
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(downloaded, (int)totalFileSize);
                        }
                    });

                    dataSend = new byte[expLen];
                    System.arraycopy(fileBuffer, downloaded, dataSend, 0, expLen);

                    if (downloaded + expLen < fileBuffer.length) {
                        BaseDebug.d("BaseController", "has follow data, continue...");
                        apduSend = packer.getApdu().createReq(cmd.CLA, cmd.INS, (byte) 1, typeCode, dataSend);
                    } else {
                        BaseDebug.d("BaseController", "last download request");
                        apduSend = packer.getApdu().createReq(cmd.CLA, cmd.INS, (byte) 2, typeCode, dataSend);
                    }
                    dataSend = null;
                    apduRecv = transceive(apduSend, 15000);
                    apduSend = null;
                }
            }
        });
        worker.start();
    }


    /**
     * 磁盘运维操作
     *
     * @param inputInfo 参数信息
     * @return 操作结果字符串，错误码见RespCode
     */
    public Resp<String> fiscalDiskOperation(String inputInfo) {
        BaseDebug.d("BaseController", ">>>fiscalDiskOperation");
        receiving = false;
        Resp<String> ret = new Resp<>();
        ret.respCode = RespCode.SUCCESS;
        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
        if (!isConnected()) {
            ret.respCode = -12283;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController", "bt not connected");
            return ret;
        }
        // Null or empty input is refused with -12278 after the connection check but before
        // reset(), so nothing is sent.
        if (inputInfo == null || inputInfo.length() == 0) {
            ret.respCode = -12278;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        reset();
        byte[] sendData = null;
        try {
            sendData = inputInfo.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            BaseDebug.e("BaseController", "encoding exception");
            ret.respCode = -12277;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        IApduResp apduRecv = sendCmd(BaseEnum.CmdType.OPERATE_DISK, sendData, timeoutSec * 1000);
        if (apduRecv == null) {
            ret.respCode = -12286;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        if (apduRecv.getStatus() != RespCode.SUCCESS) {
            ret.respCode = apduRecv.getStatus();
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController", "resp code != 9000");
            return ret;
        }
        // This command never raises resetPending but still lowers it on success.
        resetPending = false;
        byte[] respData = apduRecv.getData();
        // A success status with no data field gives -12285, while an empty data field gives an
        // empty string.
        if (respData == null) {
            ret.respCode = -12285;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        String retString = "";
        try {
            retString = new String(respData, "UTF-8");
            ret.respData = retString;
            return ret;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            BaseDebug.e("BaseController", "encoding exception");
            ret.respCode = -12277;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
    }

    /**
     * 联网运维
     *
     * @param param   联网运维参数
     * @param timeout 操作超时时间
     * @return 操作结果字符串，错误码见RespCode
     */
    public Resp<String> fiscalOnlineProcess(BaseFiscalOnlineProcessParam param, int timeout) {
        BaseDebug.d("BaseController", ">>>fiscalOnlineProcess");
        receiving = false;
        Resp<String> ret = new Resp<>();
        ret.respCode = RespCode.SUCCESS;
        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
        if (!isConnected()) {
            ret.respCode = -12283;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController", "bt not connected");
            return ret;
        }
        if (param == null) {
            ret.respCode = -12278;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        reset();
        byte[] sendData = null;
        //拼接字符串
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        // Layout: the op byte; then mouPath, certPath, pin, ip, port, serverPath, serviceId and
        // nsrsbh, each after a one-byte length; then inputInfo after a four-byte length; then the
        // timeout as four bytes. write(int) keeps only the low 8 bits, so each one-byte length
        // must stay under 256: a 300-byte path would be prefixed with 44.
        try {
            byteBuffer.write(param.getOp());
            byte[] temp = param.getMouPath().getBytes("UTF-8");
            byteBuffer.write(temp.length);
            byteBuffer.write(temp);
            temp = param.getCertPath().getBytes("UTF-8");
            byteBuffer.write(temp.length);
            byteBuffer.write(temp);
            byteBuffer.write(param.getPin().length());
            byteBuffer.write(param.getPin().getBytes());
            byteBuffer.write(param.getIp().length());
            byteBuffer.write(param.getIp().getBytes());
            byteBuffer.write(param.getPort().length());
            byteBuffer.write(param.getPort().getBytes());
            temp = param.getServerPath().getBytes("UTF-8");
            byteBuffer.write(temp.length);
            byteBuffer.write(temp);
            temp = param.getServiceId().getBytes("UTF-8");
            byteBuffer.write(temp.length);
            byteBuffer.write(temp);
            byteBuffer.write(param.getNsrsbh().length());
            byteBuffer.write(param.getNsrsbh().getBytes());
            BaseDebug.d("BaseController","param.getInputInfo() lengt = " + param.getInputInfo().length());
            temp = param.getInputInfo().getBytes("UTF-8");
            BaseDebug.d("BaseController","temp lengt = " + temp.length);
            byte[] lenBytes = new byte[4];
            Convert.int2ByteArray(temp.length,lenBytes,0);
            byteBuffer.write(lenBytes);
            byteBuffer.write(temp);
            lenBytes = new byte[4];
            Convert.int2ByteArray(timeout,lenBytes,0);
            byteBuffer.write(lenBytes);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ret.respCode = -12277;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        } catch (IOException e) {
            e.printStackTrace();
            ret.respCode = -12288;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        // resetPending is raised only once the request is fully built, so an encoding failure
        // above leaves it unchanged. timeout is sent to the base and also sets the wait, plus 3 s:
        // 60 gives 63000 ms.
        resetPending = true;
        sendData = byteBuffer.toByteArray();
        //发送指令
        IApduResp apduRecv = sendCmd(BaseEnum.CmdType.OPERATE_NET, sendData, (timeout + 3) * 1000);
        if (apduRecv == null) {
            ret.respCode = -12286;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        if (apduRecv.getStatus() != RespCode.SUCCESS) {
            ret.respCode = apduRecv.getStatus();
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController", "resp code != 9000");
            return ret;
        }
        resetPending = false;
        byte[] respData = apduRecv.getData();
        if (respData == null) {
            ret.respCode = -12286;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        String retString = "";
        try {
            retString = new String(respData, "UTF-8");
            ret.respData = retString;
            return ret;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            BaseDebug.e("BaseController", "encoding exception");
            ret.respCode = -12277;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
    }

    /**
     * 打印发票
     *
     * @param sendData 打印内容
     * @return 成功返回RespCode.SUCCESS，否则失败
     */
    public Resp<?> fiscalPrint(byte[] sendData) {
        BaseDebug.d("BaseController", ">>>fiscalPrint");
        receiving = false;
        Resp<?> ret = new Resp<>();
        ret.respCode = RespCode.SUCCESS;
        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
        if (!isConnected()) {
            ret.respCode = -12283;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController", "bt not connected");
            return ret;
        }
        reset();
        // sendCmdWaitPrint keeps reading replies while the status is 32519 and returns the first
        // other one; resetPending is not used for this command.
        IApduResp apduRecv = sendCmdWaitPrint(BaseEnum.CmdType.INVOICE_PRINT, sendData, 20500);
        if (apduRecv == null) {
            ret.respCode = -12286;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        if (apduRecv.getStatus() != RespCode.SUCCESS) {
            ret.respCode = apduRecv.getStatus();
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController", "resp code != 9000");
            return ret;
        }
        return ret;
    }

    public Resp<?> fiscalImpactPrinterCorrect(int range) {
        BaseDebug.d("BaseController", ">>>fiscalImpactPrinterCorrect");
        receiving = false;
        Resp<?> ret = new Resp<>();
        ret.respCode = RespCode.SUCCESS;
        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
        if(!isConnected()){
            ret.respCode = -12283;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController","bt not connected");
            return ret;
        }
        reset();
        // Sends range=<range>, for example range=5, with a fixed 30000 ms wait and the usual
        // resetPending guard.
        String sendStr = "range=" +range;
        BaseDebug.d("BaseController","send data string: " + sendStr);
        resetPending = true;
        IApduResp apduRecv = sendCmd(BaseEnum.CmdType.FISCAL_IMPACT_PRINT_CORRECT,sendStr.getBytes(),30*1000);
        if (apduRecv == null){
            ret.respCode = -12286;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        if (apduRecv.getStatus() != RespCode.SUCCESS) {
            ret.respCode = apduRecv.getStatus();
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController","resp code != 9000");
            return ret;
        }
        resetPending = false;
        return ret;
    }

    /**
     * wifi连接管理
     *
     * @param parama 输入的实体类对象
     * @param timeout wifi连接的超时时间
     */
    public Resp<?> wifiManage(BaseWifiManageParama parama,int timeout){
        BaseDebug.d("BaseController",">>>wifiManage");
        receiving = false;

        Resp<?> ret = new Resp<>();
        ret.respCode = RespCode.SUCCESS;
        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
        if(!isConnected()){
            ret.respCode = -12283;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController","bt not connected");
            return ret;
        }
        reset();

        // Fields are separated by the single 0x1C character rather than |, e.g. manageType=10,
        // timeout=30 and ssid=Lab joined by that character.
        byte b[]={0x1c};
        String fs =   new String(b);

        String sendStr = "manageType=" + parama.getManageType();
        sendStr += fs + "timeout=" + timeout;
        // manageType selects the optional fields: 00 and 01 add SSID, password, AP addresses and
        // SSID visibility; 10 and 11 add SSID and password; 20, 21 and 22 add nothing; any other
        // value returns -12278 without sending. Null optional fields are left out.
        if(parama.getManageType().equals("00") || parama.getManageType().equals("01")){
            if(parama.getSsid() != null){
                sendStr += fs + "ssid=" + parama.getSsid();
            }
            if(parama.getPasswd() != null){
                sendStr += fs + "passwd=" + parama.getPasswd();
            }
            if(parama.getApGateway() != null){
                sendStr += fs + "apGateWay=" + parama.getApGateway();
            }
            if(parama.getApMask() != null){
                sendStr += fs + "apMask=" + parama.getApMask();
            }
            if(parama.getApIpPoolStart() != null){
                sendStr += fs + "apIpPoolStart=" + parama.getApIpPoolStart();
            }
            if(parama.getApIpPoolEnd() != null){
                sendStr += fs + "apIpPoolEnd=" + parama.getApIpPoolEnd();
            }
            // isShowSsid is a Boolean with three states: null leaves it out, true sends 1 and
            // false sends 0.
            if(parama.getIsShowSsid() != null){
                if(parama.getIsShowSsid()){
                    sendStr += fs + "isShowSsid=1";
                }else{
                    sendStr += fs + "isShowSsid=0";
                }
            }
        }else if(parama.getManageType().equals("10") || parama.getManageType().equals("11")){
            if(parama.getSsid() != null){
                sendStr += fs + "ssid=" + parama.getSsid();
            }
            if(parama.getPasswd() != null){
                sendStr += fs + "passwd=" + parama.getPasswd();
            }
        }else if(parama.getManageType().equals("20") || parama.getManageType().equals("21") || parama.getManageType().equals("22")){
            // 无需额外参数
        }else{
            ret.respCode = -12278;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }

        BaseDebug.d("BaseController","send data string length: " + sendStr.length());
        byte[] sendData = null;
        // resetPending is lowered before encoding and raised just before sending, so an encoding
        // failure does not leave it set.
        resetPending = false;
        try {
            sendData = sendStr.getBytes("utf-8");
            BaseDebug.d("BaseController","send data length "+sendData.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ret.respCode = -12277;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController","bt not connected");
            return ret;
        }
        resetPending = true;
        // Waits timeout seconds plus 300 ms, so 30 gives 30300 ms.
        IApduResp apduRecv = sendCmd(BaseEnum.CmdType.WIFI_CONFIG,sendData,timeout*1000 + 300);
        if (apduRecv == null){
            ret.respCode = -12286;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        if (apduRecv.getStatus() != RespCode.SUCCESS) {
            ret.respCode = apduRecv.getStatus();
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController","resp code != 9000");
            return ret;
        }
        resetPending = false;
        return ret;
    }

    /**
     * 蓝牙连接管理
     *
     * @param manageType 蓝牙的管理类型，为01时需要配对密码
     * @param pairPwd    配对密码，长度小于16
     */
    public Resp<?> btManage(String manageType, String pairPwd) {
        BaseDebug.d("BaseController", ">>>btManage");
        receiving = false;
        Resp<?> ret = new Resp<>();
        ret.respCode = RespCode.SUCCESS;
        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
        if (!isConnected()) {
            ret.respCode = -12283;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController", "bt not connected");
            return ret;
        }
        reset();
        byte[] b = {0x1c};
        String fs = new String(b);
        // Null or empty manageType skips the send and returns -12278 at the end; type 01 also
        // needs a pairing password of 1 to 15 characters, and other types send no password.
        if (manageType == null || manageType.length() == 0) {
            ret.respCode = -12278;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
        } else {
            String sendStr = "manageType=" + manageType;
            if (manageType.equals("01")) {
                if (pairPwd != null && pairPwd.length() != 0 && (pairPwd.length()) < 16) {
                    sendStr += fs + "pairPwd=" + pairPwd;
                } else {
                    ret.respCode = -12278;
                    ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                    return ret;
                }
            }
            BaseDebug.d("BaseController", "send data string length: " + sendStr.length());
            byte[] sendData = null;
            resetPending = false;
            try {
                sendData = sendStr.getBytes("utf-8");
                BaseDebug.d("BaseController", "send data length " + sendData.length);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ret.respCode = -12277;
                ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                BaseDebug.e("BaseController", "bt not connected");
                return ret;
            }
            resetPending = true;
            // Waits 10 * 1000 + 300 = 10300 ms.
            IApduResp apduRecv = sendCmd(BaseEnum.CmdType.BT_CONFIG, sendData, timeoutSec * 1000 + 300);
            if (apduRecv == null) {
                ret.respCode = -12286;
                ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                return ret;
            }
            if (apduRecv.getStatus() != RespCode.SUCCESS) {
                ret.respCode = apduRecv.getStatus();
                ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                BaseDebug.e("BaseController", "resp code != 9000");
                return ret;
            }
            resetPending = false;
            return ret;
        }
        return ret;
    }


    /**
     * 端口映射设置
     *
     * @param optype 操作类型：00/10/11/20/30/31
     * @param id 映射规则ID
     * @param ip 目标IP
     * @param internalPort 终端端口
     * @param externalPort 外网端口
     * @param proto 协议类型，添加时为空则使用TCP
     */
    public Resp<?> portMappingConfig(String optype,String id,String ip,String internalPort,String externalPort,String proto){
        BaseDebug.d("BaseController",">>>portMappingConfig");
        receiving = false;

        Resp<byte[]> ret = new Resp<>();
        ret.respCode = RespCode.SUCCESS;
        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
        if(!isConnected()){
            ret.respCode = -12283;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController","bt not connected");
            return ret;
        }
        reset();

        byte b[]={0x1c};
        String fs =   new String(b);

        // optype picks the required fields: 00 adds a rule and needs ip and both ports, with proto
        // defaulting to TCP; 10, 20 and 30 need id; 11 and 31 need nothing more; any other value
        // is refused with -12278.
        String sendStr = "optype=" + optype;
        if("00".equals(optype)){
            if(ip == null || "".equals(ip) || internalPort == null || "".equals(internalPort) || externalPort == null|| "".equals(externalPort)){
                ret.respCode = -12278;
                ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                return ret;
            }
            sendStr += fs + "ip=" + ip;
            sendStr += fs + "internalPort=" + internalPort;
            sendStr += fs + "externalPort=" + externalPort;
            // For 00 a null or empty proto becomes TCP, so the proto entry is always present for
            // this type.
            if( proto==null||"".equals(proto)){
                proto ="TCP";
            }
            sendStr += fs + "proto="+proto;
        }else if("10".equals(optype)){
            if(id == null || "".equals(id)){
                ret.respCode = -12278;
                ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                return ret;
            }
            sendStr += fs + "id="+id;
        }else if("11".equals(optype)){
            // 无需额外参数
        }else if("20".equals(optype)){
            // For 20 an optional field may be null to leave it out, but an empty string is
            // refused, so only the fields to change are sent.
            if(id == null || "".equals(id)){
                ret.respCode = -12278;
                ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                return ret;
            }
            sendStr += fs + "id="+id;
            if(ip != null){
                if("".equals(ip)){
                    ret.respCode = -12278;
                    ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                    return ret;
                }
                sendStr += fs + "ip="+ip;
            }
            if(internalPort != null){
                if("".equals(internalPort)){
                    ret.respCode = -12278;
                    ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                    return ret;
                }
                sendStr += fs + "internalPort=" + internalPort;
            }
            if(externalPort != null){
                if("".equals(externalPort)){
                    ret.respCode = -12278;
                    ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                    return ret;
                }
                sendStr += fs + "externalPort=" + externalPort;
            }
            if(proto != null){
                if("".equals(proto)){
                    ret.respCode = -12278;
                    ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                    return ret;
                }
                sendStr += fs + "proto="+proto;
            }

        }else if("30".equals(optype)){
            if(id == null || "".equals(id)){
                ret.respCode = -12278;
                ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                return ret;
            }
            sendStr += fs + "id="+id;
        }else if("31".equals(optype)){
            // 无需额外参数
        }else{
            ret.respCode = -12278;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }


        BaseDebug.d("BaseController","send data string: " + sendStr);
        byte[] sendData = null;
        resetPending = false;
        try {
            sendData = sendStr.getBytes("utf-8");
            BaseDebug.d("BaseController","send data length "+sendData.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ret.respCode = -12277;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController","bt not connected");
            return ret;
        }
        resetPending = true;
        IApduResp apduRecv = sendCmd(BaseEnum.CmdType.PORT_MAPPING,sendData,timeoutSec*1000 + 300);
        if (apduRecv == null){
            ret.respCode = -12286;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        if (apduRecv.getStatus() != RespCode.SUCCESS) {
            ret.respCode = apduRecv.getStatus();
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController","resp code != 9000");
            return ret;
        }
        resetPending = false;
        // The reply data is returned raw in respData without parsing.
        ret.respData = apduRecv.getData();
        return ret;
    }

    /**
     * 查询u盘根路径下的文件名，多个文件以“|”间隔
     *
     * @param id 端口ID
     * @return 根路径下的文件名
     */
    public Resp<ArrayList<String>> getUdiskFileList(String id) {
        BaseDebug.d("BaseController", ">>>getUdiskFileList");
        receiving = false;
        Resp<ArrayList<String>> ret = new Resp<>();
        ret.respCode = RespCode.SUCCESS;
        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
        if(!isConnected()){
            ret.respCode = -12283;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController","bt not connected");
            return ret;
        }
        reset();
        String sendStr = "";
        // A null id sends an empty data field.
        if(id != null){
            sendStr += id;
        }
        BaseDebug.d("BaseController","send data string: " + sendStr);
        byte[] sendData = null;
        resetPending = false;
        try {
            sendData = sendStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ret.respCode = -12277;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        resetPending = true;
        // Waits 10000 ms under the resetPending guard.
        IApduResp apduRecv = sendCmd(BaseEnum.CmdType.READ_USB_FILE_LIST,sendData,timeoutSec*1000);
        if (apduRecv == null){
            ret.respCode = -12286;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        if (apduRecv.getStatus() != RespCode.SUCCESS) {
            ret.respCode = apduRecv.getStatus();
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController","resp code != 9000");
            return ret;
        }
        resetPending = false;
        byte[] respData = apduRecv.getData();
        // A success status without a data field gives -12285.
        if (respData == null){
            ret.respCode = -12285;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        String[] retStr = null;
        try {
            // Names are split on |; an empty reply gives a list with one empty name, because
            // String.split returns the whole input when no separator is found, while trailing
            // empty names after a final | are dropped.
            retStr = (new String(respData, "UTF-8")).split("\\|");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ret.respCode = -12277;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < retStr.length; i++){
            arrayList.add(retStr[i]);
        }
        ret.respData = arrayList;
        return ret;
    }

    /**
     * u盘文件内容读取
     *
     * @param id       端口ID
     * @param timeout  超时时间
     * @param filePath 文件名称
     * @return 文件内容
     */
    public Resp<byte[]> readUdiskFile(String id, int timeout, String filePath) {
        BaseDebug.d("BaseController", ">>>readUdiskFile");
        receiving = false;
        Resp<byte[]> ret = new Resp<>();
        ret.respCode = RespCode.SUCCESS;
        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
        if(!isConnected()){
            ret.respCode = -12283;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController","bt not connected");
            return ret;
        }
        reset();
        String sendStr = "";
        if (id != null) {
            // The descriptor starts with the raw id, e.g. 1|timeout=10|fileName=a.txt; with a null
            // id it starts with the separator.
            sendStr += id + "|timeout=" + timeout + "|fileName=" + filePath;
        } else {
            sendStr += "|timeout=" + timeout + "|fileName=" + filePath;
        }
        BaseDebug.d("BaseController", "send data string: " + sendStr);

        byte[] sendData = null;
        try {
            sendData = sendStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ret.respCode = -12277;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        // requestFileContent is used because the base answers with a length reply followed by
        // several data replies, which the single-reply helpers cannot collect; timeout is in
        // seconds.
        return requestFileContent(BaseEnum.CmdType.READ_USB_FILE_CONTENT, sendData, timeout);
    }
    /**
     * u盘文件内容写入
     *
     * @param id       端口ID
     * @param filePath 文件名称
     * @param data  需要写入的数据
     * @param type  写入方式，为3时使用offset
     * @param offset 插入或修改的行数
     * @param timeout 最大超时时间
     */
    public Resp<?> writeUdiskFile(String id, String filePath,byte[] data , int type,int offset,int timeout) {
        BaseDebug.d("BaseController", ">>>writeUdiskFile");
        receiving = false;

        // Chunk limit for the data APDUs, matching the two-byte Lc form set on every request.
        final int MAXLENGTH = 0xFFFF; // 包查寻数据区最大字节数
        Resp<?> ret = new Resp<>();
        ret.respCode = RespCode.SUCCESS;
        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);

        // A negative offset is refused even when type is not 3 and the offset would not be sent.
        if(offset < 0){
            ret.respCode = -12278;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }

        if(!isConnected()){
            ret.respCode = -12283;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController","bt not connected");
            return ret;
        }

        reset();
        String sendStr = "";
        if (id != null) {
            sendStr += id + "|timeout=" + timeout + "|fileName=" + filePath + "|type=" + type;
        } else {
            sendStr += "|timeout=" + timeout + "|fileName=" + filePath + "|type=" + type ;
        }
        // Only type 3 carries the offset, e.g. ...|type=3|offset=12.
        if(type == 3){
           sendStr += "|offset=" + offset;
        }
        BaseDebug.d("BaseController", "send data string: " + sendStr);

        byte[] sendData = null;
        resetPending = false;

        try {
            sendData = sendStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ret.respCode = -12277;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }

        // 指令头与指令数据单独发送
        BaseCmd cmd = BaseCmd.cmdTable.get(BaseEnum.CmdType.WRITE_USB_FILE_CONTENT);
        // The descriptor goes first as its own APDU with P1 0; only a success status lets the data
        // follow.
        IApduReq apduSend = packer.getApdu().createReq(cmd.CLA, cmd.INS, (byte) 0,(byte) 0, sendData);
        IApduResp apduRecv = transceive(apduSend, timeout * 1000);

        if (apduRecv == null) {
            ret.respCode = -12286;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        short status = apduRecv.getStatus();
        if (status != RespCode.SUCCESS) {
            BaseDebug.e("BaseController", "resp code != 9000");
            ret.respCode = status;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }

        // 指令数据分包发送，每次最大65535byte
        byte[] temp = new byte[0];
        // Data follows in chunks of at most 65535 bytes, P1 1 when more follows and 2 for the
        // last. Example: 140000 bytes go as 65535, 65535 and 8930; exactly 65535 bytes go as one
        // chunk with P1 2, and empty data sends no data APDU at all.
        for (int hasSendLen = 0; hasSendLen < data.length; hasSendLen += temp.length) {
            if (hasSendLen + MAXLENGTH < data.length) {
                temp = new byte[MAXLENGTH];
                System.arraycopy(data, hasSendLen, temp, 0, MAXLENGTH);
                apduSend = packer.getApdu().createReq(cmd.CLA, cmd.INS, (byte) 1, (byte) 0, temp);
            } else {
                temp = new byte[data.length - hasSendLen];
                System.arraycopy(data, hasSendLen, temp, 0, data.length - hasSendLen);
                apduSend = packer.getApdu().createReq(cmd.CLA, cmd.INS, (byte) 2, (byte) 0, temp);
            }
             // Each chunk waits timeout seconds; the first failed chunk ends the write with its
             // status.
             apduRecv = transceive(apduSend, timeout * 1000);
            if (apduRecv == null) {
                ret.respCode = -12286;
                ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                return ret;
            }
            status = apduRecv.getStatus();
            if (status != RespCode.SUCCESS) {
                BaseDebug.e("BaseController", "resp code != 9000");
                ret.respCode = status;
                ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                return ret;
            }
        }
        return ret;
    }

    /**
     * 删除u盘的文件
     *
     * @param id       端口ID
     * @param filePath 文件名称
     * @return 状态码信息
     */
    public Resp<?> deleteUdiskFile(String id, String filePath) {
        BaseDebug.d("BaseController", ">>>deleteUdiskFile");
        receiving = false;
        Resp<?> ret = new Resp<>();
        ret.respCode = RespCode.SUCCESS;
        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
        if(!isConnected()){
            ret.respCode = -12283;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController","bt not connected");
            return ret;
        }
        reset();
        String sendStr = "";
        if(id != null){
            sendStr += id + "|fileName=" +filePath;
        }else{
            sendStr += "|fileName=" +filePath;
        }
        BaseDebug.d("BaseController","send data string: "+sendStr);
        byte[] sendData = null;
        resetPending = false;
        try {
            sendData = sendStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ret.respCode = -12277;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        // Deletion waits three times the default: 10 * 3 * 1000 = 30000 ms.
        IApduResp apduRecv = sendCmd(BaseEnum.CmdType.DELETE_USB_FILE,sendData,timeoutSec*3*1000);
        if (apduRecv == null){
            ret.respCode = -12286;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        if (apduRecv.getStatus() != RespCode.SUCCESS) {
            ret.respCode = apduRecv.getStatus();
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController","resp code != 9000");
            return ret;
        }
        return ret;
    }

    public Resp<?> modemConnect(BaseModemParam param, String telNum, int timeout) {
        BaseDebug.d("BaseController", ">>>modemConnect");
        receiving = false;

        Resp<?> ret = new Resp<>();

        // timeout is in seconds and must be 0 to 60; it is checked before the connection check.
        if(timeout < 0 || timeout > 60){
            ret.respCode = -12278;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }

        ret.respCode = RespCode.SUCCESS;
        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
        if(!isConnected()){
            ret.respCode = -12283;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController","bt not connected");
            return ret;
        }
        reset();

        // Every entry, including the first, gets a leading |, e.g. |telNum=123|connectTimeout=30.
        String sp = "|";

        String sendStr = "";
        if(telNum != null){
            sendStr += sp + "telNum=" + telNum;
        }
        if(param != null){
            // Numeric settings of -1 and null object settings count as unset and are left out.
            if(param.getCallMode() != -1){
                sendStr += sp + "callMode=" + param.getCallMode();
            }
            if(param.getCommMode() != -1){
                sendStr += sp + "commMode=" + param.getCommMode();
            }
            if(param.getCodeType() != -1){
                sendStr += sp + "codeType=" + param.getCodeType();
            }
            if(param.getCodeDuration() != null){
                sendStr += sp + "codeDuration=" + param.getCodeDuration();
            }
            if(param.getCodeSpacing() != null){
                sendStr += sp + "codeSpacing=" + param.getCodeSpacing();
            }
            if(param.getDetectLineVoltage() != null){
                sendStr += sp + "detectLineVoltage=" + param.getDetectLineVoltage();
            }
            if(param.getDetectDialTone() != null){
                sendStr += sp + "detectDialTone=" + param.getDetectDialTone();
            }
            if(param.getDialToneTimeout() != null){
                sendStr += sp + "dialToneTimeout=" + param.getDialToneTimeout();
            }
            if(param.getCommaPauseTime() != null){
                sendStr += sp + "commaPauseTime=" + param.getCommaPauseTime();
            }
            if(param.getConnectRate() != null){
                sendStr += sp + "connectRate=" + param.getConnectRate();
            }
            if(param.getConnectFormat() != null){
                sendStr += sp + "connectFormat=" + param.getConnectFormat();
            }
            if(param.getDialTimes() != null){
                sendStr += sp + "dialTimes=" + param.getDialTimes();
            }
            if(param.getIdleTimeout() != null){
                sendStr += sp + "idleTimeout=" + param.getIdleTimeout();
            }
            if(param.getPppom() != null){
                sendStr += sp + "pppom=" + param.getPppom();
            }

            sendStr += sp + "connectTimeout=" + timeout;
        }else{
            // Without param the 10 s floor applies to the wait only, since connectTimeout is
            // appended first: timeout 5 sends connectTimeout=5 and waits 10 * 1000 + 500 = 10500
            // ms. With param, timeout 5 waits 5500 ms.
            sendStr += sp + "connectTimeout=" + timeout;
            if(timeout < 10){
                timeout = 10;
            }
        }

        BaseDebug.d("BaseController","send data string: " + sendStr);
        byte[] sendData = null;
        resetPending = false;
        try {
            sendData = sendStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ret.respCode = -12277;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        IApduResp apduRecv = sendCmd(BaseEnum.CmdType.MODEM_CONNECT,sendData,timeout*1000 + 500);
        if (apduRecv == null){
            ret.respCode = -12286;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        if (apduRecv.getStatus() != RespCode.SUCCESS) {
            ret.respCode = apduRecv.getStatus();
            // On a failed status respMsg is the reply's data decoded with the platform default
            // charset, not the table text.
            ret.respMsg = new String(apduRecv.getData());
            BaseDebug.e("BaseController","resp code != 9000");
            return ret;
        }
        return ret;
    }

    public Resp<?> modemHangup() {
        BaseDebug.d("BaseController", ">>>modemHangup");
        receiving = false;

        Resp<?> ret = new Resp<>();
        ret.respCode = RespCode.SUCCESS;
        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
        if(!isConnected()){
            ret.respCode = -12283;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController","bt not connected");
            return ret;
        }
        reset();

        // Hangup sends no data and waits the default 10000 ms; failures also take their message
        // from the reply data.
        IApduResp apduRecv = sendCmd(BaseEnum.CmdType.MODEM_HANGUP,null,timeoutSec*1000);
        if (apduRecv == null){
            ret.respCode = -12286;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        if (apduRecv.getStatus() != RespCode.SUCCESS) {
            ret.respCode = apduRecv.getStatus();
            ret.respMsg = new String(apduRecv.getData());
            BaseDebug.e("BaseController","resp code != 9000");
            return ret;
        }
        return ret;
    }

    public Resp<?> modemLogin(String name, String passwd, int auth, int timeoutMs) {
        BaseDebug.d("BaseController", ">>>modemLogin");
        receiving = false;

        Resp<?> ret = new Resp<>();
        // timeoutMs is in milliseconds, 0 to 3600000, and the reply wait is timeoutMs + 500.
        if(timeoutMs < 0 || timeoutMs > 3600000){
            ret.respCode = -12278;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }

        ret.respCode = RespCode.SUCCESS;
        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
        if(!isConnected()){
            ret.respCode = -12283;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController","bt not connected");
            return ret;
        }
        reset();

        String sp = "|";

        String sendStr = "";
        if(name != null){

            sendStr += sp + "pppName=" + name;
        }

        if(passwd != null){
            sendStr += sp + "pppPasswd=" + passwd;
        }

        // auth -1 leaves pppAuth out; name and passwd are left out when null, while pppTimeout is
        // always sent.
        if(auth != -1){
            sendStr += sp + "pppAuth=" + auth;
        }

        sendStr += sp + "pppTimeout=" + timeoutMs;

        BaseDebug.d("BaseController","send data string length: " + sendStr.length());
        byte[] sendData = null;
        resetPending = false;
        try {
            sendData = sendStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ret.respCode = -12277;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        // The wait is the login timeout plus 500 ms, so 60000 gives 60500 ms.
        IApduResp apduRecv = sendCmd(BaseEnum.CmdType.MODEM_LOGIN,sendData,timeoutMs + 500);
        if (apduRecv == null){
            ret.respCode = -12286;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        if (apduRecv.getStatus() != RespCode.SUCCESS) {
            ret.respCode = apduRecv.getStatus();
            ret.respMsg = new String(apduRecv.getData());
            BaseDebug.e("BaseController","resp code != 9000");
            return ret;
        }
        return ret;
    }

    public Resp<?> modemLogout() {
        BaseDebug.d("BaseController", ">>>modemLogout");
        receiving = false;

        Resp<?> ret = new Resp<>();
        ret.respCode = RespCode.SUCCESS;
        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
        if(!isConnected()){
            ret.respCode = -12283;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            BaseDebug.e("BaseController","bt not connected");
            return ret;
        }
        reset();

        IApduResp apduRecv = sendCmd(BaseEnum.CmdType.MODEM_LOGOUT,null,timeoutSec*1000);
        if (apduRecv == null){
            ret.respCode = -12286;
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        if (apduRecv.getStatus() != RespCode.SUCCESS) {
            ret.respCode = apduRecv.getStatus();
            ret.respMsg = new String(apduRecv.getData());
            BaseDebug.e("BaseController","resp code != 9000");
            return ret;
        }
        return ret;
    }

    /**
     * Common blocking exchange, synchronized on this instance so only one command is on the link
     * at a time. It builds the APDU from the command table, packs it, clears the link buffer, sets
     * the receive timeout, and lets baiFuTongClient send the packet and collect the response.
     */
    private synchronized IApduResp sendCmd(BaseEnum.CmdType cmdType, byte[] data, int timeoutMs) {

        BaseCmd cmd = BaseCmd.cmdTable.get(cmdType);
        IApduReq apduSend;
        // null data makes a header-only APDU; a non-null empty array still takes the data branch.
        if (data == null) { //无数据域
            apduSend = packer.getApdu().createReq(cmd.CLA, cmd.INS);
        } else { //有数据域
            apduSend = packer.getApdu().createReq(cmd.CLA, cmd.INS, data);
        }
        // The two-byte Lc/Le form lets data fields exceed 255 bytes, which images and file chunks
        // need.
        apduSend.setLengthOfLcLeTo2Bytes();
        apduSend.setLcAlwaysPresent();
        final byte[] sendData = apduSend.pack();
        try {
            BaseDebug.d("BaseController", "============send data============");
            BaseDebug.d("BaseController", Convert.bcd2Str(sendData));
            BaseDebug.d("BaseController", "=================================");
            // The link buffer is cleared before sending so a stale reply is not read as this
            // one's.
            comm.reset();
            // A negative timeout means no limit and becomes Integer.MAX_VALUE ms.
            if (timeoutMs >= 0) {
                comm.setRecvTimeout(timeoutMs);
            } else {
                comm.setRecvTimeout(Integer.MAX_VALUE);
            }
            // baiFuTongClient reaches the link only through protoListener, so these calls use
            // whichever comm is current.
            baiFuTongClient.send(sendData);
            byte[] recvData = baiFuTongClient.recv();
            IApduResp apduRecv = packer.getApdu().unpack(recvData);
            return apduRecv;
        } catch (GLBaiFuTongException e) {
            BaseDebug.e("BaseController", "send && recv error");
            // receiving is cleared so a routing receive loop also stops after a failed exchange.
            receiving = false;
            e.printStackTrace();
            IApduResp apduRecv;
            // Client errors become synthetic responses: -110 gives bytes 0x6F 0x02, seen as status
            // 28418 and treated as a cancel; -104 gives 0xD007, -12281 as a signed short; -100
            // gives 0xD005, -12283, the code public methods return when not connected. Other codes
            // give null, which callers report as -12286.
            if (e.getExceptionCode() == -110) {
                apduRecv = packer.getApdu().unpack(new byte[]{(byte) 0x6F, (byte) 0x02});   // 接收被取消
            } else if (e.getExceptionCode() == -104) {
                apduRecv = packer.getApdu().unpack(new byte[]{(byte) 0xd0, (byte) 0x07});
            } else if (e.getExceptionCode() == -100) {
                apduRecv = packer.getApdu().unpack(new byte[]{(byte) 0xd0, (byte) 0x05});
            } else {
                apduRecv = null;
            }
            return apduRecv;
        }
    }

    /**
     * Print variant of sendCmd: after one send it keeps reading responses while the status is
     * 32519 (0x7F07), logging that the printer is busy, and returns the first other response.
     * There is no limit on interim replies; the loop ends on another status, a null unpack or a
     * client exception.
     */
    private synchronized IApduResp sendCmdWaitPrint(BaseEnum.CmdType cmdType, byte[] data, int timeoutMs) {

        BaseCmd cmd = BaseCmd.cmdTable.get(cmdType);
        IApduReq apduSend;
        if (data == null) { //无数据域
            apduSend = packer.getApdu().createReq(cmd.CLA, cmd.INS);
        } else { //有数据域
            apduSend = packer.getApdu().createReq(cmd.CLA, cmd.INS, data);
        }
        apduSend.setLengthOfLcLeTo2Bytes();
        apduSend.setLcAlwaysPresent();
        final byte[] sendData = apduSend.pack();
        try {
            BaseDebug.d("BaseController", "============send data============");
            BaseDebug.d("BaseController", Convert.bcd2Str(sendData));
            BaseDebug.d("BaseController", "=================================");
            comm.reset();
            if (timeoutMs >= 0) {
                comm.setRecvTimeout(timeoutMs);
            } else {
                comm.setRecvTimeout(Integer.MAX_VALUE);
            }
            baiFuTongClient.send(sendData);
            IApduResp apduRecv = null;
            while (true) {
                byte[] recvData = baiFuTongClient.recv();
                apduRecv = packer.getApdu().unpack(recvData);
                // Each interim reply is read with the same receive timeout set above.
                if (apduRecv == null || apduRecv.getStatus() != 32519) {
                    return apduRecv;
                } else {
                    BaseDebug.d("BaseController", "printer is printing");
                }
            }
        } catch (GLBaiFuTongException e) {
            BaseDebug.e("BaseController", "send && recv error");
            receiving = false;
            e.printStackTrace();
            IApduResp apduRecv;
            if (e.getExceptionCode() == -110) {
                // For -110 this unpacks an empty array rather than the 0x6F 0x02 bytes sendCmd
                // uses.
                apduRecv = packer.getApdu().unpack(new byte[]{});
            } else if (e.getExceptionCode() == -104) {
                apduRecv = packer.getApdu().unpack(new byte[]{(byte) 0xd0, (byte) 0x07});
            } else if (e.getExceptionCode() == -100) {
                apduRecv = packer.getApdu().unpack(new byte[]{(byte) 0xd0, (byte) 0x05});
            } else {
                apduRecv = null;
            }
            return apduRecv;
        }
    }


    /**
     * Same exchange as sendCmd but for an APDU the caller has built, which lets callers set P1 and
     * P2; the same two-byte Lc/Le form is forced before packing, and -110 unpacks an empty array
     * as in sendCmdWaitPrint.
     */
    private synchronized IApduResp transceive(IApduReq apduSend, int timeoutMs) {
        apduSend.setLengthOfLcLeTo2Bytes();
        apduSend.setLcAlwaysPresent();
        final byte[] sendData = apduSend.pack();
        try {
            //清buffer
            comm.reset();
            if (timeoutMs >= 0) {
                comm.setRecvTimeout(timeoutMs);
            } else {
                comm.setRecvTimeout(Integer.MAX_VALUE);
            }
            baiFuTongClient.send(sendData);
            byte[] recvData = baiFuTongClient.recv();
            // One send and one receive only; replies with interim statuses are returned as they
            // are.
            IApduResp apduRecv = packer.getApdu().unpack(recvData);
            return apduRecv;
        } catch (GLBaiFuTongException e) {
            BaseDebug.e("BaseController", "send && recv error");
            receiving = false;
            e.printStackTrace();
            IApduResp apduRecv;
            if (e.getExceptionCode() == -110) {
                apduRecv = packer.getApdu().unpack(new byte[]{});
            } else if (e.getExceptionCode() == -104) {
                apduRecv = packer.getApdu().unpack(new byte[]{(byte) 0xd0, (byte) 0x07});
            } else if (e.getExceptionCode() == -100) {
                apduRecv = packer.getApdu().unpack(new byte[]{(byte) 0xd0, (byte) 0x05});
            } else {
                apduRecv = null;
            }
            return apduRecv;
        }
    }


    /**
     * Parses key=value pairs joined by |, decoded as UTF-8. Null or empty data gives an empty
     * table, and any segment without = discards everything, so a=1||b=2 fails on its empty middle
     * segment. The key ends at the first =, so b=x=y maps b to x=y, and a repeated key keeps its
     * last value.
     */
    private Hashtable<String,String> parseParams(byte[] data) {
        Hashtable<String,String> items = new Hashtable<>();
        if (data == null || data.length <= 0) {
            return items;
        }
        String[] temp1 = null;
        try {
            temp1 = (new String(data, "UTF-8")).split("\\|");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return items;
        }
        for (int i = 0; i < temp1.length; i++) {
            // A trailing | is harmless, since String.split drops trailing empty segments.
            if (!temp1[i].contains("=")) {
                BaseDebug.e("BaseController", "data format error, not format \"key=value\"");
                return new Hashtable<>();
            }
            int position = temp1[i].indexOf("=");
            String key = temp1[i].substring(0, position);
            String value = temp1[i].substring(position + 1);
            // wifiSsid and wifiPasswd values go through Convert.str2Bcd and the resulting bytes
            // are decoded as UTF-8; on an encoding exception the raw text is kept.
            if ("wifiSsid".equals(key) || "wifiPasswd".equals(key)) {
                try {
                    value = new String(Convert.str2Bcd(value), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Both password keys are masked as ****** in the debug log; wifiPwdToBeConnected is
            // masked but not converted.
            boolean isSecret = "wifiPasswd".equals(key) || "wifiPwdToBeConnected".equals(key);
            BaseDebug.d("BaseController","key=" + "\"" + key + "\"" + "  " + "value=" + "\"" + (isSecret ? "******" : value) + "\"");
            items.put(key, value);
        }
        return items;
    }


    /**
     * Prefers text the base put in the data field, decoded as UTF-8, and falls back to the table
     * message. Statuses that are not positive are shifted up by 0x10000, so -12283 becomes 53253,
     * and a status of exactly 0 becomes 65536.
     */
    private String getErrMsg(IApduResp apduRecv) {
        try {
            String errMsg = "";
            if (apduRecv.getData() != null && apduRecv.getData().length > 0) {
                errMsg = new String(apduRecv.getData(), "UTF-8");
            }
            BaseDebug.d("BaseController","terminal return errMsg:" + errMsg);
            int status;
            if (apduRecv.getStatus() > 0) {
                status = (int) apduRecv.getStatus();
            } else {
                status = (apduRecv.getStatus() + 0x10000);
            }
            if (errMsg == null || errMsg.length() == 0) {
                errMsg = RespCode.getRespCodeMsg(status);
            }
            BaseDebug.d("BaseController","final return errMsg:" + errMsg);
            return errMsg;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Blocking route setting used by IRouting.setRouteParam(param); unlike the listener form it
     * includes usbcomParam and waits 10000 ms.
     */
    private Resp<?> sendRouteParam(BaseRouteParam param) {
        receiving = false;
        Resp<?> ret = new Resp<>();
        if (!isConnected()) {
            BaseDebug.e("BaseController", "bt not connected");
            ret.respCode = -12283;
            ret.respMsg = RespCode.getRespCodeMsg(53253);
            return ret;
        }
        String sendData = "";
        sendData += formatKeyValue(sendData, "routing", param.getRouting());
        sendData += formatKeyValue(sendData, "pinpadParam", param.getPinpadParam());
        sendData += formatKeyValue(sendData, "com1Param", param.getCom1Param());
        sendData += formatKeyValue(sendData, "com2Param", param.getCom2Param());
        sendData += formatKeyValue(sendData, "usbcomParam", param.getUsbcomParam());
        sendData += formatKeyValue(sendData, "comMaxGap", param.getComMaxGap());
        sendData += formatKeyValue(sendData, "lanLocalIpMode", param.getLanLocalIpMode());
        sendData += formatKeyValue(sendData, "lanIp", param.getLanIp());
        sendData += formatKeyValue(sendData, "lanNetmask", param.getLanNetmask());
        sendData += formatKeyValue(sendData, "lanGw", param.getLanGw());
        sendData += formatKeyValue(sendData, "lanDns1", param.getLanDns1());
        sendData += formatKeyValue(sendData, "lanDns2", param.getLanDns2());
        // reset() runs after the text is built; with every field empty an empty data field is
        // still sent.
        reset();
        IApduResp apduRecv = sendCmd(BaseEnum.CmdType.SET_ROUTE_PARAM, sendData.getBytes(), timeoutSec * 1000);
        if (apduRecv == null) {
            ret.respCode = -12286;
            ret.respMsg = RespCode.getRespCodeMsg(53250);
            return ret;
        }
        if (apduRecv.getStatus() != RespCode.SUCCESS) {
            BaseDebug.e("BaseController", "resp code != 9000");
            ret.respCode = apduRecv.getStatus();
            ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            return ret;
        }
        ret.respCode = RespCode.SUCCESS;
        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
        return ret;
    }

    /**
     * Blocking route query used by IRouting.getRouteParam(); besides the keys of getRouteParam2 it
     * reads usbcomParam and the usbDevInfo device list.
     */
    private Resp<BaseRouteParam> queryRouteParam() {
        receiving = false;
        Resp<BaseRouteParam> ret = new Resp<>();
        if (!isConnected()) {
            BaseDebug.e("BaseController", "bt not connected");
            ret.respCode = -12283;
            ret.respMsg = RespCode.getRespCodeMsg(53253);
            return ret;
        }
        reset();

        IApduResp apduRecv = sendCmd(BaseEnum.CmdType.GET_ROUTE_PARAM, null, timeoutSec * 1000);

        if (apduRecv == null) {
            ret.respCode = -12286;
            ret.respMsg = RespCode.getRespCodeMsg(53250);
            return ret;
        }
        if (apduRecv.getStatus() != RespCode.SUCCESS) {
            BaseDebug.e("BaseController", "resp code != 9000");
            ret.respCode = apduRecv.getStatus();
            ret.respMsg = RespCode.getRespCodeMsg(apduRecv.getStatus());
            return ret;
        }
        BaseRouteParam routeParam = new BaseRouteParam();
        Hashtable<String,String> items = parseParams(apduRecv.getData());
        if (items.containsKey("routing")) {
            routeParam.setRouting(items.get("routing"));
        }
        if (items.containsKey("pinpadParam")) {
            routeParam.setPinpadParam(items.get("pinpadParam"));
        }
        if (items.containsKey("com1Param")) {
            routeParam.setCom1Param(items.get("com1Param"));
        }
        if (items.containsKey("com2Param")) {
            routeParam.setCom2Param(items.get("com2Param"));
        }
        if (items.containsKey("usbcomParam")) {
            routeParam.setUsbcomParam(items.get("usbcomParam"));
        }
        if (items.containsKey("comMaxGap")) {
            routeParam.setComMaxGap(items.get("comMaxGap"));
        }
        if (items.containsKey("lanLocalIpMode")) {
            routeParam.setLanLocalIpMode(items.get("lanLocalIpMode"));
        }
        if (items.containsKey("lanIp")) {
            routeParam.setLanIp(items.get("lanIp"));
        }
        if (items.containsKey("lanNetmask")) {
            routeParam.setLanNetmask(items.get("lanNetmask"));
        }
        if (items.containsKey("lanGw")) {
            routeParam.setLanGw(items.get("lanGw"));
        }
        if (items.containsKey("lanDns1")) {
            routeParam.setLanDns1(items.get("lanDns1"));
        }
        if (items.containsKey("lanDns2")) {
            routeParam.setLanDns2(items.get("lanDns2"));
        }
        // usbDevInfo packs several devices: & separates devices and # separates each device's
        // key=value pairs.
        if (items.containsKey("usbDevInfo")) {
            routeParam.setUsbDevInfoList(parseUsbDevList(items.get("usbDevInfo")));
        }
        ret.respCode = RespCode.SUCCESS;
        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
        ret.respData = routeParam;
        return ret;
    }

    /**
     * Null or empty text gives an empty array; otherwise the text is split on &, so a&b gives two
     * items.
     */
    private String[] splitDevices(String devices) {
        String[] items = new String[0];
        if (devices != null && devices.length() > 0) {
            items = devices.split("\\&");
        }
        return items;
    }

    /**
     * One map per device in the order received; an empty segment, as in a&&b, becomes a null entry
     * because parseUsbDevInfo returns null for empty text.
     */
    private ArrayList<HashMap<String, String>> parseUsbDevList(String usbList) {
        ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
        String[] usbInfor = splitDevices(usbList);
        if (usbInfor.length>0){
            for (int i = 0;i < usbInfor.length;i ++){
                arrayList.add(parseUsbDevInfo(usbInfor[i]));
            }
            return arrayList;
        }else {
            return arrayList;
        }
    }

    /**
     * Splits one device's text on # and stores each pair under the text before its first =.
     */
    private HashMap<String,String> parseUsbDevInfo(String info){
        if (info == null || info.length() == 0){
            return null;
        }
        HashMap<String,String> hashMap = new HashMap<String,String>();
        String[] items = new String[0];
        if (info != null && info.length() > 0) {
            items = info.split("\\#");
        }
        for (int i = 0;i < items.length;i ++) {
            if (((items[i].contains("")) && items[i].contains("="))
                    || ((items[i].contains("pid")) && items[i].contains("="))
                    || ((items[i].contains("")) && items[i].contains("="))
                    || ((items[i].contains("type")) && items[i].contains("="))
                    || ((items[i].contains("name")) && items[i].contains("=")
                    || ((items[i].indexOf("")) == 0))) {
                int position = items[i].indexOf("=");
                String key = items[i].substring(0, position);
                String value = items[i].substring(position + 1);
                BaseDebug.d("BaseController","key=" + "\"" + key + "\"" + "  " + "value=" + "\"" + value + "\"");
                hashMap.put(key, value);
            }
        }
        return hashMap;
    }

    /**
     * Descriptor text is read as a decimal int; null or empty gives -1, which each of the three
     * frame builders treats as invalid, and text that is not a decimal integer makes
     * Integer.valueOf throw NumberFormatException.
     */
    private int parseUsbFd(String fdText) {
        if (fdText != null && fdText.length() != 0) {
            return Integer.valueOf(fdText);
        }
        return -1;
    }

    /**
     * 读取文件内容
     *
     * @param filePath 文件路径
     */
    private byte[] readFileBytes(String filePath) {
        // Reads the whole file into one buffer sized by available(); a FileNotFoundException or
        // IOException returns null, which the firmware updates report as 53252.
        File file = new File(filePath);
        try {
            final FileInputStream fis = new FileInputStream(file);
            final int length = fis.available();
            final byte[] buffer = new byte[length];
            fis.read(buffer);
            fis.close();
            return buffer;
        } catch (FileNotFoundException e) {
            BaseDebug.e("BaseController", "FileNotFoundException");
            e.printStackTrace();
        } catch (IOException e) {
            BaseDebug.e("BaseController", "IOException");
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The listener is the only path from baiFuTongClient to the link: each callback reads the comm
     * field when called, so a later connect or disconnect changes the transport without rebuilding
     * the client.
     */
    private void initProtoClient() {
        //分包传输的通讯回调
        protoListener = new IProtoListener() {
            @Override
            public boolean isConnected() {
                return comm.getConnectStatus() == IComm.EConnectStatus.CONNECTED;
            }

            @Override
            public void onSend(byte[] data) throws GLBaiFuTongException {
                try {
                    // A CommException from the link is turned into a GLBaiFuTongException by
                    // toProtoException, which is how link errors reach the mapping in sendCmd.
                    comm.send(data);
                } catch (CommException e) {
                    e.printStackTrace();
                    throw toProtoException(e);
                }
            }

            @Override
            public byte[] onRecv(int expLen) throws GLBaiFuTongException {
                try {
                    return comm.recv(expLen);
                } catch (CommException e) {
                    e.printStackTrace();
                    throw toProtoException(e);
                }
            }

            @Override
            public void onReset() {
                // Called by the client when it clears its own state; it clears the link buffer as
                // well.
                comm.reset();
            }
        };
        //实例化GLBaiFuTongClient
        baiFuTongClient = new GLBaiFuTongClient(protoListener);
    }

    /**
     * Maps link error codes to client codes: 1 to -100, 2 to -101, 3 to -102, 7 to -110, anything
     * else to -1. sendCmd then turns -110 and -100 into synthetic statuses, so link error 7 ends
     * as status 28418 there.
     */
    private GLBaiFuTongException toProtoException(CommException ce) {
        GLBaiFuTongException e = null;
        switch (ce.getErrCode()) {
            case 1:
                e = new GLBaiFuTongException(-100);
                break;
            case 2:
                e = new GLBaiFuTongException(-101);
                break;
            case 3:
                e = new GLBaiFuTongException(-102);
                break;
            case 7:
                e = new GLBaiFuTongException(-110);
                break;
            default:
                e = new GLBaiFuTongException(-1);
        }
        return e;
    }

    /**
     * Collects a multi-reply file read: the first response carries the total length as a 4-byte
     * int, then data responses are read and appended until their sizes reach that total.
     * resetPending stays set unless every byte arrives exactly, so any other outcome makes the
     * next blocking call send RESET.
     */
    private synchronized Resp<byte[]> requestFileContent(BaseEnum.CmdType cmdType, byte[] data, int timeout) {
        IApduResp apduResp;
        Resp<byte[]> ret = new Resp<>();
        ret.respCode = RespCode.SUCCESS;
        ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);

        BaseCmd cmd = BaseCmd.cmdTable.get(cmdType);
        IApduReq apduSend;
        if (data == null) { //无数据域
            apduSend = packer.getApdu().createReq(cmd.CLA, cmd.INS);
        } else { //有数据域
            apduSend = packer.getApdu().createReq(cmd.CLA, cmd.INS, data);
        }
        apduSend.setLengthOfLcLeTo2Bytes();
        apduSend.setLcAlwaysPresent();
        final byte[] sendData = apduSend.pack();
        // resetPending is raised before the first send, so even a failure inside the exchange
        // leaves it set.
        resetPending = true;
        try {
            BaseDebug.d("BaseController", "============send data============");
            BaseDebug.d("BaseController", Convert.bcd2Str(sendData));
            BaseDebug.d("BaseController", "=================================");
            comm.reset();
            // timeout is in seconds; a negative product, from a negative timeout or an overflow
            // such as 3000000 * 1000, becomes Integer.MAX_VALUE ms.
            if ((timeout * 1000) >= 0) {
                comm.setRecvTimeout(timeout * 1000);
            } else {
                comm.setRecvTimeout(Integer.MAX_VALUE);
            }

            //发送
            baiFuTongClient.send(sendData);
            //接收
            byte[] recvData = baiFuTongClient.recv();
            apduResp = packer.getApdu().unpack(recvData);
            if (apduResp == null) {
                ret.respCode = -12286;
                ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                return ret;
            }
            if (apduResp.getStatus() != RespCode.SUCCESS) {
                ret.respCode = apduResp.getStatus();
                ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                BaseDebug.e("BaseController", "resp code != 9000");
                return ret;
            }

            // The response is unpacked a second time to read its data; the first four bytes give
            // the total length.
            byte[] unpackData = packer.getApdu().unpack(recvData).getData();
            final int totalLen = Convert.byteArray2Int(unpackData, 0);
            BaseDebug.d("BaseController", "u-disk file content length is " + totalLen);
            // A total of 0 is an empty file: success with an empty array, and resetPending stays
            // set.
            if (totalLen == 0) {
                ret.respData = new byte[0];
                return ret;
            }
            if (totalLen < 0) {
                ret.respCode = -12280;
                ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                BaseDebug.e("BaseController", "total len <= 0");
                return ret;
            }

            final ByteArrayOutputStream fileData = new ByteArrayOutputStream();
            int currentLen;
            int packLen = 0;
            do {
                BaseDebug.d("BaseController", ">>>receive u-disk data");
                // Each data response is read with the same receive timeout; a failed status ends
                // the read with that status.
                recvData = baiFuTongClient.recv();
                BaseDebug.d("BaseController", ">>>receive u-disk data end");
                final IApduResp apduRecv = packer.getApdu().unpack(recvData);
                if (apduRecv == null) {
                    ret.respCode = -12286;
                    ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                    return ret;
                }
                if (apduRecv.getStatus() != RespCode.SUCCESS ) {
                    BaseDebug.e("BaseController", "get u-disk file content, resp code != 9000");
                    ret.respCode = apduRecv.getStatus();
                    ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                    return ret;
                }

                currentLen = apduRecv.getData().length;
                BaseDebug.d("BaseController", "current data length is " + currentLen);
                // Data is appended only while it fits the total, and the loop stops once the count
                // reaches or passes it. Example: total 100000 with replies of 65535 and 34465 ends
                // at 100000 and succeeds; replies of 65535 and 40000 stop at 105535 without
                // appending the second and return 28416.
                if (packLen + currentLen <= totalLen) {
                    fileData.write(apduRecv.getData(), 0, currentLen);
                }
                packLen += currentLen;
                if (totalLen <= packLen) {
                    break;
                } else {
                    BaseDebug.d("BaseController", "has received data length is " + packLen);
                }
            } while (true);


            //读取完成
            if (totalLen == packLen) {
                BaseDebug.d("BaseController", "received u-disk file successfully, received data length is " + packLen + " and total length is " + totalLen);
                //已接受数据长度与实际长度不一致
                if (totalLen != packLen) {
                    BaseDebug.e("BaseController", "timeout");
                    ret.respCode = 28419;
                    ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                } else { //收到所有数据
                    resetPending = false;
                    ret.respData = fileData.toByteArray();
                }
            } else {
                //已接受数据长度比实际长度大
                BaseDebug.e("BaseController", "the length of received data is more than actual length");
                ret.respCode = 28416;
                ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
            }
            return ret;
        } catch (GLBaiFuTongException e) {
            BaseDebug.e("BaseController", "send && recv error");
            receiving = false;
            e.printStackTrace();
            // On a client error, -104 and -100 become statuses 0xD007 and 0xD005 as in sendCmd,
            // and codes with no mapping give -12286.
            if (e.getExceptionCode() == -110) {
                apduResp = packer.getApdu().unpack(new byte[]{});
            } else if (e.getExceptionCode() == -104) {
                apduResp = packer.getApdu().unpack(new byte[]{(byte) 0xd0, (byte) 0x07});
            } else if (e.getExceptionCode() == -100) {
                apduResp = packer.getApdu().unpack(new byte[]{(byte) 0xd0, (byte) 0x05});
            } else {
                ret.respCode = -12286;
                ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                return ret;
            }
            if (apduResp.getStatus() != RespCode.SUCCESS) {
                ret.respCode = apduResp.getStatus();
                ret.respMsg = RespCode.getRespCodeMsg(ret.respCode);
                BaseDebug.e("BaseController", "resp code != 9000");
            }
            return ret;
        }
    }


    /**
     * Routing API handed out by getRoutingFunc. send splits data larger than 65535 bytes itself,
     * recv turns into a buffer-size query for a negative expLen, and reset only writes a frame
     * without waiting for an answer.
     */
    public interface IRouting {

        /**
         * 路由发送数据
         *
         * @param comPort            端口标识，可选PINPAD/COM1/COM2/USBCOM/USB1/USB2/MODEM/LAN
         * @param lanDest            LAN的地址，注意：当comPort参数设置除LAN之外的任意设备时，该值可以为null
         * @param usbInfo            USB端口的文件描述符
         * @param data               发送到路由的数据
         * @param timeoutMs          超时时间（毫秒）
         * @return 是否发送成功，具体结果请查看返回码说明
         */
        Resp<?> send(final BaseEnum.ComPortType comPort, final BaseLanAddress lanDest, final String usbInfo, final byte[] data, final int timeoutMs);

        /**
         * 路由接收数据
         *
         * @param comPort            端口标识，可选PINPAD/COM1/COM2/USBCOM/USB1/USB2/MODEM/LAN
         * @param lanFrom            LAN的地址，注意：当comPort参数设置除LAN之外的任意设备时，该值可以为null
         * @param usbInfo            USB端口的文件描述符
         * @param expLen             期望接收的数据长度，0不接收数据；负数查询缓存长度
         * @param timeoutMs          超时时间（毫秒）
         * @return 是否接收成功，具体结果请查看返回码说明
         */
        Resp<byte[]> recv(final BaseEnum.ComPortType comPort, final BaseLanAddress lanFrom, final String usbInfo, final int expLen, final int timeoutMs);

        /**
         * 路由复位
         *
         * @param comPort 端口标识，可选PINPAD/COM1/COM2/USB1/USB2/LAN
         * @param lanDest LAN的地址，注意：当comPort参数设置除LAN之外的任意设备时，该值可以为null
         * @param usbInfo USB端口的文件描述符
         * @return 是否复位成功，具体结果请查看返回码说明
         */
        Resp<?> reset(final BaseEnum.ComPortType comPort, final BaseLanAddress lanDest, final String usbInfo);


        /**
         * 设置路由参数
         */
        Resp<?> setRouteParam(BaseRouteParam param);


        /**
         * 获取路由参数
         */
        Resp<BaseRouteParam> getRouteParam();

        /**
         * The listener variants run on a worker thread and post to the handler thread; only the
         * blocking setRouteParam and getRouteParam above include usbcomParam.
         */
        void setRouteParam(BaseRouteParam param,
                BaseSetRouteParamListener listener);

        void getRouteParam(BaseGetRouteParamListener listener);
    }

}
