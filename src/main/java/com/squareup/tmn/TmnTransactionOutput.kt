/*
 * Models what a TMN transaction reports: a finished outcome, either a failure (network or card
 * reader) or a completion holding a TmnTransactionResult, or an AfterWriteNotify signal.
 */
package com.squareup.tmn

import com.squareup.cardreader.lcr.TmnTransactionResult

sealed class TmnTransactionOutput {
  /**
   * Each finished variant carries optional MiryoData, defaulting to null.
   */
  sealed class TransactionFinished(
    open val miryoData: MiryoData?
  ) : TmnTransactionOutput() {

    sealed class Failed(
      override open val miryoData: MiryoData?
    ) : TransactionFinished(miryoData) {
      data class NetworkError(
        override val miryoData: MiryoData? = null,
        val errorMessage: String
      ) : Failed(miryoData)

      data class CardReaderError(
        override val miryoData: MiryoData? = null
      ) : Failed(miryoData)
    }

    data class TmnCompletion(
      val tmnTransactionResult: TmnTransactionResult,
      override val miryoData: MiryoData? = null
    ) : TransactionFinished(miryoData)
  }

  object AfterWriteNotify : TmnTransactionOutput()
}
