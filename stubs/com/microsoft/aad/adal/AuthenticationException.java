// Stand-in for com.microsoft.aad.adal.AuthenticationException from Microsoft's ADAL for Android
// library (com.microsoft.aad:adal, not available here). The stand-in talks to no service, so
// there is no HTTP status (-1) and no response headers (null).
package com.microsoft.aad.adal;

import java.util.List;
import java.util.Map;

public class AuthenticationException extends Exception {
    private final ADALError mCode;

    AuthenticationException(ADALError code, String details) {
        super(code.name() + ": " + details);
        mCode = code;
    }

    public ADALError getCode() {
        return mCode;
    }

    public int getServiceStatusCode() {
        return -1;
    }

    public Map<String, List<String>> getHttpResponseHeaders() {
        return null;
    }
}
