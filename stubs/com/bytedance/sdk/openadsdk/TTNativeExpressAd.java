/*
 * Stand-in for the ByteDance ad SDK (not served by any registry here): only the members ADEasy's
 * ByteDanceHandler calls. Loads answer on the main looper; a test may make them fail or skip.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** A banner shows once rendered; an interstitial shows and is dismissed when shown. */
public class TTNativeExpressAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);

        void onAdDismiss();
    }

    private final boolean banner;
    private final View view;
    private AdInteractionListener listener;

    TTNativeExpressAd(Context context, boolean banner) {
        this.banner = banner;
        this.view = new View(context);
    }

    /**
     * Does nothing, where the SDK turns a banner carousel at this interval.
     */
    public void setSlideIntervalTime(int time) {
    }

    public void setExpressInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        TTAdSdk.post(() -> {
            if (listener == null) {
                return;
            }
            // Always succeeds at a fixed 320 by 50, whatever size the slot asked for.
            listener.onRenderSuccess(view, 320, 50);
            if (banner) {
                listener.onAdShow(view, 1);
            }
        });
    }

    public void showInteractionExpressAd(Activity activity) {
        TTAdSdk.post(() -> {
            if (listener == null) {
                return;
            }
            listener.onAdShow(view, 2);
            listener.onAdDismiss();
        });
    }

    public void destroy() {
        listener = null;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
