package com.squareup.ui.mosaic.basic

import android.content.Context
import android.content.ContextWrapper

/**
 * Installs a [PostToUiService] into the Context chain, where the [postToUiService] extension
 * property looks it up.
 */
public class PostToUiContextWrapper(
  context: Context,
  private val postToUiService: PostToUiService
) : ContextWrapper(context) {
  /**
   * Returns the installed service for its lookup key and defers every other name to the wrapped
   * context.
   */
  override fun getSystemService(name: String): Any? {
    return when (name) {
      POST_TO_UI_SERIVICE_NAME -> postToUiService
      else -> super.getSystemService(name)
    }
  }
}
