package com.ixvetor.prototypes;

import org.apache.thrift.TEnum;

/**
 * 门店操作员角色
 */
public enum StoreOperatorRoles implements TEnum {
  /**
   * These numbers travel over Thrift. Each constant's value and its case in findByValue must stay
   * in step.
   */
  BIZSMANAGER(0),
  BIZSOPRATOR(1);

  private final int value;

  private StoreOperatorRoles(int value) {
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
  public static StoreOperatorRoles findByValue(int value) { 
    switch (value) {
      case 0:
        return BIZSMANAGER;
      case 1:
        return BIZSOPRATOR;
      default:
        return null;
    }
  }
}
