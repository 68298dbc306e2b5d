/*
 * Gives callers one facade over a shared BaseController, plus nested classes for serial, LAN, USB,
 * modem, fiscal, cash box, printer and port-mapping work. Each wrapper does the same three things:
 * it converts its own parameter and enum types into the controller's, makes one controller call,
 * and copies the resulting Resp code, message and data into a new BaseResp. The controller sits in
 * a static field that only the private constructor assigns. So getInstance must run before any
 * nested class is used, or their calls reach a null controller. Small private converters turn
 * enums into string or int codes and fall back to a default on null or unlisted input.
 */
package com.pax.baselink.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.pax.base.api.BaseController;
import com.pax.base.listener.BaseUpdateAppListener;
import com.pax.base.mis.BaseDeviceInfo;
import com.pax.base.mis.BaseEnum;
import com.pax.base.mis.BaseFiscalOnlineProcessParam;
import com.pax.base.mis.BaseLanAddress;
import com.pax.base.mis.BaseModemParam;
import com.pax.base.mis.BaseRouteParam;
import com.pax.base.mis.BaseWifiManageParama;
import com.pax.base.mis.Resp;
import com.pax.base.mis.RespCode;
import com.pax.baselink.listener.BUpdateFirmwareListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Entry point to the linked base device: connection, device information, firmware update and peripheral ports.
 */
public class BaseLinkApi {

