package com.ixvetor.prototypes;

import org.apache.thrift.TEnum;

/**
 * 短信发送类型
 */
public enum SmsStates implements TEnum {
  /**
   * These numbers are what peers send and store. Keep them fixed, and add a findByValue case for
   * any new state.
   */
  DELIVERD(0),
  UNDELIVERD(1);

  private final int value;

  private SmsStates(int value) {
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
  public static SmsStates findByValue(int value) { 
    switch (value) {
      case 0:
        return DELIVERD;
      case 1:
        return UNDELIVERD;
      default:
        return null;
    }
  }
}
