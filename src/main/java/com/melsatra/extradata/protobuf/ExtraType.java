/*
 * Wire enum for extra-data kinds numbered 0 to 3. ADAPTER encodes each constant as its getValue
 * number, and fromValue maps a number back to its constant, returning null for any number outside
 * 0 to 3.
 */
package com.melsatra.extradata.protobuf;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum ExtraType implements WireEnum {
  EXTRA_TYPE_ALL(0),

  EXTRA_TYPE_METADATA(1),

  EXTRA_TYPE_THUMBNAIL(2),

  EXTRA_TYPE_GYRO(3);

  public static final ProtoAdapter<ExtraType> ADAPTER = ProtoAdapter.newEnumAdapter(ExtraType.class);

  private final int value;

  ExtraType(int value) {
    this.value = value;
  }

  /**
   * Return the constant for {@code value} or null.
   */
  public static ExtraType fromValue(int value) {
    switch (value) {
      case 0: return EXTRA_TYPE_ALL;
      case 1: return EXTRA_TYPE_METADATA;
      case 2: return EXTRA_TYPE_THUMBNAIL;
      case 3: return EXTRA_TYPE_GYRO;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
