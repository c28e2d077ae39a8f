// Stand-in for the Umeng social SDK (not served by any registry): records that the SDK was
// initialised so UMShareAPI can refuse to sign in before init, as the real SDK does.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {

    private static volatile boolean initialized;

    private UMConfigure() {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initialized = true;
    }

    /** True once {@link #init} has run (until {@link #reset}). */
    public static boolean isInit() {
        return initialized;
    }

    /** Test hook: forget that init ran. */
    public static void reset() {
        initialized = false;
    }
}
