/*
 * Stand-in for the GDT ad SDK (not served by any registry here): only the members ADEasy's
 * GDTHandler calls. Loads answer on the main looper; a test may make them fail or skip.
 */
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

public interface UnifiedInterstitialADListener {
    void onADReceive();

    void onVideoCached();

    void onNoAD(AdError error);

    void onADOpened();

    void onADExposure();

    void onADClicked();

    void onADLeftApplication();

    void onADClosed();
}
