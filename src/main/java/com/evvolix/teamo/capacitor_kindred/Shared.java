package com.evvolix.teamo.capacitor_kindred;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorveren.coreSdk.settings.SettingsExtensions;

/**
 * Single holder over the SDK's SharedPreferences file (SettingsExtensions.FILE_NAME), so the SDK
 * reads what the web layer sets. Context is static, so one setContext serves every caller.
 */
public class Shared {
    private static final Shared instance = new Shared();
    private static Context context = null;

    public String getData(String key){
        SharedPreferences prefs = SettingsExtensions.Companion.sharedPreferences(context);
        // A missing key reads as the empty string.
        return prefs.getString(key, "");
    }

    public void setData(String key, String data){
        SharedPreferences.Editor prefs = SettingsExtensions.Companion.sharedPreferences(context).edit();
        prefs.putString(key, data);
        // commit writes synchronously, so the value is saved before setData returns.
        prefs.commit();
    }

    public static final Shared getInstance() {
        return instance;
    }

    public Context getContext(){
        return this.context;
    }

    public void setContext(Context ctx){
        this.context = ctx;
    }
}
