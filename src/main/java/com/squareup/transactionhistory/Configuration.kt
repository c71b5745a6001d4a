package com.squareup.transactionhistory

/** Unfiltered configuration: every parameter is left at its default. */
val UNFILTERED_CONFIGURATION = Configuration()
