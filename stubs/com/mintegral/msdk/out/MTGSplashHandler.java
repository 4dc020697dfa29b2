/*
 * Stand-in for the Mintegral ad SDK (not served by any registry here): only the members ADEasy's
 * MintegralHandler calls. Loads answer on the main looper; a test may make them fail or skip.
 */
package com.mintegral.msdk.out;

import android.view.View;
import android.view.ViewGroup;

/** Loaded, a plain view shows in the container until its time is up. */
public class MTGSplashHandler {

    private MTGSplashLoadListener loadListener;
    private MTGSplashShowListener showListener;

    public MTGSplashHandler(String placementId, String unitId) {
    }

    /**
     * Ignored here, so a load never times out. Mintegral's handler fails the load after this many
     * milliseconds.
     */
    public void setLoadTimeOut(long millis) {
    }

    public void setOrientation(int orientation) {
    }

    public void setSplashLoadListener(MTGSplashLoadListener listener) {
        loadListener = listener;
    }

    public void setSplashShowListener(MTGSplashShowListener listener) {
        showListener = listener;
    }

    public void loadAndShow(ViewGroup container) {
        MIntegralSDKFactory.post(() -> {
            if (MIntegralSDKFactory.loadError != null) {
                loadListener.onLoadFailed(MIntegralSDKFactory.loadError, 1);
                return;
            }
            loadListener.onLoadSuccessed(1);
            container.addView(new View(container.getContext()));
            showListener.onShowSuccessed();
            showListener.onDismiss(1);
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
