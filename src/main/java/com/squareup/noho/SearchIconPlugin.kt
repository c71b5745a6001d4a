package com.squareup.noho

import android.content.Context

import androidx.annotation.ColorInt

import com.squareup.sdk.reader.api.R

/** Adds a magnifying glass icon to the start of the composee. */
class SearchIconPlugin(
  context: Context,
  @ColorInt tintColor: Int = 0
) : IconPlugin(
    context,
    NohoEditRow.Side.START,
    R.drawable.icon_magnifying_glass,
    R.dimen.noho_edit_search_margin,
    tintColor
)
