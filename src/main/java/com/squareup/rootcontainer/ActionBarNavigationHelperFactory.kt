/*
 * Factory contract whose one method, create, yields an ActionBarNavigationHelper.
 */
package com.squareup.rootcontainer

import com.squareup.applet.ActionBarNavigationHelper

interface ActionBarNavigationHelperFactory {
  fun create(): ActionBarNavigationHelper
}
