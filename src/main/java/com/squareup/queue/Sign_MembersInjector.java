/*
 * Injects a Sign with two fields: the Main scheduler inherited from Retrofit2Task and its own
 * PaymentService. injectMembers first delegates the inherited field to
 * Retrofit2Task_MembersInjector's static method, then sets paymentService. It calls get on each
 * provider once per call.
 */
package com.squareup.queue;

import com.squareup.server.payment.PaymentService;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class Sign_MembersInjector implements MembersInjector<Sign> {
  private final Provider<Scheduler> mainSchedulerProvider;

  private final Provider<PaymentService> paymentServiceProvider;

  public Sign_MembersInjector(
      Provider<Scheduler> mainSchedulerProvider,
      Provider<PaymentService> paymentServiceProvider) {
    this.mainSchedulerProvider = mainSchedulerProvider;
    this.paymentServiceProvider = paymentServiceProvider;
  }

  public static MembersInjector<Sign> create(
      Provider<Scheduler> mainSchedulerProvider,
      Provider<PaymentService> paymentServiceProvider) {
    return new Sign_MembersInjector(mainSchedulerProvider, paymentServiceProvider);
  }

  @Override
  public void injectMembers(Sign instance) {
    Retrofit2Task_MembersInjector.injectMainScheduler(instance, mainSchedulerProvider.get());
    injectPaymentService(instance, paymentServiceProvider.get());
  }

  @InjectedFieldSignature("com.squareup.queue.Sign.paymentService")
  public static void injectPaymentService(
      Sign instance, PaymentService paymentService) {
    // A plain assignment with no null check, so a null from the provider leaves receivedResponse
    // without a service to call.
    instance.paymentService = paymentService;
  }
}
