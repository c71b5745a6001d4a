/*
 * Dagger module of bindings shared by main activities, pulling in six further modules through
 * includes. The Features flag INVERT_MAIN_ACTIVITY chooses which PosContainer implementation
 * providePosContainerRunner returns. provideContainerActivityDelegate refuses to build when that
 * flag is on. provideFlow reads the Flow from whichever container was chosen and fails if it is
 * not ready yet. The @Multibinds declarations let the activity-scoped sets be injected even when
 * no module adds to them.
 */
package com.squareup.ui.main;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.squareup.BundleKey;
import com.squareup.buyer.language.BillsBuyerLanguageSelectionMainActivityModule;
import com.squareup.buyer.language.BuyerLanguageSelectionMainActivityModule;
import com.squareup.configure.item.WorkingItem;
import com.squareup.container.ContainerActivityDelegate;
import com.squareup.container.ContainerBackgroundsProvider;
import com.squareup.container.ContainerPresenter;
import com.squareup.container.ContainerTreeKeyViewFactory;
import com.squareup.container.GlassConfirmController;
import com.squareup.container.WorkflowRunnerViewFactory;
import com.squareup.dagger.ActivityScope;
import com.squareup.dagger.ForScope;
import com.squareup.dagger.SingleIn;
import com.squareup.intermission.IntermissionModule;
import com.squareup.pauses.PausesModule;
import com.squareup.payment.ledger.TransactionLedgerModule;
import com.squareup.register.widgets.NohoDatePickerDialogModule;
import com.squareup.rootview.RootViewBinder;
import com.squareup.sdk.reader.api.R;
import com.squareup.settings.server.AccountStatusSettings;
import com.squareup.settings.server.Features;
import com.squareup.ui.ActivityDelegate;
import com.squareup.ui.NfcProcessor;
import com.squareup.ui.NfcProcessorInterface;
import com.squareup.ui.RealDisplaysWarningScreen;
import com.squareup.util.BrowserLauncher;
import com.squareup.util.Device;
import com.squareup.util.PosBrowserLauncher;
import com.squareup.visibilitypresenter.ActivityVisibilityPresenter;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.Multibinds;

import java.util.Set;

import javax.inject.Provider;

import shadow.com.google.gson.Gson;
import shadow.flow.Flow;
import shadow.mortar.Scoped;
import shadow.mortar.bundler.Bundler;

@dagger.Module(includes = {
    TransactionLedgerModule.LoggedInUi.class,
    PausesModule.class,
    NohoDatePickerDialogModule.class,
    IntermissionModule.class,
    BillsBuyerLanguageSelectionMainActivityModule.class,
    BuyerLanguageSelectionMainActivityModule.class})
public abstract class CommonMainActivityModule {

  // Unscoped, so the impersonation flag is read again from the user settings each time it is
  // injected.
  @Provides @ImpersonatingBanner.Impersonating static
  boolean provideImpersonating(AccountStatusSettings settings) {
    return settings.getUserSettings().isImpersonating();
  }

  // Returns whatever GlassConfirmController.instance() yields on each request.
  @Provides static GlassConfirmController provideGlassConfirmController() {
    return GlassConfirmController.instance();
  }

  // One delegate per activity scope. It throws IllegalStateException when INVERT_MAIN_ACTIVITY is
  // enabled, so any injection that reaches this binding with the flag on fails at resolution. Each
  // delegate gets fresh view factories.
  @Provides @SingleIn(ActivityScope.class)
  static ContainerActivityDelegate provideContainerActivityDelegate(
      Device device,
      ContainerBackgroundsProvider backgroundsProvider,
      Features features) {
    if (features.isEnabled(Features.Feature.INVERT_MAIN_ACTIVITY)) {
      throw new IllegalStateException("ContainerActivityDelegate is part of legacy setup.");
    }
    return new ContainerActivityDelegate(
        device,
        backgroundsProvider,
        new WorkflowRunnerViewFactory(),
        new ContainerTreeKeyViewFactory());
  }

