/*
 * Bundles a routing choice with per-port settings for the pinpad, two serial ports and a USB
 * serial port. It also holds LAN addressing (local IP mode, address, mask, gateway and two DNS
 * servers) and a list of USB devices. Every value is a string except the device list, where each
 * device is a map from string keys to string values. It is filled either field by field after the
 * no-argument constructor or mostly in one step through the longer constructor, then read back
 * through the getters.
 */
package com.pax.base.mis;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseRouteParam {
    private String                              routing;
    private String                              pinpadParam;
    private String                              com1Param;
    private String                              com2Param;
    private String                              usbcomParam;
    /**
     * Stored as text; this class neither parses it nor checks that it is a number.
     */
    private String                              comMaxGap;
    private String                              lanLocalIpMode;
    private String                              lanIp;
    private String                              lanNetmask;
    private String                              lanGw;
    private String                              lanDns1;
    private String                              lanDns2;
    /**
     * Stored by reference: the setter keeps the caller's list and the getter returns that same
     * object, so changes made on either side show up on both.
     */
    private ArrayList<HashMap<String, String>>  usbDeviceList;

    public String getRouting() {
        return routing;
    }

    public void setRouting(String routing) {
        this.routing = routing;
    }

    public String getPinpadParam() {
        return pinpadParam;
    }

    public void setPinpadParam(String pinpadParam) {
        this.pinpadParam = pinpadParam;
    }

    public String getCom1Param() {
        return com1Param;
    }

    public void setCom1Param(String com1Param) {
        this.com1Param = com1Param;
    }

    public String getCom2Param() {
        return com2Param;
    }

    public void setCom2Param(String com2Param) {
        this.com2Param = com2Param;
    }

    public String getUsbcomParam() {
        return usbcomParam;
    }

    public void setUsbcomParam(String usbcomParam) {
        this.usbcomParam = usbcomParam;
    }

    public String getComMaxGap() {
        return comMaxGap;
    }

    public void setComMaxGap(String comMaxGap) {
        this.comMaxGap = comMaxGap;
    }

    public String getLanLocalIpMode() {
        return lanLocalIpMode;
    }

    public void setLanLocalIpMode(String lanLocalIpMode) {
        this.lanLocalIpMode = lanLocalIpMode;
    }

    public String getLanIp() {
        return lanIp;
    }

    public void setLanIp(String lanIp) {
        this.lanIp = lanIp;
    }

    public String getLanNetmask() {
        return lanNetmask;
    }

    public void setLanNetmask(String lanNetmask) {
        this.lanNetmask = lanNetmask;
    }

    public String getLanGw() {
        return lanGw;
    }

    public void setLanGw(String lanGw) {
        this.lanGw = lanGw;
    }

    public String getLanDns1() {
        return lanDns1;
    }

    public void setLanDns1(String lanDns1) {
        this.lanDns1 = lanDns1;
    }

    public String getLanDns2() {
        return lanDns2;
    }

    public void setLanDns2(String lanDns2) {
        this.lanDns2 = lanDns2;
    }

    public ArrayList<HashMap<String, String>> getUsbDeviceList() {
        return usbDeviceList;
    }

    public void setUsbDevInfoList(ArrayList<HashMap<String, String>> usbDeviceList) {
        this.usbDeviceList = usbDeviceList;
    }

    /**
     * Leaves every field null, including the device list, so getUsbDeviceList returns null until a
     * list is set.
     */
    public BaseRouteParam() {
    }

    /**
     * All arguments are strings taken by position, so swapping two of them, such as lanIp and
     * lanNetmask, still compiles. usbcomParam, comMaxGap and the device list are not among the
     * arguments and stay null here.
     */
    public BaseRouteParam(String routing, String pinpadParam, String com1Param, String com2Param, String lanProto, String lanDestination,
            String lanLocalIpMode, String lanIp, String lanNetmask, String lanGw, String lanDns1, String lanDns2) {

        this.routing = routing;
        this.pinpadParam = pinpadParam;
        this.com1Param = com1Param;
        this.com2Param = com2Param;
        this.lanLocalIpMode = lanLocalIpMode;
        this.lanIp = lanIp;
        this.lanNetmask = lanNetmask;
        this.lanGw = lanGw;
        this.lanDns1 = lanDns1;
        this.lanDns2 = lanDns2;
    }

    @Override
    public String toString() {
        // Null fields print as "null". comMaxGap is added last after a bare "," with no space.
        return "BaseRouteParam [routing=" + routing + ", pinpadParam=" + pinpadParam + ", com1Param=" + com1Param + ", com2Param=" + com2Param
                + ", lanLocalIpMode=" + lanLocalIpMode + ", lanIp=" + lanIp + ", lanNetmask=" + lanNetmask + ", lanGw=" + lanGw + ", lanDns1="
                + lanDns1 + ", lanDns2=" + lanDns2 + ","+"comMaxGap="+comMaxGap+"]";
    }
}
