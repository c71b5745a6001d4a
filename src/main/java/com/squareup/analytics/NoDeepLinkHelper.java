/*
 * Does-nothing DeepLinkHelper, one instance per app scope. Its hooks are empty, and each stream is
 * Observable.never(), which emits nothing and never completes or errors, so subscribers wait
 * without ever receiving a value.
 */
package com.squareup.analytics;

import android.app.Activity;

import com.squareup.dagger.AppScope;
import com.squareup.dagger.SingleIn;

import io.reactivex.Observable;

import javax.inject.Inject;

/**
 * No-op implementation of {@link DeepLinkHelper}.
 *
 * Its observables never emit.
 */
@SingleIn(AppScope.class)
public class NoDeepLinkHelper implements DeepLinkHelper {

  @Inject NoDeepLinkHelper() {
  }

  @Override public void init() {
  }

  @Override public void onActivityCreate(Activity activity) {
  }

  @Override public Observable<String> encryptedEmail() {
    return Observable.never();
  }

  @Override public Observable<String> anonymousVisitorToken() {
    return Observable.never();
  }

  @Override public Observable<String> deepLinkPath() {
    return Observable.never();
  }
}
