package com.ixvetor.prototypes;

import org.apache.thrift.TEnum;

/**
 * Socket类型
 */
public enum SocketTypes implements TEnum {
  /**
   * These are Thrift wire values. Changing them breaks decoding for peers that still use the old
   * numbers.
   */
  SOCKET(0),
  WEBSOCKET(1);

  private final int value;

  private SocketTypes(int value) {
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
  public static SocketTypes findByValue(int value) { 
    switch (value) {
      case 0:
        return SOCKET;
      case 1:
        return WEBSOCKET;
      default:
        return null;
    }
  }
}
