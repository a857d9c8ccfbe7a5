package com.ixvetor.prototypes;

import org.apache.thrift.TEnum;

/**
 * 用户操作状态
 */
public enum PlayUserStates implements TEnum {
  /**
   * These numbers are the Thrift wire values. Keep them fixed and matched to findByValue, or
   * values stored or sent by peers decode wrongly.
   */
  AVAILABLE(0),
  FROZEN(1);

  private final int value;

  private PlayUserStates(int value) {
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
  public static PlayUserStates findByValue(int value) { 
    switch (value) {
      case 0:
        return AVAILABLE;
      case 1:
        return FROZEN;
      default:
        return null;
    }
  }
}
