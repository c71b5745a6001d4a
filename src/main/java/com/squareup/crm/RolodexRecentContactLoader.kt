package com.squareup.crm

import com.squareup.datafetch.AbstractLoader
import com.squareup.protos.client.rolodex.Contact
import com.squareup.util.Optional
import io.reactivex.Observable
import javax.inject.Scope
import shadow.mortar.Scoped

/**
 * Deprecated in favour of ChooseCustomerFlow. An empty list from contacts() does not by itself
 * mean no matches. Callers should read progress() too, because the first page may still be
 * loading.
 */
@Deprecated(message = "Use ChooseCustomerFlow")
interface RolodexRecentContactLoader : Scoped {

  /**
   * Returns an observable which continually fires the recent contacts fetched.
   */
  fun contacts(): Observable<List<Contact>>

  /**
   * Returns an observable which continually fires the latest progress state, since
   * progress can begin before any contact results are displayed. Otherwise consumers
   * may mistakenly interpret an empty contact list as empty search results when it could
   * be that we're currently loading the first page of results.
   *
   * See [contacts].
   */
  fun progress(): Observable<Optional<AbstractLoader.LoaderState.Progress<RolodexContactLoader.Input>>>

  /**
   * Whether the very first contact has just been created and saved to the server.
   */
  var firstContactJustSaved: Boolean

  /**
   * Override for any follow up changes that need to be propagated in the loader.
   */
  fun addContact(contact: Contact)

  /**
   * Remove a single Contact by its contact token.
   */
  fun removeContact(contactToken: String)

  /**
   * Mark this scope as "shared", for dagger purposes.
   */
  @Scope @Retention(AnnotationRetention.RUNTIME) annotation class SharedScope
}
