/*
 * Lists the push payment status codes 1, 2 and 99, each with an adapter that converts between
 * codes and constants. fromValue returns null for any other number, such as 0 or 3. Through the
 * adapter, that null makes decode throw EnumConstantNotFoundException, which
 * PushPaymentStatusResponse catches and keeps as an unknown field.
 */
package com.squareup.protos.clientnotifier.service;

import com.squareup.wire.EnumAdapter;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum PushPaymentStatusState implements WireEnum {
  READY(1),

  NOT_RECEIVED(2),

  ERROR(99);

  public static final ProtoAdapter<PushPaymentStatusState> ADAPTER = new ProtoAdapter_PushPaymentStatusState();

  private final int value;

  private PushPaymentStatusState(int value) {
    this.value = value;
  }

  public static PushPaymentStatusState fromValue(int value) {
    switch (value) {
      case 1: return READY;
      case 2: return NOT_RECEIVED;
      case 99: return ERROR;
      default: return null;
    }
  }

  @Override public int getValue() {
    return value;
  }

  private static final class ProtoAdapter_PushPaymentStatusState extends EnumAdapter<PushPaymentStatusState> {
    ProtoAdapter_PushPaymentStatusState() {
      super(PushPaymentStatusState.class);
    }

    /**
     * Delegates to the static lookup, so both decoding and direct calls share one mapping.
     */
    @Override protected PushPaymentStatusState fromValue(int value) {
      return PushPaymentStatusState.fromValue(value);
    }
  }
}
