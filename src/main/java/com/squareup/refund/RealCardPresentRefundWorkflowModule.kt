/*
 * Dagger bindings that give anything injecting the refund workflow, runner or event interfaces the
 * matching Real implementations or the event channel.
 */
package com.squareup.refund

import dagger.Binds
import dagger.Module

@Module
abstract class RealCardPresentRefundWorkflowModule {

  @Binds abstract fun provideCardPresentWorkflow(
    workflow: RealCardPresentRefundWorkflow
  ): CardPresentRefundWorkflow

  @Binds abstract fun provideCardPresentWorkflowRunner(
    runner: RealCardPresentRefundWorkflowRunner
  ): CardPresentRefundWorkflowRunner

  /**
   * Requests for CardPresentRefundEvents receive the CardPresentRefundEventChannel, which must
   * itself be injectable.
   */
  @Binds
  abstract fun bindCardPresentEventChannel(
    eventChannel: CardPresentRefundEventChannel
  ): CardPresentRefundEvents
}
