/*
 * Binds Cardreaders to RealCardreaders in the app scope and supplies a LegacyDelegateProvider
 * whose delegate lookup returns null for every reader identifier.
 */
package com.squareup.cdx.cardreaders

import com.squareup.cardreader.LegacyDelegateProvider
import com.squareup.cardreader.PaymentFeature
import com.squareup.cardreaders.CardreaderIdentifier
import com.squareup.cardreaders.Cardreaders
import com.squareup.cardreaders.RealCardreaders
import com.squareup.dagger.AppScope
import dagger.Binds
import dagger.Module
import dagger.Provides
import shadow.com.squareup.anvil.annotations.ContributesTo

@Module
@ContributesTo(AppScope::class)
abstract class RealCardreadersModule {
  @Binds
  abstract fun provideCardReaders(cardreaders: RealCardreaders): Cardreaders

  companion object {
    /**
     * A new anonymous provider is created each time it is provided because the method has no scope
     * annotation, and callers receive a nullable PaymentFeature that they must handle.
     */
    @Provides
    fun provideLegacyDelegate(): LegacyDelegateProvider = object : LegacyDelegateProvider {
      override fun delegate(
        cardreaderIdentifier: CardreaderIdentifier
      ): PaymentFeature? {
        // No legacy delegate is available for any reader.
        return null
      }
    }
  }
}
