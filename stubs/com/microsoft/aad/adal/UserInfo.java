// Stand-in for com.microsoft.aad.adal.UserInfo from Microsoft's ADAL for Android library
// (com.microsoft.aad:adal, not available here): the signed-in account.
package com.microsoft.aad.adal;

public class UserInfo {
    private final String mUserId;
    private final String mDisplayableId;

    UserInfo(String userId, String displayableId) {
        mUserId = userId;
        mDisplayableId = displayableId;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getDisplayableId() {
        return mDisplayableId;
    }
}
