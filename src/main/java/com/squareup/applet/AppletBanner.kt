/*
 * Shows or hides a vertical banner based on the latest visibility state pushed through a relay,
 * applying it once the view is attached to a window. `setVisibility` may run before attachment,
 * since the relay keeps the latest value and hands it over when `onAttachedToWindow` subscribes.
 * Showing fades in the call-to-action text and the subtitle. Hiding sets the whole banner gone.
 * The child views are found in `onFinishInflate`, so the show path and the click-listener setter
 * need inflation to have finished first.
 */
package com.squareup.applet

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListenerAdapter
import com.jakewharton.rxrelay2.BehaviorRelay
import com.squareup.sdk.reader.api.R
import com.squareup.util.Views
import com.squareup.util.subscribeWith
import com.squareup.widgets.MessageView

/** A simple banner with a call-to-action button and description text. */
class AppletBanner @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
  private val startDelayMs =
    resources.getInteger(
        android.R.integer.config_shortAnimTime
    )
  private val fadeDurationMs: Int =
    resources.getInteger(
        R.integer.activation_row_anim_duration
    )

  /**
   * A `BehaviorRelay` holds the most recent state, so a state set before attachment is still
   * applied when the subscription starts.
   */
  private val visibilityRelay =
    BehaviorRelay.create<BannerVisibility>()

  init {
    orientation = VERTICAL
  }

  fun setVisibility(visibility: BannerVisibility) {
    visibilityRelay.accept(visibility)
  }

  private lateinit var callToActionButton: TextView
  private lateinit var subtitle: MessageView

  override fun onFinishInflate() {
    super.onFinishInflate()
    callToActionButton = findViewById(R.id.section_button_text)
    subtitle = findViewById(R.id.section_button_subtitle)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()

    // States equal to the previous one are dropped, so repeating the same show request does not
    // restart the fades.
    visibilityRelay
        .distinctUntilChanged()
        .subscribeWith(this) { state -> updateVisibility(state) }
  }

  private fun updateVisibility(visibility: BannerVisibility) {
    when (visibility) {
      BannerVisibility.HideBanner -> hide()
      is BannerVisibility.ShowBanner ->
        show(visibility.title, visibility.subtitle)
    }
  }

  private fun show(
    callToActionText: String,
    subtitleText: String
  ) {
    Views.setVisible(this)

    // A blank subtitle, for example "  ", makes the subtitle view gone instead of showing empty
    // text.
    if (!subtitleText.isBlank()) {
      subtitle.text = subtitleText
      attemptFadeIn(subtitle)
    } else {
      Views.setGone(subtitle)
    }

    callToActionButton.text = callToActionText
    attemptFadeIn(callToActionButton)
  }

  private fun hide() {
    Views.setGone(this)
  }

  /**
   * The button is lateinit, so calling this before `onFinishInflate` throws.
   */
  fun setCallToActionClickListener(onClickListener: OnClickListener?) {
    callToActionButton.setOnClickListener(onClickListener)
  }

  private fun attemptFadeIn(view: View) {
    // The fade is skipped when the view is already visible at full opacity, so re-showing does not
    // flicker.
    if (Views.isVisible(view) && view.alpha == 1F) {
      return
    }

    // The view drops to alpha 0, then fades to 1 after the short animation delay. It is only made
    // visible when the animation starts, so a gone view stays hidden during the delay.
    view.alpha = 0F
    ViewCompat.animate(view)
        .setStartDelay(startDelayMs.toLong())
        .alpha(1F)
        .setDuration(fadeDurationMs.toLong())
        .setListener(
            object : ViewPropertyAnimatorListenerAdapter() {
              override fun onAnimationStart(view: View) {
                Views.setVisible(view)
              }
            })
  }
}
