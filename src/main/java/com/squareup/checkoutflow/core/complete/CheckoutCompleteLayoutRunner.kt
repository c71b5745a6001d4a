/*
 * Draws the checkout-complete screen for the buyer flow: a workflow layout binding inflates
 * checkout_complete and, through Factory, creates one runner per inflated view. The constructor
 * looks up the child views once, adds a check-circle glyph and sets up cancelling of the merchant
 * image request. showRendering then applies each new CheckoutCompleteScreen in a fixed order:
 * merchant image, action bar, glyph text, language button and click-to-finish handling. The only
 * state kept between renderings is the last merchant image, so repeated renderings with an equal
 * image don't reload it.
 */
package com.squareup.checkoutflow.core.complete

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat

import com.squareup.checkoutflow.core.complete.CheckoutCompleteScreen.BuyerLanguageState
import com.squareup.checkoutflow.core.complete.CheckoutCompleteScreen.ClickAnywhereState
import com.squareup.glyph.GlyphTypeface
import com.squareup.glyph.SquareGlyphView
import com.squareup.marketfont.MarketTextView
import com.squareup.merchantimages.MerchantImageConfiguration
import com.squareup.merchantimages.MerchantImagePicasso
import com.squareup.merchantimages.WorkflowMerchantImage
import com.squareup.sdk.reader.api.R
import com.squareup.ui.buyer.BuyerSpots
import com.squareup.ui.buyer.actionbar.BuyerNohoActionBar
import com.squareup.ui.buyer.loadAfterMeasure
import com.squareup.util.Views
import com.squareup.widgets.MessageView
import com.squareup.debounce.DebouncedOnClickListener

import javax.inject.Inject

import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.ScreenHint
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner
import shadow.com.squareup.workflow.ui.setBackHandler

