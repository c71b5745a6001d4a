package com.squareup.balance.core.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import com.squareup.balance.core.views.cardpreview.SquareCardPreview
import com.squareup.debounce.DebouncedOnClickListener
import com.squareup.noho.NohoButton
import com.squareup.sdk.reader.api.R
import com.squareup.util.setVisible

/**
 * A Square Card preview wrapped in an elevated card View with a close button
 * and a primary action [NohoButton].
 *
 * The underlying Square Card is fixed with sample values and not meant to be customized.
 */
class SquareCardForUpsell @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  private val closeButton: ImageButton
  private val actionButton: NohoButton

  init {
    // Inflating attaches the layout to this view, so it must run before the findViewById calls
    // below.
    View.inflate(context, R.layout.square_card_for_upsell, this)

    elevation = resources.getDimension(R.dimen.square_card_upsell_elevation)
    // A color resource loaded as a drawable gives a plain color fill.
    background = ContextCompat.getDrawable(context, R.color.noho_background)

    findViewById<SquareCardPreview>(R.id.square_card_upsell_preview).apply {
      setName(resources.getString(R.string.square_card_upsell_sample_name))
      setSignature(R.drawable.square_card_sample_signature)
    }

    closeButton = findViewById(R.id.square_card_upsell_dismiss_button)
    actionButton = findViewById(R.id.square_card_primary_action_button)
  }

  /**
   * Shows the close button and sets a click listener to fire when it is clicked.
   */
  fun onCloseClickListener(listener: () -> Unit) {
    // The close button is made visible only here, once a listener is supplied.
    closeButton.setVisible()
    // Each call replaces the earlier listener.
    closeButton.setOnClickListener(object : DebouncedOnClickListener() {
      override fun doClick(v: View) {
        listener()
      }
    })
  }

  /**
   * Set a click listener to fire when the primary action button is clicked.
   */
  fun onPrimaryActionClickListener(listener: () -> Unit) {
    // Each call replaces the earlier listener rather than adding another.
    actionButton.setOnClickListener(object : DebouncedOnClickListener() {
      override fun doClick(v: View) {
        listener()
      }
    })
  }
}
