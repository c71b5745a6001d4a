/*
 * Keeps the last added UI model; params come from the supplied factory.
 */
package com.squareup.ui.mosaic.core

internal class OneUiModelContext<P>(
  private val paramsFactory: () -> P
) : UiModelContext<P> {
  lateinit var model: UiModel<P>
    private set

  override fun createParams(): P = paramsFactory()

  override fun add(model: UiModel<P>) {
    this.model = model
  }
}
