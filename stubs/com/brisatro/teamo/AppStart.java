package com.brisatro.teamo;

import android.content.Intent;

import com.getcapacitor.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for an Android device: starts the app under Robolectric as the launcher does, and
 * prints what came up. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        System.out.println("LaunchActivity started " + next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Bridge bridge = main.getBridge();
        for (String plugin : new String[] {"Kindred", "CoreMl", "Lottie", "MemoryWarning"}) {
            System.out.println("plug-in " + plugin + ": " + (bridge.getPlugin(plugin) != null ? "loaded" : "missing"));
        }
        System.out.println("web page: " + shadowOf(bridge.getWebView()).getLastLoadedUrl());
    }
}
