/*
 * Provides the buyer-flow action bar as a RelativeLayout that inflates either a condensed or a
 * full layout once, at construction, and is then driven by passing a rendering value to
 * updateRendering. updateRendering fans the rendering out to per-element setters for the title,
 * subtitle, ticket name, up glyph, left text and glyph buttons, right button and background
 * colors. Title, subtitle and ticket name text is evaluated against buyerContext, which
 * setBuyerLocale rebuilds from a copied Configuration, while button labels use the view's own
 * context. setBuyerLocale must run before the setters for the buyer's locale to reach the text.
 */
package com.squareup.ui.buyer.actionbar

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import com.squareup.container.getScreenSize
import com.squareup.debounce.Debouncers
import com.squareup.glyph.GlyphTypeface.Glyph
import com.squareup.glyph.SquareGlyphView
import com.squareup.noho.NohoButton
import com.squareup.sdk.reader.api.R
import com.squareup.ui.buyer.actionbar.BuyerNohoActionBar.BuyerNohoActionBarRendering.BuyerNohoActionBarLeftGlyphButton
import com.squareup.ui.buyer.actionbar.BuyerNohoActionBar.BuyerNohoActionBarRendering.BuyerNohoActionBarLeftUpButton
import com.squareup.ui.buyer.actionbar.BuyerNohoActionBar.BuyerNohoActionBarRendering.BuyerNohoActionBarRightUpButton
import com.squareup.ui.buyer.actionbar.BuyerNohoActionBar.BuyerNohoActionBarRendering.BuyerNohoActionBarUpGlyphButton
import com.squareup.ui.resources.TextModel
import com.squareup.util.LocaleTextModel
import com.squareup.util.VectorFriendly
import com.squareup.util.exhaustive
import com.squareup.util.findById
import com.squareup.util.setGone
import com.squareup.util.setVisibleOrGone
import java.util.Locale

/**
 * The action bar shown in the buyer flow.
 *
 * Note that there is no ability to set right up glyph buttons.
 */
class BuyerNohoActionBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = R.attr.nohoActionBarStyle
) : RelativeLayout(VectorFriendly.ensureContext(context), attrs, defStyleAttr) {

  /**
   * Child views are looked up lazily on first use, which comes after init has inflated one of the
   * two layouts into this view.
   */
  private val upGlyphButton: SquareGlyphView by lazy {
    findById(R.id.noho_buyer_action_bar_up_button)
  }
  private val leftButton: NohoButton by lazy {
    findById(R.id.noho_buyer_action_bar_left_button)
  }
  private val leftGlyphButton: SquareGlyphView by lazy {
    findById(R.id.noho_buyer_action_bar_left_glyph_button)
  }
  private val rightButton: NohoButton by lazy {
    findById(R.id.noho_buyer_action_bar_right_button)
  }
  private val ticketName: TextView by lazy { findById(R.id.noho_buyer_action_bar_ticket_name) }
  private val title: TextView by lazy { findById(R.id.noho_buyer_action_bar_title) }
  private val subtitle: TextView by lazy { findById(R.id.noho_buyer_action_bar_subtitle) }

  /**
   * Landscape is derived by negating the sq_is_portrait resource flag, so it follows whatever
   * resource qualifiers pick that boolean.
   */
  private val isLandscape: Boolean by lazy {
    !resources.getBoolean(R.bool.sq_is_portrait)
  }
  private val isLargeTablet: Boolean by lazy {
    getScreenSize(this).isLargeTablet
  }
  /**
   * Decided once in init: a landscape phone gives true, while a landscape large tablet or any
   * portrait screen gives false. Later configuration changes do not re-inflate or recompute it.
   */
  private var useCondensed: Boolean
  private val configuration: Configuration
  private var buyerContext: Context

  init {
    useCondensed = isLandscape && !isLargeTablet
    if (useCondensed) {
      inflate(
          context,
          R.layout.buyer_noho_action_bar_condensed, this
      )
    } else {
      inflate(
          context,
          R.layout.buyer_noho_action_bar, this
      )
    }
    // A copy is taken so that setLocale in setBuyerLocale changes only this configuration, not the
    // live resources configuration.
    configuration = Configuration(resources.configuration)
    // Until setBuyerLocale is called, text is evaluated in the constructor's context.
    buyerContext = context
  }

  fun updateRendering(rendering: BuyerNohoActionBarRendering) {
    setTitle(rendering.title)
    setSubtitle(rendering.subtitle)
    setTicketName(rendering.ticketName)
    // exhaustive makes each when an expression, so adding a new subclass fails to compile until it
    // is handled here.
    when (val upGlyphButton = rendering.upGlyphButton) {
      BuyerNohoActionBarUpGlyphButton.Hidden -> hideUpGlyph()
      is BuyerNohoActionBarUpGlyphButton.Showing -> setupUpGlyph(
          upGlyphButton.glyph,
          upGlyphButton.onSelected
      )
    }.exhaustive
    // This runs after the up glyph branch, and setUpLeftButton hides the up glyph, so a Showing
    // left button wins when both are Showing.
    when (val leftUpButton = rendering.leftUpButton) {
      BuyerNohoActionBarLeftUpButton.Hidden -> hideUpLeftButton()
      is BuyerNohoActionBarLeftUpButton.Showing -> setUpLeftButton(
          leftUpButton.text,
          leftUpButton.onClicked
      )
    }.exhaustive
    when (val leftGlyphButton = rendering.leftGlyphButton) {
      BuyerNohoActionBarLeftGlyphButton.Hidden -> hideLeftGlyphButton()
      is BuyerNohoActionBarLeftGlyphButton.Showing -> setLeftGlyphButton(
          leftGlyphButton.glyph,
          leftGlyphButton.onSelected
      )
    }.exhaustive
    when (val rightUpButton = rendering.rightUpButton) {
      is BuyerNohoActionBarRightUpButton.Showing -> setUpRightButton(
          rightUpButton.text,
          rightUpButton.onSelected
      )
      is BuyerNohoActionBarRightUpButton.Hidden -> hideRightButton()
    }.exhaustive
    // A null color leaves the current background as it is rather than resetting it.
    rendering.backgroundColor?.let {
      setBackgroundResource(it)
    }
    rendering.buttonBackgroundColor?.let {
      setButtonBackground(it)
    }
  }

  /**
   * Only text evaluated after this call uses the new locale; already displayed text keeps its
   * language until the setters run again.
   */
  fun setBuyerLocale(buyerLocale: Locale) {
    configuration.setLocale(buyerLocale)
    buyerContext = context.createConfigurationContext(configuration)
  }

  fun setTitle(title: TextModel<CharSequence>?) {
    val buyerTitle = title?.evaluate(buyerContext)
    this.title.text = buyerTitle
    this.title.setVisibleOrGone(buyerTitle?.isNotEmpty() == true)
  }

  fun setSubtitle(subtitle: TextModel<CharSequence>?) {
    val buyerSubtitle = subtitle?.evaluate(buyerContext)
    // In condensed mode the subtitle is wrapped to sit inline after the title, e.g. "Table 4"
    // becomes " (Table 4)".
    this.subtitle.text = if (useCondensed) " ($buyerSubtitle)" else buyerSubtitle
    this.subtitle.visibility =
      when {
        // An empty subtitle is GONE in condensed mode, or when the ticket name view has text, and
        // otherwise INVISIBLE so it still reserves its space. In updateRendering, setTicketName
        // runs after this, so the check sees the previous ticket name.
        buyerSubtitle.isNullOrEmpty() ->
          when {
            useCondensed ||
                ticketName.text != null -> View.GONE
            else -> View.INVISIBLE
          }
        else -> View.VISIBLE
      }
  }

  fun hideSubtitle() {
    subtitle.visibility = View.GONE
  }

  fun setUpRightButton(
    text: TextModel<CharSequence>,
    command: () -> Unit
  ) {
    // Labels for the text buttons are evaluated in the view's context, not buyerContext, so
    // setBuyerLocale does not affect them. The model is evaluated twice, once for the text and
    // once for visibility.
    rightButton.text = text.evaluate(context)
    rightButton.setVisibleOrGone(text.evaluate(context).isNotEmpty())
    // Debouncing the listener guards command against rapid repeated taps.
    rightButton.setOnClickListener(Debouncers.debounce(View.OnClickListener { command() }))
  }

  fun hideRightButton() {
    rightButton.visibility = View.GONE
  }

  fun setLeftGlyphButton(
    glyph: Glyph,
    command: () -> Unit
  ) {
    // Showing the button here makes a setter call enough to reveal a button that was hidden
    // earlier.
    showLeftGlyphButton()
    leftGlyphButton.setGlyph(
        glyph
    )
    leftGlyphButton.setOnClickListener(Debouncers.debounce(View.OnClickListener { command() }))
  }

  fun hideLeftGlyphButton() {
    leftGlyphButton.visibility = View.GONE
  }

  fun showLeftGlyphButton() {
    leftGlyphButton.visibility = View.VISIBLE
  }

  fun setUpLeftButton(
    text: TextModel<CharSequence>,
    command: () -> Unit
  ) {
    leftButton.text = text.evaluate(context)
    leftButton.setVisibleOrGone(text.evaluate(context).isNotEmpty())
    // The text button takes the up glyph's place, so the glyph is hidden each time this button is
    // set.
    hideUpGlyph()
    leftButton.setOnClickListener(Debouncers.debounce(View.OnClickListener { command() }))
  }

  fun hideUpLeftButton() {
    leftButton.setGone()
  }

  fun setTicketName(ticketName: TextModel<CharSequence>?) {
    this.ticketName.text = ticketName?.evaluate(buyerContext)
    // Visible only when the evaluated name is non-null and non-empty.
    this.ticketName.setVisibleOrGone(ticketName?.evaluate(buyerContext).isNullOrEmpty().not())
  }

  fun setupUpGlyph(
    glyph: Glyph,
    command: () -> Unit
  ) {
    showUpGlyph()
    upGlyphButton.setGlyph(glyph)
    upGlyphButton.setOnClickListener(Debouncers.debounce(View.OnClickListener { command() }))
    // Only BACK_ARROW and X map to an accessibility description. Any other glyph leaves whatever
    // description was set before.
    val contentDescriptionId: Int? =
      when (glyph) {
        Glyph.BACK_ARROW -> R.string.content_description_navigate_up_button
        Glyph.X -> R
            .string.content_description_navigate_x_button
        else -> null
      }
    contentDescriptionId?.let {
      upGlyphButton.contentDescription = resources.getString(it)
    }
  }

  fun hideUpGlyph() {
    upGlyphButton.visibility = View.GONE
  }

  fun showUpGlyph() {
    upGlyphButton.visibility = View.VISIBLE
  }

  /**
   * The same resource is applied to all four buttons, whether or not they are currently visible.
   */
  fun setButtonBackground(@ColorRes backgroundColor: Int) {
    leftButton.setBackgroundResource(backgroundColor)
    leftGlyphButton.setBackgroundResource(backgroundColor)
    rightButton.setBackgroundResource(backgroundColor)
    upGlyphButton.setBackgroundResource(backgroundColor)
  }

  /**
   * Every field defaults to hidden or null, so a default rendering clears the text and hides every
   * button while leaving the colors unchanged.
   */
  data class BuyerNohoActionBarRendering(
    val title: LocaleTextModel<CharSequence>? = null,
    val subtitle: LocaleTextModel<CharSequence>? = null,
    val ticketName: TextModel<CharSequence>? = null,
    val upGlyphButton: BuyerNohoActionBarUpGlyphButton = BuyerNohoActionBarUpGlyphButton.Hidden,
    val leftUpButton: BuyerNohoActionBarLeftUpButton = BuyerNohoActionBarLeftUpButton.Hidden,
    val leftGlyphButton: BuyerNohoActionBarLeftGlyphButton = BuyerNohoActionBarLeftGlyphButton.Hidden,
    val rightUpButton: BuyerNohoActionBarRightUpButton = BuyerNohoActionBarRightUpButton.Hidden,
    @ColorRes val backgroundColor: Int? = null,
    @ColorRes val buttonBackgroundColor: Int? = null
  ) {

    /**
     * Each sealed class is either Hidden or Showing with its glyph or text and callback, which
     * lets updateRendering's when blocks cover every state.
     */
    sealed class BuyerNohoActionBarUpGlyphButton {
      object Hidden : BuyerNohoActionBarUpGlyphButton()
      data class Showing(
        val glyph: Glyph,
        val onSelected: () -> Unit
      ) :
        BuyerNohoActionBarUpGlyphButton()
    }

    sealed class BuyerNohoActionBarLeftUpButton {
      object Hidden : BuyerNohoActionBarLeftUpButton()
      data class Showing(
        val text: TextModel<CharSequence>,
        val onClicked: () -> Unit
      ) :
        BuyerNohoActionBarLeftUpButton()
    }

    sealed class BuyerNohoActionBarLeftGlyphButton {
      object Hidden : BuyerNohoActionBarLeftGlyphButton()
      data class Showing(
        val glyph: Glyph,
        val onSelected: () -> Unit
      ) : BuyerNohoActionBarLeftGlyphButton()
    }

    sealed class BuyerNohoActionBarRightUpButton {
      object Hidden : BuyerNohoActionBarRightUpButton()
      data class Showing(
        val text: TextModel<CharSequence>,
        val onSelected: () -> Unit
      ) : BuyerNohoActionBarRightUpButton()
    }
  }
}
