/*
 * Stand-in for the GDT ad SDK (not served by any registry here): only the members ADEasy's
 * GDTHandler calls. Loads answer on the main looper; a test may make them fail or skip.
 */
package com.qq.e.comm.managers.setting;

public class GlobalSetting {

    private static int channel;

    public static void setChannel(int channel) {
        GlobalSetting.channel = channel;
    }
}
