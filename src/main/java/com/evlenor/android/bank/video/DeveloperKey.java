package com.evlenor.android.bank.video;

/**
 * Holds the key that YouTubeFailureRecoveryActivity passes to the player provider when it retries
 * initialization.
 */
public class DeveloperKey {
    /** Developer key passed to the YouTube player when it is initialized. */
    public static final String K = "";
}
