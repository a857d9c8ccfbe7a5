package com.ixvetor.prototypes;

import org.apache.thrift.TEnum;

/**
 * 用户注册来源
 */
public enum UserSources implements TEnum {
  /**
   * The numbering differs from TerminalSources: IOS is 2 here but 0 there. The two enums cannot be
   * converted by getValue.
   */
  WECHAT(0),
  ANDROID(1),
  IOS(2),
  WP(3);

  private final int value;

  private UserSources(int value) {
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
  public static UserSources findByValue(int value) { 
    switch (value) {
      case 0:
        return WECHAT;
      case 1:
        return ANDROID;
      case 2:
        return IOS;
      case 3:
        return WP;
      default:
        return null;
    }
  }
}
