package com.squareup.listpicker

import io.reactivex.Observable

/**
 * Provides [ListPickerViewModel] objects through an Rx [Observable].
 */
interface ListPickerModelProvider {
  /**
   * Subscribers get each ListPickerViewModel as the Observable emits it.
   */
  fun provide(): Observable<ListPickerViewModel>
}
