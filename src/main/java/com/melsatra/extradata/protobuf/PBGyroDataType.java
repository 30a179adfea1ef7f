/*
 * Wire enum for gyro data variants numbered 0 to 3, used as field 4 of PBGyroData. fromValue maps
 * a number to its constant and returns null outside 0 to 3, and ADAPTER encodes each constant as
 * its getValue number.
 */
package com.melsatra.extradata.protobuf;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum PBGyroDataType implements WireEnum {
  PBGyroDataType_nano(0),

  PBGyroDataType_nano2(1),

  PBGyroDataType_air(2),

  PBGyroDataType_air2(3);

  public static final ProtoAdapter<PBGyroDataType> ADAPTER = ProtoAdapter.newEnumAdapter(PBGyroDataType.class);

  private final int value;

  PBGyroDataType(int value) {
    this.value = value;
  }

  /**
   * Return the constant for {@code value} or null.
   */
  public static PBGyroDataType fromValue(int value) {
    switch (value) {
      case 0: return PBGyroDataType_nano;
      case 1: return PBGyroDataType_nano2;
      case 2: return PBGyroDataType_air;
      case 3: return PBGyroDataType_air2;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
