package com.pax.base.mis;

public class BaseLanAddress {

    private String ip;
    private int port;
    private BaseEnum.ELanProtoType protoType;

    public BaseLanAddress(String ip, int port, BaseEnum.ELanProtoType protoType) {
        this.ip = ip;
        this.port = port;
        this.protoType = protoType;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public BaseEnum.ELanProtoType getProtoType() {
        return protoType;
    }

    public void setProtoType(BaseEnum.ELanProtoType protoType) {
        this.protoType = protoType;
    }
}
