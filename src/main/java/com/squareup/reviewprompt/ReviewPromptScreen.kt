package com.squareup.reviewprompt

import shadow.com.squareup.workflow.legacy.V2Screen

/**
 * A screen which prompts the user with an option to review,
 * if certain conditions in user's history are satisfied.
 *
 * @param title Prompt text.
 * @param onRateNowClicked Called when the user wants to proceed with review.
 * @param onNotNowClicked Called when the user declines the prompt.
 */
data class ReviewPromptScreen(
  val title: CharSequence,
  val onRateNowClicked: () -> Unit,
  val onNotNowClicked: () -> Unit
) : V2Screen
