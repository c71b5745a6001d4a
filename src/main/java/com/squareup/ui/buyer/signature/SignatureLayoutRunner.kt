/*
 * Binds each SignatureScreen rendering to the buyer signature layout, which holds a drawing canvas
 * with clear and done buttons, an action bar, agreement text with an optional refund-policy link
 * and an optional tip selector. Each call to showRendering re-attaches listeners so they call the
 * latest rendering's callbacks, but the tip radio buttons are inflated and added only once,
 * guarded by tipInflated. Signing events fade the surrounding controls and pass the finished
 * signature into the config. Tip choices flow from the CheckableGroup listener into the tip
 * config, and customTipIsClearable records whether moving to the custom tip should clear a preset
 * tip. The runner also supplies the canvas bitmap, retrying when memory runs out, while Factory
 * and Binding connect it to the workflow view system.
 */
package com.squareup.ui.buyer.signature

import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.text.Spannable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.squareup.analytics.RegisterViewName
import com.squareup.crash.Breadcrumb
import com.squareup.debounce.DebouncedOnClickListener
import com.squareup.debounce.DebouncedTextWatcher
import com.squareup.glyph.GlyphTypeface
import com.squareup.glyph.SquareGlyphView
import com.squareup.marketfont.MarketButton
import com.squareup.money.MaxMoneyScrubber
import com.squareup.money.MoneyBuilder
import com.squareup.money.MoneyLocaleHelper
import com.squareup.protos.common.CurrencyCode
import com.squareup.sdk.reader.api.R
import com.squareup.signature.SignatureRenderer
import com.squareup.signature.SignatureView
import com.squareup.ui.LinkSpan
import com.squareup.ui.XableEditText
import com.squareup.ui.buyer.BuyerSpots
import com.squareup.ui.buyer.actionbar.BuyerNohoActionBar
import com.squareup.util.Res
import com.squareup.util.Views
import com.squareup.widgets.CheckableGroup
import com.squareup.widgets.MessageView
import com.squareup.widgets.PersistentViewAnimator
import javax.inject.Inject
import kotlin.math.max
import shadow.com.squareup.picasso.Cache
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.Orientation
import shadow.com.squareup.workflow.ScreenHint
import shadow.com.squareup.workflow.SoftInputMode
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner
import shadow.com.squareup.workflow.ui.setBackHandler

/**
 * Holds the views found in the inflated layout and implements BitmapProvider, so the signature
 * canvas asks this runner for its backing bitmap.
 */
