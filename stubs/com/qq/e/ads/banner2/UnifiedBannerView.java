/*
 * Stand-in for the GDT ad SDK (not served by any registry here): only the members ADEasy's
 * GDTHandler calls. Loads answer on the main looper; a test may make them fail or skip.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

/** A plain view that the handler adds to its banner container once loaded. */
public class UnifiedBannerView extends FrameLayout {

    private final UnifiedBannerADListener listener;
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void loadAD() {
        GDTADManager.post(() -> {
            if (destroyed) {
                return;
            }
            AdError error = GDTADManager.loadFailure();
            if (error != null) {
                listener.onNoAD(error);
            } else {
                listener.onADReceive();
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
