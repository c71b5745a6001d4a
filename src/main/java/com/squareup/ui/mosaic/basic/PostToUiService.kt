package com.squareup.ui.mosaic.basic

import android.view.View

/**
 * The shared lookup key; the wrapper and the extension property must both use this exact string.
 */
internal val POST_TO_UI_SERIVICE_NAME = PostToUiContextWrapper::class.java.name

/**
 * The [PostToUiService] installed in the Context chain, or a [StandardPostToUiService] for this
 * view when there is none.
 */
public val View.postToUiService: PostToUiService
  get() {
    // `as?` yields null when no service is installed, which selects the per-view fallback.
    return context.getSystemService(POST_TO_UI_SERIVICE_NAME) as? PostToUiService
      ?: StandardPostToUiService(this)
  }
