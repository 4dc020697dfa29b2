/*
 * Stand-in for the GDT ad SDK (not served by any registry here): only the members ADEasy's
 * GDTHandler calls. Loads answer on the main looper; a test may make them fail or skip.
 */
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

public interface UnifiedBannerADListener {
    void onNoAD(AdError error);

    void onADReceive();

    void onADExposure();

    void onADClosed();

    void onADClicked();

    void onADLeftApplication();

    void onADOpenOverlay();

    void onADCloseOverlay();
}
