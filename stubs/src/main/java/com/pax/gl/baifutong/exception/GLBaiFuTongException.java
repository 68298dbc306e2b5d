/*
 * Stand-in for the PAX GL baifutong library: a framing failure with its code.
 */
package com.pax.gl.baifutong.exception;

public class GLBaiFuTongException extends Exception {
    public static final int ERR_NOT_CONNECTED = -100;
    public static final int ERR_FRAME = -103;
    public static final int ERR_TIMEOUT = -104;
    public static final int ERR_CANCELLED = -110;

    private final int exceptionCode;

    public GLBaiFuTongException(int exceptionCode) {
        super("baifutong error " + exceptionCode);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
