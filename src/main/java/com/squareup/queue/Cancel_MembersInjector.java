package com.squareup.queue;

import com.squareup.server.payment.PaymentService;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import io.reactivex.Scheduler;

import javax.inject.Provider;

/**
 * Sets the two injected fields of a Cancel: the main scheduler declared on Retrofit2Task and
 * Cancel's own paymentService. Each injectMembers call asks both providers for a value. The static
 * setters let other injectors set each field directly.
 */
public final class Cancel_MembersInjector implements MembersInjector<Cancel> {
  private final Provider<Scheduler> mainSchedulerProvider;

  private final Provider<PaymentService> paymentServiceProvider;

  public Cancel_MembersInjector(Provider<Scheduler> mainSchedulerProvider,
      Provider<PaymentService> paymentServiceProvider) {
    this.mainSchedulerProvider = mainSchedulerProvider;
    this.paymentServiceProvider = paymentServiceProvider;
  }

  public static MembersInjector<Cancel> create(Provider<Scheduler> mainSchedulerProvider,
      Provider<PaymentService> paymentServiceProvider) {
    return new Cancel_MembersInjector(mainSchedulerProvider, paymentServiceProvider);
  }

  @Override
  public void injectMembers(Cancel instance) {
    // The superclass field is set first, then the field Cancel declares itself.
    Retrofit2Task_MembersInjector.injectMainScheduler(instance, mainSchedulerProvider.get());
    injectPaymentService(instance, paymentServiceProvider.get());
  }

  /**
   * The annotation names the exact field this method writes, Cancel.paymentService.
   */
  @InjectedFieldSignature("com.squareup.queue.Cancel.paymentService")
  public static void injectPaymentService(Cancel instance, PaymentService paymentService) {
    instance.paymentService = paymentService;
  }
}
