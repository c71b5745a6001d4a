package com.squareup.cardreader

import kotlinx.serialization.Serializable

// Sealed base of the ReaderMessage hierarchy. The compiler generates its polymorphic
// serializer over all ReaderInput and ReaderOutput message types.
@Serializable
sealed class ReaderMessage
