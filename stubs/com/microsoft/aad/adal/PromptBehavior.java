// Stand-in for com.microsoft.aad.adal.PromptBehavior from Microsoft's ADAL for Android library
// (com.microsoft.aad:adal, not available here). The stand-in's sign-in page prompts the same way
// for both values.
package com.microsoft.aad.adal;

public enum PromptBehavior {
    REFRESH_SESSION,
    Always
}
