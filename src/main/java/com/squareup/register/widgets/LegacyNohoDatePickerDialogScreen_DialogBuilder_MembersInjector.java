/*
 * Sets the runner field of a LegacyNohoDatePickerDialogScreen.DialogBuilder. injectMembers pulls a
 * value from the stored Provider and hands it to the static injectRunner, which callers can also
 * use directly.
 */
package com.squareup.register.widgets;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class LegacyNohoDatePickerDialogScreen_DialogBuilder_MembersInjector implements MembersInjector<LegacyNohoDatePickerDialogScreen.DialogBuilder> {
  private final Provider<LegacyNohoDatePickerRunner> runnerProvider;

  public LegacyNohoDatePickerDialogScreen_DialogBuilder_MembersInjector(
      Provider<LegacyNohoDatePickerRunner> runnerProvider) {
    this.runnerProvider = runnerProvider;
  }

  public static MembersInjector<LegacyNohoDatePickerDialogScreen.DialogBuilder> create(
      Provider<LegacyNohoDatePickerRunner> runnerProvider) {
    return new LegacyNohoDatePickerDialogScreen_DialogBuilder_MembersInjector(runnerProvider);
  }

  @Override
  public void injectMembers(LegacyNohoDatePickerDialogScreen.DialogBuilder instance) {
    // A value is taken from the provider on each injection, so whether builders share a runner
    // depends on how the provider is bound.
    injectRunner(instance, runnerProvider.get());
  }

  @InjectedFieldSignature("com.squareup.register.widgets.LegacyNohoDatePickerDialogScreen.DialogBuilder.runner")
  public static void injectRunner(LegacyNohoDatePickerDialogScreen.DialogBuilder instance,
      LegacyNohoDatePickerRunner runner) {
    // A plain field write, so the runner field must be visible from this package.
    instance.runner = runner;
  }
}
