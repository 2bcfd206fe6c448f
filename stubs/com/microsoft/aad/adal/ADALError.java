// Stand-in for com.microsoft.aad.adal.ADALError from Microsoft's ADAL for Android library
// (com.microsoft.aad:adal, not available here): only the error codes the app reads.
package com.microsoft.aad.adal;

public enum ADALError {
    AUTH_FAILED_NO_TOKEN,
    NO_NETWORK_CONNECTION_POWER_OPTIMIZATION,
    AUTH_FAILED_CANCELLED,
    AUTH_REFRESH_FAILED_PROMPT_NOT_ALLOWED
}
