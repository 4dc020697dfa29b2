/*
 * Stand-in for the GDT ad SDK (not served by any registry here): only the members ADEasy's
 * GDTHandler calls. Loads answer on the main looper; a test may make them fail or skip.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

/** loadAD brings an image ad (pattern 1), loadFullScreenAD a video ad (pattern 2). */
public class UnifiedInterstitialAD {

    private final UnifiedInterstitialADListener listener;
    private int adPatternType;
    private boolean destroyed;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    /**
     * This setter and the two duration setters are ignored here. GDT's interstitial applies them
     * to the video ads it requests.
     */
    public void setVideoPlayPolicy(int policy) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    public void setMinVideoDuration(int seconds) {
    }

    public void setVideoOption(VideoOption option) {
    }

    public void loadAD() {
        load(1);
    }

    public void loadFullScreenAD() {
        load(2);
    }

    private void load(int patternType) {
        GDTADManager.post(() -> {
            if (destroyed) {
                return;
            }
            AdError error = GDTADManager.loadFailure();
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            adPatternType = patternType;
            listener.onADReceive();
            if (patternType == 2) {
                listener.onVideoCached();
            }
        });
    }

    public int getAdPatternType() {
        return adPatternType;
    }

    public void show(Activity activity) {
        GDTADManager.post(() -> {
            if (destroyed) {
                return;
            }
            listener.onADOpened();
            listener.onADExposure();
            listener.onADClosed();
        });
    }

    public void showFullScreenAD(Activity activity) {
        show(activity);
    }

    public void destroy() {
        destroyed = true;
    }
}
