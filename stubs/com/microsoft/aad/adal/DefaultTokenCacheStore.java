// Stand-in for com.microsoft.aad.adal.DefaultTokenCacheStore (the token cache behind
// AuthenticationContext.getCache()) from Microsoft's ADAL for Android library
// (com.microsoft.aad:adal, not available here). Tokens are kept in the app's SharedPreferences, so
// they outlive the activity and the process.
package com.microsoft.aad.adal;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultTokenCacheStore {
    private static final String SHARED_PREFERENCE_NAME = "com.microsoft.aad.adal.cache";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_DISPLAYABLE_ID = "displayable_id";

    private final SharedPreferences mPrefs;

    DefaultTokenCacheStore(Context context) {
        mPrefs = context.getApplicationContext()
                .getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private static String key(String authority, String resource, String clientId, String userId) {
        return authority + "$" + resource + "$" + clientId + "$" + userId;
    }

    AuthenticationResult get(String authority, String resource, String clientId, String userId) {
        String item = mPrefs.getString(key(authority, resource, clientId, userId), null);
        if (item == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(item);
            return new AuthenticationResult(json.getString(KEY_TOKEN),
                    new UserInfo(userId, json.getString(KEY_DISPLAYABLE_ID)));
        } catch (JSONException e) {
            return null;
        }
    }

    void put(String authority, String resource, String clientId, AuthenticationResult result) {
        UserInfo user = result.getUserInfo();
        try {
            // Only the access token and displayable id are kept, as plain JSON. ADAL's cache item
            // also holds the expiry and refresh token, and ADAL encrypts the stored items.
            JSONObject json = new JSONObject()
                    .put(KEY_TOKEN, result.getAccessToken())
                    .put(KEY_DISPLAYABLE_ID, user.getDisplayableId());
            mPrefs.edit().putString(key(authority, resource, clientId, user.getUserId()), json.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void removeAll() {
        mPrefs.edit().clear().apply();
    }
}
