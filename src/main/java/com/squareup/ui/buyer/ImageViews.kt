/*
 * Shows an ImageView and starts a Picasso load into it only once the view is measured, then runs
 * onSuccess.
 */
package com.squareup.ui.buyer

import android.view.View
import android.widget.ImageView
import com.squareup.util.OnMeasuredCallback
import com.squareup.util.Views
import shadow.com.squareup.picasso.Callback
import shadow.com.squareup.picasso.RequestCreator

fun ImageView.loadAfterMeasure(
  requestCreator: RequestCreator?,
  onSuccess: () -> Unit
) {
  // A null request leaves the view untouched, visibility included.
  requestCreator ?: return
  visibility = View.VISIBLE
  Views.waitForMeasure(this, object : OnMeasuredCallback {
    override fun onMeasured(
      view: View,
      width: Int,
      height: Int
    ) {
      requestCreator.into(this@loadAfterMeasure, object : Callback {
        override fun onSuccess() = onSuccess.invoke()
        // On a failed load onSuccess is skipped.
        override fun onError() {}
      })
    }
  })
}
