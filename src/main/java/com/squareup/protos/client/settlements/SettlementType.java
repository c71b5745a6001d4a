/*
 * Maps each settlement kind to a fixed integer code for protobuf encoding, with an adapter that
 * turns codes back into constants. Codes run from 0 to 7 with no gaps.
 */
package com.squareup.protos.client.settlements;

import com.squareup.wire.EnumAdapter;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum SettlementType implements WireEnum {
  SETTLEMENT_TYPE_DO_NOT_USE(0),

  ZERO_AMOUNT_SETTLEMENT(1),

  STANDARD(2),

  SCHEDULED_INSTANT(3),

  MANUAL_INSTANT(4),

  DEBIT_CARD_PAY_IN(5),

  PAYROLL_TRANSFER(6),

  CAPITAL_TRANSFER(7);

  public static final ProtoAdapter<SettlementType> ADAPTER = new ProtoAdapter_SettlementType();

  private final int value;

  private SettlementType(int value) {
    this.value = value;
  }

  /**
   * Looks the code up with a switch and returns null for any code outside 0 to 7. For example, 8
   * and -1 both give null.
   */
  public static SettlementType fromValue(int value) {
    switch (value) {
      case 0: return SETTLEMENT_TYPE_DO_NOT_USE;
      case 1: return ZERO_AMOUNT_SETTLEMENT;
      case 2: return STANDARD;
      case 3: return SCHEDULED_INSTANT;
      case 4: return MANUAL_INSTANT;
      case 5: return DEBIT_CARD_PAY_IN;
      case 6: return PAYROLL_TRANSFER;
      case 7: return CAPITAL_TRANSFER;
      default: return null;
    }
  }

  @Override public int getValue() {
    return value;
  }

  private static final class ProtoAdapter_SettlementType extends EnumAdapter<SettlementType> {
    ProtoAdapter_SettlementType() {
      super(SettlementType.class);
    }

    /**
     * When this returns null, the Wire EnumAdapter's decode throws EnumConstantNotFoundException
     * instead of returning a constant.
     */
    @Override protected SettlementType fromValue(int value) {
      return SettlementType.fromValue(value);
    }
  }
}
