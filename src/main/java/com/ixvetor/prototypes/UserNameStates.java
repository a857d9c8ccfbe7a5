package com.ixvetor.prototypes;

import org.apache.thrift.TEnum;

/**
 * 验证用户名状态
 */
public enum UserNameStates implements TEnum {
  /**
   * These are wire values, and ERROR is 2 here. Callers must also handle null from findByValue for
   * any unlisted number.
   */
  SUCCESS(0),
  NOTEXIST(1),
  ERROR(2);

  private final int value;

  private UserNameStates(int value) {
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
  public static UserNameStates findByValue(int value) { 
    switch (value) {
      case 0:
        return SUCCESS;
      case 1:
        return NOTEXIST;
      case 2:
        return ERROR;
      default:
        return null;
    }
  }
}
