/*
 * Wire protobuf message that wraps one optional PBGyroData under field tag 1, plus any
 * unrecognized fields read from the wire, which are written back unchanged. ADAPTER handles size,
 * encoding, decoding and redaction. Builder collects fields while decoding or editing, and build()
 * creates the immutable message. equals and hashCode take both gyrodata and the retained unknown
 * fields into account.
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

public final class PBExtraData extends Message<PBExtraData, PBExtraData.Builder> {
  public static final ProtoAdapter<PBExtraData> ADAPTER = new ProtoAdapter_PBExtraData();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "com.melsatra.insta360.arutils.source.protobuf.PBGyroData#ADAPTER"
  )
  public final PBGyroData gyrodata;

  public PBExtraData(PBGyroData gyrodata) {
    this(gyrodata, ByteString.EMPTY);
  }

  public PBExtraData(PBGyroData gyrodata, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.gyrodata = gyrodata;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PBExtraData)) return false;
    PBExtraData o = (PBExtraData) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(gyrodata, o.gyrodata);
  }

  @Override
  public int hashCode() {
    // The hashCode field is a cache inherited from Message; 0 means not yet computed, so a message
    // whose real hash is 0 is computed again on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (gyrodata != null ? gyrodata.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.gyrodata = gyrodata;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (gyrodata != null) builder.append(", gyrodata=").append(gyrodata);
    // Each field is appended with a leading ", ", and replacing the first two characters with the
    // prefix removes it; with no field set, the replace on the empty builder gives
    // "PBExtraData{}".
    return builder.replace(0, 2, "PBExtraData{").append('}').toString();
  }

  private static final class ProtoAdapter_PBExtraData extends ProtoAdapter<PBExtraData> {
    ProtoAdapter_PBExtraData() {
      super(FieldEncoding.LENGTH_DELIMITED, PBExtraData.class);
    }

    @Override
    public int encodedSize(PBExtraData value) {
      // A null gyrodata adds nothing; otherwise the total counts its tag, length prefix and body,
      // plus the bytes of the retained unknown fields.
      return (value.gyrodata != null ? PBGyroData.ADAPTER.encodedSizeWithTag(1, value.gyrodata) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, PBExtraData value) throws IOException {
      if (value.gyrodata != null) PBGyroData.ADAPTER.encodeWithTag(writer, 1, value.gyrodata);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public PBExtraData decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 once the bytes of this message, as bounded by beginMessage, are used
      // up.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            builder.gyrodata(PBGyroData.ADAPTER.decode(reader));
            break;
          }
          default: {
            // Unknown tags are decoded raw by their wire encoding and kept, so encode writes them
            // back after gyrodata.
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
    public PBExtraData redact(PBExtraData value) {
      Builder builder = value.newBuilder();
      // Redaction also runs on the nested message, and unknown fields are dropped because their
      // contents are not known.
      if (builder.gyrodata != null) builder.gyrodata = PBGyroData.ADAPTER.redact(builder.gyrodata);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<PBExtraData, Builder> {
    public PBGyroData gyrodata;

    public Builder() {
    }

    public Builder gyrodata(PBGyroData gyrodata) {
      this.gyrodata = gyrodata;
      return this;
    }

    @Override
    public PBExtraData build() {
      return new PBExtraData(gyrodata, super.buildUnknownFields());
    }
  }
}
