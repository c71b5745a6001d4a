/*
 * Ends buyer checkout by handing the reader issue request to the parent as an ExitWithReaderIssue
 * output, leaving the state untouched.
 */
package com.squareup.buyercheckout

import com.squareup.cardreader.ui.api.ReaderIssueScreenRequest
import com.squareup.tenderpayment.TenderPaymentOutput
import shadow.com.squareup.workflow.WorkflowAction

class ReaderIssueAction(
  private val name: String,
  private val issue: ReaderIssueScreenRequest
) : WorkflowAction<BuyerCheckoutState, TenderPaymentOutput> {
  /**
   * Name plus identity hash, so same-named instances print distinctly.
   */
  override fun toString(): String = "WorkflowAction($name)@${hashCode()}"

  override fun WorkflowAction.Updater<BuyerCheckoutState, TenderPaymentOutput>.apply() {
    setOutput(TenderPaymentOutput.ExitWithReaderIssue(issue))
  }
}
