package com.brisatro.teamo;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerImpl;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.evvolix.teamo.capacitor_kindred.Kindred;
import com.getcapacitor.Bridge;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import partnersapi.PartnersApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for an Android device: starts the app under Robolectric as the launcher does, then
 * connects the accessibility service to the partners API stand-in and shows it Chrome on a shop,
 * printing what came up. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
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

        PartnersApiServer api = new PartnersApiServer(3_600_000).start();
        System.setProperty("kindred.api.url", api.url());
        Kindred.instance.setData("KKUserId", "user-1");
        KindredAccessibilityService service = Robolectric.buildService(KindredAccessibilityService.class).create().get();
        service.onServiceConnected();
        runUntil(() -> !api.requests("/auth/connect/token").isEmpty());
        System.out.println("accessibility service connected to the partners API stand-in at " + api.url());

        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo urlBar = AccessibilityNodeInfo.obtain();
        urlBar.setViewIdResourceName(KindredAccessibilityService.URL_BAR_ID);
        // The first shop of the stand-in's data, whichever shops it holds.
        String shop = JsonParser.parseReader(new InputStreamReader(PartnersApiServer.class.getResourceAsStream("partners-api.json"),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("shops").get(0).getAsJsonObject().get("domain").getAsString();
        urlBar.setText("https://" + shop + "/");
        shadowOf(root).addChild(urlBar);
        shadowOf(service).setRootInActiveWindow(root);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        event.setPackageName(KindredAccessibilityService.CHROME);
        service.onAccessibilityEvent(event);
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManagerImpl) service.getSystemService(WindowManager.class));
        runUntil(() -> activateButton(windows) != null);
        System.out.println("Chrome on " + shop + ": pop-up \"" + activateButton(windows).getText() + "\"");
        api.stop();
    }

    private static TextView activateButton(ShadowWindowManagerImpl windows) {
        List<View> views = windows.getViews();
        return views.isEmpty() ? null : views.get(views.size() - 1).findViewById(com.lorveren.browser_sdk.R.id.activate_deal);
    }

    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