  // Window and card backgrounds come from the theme helpers on PosContainer.Companion. The scrim
  // method returns the resource id R.color.marin_screen_scrim and does not use its context
  // argument.
  @Provides static ContainerBackgroundsProvider provideBackgroundsProvider() {
    return new ContainerBackgroundsProvider() {
      @Override public Drawable getWindowBackground(Context context) {
        return PosContainer.Companion.getThemeWindowBackgroundDrawable(context);
      }

      @Override public Drawable getCardScreenBackground(Context context) {
        return PosContainer.Companion.getThemeCardBackgroundDrawable(context);
      }

      @Override public int getCardScreenScrimColor(Context context) {
        return R.color.marin_screen_scrim;
      }
    };
  }

  // The cast throws ClassCastException if the container is not a FlowProvider. A null Flow means
  // the container has not loaded yet. Lazy<Flow> avoids the failure by deferring this call until
  // first use.
  @Provides static Flow provideFlow(PosContainer container) {
    FlowProvider flowProvider = (FlowProvider) container;
    Flow flow = flowProvider.getFlow();
    if (flow == null) {
      throw new IllegalStateException(
          String.format("Cannot inject flow before %s loads, try injecting Lazy<Flow>.",
              flowProvider.getClass().getName()));
    }
    return flow;
  }

  // Both arguments are Providers, so only the implementation chosen by the flag is built. The
  // binding is unscoped, so the flag is checked again on each request.
  @Provides
  static PosContainer providePosContainerRunner(
      Provider<LegacyPosContainer> legacyPosContainerProvider,
      Provider<WorkflowPosContainer> workflowPosContainerProvider,
      Features features) {
    if (features.isEnabled(Features.Feature.INVERT_MAIN_ACTIVITY)) {
      return workflowPosContainerProvider.get();
    } else {
      return legacyPosContainerProvider.get();
    }
  }

  // Asks for LegacyPosContainer directly, so it uses the legacy container whatever the
  // INVERT_MAIN_ACTIVITY flag says.
  @Provides
  static PosContainerPresenter provideMainActivityContainer(LegacyPosContainer posContainer) {
    return posContainer.getContainerPresenter();
  }

  // The JSON key uses WorkingItem's fully qualified class name as its bundle key, with Gson
  // handling serialization.
  @Provides static BundleKey<WorkingItem> provideWorkingItemBundleKey(Gson gson) {
    return BundleKey.json(gson, WorkingItem.class.getName(), WorkingItem.class);
  }

  // Scoped, so every injection within one activity scope shares one presenter.
  @Provides @SingleIn(ActivityScope.class)
  static ActivityVisibilityPresenter provideActivityVisibilityPresenter() {
    return new ActivityVisibilityPresenter();
  }

  @Binds abstract ContainerPresenter<MainActivityScope.View> bindContainer(
      PosContainerPresenter container);

  @Binds abstract RootViewBinder bindRootViewBinder(
      MainActivityRootViewBinder realRootViewBinder);

  // Declares that the set may be empty, so injecting it succeeds even when no module contributes a
  // Bundler.
  @Multibinds @ForScope(ActivityScope.class)
  abstract Set<Bundler> provideMainActivityBundlersAsSet();

  @Binds @ForScope(ActivityScope.class)
  abstract Scoped provideMainActivityScopeRegistrar(
      MainActivityScopeRegistrar mainActivityScopeRegistrar);

  @Binds
  abstract NfcProcessorInterface provideNfcProcessor(
      NfcProcessor nfcProcessor);

  @Binds
  abstract NfcProcessor.DisplaysWarningScreen provideNfcProcessorDisplaysWarningScreen(
      RealDisplaysWarningScreen realDisplaysWarningScreen);

  @Multibinds @ForScope(ActivityScope.class)
  abstract Set<ActivityDelegate> provideMainActivityDelegatesAsSet();

  @Multibinds @ForScope(ActivityScope.class)
  abstract Set<Scoped> provideMainActivityScopeServicesAsSet();

  // Scoped binding, so one PosBrowserLauncher serves the whole activity scope.
  @Binds @SingleIn(ActivityScope.class)
  abstract BrowserLauncher providePosBrowserLauncher(PosBrowserLauncher posBrowserLauncher);

  @Binds abstract PaymentCompletionMonitor bindPaymentCompletionMonitor(
      RealPaymentCompletionMonitor realPaymentCompletionMonitor);

  @Binds @R12BlockingUpdateScreen
  abstract ContentLauncher<Void> provideR12BlockingUpdateConditionalContentLauncher(
      R12BlockingUpdateScreenLauncher r12BlockingUpdateScreenLauncher);
}
