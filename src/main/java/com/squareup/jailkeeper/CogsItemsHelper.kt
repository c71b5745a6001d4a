/*
 * Exposes an asynchronous check that emits one Boolean telling whether items exist.
 */
package com.squareup.jailkeeper

import io.reactivex.Single

interface CogsItemsHelper {
  fun hasItems(): Single<Boolean>
}
