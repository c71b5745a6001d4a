/*
 * Contract for a scoped store that exposes the current customer as an Observable, with methods to
 * set it from a Contact or to clear it.
 */
package com.squareup.checkout.v2.data.customer

import com.squareup.checkout.v2.data.customer.model.CustomerData
import com.squareup.protos.client.rolodex.Contact
import io.reactivex.Observable
import shadow.mortar.Scoped

interface CustomerDataStore : Scoped {
  val customerData: Observable<CustomerData>

  fun updateCustomer(contact: Contact)

  fun clearCustomer()
}
