/*
 * Starts ADEasy when the process starts, and answers its per-group callback with each platform's
 * app id and one placement code per ad type. ADEasy.init receives this object twice: as the
 * Application, and as the ADEasyApplicationImp whose createAdPlatformConfig, onInitAfter and
 * getCompleteLevel it calls back.
 */
package com.valvavan.fftv.plus;

import android.app.Application;

import com.selvinor.adeasy.ADEasy;
import com.selvinor.adeasy.base.info.ADInfo;
import com.selvinor.adeasy.base.info.config.base.AdConfig;
import com.selvinor.adeasy.base.info.config.base.PlatformConfig;
import com.selvinor.adeasy.base.utils.ADEasyLogUtil;
import com.selvinor.adeasy.imp.ADEasyApplicationImp;

/**
 * The app's Application: starts ADEasy with the settings of the three platforms whose handlers the
 * project holds.
 */
public class App extends Application implements ADEasyApplicationImp {

    @Override
    public void onCreate() {
        super.onCreate();
        ADEasy.init(this, this);
    }

    @Override
    public PlatformConfig createAdPlatformConfig(String group) {
        if (ADInfo.GROUP_BYTE_DANCE.equals(group)) {
            // The tests use this platform's first code as its video code when they count its
            // failed loads.
            return AdConfig.createByteDance("5001121")
                    .addParameter("945001001", ADInfo.TYPE_VIDEO)
                    .addParameter("945001002", ADInfo.TYPE_INTERSTITIAL)
                    .addParameter("945001003", ADInfo.TYPE_INTERSTITIAL_VIDEO)
                    .addParameter("945001004", ADInfo.TYPE_BANNER)
                    .addParameter("887001005", ADInfo.TYPE_SPLASH);
        }
        if (ADInfo.GROUP_GDT.equals(group)) {
            return AdConfig.createGDT("1110001001", 0)
                    .addParameter("2001001", ADInfo.TYPE_VIDEO)
                    .addParameter("2001002", ADInfo.TYPE_INTERSTITIAL)
                    .addParameter("2001003", ADInfo.TYPE_INTERSTITIAL_VIDEO)
                    .addParameter("2001004", ADInfo.TYPE_BANNER)
                    .addParameter("2001005", ADInfo.TYPE_SPLASH);
        }
        if (ADInfo.GROUP_MINTEGRAL.equals(group)) {
            // Mintegral placements take two codes each, where the other platforms take one.
            return AdConfig.createMintegral("118001", "mtg-app-key")
                    .addParameter("130001", "300001", ADInfo.TYPE_VIDEO)
                    .addParameter("130002", "300002", ADInfo.TYPE_INTERSTITIAL)
                    .addParameter("130003", "300003", ADInfo.TYPE_INTERSTITIAL_VIDEO)
                    .addParameter("130004", "300004", ADInfo.TYPE_BANNER)
                    .addParameter("130005", "300005", ADInfo.TYPE_SPLASH);
        }
        return null;
    }

    @Override
    public void onInitAfter() {
        ADEasyLogUtil.i("[App] ADEasy ready");
    }

    @Override
    public int getCompleteLevel() {
        // This app has no levels.
        return 0;
    }
}
