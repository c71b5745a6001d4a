/*
 * Dagger factory for RealEditCustomerWorkflowRunner, which combines the edit customer view
 * factory, the workflow and the PosContainer. get fetches one of each from its provider and hands
 * them to newInstance.
 */
package com.squareup.ui.crm.edit;

import com.squareup.ui.main.PosContainer;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RealEditCustomerWorkflowRunner_Factory implements Factory<RealEditCustomerWorkflowRunner> {
  private final Provider<EditCustomerViewFactory> viewFactoryProvider;

  private final Provider<EditCustomerWorkflow> workflowProvider;

  private final Provider<PosContainer> containerProvider;

  public RealEditCustomerWorkflowRunner_Factory(
      Provider<EditCustomerViewFactory> viewFactoryProvider,
      Provider<EditCustomerWorkflow> workflowProvider, Provider<PosContainer> containerProvider) {
    this.viewFactoryProvider = viewFactoryProvider;
    this.workflowProvider = workflowProvider;
    this.containerProvider = containerProvider;
  }

  @Override
  public RealEditCustomerWorkflowRunner get() {
    // Each call fetches fresh values from all three providers and builds a new runner.
    return newInstance(viewFactoryProvider.get(), workflowProvider.get(), containerProvider.get());
  }

  public static RealEditCustomerWorkflowRunner_Factory create(
      Provider<EditCustomerViewFactory> viewFactoryProvider,
      Provider<EditCustomerWorkflow> workflowProvider, Provider<PosContainer> containerProvider) {
    return new RealEditCustomerWorkflowRunner_Factory(viewFactoryProvider, workflowProvider,
        containerProvider);
  }

  /**
   * Builds a runner straight from ready-made parts, skipping the providers.
   */
  public static RealEditCustomerWorkflowRunner newInstance(EditCustomerViewFactory viewFactory,
      EditCustomerWorkflow workflow, PosContainer container) {
    return new RealEditCustomerWorkflowRunner(viewFactory, workflow, container);
  }
}
