/*
 * Adapts a Retrofit instance to ServiceCreator by delegating create to Retrofit.create.
 */
package com.squareup.server

import com.squareup.api.ServiceCreator

import shadow.retrofit2.Retrofit

class RetrofitServiceCreator(private val retrofit: Retrofit) : ServiceCreator {
  override fun <T : Any> create(service: Class<T>): T = retrofit.create(service)
}
