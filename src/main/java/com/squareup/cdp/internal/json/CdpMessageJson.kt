package com.squareup.cdp.internal.json

import com.squareup.cdp.internal.json.context.CdpContext
import com.squareup.moshi.JsonClass

/** Json shape of a CDP event. */
@JsonClass(generateAdapter = true)
internal data class CdpMessageJson(
  internal val apiMethod: String,
  internal val entityType: String,
  internal val entityId: String?,
  internal val eventName: String?,
  internal val groupId: String?,
  internal val anonymousId: String?,
  internal val integrations: Map<String, Boolean>,
  internal val messageId: String,
  @CdpTimestamp internal val originalTimestamp: Long,
  @CdpTimestamp internal val timestamp: Long?,
  internal val apiKey: String,
  internal val context: CdpContext,
  internal val properties: Map<String, Any>?,
  internal val traits: Map<String, Any>?
)
