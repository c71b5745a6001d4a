/*
 * Starts the buyer-facing part of checkout for one activity and tracks whether it is showing. Each
 * entry point first tells apiTransactionController and buyerFlowEventNotifier that the buyer flow
 * has started. It then changes the Flow history in one of three ways: replacing it with a new
 * stack, building on the current history through a CalculatedKey, or replacing only the top
 * screen. Two flags are shared state: isInBuyerFlow follows the next screen of the main container,
 * and isInTransitionToBuyerFlow is set by most start methods and cleared when a container
 * traversal completes. Both flags change only after onEnterScope has subscribed.
 */
package com.squareup.ui.buyer;

import com.squareup.api.ApiTransactionController;
import com.squareup.cardreader.CardReaderId;
import com.squareup.checkoutflow.selecttender.tenderoption.EmoneyBrand;
import com.squareup.container.CalculatedKey;
import com.squareup.container.Command;
import com.squareup.container.ContainerTreeKey;
import com.squareup.container.Flows;
import com.squareup.dagger.ActivityScope;
import com.squareup.dagger.SingleIn;
import com.squareup.externalpayments.paywithsquarecash.paymentauth.PreparedCashAppPayment;
import com.squareup.payment.BillPayment;
import com.squareup.protos.common.Money;
import com.squareup.securetouch.CurrentSecureTouchMode;
import com.squareup.securetouch.RealSecureTouchWorkflowRunner;
import com.squareup.securetouch.SecureTouchInput;
import com.squareup.securetouch.SecureTouchPinRequestData;
import com.squareup.ui.buyer.cashapp.PayWithCashAppAuthBootstrapScreen;
import com.squareup.ui.buyer.emoney.EmoneyPaymentProcessingBootstrapScreen;
import com.squareup.ui.buyer.emv.EmvScope;
import com.squareup.ui.buyer.emv.authorizing.EmvAuthorizingScreen;
import com.squareup.ui.buyer.emv.preparing.PreparingPaymentScreen;
import com.squareup.ui.main.Home;
import com.squareup.ui.main.HomeKt;
import com.squareup.ui.main.PosContainer;
import com.squareup.ui.main.PosContainers;

import dagger.Lazy;

import javax.inject.Inject;

import shadow.com.squareup.mortar.MortarScopes;
import shadow.flow.Direction;
import shadow.flow.Flow;
import shadow.flow.History;
import shadow.mortar.MortarScope;
import shadow.mortar.Scoped;

/**
 * One instance per activity scope, so the flags describe that activity's container.
 */
@SingleIn(ActivityScope.class)
public class RealBuyerFlowStarter implements Scoped, BuyerFlowStarter {
  private final ApiTransactionController apiTransactionController;
  private final BuyerFlowEventNotifier buyerFlowEventNotifier;
  private final Home home;
  private final BuyerWorkflow buyerWorkflow;
  private final PosContainer mainContainer;
  private final CurrentSecureTouchMode currentSecureTouchMode;
  /**
   * Lazy, so the Flow is fetched only when a method actually navigates, not at injection time.
   */
  private final Lazy<Flow> flow;

  /**
   * Set from the key of each screen the main container is about to show, true when that key is
   * inside BuyerScope.
   */
  private boolean isInBuyerFlow = false;
  /**
   * True from a start call until the next traversal finishes; it covers the window before
   * isInBuyerFlow catches up.
   */
  private boolean isInTransitionToBuyerFlow = false;

  @Inject RealBuyerFlowStarter(
      ApiTransactionController apiTransactionController,
      BuyerFlowEventNotifier buyerFlowEventNotifier,
      Home home,
      Lazy<Flow> flow,
      BuyerWorkflow buyerWorkflow,
      PosContainer mainContainer,
      CurrentSecureTouchMode currentSecureTouchMode) {
    this.apiTransactionController = apiTransactionController;
    this.buyerFlowEventNotifier = buyerFlowEventNotifier;
    this.home = home;
    this.flow = flow;
    this.buyerWorkflow = buyerWorkflow;
    this.mainContainer = mainContainer;
    this.currentSecureTouchMode = currentSecureTouchMode;
  }

