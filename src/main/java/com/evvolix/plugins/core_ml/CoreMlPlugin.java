/*
 * Bridges a JavaScript echo call, registered under the plug-in name CoreMl, to CoreMl.echo, which
 * logs the value, and resolves the call with that value under the same key.
 */
package com.evvolix.plugins.core_ml;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "CoreMl")
public class CoreMlPlugin extends Plugin {

    private CoreMl implementation = new CoreMl();

    @PluginMethod
    public void echo(PluginCall call) {
        String value = call.getString("value");

        JSObject ret = new JSObject();
        ret.put("value", implementation.echo(value));
        call.resolve(ret);
    }
}
