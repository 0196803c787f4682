// Stand-in for Capacitor's bridge (see README): the base of every plugin.
package com.getcapacitor;

import android.content.Context;

public class Plugin {
    protected Bridge bridge;

    public void load() {
    }

    public Context getContext() {
        return bridge.getContext();
    }

    public Bridge getBridge() {
        return bridge;
    }

    protected void handleOnDestroy() {
    }
}
