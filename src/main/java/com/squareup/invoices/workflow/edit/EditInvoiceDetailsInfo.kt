/*
 * Bundles an invoice's title, id and message into one parcelable value for the details screens.
 */
package com.squareup.invoices.workflow.edit

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class EditInvoiceDetailsInfo(
  val title: String,
  val id: String,
  val message: String
) : Parcelable
