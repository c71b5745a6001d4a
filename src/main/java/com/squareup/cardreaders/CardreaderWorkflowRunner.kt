/*
 * Gives access to a running reader workflow's Cardreader as an Observable, and a way to stop it.
 */
package com.squareup.cardreaders

import io.reactivex.Observable

internal interface CardreaderWorkflowRunner {
  val cardreader: Observable<Cardreader>
  fun stop()
}
