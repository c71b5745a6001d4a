/*
 * Starts the issue-refund flow for the transaction shown in the activity applet, with one instance
 * per activity applet scope. Both public entry points lead into one private method, which picks
 * where the bill comes from using the enhanced-transaction-search flag. With the flag on, the
 * selected transaction's backing transaction is converted to a bill history. With it off, the bill
 * is looked up by the current bill's id in the legacy transaction history.
 */
package com.squareup.ui.activity;

import androidx.annotation.Nullable;

import com.squareup.activity.CurrentBill;
import com.squareup.activity.LegacyTransactionsHistory;
import com.squareup.activity.SelectedTransaction;
import com.squareup.dagger.SingleIn;
import com.squareup.settings.server.Features;
import com.squareup.ui.main.RegisterTreeKey;

import javax.inject.Inject;

import shadow.flow.Flow;

import static com.squareup.activity.TransactionHistories.asBillHistory;
import static com.squareup.settings.server.Features.Feature.ENHANCED_TRANSACTION_SEARCH;
import static com.squareup.util.Preconditions.nonNull;

@SingleIn(ActivityAppletScope.class)
public class ActivityIssueRefundStarter {

  private final Features features;
  private final Flow flow;
  private final SelectedTransaction selectedTransaction;
  private final CurrentBill currentBill;
  private final LegacyTransactionsHistory transactionsHistory;

  @Inject ActivityIssueRefundStarter(Features features,
      Flow flow,
      SelectedTransaction selectedTransaction,
      CurrentBill currentBill,
      LegacyTransactionsHistory transactionsHistory) {
    this.features = features;
    this.flow = flow;
    this.selectedTransaction = selectedTransaction;
    this.currentBill = currentBill;
    this.transactionsHistory = transactionsHistory;
  }

  /** Starts the issue refund flow. */
  public void showFirstIssueRefundScreen(RegisterTreeKey nextRegisterKey, @Nullable String orderId) {
    // Forwards the caller's order id, which may be null, unchanged to the shared private path.
    showStartRefundScreen(nextRegisterKey, orderId);
  }

  public void showStartRefundScreen(RegisterTreeKey nextRegisterKey) {
    // Same path as the two-argument entry point, with orderId left null.
    showStartRefundScreen(nextRegisterKey, null);
  }

  private void showStartRefundScreen(
      RegisterTreeKey nextRegisterKey, @Nullable final String orderId) {
    // With the flag on, nonNull fails if no backing transaction is selected. The chosen bill,
    // order id, next key, flow and a fixed true argument are all passed on to
    // IssueRefundScopeRunner.
    IssueRefundScopeRunner.startIssueRefundFlow(features.isEnabled(ENHANCED_TRANSACTION_SEARCH)
            ? asBillHistory(nonNull(selectedTransaction.getBackingTransaction()))
            : transactionsHistory.getBill(currentBill.getId()), orderId, nextRegisterKey,
        flow, true);
  }
}
