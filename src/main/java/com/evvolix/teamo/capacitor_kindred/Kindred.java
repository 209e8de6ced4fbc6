/*
 * Capacitor plug-in that lets the web layer read and write string values in the SDK's
 * SharedPreferences file through the Shared holder, store a user id under KKUserId, open the
 * system accessibility settings, and echo a value. load must run first, because it gives Shared
 * the application context that every read and write uses.
 */
package com.evvolix.teamo.capacitor_kindred;

import android.content.Intent;
import android.provider.Settings;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin
public class Kindred extends Plugin {

    /**
     * All values go through one Shared and the SDK's SharedPreferences file.
     */
    public static Shared instance = Shared.getInstance();

    @Override
    public void load() {
        super.load();
        instance.setContext(this.getContext().getApplicationContext());
    }

    @PluginMethod
    public void getSuiteData(PluginCall call){
        String key = call.getString("key");
        JSObject ret = new JSObject();
        // A key with no stored value comes back as an empty string, not null.
        ret.put("data", instance.getData(key));
        call.success(ret);
    }

    @PluginMethod
    public void setSuiteData(PluginCall call){
        String suiteName = call.getString("suiteName");
        String key = call.getString("key");
        String value = call.getString("value");
        // Written with commit, so the value is on disk before the call resolves.
        instance.setData(key, value);
        JSObject ret = new JSObject();
        ret.put("data", value);
        call.success(ret);
    }

    @PluginMethod
    public void openAccessibilitySettings(PluginCall call){
        Intent accessibilitySettingsIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        getContext().startActivity(accessibilitySettingsIntent);
        call.success();
    }

    @PluginMethod
    public void setUserId(PluginCall call){
        String userId = call.getString("userId");
        // Same store and key that getUserId reads, so a later getUserId returns this value.
        instance.setData("KKUserId", userId);
        JSObject ret = new JSObject();
        ret.put("userId", userId);
        call.success(ret);
    }

    @PluginMethod
    public void getUserId(PluginCall call){
        JSObject ret = new JSObject();
        ret.put("userId", instance.getData("KKUserId"));
        call.success(ret);
    }

    @PluginMethod
    public void echo(PluginCall call) {
        String value = call.getString("value");

        JSObject ret = new JSObject();
        ret.put("value", value);
        call.success(ret);
    }
}
