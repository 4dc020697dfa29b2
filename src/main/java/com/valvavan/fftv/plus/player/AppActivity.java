/*
 * Base activity that hands its lifecycle, permission results and activity results to a shared ad
 * helper, after calling the framework method first in each case. It turns on automatic banner and
 * interstitial display, and supplies the banner container from the current layout. Subclasses get
 * this behaviour by extending it.
 */
package com.valvavan.fftv.plus.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.valvavan.fftv.plus.R;
import com.selvinor.adeasy.ADEasy;
import com.selvinor.adeasy.base.info.ADInfo;
import com.selvinor.adeasy.imp.ADEasyActivityImp;

public class AppActivity extends AppCompatActivity implements ADEasyActivityImp {

    protected ADEasy.ADEasyInstance adEasy;

    public AppActivity() {
        // The helper is obtained in the constructor, so it exists before any lifecycle method
        // forwards to it; this activity is passed as both context and callback receiver.
        adEasy = ADEasy.getInstance(this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags are set before adEasy.onCreate() so their values are already in place when it
        // runs.
        adEasy.isAutoShowBanner = true;
        adEasy.isAutoShowInterstitial = true;
        adEasy.onCreate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adEasy.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adEasy.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adEasy.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        adEasy.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        adEasy.onActivityResult(requestCode,resultCode,data);
    }

    //adEasy module implement
    @Override
    public boolean isActivityFinish() {
        // True once finish() has been called or the activity is otherwise finishing.
        return isFinishing();
    }

    /**
     * The ad event callbacks do nothing here; subclasses can override them to react to loads,
     * errors, shows, clicks and closes.
     */
    @Override
    public void onAdLoad(ADInfo adInfo, boolean isSelf) {

    }

    @Override
    public void onAdError(ADInfo adInfo, String message) {

    }

    @Override
    public void onAdShow(ADInfo adInfo) {

    }

    @Override
    public void onAdClick(ADInfo adInfo) {

    }

    @Override
    public void onAdClose(ADInfo adInfo, boolean isReward) {

    }

    @Override
    public ViewGroup onCreateBanner() {
        // The lookup only finds a view when the layout set by the subclass contains bannerLayout;
        // otherwise this method returns null.
        View bannerView = findViewById(R.id.bannerLayout);
        if (bannerView != null) {
            try {
                // If bannerLayout is not a ViewGroup, the cast throws ClassCastException, which is
                // caught so the method returns null.
                return (ViewGroup) bannerView;
            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }

}
