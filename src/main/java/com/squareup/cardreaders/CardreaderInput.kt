package com.squareup.cardreaders

/** Data input to the Cardreader workflows */
data class CardreaderInput(val identifier: CardreaderIdentifier)
