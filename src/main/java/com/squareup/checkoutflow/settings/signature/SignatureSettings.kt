/*
 * Holds eight plain Boolean signature settings; opting in to skip small-payment signatures and
 * being allowed to are separate flags, with no check linking them.
 */
package com.squareup.checkoutflow.settings.signature

data class SignatureSettings(
  val merchantAlwaysSkipSignature: Boolean,
  val merchantOptedInToSkipSignaturesForSmallPayments: Boolean,
  val usePaperSignature: Boolean,
  val forPaperSignatureAlwaysPrintCustomerCopy: Boolean,
  val forPaperSignatureQuickTipReceipt: Boolean,
  val merchantIsAllowedToSkipSignaturesForSmallPayments: Boolean,
  val forPaperSignaturePrintAdditionalAuthSlip: Boolean,
  val forPaperSignaturePrintItemizedAuthSlip: Boolean
)
