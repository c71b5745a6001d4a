/*
 * Contract for deep-link handling: an init hook, a per-activity hook and three string streams.
 */
package com.squareup.analytics;

import android.app.Activity;

import io.reactivex.Observable;

public interface DeepLinkHelper {

  void init();

  void onActivityCreate(Activity activity);

  Observable<String> encryptedEmail();

  Observable<String> anonymousVisitorToken();

  Observable<String> deepLinkPath();
}
