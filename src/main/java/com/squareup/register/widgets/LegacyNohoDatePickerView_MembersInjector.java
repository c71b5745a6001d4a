/*
 * Sets the runner and currentTime fields on a LegacyNohoDatePickerView. Each field has a Provider
 * that is stored at construction. injectMembers asks each provider for a value and passes it to
 * the matching static inject method, and those methods can also be called on their own.
 */
package com.squareup.register.widgets;

import com.squareup.time.CurrentTime;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class LegacyNohoDatePickerView_MembersInjector implements MembersInjector<LegacyNohoDatePickerView> {
  private final Provider<LegacyNohoDatePickerRunner> runnerProvider;

  private final Provider<CurrentTime> currentTimeProvider;

  public LegacyNohoDatePickerView_MembersInjector(Provider<LegacyNohoDatePickerRunner> runnerProvider,
      Provider<CurrentTime> currentTimeProvider) {
    this.runnerProvider = runnerProvider;
    this.currentTimeProvider = currentTimeProvider;
  }

  public static MembersInjector<LegacyNohoDatePickerView> create(Provider<LegacyNohoDatePickerRunner> runnerProvider,
      Provider<CurrentTime> currentTimeProvider) {
    return new LegacyNohoDatePickerView_MembersInjector(runnerProvider, currentTimeProvider);
  }

  @Override
  public void injectMembers(LegacyNohoDatePickerView instance) {
    // The runner is set before the current time, and each provider is asked for a new value on
    // every injectMembers call.
    injectRunner(instance, runnerProvider.get());
    injectCurrentTime(instance, currentTimeProvider.get());
  }

  @InjectedFieldSignature("com.squareup.register.widgets.LegacyNohoDatePickerView.runner")
  public static void injectRunner(LegacyNohoDatePickerView instance,
      LegacyNohoDatePickerRunner runner) {
    instance.runner = runner;
  }

  @InjectedFieldSignature("com.squareup.register.widgets.LegacyNohoDatePickerView.currentTime")
  public static void injectCurrentTime(LegacyNohoDatePickerView instance,
      CurrentTime currentTime) {
    // A direct field assignment, so currentTime must be reachable from this package and must not
    // be final.
    instance.currentTime = currentTime;
  }
}
