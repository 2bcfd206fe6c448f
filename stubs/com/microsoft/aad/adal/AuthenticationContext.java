// Stand-in for com.microsoft.aad.adal.AuthenticationContext from Microsoft's ADAL for Android
// library (com.microsoft.aad:adal, not available here, and its sign-in service can't be reached).
// The interactive sign-in page is replaced by a setting: the system property "adal.account" names
// the account (email) that signs in; with it unset or empty the page counts as closed by the user
// (AUTH_FAILED_CANCELLED). A sign-in gets a fresh random access token, userInfo with that email as
// displayableId and a stable id derived from it as userId, and is kept in the token cache.
// acquireTokenSilentAsync answers from that cache, or fails with
// AUTH_REFRESH_FAILED_PROMPT_NOT_ALLOWED. Every callback is posted on the main looper.
package com.microsoft.aad.adal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class AuthenticationContext {
    /** System property naming the account the interactive sign-in signs in. */
    public static final String ACCOUNT_PROPERTY = "adal.account";

    private static final int BROWSER_FLOW = 1001;
    private static final String EXTRA_ACCOUNT = "com.microsoft.aad.adal:account";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String mAuthority;
    private final DefaultTokenCacheStore mCache;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private String mPendingResource;
    private String mPendingClientId;
    private AuthenticationCallback<AuthenticationResult> mPendingCallback;

    public AuthenticationContext(Context appContext, String authority, boolean validateAuthority) {
        mAuthority = authority;
        mCache = new DefaultTokenCacheStore(appContext);
    }

    public DefaultTokenCacheStore getCache() {
        return mCache;
    }

    public void acquireToken(Activity activity, String resource, String clientId, String redirectUri,
                             PromptBehavior prompt, AuthenticationCallback<AuthenticationResult> callback) {
        mPendingResource = resource;
        mPendingClientId = clientId;
        mPendingCallback = callback;
        // The sign-in page: it returns the configured account, or is closed when there is none.
        final String account = System.getProperty(ACCOUNT_PROPERTY, "").trim();
        mMainHandler.post(() -> {
            if (account.isEmpty()) {
                onActivityResult(BROWSER_FLOW, Activity.RESULT_CANCELED, null);
            } else {
                onActivityResult(BROWSER_FLOW, Activity.RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, account));
            }
        });
    }

    public void acquireTokenSilentAsync(String resource, String clientId, String userId,
                                        AuthenticationCallback<AuthenticationResult> callback) {
        final AuthenticationResult cached = mCache.get(mAuthority, resource, clientId, userId);
        mMainHandler.post(() -> {
            if (cached != null) {
                dispatchEvent("acquire_token_silent", null);
                callback.onSuccess(cached);
            } else {
                fail(callback, "acquire_token_silent", new AuthenticationException(
                        ADALError.AUTH_REFRESH_FAILED_PROMPT_NOT_ALLOWED,
                        "No cached token for this user; the user has to sign in"));
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != BROWSER_FLOW || mPendingCallback == null) {
            return;
        }
        AuthenticationCallback<AuthenticationResult> callback = mPendingCallback;
        mPendingCallback = null;
        String account = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (resultCode != Activity.RESULT_OK || account == null || account.isEmpty()) {
            fail(callback, "acquire_token", new AuthenticationException(
                    ADALError.AUTH_FAILED_CANCELLED, "The user closed the sign-in page"));
            return;
        }
        UserInfo userInfo = new UserInfo(userIdFor(account), account);
        AuthenticationResult result = new AuthenticationResult(newAccessToken(), userInfo);
        mCache.put(mAuthority, mPendingResource, mPendingClientId, result);
        dispatchEvent("acquire_token", null);
        callback.onSuccess(result);
    }

    private static void fail(AuthenticationCallback<AuthenticationResult> callback, String api,
                             AuthenticationException e) {
        dispatchEvent(api, e.getCode());
        callback.onError(e);
    }

    private static void dispatchEvent(String api, ADALError error) {
        Map<String, String> event = new HashMap<>();
        event.put("api_id", api);
        event.put("is_successful", String.valueOf(error == null));
        if (error != null) {
            event.put("api_error_code", error.name());
        }
        Telemetry.getInstance().dispatch(event);
    }

    /** The same account always gets the same id. */
    private static String userIdFor(String account) {
        return UUID.nameUUIDFromBytes(account.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static String newAccessToken() {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
    }
}
