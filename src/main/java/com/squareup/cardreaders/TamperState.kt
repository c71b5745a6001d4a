package com.squareup.cardreaders

/**
 * Holds the tamper status of a card reader.
 */
sealed class TamperState {
  /** The card reader is not tampered. */
  object NotTampered : TamperState()

  /** The card reader is tampered. */
  sealed class Tampered : TamperState() {
    /** Card reader is tampered, and no strings from the server are available. */
    object TamperedUseDefaultStrings : Tampered()

    /**
     * Card reader is tampered, with server strings.
     *
     * @param messageTitle Title string.
     * @param messageDescription Description.
     * @param warrantyUrl URL to warranty statement.
     */
    data class TamperedWithServerStrings(
        val messageTitle: String,
        val messageDescription: String,
        val warrantyUrl: String
    ) : Tampered()
  }
}
