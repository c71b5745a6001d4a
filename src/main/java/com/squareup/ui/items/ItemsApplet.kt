/*
 * Declares an abstract applet built from a lazily supplied PosContainer.
 */
package com.squareup.ui.items

import com.squareup.applet.HistoryFactoryApplet
import com.squareup.ui.main.PosContainer
import dagger.Lazy

abstract class ItemsApplet(
  container: Lazy<PosContainer>
) : HistoryFactoryApplet(container)
