package com.ixvetor.prototypes;

import org.apache.thrift.TEnum;

/**
 * 服务器类型枚举
 */
public enum ServerTypes implements TEnum {
  /**
   * These numbers go on the wire. Each must stay unique and must match its case in findByValue for
   * decoding to round-trip.
   */
  BLACKJACK(0),
  HUNTING(1);

  private final int value;

  private ServerTypes(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value, as defined in the Thrift IDL.
   */
  public int getValue() {
    return value;
  }

  /**
   * Find a the enum type by its integer value, as defined in the Thrift IDL.
   * @return null if the value is not found.
   */
  public static ServerTypes findByValue(int value) { 
    switch (value) {
      case 0:
        return BLACKJACK;
      case 1:
        return HUNTING;
      default:
        return null;
    }
  }
}
