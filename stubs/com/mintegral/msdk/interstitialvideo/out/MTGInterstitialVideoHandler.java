/*
 * Stand-in for the Mintegral ad SDK (not served by any registry here): only the members ADEasy's
 * MintegralHandler calls. Loads answer on the main looper; a test may make them fail or skip.
 */
package com.mintegral.msdk.interstitialvideo.out;

import android.content.Context;

import com.mintegral.msdk.out.MIntegralSDKFactory;

/** Loaded, it is ready until shown; shown, it plays to the end and closes. */
public class MTGInterstitialVideoHandler {

    private final String placementId;
    private final String unitId;
    private InterstitialVideoListener listener;
    private boolean ready;

    public MTGInterstitialVideoHandler(Context context, String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public void setRewardVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        MIntegralSDKFactory.post(() -> {
            if (MIntegralSDKFactory.loadError != null) {
                listener.onVideoLoadFail(MIntegralSDKFactory.loadError);
                return;
            }
            ready = true;
            listener.onLoadSuccess(placementId, unitId);
            listener.onVideoLoadSuccess(placementId, unitId);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        MIntegralSDKFactory.post(() -> {
            boolean complete = !MIntegralSDKFactory.skipVideo;
            listener.onAdShow();
            if (complete) {
                listener.onVideoComplete(placementId, unitId);
            }
            listener.onAdClose(complete);
        });
    }
}
