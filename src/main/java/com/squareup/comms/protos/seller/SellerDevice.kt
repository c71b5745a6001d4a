/*
 * Holds one immutable protobuf message with six required fields, eleven optional Boolean flags and
 * any unrecognised bytes, and converts it to and from the wire format. Instances come from the
 * constructor or copy, from Builder.build, or from ADAPTER.decode reading bytes. The last two
 * reject input that lacks any of tags 1 to 6. ADAPTER.encode and encodedSize walk the fields in
 * tag order and then add the preserved unknown bytes, so decoding and then re-encoding keeps tags
 * this class does not know. CREATOR is built from ADAPTER, so parceling goes through the same
 * encoding.
 */
package com.squareup.comms.protos.seller

import android.os.Parcelable
import kotlin.jvm.JvmField
import shadow.com.squareup.wire.AndroidMessage
import shadow.com.squareup.wire.FieldEncoding
import shadow.com.squareup.wire.Message
import shadow.com.squareup.wire.ProtoAdapter
import shadow.com.squareup.wire.ProtoReader
import shadow.com.squareup.wire.ProtoWriter
import shadow.com.squareup.wire.WireField
import shadow.com.squareup.wire.internal.missingRequiredFields
import shadow.okio.ByteString

/**
 * Immutable message value. Tags 1 to 6 are non-null constructor parameters, so a Kotlin caller
 * cannot leave them out. Tags 7 to 17 default to null, meaning absent rather than false. The
 * unknownFields bytes go to AndroidMessage together with ADAPTER, and equals, hashCode, copy,
 * newBuilder and encode all carry them along.
 */
