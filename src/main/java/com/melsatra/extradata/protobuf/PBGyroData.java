/*
 * Wire protobuf message for gyro data with five optional fields: timeoffset (tag 1, int64),
 * isApply (tag 2, bool), count (tag 3, int32), type (tag 4, PBGyroDataType) and the raw gyroData
 * bytes (tag 7). Any field can be null. A null field is left out when encoding, and a field absent
 * from the wire stays null after decoding, since build() does not apply the DEFAULT_ constants.
 * Unknown tags are kept and written back. decode and newBuilder fill a Builder, and build()
 * creates the message.
 */
package com.melsatra.extradata.protobuf;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class PBGyroData extends Message<PBGyroData, PBGyroData.Builder> {
  public static final ProtoAdapter<PBGyroData> ADAPTER = new ProtoAdapter_PBGyroData();

  private static final long serialVersionUID = 0L;

  /**
   * The defaults are exposed for callers; nothing in this class puts them in place of null fields.
   */
  public static final Long DEFAULT_TIMEOFFSET = 0L;

  public static final Boolean DEFAULT_ISAPPLY = false;

  public static final Integer DEFAULT_COUNT = 0;

  public static final PBGyroDataType DEFAULT_TYPE = PBGyroDataType.PBGyroDataType_nano;

  public static final ByteString DEFAULT_GYRODATA = ByteString.EMPTY;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long timeoffset;

  /**
   * Unlike the other fields, isApply is not final and can be reassigned after the message is
   * built.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  public Boolean isApply;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer count;

  @WireField(
      tag = 4,
      adapter = "com.melsatra.insta360.arutils.source.protobuf.PBGyroDataType#ADAPTER"
  )
  public final PBGyroDataType type;

  /**
   * Tag 7 follows tag 4 with tags 5 and 6 unassigned here, so any such field on the wire lands in
   * the unknown fields.
   */
  @WireField(
      tag = 7,
      adapter = "com.squareup.wire.ProtoAdapter#BYTES"
  )
  public final ByteString gyroData;

  public PBGyroData(Long timeoffset, Boolean isApply, Integer count, PBGyroDataType type, ByteString gyroData) {
    this(timeoffset, isApply, count, type, gyroData, ByteString.EMPTY);
  }

  public PBGyroData(Long timeoffset, Boolean isApply, Integer count, PBGyroDataType type, ByteString gyroData, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.timeoffset = timeoffset;
    this.isApply = isApply;
    this.count = count;
    this.type = type;
    this.gyroData = gyroData;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PBGyroData)) return false;
    PBGyroData o = (PBGyroData) other;
    // Two messages are equal only if every field, each compared null-safely, and the retained
    // unknown fields all match.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(timeoffset, o.timeoffset)
        && Internal.equals(isApply, o.isApply)
        && Internal.equals(count, o.count)
        && Internal.equals(type, o.type)
        && Internal.equals(gyroData, o.gyroData);
  }

  @Override
  public int hashCode() {
    // Computed once and cached in the inherited hashCode field, folding each field into the
    // running value with factor 37 and counting null fields as 0.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (timeoffset != null ? timeoffset.hashCode() : 0);
      result = result * 37 + (isApply != null ? isApply.hashCode() : 0);
      result = result * 37 + (count != null ? count.hashCode() : 0);
      result = result * 37 + (type != null ? type.hashCode() : 0);
      result = result * 37 + (gyroData != null ? gyroData.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.timeoffset = timeoffset;
    builder.isApply = isApply;
    builder.count = count;
    builder.type = type;
    builder.gyroData = gyroData;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (timeoffset != null) builder.append(", timeoffset=").append(timeoffset);
    if (isApply != null) builder.append(", isApply=").append(isApply);
    if (count != null) builder.append(", count=").append(count);
    if (type != null) builder.append(", type=").append(type);
    if (gyroData != null) builder.append(", gyroData=").append(gyroData);
    // Fields are listed only when non-null, and the first ", " is replaced by the prefix, so a
    // message with only count 5 prints PBGyroData{count=5}.
    return builder.replace(0, 2, "PBGyroData{").append('}').toString();
  }

  private static final class ProtoAdapter_PBGyroData extends ProtoAdapter<PBGyroData> {
    ProtoAdapter_PBGyroData() {
      super(FieldEncoding.LENGTH_DELIMITED, PBGyroData.class);
    }

    @Override
    public int encodedSize(PBGyroData value) {
      // Example: timeoffset 0 takes 2 bytes (key byte 0x08 and a one-byte varint 0), isApply true
      // takes 2 (key 0x10 and value 1), and a negative count such as -1 takes 11, because negative
      // int32 values are written as 10-byte varints.
      return (value.timeoffset != null ? ProtoAdapter.INT64.encodedSizeWithTag(1, value.timeoffset) : 0)
          + (value.isApply != null ? ProtoAdapter.BOOL.encodedSizeWithTag(2, value.isApply) : 0)
          + (value.count != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.count) : 0)
          + (value.type != null ? PBGyroDataType.ADAPTER.encodedSizeWithTag(4, value.type) : 0)
          + (value.gyroData != null ? ProtoAdapter.BYTES.encodedSizeWithTag(7, value.gyroData) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, PBGyroData value) throws IOException {
      if (value.timeoffset != null) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.timeoffset);
      if (value.isApply != null) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.isApply);
      if (value.count != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.count);
      if (value.type != null) PBGyroDataType.ADAPTER.encodeWithTag(writer, 4, value.type);
      // Fields are written in ascending tag order, followed by the raw bytes of the unknown
      // fields.
      if (value.gyroData != null) ProtoAdapter.BYTES.encodeWithTag(writer, 7, value.gyroData);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public PBGyroData decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.timeoffset(ProtoAdapter.INT64.decode(reader)); break;
          case 2: builder.isApply(ProtoAdapter.BOOL.decode(reader)); break;
          case 3: builder.count(ProtoAdapter.INT32.decode(reader)); break;
          case 4: {
            try {
              // A type number with no PBGyroDataType constant is kept as an unknown varint field
              // instead of failing the decode, so it survives re-encoding; for example, 7 leaves
              // type null and stores (4, VARINT, 7).
              builder.type(PBGyroDataType.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 7: builder.gyroData(ProtoAdapter.BYTES.decode(reader)); break;
          default: {
            // Any other tag, including 5 and 6, is read by its wire encoding and retained.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public PBGyroData redact(PBGyroData value) {
      // All known fields are kept as they are; only the unknown fields are removed.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<PBGyroData, Builder> {
    public Long timeoffset;

    public Boolean isApply;

    public Integer count;

    public PBGyroDataType type;

    public ByteString gyroData;

    public Builder() {
    }

    public Builder timeoffset(Long timeoffset) {
      this.timeoffset = timeoffset;
      return this;
    }

    public Builder isApply(Boolean isApply) {
      this.isApply = isApply;
      return this;
    }

    public Builder count(Integer count) {
      this.count = count;
      return this;
    }

    public Builder type(PBGyroDataType type) {
      this.type = type;
      return this;
    }

    public Builder gyroData(ByteString gyroData) {
      this.gyroData = gyroData;
      return this;
    }

    @Override
    public PBGyroData build() {
      // Fields never set stay null in the message.
      return new PBGyroData(timeoffset, isApply, count, type, gyroData, super.buildUnknownFields());
    }
  }
}
