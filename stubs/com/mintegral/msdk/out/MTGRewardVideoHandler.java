/*
 * Stand-in for the Mintegral ad SDK (not served by any registry here): only the members ADEasy's
 * MintegralHandler calls. Loads answer on the main looper; a test may make them fail or skip.
 */
package com.mintegral.msdk.out;

import android.content.Context;

/** Loaded, it is ready until shown; shown, it plays to the end and closes with the reward. */
public class MTGRewardVideoHandler {

    private final String placementId;
    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;

    public MTGRewardVideoHandler(Context context, String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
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

    /**
     * The rewardId is ignored here, and the close reports a fixed reward name and amount.
     * Mintegral's handler picks the reward by this id.
     */
    public void show(String rewardId) {
        ready = false;
        MIntegralSDKFactory.post(() -> {
            boolean complete = !MIntegralSDKFactory.skipVideo;
            listener.onAdShow();
            if (complete) {
                listener.onVideoComplete(placementId, unitId);
            }
            listener.onAdClose(complete, "reward", complete ? 1f : 0f);
        });
    }
}
