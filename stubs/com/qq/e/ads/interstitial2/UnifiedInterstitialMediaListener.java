/*
 * Stand-in for the GDT ad SDK (not served by any registry here): only the members ADEasy's
 * GDTHandler calls. Loads answer on the main looper; a test may make them fail or skip.
 */
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

public interface UnifiedInterstitialMediaListener {
    void onVideoInit();

    void onVideoLoading();

    void onVideoReady(long duration);

    void onVideoStart();

    void onVideoPause();

    void onVideoComplete();

    void onVideoError(AdError error);

    void onVideoPageOpen();

    void onVideoPageClose();
}
