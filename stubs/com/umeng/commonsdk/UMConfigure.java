/*
 * Stand-in for Umeng analytics (not served by any registry here): only the members ADEasy's
 * UmengHelper calls. It keeps what it is told in MobclickAgent.calls, so a run can see it.
 */
package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMConfigure {

    /**
     * Only logs the call here and drops pushSecret. Umeng's init starts its SDK.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        MobclickAgent.calls.add("init:" + appKey + ":" + channel + ":" + deviceType);
    }
}
