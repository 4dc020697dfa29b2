/*
 * Stand-in for the ByteDance ad SDK (not served by any registry here): only the members ADEasy's
 * ByteDanceHandler calls. Loads answer on the main looper; a test may make them fail or skip.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class TTAdNative {

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    private static final int ERROR_NO_AD = 20001;
    private static final int ERROR_PARAMETER = 40006;

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        TTAdSdk.post(() -> {
            if (TTAdSdk.loadError != null) {
                listener.onError(ERROR_NO_AD, TTAdSdk.loadError);
                return;
            }
            if (invalidOrientation(slot)) {
                listener.onError(ERROR_PARAMETER, "orientation must be VERTICAL or HORIZONTAL");
                return;
            }
            listener.onRewardVideoAdLoad(new TTRewardVideoAd());
            // onRewardVideoCached follows at once, where the SDK sends it once the video has
            // downloaded.
            listener.onRewardVideoCached();
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        TTAdSdk.post(() -> {
            if (TTAdSdk.loadError != null) {
                listener.onError(ERROR_NO_AD, TTAdSdk.loadError);
                return;
            }
            if (invalidOrientation(slot)) {
                listener.onError(ERROR_PARAMETER, "orientation must be VERTICAL or HORIZONTAL");
                return;
            }
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
            listener.onFullScreenVideoCached();
        });
    }

    /** A video is requested upright or sideways, as TTAdConstant names them. */
    private static boolean invalidOrientation(AdSlot slot) {
        return slot.orientation != TTAdConstant.VERTICAL && slot.orientation != TTAdConstant.HORIZONTAL;
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpressAd(false, listener);
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpressAd(true, listener);
    }

    private void loadExpressAd(boolean banner, NativeExpressAdListener listener) {
        TTAdSdk.post(() -> {
            if (TTAdSdk.loadError != null) {
                listener.onError(ERROR_NO_AD, TTAdSdk.loadError);
                return;
            }
            // Always one ad, ignoring the slot's setAdCount, which in the SDK sets how many ads to
            // ask for.
            listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(context, banner)));
        });
    }

    public void loadSplashAd(AdSlot slot, SplashAdListener listener) {
        TTAdSdk.post(() -> {
            if (TTAdSdk.loadError != null) {
                listener.onError(ERROR_NO_AD, TTAdSdk.loadError);
                return;
            }
            // Never calls onTimeout, which the SDK calls when no splash arrives in time.
            listener.onSplashAdLoad(new TTSplashAd(context));
        });
    }
}
