/*
 * Assembles the Dagger bindings that apply while a merchant is logged in under Reader SDK,
 * combining the included modules with a few bindings of its own. The jail keeper it provides
 * always reports READY and does nothing on sync except refresh account status settings. The jail
 * screen provider throws whenever a screen is requested. The authorization manager joins the
 * logged-in Scoped set, and the additional bus services list is empty.
 */
package com.squareup;

import com.squareup.cashmanagement.CashDrawerShiftManagerForPayments;
import com.squareup.catalog.CatalogLocalizer;
import com.squareup.cogs.NoCogsModule;
import com.squareup.crm.RolodexModule;
import com.squareup.crossplatform.i18n.NoLocalizer;
import com.squareup.dagger.ForScope;
import com.squareup.dagger.LoggedInScope;
import com.squareup.jail.JailScreenProvider;
import com.squareup.jailkeeper.JailKeeper;
import com.squareup.log.CheckoutLogModule;
import com.squareup.loyalty.NoLoyaltySettingsModule;
import com.squareup.loyalty.NoOpLoyaltyEventPublisherModule;
import com.squareup.loyalty.NoOpMissedLoyaltyEnqueuerModule;
import com.squareup.payment.tender.DefaultTenderProtoFactoryModule;
import com.squareup.print.receiptinfoprovider.NoBarcodeReceiptInfoProviderModule;
import com.squareup.printer.epson.EpsonPrinterNoOpModule;
import com.squareup.sdk.reader.anvil.ReaderSdk1AnvilLoggedInModule;
import com.squareup.sdk.reader.authorization.RealAuthorizationManager;
import com.squareup.settings.server.AccountStatusSettings;
import com.squareup.settings.server.passcode.PasscodeEnabledDefaultModule;
import com.squareup.settings.server.passcode.TransactionLockModeDefault;
import com.squareup.shared.i18n.Localizer;
import com.squareup.skipreceiptscreen.NoOpSkipReceiptScreenModule;
import com.squareup.tickets.NoTicketsModule;
import com.squareup.ui.ticket.api.NoOpenTicketsSettingsModule;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.ElementsIntoSet;

import io.reactivex.Observable;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import shadow.mortar.Scoped;

/**
 * Logged-in bindings for Reader SDK. Many features are bound to no-op implementations here.
 */
@Module(includes = {
    NoTicketsModule.class,
    PasscodeEnabledDefaultModule.class,
    DefaultTenderProtoFactoryModule.class,
    NoBarcodeReceiptInfoProviderModule.class,
    NoCogsModule.class,
    CheckoutLogModule.class,
    NoLoyaltySettingsModule.class,
    NoOpenTicketsSettingsModule.class,
    NoOpLoyaltyEventPublisherModule.class,
    NoOpMissedLoyaltyEnqueuerModule.class,
    NoOpSkipReceiptScreenModule.class,
    EpsonPrinterNoOpModule.class,
    ReaderSdk1AnvilLoggedInModule.class,
    RolodexModule.class
})
public abstract class ReaderSdkLoggedInModule {
  // Any request for CashDrawerShiftManagerForPayments resolves to the nested NoOp type, which
  // Dagger must be able to construct itself.
  @Binds abstract CashDrawerShiftManagerForPayments bindCashDrawerShiftManagerForPayments(
      CashDrawerShiftManagerForPayments.NoOp impl
  );

  // This binding covers only the @CatalogLocalizer-qualified Localizer; unqualified Localizer
  // requests are untouched by it.
  @Binds @CatalogLocalizer abstract Localizer provideLocalizer(NoLocalizer impl);

  // The method is unscoped, so Dagger calls it for each request and builds a new anonymous keeper
  // around the AccountStatusSettings it receives.
  @Provides static JailKeeper provideJailKeeper(final AccountStatusSettings accountStatusSettings) {
    return new JailKeeper() {
      // The state is fixed, so callers never observe any state other than READY from this keeper.
      @NotNull @Override public State getState() {
        return State.READY.INSTANCE;
      }

      @Override public void backgroundSync() {
        // Only refreshes the account status settings.
        accountStatusSettings.refresh();
      }

      // Runs the same refresh as backgroundSync, then returns READY whatever the refresh does.
      @NotNull @Override public State foregroundSync() {
        backgroundSync();
        return State.READY.INSTANCE;
      }

      // Emits a single true and completes, so subscribers always see the jail as unlocked.
      @NotNull @Override public Observable<Boolean> isJailUnlocked() {
        return Observable.just(true);
      }
    };
  }

  // Building the provider succeeds, but its first call throws UnsupportedOperationException, so
  // any path that asks for the jail screen fails at that point.
  @Provides static JailScreenProvider provideJailScreenProvider() {
    return () -> {
      throw new UnsupportedOperationException("Jail screen is not available.");
    };
  }

  // With @ElementsIntoSet, this one-element set is merged into the LoggedInScope-qualified
  // Set<Scoped> along with contributions from other modules, rather than replacing them.
  @Provides @ForScope(LoggedInScope.class) @ElementsIntoSet
  static Set<Scoped> provideForLoggedInSetScoped(RealAuthorizationManager
      authorizationManager) {
    return Collections.singleton(authorizationManager);
  }

  // Each call yields the empty list, so no extra bus services are contributed.
  @Provides static LoggedInScopeRunner.AdditionalBusServices provideAdditionalBusServices() {
    return Collections::emptyList;
  }

  // Requests for the default transaction lock mode resolve to the DoNotLockAfterEachSale variant.
  @Binds abstract TransactionLockModeDefault provideTransactionLockModeDefault(
      TransactionLockModeDefault.DoNotLockAfterEachSale doNotLockAfterEachSale
  );

}
