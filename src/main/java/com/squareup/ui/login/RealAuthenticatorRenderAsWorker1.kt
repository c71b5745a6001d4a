package com.squareup.ui.login

import io.reactivex.Single
import kotlinx.coroutines.rx2.await

// Suspends until the single emits; a null result fails with an NPE.
internal suspend fun <T> Single<T>.renderAsWorker(): T = await()!!
