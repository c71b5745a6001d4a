/*
 * Shows a payment prompt: after inflation it adds its contents layout, sets a blue background and
 * binds a looping card animation to the card view. Callers show, hide and fill the language
 * button, payment entry row, total, type text and card, and the read-only properties read that
 * state back, giving null for blank text. startAnimation and stopAnimation both clear listeners
 * and cancel first, so repeated calls never stack restart listeners.
 */
package com.squareup.paymentprompt

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.squareup.debounce.DebouncedOnClickListener
import com.squareup.locale.LocaleFormatter
import com.squareup.sdk.reader.api.R
import com.squareup.ui.resources.TextModel
import com.squareup.util.Strings
import com.squareup.util.Views
import java.util.Locale

class PaymentPromptView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleRes) {
  /**
   * Lazy lookups delay each findById until first use, which has to come after onFinishInflate adds
   * the contents layout these ids live in.
   */
  private val upGlyph by lazy { Views.findById<View>(this, R.id.buyer_up_button) }
  private val buyerLanguageButton by lazy { Views.findById<Button>(this, R.id.buyer_language_button) }
  private val transactionTotal by lazy { Views.findById<TextView>(this, R.id.transaction_total) }
  private val transactionType by lazy { Views.findById<TextView>(this, R.id.transaction_type_text) }
  private val card by lazy { Views.findById<View>(this, R.id.card) }
  private val cardSlot by lazy { Views.findById<View>(this, R.id.card_slot) }
  private val paymentTypeIcon by lazy { Views.findById<ImageView>(this, R.id.payment_type_icon) }
  private val paymentTypeText by lazy { Views.findById<TextView>(this, R.id.payment_type_text) }
  /**
   * One shared Animator is used by both startAnimation and stopAnimation.
   */
  private val cardAnimation: Animator by lazy { CardAnimation(context) }

  val isBuyerLanguageVisible: Boolean
    get() = buyerLanguageButton.visibility == View.VISIBLE

  val buyerLanguageText: CharSequence?
    get() = Strings.nullIfBlank(buyerLanguageButton.text)

  val paymentEntryType: CharSequence?
    get() = Strings.nullIfBlank(paymentTypeText.text)

  val transactionTotalText: CharSequence?
    get() = Strings.nullIfBlank(transactionTotal.text)

  val transactionTypeText: CharSequence?
    get() = Strings.nullIfBlank(transactionType.text)

  val isCardVisible: Boolean
    get() = card.visibility == View.VISIBLE

  override fun onFinishInflate() {
    super.onFinishInflate()

    // Attaching to this makes the inflated views children, so the lazy lookups above resolve
    // against them.
    Views.inflate(R.layout.payment_prompt_view_contents, this, true)
    setBackgroundResource(R.color.payment_prompt_blue)
    // Reading cardAnimation here creates it and targets card once, so startAnimation only has to
    // restart it.
    cardAnimation.setTarget(card)
  }

  fun onBackClicked(listener: (() -> Unit)?) {
    upGlyph.setOnClickListener(object : DebouncedOnClickListener() {
      override fun doClick(
        view: View
      ) {
        // A null listener leaves the button clickable but doing nothing.
        listener?.invoke()
      }
    })
  }

  fun showBuyerLanguageSelection(
    locale: Locale,
    listener: () -> Unit
  ) {
    Views.setVisible(buyerLanguageButton)
    // The label is the locale's display language, formatted by LocaleFormatter.
    buyerLanguageButton.text = LocaleFormatter(locale).displayLanguage()
    buyerLanguageButton.setOnClickListener(object : DebouncedOnClickListener() {
      override fun doClick(
        view: View
      ) {
        listener()
      }
    })
  }

  fun hideBuyerLanguageSelection() {
    Views.setGone(buyerLanguageButton)
  }

  fun showPaymentEntryType(
    @DrawableRes iconResId: Int,
    text: TextModel<out CharSequence>
  ) {
    Views.setVisible(paymentTypeIcon)
    Views.setVisible(paymentTypeText)
    paymentTypeIcon.setImageResource(iconResId)
    paymentTypeText.text = text.evaluate(context)
  }

  fun setTransactionTotal(text: TextModel<out CharSequence>?) {
    // A null model passes null text through to Views.setTextAndVisibility.
    Views.setTextAndVisibility(transactionTotal, text?.evaluate(context))
  }

  fun setTransactionType(text: TextModel<out CharSequence>?) {
    Views.setTextAndVisibility(transactionType, text?.evaluate(context))
  }

  fun setCardVisibility(isVisible: Boolean) {
    // Card and slot are always shown or hidden together.
    Views.setVisibleOrGone(card, isVisible)
    Views.setVisibleOrGone(cardSlot, isVisible)
  }

  fun startAnimation() {
    // Returns before touching the animator when animations are disabled for instrumentation.
    if (Views.noAnimationsForInstrumentation()) return

    with(cardAnimation) {
      // Listeners go before cancel because cancel fires onAnimationEnd, which would otherwise
      // start the loop again.
      removeAllListeners()
      cancel()
      // Restart the animation whenever it ends so it loops.
      addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(
          animation: Animator
        ) {
          start()
        }
      })
      start()
    }
  }

  fun stopAnimation() {
    with(cardAnimation) {
      // Same order as startAnimation: without removing the restart listener first, cancel would
      // trigger onAnimationEnd and restart the loop.
      removeAllListeners()
      cancel()
    }
  }
}
