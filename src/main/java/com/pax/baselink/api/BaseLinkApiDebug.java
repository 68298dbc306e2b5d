/*
 * Filters library log output by one static level. d logs only at ALL, w at W or ALL, and e at E, W
 * or ALL, while NONE suppresses all three.
 */
package com.pax.baselink.api;

import com.pax.base.api.BaseController;

public class BaseLinkApiDebug {
    public enum EDebugLevel {
        DEBUG_LEVEL_NONE,
        DEBUG_LEVEL_ALL,
        DEBUG_LEVEL_W,
        DEBUG_LEVEL_E
    }

    /**
     * Starts at W, so warnings and errors are logged even before setDebugLevel is called.
     */
    private static EDebugLevel debugLevel = EDebugLevel.DEBUG_LEVEL_W;

    /**
     * set debug level
     *
     * @param level - debug level
     */
    public static void setDebugLevel(EDebugLevel level) {
        debugLevel = level;
        // The controller's debug output is switched on only for ALL and off for every other level.
        BaseController.isOpenDebugInfor(debugLevel == EDebugLevel.DEBUG_LEVEL_ALL);
    }

    static void d(String tag, String msg) {
        if (debugLevel == EDebugLevel.DEBUG_LEVEL_ALL) {
            AppLog.gld(tag, msg);
        }
    }

    static void w(String tag, String msg) {
        if (debugLevel == EDebugLevel.DEBUG_LEVEL_W || debugLevel == EDebugLevel.DEBUG_LEVEL_ALL) {
            AppLog.glw(tag, msg);
        }
    }

    static void e(String tag, String msg) {
        if (debugLevel == EDebugLevel.DEBUG_LEVEL_E
                || debugLevel == EDebugLevel.DEBUG_LEVEL_W || debugLevel == EDebugLevel.DEBUG_LEVEL_ALL) {
            AppLog.gle(tag, msg);
        }
    }
}
