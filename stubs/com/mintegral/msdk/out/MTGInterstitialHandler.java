/*
 * Stand-in for the Mintegral ad SDK (not served by any registry here): only the members ADEasy's
 * MintegralHandler calls. Loads answer on the main looper; a test may make them fail or skip.
 */
package com.mintegral.msdk.out;

import android.content.Context;

import java.util.Map;

public class MTGInterstitialHandler {

    private InterstitialListener listener;

    /**
     * The properties map is ignored here. Mintegral's handler reads its unit id from it.
     */
    public MTGInterstitialHandler(Context context, Map<String, Object> properties) {
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void preload() {
        MIntegralSDKFactory.post(() -> {
            if (MIntegralSDKFactory.loadError != null) {
                listener.onInterstitialLoadFail(MIntegralSDKFactory.loadError);
            } else {
                listener.onInterstitialLoadSuccess();
            }
        });
    }

    public void show() {
        MIntegralSDKFactory.post(() -> {
            listener.onInterstitialShowSuccess();
            listener.onInterstitialClosed();
        });
    }
}
