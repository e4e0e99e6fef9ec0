package com.evlenor.android.bank.video;

import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * A base activity that offers recovery when the YouTube player fails to initialize
 * and retries initialization after the recovery dialog returns.
 */
public abstract class YouTubeFailureRecoveryActivity extends AppCompatActivity
                                                     implements YouTubePlayer.OnInitializedListener {

  /**
   * Request code for the recovery dialog. onActivityResult uses it to recognise that dialog's
   * result.
   */
  private static final int RECOVERY_DIALOG_REQUEST = 1;

  @Override
  public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
    // Only a user-recoverable error gets a dialog and a later retry. Any other error shows a
    // toast, and initialization is not tried again.
    if (errorReason.isUserRecoverableError()) {
      errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
    } else {
      String errorMessage = "There was an error initializing the YouTubePlayer";
      Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Retries for any resultCode, including when the dialog was cancelled.
    if (requestCode == RECOVERY_DIALOG_REQUEST) {
      // Retry initialization after the recovery dialog returns
      getYouTubePlayerProvider().initialize(DeveloperKey.K, this);
    }
  }

  /**
   * Subclasses return the provider they initialized, so the retry reaches the same player.
   */
  protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();

}
