/*
 * Dagger factory that builds RealSecureTouchViewFactory from four injected factories. The
 * constructor and create only store the providers. get() resolves each provider and passes the
 * values to newInstance, which calls the RealSecureTouchViewFactory constructor. Nothing is cached
 * here, so each get() call builds a new object. newInstance also lets code that already holds the
 * four dependencies build one without going through providers.
 */
package com.squareup.securetouch;

import dagger.internal.Factory;

import javax.inject.Provider;

import shadow.com.squareup.workflow.CompoundWorkflowViewFactory;

public final class RealSecureTouchViewFactory_Factory implements Factory<RealSecureTouchViewFactory> {
  /**
   * The providers are held unresolved until get(), so building this factory does not yet create
   * any of its dependencies.
   */
  private final Provider<SecureTouchCoordinator.Factory> secureTouchCoordinatorFactoryProvider;

  private final Provider<EnableAccessibleKeypadDialogFactory.Factory> enableAccessibleKeypadDialogFactoryProvider;

  private final Provider<SecureTouchModeSelectionCoordinator.Factory> secureTouchModeSelectionCoordinatorFactoryProvider;

  private final Provider<CompoundWorkflowViewFactory> compoundWorkflowViewFactoryProvider;

  public RealSecureTouchViewFactory_Factory(
      Provider<SecureTouchCoordinator.Factory> secureTouchCoordinatorFactoryProvider,
      Provider<EnableAccessibleKeypadDialogFactory.Factory> enableAccessibleKeypadDialogFactoryProvider,
      Provider<SecureTouchModeSelectionCoordinator.Factory> secureTouchModeSelectionCoordinatorFactoryProvider,
      Provider<CompoundWorkflowViewFactory> compoundWorkflowViewFactoryProvider) {
    // Only stores references; no provider is called during construction.
    this.secureTouchCoordinatorFactoryProvider = secureTouchCoordinatorFactoryProvider;
    this.enableAccessibleKeypadDialogFactoryProvider = enableAccessibleKeypadDialogFactoryProvider;
    this.secureTouchModeSelectionCoordinatorFactoryProvider = secureTouchModeSelectionCoordinatorFactoryProvider;
    this.compoundWorkflowViewFactoryProvider = compoundWorkflowViewFactoryProvider;
  }

  @Override
  public RealSecureTouchViewFactory get() {
    // The providers are resolved in constructor-parameter order. newInstance must receive the
    // values in that same order, because the target constructor takes them by position.
    return newInstance(secureTouchCoordinatorFactoryProvider.get(), enableAccessibleKeypadDialogFactoryProvider.get(), secureTouchModeSelectionCoordinatorFactoryProvider.get(), compoundWorkflowViewFactoryProvider.get());
  }

  /**
   * Static entry point that does the same as calling the constructor with these providers.
   */
  public static RealSecureTouchViewFactory_Factory create(
      Provider<SecureTouchCoordinator.Factory> secureTouchCoordinatorFactoryProvider,
      Provider<EnableAccessibleKeypadDialogFactory.Factory> enableAccessibleKeypadDialogFactoryProvider,
      Provider<SecureTouchModeSelectionCoordinator.Factory> secureTouchModeSelectionCoordinatorFactoryProvider,
      Provider<CompoundWorkflowViewFactory> compoundWorkflowViewFactoryProvider) {
    return new RealSecureTouchViewFactory_Factory(secureTouchCoordinatorFactoryProvider, enableAccessibleKeypadDialogFactoryProvider, secureTouchModeSelectionCoordinatorFactoryProvider, compoundWorkflowViewFactoryProvider);
  }

  public static RealSecureTouchViewFactory newInstance(
      SecureTouchCoordinator.Factory secureTouchCoordinatorFactory,
      EnableAccessibleKeypadDialogFactory.Factory enableAccessibleKeypadDialogFactory,
      SecureTouchModeSelectionCoordinator.Factory secureTouchModeSelectionCoordinatorFactory,
      CompoundWorkflowViewFactory compoundWorkflowViewFactory) {
    // Builds directly from the given instances and skips the providers entirely.
    return new RealSecureTouchViewFactory(secureTouchCoordinatorFactory, enableAccessibleKeypadDialogFactory, secureTouchModeSelectionCoordinatorFactory, compoundWorkflowViewFactory);
  }
}
