package com.ixvetor.prototypes;

import org.apache.thrift.TEnum;

/**
 * 扣除金币状态
 */
public enum ReduceCoinStates implements TEnum {
  /**
   * These are Thrift wire values, with INSUFFICIENT as 2. A new state also needs a case in
   * findByValue, otherwise it decodes to null.
   */
  SUCCESS(0),
  ERROR(1),
  INSUFFICIENT(2);

  private final int value;

  private ReduceCoinStates(int value) {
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
  public static ReduceCoinStates findByValue(int value) { 
    switch (value) {
      case 0:
        return SUCCESS;
      case 1:
        return ERROR;
      case 2:
        return INSUFFICIENT;
      default:
        return null;
    }
  }
}
