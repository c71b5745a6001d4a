/*
 * Holds the write-notify data and transaction id for starting Miryo.
 */
package com.squareup.tmn

data class MiryoData(val afterWriteNotifyData: RealTmnTransactionWorkflow.AfterWriteNotifyData, val miryoTransactionId: String)