internal class CheckoutCompleteLayoutRunner(
  private val merchantImagePicasso: MerchantImagePicasso,
  view: View
) : LayoutRunner<CheckoutCompleteScreen> {

  /**
   * Injectable holder for MerchantImagePicasso, so the binding can build runners from only the
   * inflated view.
   */
  class Factory @Inject constructor(
    private val merchantImagePicasso: MerchantImagePicasso
  ) {
    fun create(view: View) = CheckoutCompleteLayoutRunner(merchantImagePicasso, view)
  }

  /**
   * Ties CheckoutCompleteScreen to the checkout_complete layout with the BUYER_RIGHT animation
   * spot; factory::create is the instantiator, so each inflated view gets its own runner.
   */
  class Binding(
    factory: Factory
  ) : AbstractWorkflowViewFactory.LayoutBinding<CheckoutCompleteScreen> by AbstractWorkflowViewFactory.bindLayout(
      type = CheckoutCompleteScreen::class,
      layoutId = R.layout.checkout_complete,
      hint = ScreenHint(buyerAnimationSpot = BuyerSpots.BUYER_RIGHT),
      instantiator = factory::create
  )

  private val context: Context = view.context
  private val buyerActionBar: BuyerNohoActionBar = view.findViewById(R.id.buyer_action_bar)
  private val glyphTitle: TextView = view.findViewById(R.id.glyph_title)
  private val glyphMessage: MessageView = view.findViewById(R.id.glyph_message)
  private val checkoutCompleteContent: View = view.findViewById(R.id.checkout_complete_content)
  private val languageSelectionButton: MarketTextView =
    view.findViewById(R.id.switch_language_button)
  private val glyphContainer: ViewGroup = view.findViewById(R.id.glyph_container)
  /**
   * Inflated from checkout_glyph_view against glyphContainer and added to it in addGlyphDrawable,
   * which only init calls, so the glyph is set up once per view.
   */
  private val glyph: SquareGlyphView =
    Views.inflate(R.layout.checkout_glyph_view, glyphContainer) as SquareGlyphView
  /**
   * Last image passed to renderMerchantImage; it starts null, so a first rendering with no image
   * triggers no load.
   */
  private var currentMerchantImage: WorkflowMerchantImage? = null
  internal val merchantImage: ImageView = view.findViewById(R.id.merchant_image)

  init {
    // An empty back handler, so a back press on this screen runs nothing here.
    view.setBackHandler { }
    addGlyphDrawable()

    // Cancel any pending merchant image load once the view leaves the window.
    if (!ViewCompat.isAttachedToWindow(view)) {
      merchantImagePicasso.cancelRequest(merchantImage)
    } else {
      view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewDetachedFromWindow(v: View) {
          // The listener removes itself first, so it runs only on the first detach.
          view.removeOnAttachStateChangeListener(this)
          merchantImagePicasso.cancelRequest(merchantImage)
        }

        override fun onViewAttachedToWindow(v: View) {
        }
      })
    }
  }

  private fun addGlyphDrawable() {
    glyph.setGlyph(GlyphTypeface.Glyph.CIRCLE_CHECK)
    glyphContainer.addView(glyph)
  }

  override fun showRendering(
    rendering: CheckoutCompleteScreen,
    containerHints: ContainerHints
  ) {
    renderMerchantImage(rendering.merchantImage)

    renderActionBar(rendering.actionBarRendering)

    renderGlyph(rendering.glyphData)

    renderBuyerLanguageSelection(rendering.buyerLanguageState)

    setUpClickAnywhereToExit(rendering.clickAnywhereState)
  }

  private fun renderMerchantImage(workflowMerchantImage: WorkflowMerchantImage?) {
    // Equality check against the last image: two renderings carrying an equal image load it once,
    // while any change, including to null, replaces it and starts a new load.
    if (workflowMerchantImage != currentMerchantImage) {
      currentMerchantImage = workflowMerchantImage

      // Loads with the Darkened configuration; the trailing block makes the content background
      // translucent and the action-bar and language buttons transparent so the image shows
      // through.
      merchantImage.loadAfterMeasure(
          merchantImagePicasso.load(workflowMerchantImage, MerchantImageConfiguration.Darkened)
      ) {
        checkoutCompleteContent.setBackgroundResource(
            R.color.checkout_complete_merchant_background_translucent
        )
        buyerActionBar.setButtonBackground(R.color.marin_transparent)
        languageSelectionButton.setBackgroundResource(R.color.marin_transparent)
      }
    }
  }

  private fun renderActionBar(rendering: BuyerNohoActionBar.BuyerNohoActionBarRendering) {
    buyerActionBar.updateRendering(rendering)
  }

  private fun renderGlyph(glyphData: CheckoutCompleteProps.GlyphData) {
    val (title, message) = glyphData
    glyphTitle.text = title.evaluate(context)
    // The message is optional and may be passed on as null; the title is always evaluated.
    glyphMessage.setTextAndVisibility(message?.evaluate(context))
  }

  private fun renderBuyerLanguageSelection(buyerLanguageState: BuyerLanguageState) {
    when (buyerLanguageState) {
      is BuyerLanguageState.Showing -> {
        Views.setVisible(languageSelectionButton)
        languageSelectionButton.text = buyerLanguageState.buttonText.evaluate(
            languageSelectionButton.context
        )

        languageSelectionButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
            languageSelectionButton.context.getDrawable(R.drawable.buyer_language_icon), null, null,
            null
        )

        // Set again on every Showing rendering, replacing the previous listener, so a click calls
        // the callback of the latest state; debouncing guards against rapid repeat taps.
        languageSelectionButton.setOnClickListener(object : DebouncedOnClickListener() {
          override fun doClick(view: View) {
            buyerLanguageState.onBuyerLanguageSelected()
          }
        })
      }
      is BuyerLanguageState.Hidden -> Views.setGone(languageSelectionButton)
    }
  }

  private fun setUpClickAnywhereToExit(clickAnywhereState: ClickAnywhereState) {
    when (clickAnywhereState) {
      is ClickAnywhereState.Enabled -> {
        // Made clickable and given a fresh listener on each Enabled rendering, so a tap anywhere
        // on the content calls the latest onScreenClickedToFinish.
        checkoutCompleteContent.isClickable = true

        checkoutCompleteContent.setOnClickListener(object : DebouncedOnClickListener() {
          override fun doClick(view: View) {
            clickAnywhereState.onScreenClickedToFinish()
          }
        })
      }
      is ClickAnywhereState.Disabled -> {
        // Disabled only clears the clickable flag.
        checkoutCompleteContent.isClickable = false
      }
    }
  }
}
