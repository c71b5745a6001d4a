/*
 * Extension helpers for UiModel. toView creates the model's ViewRef and binds the model to it
 * right away. The other functions wrap raw strings, string resource ids, dimension ids and colors
 * in text, dimension and color models, and one empty text value is shared.
 */
@file:JvmName("UiModelKt")

package com.squareup.ui.mosaic.core

import android.content.Context
import android.content.res.ColorStateList
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import com.squareup.ui.resources.ColorModel
import com.squareup.ui.resources.DimenModel
import com.squareup.ui.resources.FixedColorListModel
import com.squareup.ui.resources.FixedColorModel
import com.squareup.ui.resources.FixedText
import com.squareup.ui.resources.ResourceCharSequence
import com.squareup.ui.resources.ResourceDimen
import com.squareup.ui.resources.ResourceString
import com.squareup.ui.resources.TextModel

/**
 * The unchecked cast assumes createViewRef returns a ref typed for this model's class. Bind runs
 * before the ref is returned, so callers always get a ref that is already bound.
 */
public fun <M : UiModel<*>> M.toView(context: Context): ViewRef<M, *> {
  @Suppress("UNCHECKED_CAST")
  return (createViewRef(context) as ViewRef<M, *>).also { it.bind(this) }
}

public fun UiModel<*>.string(value: String): FixedText<String> = FixedText(value)
public fun <T : CharSequence> UiModel<*>.text(value: T): FixedText<T> = FixedText(value)
public fun UiModel<*>.string(@StringRes id: Int): TextModel<String> =
    ResourceString(id)
public fun UiModel<*>.charSequence(@StringRes id: Int): TextModel<CharSequence> =
    ResourceCharSequence(id)
public fun UiModel<*>.dimen(@DimenRes id: Int): DimenModel =
    ResourceDimen(id)
public fun UiModel<*>.color(@ColorInt color: Int): ColorModel =
    FixedColorModel(color)
public fun UiModel<*>.color(colorList: ColorStateList): ColorModel =
    FixedColorListModel(colorList)

/**
 * A single shared instance of an empty string, returned whenever a string is absent.
 */
private val emptyStringValue = FixedText("")
/**
 * Each access returns the same FixedText instance instead of allocating a new one.
 */
internal val UiModel<*>.emptyString: FixedText<String> get() = emptyStringValue
