/*
 * Sets the launcher layout, then hands the rest of the screen's creation to AppActivity.
 */
package com.valvavan.fftv.plus.player;

import android.os.Bundle;

import com.valvavan.fftv.plus.R;

/**
 * The launcher screen. Its layout is set before AppActivity.onCreate, so bannerLayout is in place
 * when ADEasy asks for the banner container.
 */
public class MainActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
    }
}
