/*
 * Factory contract whose one method, create, yields an AppletsDrawerRunner.
 */
package com.squareup.rootcontainer

import com.squareup.appletsdrawer.AppletsDrawerRunner

interface AppletsDrawerRunnerFactory {
  fun create(): AppletsDrawerRunner
}
