package com.evvolix.plugins.memory_warning;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

@NativePlugin()
public class MemoryWarning extends Plugin {
    private ComponentCallbacks2 warningCallbacks;

    /**
     * A later call replaces the earlier callback, so every warning fires the event once.
     */
    @PluginMethod()
    public void listenForWarning(PluginCall call) {
        handleOnDestroy();
        this.bridge.getWebView().getContext().getApplicationContext()
                .registerComponentCallbacks(warningCallbacks = new ComponentCallbacks2() {
            public void onTrimMemory(int level){
                if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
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

    /**
     * Unregisters the callback, so a plug-in that is gone leaves none holding its bridge.
     */
    @Override
    protected void handleOnDestroy() {
        if (warningCallbacks != null) getContext().getApplicationContext().unregisterComponentCallbacks(warningCallbacks);
    }
}
