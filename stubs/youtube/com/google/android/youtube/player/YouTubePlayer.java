/*
 * Stand-in for the YouTube Android Player API's YouTubePlayer (com.google.android.youtube.player),
 * which no registry here serves. It declares the provider that initializes a player and the
 * listener told how initialization went, as the app's YouTubeFailureRecoveryActivity uses them.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /**
     * Something that can show a player.
     */
    interface Provider {

        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }
}
