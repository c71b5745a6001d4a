/*
 * Adds CardreadersInitializer as a Scoped element of the set qualified for LoggedInScope, tying it
 * to the logged-in scope's lifecycle instead of the app scope's.
 */
package com.squareup.cdx.cardreaders

import com.squareup.cardreaders.CardreadersInitializer
import com.squareup.dagger.ForScope
import com.squareup.dagger.LoggedInScope
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoSet
import shadow.com.squareup.anvil.annotations.ContributesTo
import shadow.mortar.Scoped

@ContributesTo(LoggedInScope::class)
@Module
abstract class CardreadersLoggedInModule {
  @Binds @ForScope(LoggedInScope::class) @IntoSet
  abstract fun provideCardReadersInitializer(cardreadersInitializer: CardreadersInitializer): Scoped
}
