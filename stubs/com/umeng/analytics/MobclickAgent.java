/*
 * Stand-in for Umeng analytics (not served by any registry here): only the members ADEasy's
 * UmengHelper calls. It keeps what it is told in MobclickAgent.calls, so a run can see it.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    /** What the app told the analytics, in order. */
    public static final List<String> calls = new ArrayList<>();

    /**
     * Each call is only appended to calls here. Umeng's MobclickAgent records the event and
     * uploads it to its analytics service.
     */
    public static void onEvent(Context context, String eventId) {
        calls.add("onEvent:" + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        calls.add("onEvent:" + eventId + ":" + map);
    }

    public static void onResume(Context context) {
        calls.add("onResume:" + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        calls.add("onPause:" + context.getClass().getSimpleName());
    }

    public static void onKillProcess(Context context) {
        calls.add("onKillProcess");
    }

    public static void reportError(Context context, Throwable error) {
        calls.add("reportError:" + error);
    }

    public static void reportError(Context context, String error) {
        calls.add("reportError:" + error);
    }
}
