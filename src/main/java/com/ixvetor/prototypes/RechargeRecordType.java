package com.ixvetor.prototypes;

import org.apache.thrift.TEnum;

/**
 * 充值记录类型
 */
public enum RechargeRecordType implements TEnum {
  /**
   * These numbers travel over Thrift. Renumbering or reusing one changes the meaning of existing
   * records and of peers' messages.
   */
  FINISHED(0),
  CANCELED(1);

  private final int value;

  private RechargeRecordType(int value) {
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
  public static RechargeRecordType findByValue(int value) { 
    switch (value) {
      case 0:
        return FINISHED;
      case 1:
        return CANCELED;
      default:
        return null;
    }
  }
}
