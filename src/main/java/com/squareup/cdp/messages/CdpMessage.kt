package com.squareup.cdp.messages

import com.squareup.cdp.PreviewCdp
import com.squareup.cdp.events.requireValidCdpValue

/**
 * A message to the CDP (Customer Data Platform).
 */
@PreviewCdp
public sealed class CdpMessage {

  /**
   * Every subtype carries these two, so callers can read them without matching on the subtype.
   */
  public abstract val entity: CdpEntity
  public abstract val metadata: CdpMetadata

  /**
   * Identifies an entity with traits.
   */
  @PreviewCdp
  public data class Identify(
    override val entity: CdpEntity,
    override val metadata: CdpMetadata = CdpMetadata.NONE
  ) : CdpMessage()

  /**
   * Groups a user with traits.
   */
  @PreviewCdp
  public data class Group(
    override val entity: CdpEntity,
    public val groupId: String,
    override val metadata: CdpMetadata = CdpMetadata.NONE
  ) : CdpMessage()

  /**
   * Tracks an event with properties.
   */
  @PreviewCdp
  public data class Track(
    override val entity: CdpEntity,
    public val eventName: String,
    public val properties: Map<String, Any> = emptyMap(),
    override val metadata: CdpMetadata = CdpMetadata.NONE
  ) : CdpMessage() {

    /**
     * Track's properties get the same check as entity traits, at construction time.
     */
    init {
      properties.requireValidCdpValue()
    }
  }
}
