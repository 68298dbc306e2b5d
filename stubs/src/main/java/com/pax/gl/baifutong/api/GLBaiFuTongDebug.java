/*
 * Stand-in for the PAX GL baifutong library: its debug switch; at DEBUG_LEVEL_ALL the client logs its frames.
 */
package com.pax.gl.baifutong.api;

public class GLBaiFuTongDebug {
    public enum EDebugLevel {
        DEBUG_LEVEL_NONE, DEBUG_LEVEL_ALL
    }

    static EDebugLevel level = EDebugLevel.DEBUG_LEVEL_NONE;

    public static void setDebugLevel(EDebugLevel debugLevel) {
        level = debugLevel;
    }
}