  @Override public void onEnterScope(MortarScope scope) {
    // Subscriptions are disposed when the scope exits; before onEnterScope runs, isInBuyerFlow
    // stays false whatever is on screen.
    MortarScopes.disposeOnExit(scope,
        PosContainers.nextScreen(mainContainer)
            .subscribe(key -> isInBuyerFlow = key.isInScopeOf(BuyerScope.class))
    );
    // Any completed traversal clears the flag, whether or not it ended in a buyer screen.
    MortarScopes.disposeOnExit(scope,
        mainContainer.topOfTraversalCompleting()
            .subscribe(key -> isInTransitionToBuyerFlow = false)
    );
  }

  /**
   * Reflects the screen the container is heading to, so it can turn true before that screen has
   * finished appearing.
   */
  @Override public boolean isShowing() {
    return isInBuyerFlow;
  }

  @Override public boolean isInTransitionToBuyerFlow() {
    return isInTransitionToBuyerFlow;
  }

  /**
   * Checks only the key passed in, not the current screen.
   */
  @Override public boolean isInBuyerScope(ContainerTreeKey containerKey) {
    return containerKey.isInScopeOf(BuyerScope.class);
  }

  /**
   * Nothing to release here, since both subscriptions were registered with disposeOnExit.
   */
  @Override public void onExitScope() {
  }

  /**
   * Fresh BuyerScope with no recreation and unhandled payment input, which leads to the last
   * branch of the private startBuyerFlow when the new scope requests no PIN.
   */
  @Override public void startBuyerFlow() {
    startBuyerFlow(/* recreatingSellerFlow = */ false,
        BuyerScope.create(), /* paymentInputHandled = */false);
  }

  /**
   * Always takes the recreating branch, so the buyer screen is pushed on top of a history built
   * from home instead of replacing the stack.
   */
  @Override public void startBuyerFlowRecreatingSellerFlow(boolean paymentInputHandled) {
    startBuyerFlow(/* recreatingSellerFlow = */ true,
        BuyerScope.create(), paymentInputHandled);
  }

  /**
   * Scope built from the PIN request; when it marks a PIN as requested, the private method opens
   * on the PIN pad instead of the first buyer screen.
   */
  @Override public void startBuyerFlow(ContactlessPinRequest pinRequest) {
    startBuyerFlow(/* recreatingSellerFlow = */ false, BuyerScope.fromContactlessPin(pinRequest),
        /* paymentInputHandled = */false);
  }

  @Override public void startBuyerFlowForHardwarePinRequest(
      CardReaderId cardReaderId,
      SecureTouchPinRequestData pinRequestData) {
    // This path does its own bookkeeping instead of calling the private startBuyerFlow, because it
    // needs a two-screen stack under an EmvScope tied to the given reader.
    BuyerScope buyerScope = BuyerScope.create();
    isInTransitionToBuyerFlow = true;
    apiTransactionController.buyerFlowStarted();
    buyerFlowEventNotifier.buyerFlowStarted();
    History.Builder builder = History.emptyBuilder();
    EmvScope emvScope = new EmvScope(buyerScope, cardReaderId, false);
    // Pushed first so it sits below the secure touch screen; going back from PIN entry returns to
    // authorizing instead of leaving the flow.
    builder.push(new EmvAuthorizingScreen(emvScope, /* paymentInputHandled= */ false));
    builder.push(new RealSecureTouchWorkflowRunner.SecureTouchBootstrapScreen(emvScope,
        new SecureTouchInput(pinRequestData.getPinEntryState(),
            currentSecureTouchMode.getSecureTouchMode())));
    // Replaces the whole history, so no seller screens remain underneath.
    flow.get().setHistory(builder.build(), Direction.FORWARD);
  }

  @Override
  public void startEmoneyBuyerFlow(BillPayment billPayment, Money moneyAmount,
      EmoneyBrand emoneyBrand) {
    isInTransitionToBuyerFlow = true;
    apiTransactionController.buyerFlowStarted();
    buyerFlowEventNotifier.buyerFlowStarted();
    // The CalculatedKey defers building the history until Flow supplies the current one, which
    // buildUpon then extends from home before the e-money screen is pushed.
    flow.get().set(new CalculatedKey("startEmoneyBuyerFlow", history -> {
      History.Builder newHistory = HomeKt.buildUpon(home, history);
      newHistory.push(new EmoneyPaymentProcessingBootstrapScreen(BuyerScope.create(), billPayment,
          moneyAmount, emoneyBrand));
      return Command.setHistory(newHistory.build(), Direction.FORWARD);
    }));
  }

