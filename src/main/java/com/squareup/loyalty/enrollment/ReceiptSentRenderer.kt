/*
 * When receiptSent is non-null, shows receiptSentLayout with receiptSent as its title. When it is
 * null, sets the layout to gone and leaves the title untouched.
 */
package com.squareup.loyalty.enrollment

import android.view.ViewGroup
import android.widget.TextView
import com.squareup.util.Views

fun renderReceiptSent(
  receiptSent: String?,
  receiptSentLayout: ViewGroup,
  receiptSentTitle: TextView
) {
  if (receiptSent != null) {
    Views.setVisible(receiptSentLayout)
    receiptSentTitle.text = receiptSent
  } else {
    Views.setGone(receiptSentLayout)
  }
}
