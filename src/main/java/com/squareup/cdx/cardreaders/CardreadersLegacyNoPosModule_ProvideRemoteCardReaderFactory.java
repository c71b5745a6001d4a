/*
 * Builds the remote card reader through CardreadersLegacyNoPosModule.provideRemoteCardReader,
 * resolving the reader info and reader id from providers each time get runs. The constructor and
 * create only store the two providers, so nothing is looked up until get. This class keeps no
 * instance between calls; the single-instance scope is applied outside it. The static
 * provideRemoteCardReader serves callers that already hold both values.
 */
package com.squareup.cdx.cardreaders;

import com.squareup.cardreader.BranRemoteCardReader;
import com.squareup.cardreader.CardReaderId;
import com.squareup.cardreader.CardReaderInfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CardreadersLegacyNoPosModule_ProvideRemoteCardReaderFactory implements Factory<BranRemoteCardReader> {
  private final Provider<CardReaderInfo> cardReaderInfoProvider;

  private final Provider<CardReaderId> cardReaderIdProvider;

  public CardreadersLegacyNoPosModule_ProvideRemoteCardReaderFactory(
      Provider<CardReaderInfo> cardReaderInfoProvider,
      Provider<CardReaderId> cardReaderIdProvider) {
    this.cardReaderInfoProvider = cardReaderInfoProvider;
    this.cardReaderIdProvider = cardReaderIdProvider;
  }

  @Override
  public BranRemoteCardReader get() {
    // Both providers are queried on every call, info before id, and a fresh reader is built each
    // time.
    return provideRemoteCardReader(cardReaderInfoProvider.get(), cardReaderIdProvider.get());
  }

  public static CardreadersLegacyNoPosModule_ProvideRemoteCardReaderFactory create(
      Provider<CardReaderInfo> cardReaderInfoProvider,
      Provider<CardReaderId> cardReaderIdProvider) {
    return new CardreadersLegacyNoPosModule_ProvideRemoteCardReaderFactory(cardReaderInfoProvider, cardReaderIdProvider);
  }

  public static BranRemoteCardReader provideRemoteCardReader(CardReaderInfo cardReaderInfo,
      CardReaderId cardReaderId) {
    // A null from the module method becomes a NullPointerException carrying this message.
    return Preconditions.checkNotNull(CardreadersLegacyNoPosModule.provideRemoteCardReader(cardReaderInfo, cardReaderId), "Cannot return null from a non-@Nullable @Provides method");
  }
}
