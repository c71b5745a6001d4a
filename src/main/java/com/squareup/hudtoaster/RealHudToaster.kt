/*
 * Shows HUD toasts by inflating the hud layout, filling in a glyph or themed drawable plus a title
 * and message, and displaying it centered through a Toast from ToastFactory. Every public overload
 * funnels into one of two private toastHud builders, which share setHudText and end in doToast.
 * Text passed directly goes in with NO_STRING_ID, so setHudText uses that text instead of
 * resources. Only the most recent toast is tracked, through a weak reference, and showing a new
 * one cancels it first.
 */
package com.squareup.hudtoaster

import android.app.Application
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import com.squareup.glyph.GlyphTypeface.Glyph
import com.squareup.glyph.SquareGlyphView
import com.squareup.hudtoaster.log.HudToasterLogger
import com.squareup.noho.getCustomDrawable
import com.squareup.sdk.reader.api.R
import com.squareup.ui.resources.TextModel
import com.squareup.util.ToastFactory
import java.lang.ref.WeakReference
import javax.inject.Inject

@SingleIn(AppScope::class)
class RealHudToaster @Inject constructor(
  private val application: Application,
  private val toastFactory: ToastFactory,
  private val hudToasterLogger: HudToasterLogger
) : HudToaster {
  /**
   * A reference to the last toast shown by [doToast]. Null after [cancel].
   */
  private var toastRef: WeakReference<Toast?>? = null

  /**
   * Routes to the deprecated glyph and resource-id overload.
   */
  override fun toastShortHud(bundle: HudToaster.ToastBundle): Boolean {
    return toastShortHud(bundle.glyph(), bundle.titleId(), bundle.messageId())
  }

  override fun toastShortHud(
    glyph: Glyph,
    @StringRes titleId: Int,
    @StringRes messageId: Int
  ): Boolean {
    return toastHud(glyph, titleId, messageId, null, null, Toast.LENGTH_SHORT)
  }

  override fun toastShortHud(
    @DrawableRes drawableId: Int,
    @StringRes titleId: Int,
    @StringRes messageId: Int
  ): Boolean {
    return toastHud(drawableId, titleId, messageId, null, null, Toast.LENGTH_SHORT)
  }

  override fun toastShortHud(
    @DrawableRes drawableId: Int,
    title: CharSequence?,
    message: CharSequence?
  ): Boolean {
    return toastHud(
        drawableId,
        HudToaster.NO_STRING_ID,
        HudToaster.NO_STRING_ID,
        title,
        message,
        Toast.LENGTH_SHORT)
  }

  override fun toastShortHud(
    glyph: Glyph,
    title: CharSequence?,
    message: CharSequence?
  ): Boolean {
    return toastHud(
        glyph,
        HudToaster.NO_STRING_ID,
        HudToaster.NO_STRING_ID,
        title,
        message,
        Toast.LENGTH_SHORT)
  }

  override fun toastShortHud(
    @DrawableRes drawableId: Int,
    titleModel: TextModel<out CharSequence?>?,
    messageModel: TextModel<out CharSequence?>?
  ): Boolean {
    // TextModels are evaluated against the application context; a null model becomes null text.
    return toastHud(
        drawableId,
        HudToaster.NO_STRING_ID,
        HudToaster.NO_STRING_ID,
        titleModel?.evaluate(application),
        messageModel?.evaluate(application),
        Toast.LENGTH_SHORT)
  }

  override fun toastShortHud(
    glyph: Glyph,
    titleModel: TextModel<out CharSequence?>?,
    messageModel: TextModel<out CharSequence?>?
  ): Boolean {
    return toastHud(
        glyph,
        HudToaster.NO_STRING_ID,
        HudToaster.NO_STRING_ID,
        titleModel?.evaluate(application),
        messageModel?.evaluate(application),
        Toast.LENGTH_SHORT)
  }

  override fun toastLongHud(
    glyph: Glyph,
    @StringRes titleId: Int,
    @StringRes messageId: Int
  ): Boolean {
    return toastHud(glyph, titleId, messageId, null, null, Toast.LENGTH_LONG)
  }

  override fun toastLongHud(
    glyph: Glyph,
    title: CharSequence?,
    message: CharSequence?
  ): Boolean {
    return toastHud(
        glyph,
        HudToaster.NO_STRING_ID,
        HudToaster.NO_STRING_ID,
        title,
        message,
        Toast.LENGTH_LONG)
  }

  override fun doToast(
    hud: View,
    duration: Int
  ): Boolean {
    // Cancelling first keeps at most one toast from this class visible and keeps toastRef pointing
    // at the one just shown.
    cancel() // cancel any existing toast
    val toast: Toast? = toastFactory.makeToast()
    // A null toast from the factory is logged and reported as false, leaving toastRef null since
    // cancel already cleared it.
    if (toast == null) {
      hudToasterLogger.logDisplayToastFailed()
      return false
    }
    toast.view = hud
    toast.duration = duration
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.show()
    // Held weakly so this app-scoped singleton does not keep a finished toast and its view alive.
    toastRef = WeakReference(toast)
    hudToasterLogger.logDisplayToastSuccess(toast)
    return true
  }

  private fun toastHud(
    glyph: Glyph,
    @StringRes titleId: Int,
    @StringRes messageId: Int,
    title: CharSequence?,
    message: CharSequence?,
    toastLength: Int
  ): Boolean {
    // Inflated with a null parent against the application context, so the view is unattached until
    // the toast takes it.
    val hud = View.inflate(application, R.layout.hud, null)
    val glyphView = hud.findViewById<SquareGlyphView>(R.id.hud_glyph)
    glyphView.visibility = View.VISIBLE
    glyphView.glyph = glyph
    setHudText(hud, titleId, messageId, title, message)
    return doToast(hud, toastLength)
  }

  private fun toastHud(
    @DrawableRes drawableId: Int,
    @StringRes titleId: Int,
    @StringRes messageId: Int,
    title: CharSequence?,
    message: CharSequence?,
    toastLength: Int
  ): Boolean {
    val hud = View.inflate(application, R.layout.hud, null)
    // A fresh theme with Cardreader_Light applied lets the drawable resolve themed attributes
    // regardless of any activity theme.
    val theme = application.resources.newTheme()
    theme.applyStyle(R.style.Cardreader_Light, true)
    val customDrawable = application.getCustomDrawable(drawableId, theme)
    val imageView = hud.findViewById<ImageView>(R.id.hud_vector)
    imageView.visibility = View.VISIBLE
    imageView.setImageDrawable(customDrawable)
    setHudText(hud, titleId, messageId, title, message)
    return doToast(hud, toastLength)
  }

  private fun setHudText(
    parent: View,
    @StringRes titleId: Int,
    @StringRes messageId: Int,
    title: CharSequence?,
    message: CharSequence?
  ) {
    val context = parent.context
    val titleTextView = parent.findViewById<TextView>(R.id.hud_text)
    // Direct title text wins over titleId; the resource is looked up only when title is null.
    titleTextView.text = if (title != null) title else context.getString(titleId)
    val messageTextView = parent.findViewById<TextView>(R.id.hud_message_text)
    // The message row is hidden only when neither source is given: messageId NO_STRING_ID with
    // message "Done" still shows "Done", while NO_STRING_ID with a null message hides it.
    val hideMessage = messageId == HudToaster.NO_STRING_ID && message == null
    if (hideMessage) {
      messageTextView.visibility = View.GONE
    } else {
      messageTextView.text = if (message != null) message else context.getString(messageId)
    }
  }

  override fun cancel() {
    // Copied to a local so the null check and the later get operate on one reference.
    val weakRef = toastRef
    if (weakRef == null) {
      hudToasterLogger.logCancelNullToastRef()
      return
    }
    // The referent may already be collected; that case is logged rather than cancelled.
    val toast: Toast? = weakRef.get()
    if (toast != null) {
      hudToasterLogger.logCancelToast(toast)
      toast.cancel()
    } else {
      hudToasterLogger.logCancelNullToast()
    }
    // Clearing and nulling the reference means a second cancel takes the null-ref path.
    toastRef?.clear()
    toastRef = null
  }
}
