/*
 * Tells whether a loader state is one of the two loading states, initial or next request.
 */
package com.squareup.transactionhistory

import com.squareup.transactionhistory.TransactionsLoaderState.LOADING_INITIAL_REQUEST
import com.squareup.transactionhistory.TransactionsLoaderState.LOADING_NEXT_REQUEST

fun TransactionsLoaderState.isLoading() = this == LOADING_INITIAL_REQUEST ||
    this == LOADING_NEXT_REQUEST
