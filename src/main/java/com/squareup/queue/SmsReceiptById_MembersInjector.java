/*
 * Injects an SmsReceiptById. The Main scheduler field inherited from Retrofit2Task is set first,
 * through Retrofit2Task_MembersInjector's static method, then the task's own PaymentService. Each
 * injectMembers call asks both providers for one value, superclass field first.
 */
package com.squareup.queue;

import com.squareup.server.payment.PaymentService;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class SmsReceiptById_MembersInjector implements MembersInjector<SmsReceiptById> {
  private final Provider<Scheduler> mainSchedulerProvider;

  private final Provider<PaymentService> paymentServiceProvider;

  public SmsReceiptById_MembersInjector(
      Provider<Scheduler> mainSchedulerProvider,
      Provider<PaymentService> paymentServiceProvider) {
    this.mainSchedulerProvider = mainSchedulerProvider;
    this.paymentServiceProvider = paymentServiceProvider;
  }

  public static MembersInjector<SmsReceiptById> create(
      Provider<Scheduler> mainSchedulerProvider,
      Provider<PaymentService> paymentServiceProvider) {
    return new SmsReceiptById_MembersInjector(mainSchedulerProvider, paymentServiceProvider);
  }

  @Override
  public void injectMembers(SmsReceiptById instance) {
    Retrofit2Task_MembersInjector.injectMainScheduler(instance, mainSchedulerProvider.get());
    injectPaymentService(instance, paymentServiceProvider.get());
  }

  @InjectedFieldSignature("com.squareup.queue.SmsReceiptById.paymentService")
  public static void injectPaymentService(
      SmsReceiptById instance, PaymentService paymentService) {
    // A plain assignment without a null check. receivedResponse relies on this field being set
    // before it runs.
    instance.paymentService = paymentService;
  }
}
