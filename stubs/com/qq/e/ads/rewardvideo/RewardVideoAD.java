/*
 * Stand-in for the GDT ad SDK (not served by any registry here): only the members ADEasy's
 * GDTHandler calls. Loads answer on the main looper; a test may make them fail or skip.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.SystemClock;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

/** A loaded video stays valid for half an hour; shown, it plays to the end and closes. */
public class RewardVideoAD {

    private static final long VALID_TIME = 30 * 60 * 1000;

    private final RewardVideoADListener listener;
    private boolean shown;
    private long expireTimestamp;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        GDTADManager.post(() -> {
            AdError error = GDTADManager.loadFailure();
            if (error != null) {
                listener.onError(error);
                return;
            }
            shown = false;
            expireTimestamp = SystemClock.elapsedRealtime() + VALID_TIME;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD() {
        shown = true;
        GDTADManager.post(() -> {
            listener.onADShow();
            listener.onADExpose();
            if (!GDTADManager.skipVideo) {
                listener.onVideoComplete();
                listener.onReward();
            }
            listener.onADClose();
        });
    }
}
