package com.squareup.ui.mosaic.core

/**
 * A callback for functions that build [UiModel]s but at any level of nesting need to build params.
 */
@MosaicDslMarker
public interface UiModelContext<P : Any> {
  /**
   * Supplies the params that nested builders need for each model they add.
   */
  public fun createParams(): P
  public fun add(model: UiModel<P>)
}
