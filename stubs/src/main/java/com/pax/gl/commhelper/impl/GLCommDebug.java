/*
 * Stand-in for the PAX GL commhelper library: its debug switch; at DEBUG_LEVEL_ALL the links log what they carry.
 */
package com.pax.gl.commhelper.impl;

public class GLCommDebug {
    public enum EDebugLevel {
        DEBUG_LEVEL_NONE, DEBUG_LEVEL_ALL
    }

    static EDebugLevel level = EDebugLevel.DEBUG_LEVEL_NONE;

    public static void setDebugLevel(EDebugLevel debugLevel) {
        level = debugLevel;
    }
}
