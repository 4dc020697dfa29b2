/*
 * Stand-in for the Mintegral ad SDK (not served by any registry here): only the members ADEasy's
 * MintegralHandler calls. Loads answer on the main looper; a test may make them fail or skip.
 */
package com.mintegral.msdk;

import android.content.Context;
import android.text.TextUtils;

import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {

    private static final String APP_ID = "appId";
    private static final String APP_KEY = "appKey";

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put(APP_ID, appId);
        map.put(APP_KEY, appKey);
        return map;
    }

    /** Succeeds when the map holds an app id and key. */
    public void init(Map<String, String> map, Context context, SDKInitStatusListener listener) {
        MIntegralSDKFactory.post(() -> {
            if (TextUtils.isEmpty(map.get(APP_ID)) || TextUtils.isEmpty(map.get(APP_KEY))) {
                listener.onInitFail();
            } else {
                listener.onInitSuccess();
            }
        });
    }
}
