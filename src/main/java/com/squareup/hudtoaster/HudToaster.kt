package com.squareup.hudtoaster

import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.squareup.glyph.GlyphTypeface.Glyph
import com.squareup.ui.resources.TextModel

/**
 * Displays HUD-style toasts.
 */
interface HudToaster {
  /**
   * Bundles a glyph with title and message string resources for toastShortHud(bundle).
   */
  interface ToastBundle {
    fun glyph(): Glyph

    @StringRes
    fun titleId(): Int

    @StringRes
    fun messageId(): Int
  }

  /** Displays a toast hud for a short time.  */
  fun toastShortHud(bundle: ToastBundle): Boolean

  @Deprecated("Glyphs are being deprecated. Hud toasts should use Drawables.")
  fun toastShortHud(
    glyph: Glyph,
    @StringRes titleId: Int,
    @StringRes messageId: Int
  ): Boolean

  /** Displays a toast hud for a short time.  */
  fun toastShortHud(
    @DrawableRes drawableId: Int,
    @StringRes titleId: Int,
    @StringRes messageId: Int
  ): Boolean

  /** Displays a toast hud for a short time.  */
  fun toastShortHud(
    @DrawableRes drawableId: Int,
    title: CharSequence?,
    message: CharSequence?
  ): Boolean

  /** Displays a toast hud for a short time.  */
  fun toastShortHud(
    glyph: Glyph,
    title: CharSequence?,
    message: CharSequence?
  ): Boolean

  /** Displays a toast hud for a short time.  */
  fun toastShortHud(
    @DrawableRes drawableId: Int,
    titleModel: TextModel<out CharSequence?>?,
    messageModel: TextModel<out CharSequence?>?
  ): Boolean

  /** Displays a toast hud for a short time.  */
  fun toastShortHud(
    glyph: Glyph,
    titleModel: TextModel<out CharSequence?>?,
    messageModel: TextModel<out CharSequence?>?
  ): Boolean

  /** Displays a toast hud for a longer time.  */
  fun toastLongHud(
    glyph: Glyph,
    @StringRes titleId: Int,
    @StringRes messageId: Int
  ): Boolean

  /** Displays a toast hud for a longer time.  */
  fun toastLongHud(
    glyph: Glyph,
    title: CharSequence?,
    message: CharSequence?
  ): Boolean

  /**
   * Shows an already built view as a toast with a Toast duration constant; returns false when no
   * toast could be made.
   */
  fun doToast(
    hud: View,
    duration: Int
  ): Boolean

  /** Cancels an in-progress Toast.  */
  fun cancel()

  /**
   * Marks an absent string resource. Text overloads pass it for both ids, and a zero message id
   * with a null message hides the message line.
   */
  companion object {
    @JvmField
    @StringRes
    val NO_STRING_ID = 0
  }
}
