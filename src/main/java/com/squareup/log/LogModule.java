/*
 * Registers logging-related bindings with Dagger: it adds crash loggers to the set of
 * CrashMetadata.Client entries, adds app-scope Scoped hooks, and computes the Mortar scope
 * hierarchy text that the crash logger reads lazily. One hook subscribes the crash reporter to
 * user identifier changes for the life of the app scope, and the Prod submodule exposes the crash
 * reporter as a breadcrumb logger.
 */
package com.squareup.log;

import com.squareup.crash.CrashMetadata;
import com.squareup.crash.CrashReporter;
import com.squareup.crash.CrashUserIdentifierRelay;
import com.squareup.crash.MortarScopeHierarchy;
import com.squareup.crash.internal.CrashBreadcrumbLogger;
import com.squareup.dagger.AppScope;
import com.squareup.dagger.ForScope;
import com.squareup.log.touch.ActivityTouchEventsInterceptor;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoSet;

import shadow.com.squareup.mortar.AppContextWrapper;
import shadow.com.squareup.mortar.MortarScopes;
import shadow.mortar.MortarScope;
import shadow.mortar.MortarScopeDevHelper;
import shadow.mortar.Scoped;

/**
 * Establishes bindings for Logging application components, multibinding
 * {@link CrashMetadata.Client} instances.
 */
@dagger.Module
public abstract class LogModule {

  /**
   * Unscoped, so each request recomputes the text and reflects the scope tree at the moment it is
   * read; if no scope is registered on the app context, it returns the fixed text shown.
   */
  @Provides @MortarScopeHierarchy static String provideMortarScopeHierarchy() {
    MortarScope scope = MortarScope.getScope(AppContextWrapper.appContext());
    return scope == null
        ? "Mortar Hierarchy: null"
        : MortarScopeDevHelper.scopeHierarchyToString(scope);
  }

  @Binds @IntoSet abstract CrashMetadata.Client bindAppStartCrashLogger(AppStartCrashLogger logger);

  @Binds @IntoSet abstract CrashMetadata.Client bindCrashReportingLogger(CrashReportingLogger logger);

  @ForScope(AppScope.class) @Binds @IntoSet abstract Scoped provideTouchSpy(ActivityTouchEventsInterceptor interceptor);

  /**
   * Each new user identifier from the relay is forwarded to the reporter while the app scope is
   * active.
   */
  @ForScope(AppScope.class) @Provides @IntoSet static Scoped crashUserIdentifierRelay(
      CrashUserIdentifierRelay relay,
      CrashReporter reporter) {
    return new Scoped() {
      @Override public void onEnterScope(MortarScope scope) {
        // The subscription is tied to the scope, so it is disposed when the scope exits and no
        // further identifiers reach the reporter.
        MortarScopes.disposeOnExit(scope, relay.getUserIdentifier().subscribe(reporter::setUserIdentifier));
      }

      // Left empty because cleanup was already registered through disposeOnExit on entry.
      @Override public void onExitScope() {

      }
    };
  }

  @dagger.Module
  public static abstract class Prod {
    @Provides static CrashBreadcrumbLogger provideCrashBreadcrumbLogger(CrashReporter reporter) {
      // The cast requires the bound CrashReporter to be a BugsnagCrashReporter; any other
      // implementation throws a ClassCastException when this binding is resolved.
      return (BugsnagCrashReporter) reporter;
    }
  }

}
