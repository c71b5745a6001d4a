/*
 * Carries one card reader log entry: a Builder collects reader details, and the constructor copies
 * them into final fields. The constructor also passes the event name, a value made of the reader
 * type prefix plus the override value, and optional raw bytes to the EventStreamEvent superclass.
 * toString renders the same fields as one readable line, and getPaymentTimings exposes the timings
 * through HasPaymentTimings.
 */
package com.squareup.log;

import androidx.annotation.Nullable;

import com.squareup.cardreader.CardReaderId;
import com.squareup.cardreader.PaymentTimings;
import com.squareup.eventstream.v1.EventStream;
import com.squareup.eventstream.v1.EventStreamEvent;
import com.squareup.protos.client.bills.CardData;

import shadow.com.squareup.protos.common.time.DateTime;
import shadow.okio.ByteString;

/**
 * Used for logging reader related tasks.
 */
public class ReaderEvent extends EventStreamEvent implements HasPaymentTimings {

  /**
   * Holds only the numeric id taken from the builder's CardReaderId, or null when no reader id was
   * set.
   */
  public final @Nullable Integer cardReaderId;
  public final EventStream.Name overrideName;
  public final String readerTypePrefix;
  public final String overrideValue;
  public final String connectionType;
  public final String firmwareVersion;
  public final String hardwareSerialNumber;
  public final String inCommsRate;
  public final String outCommsRate;
  public final int chargeCycleCount;
  public final String sessionId;
  /**
   * Marked transient, so Java serialization skips the timings.
   */
  public final transient PaymentTimings paymentTimings;

  public ReaderEvent(Builder builder) {
    // String concatenation turns an unset prefix or value into the text "null"; for example,
    // prefix "R12 " with value "connected" gives "R12 connected", while an unset prefix gives
    // "nullconnected".
    super(builder.overrideName, builder.readerTypePrefix + builder.overrideValue, builder.overrideRawBytes);
    // overrideTimestamp is an inherited field, assigned after the superclass constructor runs; it
    // may stay null when the builder never set one.
    this.overrideTimestamp = builder.overrideTimestamp;

    this.overrideName = builder.overrideName;
    this.readerTypePrefix = builder.readerTypePrefix;
    this.overrideValue = builder.overrideValue;
    this.connectionType = builder.connectionType;
    this.firmwareVersion = builder.firmwareVersion;
    this.hardwareSerialNumber = builder.hardwareSerialNumber;
    this.inCommsRate = builder.inCommsRate;
    this.outCommsRate = builder.outCommsRate;
    this.chargeCycleCount = builder.chargeCycleCount;
    this.sessionId = builder.sessionId;
    this.paymentTimings = builder.paymentTimings;
    // Unwraps the CardReaderId into its int id so the event keeps a plain Integer rather than the
    // reader id object.
    this.cardReaderId = builder.cardReaderId != null ? Integer.valueOf(builder.cardReaderId.id) : null;
  }

  /**
   * Example: prefix "R6 ", connection type "AUDIO", name READER, value "init" and a timestamp with
   * instant_usec 123 give "R6 AUDIO READER: init [123]"; the prefix's trailing space separates it
   * from the connection type.
   */
  @Override public String toString() {
    final String timestampString;
    // Without a timestamp, no bracketed suffix is appended.
    if (this.overrideTimestamp != null) {
      timestampString = " [" + this.overrideTimestamp.instant_usec + "]";
    } else {
      timestampString = "";
    }
    return readerTypePrefix + connectionType + " " + overrideName + ": " + overrideValue
        + timestampString;
  }

  @Override public PaymentTimings getPaymentTimings() {
    return paymentTimings;
  }

  public static class Builder {

    public EventStream.Name overrideName;
    public String overrideValue;
    public String readerTypePrefix;
    public String connectionType;
    public String firmwareVersion;
    public String hardwareSerialNumber;
    public String inCommsRate;
    public String outCommsRate;
    public int chargeCycleCount;
    public String sessionId;
    public DateTime overrideTimestamp;
    public ByteString overrideRawBytes;
    public PaymentTimings paymentTimings;
    public @Nullable CardReaderId cardReaderId;

