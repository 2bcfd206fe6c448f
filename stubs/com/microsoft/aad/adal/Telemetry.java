// Stand-in for com.microsoft.aad.adal.Telemetry from Microsoft's ADAL for Android library
// (com.microsoft.aad:adal, not available here). The registered dispatcher receives one event per
// token request (always aggregated).
package com.microsoft.aad.adal;

import java.util.Map;

public final class Telemetry {
    private static final Telemetry INSTANCE = new Telemetry();
    private IDispatcher mDispatcher;

    private Telemetry() {
    }

    public static Telemetry getInstance() {
        return INSTANCE;
    }

    public synchronized void registerDispatcher(IDispatcher dispatcher, boolean aggregationRequired) {
        mDispatcher = dispatcher;
    }

    synchronized void dispatch(Map<String, String> event) {
        if (mDispatcher != null) {
            mDispatcher.dispatchEvent(event);
        }
    }
}
