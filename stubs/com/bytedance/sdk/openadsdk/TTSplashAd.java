/*
 * Stand-in for the ByteDance ad SDK (not served by any registry here): only the members ADEasy's
 * ByteDanceHandler calls. Loads answer on the main looper; a test may make them fail or skip.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

/** Its view shows once a listener is set, then the countdown runs out (or it is skipped). */
public class TTSplashAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private final View view;

    TTSplashAd(Context context) {
        view = new View(context);
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        // Callbacks fire as soon as the listener is set here. The ByteDance splash ad reports show
        // and time-over as its countdown plays.
        TTAdSdk.post(() -> {
            listener.onAdShow(view, 1);
            if (TTAdSdk.skipVideo) {
                listener.onAdSkip();
            } else {
                listener.onAdTimeOver();
            }
        });
    }
}
