/*
 * Stand-in for the PAX GL commhelper library: a link failure with its code.
 */
package com.pax.gl.commhelper.exception;

public class CommException extends Exception {
    public static final int ERR_CONNECT = 1;
    public static final int ERR_SEND = 2;
    public static final int ERR_RECV = 3;
    public static final int ERR_CANCELLED = 7;

    private final int errCode;

    public CommException(int errCode) {
        super("comm error " + errCode);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
