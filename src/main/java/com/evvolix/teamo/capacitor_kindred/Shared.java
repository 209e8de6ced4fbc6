package com.evvolix.teamo.capacitor_kindred;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Single holder over the default SharedPreferences. Context is static, so one setContext serves
 * every caller.
 */
public class Shared {
    private static final Shared instance = new Shared();
    private static Context context = null;

    public String getData(String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as the empty string.
        return prefs.getString(key, "");
    }

    public void setData(String key, String data){
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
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
