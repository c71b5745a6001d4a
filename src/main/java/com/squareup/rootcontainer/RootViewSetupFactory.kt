/*
 * Factory contract whose one method, create, yields a RootViewSetup.
 */
package com.squareup.rootcontainer

import com.squareup.rootview.RootViewSetup

interface RootViewSetupFactory {
  fun create(): RootViewSetup
}
