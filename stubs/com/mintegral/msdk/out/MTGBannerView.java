/*
 * Stand-in for the Mintegral ad SDK (not served by any registry here): only the members ADEasy's
 * MintegralHandler calls. Loads answer on the main looper; a test may make them fail or skip.
 */
package com.mintegral.msdk.out;

import android.content.Context;
import android.widget.FrameLayout;

/** A plain view that the handler adds to its banner container once loaded. */
public class MTGBannerView extends FrameLayout {

    private BannerAdListener listener;

    public MTGBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize size, String placementId, String unitId) {
    }

    /**
     * Ignored here, so the banner never reloads by itself. Mintegral's banner refreshes at this
     * interval.
     */
    public void setRefreshTime(int seconds) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        MIntegralSDKFactory.post(() -> {
            if (listener == null) {
                return;
            }
            if (MIntegralSDKFactory.loadError != null) {
                listener.onLoadFailed(MIntegralSDKFactory.loadError);
            } else {
                listener.onLoadSuccessed();
            }
        });
    }

    public void release() {
        listener = null;
    }
}
