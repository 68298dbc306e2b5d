/*
 * Stand-in for the PAX GL pack library: packs APDU commands and unpacks their answers.
 */
package com.pax.gl.pack.impl;

import android.content.Context;

import com.pax.gl.pack.IApdu;

import java.util.Arrays;

public class PaxGLPacker {
    private static PaxGLPacker instance;

    private final IApdu apdu = new Apdu();

    public static synchronized PaxGLPacker getInstance(Context context) {
        if (instance == null) {
            instance = new PaxGLPacker();
        }
        return instance;
    }

    public IApdu getApdu() {
        return apdu;
    }

    private static class Apdu implements IApdu {
        @Override
        public IApduReq createReq(byte cla, byte ins) {
            return new Req(cla, ins, (byte) 0, (byte) 0, new byte[0]);
        }

        @Override
        public IApduReq createReq(byte cla, byte ins, byte[] data) {
            return new Req(cla, ins, (byte) 0, (byte) 0, data);
        }

        @Override
        public IApduReq createReq(byte cla, byte ins, byte p1, byte p2, byte[] data) {
            return new Req(cla, ins, p1, p2, data);
        }

        @Override
        public IApduResp unpack(byte[] resp) {
            if (resp == null || resp.length < 2) {
                return null;
            }
            final short status = (short) (((resp[resp.length - 2] & 0xff) << 8) | (resp[resp.length - 1] & 0xff));
            final byte[] data = Arrays.copyOf(resp, resp.length - 2);
            return new IApduResp() {
                @Override
                public short getStatus() {
                    return status;
                }

                @Override
                public byte[] getData() {
                    return data;
                }
            };
        }
    }

    private static class Req implements IApdu.IApduReq {
        private final byte[] header;
        private final byte[] data;
        private boolean lc2Bytes;
        private boolean lcAlwaysPresent;

        Req(byte cla, byte ins, byte p1, byte p2, byte[] data) {
            this.header = new byte[]{cla, ins, p1, p2};
            this.data = data == null ? new byte[0] : data;
        }

        @Override
        public void setLengthOfLcLeTo2Bytes() {
            lc2Bytes = true;
        }

        @Override
        public void setLcAlwaysPresent() {
            lcAlwaysPresent = true;
        }

        @Override
        public byte[] pack() {
            int lcLen = (data.length > 0 || lcAlwaysPresent) ? (lc2Bytes ? 2 : 1) : 0;
            byte[] ret = new byte[4 + lcLen + data.length];
            System.arraycopy(header, 0, ret, 0, 4);
            if (lcLen == 2) {
                ret[4] = (byte) (data.length >> 8);
                ret[5] = (byte) data.length;
            } else if (lcLen == 1) {
                ret[4] = (byte) data.length;
            }
            System.arraycopy(data, 0, ret, 4 + lcLen, data.length);
            return ret;
        }
    }
}
