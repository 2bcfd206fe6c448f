// Stand-in for com.microsoft.aad.adal.AuthenticationResult from Microsoft's ADAL for Android
// library (com.microsoft.aad:adal, not available here).
package com.microsoft.aad.adal;

public class AuthenticationResult {

    public enum AuthenticationStatus {
        Succeeded
    }

    private final String mAccessToken;
    private final UserInfo mUserInfo;
    private final AuthenticationStatus mStatus;

    AuthenticationResult(String accessToken, UserInfo userInfo) {
        mAccessToken = accessToken;
        mUserInfo = userInfo;
        // The status is always Succeeded in this stub; ADAL's AuthenticationStatus also has
        // Cancelled and Failed.
        mStatus = AuthenticationStatus.Succeeded;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public AuthenticationStatus getStatus() {
        return mStatus;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }
}
