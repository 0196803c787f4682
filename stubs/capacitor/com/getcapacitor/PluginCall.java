// Stand-in for Capacitor's bridge (see README): one JS call's data and its settlement, readable
// from any thread once the plugin resolves or rejects it.
package com.getcapacitor;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PluginCall {
    private final JSObject data;
    private final CountDownLatch settled = new CountDownLatch(1);
    private volatile JSObject resolved;
    private volatile String errorMessage;

    public PluginCall(JSObject data) {
        this.data = data;
    }

    public String getString(String name) {
        Object value = data.opt(name);
        return value instanceof String ? (String) value : null;
    }

    public void resolve(JSObject result) {
        resolved = result;
        settled.countDown();
    }

    public void reject(String message) {
        errorMessage = message;
        settled.countDown();
    }

    /** Waits up to millis for the call to settle; true once it has. */
    public boolean await(long millis) throws InterruptedException {
        return settled.await(millis, TimeUnit.MILLISECONDS);
    }

    public JSObject getResolved() {
        return resolved;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
