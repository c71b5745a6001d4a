/*
 * Hosts the software PIN entry layout. It wires the inflated keypad and fake up button to an
 * optional Listener, and exposes setters that push title, message, card, star and button state
 * into child views. Keypad touches arrive as coordinates and are turned into a key ordinal before
 * they reach the listener. The view sizes itself from the window size captured once at
 * construction.
 */
package com.squareup.pinpad.dialog

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import android.view.View.MeasureSpec
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import com.squareup.cardreader.CardInfo
import com.squareup.container.screenSize
import com.squareup.debounce.DebouncedOnClickListener
import com.squareup.glyph.GlyphTypeface
import com.squareup.glyph.SquareGlyphView
import com.squareup.marin.widgets.MarinGlyphTextView
import com.squareup.marketfont.MarketFont
import com.squareup.marketfont.MarketTypeface
import com.squareup.padlock.Padlock
import com.squareup.phrase.Phrase
import com.squareup.sdk.reader.api.R
import com.squareup.ui.buyer.emv.pinpad.StarGroupMessageView
import com.squareup.ui.resources.TextModel
import com.squareup.util.Res
import com.squareup.util.Views
import com.squareup.widgets.ScalingTextView

class SoftwarePinView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

  /**
   * Each child is looked up by id on first use and then reused, so these lookups wait until the
   * layout has been inflated.
   */
  private val padlock: Padlock by lazy { Views.findById(this, R.id.keypad) as Padlock }
  private val upButton: SquareGlyphView by lazy { Views.findById(this, R.id.fake_up_button) as SquareGlyphView }
  private val title: ScalingTextView by lazy { Views.findById(this, R.id.pin_title) as ScalingTextView }
  private val message: ScalingTextView by lazy { Views.findById(this, R.id.pin_message) as ScalingTextView }
  private val cardInfo: MarinGlyphTextView by lazy { Views.findById(this, R.id.pin_card_info) as MarinGlyphTextView }
  private val starsGroup: StarGroupMessageView by lazy { Views.findById(this, R.id.star_group_parent) as StarGroupMessageView }

  /**
   * Window size in pixels, read once when the view is built. onMeasure compares the two values to
   * choose portrait or landscape, and in portrait it uses the width directly.
   */
  private val panelWidth: Int
  private val panelHeight: Int

  init {
    // To flag the orientation as portrait or landscape, we look for the window width and
    // height.
    val size = Point().apply {
      (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
        .defaultDisplay.getSize(this)
    }
    panelWidth = size.x
    panelHeight = size.y
  }

  override fun onFinishInflate() {
    super.onFinishInflate()

    padlock.apply {
      setSubmitEnabled(false)
      setOnKeyPressListener(InternalListener())
      setTypeface(MarketTypeface.getTypeface(this@SoftwarePinView.context, MarketFont.Weight.LIGHT))
    }

    upButton.apply {
      setGlyph(GlyphTypeface.Glyph.X)

      setOnClickListener(object : DebouncedOnClickListener() {
        override fun doClick(v: View) {
          // Fake the upButton being an x but treat it like a back button
          listener?.pinCancelClicked()
        }
      })
    }
  }

  override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
    super.onWindowFocusChanged(hasWindowFocus)
    // Only a loss of focus is reported; regaining focus is ignored.
    if (!hasWindowFocus) listener?.windowFocusLost()
  }

  interface Listener {
    fun onSubmit()
    fun pinDigitEntered(digit: Int)
    fun pinClearClicked()
    fun pinSkipClicked()
    fun pinCancelClicked()
    fun windowFocusLost()
  }

  /**
   * Forwards keypad callbacks to whichever listener is current. Both a clear tap and a clear
   * long-press map to pinClearClicked, while the decimal, backspace and plain digit callbacks do
   * nothing here.
   */
  private inner class InternalListener : Padlock.OnKeyPressListener {
    override fun onCancelClicked() {
      listener?.pinCancelClicked()
    }

    override fun onSkipClicked() {
      listener?.pinSkipClicked()
    }

    override fun onClearClicked() {
      listener?.pinClearClicked()
    }

    override fun onClearLongpressed() {
      listener?.pinClearClicked()
    }

    override fun onSubmitClicked() {
      listener?.onSubmit()
    }

    override fun onDecimalClicked() {
      // Not used
    }

    override fun onBackspaceClicked() {
      // Not used.
    }

    override fun onDigitClicked(digit: Int) {
      // Not used.
    }

    override fun onPinDigitEntered(
      x: Float,
      y: Float
    ) {
      // Walks the keys in declaration order and reports the ordinal of the first key whose bounds
      // contain the touch. For example, a hit on the fourth declared key sends 3. A touch outside
      // every key reports nothing.
      for (key in Padlock.Key.values()) {
        if (padlock.getButtonInfo(key).contains(x, y)) {
          listener?.pinDigitEntered(key.ordinal)
          break
        }
      }
    }
  }

  /**
   * While this is null, every callback is dropped.
   */
  var listener: Listener? = null

  fun setDigitsEnabled(enabled: Boolean) {
    padlock.setDigitsEnabled(enabled)
  }

  fun setAllButtonsEnabled(enabled: Boolean) {
    padlock.setAllButtonsEnabled(enabled)
  }

  fun setPinPadRightButtonState(state: Padlock.PinPadRightButtonState?) {
    padlock.setPinPadRightButtonState(state)
  }

  fun setPinPadLeftButtonState(state: Padlock.PinPadLeftButtonState?) {
    padlock.setPinPadLeftButtonState(state)
  }

  fun updateRes(res: Res) {
    padlock.updateRes(res)
  }

  fun setTitle(titleText: TextModel<CharSequence>) {
    title.text = titleText.evaluate(context)
  }

  fun setMessage(messageText: TextModel<CharSequence>?) {
    message.text = messageText?.evaluate(context)
  }

  /**
   * A null card hides the row but leaves its old glyph and text in place. A non-null card gets the
   * brand glyph and a phrase filled with the brand name and last four digits.
   */
  fun setCardInfo(info: CardInfo?) {
    Views.setVisibleOrGone(cardInfo, info != null)
    if (info != null) {
      cardInfo.setGlyph(
        GlyphTypeface.Glyph.pinCard(info.brand),
        0
      )
      val phrase = Phrase.from(resources, R.string.emv_pin_card_info)
        .put("card_brand", info.brand.humanName)
        .put("last_four", info.last4)
        .format()
      cardInfo.text = phrase
    }
  }

  /**
   * The group is shown only for ShowingStars, and the message is only ever switched on. Neither is
   * hidden here, while the count and the correct flag are updated for every state.
   */
  fun setStarsInfo(starsState: PinStarsState) {
    // Show the star group while stars are being shown
    if (starsState is PinStarsState.ShowingStars) {
      starsGroup.showStarGroup()
    }
    starsGroup.setStarCount(starsState.starCount)
    starsGroup.setStarGroupCorrect(starsState.showGroupCorrect)
    if (starsState.showErrorMessage) {
      starsGroup.showMessage(true)
    }
  }

  override fun onMeasure(
    widthMeasureSpec: Int,
    heightMeasureSpec: Int
  ) {
    // Tablets get a fixed pin_width by pin_height box. Landscape phones keep pin_width but take
    // the full height the parent offers. Portrait phones span the window width and wrap their
    // height within the parent's limit. For example, a 1920 by 1080 window on a phone counts as
    // landscape.
    val isLandscape = panelWidth > panelHeight
    val pinWidth = resources.getDimensionPixelSize(R.dimen.pin_width)
    val pinHeight = resources.getDimensionPixelSize(R.dimen.pin_height)

    if (screenSize.isTablet) {
      val specWidth = makeMeasureSpec(pinWidth, EXACTLY)
      val specHeight = makeMeasureSpec(pinHeight, EXACTLY)
      super.onMeasure(specWidth, specHeight)
    } else if (isLandscape) {
      val specWidth = makeMeasureSpec(pinWidth, EXACTLY)
      val specHeight = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), EXACTLY)
      super.onMeasure(specWidth, specHeight)
    } else {
      val specWidth = MeasureSpec.makeMeasureSpec(panelWidth, EXACTLY)
      super.onMeasure(
        specWidth,
        getChildMeasureSpec(
          heightMeasureSpec,
          0,
          ViewGroup.LayoutParams.WRAP_CONTENT
        )
      )
    }
  }
}
