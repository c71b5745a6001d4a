/*
 * Dagger module that binds emoney workflow interfaces to their Real implementations and adds
 * emoney contributions to multibound sets. Every method is abstract @Binds, so Dagger aliases the
 * interface to the implementation without any code in this module.
 */
package com.squareup.checkoutflow.emoney;

import com.squareup.checkoutflow.emoney.brandselection.EmoneyBrandSelectionWorkflow;
import com.squareup.checkoutflow.emoney.brandselection.RealEmoneyBrandSelectionWorkflow;
import com.squareup.checkoutflow.emoney.checkbalance.EmoneyCheckBalanceWorkflow;
import com.squareup.checkoutflow.emoney.checkbalance.RealEmoneyCheckBalanceWorkflow;
import com.squareup.checkoutflow.emoney.miryo.EmoneyMiryoWorkflow;
import com.squareup.checkoutflow.emoney.miryo.RealEmoneyMiryoWorkflow;
import com.squareup.checkoutflow.emoney.paymentprocessing.EmoneyPaymentProcessingWorkflow;
import com.squareup.checkoutflow.emoney.paymentprocessing.RealEmoneyPaymentProcessingWorkflow;
import com.squareup.checkoutflow.selecttender.tenderoption.TenderOptionFactory;
import com.squareup.dagger.ActivityScope;
import com.squareup.dagger.ForScope;
import com.squareup.ui.buyer.ForBuyer;

import dagger.Binds;
import dagger.multibindings.IntoSet;

import shadow.com.squareup.workflow.WorkflowViewFactory;

@dagger.Module
public abstract class EmoneyWorkflowModule {
  /**
   * The same EmoneyViewFactory is added to two separate view factory sets, this one qualified for
   * the activity scope and the next one for the buyer.
   */
  @Binds @IntoSet @ForScope(ActivityScope.class)
  abstract WorkflowViewFactory bindEmoneyIntoMainActivity(EmoneyViewFactory emoneyViewFactory);

  @Binds @IntoSet @ForBuyer
  abstract WorkflowViewFactory bindEmoneyIntoBuyer(EmoneyViewFactory emoneyViewFactory);

  /**
   * Adds the emoney tender option factory to the activity-scoped set of checkout tender option
   * factories; it is bound through the EmoneyTenderOptionFactory interface, which is in turn
   * aliased below.
   */
  @Binds @IntoSet @ForScope(ActivityScope.class)
  abstract TenderOptionFactory bindEmoneyIntoCheckoutflowTenderOptionFactories(
      EmoneyTenderOptionFactory factory
  );

  @Binds abstract EmoneyWorkflow provideEmoneyWorkflow(RealEmoneyWorkflow realEmoneyWorkflow);

  @Binds abstract EmoneyCheckBalanceWorkflow provideEmoneyCheckBalanceWorkflow(
      RealEmoneyCheckBalanceWorkflow real
  );

  @Binds abstract EmoneyMiryoWorkflow provideEmoneyMiryoWorkflow(
      RealEmoneyMiryoWorkflow realEmoneyMiryoWorkflow
  );

  @Binds abstract EmoneyBrandSelectionWorkflow provideEmoneyBrandSelectionWorkflow(
      RealEmoneyBrandSelectionWorkflow realEmoneyBrandSelectionWorkflow
  );

  @Binds abstract EmoneyPaymentProcessingWorkflow provideEmoneyPaymentProcessingWorkflow(
      RealEmoneyPaymentProcessingWorkflow realEmoneyPaymentProcessingWorkflow
  );

  /**
   * Binding the interface here lets the set contribution above receive
   * RealEmoneyTenderOptionFactory through EmoneyTenderOptionFactory.
   */
  @Binds abstract EmoneyTenderOptionFactory provideEmoneyTenderOptionFactory(
      RealEmoneyTenderOptionFactory realEmoneyTenderOptionFactory
  );
}
