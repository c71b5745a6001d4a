/*
 * Creates a ref for the model and binds it, creating its drawable.
 */
@file:JvmName("DrawableModelKt")

package com.squareup.ui.mosaic.core

import android.content.Context

fun <M: DrawableModel> M.toDrawableRef(context: Context): DrawableRef<M, *> =
    (createDrawableRef(context) as DrawableRef<M, *>).also {
      it.bind(this)
    }
