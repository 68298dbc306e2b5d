/*
 * Bundles the settings for one online fiscal operation: an integer operation selector plus
 * certificate, PIN, server address, path, service and taxpayer strings. Every string defaults to
 * an empty string rather than null, so getters return "" until set, and op defaults to 0.
 */
package com.pax.baselink.api;

public class BFiscalOnlineParam {
    /**
     * No meaning for op values is defined in this class; it stays 0 unless setOp is called.
     */
    private int op;

    private String mouPath = ""; 

    /*
     * CERT=证书路径
     */
    private String certPath = "";

    private String pin = ""; 

    /*
     * IP=server ip
     */
    private String ip = ""; 

    /*
     * PORT=服务端口
     */
    private String port = ""; 

    /*
     * FPATH=文件路径
     */
    private String serverPath = "";

    private String serviceId = "";

    /*
     * NSRSBH=纳税人识别号
     */
    private String nsrsbh = "";

    public String getCertPath() {
        return certPath;
    }

    public int getOp() {
        return op;
    }

    public void setOp(int op) {
        this.op = op;
    }

    public void setMouPath(String mouPath) {
        this.mouPath = mouPath;
    }
    
    public String getMouPath() {
        return mouPath;
    }

    public void setCertPath(String certPath) {
        this.certPath = certPath;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    /**
     * The port is kept as a string, so no numeric range is checked.
     */
    public void setPort(String port) {
        this.port = port;
    }

    public String getServerPath() {
        return serverPath;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getNsrsbh() {
        return nsrsbh;
    }

    public void setNsrsbh(String nsrsbh) {
        this.nsrsbh = nsrsbh;
    }

    public String getInputInfo() {
        return inputInfo;
    }

    public void setInputInfo(String inputInfo) {
        this.inputInfo = inputInfo;
    }

    /**
     * Declared last but still set to an empty string when the object is constructed, before any
     * getter can run.
     */
    private String inputInfo = "";
}
