/*
 * Describes one network endpoint as an IP string, an integer port and a protocol type of TCP, UDP
 * or SSL.
 */
package com.pax.baselink.api;

public class BLanAddress {
    /**
     * IP address
     */
    private String ip;

    /**
     * IP port
     */
    private int port;

    /**
     * lan prototol type
     */
    private ELanProtoType protoType;

    /**
     * Stores all three values without checks: the port is not limited to 0-65535, and a null ip or
     * protoType is accepted.
     */
    public BLanAddress(String ip, int port, ELanProtoType protoType) {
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

    public ELanProtoType getProtoType() {
        return protoType;
    }

    public void setProtoType(ELanProtoType protoType) {
        this.protoType = protoType;
    }
}
