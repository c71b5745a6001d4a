/*
 * Reports no applet selection: the stream completes without emitting anything.
 */
package com.squareup.applet

import io.reactivex.Observable
import javax.inject.Inject

class NoAppletSelection @Inject constructor() : AppletSelection {
  override fun selectedApplet(): Observable<Applet> = Observable.empty()
}
