package com.ixvetor.prototypes;

import org.apache.thrift.TEnum;

/**
 * 玩家注册登录状态
 */
public enum UserRegStates implements TEnum {
  /**
   * Values 0 to 4 are the Thrift wire form. Keep them fixed, and give any new state a matching
   * case below, or it decodes as null.
   */
  SUCCESS(0),
  ERROR(1),
  PWD_NOT_VALIDATES(2),
  VCODE_WRONG(3),
  USER_EXIST(4);

  private final int value;

  private UserRegStates(int value) {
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
  public static UserRegStates findByValue(int value) { 
    switch (value) {
      case 0:
        return SUCCESS;
      case 1:
        return ERROR;
      case 2:
        return PWD_NOT_VALIDATES;
      case 3:
        return VCODE_WRONG;
      case 4:
        return USER_EXIST;
      default:
        return null;
    }
  }
}
