/*
 * Injects the single Main-qualified Scheduler into a Retrofit2Task of any response and component
 * type, pulling a value from its one provider on each injectMembers call. The static
 * injectMainScheduler is also what subclass injectors call to fill this inherited field.
 */
package com.squareup.queue;

import com.squareup.server.SimpleResponse;
import com.squareup.thread.Main;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class Retrofit2Task_MembersInjector<R extends SimpleResponse, U>
    implements MembersInjector<Retrofit2Task<R, U>> {
  private final Provider<Scheduler> mainSchedulerProvider;

  public Retrofit2Task_MembersInjector(
      Provider<Scheduler> mainSchedulerProvider) {
    this.mainSchedulerProvider = mainSchedulerProvider;
  }

  public static <R extends SimpleResponse, U> MembersInjector<Retrofit2Task<R, U>> create(
      Provider<Scheduler> mainSchedulerProvider) {
    return new Retrofit2Task_MembersInjector<>(mainSchedulerProvider);
  }

  @Override
  public void injectMembers(Retrofit2Task<R, U> instance) {
    injectMainScheduler(instance, mainSchedulerProvider.get());
  }

  /**
   * A plain assignment with no null check. The Main qualifier selects which Scheduler binding ends
   * up in the field.
   */
  @Main
  @InjectedFieldSignature("com.squareup.sdk.reader.api.Retrofit2Task.mainScheduler")
  public static <R extends SimpleResponse, U> void injectMainScheduler(
      Retrofit2Task<R, U> instance, Scheduler mainScheduler) {
    instance.mainScheduler = mainScheduler;
  }
}
