/*
 * Stand-in for the GDT ad SDK (not served by any registry here): only the members ADEasy's
 * GDTHandler calls. Loads answer on the main looper; a test may make them fail or skip.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

/** Fetched, a plain view shows in the container until its time is up. */
public class SplashAD {

    private final Activity activity;
    private final SplashADListener listener;

    /**
     * fetchDelay is ignored here, and onADTick is never called. GDT's SplashAD waits at most
     * fetchDelay milliseconds for an ad.
     */
    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        GDTADManager.post(() -> {
            AdError error = GDTADManager.loadFailure();
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            listener.onADLoaded(SystemClock.elapsedRealtime() + 5000);
            container.addView(new View(activity));
            listener.onADPresent();
            listener.onADExposure();
            listener.onADDismissed();
        });
    }
}
