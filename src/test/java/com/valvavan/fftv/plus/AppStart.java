/*
 * Finds the launcher through the launch intent instead of naming a class, runs the looper for 30
 * seconds of clock time, and prints what the banner layout ended up holding.
 */
package com.valvavan.fftv.plus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app with Robolectric as its host, the way Android would: the manifest's Application,
 * then its launcher taken through create and resume, with the main looper running so that ads load
 * and show. The ADEasy log goes to the console. Not a test: it asserts nothing, and Surefire only
 * runs it when asked with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Null when the manifest has no MAIN and LAUNCHER activity, which would make getComponent
        // throw below.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Moves the paused looper's clock ahead 30 seconds and runs every post that falls due in
        // that span, without waiting that long in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The launcher's layout must hold bannerLayout, or getChildCount below throws on null.
        ViewGroup banner = activity.findViewById(R.id.bannerLayout);
        System.out.println("[AppStart] " + launcher.getSimpleName() + " resumed; bannerLayout holds "
                + (banner.getChildCount() > 0 ? banner.getChildAt(0).getClass().getName() : "nothing"));
    }
}
