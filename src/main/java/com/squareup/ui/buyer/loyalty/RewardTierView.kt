/*
 * Shows one loyalty reward tier as two text views, a points amount and a tier description. Both
 * are looked up lazily among this view's children, so they must exist by the first call.
 * setRewardData fills both and returns this view for chaining, and setTextColor tints both.
 */
package com.squareup.ui.buyer.loyalty

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import com.squareup.sdk.reader.api.R
import com.squareup.util.Views
import com.squareup.widgets.MessageView

class RewardTierView(
  context: Context,
  attrs: AttributeSet?
) : LinearLayout(context, attrs) {

  private val pointsAmount by lazy { Views.findById<MessageView>(this, R.id.points_amount) }
  private val tierDescription by lazy { Views.findById<MessageView>(this, R.id.tier_desc) }

  fun setRewardData(
    pointsText: String,
    tierText: String
  ): RewardTierView {
    pointsAmount.text = pointsText
    tierDescription.text = tierText
    // Each call keeps the description to one line, cut off with a trailing ellipsis when it is too
    // long.
    tierDescription.textView.setSingleLine()
    tierDescription.textView.ellipsize = TextUtils.TruncateAt.END
    return this
  }

  fun setTextColor(@ColorInt textColor: Int) {
    pointsAmount.setTextColor(textColor)
    tierDescription.setTextColor(textColor)
  }
}
