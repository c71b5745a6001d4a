package com.squareup.cdx.blepairing

import com.squareup.cardreaders.CardreaderIdentifier.BleCardreaderIdentifier
import shadow.com.squareup.workflow.legacy.V2Screen

/**
 * PairingScreen contains both the "Start Pairing" screen and
 * the "Select Reader" screen.
 */
internal data class PairingScreen(
  val content: Content,
) : V2Screen {
  /**
   * Back and pairing-help callbacks live on the base class so either screen's content can wire
   * them without checking its subtype; each subclass overrides them and passes the same lambdas to
   * the constructor.
   */
  sealed class Content(
    open val onBackClicked: () -> Unit,
    open val onPairingHelpClicked: () -> Unit,
  ) {
    /** Content that asks the user to "Start Pairing". */
    data class StartPairingContent(
      override val onBackClicked: () -> Unit,
      override val onPairingHelpClicked: () -> Unit,
    ) : Content(onBackClicked, onPairingHelpClicked)

    /** Content listing the readers found, for the user to pick one. */
    data class SelectReaderContent(
      val bleCardreaderIdentifierList: List<BleCardreaderIdentifier>,
      val onReaderClick: (BleCardreaderIdentifier) -> Unit,
      override val onBackClicked: () -> Unit,
      override val onPairingHelpClicked: () -> Unit,
    ) : Content(onBackClicked, onPairingHelpClicked)
  }
}