internal class SignatureLayoutRunner(
  private val view: View,
  private val picassoCache: Cache,
  private val agreementBuilder: AgreementBuilder,
  private val moneyLocaleHelper: MoneyLocaleHelper,
  private val currencyCode: CurrencyCode
) : LayoutRunner<SignatureScreen>, SignatureRenderer.BitmapProvider {

  private val signHereView: TextView = Views.findById(view, R.id.please_sign_here)
  private val tipBar: CheckableGroup = Views.findById(view, R.id.tip_bar)
  private val tipAnimator: PersistentViewAnimator = Views.findById(view, R.id.tip_animator)
  private val customTip: XableEditText = Views.findById(view, R.id.custom_tip)
  private val xButton: SquareGlyphView = Views.findById(view, R.id.x_button)

  private val signatureView: SignatureView = Views.findById(view, R.id.signature_canvas)
  private val clearButton: MarketButton = Views.findById(view, R.id.sign_clear_button)
  private val doneButton: MarketButton = Views.findById(view, R.id.sign_done_button)
  private val buyerActionBar: BuyerNohoActionBar = Views.findById(view, R.id.buyer_action_bar)
  private val agreement: MessageView = Views.findById(view, R.id.agreement_label)

  /**
   * Inflated in init but added to tipBar only during the first tip render, so they exist before
   * any listener refers to them.
   */
  private val noTipRadioButton: RadioButton
  private val customTipRadioButton: RadioButton
  private val inflater = LayoutInflater.from(tipBar.context)

  /**
   * Starts false. It becomes true once no tip or a preset tip is checked, so the next switch to
   * the custom tip clears that tip once and then sets it back to false.
   */
  private var customTipIsClearable: Boolean = false

  private var tipInflated: Boolean = false

  /**
   * Kept so the previous watcher can be removed before a new one is added on each render;
   * otherwise watchers would stack and older tipConfig callbacks would keep firing.
   */
  private var textChangedListener: TextWatcher? = null

  init {
    noTipRadioButton = inflater.inflate(
        R.layout.signature_scaling_tip_option_item, tipBar, false) as RadioButton
    customTipRadioButton = inflater.inflate(
        R.layout.signature_scaling_tip_option_item, tipBar, false) as RadioButton
  }

  /**
   * The signature, action bar and agreement are rendered every time, but the tip bar is touched
   * only for HasTip configs.
   */
  override fun showRendering(
    rendering: SignatureScreen,
    containerHints: ContainerHints
  ) {
    renderSignatureView(rendering.signatureConfig, rendering.res)
    renderActionBar(rendering.headerInformation)
    renderAgreement(rendering.returnPolicy, rendering.res)

    if (rendering.tipConfig is SignatureScreen.TipConfig.HasTip) {
      renderTipBar(rendering.tipConfig as SignatureScreen.TipConfig.HasTip, rendering.res)
    }
  }

  private fun renderActionBar(headerInformation: SignatureScreen.HeaderInformation) {
    // The back handler and both up glyphs all call onCancelButtonPressed; isRetreatable only
    // chooses between the back arrow and the X.
    view.setBackHandler {
      headerInformation.onCancelButtonPressed()
    }
    if (headerInformation.isRetreatable) {
      buyerActionBar.setupUpGlyph(GlyphTypeface.Glyph.BACK_ARROW) {
        headerInformation.onCancelButtonPressed()
      }
    } else {
      buyerActionBar.setupUpGlyph(GlyphTypeface.Glyph.X) {
        headerInformation.onCancelButtonPressed()
      }
    }
    buyerActionBar.title = headerInformation.title
    buyerActionBar.subtitle = headerInformation.subtitle
  }

  private fun renderSignatureView(
    signatureConfig: SignatureScreen.SignatureConfig,
    res: Res
  ) {
    with(clearButton) {
      // Enabled only when a clear handler exists. The click clears the canvas, which leads to
      // onClearedSignature, where that handler is required.
      isEnabled = signatureConfig.clearSignature != null
      text = res.getText(R.string.buyer_clear_signature)
      setOnClickListener(object : DebouncedOnClickListener() {
        override fun doClick(view: View) {
          signatureView.clear()
        }
      })
    }

    with(doneButton) {
      val submitSignature = signatureConfig.submitSignature
      isEnabled = submitSignature != null
      text = res.getText(R.string.buyer_done_label)
      // A click listener is attached only when a submit callback exists.
      if (submitSignature != null) {
        setOnClickListener(object : DebouncedOnClickListener() {
          override fun doClick(view: View?) {
            // We don't need this canvas bitmap anymore and can free its memory.
            signatureView.clearBitmap()
            submitSignature()
          }
        })
      }
    }

    signHereView.text = if (signatureConfig.useManualSignText) {
      res.getString(R.string.buyer_please_sign_here_manual)
    } else {
      res.getString(R.string.buyer_please_sign_here)
    }

    signatureView.setListener(object : SignatureView.SignatureStateListener {
      override fun onStartedSigning() {
        signHereView.visibility = View.INVISIBLE
        fadeOutButtons()
      }

      override fun onSigned() {
        // checkNotNull throws IllegalStateException if the renderer has no signature when signing
        // completes.
        val signature =
          checkNotNull(signatureView.signatureRenderer?.signature) {
            "Signature should be non-null during onSigned callback."
          }
        signatureConfig.setSignature(signature)
        fadeInButtons()
      }

      override fun onClearedSignature() {
        // requireNotNull throws IllegalArgumentException when no clear handler is set; the clear
        // button is disabled in that case.
        requireNotNull(signatureConfig.clearSignature) {
          "Clear handler must be set when the signature view is cleared."
        }.invoke()
        signHereView.visibility = View.VISIBLE
      }
    })
    // Makes the canvas allocate its bitmap through createSignatureBitmap below.
    signatureView.setBitmapProvider(this)
    signatureView.setSignatureColor(Color.BLACK)
  }

  private fun renderAgreement(
    returnPolicy: SignatureScreen.ReturnPolicy,
    res: Res
  ) {
    val showReturnPolicy = returnPolicy.showReturnPolicy

    // The refund link is built only when a showReturnPolicy callback exists; otherwise null goes
    // to the agreement builder.
    val clickableRefundPolicy: Spannable? = if (showReturnPolicy != null) {
      LinkSpan.Builder(agreement.context)
          .clickableText(res.getString(R.string.buyer_view_refund_policy))
          .clickableSpan(object : LinkSpan(res.getColor(LinkSpan.DEFAULT_COLOR_ID)) {
            override fun onClick(widget: View) {
              showReturnPolicy()
            }
          })
          .asSpannable()
    } else {
      null
    }

    agreement.text =
      agreementBuilder.buildCardPaymentAgreementForDevice(
          returnPolicy.cardPayment, clickableRefundPolicy, res
      )
  }

  private fun renderTipBar(
    tipConfig: SignatureScreen.TipConfig.HasTip,
    res: Res
  ) {
    // Runs on every render, even after inflation, so the listeners capture the current tipConfig.
    setTipListeners(tipConfig)

    if (!tipInflated) {
      tipConfig.tipInfo
      tipInflated = true
      tipAnimator.visibility = View.VISIBLE

      noTipRadioButton.text = if (tipConfig.hasAutoGratuity)
        res.getString(R.string.buyer_tip_no_additional_tip)
      else
        res.getString(R.string.buyer_tip_no_tip)

      noTipRadioButton.id = R.id.no_tip_button
      // Inserted at index 0, so "no tip" is always first in the bar and starts checked.
      tipBar.addView(noTipRadioButton, 0)
      tipBar.check(R.id.no_tip_button)

      for (dto in tipConfig.tipInfo) {
        val radioButton = inflater.inflate(
            R.layout.signature_tip_option_item, tipBar, false)
        radioButton as RadioButton
        radioButton.text = dto.labelText
        // The view id encodes the option ordinal, which the checked-change listener decodes. For
        // example, ordinal 2 gives id 412, and 412 - TIP_OPTION_ID gives setTip(2).
        radioButton.id = dto.ordinal + TIP_OPTION_ID
        tipBar.addView(radioButton)
      }

      // The scrubber caps typed amounts at customTipMaxMoney. Both moneyFormatter and
      // customTipMaxMoney must be non-null when useCustomTip is set, or the !! throws.
      if (tipConfig.useCustomTip) {
        moneyLocaleHelper.configure(customTip.editText)
            .addScrubber(MaxMoneyScrubber(moneyLocaleHelper, tipConfig.moneyFormatter!!, tipConfig.customTipMaxMoney!!))

        // The hint shows a zero amount formatted in the runner's currency.
        val customHint =
          tipConfig.moneyFormatter!!.format(MoneyBuilder.of(0, currencyCode))

        customTipRadioButton.id = R.id.custom_tip_button
        // Added after the preset options, so the custom button is last in the bar.
        tipBar.addView(customTipRadioButton)

        customTip.editText.hint = customHint
        customTip.editText.setOnFocusChangeListener { v, hasFocus ->
          if (!hasFocus) Views.hideSoftKeyboard(v)
        }

        customTipRadioButton.text = if (tipConfig.hasAutoGratuity)
          res.getString(R.string.buyer_tip_additional_tip)
        else
          res.getString(R.string.buyer_tip_custom)
      }
    }
  }

  private fun setTipListeners(tipConfig: SignatureScreen.TipConfig.HasTip) {

    // Dispatches on the checked id: no tip, custom, or else a preset tip recovered by subtracting
    // TIP_OPTION_ID.
    tipBar.setOnCheckedChangeListener { _, checkedId, _ ->
      if (checkedId == R.id.no_tip_button) {
        tipConfig.clearTip()
        customTipIsClearable = true
      } else if (checkedId == R.id.custom_tip_button) {
        showCustomTip()
        if (customTipIsClearable) {
          tipConfig.clearTip()
          customTipIsClearable = false
        }
      } else {
        tipConfig.setTip(checkedId - TIP_OPTION_ID)
        customTipIsClearable = true
      }
    }

    // A direct tap on the custom button swaps in the editor, shows the X button and clears any
    // chosen tip.
    customTipRadioButton.setOnClickListener(object : DebouncedOnClickListener() {
      override fun doClick(view: View) {
        showCustomTip()
        xButton.visibility = View.VISIBLE
        tipConfig.clearTip()
      }
    })

    // The X button empties the field, clears the tip, re-checks "no tip" and swaps back to the tip
    // bar.
    customTip.setOnButtonClickListener(object : DebouncedOnClickListener() {
      override fun doClick(view: View) {
        customTip.text = null
        tipConfig.clearTip()
        noTipRadioButton.isChecked = true
        showTipBar()
      }
    })

    // Detaches the watcher from the previous render before a new one is attached.
    textChangedListener?.let { customTip.removeTextChangedListener(it) }
    textChangedListener = object : DebouncedTextWatcher() {
      override fun doTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
      ) {
        // Text is forwarded only while the custom field is the displayed child, so edits made
        // while the tip bar is shown do not set a tip.
        if (tipAnimator.displayedChildId == customTip.id) {
          tipConfig.setCustomTip(s)
        }
      }
    }
    customTip.addTextChangedListener(textChangedListener)
  }

  /**
   * Switches only when the custom editor is showing, so repeated calls do not hide the keyboard
   * again.
   */
  private fun showTipBar() {
    val tipBarId = tipBar.id
    if (tipAnimator.displayedChildId != tipBarId) {
      tipAnimator.setDisplayedChildById(tipBarId)
      Views.hideSoftKeyboard(customTip.editText)
    }
  }

  /**
   * Acts only from the tip bar, focusing the field and opening the keyboard once.
   */
  private fun showCustomTip() {
    if (tipAnimator.displayedChildId == tipBar.id) {
      tipAnimator.setDisplayedChildById(customTip.id)
      customTip.editText.requestFocus()
      Views.showSoftKeyboard(customTip.editText, true)
    }
  }

  /**
   * While the user signs, the action bar, tip bar and agreement fade to half opacity over
   * FADE_DURATION_MS (200 ms); fadeInButtons restores full opacity once signing ends.
   */
  private fun fadeOutButtons() {
    val duration = FADE_DURATION_MS.toLong()
    ViewCompat.animate(buyerActionBar)
        .alpha(.5f)
        .setDuration(duration)
    ViewCompat.animate(tipBar)
        .alpha(.5f)
        .setDuration(duration)
    ViewCompat.animate(agreement)
        .alpha(.5f)
        .setDuration(duration)
  }

  private fun fadeInButtons() {
    val duration = FADE_DURATION_MS.toLong()
    ViewCompat.animate(buyerActionBar)
        .alpha(1f)
        .setDuration(duration)
    ViewCompat.animate(tipBar)
        .alpha(1f)
        .setDuration(duration)
    ViewCompat.animate(agreement)
        .alpha(1f)
        .setDuration(duration)
  }

  /**
   * Each dimension is clamped to at least 1, so a zero or negative size becomes 1. ALPHA_8 stores
   * one byte per pixel, because only coverage is needed and the signature colour is applied
   * separately.
   */
  override fun createSignatureBitmap(
    minimumWidth: Int,
    minimumHeight: Int
  ): Bitmap {
    val width = max(1, minimumWidth)
    val height = max(1, minimumHeight)

    var attempt = 0
    while (true) {
      try {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8)
      } catch (e: IllegalArgumentException) {
        // A "bitmap size exceeds" error is not retried; it is rethrown with the size added, for
        // example "...: 4000x3000".
        if (e.message?.contains("bitmap size exceeds") == true) {
          throw IllegalArgumentException("${e.message}: ${width}x$height", e)
        } else {
          throw e
        }
      } catch (e: OutOfMemoryError) {
        if (attempt == 0) {
          picassoCache.clear()
          Runtime.getRuntime().gc()
        }

        Breadcrumb.drop(
            "WARNING - Could not create $width x $height signature bitmap, attempt $attempt"
        )

        // Try 5 times before rethrowing the error.
        if (++attempt == 5) throw e

        SystemClock.sleep(200)
      }
    }
  }

  /**
   * Holds the injected dependencies so that create can build one runner for each inflated
   * sign_view.
   */
  class Factory @Inject constructor(
    val picassoCache: Cache,
    val agreementBuilder: AgreementBuilder,
    val moneyLocaleHelper: MoneyLocaleHelper,
    val currencyCode: CurrencyCode
  ) {
    fun create(view: View) =
      SignatureLayoutRunner(view, picassoCache, agreementBuilder, moneyLocaleHelper, currencyCode)
  }

  /**
   * Maps SignatureScreen to sign_view. The screen uses portrait or sensor landscape, pan
   * soft-input mode and the buyer-right spot, and the !! throws if the analytics name has no
   * value.
   */
  class Binding(
    factory: Factory,
    usePortrait: Boolean
  ) : AbstractWorkflowViewFactory.LayoutBinding<SignatureScreen> by AbstractWorkflowViewFactory.bindLayout(
      layoutId = R.layout.sign_view,
      screenType = SignatureScreen::class,
      hint = ScreenHint(
          orientation = if (usePortrait) Orientation.PORTRAIT else Orientation.SENSOR_LANDSCAPE,
          orientationLockMode = Orientation.UNLOCKED,
          softInputMode = SoftInputMode.PAN,
          spot = BuyerSpots.BUYER_RIGHT,
          analyticsName = RegisterViewName.PAYMENT_FLOW_SIGNATURE.value!!
      ),
      factory = factory::create
  )

  companion object {
    /**
     * The tip id offset and the fade duration in milliseconds.
     */
    private const val TIP_OPTION_ID = 410
    private const val FADE_DURATION_MS = 200
  }
}
