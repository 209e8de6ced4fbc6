package com.evvolix.plugins.core_ml;

import android.util.Log;

public class CoreMl {

    /**
     * Logs the value at info level under tag Echo, then returns it unchanged.
     */
    public String echo(String value) {
        Log.i("Echo", value);
        return value;
    }
}
