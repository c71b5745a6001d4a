/*
 * A placeholder Retrofit2Task subtype that fails fast. Its init block throws as soon as it is
 * constructed, and every override throws the same IllegalStateException naming the class.
 */
package com.squareup.queue

import com.squareup.receiving.ReceivedResponse
import com.squareup.server.SimpleResponse
import io.reactivex.Single
import shadow.mortar.MortarScope

/**
 * Never instantiated or used; every member throws.
 */
internal class MembersInjectedRetrofit2Task :
  Retrofit2Task<SimpleResponse, MembersInjectedRetrofit2TaskComponent>() {
  init {
    throwNotInstantiable()
  }

  /**
   * The Nothing return type lets this one helper stand in for every override's return type.
   */
  private fun throwNotInstantiable(): Nothing =
    throw IllegalStateException("${this::class} should never be instantiated or used.")

  override fun secureCopyWithoutPIIForLogs(): Any = throwNotInstantiable()

  override fun receivedResponse(): Single<ReceivedResponse<SimpleResponse>> = throwNotInstantiable()

  override fun injectTask(
    component: MembersInjectedRetrofit2TaskComponent,
    scope: MortarScope
  ) = throwNotInstantiable()
}