  @Override
  public void startCashAppPaymentBuyerFlow(PreparedCashAppPayment preparedPayment) {
    isInTransitionToBuyerFlow = true;
    apiTransactionController.buyerFlowStarted();
    buyerFlowEventNotifier.buyerFlowStarted();
    // Same pattern as the e-money path, with the Cash App bootstrap screen on top of the history
    // built from home.
    flow.get().set(new CalculatedKey("startCashAppBuyerFlow", history -> {
      History.Builder newHistory = HomeKt.buildUpon(home, history);
      newHistory.push(new PayWithCashAppAuthBootstrapScreen(BuyerScope.create(), preparedPayment));
      return Command.setHistory(newHistory.build(), Direction.FORWARD);
    }));
  }

  /**
   * Order of checks matters: recreatingSellerFlow wins even if the scope requests a PIN, so a
   * recreated flow with a PIN request still opens on the first screen from getFirstScreen.
   */
  private void startBuyerFlow(
      boolean recreatingSellerFlow,
      final BuyerScope buyerScope,
      boolean paymentInputHandled) {
    isInTransitionToBuyerFlow = true;
    apiTransactionController.buyerFlowStarted();
    buyerFlowEventNotifier.buyerFlowStarted();
    if (recreatingSellerFlow) {
      flow.get().set(new CalculatedKey("startBuyerFlow-recreateSellerFlow", history -> {
        History.Builder newHistory = HomeKt.buildUpon(home, history);
        newHistory.push(buyerWorkflow.getFirstScreen(buyerScope, paymentInputHandled));
        return Command.setHistory(newHistory.build(), Direction.FORWARD);
      }));
    } else if (buyerScope.pinRequest.pinRequested) {
      History.Builder builder = History.emptyBuilder();
      ContainerTreeKey pinPad = buyerWorkflow.getPinPadDialog(buyerScope);
      // The cast relies on getPinPadDialog returning a key whose parent is an EmvScope; any other
      // parent throws ClassCastException here.
      EmvScope emvScope = (EmvScope) pinPad.getParentKey();
      // This path skips over the EMV screens, so the EMV authorizing screen is pushed in history
      // before the PIN pad.
      builder.push(new EmvAuthorizingScreen(emvScope, false));
      builder.push(pinPad);
      flow.get().setHistory(builder.build(), Direction.FORWARD);
    } else {
      // Single-entry history: the first buyer screen becomes the only screen, dropping the seller
      // history.
      ContainerTreeKey firstScreen = buyerWorkflow.getFirstScreen(buyerScope, paymentInputHandled);
      flow.get().setHistory(History.single(firstScreen), Direction.FORWARD);
    }
  }

  /**
   * Unlike the start methods, this leaves isInTransitionToBuyerFlow unchanged and swaps only the
   * top screen, keeping the screens below it.
   */
  @Override public void goToPreparingPaymentScreen(CardReaderId cardReaderId) {
    apiTransactionController.buyerFlowStarted();
    buyerFlowEventNotifier.buyerFlowStarted();
    EmvScope emvScope = new EmvScope(BuyerScope.create(), cardReaderId, false);
    final ContainerTreeKey preparingPaymentScreen = new PreparingPaymentScreen(emvScope);
    replaceTo(preparingPaymentScreen);
  }

  @Override public void goToEmvAuthorizingScreen(CardReaderId cardReaderId) {
    apiTransactionController.buyerFlowStarted();
    buyerFlowEventNotifier.buyerFlowStarted();
    // Passes true both to the EmvScope and to the screen, where the preparing path passes false;
    // the local name preparingPaymentScreen here actually holds an EmvAuthorizingScreen.
    EmvScope emvScope = new EmvScope(BuyerScope.create(), cardReaderId, true);
    final ContainerTreeKey preparingPaymentScreen = new EmvAuthorizingScreen(emvScope, true);
    replaceTo(preparingPaymentScreen);
  }

  private void replaceTo(final ContainerTreeKey replacementKey) {
    // Direction.REPLACE swaps the top key in place; the rest of the history stays as it was.
    Flows.replaceTop(flow.get(), replacementKey, Direction.REPLACE);
  }
}
