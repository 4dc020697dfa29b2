/*
 * Stand-in for the ByteDance ad SDK (not served by any registry here): only the members ADEasy's
 * ByteDanceHandler calls. Loads answer on the main looper; a test may make them fail or skip.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {

    /** While not null, every load answers onError with this message. Set only by a test. */
    public static String loadError;
    /** While true, full-screen videos and splashes are skipped. Set only by a test. */
    public static boolean skipVideo;

    private static TTAdManager adManager;

    private TTAdSdk() {
    }

    /**
     * Ignores both arguments and only makes the manager, where the SDK starts itself from the
     * config.
     */
    public static void init(Context context, TTAdConfig config) {
        adManager = new TTAdManager();
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