    /**
     * Shared log tag, also used by the static nested classes, so every log line from this facade
     * can be filtered under one tag.
     */
    public static final String TAG = "BaseLinkApi";
    private Context context;
    private static BaseLinkApi instance;
    /**
     * Static so the nested classes can reach it without a BaseLinkApi reference. It is assigned
     * once, when the first instance is built, and later getInstance calls with another Context do
     * not replace it.
     */
    private static BaseController controller;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        };
    };

    /**
     * The constructor method
     *
     * @param context
     */
    private BaseLinkApi(Context context) {
        BaseLinkApiDebug.d(TAG, "Call constructor - BaseLinkApi");
        this.context = context;
        controller = BaseController.getInstance(context);
    }

    /**
     * The Singleton design pattern
     *
     * @param context ：android.content.Context
     * @return BaseLinkApi ：the shared instance
     */
    public synchronized static BaseLinkApi getInstance(Context context) {
        // Only the first caller's Context is used, and later calls return the existing instance
        // and ignore their argument. Because the method is static synchronized, two threads cannot
        // both see null and each build an instance.
        if (instance == null) {
            instance = new BaseLinkApi(context);
        }
        return instance;
    }

    /**
     * Method - connectToBluetooth
     *
     * Restarts the Bluetooth adapter and retries once if the first attempt fails.
     *
     * @param bluetoothMacAddr ：Bluetooth device identifier
     * @return true if connected, false otherwise
     */
    public boolean btConnect(String bluetoothMacAddr) {
        BaseLinkApiDebug.d(TAG, ">>>connect bluetooth");
        // The first attempt passes a fixed 20, the same value the retry uses. On success the
        // method returns at once and never touches the Bluetooth adapter.
        boolean ret = controller.connect(bluetoothMacAddr, 20);
        if (ret) {
            return ret;
        } else {
            BaseLinkApiDebug.d(TAG, "###reboot bluetooth server");
            // Recovery path. If the device has no Bluetooth adapter, getDefaultAdapter returns
            // null, the restart is skipped and control falls through to the final return false
            // with no second connect.
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            if (btAdapter != null) {
                BaseLinkApiDebug.d(TAG, "###disable bluetooth server");
                btAdapter.disable();
                // The adapter is switched off and the thread waits 1 second before enable() is
                // requested. If enable() returns false, the method gives up with false and makes
                // no second connect.
                SystemClock.sleep(1000);
                BaseLinkApiDebug.d(TAG, "###enable bluetooth server");
                if (btAdapter.enable()) {
                    // After a successful enable() request the thread waits 5 more seconds before
                    // the single retry. A failed first attempt therefore blocks the calling thread
                    // for at least 6 seconds plus both connect attempts. Whatever the retry
                    // returns is the final result.
                    SystemClock.sleep(5000);
                    BaseLinkApiDebug.d(TAG, "###enable bluetooth server success");
                    ret = controller.connect(bluetoothMacAddr, 20);
                    return ret;
                } else {
                    BaseLinkApiDebug.w(TAG, "###enable bluetooth server fail");
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Method - connectToBluetooth
     *
     * @param bluetoothMacAddr ：Bluetooth device identifier
     * @return true if connected, false otherwise
     */
    public boolean btConnect(String bluetoothMacAddr, int timeout) {
        BaseLinkApiDebug.d(TAG, ">>>connect bluetooth with timeout");
        // One attempt only, with no adapter restart. The timeout is handed to the controller
        // unchanged, while wifiConnect multiplies its timeout by 1000.
        return controller.connect(bluetoothMacAddr, timeout);
    }

    /**
     * Method - disconnectToBluetooth
     *
     */
    public void btDisconnect() {
        BaseLinkApiDebug.d(TAG, ">>>disconnect bluetooth");
        controller.disconnect();
    }

    /**
     * Method - connectToWifi
     *
     * @param ip ：String
     * @param port ：int
     * @return true if connected, false otherwise
     */
    public boolean wifiConnect(String ip, int port) {
        BaseLinkApiDebug.d(TAG, ">>>connect wifi");
        // The default timeout is 20 seconds, passed to the controller in milliseconds: 20 * 1000 =
        // 20000.
        return controller.connect(ip, port, 20 * 1000);
    }

    /**
     * Method - connectToWifi
     *
     * @param ip ：String
     * @param port ：int
     * @param timeout ：int, in seconds
     * @return true if connected, false otherwise
     */
    public boolean wifiConnect(String ip, int port, int timeout) {
        BaseLinkApiDebug.d(TAG, ">>>connect wifi with timeout");
        // Seconds are converted to milliseconds here, so timeout 15 becomes 15000. A timeout above
        // 2147483 seconds (Integer.MAX_VALUE / 1000) overflows int and wraps to a wrong value.
        return controller.connect(ip, port, timeout * 1000);
    }

    /**
     * Method - disconnectWifi
     *
     */
    public void wifiDisconnect() {
        BaseLinkApiDebug.d(TAG, ">>>disconnect wifi");
        // Makes the same argument-less controller.disconnect() call as btDisconnect. The two
        // methods do exactly the same thing.
        controller.disconnect();
    }

    /**
     * Method - getDeviceInfo
     *
     * @return BDeviceInfo : the information of device
     */
    public BaseResp<BDeviceInfo> getDeviceInfo() {
        BaseLinkApiDebug.d(TAG, ">>>get device information");
        BaseResp<BDeviceInfo> result = new BaseResp<BDeviceInfo>();
        Resp<BaseDeviceInfo> ret = controller.getDeviceInfo();
        // On success, each field of the controller's BaseDeviceInfo is copied one by one into a
        // new BDeviceInfo. On failure respData stays unset and only the code and message are
        // copied, so callers must check respCode before reading respData.
        if (ret.respCode == RespCode.SUCCESS) {
            result.respCode = RespCode.SUCCESS;
            BDeviceInfo info = new BDeviceInfo();

            info.setCustomerSN(ret.respData.getCustomerSN());
            info.setExDeviceInfo(ret.respData.getExDeviceInfo());
            info.setModel(ret.respData.getModel());
            info.setProductSN(ret.respData.getProductSN());
            info.setProlinAppVer(ret.respData.getProlinAppVer());
            info.setProlinOSVer(ret.respData.getProlinOSVer());
            info.setVendor(ret.respData.getVendor());

            // The wifi work mode arrives as a two-character code and is turned back into an
            // EWifiManageType. An unlisted code, such as "21" from the operation group, becomes
            // WIFI_MODE_AP_AUTO_START.
            info.setWifiManageType(wifiManageTypeFromCode(ret.respData
                    .getWifiWorkMode()));
            info.setWifiStatus(ret.respData.getWifiStatus());
            info.setWifiSsid(ret.respData.getWifiSsid());
            info.setWifiPasswd(ret.respData.getWifiPasswd());
            info.setApIpPoolEnd(ret.respData.getApIpPoolEnd());
            info.setApIpPoolStart(ret.respData.getApIpPoolStart());
            info.setApMask(ret.respData.getApMask());
            info.setApGateway(ret.respData.getApGateway());
            result.respData = info;
        } else {
            result.respCode = ret.respCode;
            result.respMsg = ret.respMsg;
        }

        return result;
    }

    /**
     * Updates the firmware file of the given type, reporting through the listener
     */
    public void updateFirmware(final EFileType type, String filePathName, final BUpdateFirmwareListener listener) {
        BaseLinkApiDebug.d(TAG, ">>>update firmware");
        // Converted before the controller call. Null or any EFileType not listed in
        // convertFileType is sent as PROLIN_APP, with no error.
        BaseEnum.FileType fileType = convertFileType(type);
        // The anonymous adapter forwards each controller callback one to one to the caller's
        // listener. Because listener is dereferenced inside every callback, a null listener fails
        // on the first callback rather than here.
        controller.updateFirmwareEx(fileType, filePathName,
                new BaseUpdateAppListener() {
                    @Override
                    public void onError(int code, String message) {
                        listener.onError(code, message);
                    }

                    @Override
                    public void onProgress(int currentSize, int totalSize) {
                        listener.onProgress(currentSize, totalSize);
                    }

                    @Override
                    public void onSucc() {
                        listener.onSucc();
                    }
                });
    }

    public boolean reboot() {
        BaseLinkApiDebug.d(TAG, ">>>reboot");
        // Returns the controller's boolean directly, with no BaseResp, so a failure carries no
        // code or message.
        return controller.reboot();
    }

    /**
     * Method - wifiManage
     *
     * This method is used to configure WIFI
     *
     * @param param
     *            parameter of WIFI
     * @param timeout
     *            timeout
     * @return response carrying RespCode.SUCCESS or the error code
     */
    public BaseResp<?> wifiManage(BWifiManageParam param, int timeout) {
        BaseLinkApiDebug.d(TAG, ">>>wifiManage");
        // Every field of the caller's BWifiManageParam is copied into the controller's parameter
        // type, so param must be non-null. Only manageType is converted on the way, into its
        // two-character code.
        BaseWifiManageParama temp = new BaseWifiManageParama();
        // Examples: WIFI_MODE_CLIENT_MANUAL_CONNECT becomes "11" and WIFI_OPERATION_AP_RESET
        // becomes "22".
        temp.setManageType(wifiManageTypeToCode(param.getManageType()));
        temp.setSsid(param.getSsid());
        temp.setPasswd(param.getPasswd());
        temp.setApIpPoolStart(param.getApIpPoolStart());
        temp.setApIpPoolEnd(param.getApIpPoolEnd());
        temp.setApGateway(param.getApGateway());
        temp.setApMask(param.getApMask());
        temp.setIsShowSsid(param.getIsShowSsid());
        BaseResp<?> result = new BaseResp<Object>();
        // timeout is passed through with no unit conversion, unlike wifiConnect. Success yields a
        // BaseResp with no data; any other code copies both code and message.
        Resp<?> ret = controller.wifiManage(temp, timeout);
        if (ret.respCode == RespCode.SUCCESS) {
            result.respCode = RespCode.SUCCESS;
        } else {
            result.respCode = ret.respCode;
            result.respMsg = ret.respMsg;
        }

        return result;
    }

    /**
     * Method - btManage
     *
     * This method is used for Bluetooth configuration
     *
     * @param param
     *            parameter of Bluetooth
     * @return response carrying RespCode.SUCCESS or the error code
     */
    public BaseResp<?> btManage(BBtManageParam param) {
        BaseLinkApiDebug.d(TAG, ">>>btManage");
        BaseResp<?> result = new BaseResp<Object>();
        Resp<?> ret = null;
        String pairPwd = param.getPairPwd();
        // A null or empty pairing password selects code "00", and any other password selects "01".
        // The password is passed in both cases, so "00" can travel with a null. The literal is the
        // receiver of equals, so a null pairPwd does not throw in this test.
        if (("").equals(pairPwd) || pairPwd == null) {
            ret = controller.btManage("00", pairPwd);
        } else {
            ret = controller.btManage("01", pairPwd);
        }

        if (ret.respCode == RespCode.SUCCESS) {
            result.respCode = RespCode.SUCCESS;
        } else {
            result.respCode = ret.respCode;
            result.respMsg = ret.respMsg;
        }

        return result;
    }

    /**
     * Maps each EFileType constant to the BaseEnum.FileType of the same name. null or any other
     * value falls back to PROLIN_APP.
     */
    private BaseEnum.FileType convertFileType(EFileType type) {
        if (type == EFileType.PROLIN_APP) {
            return BaseEnum.FileType.PROLIN_APP;
        } else if (type == EFileType.PROLIN_APP_PARAM) {
            return BaseEnum.FileType.PROLIN_APP_PARAM;
        } else if (type == EFileType.PROLIN_SYS_LIB) {
            return BaseEnum.FileType.PROLIN_SYS_LIB;
        } else if (type == EFileType.PROLIN_AUP) {
            return BaseEnum.FileType.PROLIN_AUP;
        } else if (type == EFileType.PROLIN_OS_BUNDLE) {
            return BaseEnum.FileType.PROLIN_OS_BUNDLE;
        }
        return BaseEnum.FileType.PROLIN_APP;
    }

    /**
     * The first digit groups the type: 0 for access point modes, 1 for client modes, 2 for
     * operations. The second digit picks the variant within the group. null or an unlisted type
     * defaults to "00".
     */
    private String wifiManageTypeToCode(EWifiManageType type) {
        if (EWifiManageType.WIFI_MODE_AP_AUTO_START == type) {
            return "00";
        } else if (EWifiManageType.WIFI_MODE_AP_MANUAL_START == type) {
            return "01";
        } else if (EWifiManageType.WIFI_MODE_CLIENT_AUTO_CONNECT == type) {
            return "10";
        } else if (EWifiManageType.WIFI_MODE_CLIENT_MANUAL_CONNECT == type) {
            return "11";
        } else if (EWifiManageType.WIFI_OPERATION_OPEN == type) {
            return "20";
        } else if (EWifiManageType.WIFI_OPERATION_CLOSE == type) {
            return "21";
        } else if (EWifiManageType.WIFI_OPERATION_AP_RESET == type) {
            return "22";
        }
        return "00";
    }

    /**
     * Inverts wifiManageTypeToCode for the four mode codes only. "20", "21", "22", null and any
     * other string all give WIFI_MODE_AP_AUTO_START, so an operation type does not survive a round
     * trip through the two converters.
     */
    private EWifiManageType wifiManageTypeFromCode(String str) {
        if ("00".equals(str)) {
            return EWifiManageType.WIFI_MODE_AP_AUTO_START;
        } else if ("01".equals(str)) {
            return EWifiManageType.WIFI_MODE_AP_MANUAL_START;
        } else if ("10".equals(str)) {
            return EWifiManageType.WIFI_MODE_CLIENT_AUTO_CONNECT;
        } else if ("11".equals(str)) {
            return EWifiManageType.WIFI_MODE_CLIENT_MANUAL_CONNECT;
        }
        return EWifiManageType.WIFI_MODE_AP_AUTO_START;
    }

    /**
     * A port bound to one ComPortType chosen at construction. send, recv and reset go through the
     * controller's routing functions with null in both the address slot and the descriptor slot.
     * Built with EPortType.MODEM, it issues the same routing calls as Modem.send, recv and reset.
     */
    public static class UartPort {
        private BaseEnum.ComPortType comPort;

        public UartPort(EPortType portType) {
            // The port type is converted once and kept for the object's lifetime. null or an
            // unlisted EPortType yields COM1.
            comPort = convertPortType(portType);
        }

        /**
         * Static and independent of any UartPort instance. It writes the RS232 A and B, PIN pad
         * and USB-serial attribute sets in one route-parameter update, so param must be non-null.
         */
        public static BaseResp<?> uartConfig(BUartAttr param) {
            BaseLinkApiDebug.d(BaseLinkApi.TAG, ">>>config uart");
            BaseRouteParam temp = new BaseRouteParam();
            temp.setCom1Param(param.getAttrRs232A());
            temp.setCom2Param(param.getAttrRs232B());
            temp.setPinpadParam(param.getAttrPinpad());
            temp.setUsbcomParam(param.getAttrUsbcom());
            // The same fixed "50" string is sent with every configuration, whatever the caller
            // passed.
            temp.setComMaxGap("50");
            BaseResp<?> result = new BaseResp<Object>();
            Resp<?> ret = controller.getRoutingFunc().setRouteParam(temp);
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }

            return result;
        }

        public BaseResp<?> send(byte[] data, int timeoutMs) {
            BaseLinkApiDebug.d(TAG, ">>>portSend data to " + comPort.name());

            BaseResp<?> result = new BaseResp<Object>();
            // The first null is the LAN address slot, which LanPort fills. The second is the
            // descriptor slot, which UsbHost fills from its "fd" entry.
            Resp<?> ret = controller.getRoutingFunc().send(comPort, null, null, data, timeoutMs);
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }
            return result;
        }

        public BaseResp<byte[]> recv(final int expectedLen, final int timeoutMs) {
            BaseLinkApiDebug.d(TAG, ">>>portRecv data from " + comPort.name());

            BaseResp<byte[]> result = new BaseResp<byte[]>();
            Resp<byte[]> ret = controller.getRoutingFunc().recv(comPort, null, null, expectedLen, timeoutMs);
            // Code -12281 is passed on like success: code and data are copied, but no message.
            // Every other failure copies respData too, so callers should check respCode before
            // trusting the bytes. expectedLen and timeoutMs pass through unchanged.
            if (ret.respCode == RespCode.SUCCESS || ret.respCode == -12281) {
                result.respCode = ret.respCode;
                result.respData = ret.respData;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
                result.respData = ret.respData;
            }
            return result;
        }

        public BaseResp<?> reset() {
            BaseLinkApiDebug.d(TAG, ">>>portReset " + comPort.name());

            BaseResp<?> result = new BaseResp<Object>();
            Resp<?> ret = controller.getRoutingFunc().reset(comPort, null, null);
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }
            return result;
        }

        /**
         * USB maps to USB1, and each other listed type maps to the constant of matching meaning.
         * null or any other value falls back to COM1.
         */
        private static BaseEnum.ComPortType convertPortType(EPortType portType) {
            if (portType == EPortType.RS232A) {
                return BaseEnum.ComPortType.COM1;
            } else if (portType == EPortType.RS232B) {
                return BaseEnum.ComPortType.COM2;
            } else if (portType == EPortType.PINPAD) {
                return BaseEnum.ComPortType.PINPAD;
            } else if (portType == EPortType.USB) {
                return BaseEnum.ComPortType.USB1;
            } else if (portType == EPortType.MODEM) {
                return BaseEnum.ComPortType.MODEM;
            } else if (portType == EPortType.USBCOM) {
                return BaseEnum.ComPortType.USBCOM;
            }
            return BaseEnum.ComPortType.COM1;
        }
    }

    /**
     * LAN port addressed by ip and port, using TCP
     */
    public static class LanPort {
        /**
         * ip, port and protoType are fixed at construction. Each instance method rebuilds the
         * controller-side address from them per call; no socket handle is kept in the object.
         */
        private String ip;
        private int port;
        /**
         * Set to TCP by the only constructor and not reassigned anywhere in the class.
         */
        private ELanProtoType protoType;

        public LanPort(String ip, int port) {
            this.ip = ip;
            this.port = port;
            protoType = ELanProtoType.TCP;
        }

        /**
         * Static, so it needs no LanPort. On success respData holds the controller's string
         * result; on failure only code and message are copied.
         */
        public static BaseResp<String> dns(String host, int timeoutSec) {
            BaseLinkApiDebug.d(TAG, ">>>domain name resolution, host is " + host);
            BaseResp<String> result = new BaseResp<String>();
            Resp<String> ret = controller.lanDns(host, timeoutSec);
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
                result.respData = ret.respData;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }

            return result;
        }

        /**
         * Static like dns. The ip argument here is separate from any LanPort's fields, and
         * timeoutSec is passed through in seconds.
         */
        public static BaseResp<String> ping(String ip, int timeoutSec) {
            BaseLinkApiDebug.d(TAG, ">>>ping " + ip);
            BaseResp<String> result = new BaseResp<String>();
            Resp<String> ret = controller.lanPing(ip, timeoutSec);
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
                result.respData = ret.respData;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }

            return result;
        }

        public BaseResp<?> connect(int timeoutMs) {
            BaseLinkApiDebug.d(TAG, ">>>lan connect");

            BaseResp<?> result = new BaseResp<Object>();
            // The connection is named by the ip, port and converted protocol triple. disconnect
            // passes the same triple, so it closes the socket that this instance's connect named.
            Resp<?> ret = controller.lanConnect(ip, port, convertLanProtoType(protoType), timeoutMs);

            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }
            return result;
        }

        public BaseResp<?> disconnect() {
            BaseLinkApiDebug.d(TAG, ">>>close socket, ip:port is " + ip + ":" + port);

            BaseResp<?> result = new BaseResp<Object>();
            Resp<?> ret = controller.lanCloseSocket(ip, port, convertLanProtoType(protoType));

            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }
            return result;
        }

        /**
         * Sends a fresh BaseRouteParam with only the local IP mode set to "DHCP"; its other fields
         * stay at whatever BaseRouteParam leaves by default.
         */
        public static BaseResp<?> setDhcp() {
            BaseLinkApiDebug.d(TAG, ">>>set ip dhcp mode");

            BaseResp<?> result = new BaseResp<Object>();
            BaseRouteParam temp = new BaseRouteParam();
            temp.setLanLocalIpMode("DHCP");
            Resp<?> ret = controller.getRoutingFunc().setRouteParam(temp);

            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }

            return result;
        }

        public static BaseResp<?> setStaticIp(String ip, String netmask, String gateway, String preferredDns,
                                              String standbyDns) {
            BaseLinkApiDebug.d(TAG, ">>>set ip static mode, ip=" + ip + "|" + "netmask=" + netmask + "|"
                    + "gateway=" + gateway + "|" + "dns1=" + preferredDns + "|" + "dns2=" + standbyDns);

            // The five address strings go in as given, with no format check here, and the mode is
            // set to "STATIC" in the same route-parameter update.
            BaseRouteParam temp = new BaseRouteParam();
            temp.setLanIp(ip);
            temp.setLanNetmask(netmask);
            temp.setLanGw(gateway);
            temp.setLanDns1(preferredDns);
            temp.setLanDns2(standbyDns);
            temp.setLanLocalIpMode("STATIC");
            Resp<?> ret = controller.getRoutingFunc().setRouteParam(temp);
            BaseResp<?> result = new BaseResp<Object>();
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }
            return result;
        }

        public BaseResp<?> send(byte[] data, int timeoutMs) {
            BaseLinkApiDebug.d(TAG, ">>>send data to lan, ip:port is " + ip + ":" + port);
            BaseResp<?> result = new BaseResp<Object>();
            // A new BaseLanAddress is built per call from the fields. Together with port type LAN,
            // it fills the address slot that serial and modem sends leave null.
            BaseLanAddress lanDestAddr = new BaseLanAddress(ip, port, convertLanProtoType(protoType));
            Resp<?> ret = controller.getRoutingFunc().send(BaseEnum.ComPortType.LAN, lanDestAddr, null, data,
                    timeoutMs);
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }
            return result;
        }

        public BaseResp<byte[]> recv(final int expectedLen, final int timeoutMs) {
            BaseLinkApiDebug.d(TAG, ">>>receive data from lan, ip:port" + ip + ":" + port);
            BaseResp<byte[]> result = new BaseResp<byte[]>();
            BaseLanAddress lanFromAddr = new BaseLanAddress(ip, port, convertLanProtoType(protoType));
            Resp<byte[]> ret = controller.getRoutingFunc().recv(BaseEnum.ComPortType.LAN, lanFromAddr, null,
                    expectedLen, timeoutMs);
            // Same outcome rules as UartPort.recv: -12281 copies code and data without a message,
            // and other failures still copy respData.
            if (ret.respCode == RespCode.SUCCESS || ret.respCode == -12281) {
                result.respCode = ret.respCode;
                result.respData = ret.respData;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
                result.respData = ret.respData;
            }
            return result;
        }

        public BaseResp<?> reset() {
            BaseLinkApiDebug.d(TAG, ">>>reset lan, ip:port is " + ip + ":" + port);
            BaseResp<?> result = new BaseResp<Object>();
            BaseLanAddress lanDestAddr = new BaseLanAddress(ip, port, convertLanProtoType(protoType));
            Resp<?> ret = controller.getRoutingFunc().reset(BaseEnum.ComPortType.LAN, lanDestAddr, null);
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }
            return result;
        }

        /**
         * null or any protocol not listed here falls back to TCP.
         */
        private static BaseEnum.lanProtoType convertLanProtoType(ELanProtoType type) {
            if (type == ELanProtoType.SSL) {
                return BaseEnum.lanProtoType.SSL;
            } else if (type == ELanProtoType.TCP) {
                return BaseEnum.lanProtoType.TCP;
            } else if (type == ELanProtoType.UDP) {
                return BaseEnum.lanProtoType.UDP;
            }
            return BaseEnum.lanProtoType.TCP; // default
        }
    }

    /**
     * USB host
     */
    public static class UsbHost {
        /**
         * Holds the caller's map by reference; Java assignment does not copy it. Later changes the
         * caller makes to its "fd" entry therefore change the descriptor that send, recv and reset
         * use.
         */
        private HashMap<String, String> peripheralInfo;

        public UsbHost(HashMap<String, String> usbPeripheralInfoMap) {
            peripheralInfo = usbPeripheralInfoMap;
        }

        /**
         * Static. It reads the whole route parameter and returns only its USB device list, whose
         * elements are maps of the same type that the constructor accepts.
         */
        public static BaseResp<ArrayList<HashMap<String, String>>> getUsbPeripheral() {
            BaseLinkApiDebug.d(TAG, ">>>get usb peripheral information");

            BaseResp<ArrayList<HashMap<String, String>>> result = new BaseResp<ArrayList<HashMap<String, String>>>();
            Resp<BaseRouteParam> ret = controller.getRoutingFunc().getRouteParam();
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
                result.respData = ret.respData.getUsbDeviceList();
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }

            return result;
        }

        public BaseResp<?> send(byte[] data, int timeoutMs) {
            BaseLinkApiDebug.d(TAG, ">>>portSend data to USB");

            BaseResp<?> result = new BaseResp<Object>();
            // A null map gives a null descriptor. So does a map without an "fd" key, because
            // HashMap.get returns null for a missing key. The port type is always USB1.
            Resp<?> ret = controller.getRoutingFunc().send(BaseEnum.ComPortType.USB1, null,
                    (peripheralInfo != null ? peripheralInfo.get("fd") : null), data, timeoutMs);
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }
            return result;
        }

        public BaseResp<byte[]> recv(final int expectedLen, final int timeoutMs) {
            BaseLinkApiDebug.d(TAG, ">>>portRecv data from USB");

            BaseResp<byte[]> result = new BaseResp<byte[]>();
            Resp<byte[]> ret = controller.getRoutingFunc().recv(BaseEnum.ComPortType.USB1, null,
                    (peripheralInfo != null ? peripheralInfo.get("fd") : null), expectedLen, timeoutMs);
            // Same outcome rules as the other recv methods: -12281 keeps code and data without a
            // message, and other failures still copy respData.
            if (ret.respCode == RespCode.SUCCESS || ret.respCode == -12281) {
                result.respCode = ret.respCode;
                result.respData = ret.respData;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
                result.respData = ret.respData;
            }
            return result;
        }

        public BaseResp<?> reset() {
            BaseLinkApiDebug.d(TAG, ">>>portReset " + "");

            BaseResp<?> result = new BaseResp<Object>();
            Resp<?> ret = controller.getRoutingFunc().reset(BaseEnum.ComPortType.USB1, null,
                    peripheralInfo != null ? peripheralInfo.get("fd") : null);
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }
            return result;
        }

        /**
         * The U-disk methods are static and take the descriptor string directly, not from a
         * UsbHost's map.
         */
        public static BaseResp<ArrayList<String>> getUdiskFileList(String usbFd) {
            BaseLinkApiDebug.d(TAG, "get the list of files in U-disk");

            BaseResp<ArrayList<String>> result = new BaseResp<ArrayList<String>>();
            Resp<ArrayList<String>> ret = controller.getUdiskFileList(usbFd);
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
                result.respData = ret.respData;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }

            return result;
        }

        public static BaseResp<byte[]> readUdiskFile(String usbFd, int timeout, String filePathName) {
            BaseLinkApiDebug.d(TAG, "read the specified file in U-disk, filepath is " + filePathName);

            BaseResp<byte[]> result = new BaseResp<byte[]>();
            Resp<byte[]> ret = controller.readUdiskFile(usbFd, timeout, filePathName);
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
                result.respData = ret.respData;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }

            return result;
        }

        public static BaseResp<?> writeUdiskFile(String usbFd, String fileName, byte[] ouputInfo,
                                                 EFileWriteType fileWriteType, int offsetIdx, int timeout) {
            BaseLinkApiDebug.d(TAG, "write the file in U-disk, filepath is " + fileName);

            BaseResp<?> result = new BaseResp<Object>();
            // The write type is sent as its ordinal. Reordering or inserting EFileWriteType
            // constants therefore changes the number the controller receives. offsetIdx and
            // timeout pass through unchanged.
            Resp<?> ret = controller.writeUdiskFile(usbFd, fileName, ouputInfo, fileWriteType.ordinal(), offsetIdx,
                    timeout);
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }

            return result;
        }

        public static BaseResp<?> deleteUdiskFile(String usbFd, String fileName) {
            BaseLinkApiDebug.d(TAG, "delete the file in U-disk, filepath is " + fileName);

            BaseResp<?> result = new BaseResp<Object>();
            Resp<?> ret = controller.deleteUdiskFile(usbFd, fileName);
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }
            return result;
        }
    }

    /**
     * modem
     */
    public static class Modem {
        /**
         * Modem holds no state: its instance methods all read the shared static controller.
         * pppAuth becomes 1, 2, 4, 8 or 255 through pppAuthToInt, and null becomes -1.
         */
        public BaseResp<?> pppLogin(String userName, String password, BModemParam.EPppAuth pppAuth, int timeoutMs) {
            BaseResp<?> result = new BaseResp<Object>();
            Resp<?> ret = controller.modemLogin(userName, password, pppAuthToInt(pppAuth), timeoutMs);
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }
            return result;
        }

        public BaseResp<?> pppLogout() {
            BaseResp<?> result = new BaseResp<Object>();
            Resp<?> ret = controller.modemLogout();

            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }
            return result;
        }

        public BaseResp<?> dial(BModemParam param, String telNo, int timeoutMs) {
            // A null param reaches the controller as a null BaseModemParam; no defaults are built
            // here.
            BaseModemParam modemParam = null;
            if (param != null) {
                modemParam = new BaseModemParam();
                // Call mode is fixed at 1 for every dial. The rest comes from param, with comm
                // mode and code type converted by the helpers below.
                modemParam.setCallMode(1);
                modemParam.setCommMode(commModeToInt(param.getCommMode()));
                modemParam.setCodeType(codeTypeToInt(param.getCodeType()));
                modemParam.setCodeDuration(param.getCodeDuration());
                modemParam.setCodeSpacing(param.getCodeSpacing());
                modemParam.setDetectLineVoltage(param.getDetectLineVoltage());
                modemParam.setDetectDialTone(param.getDetectDialTone());
                modemParam.setDialToneTimeout(param.getDialToneTimeout());
                modemParam.setCommaPauseTime(param.getCommaPauseTime());
                modemParam.setConnectRate(param.getConnectRate());
                modemParam.setConnectFormat(param.getConnectFormat());
                modemParam.setDialTimes(param.getDialTimes());
                modemParam.setIdleTimeout(param.getIdleTimeout());
                modemParam.setPppom(param.getPppom());
            }
            BaseResp<?> result = new BaseResp<Object>();
            Resp<?> ret = controller.modemConnect(modemParam, telNo, timeoutMs);
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }
            return result;
        }

        public BaseResp<?> hangup() {
            BaseResp<?> result = new BaseResp<Object>();
            Resp<?> ret = controller.modemHangup();
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }
            return result;
        }

        public BaseResp<?> send(byte[] data, int timeoutMs) {
            BaseLinkApiDebug.d(BaseLinkApi.TAG, ">>>portSend data to modem");

            BaseResp<?> result = new BaseResp<Object>();
            // Same routing call as a UartPort built with EPortType.MODEM: port MODEM, with null
            // address and null descriptor.
            Resp<?> ret = controller.getRoutingFunc().send(BaseEnum.ComPortType.MODEM, null, null, data, timeoutMs);
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }
            return result;
        }

        public BaseResp<byte[]> recv(final int expectedLen, final int timeoutMs) {
            BaseLinkApiDebug.d(TAG, ">>>portRecv data from modem");

            BaseResp<byte[]> result = new BaseResp<byte[]>();
            Resp<byte[]> ret = controller.getRoutingFunc().recv(BaseEnum.ComPortType.MODEM, null, null, expectedLen,
                    timeoutMs);
            if (ret.respCode == RespCode.SUCCESS || ret.respCode == -12281) {
                result.respCode = ret.respCode;
                result.respData = ret.respData;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
                result.respData = ret.respData;
            }
            return result;
        }

        public BaseResp<?> reset() {
            BaseLinkApiDebug.d(TAG, ">>>portReset modem ");

            BaseResp<?> result = new BaseResp<Object>();
            Resp<?> ret = controller.getRoutingFunc().reset(BaseEnum.ComPortType.MODEM, null, null);
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }
            return result;
        }

        /**
         * null gives -1, MODEM_COMM_SYNC gives 0, and any other mode gives 1.
         */
        private static int commModeToInt(BModemParam.ECommMode commMode) {
            if (commMode == null) {
                return -1;
            }
            return commMode == BModemParam.ECommMode.MODEM_COMM_SYNC ? 0 : 1;
        }

        /**
         * null gives -1, DTMF gives 0, PULSE1 gives 1, and every other code type gives 2.
         */
        private static int codeTypeToInt(BModemParam.ECodeType codeType) {
            if (codeType == null) {
                return -1;
            }
            if (codeType == BModemParam.ECodeType.MODEM_CODE_DTMF) {
                return 0;
            } else if (codeType == BModemParam.ECodeType.MODEM_CODE_PULSE1) {
                return 1;
            } else {
                return 2;
            }
        }

        /**
         * PAP, CHAP, MSCHAPV1 and MSCHAPV2 map to the distinct powers of two 1, 2, 4 and 8.
         * PPP_ALG_ALL maps to 255, which has all of those bits set. null gives -1, and any other
         * value gives 1.
         */
        private static int pppAuthToInt(BModemParam.EPppAuth auth) {
            if (auth == null) {
                return -1;
            }
            if (auth == BModemParam.EPppAuth.PPP_ALG_PAP) {
                return 1;
            } else if (auth == BModemParam.EPppAuth.PPP_ALG_CHAP) {
                return 2;
            } else if (auth == BModemParam.EPppAuth.PPP_ALG_MSCHAPV1) {
                return 4;
            } else if (auth == BModemParam.EPppAuth.PPP_ALG_MSCHAPV2) {
                return 8;
            } else if (auth == BModemParam.EPppAuth.PPP_ALG_ALL) {
                return 255;
            }
            return 1;
        }
    }

    /***
     * fiscal
     *
     */
    public static class Fiscal {
        /**
         * Passes the input string straight to the controller. On success respData is the
         * controller's string reply.
         */
        public static BaseResp<String> diskOperation(String inputParam) {
            BaseLinkApiDebug.d(TAG, ">>>operate fiscal disk");

            BaseResp<String> result = new BaseResp<String>();
            Resp<String> ret = controller.fiscalDiskOperation(inputParam);
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
                result.respData = ret.respData;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }
            return result;
        }

        public static BaseResp<String> onlineProcess(BFiscalOnlineParam baseOperateNetParam, int timeoutMs) {
            BaseLinkApiDebug.d(TAG, ">>>fiscal online process");

            BaseResp<String> result = new BaseResp<String>();
            // Rejects over-long fields before any controller call. The limits are 64 characters
            // for mou path, cert path, pin, service id and nsrsbh, 256 for server path, and 16 for
            // port and ip. For example, a 17-character ip returns -12278 with RespCode's message
            // for it. Each checked getter must return non-null, since length() is called on it.
            // inputInfo and op are not checked.
            if (baseOperateNetParam.getMouPath().length() > 64 || baseOperateNetParam.getCertPath().length() > 64
                    || baseOperateNetParam.getPin().length() > 64
                    || baseOperateNetParam.getServerPath().length() > 256
                    || baseOperateNetParam.getPort().length() > 16
                    || baseOperateNetParam.getServiceId().length() > 64
                    || baseOperateNetParam.getNsrsbh().length() > 64 || baseOperateNetParam.getIp().length() > 16
                    ) {

                result.respCode = -12278;
                result.respMsg = RespCode.getRespCodeMsg(-12278);
                return result;
            }
            // All ten fields, including the unchecked inputInfo and op, are copied into the
            // controller's parameter type.
            BaseFiscalOnlineProcessParam baseOperateNetParam1 = new BaseFiscalOnlineProcessParam();
            baseOperateNetParam1.setCertPath(baseOperateNetParam.getCertPath());
            baseOperateNetParam1.setInputInfo(baseOperateNetParam.getInputInfo());
            baseOperateNetParam1.setIp(baseOperateNetParam.getIp());
            baseOperateNetParam1.setMouPath(baseOperateNetParam.getMouPath());

            baseOperateNetParam1.setNsrsbh(baseOperateNetParam.getNsrsbh());
            baseOperateNetParam1.setOp(baseOperateNetParam.getOp());
            baseOperateNetParam1.setPin(baseOperateNetParam.getPin());
            baseOperateNetParam1.setPort(baseOperateNetParam.getPort());
            baseOperateNetParam1.setServerPath(baseOperateNetParam.getServerPath());
            baseOperateNetParam1.setServiceId(baseOperateNetParam.getServiceId());
            Resp<String> ret = controller.fiscalOnlineProcess(baseOperateNetParam1, timeoutMs);
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
                result.respData = ret.respData;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }
            return result;
        }

        public static BaseResp<?> print(byte[] outputInfo) {
            BaseLinkApiDebug.d(TAG, ">>>fiscal print");

            BaseResp<?> result = new BaseResp<Object>();
            Resp<?> ret = controller.fiscalPrint(outputInfo);
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }
            return result;
        }

        /**
         * viewAlign passes through unchanged. No range check is done here, although the log text
         * calls it a range.
         */
        public static BaseResp<?> impactPrinterCorrect(int viewAlign) {
            BaseLinkApiDebug.d(TAG, ">>>correct fiscal impact printer, range is " + viewAlign);

            BaseResp<?> result = new BaseResp<Object>();
            Resp<?> ret = controller.fiscalImpactPrinterCorrect(viewAlign);
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }
            return result;
        }
    }

    /**
     * Static wrapper for one controller call with no arguments. Success gives a BaseResp with no
     * data.
     */
    public static class CashBox {

        public static BaseResp<?> open() {
            BaseLinkApiDebug.d(TAG, ">>>open cash box");

            BaseResp<?> result = new BaseResp<Object>();
            Resp<?> ret = controller.openCashBox();
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }
            return result;
        }
    }

    /**
     * Static wrapper; the Bitmap goes to the controller with no scaling or conversion here.
     */
    public static class PvtPrinter {
        public static BaseResp<?> printImage(Bitmap image) {
            BaseLinkApiDebug.d(TAG, ">>>print Image");

            BaseResp<?> result = new BaseResp<Object>();
            Resp<?> ret = controller.printImage(image);
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }
            return result;
        }
    }

    /**
     * PAT (port address translation )
     */
    public static class PATManager {

        /**
         * Operation code "00" with a null id slot, since add takes no allocation id. protocol is
         * passed as a plain string.
         */
        public static BaseResp<?> add(String intranetIP, String intranetPort, String extranetPort, String protocol) {
            BaseLinkApiDebug.d(TAG, ">>>add a route");

            BaseResp<?> result = new BaseResp<Object>();
            Resp<?> ret = controller
                    .portMappingConfig("00", null, intranetIP, intranetPort, extranetPort, protocol);
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }
            return result;
        }

        /**
         * Code "30" with only the allocation id set and all route fields null.
         */
        public static BaseResp<?> delete(String allocation_id) {
            BaseLinkApiDebug.d(TAG, ">>>delect a route");

            BaseResp<?> result = new BaseResp<Object>();
            Resp<?> ret = controller.portMappingConfig("30", allocation_id, null, null, null, null);
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }
            return result;
        }

        /**
         * Code "31" with every other argument null. This overload takes no id, which separates it
         * from delete(String).
         */
        public static BaseResp<?> delete() {
            BaseLinkApiDebug.d(TAG, ">>>delect all routes");

            BaseResp<?> result = new BaseResp<Object>();
            Resp<?> ret = controller.portMappingConfig("31", null, null, null, null, null);
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }
            return result;
        }

        /**
         * Code "10" with an allocation id. The reply bytes are parsed, and only the first route
         * map is returned.
         */
        public static BaseResp<HashMap<String, String>> select(String allocation_id) {
            BaseLinkApiDebug.d(TAG, ">>>select a route");

            BaseResp<HashMap<String, String>> result = new BaseResp<HashMap<String, String>>();
            Resp<?> ret = controller.portMappingConfig("10", allocation_id, null, null, null, null);
            if (ret.respCode == RespCode.SUCCESS) {
                // respData is cast to byte[], so the controller must return a byte array for this
                // code. An empty or malformed reply parses to no routes and yields -12285 with
                // RespCode's message, never SUCCESS with null data.
                ArrayList<HashMap<String, String>> routes = parseRouteList((byte[]) ret.respData);
                if (routes.isEmpty()) {
                    result.respCode = -12285;
                    result.respMsg = RespCode.getRespCodeMsg(-12285);
                    return result;
                }
                result.respCode = RespCode.SUCCESS;
                result.respData = routes.get(0);
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }
            return result;
        }

        public static BaseResp<ArrayList<HashMap<String, String>>> select() {
            BaseLinkApiDebug.d(TAG, ">>>select all routes");

            BaseResp<ArrayList<HashMap<String, String>>> result = new BaseResp<ArrayList<HashMap<String, String>>>();
            Resp<?> ret = controller.portMappingConfig("11", null, null, null, null, null);
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
                // Unlike select(String), an empty or malformed reply still gives SUCCESS, with an
                // empty list as respData.
                result.respData = parseRouteList((byte[]) ret.respData);
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }
            return result;
        }

        public static BaseResp<?> update(String allocation_id, String intranetIP, String intranetPort,
                                         String extranetPort, String protocol) {
            BaseLinkApiDebug.d(TAG, ">>>update a route");

            BaseResp<?> result = new BaseResp<Object>();
            // Code "20" carries both the allocation id and the new route values.
            Resp<?> ret = controller.portMappingConfig("20", allocation_id, intranetIP, intranetPort, extranetPort,
                    protocol);
            if (ret.respCode == RespCode.SUCCESS) {
                result.respCode = RespCode.SUCCESS;
            } else {
                result.respCode = ret.respCode;
                result.respMsg = ret.respMsg;
            }
            return result;
        }

        /**
         * Parses GBK text of routes separated by '#', each route being "key=value" pairs separated by '|'.
         */
        private static ArrayList<HashMap<String, String>> parseRouteList(byte[] inputBuff) {

            // An empty list is returned for null or zero-length input, when the GBK decode fails,
            // and when any pair lacks '='.
            ArrayList<HashMap<String, String>> ListElements = new ArrayList<HashMap<String, String>>();
            if (inputBuff == null || inputBuff.length <= 0)
                return ListElements;

            String[] temp = null;
            try {
                // String.split drops trailing empty strings, so "id=1#" yields one route. A
                // leading '#' leaves an empty first element, which fails the '=' check below and
                // empties the whole result.
                temp = new String(inputBuff, "GBK").split("\\#");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                return ListElements;
            }

            for (String str : temp) {
                String[] temp1 = str.split("\\|");
                HashMap<String, String> h = new HashMap<String, String>();

                for (int i = 0; i < temp1.length; i++) {
                    // One pair without '=' discards every route parsed so far, not only the
                    // current one.
                    if (!temp1[i].contains("=")) {
                        BaseLinkApiDebug.e(TAG, "data format error, not format \"key=value\"");
                        ListElements = new ArrayList<HashMap<String, String>>();
                        return ListElements;
                    }

                    // Splits at the first '=', so "name=a=b" gives key "name" and value "a=b". If
                    // a key repeats within one route, HashMap keeps the last value.
                    int position = temp1[i].indexOf("=");
                    String key = temp1[i].substring(0, position);
                    String value = temp1[i].substring(position + 1);
                    BaseLinkApiDebug.d(TAG, "key=\"" + key + "\"" + "  " + "value=" + "\"" + value + "\"");
                    h.put(key, value);
                }
                // Example: "id=1|port=80#id=2|port=81" yields two maps, {id=1, port=80} and {id=2,
                // port=81}, in input order.
                ListElements.add(h);
            }
            return ListElements;
        }
    }

}
