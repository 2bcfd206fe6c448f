// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig from Firebase Remote Config
// (com.google.firebase:firebase-config, not available here, and Google's config server can't be
// reached). The values the operator publishes are system properties named like the keys (e.g.
// force_update_required, force_update_current_version_code); an unset key reads as "", as the
// real library does before any fetch.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        return System.getProperty(key, "");
    }
}