    /**
     * Defaults ensure a builder that sets nothing else still produces non-null timings and the
     * READER event name.
     */
    public Builder() {
      paymentTimings(PaymentTimings.EMPTY);
      overrideName(EventStream.Name.READER);
    }

    public Builder overrideName(EventStream.Name overrideName) {
      this.overrideName = overrideName;
      return this;
    }

    public Builder readerTypePrefix(String readerTypePrefix) {
      this.readerTypePrefix = readerTypePrefix;
      return this;
    }

    public Builder overrideValue(String overrideValue) {
      this.overrideValue = overrideValue;
      return this;
    }

    public Builder overrideRawBytes(byte[] overrideRawBytes) {
      this.overrideRawBytes = ByteString.of(overrideRawBytes);
      return this;
    }

    public Builder overrideTimestamp(DateTime timestamp) {
      this.overrideTimestamp = timestamp;
      return this;
    }

    /** Set the timestamp unless one has been set already. */
    public Builder overrideTimestampIfNotSet(DateTime timestamp) {
      // The first timestamp wins; later calls leave an existing value in place, for example when
      // several code paths try to stamp the same event.
      return overrideTimestamp != null ? this : overrideTimestamp(timestamp);
    }

    public Builder cardReaderId(CardReaderId cardReaderId) {
      this.cardReaderId = cardReaderId;
      return this;
    }

    public Builder paymentTimings(PaymentTimings paymentTimings) {
      this.paymentTimings = paymentTimings;
      return this;
    }

    public Builder connectionType(String connectionType) {
      this.connectionType = connectionType;
      return this;
    }

    public Builder firmwareVersion(String firmwareVersion) {
      this.firmwareVersion = firmwareVersion;
      return this;
    }

    public Builder hardwareSerialNumber(String hardwareSerialNumber) {
      this.hardwareSerialNumber = hardwareSerialNumber;
      return this;
    }

    public Builder inCommsRate(String inCommsRate) {
      this.inCommsRate = inCommsRate;
      return this;
    }

    public Builder outCommsRate(String outCommsRate) {
      this.outCommsRate = outCommsRate;
      return this;
    }

    public Builder chargeCycleCount(int chargeCycleCount) {
      this.chargeCycleCount = chargeCycleCount;
      return this;
    }

    public Builder sessionId(String sessionId) {
      this.sessionId = sessionId;
      return this;
    }

    /**
     * Maps each listed reader type to its name followed by one space, so toString and the
     * superclass value read "T2 ..." and not "T2...". Any enum constant not listed throws
     * IllegalArgumentException, and a null readerType throws a NullPointerException at the switch.
     */
    public Builder setReaderTypePrefix(CardData.ReaderType readerType) {
      switch (readerType) {
        case UNKNOWN:
          readerTypePrefix = "UNKNOWN ";
          break;
        case KEYED:
          readerTypePrefix = "KEYED ";
          break;
        case UNENCRYPTED:
          readerTypePrefix = "UNENCRYPTED ";
          break;
        case O1:
          readerTypePrefix = "O1 ";
          break;
        case S1:
          readerTypePrefix = "S1 ";
          break;
        case R4:
          readerTypePrefix = "R4 ";
          break;
        case R6:
          readerTypePrefix = "R6 ";
          break;
        case ENCRYPTED_KEYED:
          readerTypePrefix = "ENCRYPTED_KEYED ";
          break;
        case R12:
          readerTypePrefix = "R12 ";
          break;
        case X2:
          readerTypePrefix = "X2 ";
          break;
        case T2:
          readerTypePrefix = "T2 ";
          break;
        default:
          throw new IllegalArgumentException("Invalid readerType provided: " + readerType);
      }
      return this;
    }

    /**
     * Each call makes a new event from the builder's current state, so the same builder can be
     * changed and built again.
     */
    public ReaderEvent buildReaderEvent() {
      return new ReaderEvent(this);
    }
  }
}
