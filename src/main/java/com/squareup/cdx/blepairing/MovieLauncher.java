/*
 * Opens a video either in an app that handles the vnd.youtube: scheme or, failing that, in a
 * browser. getYouTubeIntent checks whether any activity can take the scheme URI and otherwise
 * builds a VIEW intent on a web URL filled from a string template. launchYouTubeMovie then reads
 * that intent's data string to choose between starting the activity itself and passing the web URL
 * to the injected BrowserLauncher.
 */
package com.squareup.cdx.blepairing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.VisibleForTesting;

import com.squareup.intents.Intents;
import com.squareup.sdk.reader.api.R;
import com.squareup.ui.resources.PhraseModel;
import com.squareup.util.BrowserLauncher;

import javax.inject.Inject;

/**
 * Launches a YouTube movie.
 */
public class MovieLauncher {

  // URI designed to launch this movie in the YouTube app.
  private static final String YOUTUBE_URI_TEMPLATE = "vnd.youtube:";

  private final BrowserLauncher browserLauncher;

  @Inject
  public MovieLauncher(BrowserLauncher browserLauncher) {
    this.browserLauncher = browserLauncher;
  }

  public void launchYouTubeMovie(String movieUrl, Context context) {
    Intent intent = getYouTubeIntent(movieUrl, context);
    // The movieUrl argument is used as a video id; for id "abc" an app-backed intent carries
    // "vnd.youtube:abc", so the prefix test picks the activity path.
    if (intent.getDataString().contains(YOUTUBE_URI_TEMPLATE)) {
      // If the data string contains the YouTube specific URI template, we've got a YouTube intent.
      context.startActivity(intent);
    } else {
      // The web URL is built again from the template here rather than read back from the fallback
      // intent.
      browserLauncher.launchBrowser(getYoutubeUrl(movieUrl, context));
    }
  }

  @VisibleForTesting Intent getYouTubeIntent(String movieId, Context context) {
    Intent youTubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(YOUTUBE_URI_TEMPLATE + movieId));
    if (Intents.isIntentAvailable(context, youTubeIntent)) {
      return youTubeIntent;
    } else {
      return new Intent(Intent.ACTION_VIEW, Uri.parse(getYoutubeUrl(movieId, context)));
    }
  }

  private String getYoutubeUrl(String movieId, Context context) {
    // The template's "video_id" placeholder is replaced with movieId and the result is resolved
    // against the context's resources.
    return new PhraseModel(R.string.youtube_url_template)
        .with("video_id", movieId)
        .evaluate(context)
        .toString();
  }
}
