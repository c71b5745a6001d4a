package com.squareup.cardreaders

sealed class CardreaderIdentifier {

  /**
   * On screen and at various other points, we need to refer to the cardreader.
   * This name does not have to be unique.
   */
  abstract val name: String

  /**
   * Cardreader that connects via BLE
   */
  data class BleCardreaderIdentifier(
    val address: String,
    override val name: String
  ) : CardreaderIdentifier() {
    // Compared by address only.
    override fun equals(other: Any?) = other is BleCardreaderIdentifier && address == other.address

    // Then derive hashCode from the referred to value too.
    override fun hashCode(): Int {
      // Equality ignores name, so the hash must too. Readers with the same address but different
      // names are equal.
      var result = address.hashCode()
      result = 31 * result + this.javaClass.name.hashCode()
      return result
    }
  }

  /**
   * Internal cardreader
   */
  data class InternalCardreaderIdentifier(
    override val name: String
  ) : CardreaderIdentifier() {
    /**
     * Any two internal identifiers are equal whatever their names, and null never is. All share
     * one hash.
     */
    override fun equals(other: Any?) = this::class.java == other?.let { it::class.java }
    override fun hashCode() = this::class.java.name.hashCode()
  }

  /**
   * Audio cardreader
   */
  data class AudioCardreaderIdentifier(
    override val name: String
  ) : CardreaderIdentifier() {
    /**
     * Same rule as the internal identifier: names are ignored.
     */
    override fun equals(other: Any?) = this::class.java == other?.let { it::class.java }
    override fun hashCode() = this::class.java.name.hashCode()
  }
}
