package com.evvolix.plugins.core_ml;

import android.util.Log;

public class CoreMl {

    /**
     * Logs the value ("null" for none) at info level under tag Echo, then returns it unchanged.
     */
    public String echo(String value) {
        Log.i("Echo", String.valueOf(value));
        return value;
    }
}
