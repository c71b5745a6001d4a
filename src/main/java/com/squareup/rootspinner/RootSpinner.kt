/*
 * Spinner contract: setup receives the root view, and show and hide toggle the spinner.
 */
package com.squareup.rootspinner

import android.view.View

public interface RootSpinner {
  public fun setup(rootView: View)

  public fun show()
  public fun hide()
}
