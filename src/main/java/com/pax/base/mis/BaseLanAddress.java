/*
 * Describes a network endpoint as an address string, a port number and a transport choice of TCP,
 * UDP or SSL. All three come through the constructor and can be changed later through setters. No
 * value is checked, so a port outside 0-65535 or a null protocol is stored as given.
 */
package com.pax.base.mis;

public class BaseLanAddress {
    private String                ip;
    private int                   port;
    private BaseEnum.lanProtoType protoType;

    public BaseLanAddress(String _ip, int _port, BaseEnum.lanProtoType _portType) {
        this.ip = _ip;
        this.port = _port;
        this.protoType = _portType;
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

    public BaseEnum.lanProtoType getProtoType() {
        return protoType;
    }

    public void setProtoType(BaseEnum.lanProtoType protoType) {
        this.protoType = protoType;
    }

}
