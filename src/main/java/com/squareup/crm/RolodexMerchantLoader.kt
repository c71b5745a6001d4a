/*
 * Mortar-scoped loader that streams the merchant profile as success-or-failure results, with
 * refresh to reload it.
 */
package com.squareup.crm

import com.squareup.protos.client.rolodex.Merchant
import com.squareup.receiving.SuccessOrFailure
import io.reactivex.Observable
import shadow.mortar.Scoped

interface RolodexMerchantLoader : Scoped {

  /**
   * Provides the current merchant profile.
   */
  fun merchant(): Observable<SuccessOrFailure<Merchant>>

  /**
   * Reload data.
   */
  fun refresh()

}
