package com.evvolix.plugins.memory_warning;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

@NativePlugin()
public class MemoryWarning extends Plugin {

    /**
     * Each call adds another callback, so calling twice makes every warning fire the event twice.
     */
    @PluginMethod()
    public void listenForWarning(PluginCall call) {
        ((Application) this.bridge.getWebView().getContext().getApplicationContext())
                .registerComponentCallbacks(new ComponentCallbacks2() {
            public void onTrimMemory(int level){
                // 15 is TRIM_MEMORY_RUNNING_CRITICAL
                if (level == 15) {
                    bridge.triggerJSEvent("memoryWarning", "document");
                }
            }

            public void onConfigurationChanged(Configuration newConfig) {}

            public void onLowMemory(){
                // Sends the same document event as the critical trim level.
                bridge.triggerJSEvent("memoryWarning", "document");
            }
        });
        call.success();
    }
}
