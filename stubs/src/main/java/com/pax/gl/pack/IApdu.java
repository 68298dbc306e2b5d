/*
 * Stand-in for the PAX GL pack library: APDU commands "CLA INS P1 P2 Lc data" and their
 * answers "data SW1 SW2".
 */
package com.pax.gl.pack;

public interface IApdu {

    interface IApduReq {
        /** Lc takes 2 bytes, big-endian, instead of 1. */
        void setLengthOfLcLeTo2Bytes();

        /** Lc is written even when there is no data. */
        void setLcAlwaysPresent();

        byte[] pack();
    }

    interface IApduResp {
        short getStatus();

        byte[] getData();
    }

    IApduReq createReq(byte cla, byte ins);

    IApduReq createReq(byte cla, byte ins, byte[] data);

    IApduReq createReq(byte cla, byte ins, byte p1, byte p2, byte[] data);

    /** Splits an answer into data and status; null when it is shorter than the status. */
    IApduResp unpack(byte[] resp);
}
