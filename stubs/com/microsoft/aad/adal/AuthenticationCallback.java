// Stand-in for com.microsoft.aad.adal.AuthenticationCallback from Microsoft's ADAL for Android
// library (com.microsoft.aad:adal, not available here).
package com.microsoft.aad.adal;

public interface AuthenticationCallback<T> {
    void onSuccess(T result);

    void onError(Exception exc);
}
