/*
 * Builds RealBillSignatureWorkflow instances for Dagger from three providers: a SignatureWorkflow,
 * the Transaction and the BuyerLocaleOverride. The constructor and create only store the
 * providers. get resolves them and passes the results to newInstance, which holds the single
 * constructor call.
 */
package com.squareup.ui.buyer.signature;

import com.squareup.buyer.language.BuyerLocaleOverride;
import com.squareup.payment.Transaction;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RealBillSignatureWorkflow_Factory implements Factory<RealBillSignatureWorkflow> {
  private final Provider<SignatureWorkflow> signatureWorkflowProvider;

  private final Provider<Transaction> transactionProvider;

  private final Provider<BuyerLocaleOverride> buyerLocaleOverrideProvider;

  public RealBillSignatureWorkflow_Factory(
      Provider<SignatureWorkflow> signatureWorkflowProvider,
      Provider<Transaction> transactionProvider,
      Provider<BuyerLocaleOverride> buyerLocaleOverrideProvider) {
    this.signatureWorkflowProvider = signatureWorkflowProvider;
    this.transactionProvider = transactionProvider;
    this.buyerLocaleOverrideProvider = buyerLocaleOverrideProvider;
  }

  @Override
  public RealBillSignatureWorkflow get() {
    return newInstance(
        signatureWorkflowProvider.get(), transactionProvider.get(), buyerLocaleOverrideProvider.get());
  }

  public static RealBillSignatureWorkflow_Factory create(
      Provider<SignatureWorkflow> signatureWorkflowProvider,
      Provider<Transaction> transactionProvider,
      Provider<BuyerLocaleOverride> buyerLocaleOverrideProvider) {
    return new RealBillSignatureWorkflow_Factory(
        signatureWorkflowProvider, transactionProvider, buyerLocaleOverrideProvider);
  }

  /**
   * Takes collaborators that are already resolved and passes them to the workflow constructor in
   * the same order, so no factory instance or provider is needed.
   */
  public static RealBillSignatureWorkflow newInstance(
      SignatureWorkflow signatureWorkflow,
      Transaction transaction,
      BuyerLocaleOverride buyerLocaleOverride) {
    return new RealBillSignatureWorkflow(signatureWorkflow, transaction, buyerLocaleOverride);
  }
}
