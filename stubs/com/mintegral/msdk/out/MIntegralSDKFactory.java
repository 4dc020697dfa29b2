/*
 * Stand-in for the Mintegral ad SDK (not served by any registry here): only the members ADEasy's
 * MintegralHandler calls. Loads answer on the main looper; a test may make them fail or skip.
 */
package com.mintegral.msdk.out;

import android.os.Handler;
import android.os.Looper;

import com.mintegral.msdk.MIntegralSDK;

public class MIntegralSDKFactory {

    /** While not null, every load answers with this error message. Set only by a test. */
    public static String loadError;
    /** While true, videos are skipped before their end. Set only by a test. */
    public static boolean skipVideo;

    private static final MIntegralSDK SDK = new MIntegralSDK();

    public static MIntegralSDK getMIntegralSDK() {
        return SDK;
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
