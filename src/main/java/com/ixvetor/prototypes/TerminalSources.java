package com.ixvetor.prototypes;

import org.apache.thrift.TEnum;

/**
 * 终端来源
 */
public enum TerminalSources implements TEnum {
  /**
   * Values 0 to 5 travel over Thrift and must stay unique and fixed. A new source needs its own
   * case below, or findByValue returns null for it.
   */
  IOS(0),
  DESKTOP(1),
  ANDROID(2),
  MANAGER(3),
  WECHAT(4),
  SERVER(5);

  private final int value;

  private TerminalSources(int value) {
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
  public static TerminalSources findByValue(int value) { 
    switch (value) {
      case 0:
        return IOS;
      case 1:
        return DESKTOP;
      case 2:
        return ANDROID;
      case 3:
        return MANAGER;
      case 4:
        return WECHAT;
      case 5:
        return SERVER;
      default:
        return null;
    }
  }
}
