// Stand-in for com.microsoft.aad.adal.IDispatcher from Microsoft's ADAL for Android library
// (com.microsoft.aad:adal, not available here): receives one telemetry event as key/value pairs.
package com.microsoft.aad.adal;

import java.util.Map;

public interface IDispatcher {
    void dispatchEvent(Map<String, String> events);
}
