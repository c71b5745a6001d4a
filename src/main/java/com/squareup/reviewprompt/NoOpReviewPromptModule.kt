/*
 * Dagger module that binds each of four review-prompt interfaces to a concrete class built by
 * constructor injection; @Binds adds no wrapper, so a request for an interface resolves straight
 * to that class.
 */
package com.squareup.reviewprompt

import dagger.Binds
import dagger.Module

@Module
abstract class NoOpReviewPromptModule {
  @Binds
  abstract fun bindReviewPromptWorkflow(workflow: NoOpReviewPromptWorkflow): ReviewPromptWorkflow

  @Binds
  abstract fun bindReviewPromptAnalytics(
    analytics: NoOpReviewPromptAnalytics
  ): ReviewPromptAnalytics

  @Binds
  abstract fun bindReviewPromptEventPublisher(
    publisher: NoOpReviewPromptEventPublisher
  ): ReviewPromptEventPublisher

  @Binds
  abstract fun bindReviewConditionsChecker(
    checker: NoOpReviewConditionsChecker
  ): ReviewConditionsChecker
}
