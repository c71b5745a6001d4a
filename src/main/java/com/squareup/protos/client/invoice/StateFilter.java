/*
 * Maps each invoice state filter to its wire integer and back, so protobuf messages can carry it
 * as an enum field through Wire's EnumAdapter.
 */
package com.squareup.protos.client.invoice;

import com.squareup.wire.EnumAdapter;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * A group of invoice states used for filtering invoices.
 */
public enum StateFilter implements WireEnum {
  UNKNOWN(0),
  ALL_SENT(1),
  ALL_OUTSTANDING(2),
  DRAFT(3),
  UNPAID(4),
  OVERDUE(5),
  PAID(6),
  SCHEDULED(7),
  RECURRING(8),
  REFUNDED(9),
  FAILED(10),
  UNDELIVERED(11),
  CANCELLED(12),
  ALL(13),
  ALL_UNSUCCESSFUL(14),
  ARCHIVED(15),
  PAYMENT_PENDING(16);

  /**
   * Shared adapter used when reading and writing this enum; on decode it turns an integer into a
   * constant through fromValue, and a null result there makes decoding of that value fail.
   */
  public static final ProtoAdapter<StateFilter> ADAPTER = new ProtoAdapter_StateFilter();

  /**
   * Wire number written when encoding; it is fixed per constant, so renaming or reordering
   * constants does not change what goes on the wire.
   */
  private final int value;

  StateFilter(int value) {
    this.value = value;
  }

  /**
   * Return the constant for {@code value} or null.
   */
  public static StateFilter fromValue(int value) {
    // Values run 0 to 16 with no gaps; anything else, negatives included, returns null rather than
    // UNKNOWN.
    switch (value) {
      case 0: return UNKNOWN;
      case 1: return ALL_SENT;
      case 2: return ALL_OUTSTANDING;
      case 3: return DRAFT;
      case 4: return UNPAID;
      case 5: return OVERDUE;
      case 6: return PAID;
      case 7: return SCHEDULED;
      case 8: return RECURRING;
      case 9: return REFUNDED;
      case 10: return FAILED;
      case 11: return UNDELIVERED;
      case 12: return CANCELLED;
      case 13: return ALL;
      case 14: return ALL_UNSUCCESSFUL;
      case 15: return ARCHIVED;
      case 16: return PAYMENT_PENDING;
      default: return null;
    }
  }

  @Override public int getValue() {
    return value;
  }

  private static final class ProtoAdapter_StateFilter extends EnumAdapter<StateFilter> {
    ProtoAdapter_StateFilter() {
      super(StateFilter.class);
    }

    @Override protected StateFilter fromValue(int value) {
      return StateFilter.fromValue(value);
    }
  }
}
