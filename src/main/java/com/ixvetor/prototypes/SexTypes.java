package com.ixvetor.prototypes;

import org.apache.thrift.TEnum;

/**
 * 性别
 */
public enum SexTypes implements TEnum {
  /**
   * These are Thrift wire values, and UNKNOWN is 2, not a default. An unlisted number still yields
   * null from findByValue.
   */
  MAN(0),
  WOMEN(1),
  UNKNOWN(2);

  private final int value;

  private SexTypes(int value) {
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
  public static SexTypes findByValue(int value) { 
    switch (value) {
      case 0:
        return MAN;
      case 1:
        return WOMEN;
      case 2:
        return UNKNOWN;
      default:
        return null;
    }
  }
}
