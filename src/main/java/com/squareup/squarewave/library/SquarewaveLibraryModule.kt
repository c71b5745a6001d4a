package com.squareup.squarewave.library

import com.squareup.badbus.BadEventSink
import com.squareup.cardreader.CardReaderId
import com.squareup.cardreader.CardreaderConnectionId
import com.squareup.cardreader.SingleCardreaderMessenger
import com.squareup.crashnado.Crashnado
import com.squareup.logging.SwipeEventLogger
import com.squareup.squarewave.gum.MessengerSampleProcessor
import com.squareup.squarewave.gum.SampleProcessor
import com.squareup.squarewave.m1.MessengerR4Decoder
import com.squareup.squarewave.m1.R4Decoder
import com.squareup.wavpool.swipe.AndroidAudioRecordingModule
import com.squareup.wavpool.swipe.AsyncDecoderModule
import com.squareup.wavpool.swipe.AudioModule
import com.squareup.wavpool.swipe.DecoderModule
import com.squareup.wavpool.swipe.ReaderTypeProvider

import dagger.Module
import dagger.Provides

import kotlin.PublishedApi

/**
 * Dagger module that provides the dependencies for the Squarewave decoding library.
 *
 * Any apps using the library need to pass the following:
 *
 * - [SingleCardreaderMessenger]: Allows the library to communicate with a cardreader.
 * - [CardreaderConnectionId]: Identifies the connected cardreader.
 * - [ReaderTypeProvider]: Provides details about the reader.
 */
@Module(
    includes =
        [
            AndroidAudioRecordingModule::class,
            AsyncDecoderModule::class,
            AudioModule.Real::class,
            AudioModule::class,
            DecoderModule.Prod::class
        ]
)
/**
 * Dagger cannot create this module because its constructor takes arguments. The host app must
 * construct it with these three values.
 */
class SquarewaveLibraryModule(
    private val messenger: SingleCardreaderMessenger,
    private val cardreaderConnectionId: CardreaderConnectionId,
    private val readerTypeProvider: ReaderTypeProvider
) {

    /**
     * Provides the dependency for messaging the Square cardreader.
     */
    @Provides @PublishedApi fun provideMessenger(): SingleCardreaderMessenger = messenger

    /**
     * Provides the information about the connected cardreader.
     */
    @Provides @PublishedApi fun provideCardReaderId(): CardReaderId {
        // Builds a new CardReaderId from the connection's id on every injection, because the
        // provider has no scope.
        return CardReaderId(cardreaderConnectionId.id)
    }

    @Provides @PublishedApi fun provideReaderTypeProvider(): ReaderTypeProvider {
        return readerTypeProvider
    }

    /**
     * Returns a [Crashnado.ToolsCrashnado].
     */
    @Provides
    @PublishedApi
    fun provideCrashnado(): Crashnado {
        // Unscoped, so each injection site gets its own ToolsCrashnado instance.
        return Crashnado.ToolsCrashnado()
    }

    /**
     * Binds the [MessengerSampleProcessor] as the [SampleProcessor].
     */
    @Provides
    @PublishedApi
    fun provideSampleProcessor(processor: MessengerSampleProcessor): SampleProcessor = processor

    /**
     * Binds the R4Decoder interface to the messenger-backed decoder, which Dagger constructs.
     */
    @Provides @PublishedApi fun provideR4Decoder(decoder: MessengerR4Decoder): R4Decoder = decoder

    /**
     * The empty lambda discards every event sent to this sink.
     */
    @Provides @PublishedApi fun provideBadEventSink(): BadEventSink = BadEventSink { }

    /**
     * No members are overridden, so only the interface's default implementations run.
     */
    @Provides @PublishedApi fun provideSwipeEventLogger(): SwipeEventLogger =
        object : SwipeEventLogger {}
}
