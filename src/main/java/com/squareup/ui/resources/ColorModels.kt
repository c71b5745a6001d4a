package com.squareup.ui.resources

import android.graphics.Color

/** Represents a fully-transparent color. */
val TRANSPARENT: FixedColorModel = FixedColorModel(color = Color.TRANSPARENT)
