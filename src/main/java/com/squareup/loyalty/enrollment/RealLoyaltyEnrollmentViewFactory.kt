/*
 * Builds the loyalty enrollment view factory by passing bindings to AbstractWorkflowViewFactory.
 * There are five layout-runner bindings, each built from its injected Factory, plus one dialog
 * binding that creates LoyaltySentStatusDialog through LoyaltySentStatusDialogFactory. Together
 * they cover the body screens and the sent-status dialog that RealLoyaltyEnrollmentWorkflow
 * renders.
 */
package com.squareup.loyalty.enrollment

import javax.inject.Inject
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory

class RealLoyaltyEnrollmentViewFactory
/**
 * Each injected Factory is used only to build its matching Binding. The constructor's parameter
 * order does not have to match the order of the bindings below.
 */
@Inject constructor(
  loyaltyEnrollmentLayoutRunnerFactory: LoyaltyEnrollmentEntryLayoutRunner.Factory,
  loyaltyEnrolledStatusLayoutRunner: LoyaltyEnrolledStatusLayoutRunner.Factory,
  loyaltyNoThanksLayoutRunnerFactory: LoyaltyNoThanksLayoutRunner.Factory,
  loyaltyZeroPointEnrollmentLayoutRunner: LoyaltyZeroPointEnrollmentLayoutRunner.Factory,
  waitingForLoyaltyLayoutRunnerFactory: WaitingForLoyaltyLayoutRunner.Factory
) : AbstractWorkflowViewFactory(
    WaitingForLoyaltyLayoutRunner.Binding(
        waitingForLoyaltyLayoutRunnerFactory
    ),
    LoyaltyEnrollmentEntryLayoutRunner.Binding(
        loyaltyEnrollmentLayoutRunnerFactory
    ),
    LoyaltyZeroPointEnrollmentLayoutRunner.Binding(
        loyaltyZeroPointEnrollmentLayoutRunner
    ),
    LoyaltyEnrolledStatusLayoutRunner.Binding(
        loyaltyEnrolledStatusLayoutRunner
    ),
    LoyaltyNoThanksLayoutRunner.Binding(
        loyaltyNoThanksLayoutRunnerFactory
    ),
    AbstractWorkflowViewFactory.bindDialog(
        LoyaltySentStatusDialog::class,
        ::LoyaltySentStatusDialogFactory
    )
), LoyaltyEnrollmentViewFactory