class SellerDevice(
    @WireField(
        tag = 1,
        adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REQUIRED
    )
    @JvmField
    val sha: String,
    @WireField(
        tag = 2,
        adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REQUIRED
    )
    @JvmField
    val currency_code: String,
    @WireField(
        tag = 3,
        adapter = "shadow.com.squareup.wire.ProtoAdapter#BOOL",
        label = WireField.Label.REQUIRED
    )
    @JvmField
    val always_compatible: Boolean,
    @WireField(
        tag = 4,
        adapter = "shadow.com.squareup.wire.ProtoAdapter#INT32",
        label = WireField.Label.REQUIRED
    )
    @JvmField
    val mcc: Int,
    @WireField(
        tag = 5,
        adapter = "com.squareup.comms.protos.seller.Time#ADAPTER",
        label = WireField.Label.REQUIRED
    )
    @JvmField
    val time: Time,
    @WireField(
        tag = 6,
        adapter = "shadow.com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REQUIRED
    )
    @JvmField
    val country_code: String,
    @WireField(
        tag = 7,
        adapter = "shadow.com.squareup.wire.ProtoAdapter#BOOL"
    )
    @JvmField
    val quick_chip: Boolean? = null,
    @WireField(
        tag = 8,
        adapter = "shadow.com.squareup.wire.ProtoAdapter#BOOL"
    )
    @JvmField
    val monitor_state_machine: Boolean? = null,
    @WireField(
        tag = 9,
        adapter = "shadow.com.squareup.wire.ProtoAdapter#BOOL"
    )
    @JvmField
    val spe_fwup_without_matching_tms: Boolean? = null,
    @WireField(
        tag = 10,
        adapter = "shadow.com.squareup.wire.ProtoAdapter#BOOL"
    )
    @JvmField
    val bran_display_api_x2: Boolean? = null,
    @WireField(
        tag = 11,
        adapter = "shadow.com.squareup.wire.ProtoAdapter#BOOL"
    )
    @JvmField
    val payment_monitor_workflows_x2: Boolean? = null,
    @WireField(
        tag = 12,
        adapter = "shadow.com.squareup.wire.ProtoAdapter#BOOL"
    )
    @JvmField
    val x2_monitor_emulator: Boolean? = null,
    @WireField(
        tag = 13,
        adapter = "shadow.com.squareup.wire.ProtoAdapter#BOOL"
    )
    @JvmField
    val common_debit_support: Boolean? = null,
    @WireField(
        tag = 14,
        adapter = "shadow.com.squareup.wire.ProtoAdapter#BOOL"
    )
    @JvmField
    val common_debit_visa: Boolean? = null,
    @WireField(
        tag = 15,
        adapter = "shadow.com.squareup.wire.ProtoAdapter#BOOL"
    )
    @JvmField
    val common_debit_mastercard: Boolean? = null,
    @WireField(
        tag = 16,
        adapter = "shadow.com.squareup.wire.ProtoAdapter#BOOL"
    )
    @JvmField
    val common_debit_discover: Boolean? = null,
    @WireField(
        tag = 17,
        adapter = "shadow.com.squareup.wire.ProtoAdapter#BOOL"
    )
    @JvmField
    val enable_transaction_response_v2: Boolean? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<SellerDevice, SellerDevice.Builder>(ADAPTER, unknownFields) {

  // Returns a new mutable Builder loaded with every field and the unknown bytes, so calling
  // build() on it unchanged gives a message equal to this one. Later changes to the builder do not
  // affect this instance.
  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.sha = sha
    builder.currency_code = currency_code
    builder.always_compatible = always_compatible
    builder.mcc = mcc
    builder.time = time
    builder.country_code = country_code
    builder.quick_chip = quick_chip
    builder.monitor_state_machine = monitor_state_machine
    builder.spe_fwup_without_matching_tms = spe_fwup_without_matching_tms
    builder.bran_display_api_x2 = bran_display_api_x2
    builder.payment_monitor_workflows_x2 = payment_monitor_workflows_x2
    builder.x2_monitor_emulator = x2_monitor_emulator
    builder.common_debit_support = common_debit_support
    builder.common_debit_visa = common_debit_visa
    builder.common_debit_mastercard = common_debit_mastercard
    builder.common_debit_discover = common_debit_discover
    builder.enable_transaction_response_v2 = enable_transaction_response_v2
    // Without this step, a round trip through the builder would drop tags this class does not
    // know, and the rebuilt message would no longer equal the original, because equals compares
    // unknownFields.
    builder.addUnknownFields(unknownFields)
    return builder
  }

  // Structural equality over all seventeen fields plus the unknown bytes. A flag that is null is
  // not equal to one that is false. Two messages with the same known fields but different
  // unrecognised bytes compare unequal.
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SellerDevice) return false
    return unknownFields == other.unknownFields && sha == other.sha && currency_code ==
        other.currency_code && always_compatible == other.always_compatible && mcc == other.mcc &&
        time == other.time && country_code == other.country_code && quick_chip == other.quick_chip
        && monitor_state_machine == other.monitor_state_machine &&
        spe_fwup_without_matching_tms == other.spe_fwup_without_matching_tms &&
        bran_display_api_x2 == other.bran_display_api_x2 && payment_monitor_workflows_x2 ==
        other.payment_monitor_workflows_x2 && x2_monitor_emulator == other.x2_monitor_emulator &&
        common_debit_support == other.common_debit_support && common_debit_visa ==
        other.common_debit_visa && common_debit_mastercard == other.common_debit_mastercard &&
        common_debit_discover == other.common_debit_discover &&
        enable_transaction_response_v2 == other.enable_transaction_response_v2
  }

  override fun hashCode(): Int {
    // The computed value is cached in the message's hashCode field.
    var result = hashCode
    // Zero doubles as the "not yet computed" marker, so a message whose hash really comes out as 0
    // is recomputed on every call. Each recomputation gives the same value because the fields
    // never change.
    if (result != 0) return result
    result = unknownFields.hashCode()
    // Each step multiplies the running result by 37 before adding the next field, so position
    // matters: swapping the values of sha and currency_code changes the hash. Int overflow wraps
    // silently.
    result = result * 37 + sha.hashCode()
    result = result * 37 + currency_code.hashCode()
    result = result * 37 + always_compatible.hashCode()
    result = result * 37 + mcc.hashCode()
    result = result * 37 + time.hashCode()
    result = result * 37 + country_code.hashCode()
    // A null flag adds 0, while false adds Boolean's hash of 1237 and true adds 1231, so absent
    // and false hash differently, in line with equals. Example: with running result r, a false
    // quick_chip gives r * 37 + 1237.
    result = result * 37 + (quick_chip?.hashCode() ?: 0)
    result = result * 37 + (monitor_state_machine?.hashCode() ?: 0)
    result = result * 37 + (spe_fwup_without_matching_tms?.hashCode() ?: 0)
    result = result * 37 + (bran_display_api_x2?.hashCode() ?: 0)
    result = result * 37 + (payment_monitor_workflows_x2?.hashCode() ?: 0)
    result = result * 37 + (x2_monitor_emulator?.hashCode() ?: 0)
    result = result * 37 + (common_debit_support?.hashCode() ?: 0)
    result = result * 37 + (common_debit_visa?.hashCode() ?: 0)
    result = result * 37 + (common_debit_mastercard?.hashCode() ?: 0)
    result = result * 37 + (common_debit_discover?.hashCode() ?: 0)
    result = result * 37 + (enable_transaction_response_v2?.hashCode() ?: 0)
    hashCode = result
    return result
  }

  // Always lists the six required fields, but lists each optional flag only when it is non-null,
  // so an absent flag is left out while a false one is printed. Unknown bytes are never shown.
  // Example: with only quick_chip set to false, the output is SellerDevice{sha=...,
  // currency_code=..., always_compatible=..., mcc=..., time=..., country_code=...,
  // quick_chip=false}.
  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """sha=$sha"""
    result += """currency_code=$currency_code"""
    result += """always_compatible=$always_compatible"""
    result += """mcc=$mcc"""
    // The string template calls the nested Time value's own toString.
    result += """time=$time"""
    result += """country_code=$country_code"""
    if (quick_chip != null) result += """quick_chip=$quick_chip"""
    if (monitor_state_machine != null) result += """monitor_state_machine=$monitor_state_machine"""
    if (spe_fwup_without_matching_tms != null) result +=
        """spe_fwup_without_matching_tms=$spe_fwup_without_matching_tms"""
    if (bran_display_api_x2 != null) result += """bran_display_api_x2=$bran_display_api_x2"""
    if (payment_monitor_workflows_x2 != null) result +=
        """payment_monitor_workflows_x2=$payment_monitor_workflows_x2"""
    if (x2_monitor_emulator != null) result += """x2_monitor_emulator=$x2_monitor_emulator"""
    if (common_debit_support != null) result += """common_debit_support=$common_debit_support"""
    if (common_debit_visa != null) result += """common_debit_visa=$common_debit_visa"""
    if (common_debit_mastercard != null) result +=
        """common_debit_mastercard=$common_debit_mastercard"""
    if (common_debit_discover != null) result += """common_debit_discover=$common_debit_discover"""
    if (enable_transaction_response_v2 != null) result +=
        """enable_transaction_response_v2=$enable_transaction_response_v2"""
    return result.joinToString(prefix = "SellerDevice{", separator = ", ", postfix = "}")
  }

  // Returns a new message with the given fields replaced and the rest taken from this one. Passing
  // null for an optional flag clears it. Because the required parameters are non-null, copy cannot
  // produce a message missing tags 1 to 6. The unknown bytes carry over unless replaced, which
  // redact below uses to drop them.
  fun copy(
    sha: String = this.sha,
    currency_code: String = this.currency_code,
    always_compatible: Boolean = this.always_compatible,
    mcc: Int = this.mcc,
    time: Time = this.time,
    country_code: String = this.country_code,
    quick_chip: Boolean? = this.quick_chip,
    monitor_state_machine: Boolean? = this.monitor_state_machine,
    spe_fwup_without_matching_tms: Boolean? = this.spe_fwup_without_matching_tms,
    bran_display_api_x2: Boolean? = this.bran_display_api_x2,
    payment_monitor_workflows_x2: Boolean? = this.payment_monitor_workflows_x2,
    x2_monitor_emulator: Boolean? = this.x2_monitor_emulator,
    common_debit_support: Boolean? = this.common_debit_support,
    common_debit_visa: Boolean? = this.common_debit_visa,
    common_debit_mastercard: Boolean? = this.common_debit_mastercard,
    common_debit_discover: Boolean? = this.common_debit_discover,
    enable_transaction_response_v2: Boolean? = this.enable_transaction_response_v2,
    unknownFields: ByteString = this.unknownFields
  ): SellerDevice = SellerDevice(sha, currency_code, always_compatible, mcc, time, country_code,
      quick_chip, monitor_state_machine, spe_fwup_without_matching_tms, bran_display_api_x2,
      payment_monitor_workflows_x2, x2_monitor_emulator, common_debit_support, common_debit_visa,
      common_debit_mastercard, common_debit_discover, enable_transaction_response_v2, unknownFields)

  // Mutable collector in which every field starts as null, including the required ones. build() is
  // therefore where missing values are detected. Unknown bytes are tracked by the Message.Builder
  // base class through addUnknownFields and buildUnknownFields.
  class Builder : Message.Builder<SellerDevice, Builder>() {
    // These are public Java fields, so Java callers may assign them directly instead of calling
    // the setter methods, with the same effect.
    @JvmField
    var sha: String? = null

    @JvmField
    var currency_code: String? = null

    @JvmField
    var always_compatible: Boolean? = null

    @JvmField
    var mcc: Int? = null

    @JvmField
    var time: Time? = null

    @JvmField
    var country_code: String? = null

    // For optional flags, null means the tag is left out when the built message is encoded.
    @JvmField
    var quick_chip: Boolean? = null

    @JvmField
    var monitor_state_machine: Boolean? = null

    @JvmField
    var spe_fwup_without_matching_tms: Boolean? = null

    @JvmField
    var bran_display_api_x2: Boolean? = null

    @JvmField
    var payment_monitor_workflows_x2: Boolean? = null

    @JvmField
    var x2_monitor_emulator: Boolean? = null

    @JvmField
    var common_debit_support: Boolean? = null

    @JvmField
    var common_debit_visa: Boolean? = null

    @JvmField
    var common_debit_mastercard: Boolean? = null

    @JvmField
    var common_debit_discover: Boolean? = null

    @JvmField
    var enable_transaction_response_v2: Boolean? = null

    // Setters for tags 1 to 6 accept only non-null values and return this builder for chaining. To
    // clear a required field again, a caller has to assign the field directly.
    fun sha(sha: String): Builder = apply { this.sha = sha }

    fun currency_code(currency_code: String): Builder = apply {
      this.currency_code = currency_code
    }

    fun always_compatible(always_compatible: Boolean): Builder = apply {
      this.always_compatible = always_compatible
    }

    fun mcc(mcc: Int): Builder = apply {
      this.mcc = mcc
    }

    fun time(time: Time): Builder = apply {
      this.time = time
    }

    fun country_code(country_code: String): Builder = apply {
      this.country_code = country_code
    }

    // Setters for tags 7 to 17 take a nullable value, so passing null removes a flag that was set
    // earlier.
    fun quick_chip(quick_chip: Boolean?): Builder = apply {
      this.quick_chip = quick_chip
    }

    fun monitor_state_machine(monitor_state_machine: Boolean?): Builder = apply {
      this.monitor_state_machine = monitor_state_machine
    }

    fun spe_fwup_without_matching_tms(spe_fwup_without_matching_tms: Boolean?): Builder = apply {
      this.spe_fwup_without_matching_tms = spe_fwup_without_matching_tms
    }

    fun bran_display_api_x2(bran_display_api_x2: Boolean?): Builder = apply {
      this.bran_display_api_x2 = bran_display_api_x2
    }

    fun payment_monitor_workflows_x2(payment_monitor_workflows_x2: Boolean?): Builder = apply {
      this.payment_monitor_workflows_x2 = payment_monitor_workflows_x2
    }

    fun x2_monitor_emulator(x2_monitor_emulator: Boolean?): Builder = apply {
      this.x2_monitor_emulator = x2_monitor_emulator
    }

    fun common_debit_support(common_debit_support: Boolean?): Builder = apply {
      this.common_debit_support = common_debit_support
    }

    fun common_debit_visa(common_debit_visa: Boolean?): Builder = apply {
      this.common_debit_visa = common_debit_visa
    }

    fun common_debit_mastercard(common_debit_mastercard: Boolean?): Builder = apply {
      this.common_debit_mastercard = common_debit_mastercard
    }

    fun common_debit_discover(common_debit_discover: Boolean?): Builder = apply {
      this.common_debit_discover = common_debit_discover
    }

    fun enable_transaction_response_v2(enable_transaction_response_v2: Boolean?): Builder = apply {
      this.enable_transaction_response_v2 = enable_transaction_response_v2
    }

    // Checks the required fields in tag order and throws on the first one that is still null, so
    // the error names only that field even when several are missing. Example: with sha set and
    // currency_code and mcc unset, the exception names currency_code. Optional flags are passed
    // through as they are.
    override fun build(): SellerDevice {
      // Each field is copied into a local so the null check smart-casts it to a non-null type.
      // Kotlin cannot smart-cast a mutable public property.
      val sha = this.sha
      if (sha == null) {
        throw missingRequiredFields(sha, "sha")
      }
      val currency_code = this.currency_code
      if (currency_code == null) {
        throw missingRequiredFields(currency_code, "currency_code")
      }
      val always_compatible = this.always_compatible
      if (always_compatible == null) {
        throw missingRequiredFields(always_compatible, "always_compatible")
      }
      val mcc = this.mcc
      if (mcc == null) {
        throw missingRequiredFields(mcc, "mcc")
      }
      val time = this.time
      if (time == null) {
        throw missingRequiredFields(time, "time")
      }
      val country_code = this.country_code
      if (country_code == null) {
        throw missingRequiredFields(country_code, "country_code")
      }
      // buildUnknownFields() returns whatever bytes were added through addUnknownFields, for
      // example those copied in by newBuilder.
      return SellerDevice(
          sha = sha,
          currency_code = currency_code,
          always_compatible = always_compatible,
          mcc = mcc,
          time = time,
          country_code = country_code,
          quick_chip = quick_chip,
          monitor_state_machine = monitor_state_machine,
          spe_fwup_without_matching_tms = spe_fwup_without_matching_tms,
          bran_display_api_x2 = bran_display_api_x2,
          payment_monitor_workflows_x2 = payment_monitor_workflows_x2,
          x2_monitor_emulator = x2_monitor_emulator,
          common_debit_support = common_debit_support,
          common_debit_visa = common_debit_visa,
          common_debit_mastercard = common_debit_mastercard,
          common_debit_discover = common_debit_discover,
          enable_transaction_response_v2 = enable_transaction_response_v2,
          unknownFields = buildUnknownFields()
      )
    }
  }

  companion object {
    /**
     * Single shared adapter that sizes, encodes, decodes and redacts SellerDevice.
     * LENGTH_DELIMITED means that when this message is nested inside another, it is written as a
     * length prefix followed by its encoded bytes.
     */
    @JvmField
    val ADAPTER: ProtoAdapter<SellerDevice> = object : ProtoAdapter<SellerDevice>(
      FieldEncoding.LENGTH_DELIMITED, 
      SellerDevice::class
    ) {
      // Sum of each field's key-plus-value size and the raw unknown bytes. It must match encode
      // byte for byte, because the writer uses it as the length prefix when this message is
      // nested. Null flags add 0. Example: mcc = 5 takes 2 bytes (one key byte for tag 4, one
      // varint byte). A set flag at tag 7 takes 2 bytes, but one at tag 16 or 17 takes 3, because
      // keys from tag 16 upward need two bytes. A negative mcc costs 10 value bytes, since
      // negative int32 varints are sign-extended to 64 bits.
      override fun encodedSize(value: SellerDevice): Int = ProtoAdapter.STRING.encodedSizeWithTag(1,
          value.sha) + ProtoAdapter.STRING.encodedSizeWithTag(2, value.currency_code) +
          ProtoAdapter.BOOL.encodedSizeWithTag(3, value.always_compatible) +
          ProtoAdapter.INT32.encodedSizeWithTag(4, value.mcc) +
          Time.ADAPTER.encodedSizeWithTag(5, value.time) +
          ProtoAdapter.STRING.encodedSizeWithTag(6, value.country_code) +
          ProtoAdapter.BOOL.encodedSizeWithTag(7, value.quick_chip) +
          ProtoAdapter.BOOL.encodedSizeWithTag(8, value.monitor_state_machine) +
          ProtoAdapter.BOOL.encodedSizeWithTag(9, value.spe_fwup_without_matching_tms) +
          ProtoAdapter.BOOL.encodedSizeWithTag(10, value.bran_display_api_x2) +
          ProtoAdapter.BOOL.encodedSizeWithTag(11, value.payment_monitor_workflows_x2) +
          ProtoAdapter.BOOL.encodedSizeWithTag(12, value.x2_monitor_emulator) +
          ProtoAdapter.BOOL.encodedSizeWithTag(13, value.common_debit_support) +
          ProtoAdapter.BOOL.encodedSizeWithTag(14, value.common_debit_visa) +
          ProtoAdapter.BOOL.encodedSizeWithTag(15, value.common_debit_mastercard) +
          ProtoAdapter.BOOL.encodedSizeWithTag(16, value.common_debit_discover) +
          ProtoAdapter.BOOL.encodedSizeWithTag(17, value.enable_transaction_response_v2) +
          value.unknownFields.size

      // Writes the fields strictly in tag order. Null flags are skipped, so an absent flag never
      // reaches the wire while a false one does.
      override fun encode(writer: ProtoWriter, value: SellerDevice) {
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.sha)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.currency_code)
        ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.always_compatible)
        ProtoAdapter.INT32.encodeWithTag(writer, 4, value.mcc)
        Time.ADAPTER.encodeWithTag(writer, 5, value.time)
        ProtoAdapter.STRING.encodeWithTag(writer, 6, value.country_code)
        ProtoAdapter.BOOL.encodeWithTag(writer, 7, value.quick_chip)
        ProtoAdapter.BOOL.encodeWithTag(writer, 8, value.monitor_state_machine)
        ProtoAdapter.BOOL.encodeWithTag(writer, 9, value.spe_fwup_without_matching_tms)
        ProtoAdapter.BOOL.encodeWithTag(writer, 10, value.bran_display_api_x2)
        ProtoAdapter.BOOL.encodeWithTag(writer, 11, value.payment_monitor_workflows_x2)
        ProtoAdapter.BOOL.encodeWithTag(writer, 12, value.x2_monitor_emulator)
        ProtoAdapter.BOOL.encodeWithTag(writer, 13, value.common_debit_support)
        ProtoAdapter.BOOL.encodeWithTag(writer, 14, value.common_debit_visa)
        ProtoAdapter.BOOL.encodeWithTag(writer, 15, value.common_debit_mastercard)
        ProtoAdapter.BOOL.encodeWithTag(writer, 16, value.common_debit_discover)
        ProtoAdapter.BOOL.encodeWithTag(writer, 17, value.enable_transaction_response_v2)
        // Unknown bytes are stored exactly as read, keys included, so they are copied without
        // re-encoding. As a result they always follow the known fields, even if they came earlier
        // in the input.
        writer.writeBytes(value.unknownFields)
      }

      // Reads tags in whatever order they arrive into nullable locals, then builds the message
      // once at the end. If a tag appears twice, the last value wins, because each case simply
      // overwrites its local.
      override fun decode(reader: ProtoReader): SellerDevice {
        var sha: String? = null
        var currency_code: String? = null
        var always_compatible: Boolean? = null
        var mcc: Int? = null
        var time: Time? = null
        var country_code: String? = null
        var quick_chip: Boolean? = null
        var monitor_state_machine: Boolean? = null
        var spe_fwup_without_matching_tms: Boolean? = null
        var bran_display_api_x2: Boolean? = null
        var payment_monitor_workflows_x2: Boolean? = null
        var x2_monitor_emulator: Boolean? = null
        var common_debit_support: Boolean? = null
        var common_debit_visa: Boolean? = null
        var common_debit_mastercard: Boolean? = null
        var common_debit_discover: Boolean? = null
        var enable_transaction_response_v2: Boolean? = null
        // forEachTag loops until the message ends and runs the lambda once per tag. It returns the
        // bytes kept by readUnknownField for any tag outside 1 to 17.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> sha = ProtoAdapter.STRING.decode(reader)
            2 -> currency_code = ProtoAdapter.STRING.decode(reader)
            3 -> always_compatible = ProtoAdapter.BOOL.decode(reader)
            4 -> mcc = ProtoAdapter.INT32.decode(reader)
            // The nested message is decoded in full by Time's own adapter before the loop moves on
            // to the next tag.
            5 -> time = Time.ADAPTER.decode(reader)
            6 -> country_code = ProtoAdapter.STRING.decode(reader)
            7 -> quick_chip = ProtoAdapter.BOOL.decode(reader)
            8 -> monitor_state_machine = ProtoAdapter.BOOL.decode(reader)
            9 -> spe_fwup_without_matching_tms = ProtoAdapter.BOOL.decode(reader)
            10 -> bran_display_api_x2 = ProtoAdapter.BOOL.decode(reader)
            11 -> payment_monitor_workflows_x2 = ProtoAdapter.BOOL.decode(reader)
            12 -> x2_monitor_emulator = ProtoAdapter.BOOL.decode(reader)
            13 -> common_debit_support = ProtoAdapter.BOOL.decode(reader)
            14 -> common_debit_visa = ProtoAdapter.BOOL.decode(reader)
            15 -> common_debit_mastercard = ProtoAdapter.BOOL.decode(reader)
            16 -> common_debit_discover = ProtoAdapter.BOOL.decode(reader)
            17 -> enable_transaction_response_v2 = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // Required fields use an elvis-throw, so a missing tag fails the whole decode instead of
        // yielding a partial message. As in build(), only the first missing field in tag order is
        // reported. Optional flags stay null when their tag never appeared.
        return SellerDevice(
          sha = sha ?: throw missingRequiredFields(sha, "sha"),
          currency_code = currency_code ?: throw missingRequiredFields(currency_code,
              "currency_code"),
          always_compatible = always_compatible ?: throw
              missingRequiredFields(always_compatible, "always_compatible"),
          mcc = mcc ?: throw missingRequiredFields(mcc, "mcc"),
          time = time ?: throw missingRequiredFields(time, "time"),
          country_code = country_code ?: throw missingRequiredFields(country_code,
              "country_code"),
          quick_chip = quick_chip,
          monitor_state_machine = monitor_state_machine,
          spe_fwup_without_matching_tms = spe_fwup_without_matching_tms,
          bran_display_api_x2 = bran_display_api_x2,
          payment_monitor_workflows_x2 = payment_monitor_workflows_x2,
          x2_monitor_emulator = x2_monitor_emulator,
          common_debit_support = common_debit_support,
          common_debit_visa = common_debit_visa,
          common_debit_mastercard = common_debit_mastercard,
          common_debit_discover = common_debit_discover,
          enable_transaction_response_v2 = enable_transaction_response_v2,
          unknownFields = unknownFields
        )
      }

      // Keeps every other field as it is, replaces time with the result of Time's own redact, and
      // discards the unknown bytes. The result is a new instance, and value itself is unchanged.
      override fun redact(value: SellerDevice): SellerDevice = value.copy(
        time = Time.ADAPTER.redact(value.time),
        unknownFields = ByteString.EMPTY
      )
    }

    /**
     * Lets Android rebuild the message from a Parcel by decoding with ADAPTER. ADAPTER has to be
     * initialised first, which its earlier position in this companion object ensures, since
     * companion properties are initialised in declaration order.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<SellerDevice> = AndroidMessage.newCreator(ADAPTER)
  }
}
