/*
 * Maps POS messages to the card reader's native user interaction feature, which here only supports
 * asking the reader to identify itself. InitializeUserInteractionFeature creates the native
 * handle, and Identify then uses it. resetIfInitilized terminates and frees the handle if one was
 * created. Unlike the other reader features, no callback object is registered and nothing is
 * pushed to the POS sender.
 */
package com.squareup.cardreader

import com.squareup.cardreader.ReaderMessage.ReaderInput.UserInteractionFeatureMessage
import com.squareup.cardreader.ReaderMessage.ReaderInput.UserInteractionFeatureMessage.Identify
import com.squareup.cardreader.ReaderMessage.ReaderInput.UserInteractionFeatureMessage.InitializeUserInteractionFeature
import com.squareup.cardreader.ReaderMessage.ReaderOutput
import com.squareup.cardreader.ReaderMessage.ReaderOutput.Success
import com.squareup.cardreader.ReaderMessage.ReaderOutput.UserInteractionFeatureOutput
import com.squareup.cardreader.lcr.CrUserInteractionResult
import com.squareup.cardreader.lcr.SWIGTYPE_p_cr_user_interaction_t
import com.squareup.cardreader.lcr.UserInteractionFeatureNative.cr_user_interaction_free
import com.squareup.cardreader.lcr.UserInteractionFeatureNative.cr_user_interaction_identify_reader
import com.squareup.cardreader.lcr.UserInteractionFeatureNative.cr_user_interaction_term
import com.squareup.cardreader.lcr.UserInteractionFeatureNative.user_interaction_initialize

class UserInteractionFeatureV2(
  private val posSender: SendsToPos<UserInteractionFeatureOutput>,
  private val cardreaderProvider: CardreaderPointerProvider
) : CanReset, ReaderMessageHandler<UserInteractionFeatureMessage, Unit, ReaderOutput> {

  /**
   * Filled by initialize; identify before initialization throws
   * UninitializedPropertyAccessException.
   */
  lateinit var featurePointer: SWIGTYPE_p_cr_user_interaction_t

  override fun handleMessage(
    message: UserInteractionFeatureMessage,
    context: Unit?
  ): ReaderOutput {
    // Messages are compared with == against the two singleton messages, and anything else is
    // ignored. Success wrapping the message is returned whatever the native result.
    if (message == InitializeUserInteractionFeature) {
      initialize()
    } else if (message == Identify) {
      identify()
    }
    return Success(message)
  }

  private fun initialize() {
    val cardreader = cardreaderProvider.cardreaderPointer()
    // Only the card reader pointer is passed, with no callback target.
    featurePointer = user_interaction_initialize(cardreader)
  }

  override fun resetIfInitilized() {
    // The handle is terminated first and then freed, only if initialize has run.
    if (::featurePointer.isInitialized) {
      cr_user_interaction_term(featurePointer)
      cr_user_interaction_free(featurePointer)
    }
  }

  /**
   * The CrUserInteractionResult is returned to handleMessage, which discards it.
   */
  private fun identify(): CrUserInteractionResult =
    cr_user_interaction_identify_reader(featurePointer)
}
