/*
 * Holds one file's metadata as an immutable Wire message and turns it into protobuf bytes and
 * back. ADAPTER drives both directions: encode writes each non-null field under its tag and then
 * the kept unknown bytes, encodedSize must count exactly those bytes, and decode fills a Builder
 * tag by tag before build makes the message. The nested messages Vector2, ThumbnailGyroIndex and
 * ExtraUserOptions and the four enums follow the same pattern with their own adapters, which the
 * outer adapter calls for their tags. Enum numbers not listed in an enum are kept as unknown
 * varint fields instead of being dropped. A change is made by newBuilder, edits on the builder,
 * then build.
 */
package com.melsatra.extradata.protobuf;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireEnum;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

/**
 * Wire message of the metadata block of the ONE layout (block type 1, see ARObject). Tag numbers
 * are fixed: files written with them must stay readable. gps, gyro and orientation hold the
 * 24/56/32-byte little-endian records of Gps, Gyro and Orientation. Fields it does not know are
 * kept as unknown fields and written back out.
 */
public final class ExtraMetadata extends Message<ExtraMetadata, ExtraMetadata.Builder> {
  /**
   * Message's encode methods use this adapter, and parsing starts from it too, as in
   * ADAPTER.decode(bytes); it is passed to super in the constructor below.
   */
  public static final ProtoAdapter<ExtraMetadata> ADAPTER = new ProtoAdapter_ExtraMetadata();

  /**
   * Fixed serial id for the Serializable form that Message provides.
   */
  private static final long serialVersionUID = 0L;

  /**
   * Every field here is nullable: null means the tag was absent on decode and is skipped on
   * encode, so an empty string and null are different values on the wire.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String camera_type;

  /**
   * Kept as a plain string; the adapter writes it out whenever it is non-null, and toString prints
   * it as it is.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String serial_number;

  /**
   * INT64 is a plain varint: a value of 1 costs 2 bytes with its tag, while any negative value
   * costs 10 bytes plus the tag.
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long creation_time;

  /**
   * Same INT64 encoding as creation_time; nothing in this class relates the two values or checks
   * their order.
   */
  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long export_time;

  /**
   * Stored as given; nothing here compares it with the real length of the file it is written into.
   */
  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long file_size;

  /**
   * Free-form string; the adapter does not check it against a list of types.
   */
  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String file_type;

  /**
   * INT64 like the other times, so the 2-versus-10-byte rule for positive and negative values
   * holds here too.
   */
  @WireField(
      tag = 7,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long first_frame_timestamp;

  /**
   * INT32, not a zigzag type: 30 costs 2 bytes with its tag, but a negative number would take 10
   * bytes for the value alone.
   */
  @WireField(
      tag = 8,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer frame_rate;

  /**
   * Stored and written as given; no format is checked.
   */
  @WireField(
      tag = 9,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String fw_version;

  /**
   * A string, not an enum, so any value decodes without being moved into unknown fields.
   */
  @WireField(
      tag = 10,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String gamma_mode;

  /**
   * Raw bytes passed through unchanged; the adapter does not check the record length named in the
   * class comment, so a short or odd-sized value still encodes.
   */
  @WireField(
      tag = 11,
      adapter = "com.squareup.wire.ProtoAdapter#BYTES"
  )
  public final ByteString gps;

  /**
   * Can be large, and encodedSize counts its key and length prefix too: 5600 bytes of samples take
   * 1 key byte, 2 length-varint bytes and the data, 5603 in all.
   */
  @WireField(
      tag = 12,
      adapter = "com.squareup.wire.ProtoAdapter#BYTES"
  )
  public final ByteString gyro;

  /**
   * A string; its relation to hdr_state is not enforced here.
   */
  @WireField(
      tag = 13,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String hdr_identifier;

  /**
   * Enum field: a number outside HDR_STATE leaves this null after decode and is stored among the
   * unknown fields under tag 14 instead.
   */
  @WireField(
      tag = 14,
      adapter = "com.melsatra.extradata.protobuf.ExtraMetadata$HDR_STATE#ADAPTER"
  )
  public final HDR_STATE hdr_state;

  /**
   * Nested message written length-delimited under tag 15: key 122 fits one byte, so a Vector2 of 3
   * by 4 costs 1 + 1 + 4 = 6 bytes here.
   */
  @WireField(
      tag = 15,
      adapter = "com.melsatra.extradata.protobuf.ExtraMetadata$Vector2#ADAPTER"
  )
  public final Vector2 image_translate;

  /**
   * Plain string, written as given and printed by toString.
   */
  @WireField(
      tag = 16,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String ip;

  /**
   * A string field, so any numeric meaning is left to the code that reads it; the adapter never
   * parses it.
   */
  @WireField(
      tag = 17,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String offset;

  /**
   * Raw bytes passed through like gps and gyro, with no length check.
   */
  @WireField(
      tag = 18,
      adapter = "com.squareup.wire.ProtoAdapter#BYTES"
  )
  public final ByteString orientation;

  /**
   * Another string kept apart from offset; neither is derived from the other in this class.
   */
  @WireField(
      tag = 19,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String original_offset;

  /**
   * Nested message decoded by ExtraUserOptions.ADAPTER; its own unknown fields stay inside it, not
   * in this message's unknownFields.
   */
  @WireField(
      tag = 20,
      adapter = "com.melsatra.extradata.protobuf.ExtraMetadata$ExtraUserOptions#ADAPTER"
  )
  public final ExtraUserOptions user_options;

  /**
   * Tag 21's key is two bytes ((21 << 3) | 2 = 170, above 127), so a Vector2 of 3 by 4 costs 2 + 1
   * + 4 = 7 bytes here, against 6 under tag 15.
   */
  @WireField(
      tag = 21,
      adapter = "com.melsatra.extradata.protobuf.ExtraMetadata$Vector2#ADAPTER"
  )
  public final Vector2 dimension;

  /**
   * INT32 with the same cost rule as frame_rate.
   */
  @WireField(
      tag = 22,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer total_time;

  /**
   * Enum field; as with hdr_state, an unlisted number is kept under tag 23 in unknownFields and
   * this reads null.
   */
  @WireField(
      tag = 23,
      adapter = "com.melsatra.extradata.protobuf.ExtraMetadata$TriggerSource#ADAPTER"
  )
  public final TriggerSource trigger_source;

  /**
   * Nested message under tag 24, whose key (194) also needs two bytes.
   */
  @WireField(
      tag = 24,
      adapter = "com.melsatra.extradata.protobuf.ExtraMetadata$ThumbnailGyroIndex#ADAPTER"
  )
  public final ThumbnailGyroIndex thumbnail_gyro_index;

  /**
   * For new messages: passes ByteString.EMPTY, so encode adds nothing after the known fields.
   */
  public ExtraMetadata(String camera_type, String serial_number, Long creation_time, Long export_time, Long file_size, String file_type, Long first_frame_timestamp, Integer frame_rate, String fw_version, String gamma_mode, ByteString gps, ByteString gyro, String hdr_identifier, HDR_STATE hdr_state, Vector2 image_translate, String ip, String offset, ByteString orientation, String original_offset, ExtraUserOptions user_options, Vector2 dimension, Integer total_time, TriggerSource trigger_source, ThumbnailGyroIndex thumbnail_gyro_index) {
    this(camera_type, serial_number, creation_time, export_time, file_size, file_type, first_frame_timestamp, frame_rate, fw_version, gamma_mode, gps, gyro, hdr_identifier, hdr_state, image_translate, ip, offset, orientation, original_offset, user_options, dimension, total_time, trigger_source, thumbnail_gyro_index, ByteString.EMPTY);
  }

  /**
   * Used by build and decode; unknownFields holds the raw tag-and-value bytes of fields the
   * decoder did not map, written back as they are. Values are stored by reference with no check.
   */
  public ExtraMetadata(String camera_type, String serial_number, Long creation_time, Long export_time, Long file_size, String file_type, Long first_frame_timestamp, Integer frame_rate, String fw_version, String gamma_mode, ByteString gps, ByteString gyro, String hdr_identifier, HDR_STATE hdr_state, Vector2 image_translate, String ip, String offset, ByteString orientation, String original_offset, ExtraUserOptions user_options, Vector2 dimension, Integer total_time, TriggerSource trigger_source, ThumbnailGyroIndex thumbnail_gyro_index, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.camera_type = camera_type;
    this.serial_number = serial_number;
    this.creation_time = creation_time;
    this.export_time = export_time;
    this.file_size = file_size;
    this.file_type = file_type;
    this.first_frame_timestamp = first_frame_timestamp;
    this.frame_rate = frame_rate;
    this.fw_version = fw_version;
    this.gamma_mode = gamma_mode;
    this.gps = gps;
    this.gyro = gyro;
    this.hdr_identifier = hdr_identifier;
    this.hdr_state = hdr_state;
    this.image_translate = image_translate;
    this.ip = ip;
    this.offset = offset;
    this.orientation = orientation;
    this.original_offset = original_offset;
    this.user_options = user_options;
    this.dimension = dimension;
    this.total_time = total_time;
    this.trigger_source = trigger_source;
    this.thumbnail_gyro_index = thumbnail_gyro_index;
  }

  /**
   * Copies every field and the unknown bytes into a fresh Builder, so edits to it never touch this
   * message; the values themselves are shared, which holds because strings, boxed numbers,
   * ByteStrings, enums and messages are immutable.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.camera_type = camera_type;
    builder.serial_number = serial_number;
    builder.creation_time = creation_time;
    builder.export_time = export_time;
    builder.file_size = file_size;
    builder.file_type = file_type;
    builder.first_frame_timestamp = first_frame_timestamp;
    builder.frame_rate = frame_rate;
    builder.fw_version = fw_version;
    builder.gamma_mode = gamma_mode;
    builder.gps = gps;
    builder.gyro = gyro;
    builder.hdr_identifier = hdr_identifier;
    builder.hdr_state = hdr_state;
    builder.image_translate = image_translate;
    builder.ip = ip;
    builder.offset = offset;
    builder.orientation = orientation;
    builder.original_offset = original_offset;
    builder.user_options = user_options;
    builder.dimension = dimension;
    builder.total_time = total_time;
    builder.trigger_source = trigger_source;
    builder.thumbnail_gyro_index = thumbnail_gyro_index;
    // Without this line a rebuilt message would drop fields this class does not know, and they
    // would be lost on the next write.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  /**
   * Compares unknown bytes first, then each field with a null-safe check, so two messages that
   * differ only in a field this class does not know are not equal.
   */
  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ExtraMetadata)) return false;
    ExtraMetadata o = (ExtraMetadata) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(camera_type, o.camera_type)
        && Internal.equals(serial_number, o.serial_number)
        && Internal.equals(creation_time, o.creation_time)
        && Internal.equals(export_time, o.export_time)
        && Internal.equals(file_size, o.file_size)
        && Internal.equals(file_type, o.file_type)
        && Internal.equals(first_frame_timestamp, o.first_frame_timestamp)
        && Internal.equals(frame_rate, o.frame_rate)
        && Internal.equals(fw_version, o.fw_version)
        && Internal.equals(gamma_mode, o.gamma_mode)
        && Internal.equals(gps, o.gps)
        && Internal.equals(gyro, o.gyro)
        && Internal.equals(hdr_identifier, o.hdr_identifier)
        && Internal.equals(hdr_state, o.hdr_state)
        && Internal.equals(image_translate, o.image_translate)
        && Internal.equals(ip, o.ip)
        && Internal.equals(offset, o.offset)
        && Internal.equals(orientation, o.orientation)
        && Internal.equals(original_offset, o.original_offset)
        && Internal.equals(user_options, o.user_options)
        && Internal.equals(dimension, o.dimension)
        && Internal.equals(total_time, o.total_time)
        && Internal.equals(trigger_source, o.trigger_source)
        && Internal.equals(thumbnail_gyro_index, o.thumbnail_gyro_index);
  }

  /**
   * Cached in Message's hashCode field, where 0 means not yet computed; all fields are final, so
   * the cache stays valid. A mix that itself comes to 0 is recomputed on each call, which costs
   * time only.
   */
  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Each step multiplies by 37 and adds the field's hash, null counting as 0; int overflow
      // only wraps the value, the same way on every call.
      result = result * 37 + (camera_type != null ? camera_type.hashCode() : 0);
      result = result * 37 + (serial_number != null ? serial_number.hashCode() : 0);
      result = result * 37 + (creation_time != null ? creation_time.hashCode() : 0);
      result = result * 37 + (export_time != null ? export_time.hashCode() : 0);
      result = result * 37 + (file_size != null ? file_size.hashCode() : 0);
      result = result * 37 + (file_type != null ? file_type.hashCode() : 0);
      result = result * 37 + (first_frame_timestamp != null ? first_frame_timestamp.hashCode() : 0);
      result = result * 37 + (frame_rate != null ? frame_rate.hashCode() : 0);
      result = result * 37 + (fw_version != null ? fw_version.hashCode() : 0);
      result = result * 37 + (gamma_mode != null ? gamma_mode.hashCode() : 0);
      result = result * 37 + (gps != null ? gps.hashCode() : 0);
      result = result * 37 + (gyro != null ? gyro.hashCode() : 0);
      result = result * 37 + (hdr_identifier != null ? hdr_identifier.hashCode() : 0);
      result = result * 37 + (hdr_state != null ? hdr_state.hashCode() : 0);
      result = result * 37 + (image_translate != null ? image_translate.hashCode() : 0);
      result = result * 37 + (ip != null ? ip.hashCode() : 0);
      result = result * 37 + (offset != null ? offset.hashCode() : 0);
      result = result * 37 + (orientation != null ? orientation.hashCode() : 0);
      result = result * 37 + (original_offset != null ? original_offset.hashCode() : 0);
      result = result * 37 + (user_options != null ? user_options.hashCode() : 0);
      result = result * 37 + (dimension != null ? dimension.hashCode() : 0);
      result = result * 37 + (total_time != null ? total_time.hashCode() : 0);
      result = result * 37 + (trigger_source != null ? trigger_source.hashCode() : 0);
      result = result * 37 + (thumbnail_gyro_index != null ? thumbnail_gyro_index.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  /**
   * Each set field adds ", name=value"; replace(0, 2, ...) swaps the first ", " for the class name
   * and brace. With no field set the builder is empty, replace clamps its end to length 0, and the
   * result is ExtraMetadata{}.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (camera_type != null) builder.append(", camera_type=").append(camera_type);
    if (serial_number != null) builder.append(", serial_number=").append(serial_number);
    if (creation_time != null) builder.append(", creation_time=").append(creation_time);
    if (export_time != null) builder.append(", export_time=").append(export_time);
    if (file_size != null) builder.append(", file_size=").append(file_size);
    if (file_type != null) builder.append(", file_type=").append(file_type);
    if (first_frame_timestamp != null) builder.append(", first_frame_timestamp=").append(first_frame_timestamp);
    if (frame_rate != null) builder.append(", frame_rate=").append(frame_rate);
    if (fw_version != null) builder.append(", fw_version=").append(fw_version);
    if (gamma_mode != null) builder.append(", gamma_mode=").append(gamma_mode);
    if (gps != null) builder.append(", gps=").append(gps);
    if (gyro != null) builder.append(", gyro=").append(gyro);
    if (hdr_identifier != null) builder.append(", hdr_identifier=").append(hdr_identifier);
    if (hdr_state != null) builder.append(", hdr_state=").append(hdr_state);
    if (image_translate != null) builder.append(", image_translate=").append(image_translate);
    if (ip != null) builder.append(", ip=").append(ip);
    if (offset != null) builder.append(", offset=").append(offset);
    if (orientation != null) builder.append(", orientation=").append(orientation);
    if (original_offset != null) builder.append(", original_offset=").append(original_offset);
    if (user_options != null) builder.append(", user_options=").append(user_options);
    if (dimension != null) builder.append(", dimension=").append(dimension);
    if (total_time != null) builder.append(", total_time=").append(total_time);
    if (trigger_source != null) builder.append(", trigger_source=").append(trigger_source);
    if (thumbnail_gyro_index != null) builder.append(", thumbnail_gyro_index=").append(thumbnail_gyro_index);
    return builder.replace(0, 2, "ExtraMetadata{").append('}').toString();
  }

  /**
   * Mutable holder with public fields, filled by decode and newBuilder; each setter returns this
   * for chaining, and build reads the fields and the unknown bytes into a new message.
   */
  public static final class Builder extends Message.Builder<ExtraMetadata, Builder> {
    public String camera_type;

    public String serial_number;

    public Long creation_time;

    public Long export_time;

    public Long file_size;

    public String file_type;

    public Long first_frame_timestamp;

    public Integer frame_rate;

    public String fw_version;

    public String gamma_mode;

    public ByteString gps;

    public ByteString gyro;

    public String hdr_identifier;

    public HDR_STATE hdr_state;

    public Vector2 image_translate;

    public String ip;

    public String offset;

    public ByteString orientation;

    public String original_offset;

    public ExtraUserOptions user_options;

    public Vector2 dimension;

    public Integer total_time;

    public TriggerSource trigger_source;

    public ThumbnailGyroIndex thumbnail_gyro_index;

    public Builder() {
    }

    /**
     * Setters only store the value; none checks or copies it, and passing null clears a field so
     * encode skips its tag.
     */
    public Builder camera_type(String camera_type) {
      this.camera_type = camera_type;
      return this;
    }

    public Builder serial_number(String serial_number) {
      this.serial_number = serial_number;
      return this;
    }

    public Builder creation_time(Long creation_time) {
      this.creation_time = creation_time;
      return this;
    }

    public Builder export_time(Long export_time) {
      this.export_time = export_time;
      return this;
    }

    public Builder file_size(Long file_size) {
      this.file_size = file_size;
      return this;
    }

    public Builder file_type(String file_type) {
      this.file_type = file_type;
      return this;
    }

    public Builder first_frame_timestamp(Long first_frame_timestamp) {
      this.first_frame_timestamp = first_frame_timestamp;
      return this;
    }

    public Builder frame_rate(Integer frame_rate) {
      this.frame_rate = frame_rate;
      return this;
    }

    public Builder fw_version(String fw_version) {
      this.fw_version = fw_version;
      return this;
    }

    public Builder gamma_mode(String gamma_mode) {
      this.gamma_mode = gamma_mode;
      return this;
    }

    /**
     * Storing the reference is enough, as ByteString cannot change after it is made.
     */
    public Builder gps(ByteString gps) {
      this.gps = gps;
      return this;
    }

    public Builder gyro(ByteString gyro) {
      this.gyro = gyro;
      return this;
    }

    public Builder hdr_identifier(String hdr_identifier) {
      this.hdr_identifier = hdr_identifier;
      return this;
    }

    public Builder hdr_state(HDR_STATE hdr_state) {
      this.hdr_state = hdr_state;
      return this;
    }

    public Builder image_translate(Vector2 image_translate) {
      this.image_translate = image_translate;
      return this;
    }

    public Builder ip(String ip) {
      this.ip = ip;
      return this;
    }

    public Builder offset(String offset) {
      this.offset = offset;
      return this;
    }

    public Builder orientation(ByteString orientation) {
      this.orientation = orientation;
      return this;
    }

    public Builder original_offset(String original_offset) {
      this.original_offset = original_offset;
      return this;
    }

    public Builder user_options(ExtraUserOptions user_options) {
      this.user_options = user_options;
      return this;
    }

    public Builder dimension(Vector2 dimension) {
      this.dimension = dimension;
      return this;
    }

    public Builder total_time(Integer total_time) {
      this.total_time = total_time;
      return this;
    }

    public Builder trigger_source(TriggerSource trigger_source) {
      this.trigger_source = trigger_source;
      return this;
    }

    public Builder thumbnail_gyro_index(ThumbnailGyroIndex thumbnail_gyro_index) {
      this.thumbnail_gyro_index = thumbnail_gyro_index;
      return this;
    }

    /**
     * buildUnknownFields returns the bytes gathered by addUnknownField and addUnknownFields, or an
     * empty ByteString when none were added.
     */
    @Override
    public ExtraMetadata build() {
      return new ExtraMetadata(camera_type, serial_number, creation_time, export_time, file_size, file_type, first_frame_timestamp, frame_rate, fw_version, gamma_mode, gps, gyro, hdr_identifier, hdr_state, image_translate, ip, offset, orientation, original_offset, user_options, dimension, total_time, trigger_source, thumbnail_gyro_index, super.buildUnknownFields());
    }
  }

  /**
   * A pair of ints: a size (width, height) or a shift (left, bottom).
   */
  public static final class Vector2 extends Message<Vector2, Vector2.Builder> {
    /**
     * Used by the outer adapter for tags 15 and 21 and by Message for this type's own encoding.
     */
    public static final ProtoAdapter<Vector2> ADAPTER = new ProtoAdapter_Vector2();

    private static final long serialVersionUID = 0L;

    @WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer x;

    @WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer y;

    /**
     * Either value may be null, which leaves its tag out of the encoding.
     */
    public Vector2(Integer x, Integer y) {
      this(x, y, ByteString.EMPTY);
    }

    /**
     * Called by build and decode with the unknown bytes they collected.
     */
    public Vector2(Integer x, Integer y, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.x = x;
      this.y = y;
    }

    /**
     * Same copy rule as the outer newBuilder: the unknown bytes come along, so they survive an
     * edit.
     */
    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.x = x;
      builder.y = y;
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    /**
     * Unknown bytes count toward equality here as in the outer class.
     */
    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof Vector2)) return false;
      Vector2 o = (Vector2) other;
      return unknownFields().equals(o.unknownFields())
          && Internal.equals(x, o.x)
          && Internal.equals(y, o.y);
    }

    /**
     * Same cached 37-multiplier mix as the outer hashCode.
     */
    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + (x != null ? x.hashCode() : 0);
        result = result * 37 + (y != null ? y.hashCode() : 0);
        hashCode = result;
      }
      return result;
    }

    /**
     * For x = 3 and y null the text is ", x=3", which becomes Vector2{x=3}; with both null it is
     * Vector2{}.
     */
    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      if (x != null) builder.append(", x=").append(x);
      if (y != null) builder.append(", y=").append(y);
      return builder.replace(0, 2, "Vector2{").append('}').toString();
    }

    /**
     * Setters store values unchecked; build adds any unknown bytes gathered.
     */
    public static final class Builder extends Message.Builder<Vector2, Builder> {
      public Integer x;

      public Integer y;

      public Builder() {
      }

      public Builder x(Integer x) {
        this.x = x;
        return this;
      }

      public Builder y(Integer y) {
        this.y = y;
        return this;
      }

      @Override
      public Vector2 build() {
        return new Vector2(x, y, super.buildUnknownFields());
      }
    }

    /**
     * LENGTH_DELIMITED: wherever this message is nested, the outer writer puts its key, then
     * encodedSize as a length prefix, then encode's bytes.
     */
    private static final class ProtoAdapter_Vector2 extends ProtoAdapter<Vector2> {
      ProtoAdapter_Vector2() {
        super(FieldEncoding.LENGTH_DELIMITED, Vector2.class);
      }

      /**
       * For x = 3 and y = 4 each field is a 1-byte key plus a 1-byte varint, 4 bytes in all; a
       * negative x such as -1 makes that field 11 bytes. The sum must match encode exactly or the
       * length prefix above would be wrong.
       */
      @Override
      public int encodedSize(Vector2 value) {
        return (value.x != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.x) : 0)
            + (value.y != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.y) : 0)
            + value.unknownFields().size();
      }

      /**
       * Writes in tag order and then the unknown bytes, the same fields encodedSize counts.
       */
      @Override
      public void encode(ProtoWriter writer, Vector2 value) throws IOException {
        if (value.x != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.x);
        if (value.y != null) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.y);
        writer.writeBytes(value.unknownFields());
      }

      /**
       * beginMessage limits the reader to this message and returns a token; nextTag gives -1 at
       * its end, and endMessage(token) restores the outer limit, so one call decodes exactly one
       * nested Vector2.
       */
      @Override
      public Vector2 decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        // A tag that repeats replaces the earlier value, so the last x read wins.
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            case 1: builder.x(ProtoAdapter.INT32.decode(reader)); break;
            case 2: builder.y(ProtoAdapter.INT32.decode(reader)); break;
            // Unmapped tags are read raw by their wire type and kept, so encode can write them
            // back after x and y.
            default: {
              FieldEncoding fieldEncoding = reader.peekFieldEncoding();
              Object value = fieldEncoding.rawProtoAdapter().decode(reader);
              builder.addUnknownField(tag, fieldEncoding, value);
            }
          }
        }
        reader.endMessage(token);
        return builder.build();
      }

      /**
       * No field is marked for redaction, so x and y stay and only the unknown bytes are removed.
       */
      @Override
      public Vector2 redact(Vector2 value) {
        Builder builder = value.newBuilder();
        builder.clearUnknownFields();
        return builder.build();
      }
    }
  }

  /**
   * The gyro sample that belongs to the thumbnail frame.
   */
  public static final class ThumbnailGyroIndex extends Message<ThumbnailGyroIndex, ThumbnailGyroIndex.Builder> {
    /**
     * Used by the outer adapter for tag 24.
     */
    public static final ProtoAdapter<ThumbnailGyroIndex> ADAPTER = new ProtoAdapter_ThumbnailGyroIndex();

    private static final long serialVersionUID = 0L;

    @WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer index;

    /**
     * INT64: for index 5 and timestamp 1000 encodedSize counts 2 bytes for index and 3 for
     * timestamp (1000 needs a 2-byte varint), 5 in all.
     */
    @WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#INT64"
    )
    public final Long timestamp;

    /**
     * For new values with no unknown fields.
     */
    public ThumbnailGyroIndex(Integer index, Long timestamp) {
      this(index, timestamp, ByteString.EMPTY);
    }

    /**
     * Called by build and decode with the collected unknown bytes.
     */
    public ThumbnailGyroIndex(Integer index, Long timestamp, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.index = index;
      this.timestamp = timestamp;
    }

    /**
     * Copies both values and the unknown bytes into a fresh Builder.
     */
    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.index = index;
      builder.timestamp = timestamp;
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    /**
     * Unknown bytes count toward equality, then index and timestamp with null-safe checks.
     */
    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof ThumbnailGyroIndex)) return false;
      ThumbnailGyroIndex o = (ThumbnailGyroIndex) other;
      return unknownFields().equals(o.unknownFields())
          && Internal.equals(index, o.index)
          && Internal.equals(timestamp, o.timestamp);
    }

    /**
     * Cached mix as in the outer class; 0 means not yet computed.
     */
    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + (index != null ? index.hashCode() : 0);
        result = result * 37 + (timestamp != null ? timestamp.hashCode() : 0);
        hashCode = result;
      }
      return result;
    }

    /**
     * With neither value set the result is ThumbnailGyroIndex{}.
     */
    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      if (index != null) builder.append(", index=").append(index);
      if (timestamp != null) builder.append(", timestamp=").append(timestamp);
      return builder.replace(0, 2, "ThumbnailGyroIndex{").append('}').toString();
    }

    /**
     * Setters store values unchecked, and build attaches any gathered unknown bytes.
     */
    public static final class Builder extends Message.Builder<ThumbnailGyroIndex, Builder> {
      public Integer index;

      public Long timestamp;

      public Builder() {
      }

      public Builder index(Integer index) {
        this.index = index;
        return this;
      }

      public Builder timestamp(Long timestamp) {
        this.timestamp = timestamp;
        return this;
      }

      @Override
      public ThumbnailGyroIndex build() {
        return new ThumbnailGyroIndex(index, timestamp, super.buildUnknownFields());
      }
    }

    /**
     * Length-delimited like Vector2, so encodedSize here sets the prefix the outer message writes
     * for tag 24.
     */
    private static final class ProtoAdapter_ThumbnailGyroIndex extends ProtoAdapter<ThumbnailGyroIndex> {
      ProtoAdapter_ThumbnailGyroIndex() {
        super(FieldEncoding.LENGTH_DELIMITED, ThumbnailGyroIndex.class);
      }

      /**
       * Must count the same fields encode writes, in any order, for the length prefix to match.
       */
      @Override
      public int encodedSize(ThumbnailGyroIndex value) {
        return (value.index != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.index) : 0)
            + (value.timestamp != null ? ProtoAdapter.INT64.encodedSizeWithTag(2, value.timestamp) : 0)
            + value.unknownFields().size();
      }

      /**
       * Index then timestamp, then the unknown bytes, matching encodedSize.
       */
      @Override
      public void encode(ProtoWriter writer, ThumbnailGyroIndex value) throws IOException {
        if (value.index != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.index);
        if (value.timestamp != null) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.timestamp);
        writer.writeBytes(value.unknownFields());
      }

      /**
       * Same bounded loop as Vector2: one call reads one nested message and stops at its end.
       */
      @Override
      public ThumbnailGyroIndex decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            // A repeated tag overwrites, so the last index read is kept.
            case 1: builder.index(ProtoAdapter.INT32.decode(reader)); break;
            case 2: builder.timestamp(ProtoAdapter.INT64.decode(reader)); break;
            default: {
              FieldEncoding fieldEncoding = reader.peekFieldEncoding();
              Object value = fieldEncoding.rawProtoAdapter().decode(reader);
              builder.addUnknownField(tag, fieldEncoding, value);
            }
          }
        }
        reader.endMessage(token);
        return builder.build();
      }

      /**
       * Keeps index and timestamp and removes only unknown bytes.
       */
      @Override
      public ThumbnailGyroIndex redact(ThumbnailGyroIndex value) {
        Builder builder = value.newBuilder();
        builder.clearUnknownFields();
        return builder.build();
      }
    }
  }

  /**
   * Edits the user made to a work: filters, view angle (euler: 24 bytes, see Euler), purple fringe
   * removal, stabilisation and logo.
   */
  public static final class ExtraUserOptions extends Message<ExtraUserOptions, ExtraUserOptions.Builder> {
    /**
     * Used by the outer adapter for tag 20.
     */
    public static final ProtoAdapter<ExtraUserOptions> ADAPTER = new ProtoAdapter_ExtraUserOptions();

    private static final long serialVersionUID = 0L;

    @WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String filter;

    @WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String befilter;

    /**
     * Bytes passed through as given; the adapter does not check the 24-byte length from the class
     * comment.
     */
    @WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#BYTES"
    )
    public final ByteString euler;

    /**
     * BOOL: true or false each costs 2 bytes with the tag; null writes nothing.
     */
    @WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL"
    )
    public final Boolean rm_purple;

    /**
     * Enum field: an unlisted number reads null here and is kept under tag 5 in this message's
     * unknown fields.
     */
    @WireField(
        tag = 5,
        adapter = "com.melsatra.extradata.protobuf.ExtraMetadata$GyroCalibrateMode#ADAPTER"
    )
    public final GyroCalibrateMode gyro_calibrate_mode;

    /**
     * A separate flag from euler; nothing in this class ties the two together.
     */
    @WireField(
        tag = 6,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL"
    )
    public final Boolean euler_enable;

    /**
     * Same unknown-number rule as gyro_calibrate_mode, under tag 7.
     */
    @WireField(
        tag = 7,
        adapter = "com.melsatra.extradata.protobuf.ExtraMetadata$ExtraUserOptions$LogoType#ADAPTER"
    )
    public final ExtraUserOptions.LogoType logo_type;

    /**
     * For new values with no unknown fields.
     */
    public ExtraUserOptions(String filter, String befilter, ByteString euler, Boolean rm_purple, GyroCalibrateMode gyro_calibrate_mode, Boolean euler_enable, ExtraUserOptions.LogoType logo_type) {
      this(filter, befilter, euler, rm_purple, gyro_calibrate_mode, euler_enable, logo_type, ByteString.EMPTY);
    }

    /**
     * Called by build and decode; values stored unchecked.
     */
    public ExtraUserOptions(String filter, String befilter, ByteString euler, Boolean rm_purple, GyroCalibrateMode gyro_calibrate_mode, Boolean euler_enable, ExtraUserOptions.LogoType logo_type, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.filter = filter;
      this.befilter = befilter;
      this.euler = euler;
      this.rm_purple = rm_purple;
      this.gyro_calibrate_mode = gyro_calibrate_mode;
      this.euler_enable = euler_enable;
      this.logo_type = logo_type;
    }

    /**
     * Copies all seven fields and the unknown bytes, so an edit through the builder keeps unlisted
     * enum numbers.
     */
    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.filter = filter;
      builder.befilter = befilter;
      builder.euler = euler;
      builder.rm_purple = rm_purple;
      builder.gyro_calibrate_mode = gyro_calibrate_mode;
      builder.euler_enable = euler_enable;
      builder.logo_type = logo_type;
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    /**
     * Unknown bytes count, so a message that kept an unlisted logo number differs from one that
     * did not.
     */
    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof ExtraUserOptions)) return false;
      ExtraUserOptions o = (ExtraUserOptions) other;
      return unknownFields().equals(o.unknownFields())
          && Internal.equals(filter, o.filter)
          && Internal.equals(befilter, o.befilter)
          && Internal.equals(euler, o.euler)
          && Internal.equals(rm_purple, o.rm_purple)
          && Internal.equals(gyro_calibrate_mode, o.gyro_calibrate_mode)
          && Internal.equals(euler_enable, o.euler_enable)
          && Internal.equals(logo_type, o.logo_type);
    }

    /**
     * Cached 37-multiplier mix as in the outer class.
     */
    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + (filter != null ? filter.hashCode() : 0);
        result = result * 37 + (befilter != null ? befilter.hashCode() : 0);
        result = result * 37 + (euler != null ? euler.hashCode() : 0);
        result = result * 37 + (rm_purple != null ? rm_purple.hashCode() : 0);
        result = result * 37 + (gyro_calibrate_mode != null ? gyro_calibrate_mode.hashCode() : 0);
        result = result * 37 + (euler_enable != null ? euler_enable.hashCode() : 0);
        result = result * 37 + (logo_type != null ? logo_type.hashCode() : 0);
        hashCode = result;
      }
      return result;
    }

    /**
     * Builds ", name=value" parts and swaps the first ", " for the class name; with nothing set
     * the text is ExtraUserOptions{}.
     */
    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      if (filter != null) builder.append(", filter=").append(filter);
      if (befilter != null) builder.append(", befilter=").append(befilter);
      if (euler != null) builder.append(", euler=").append(euler);
      if (rm_purple != null) builder.append(", rm_purple=").append(rm_purple);
      if (gyro_calibrate_mode != null) builder.append(", gyro_calibrate_mode=").append(gyro_calibrate_mode);
      if (euler_enable != null) builder.append(", euler_enable=").append(euler_enable);
      if (logo_type != null) builder.append(", logo_type=").append(logo_type);
      return builder.replace(0, 2, "ExtraUserOptions{").append('}').toString();
    }

    /**
     * Mutable holder filled by decode and newBuilder; build attaches unknown bytes.
     */
    public static final class Builder extends Message.Builder<ExtraUserOptions, Builder> {
      public String filter;

      public String befilter;

      public ByteString euler;

      public Boolean rm_purple;

      public GyroCalibrateMode gyro_calibrate_mode;

      public Boolean euler_enable;

      public ExtraUserOptions.LogoType logo_type;

      public Builder() {
      }

      public Builder filter(String filter) {
        this.filter = filter;
        return this;
      }

      public Builder befilter(String befilter) {
        this.befilter = befilter;
        return this;
      }

      public Builder euler(ByteString euler) {
        this.euler = euler;
        return this;
      }

      public Builder rm_purple(Boolean rm_purple) {
        this.rm_purple = rm_purple;
        return this;
      }

      public Builder gyro_calibrate_mode(GyroCalibrateMode gyro_calibrate_mode) {
        this.gyro_calibrate_mode = gyro_calibrate_mode;
        return this;
      }

      public Builder euler_enable(Boolean euler_enable) {
        this.euler_enable = euler_enable;
        return this;
      }

      public Builder logo_type(ExtraUserOptions.LogoType logo_type) {
        this.logo_type = logo_type;
        return this;
      }

      /**
       * The unknown bytes include any enum numbers caught in decode cases 5 and 7.
       */
      @Override
      public ExtraUserOptions build() {
        return new ExtraUserOptions(filter, befilter, euler, rm_purple, gyro_calibrate_mode, euler_enable, logo_type, super.buildUnknownFields());
      }
    }

    /**
     * Whether an exported work carries the logo; UNKNOWN leaves it to the trigger source.
     */
    public enum LogoType implements WireEnum {
      /**
       * A missing tag 7 leaves logo_type null, not this constant; it appears only when a 0 is
       * present on the wire.
       */
      UNKNOWN_LOGO_TYPE(0),

      INSTA_LOGO(1),

      NO_LOGO(2);

      /**
       * Maps wire numbers to constants; an unlisted number makes decode throw
       * EnumConstantNotFoundException, caught in the decoder below.
       */
      public static final ProtoAdapter<LogoType> ADAPTER = ProtoAdapter.newEnumAdapter(LogoType.class);

      /**
       * The number written on the wire; changing it changes how existing files read.
       */
      private final int value;

      LogoType(int value) {
        this.value = value;
      }

      /**
       * Return the constant for {@code value} or null.
       */
      public static LogoType fromValue(int value) {
        // Any number other than 0, 1 or 2 returns null.
        switch (value) {
          case 0: return UNKNOWN_LOGO_TYPE;
          case 1: return INSTA_LOGO;
          case 2: return NO_LOGO;
          default: return null;
        }
      }

      /**
       * The number encode writes for this constant.
       */
      @Override
      public int getValue() {
        return value;
      }
    }

    /**
     * Length-delimited, read and written as a nested message under tag 20.
     */
    private static final class ProtoAdapter_ExtraUserOptions extends ProtoAdapter<ExtraUserOptions> {
      ProtoAdapter_ExtraUserOptions() {
        super(FieldEncoding.LENGTH_DELIMITED, ExtraUserOptions.class);
      }

      /**
       * Sums each non-null field with its tag plus the unknown bytes; for example rm_purple true
       * and logo_type NO_LOGO add 2 bytes each.
       */
      @Override
      public int encodedSize(ExtraUserOptions value) {
        return (value.filter != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.filter) : 0)
            + (value.befilter != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.befilter) : 0)
            + (value.euler != null ? ProtoAdapter.BYTES.encodedSizeWithTag(3, value.euler) : 0)
            + (value.rm_purple != null ? ProtoAdapter.BOOL.encodedSizeWithTag(4, value.rm_purple) : 0)
            + (value.gyro_calibrate_mode != null ? GyroCalibrateMode.ADAPTER.encodedSizeWithTag(5, value.gyro_calibrate_mode) : 0)
            + (value.euler_enable != null ? ProtoAdapter.BOOL.encodedSizeWithTag(6, value.euler_enable) : 0)
            + (value.logo_type != null ? ExtraUserOptions.LogoType.ADAPTER.encodedSizeWithTag(7, value.logo_type) : 0)
            + value.unknownFields().size();
      }

      /**
       * Writes fields 1 to 7 in order, then the unknown bytes, matching encodedSize.
       */
      @Override
      public void encode(ProtoWriter writer, ExtraUserOptions value) throws IOException {
        if (value.filter != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.filter);
        if (value.befilter != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.befilter);
        if (value.euler != null) ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.euler);
        if (value.rm_purple != null) ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.rm_purple);
        if (value.gyro_calibrate_mode != null) GyroCalibrateMode.ADAPTER.encodeWithTag(writer, 5, value.gyro_calibrate_mode);
        if (value.euler_enable != null) ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.euler_enable);
        if (value.logo_type != null) ExtraUserOptions.LogoType.ADAPTER.encodeWithTag(writer, 7, value.logo_type);
        writer.writeBytes(value.unknownFields());
      }

      /**
       * Bounded like the other nested decoders, so reading stops at the end of this message.
       */
      @Override
      public ExtraUserOptions decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            case 1: builder.filter(ProtoAdapter.STRING.decode(reader)); break;
            case 2: builder.befilter(ProtoAdapter.STRING.decode(reader)); break;
            case 3: builder.euler(ProtoAdapter.BYTES.decode(reader)); break;
            case 4: builder.rm_purple(ProtoAdapter.BOOL.decode(reader)); break;
            // e.value is the number read; storing it as a VARINT unknown field under tag 5 means
            // encode writes it back, so a mode of 7 survives a round trip while
            // gyro_calibrate_mode reads null.
            case 5: {
              try {
                builder.gyro_calibrate_mode(GyroCalibrateMode.ADAPTER.decode(reader));
              } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
              }
              break;
            }
            case 6: builder.euler_enable(ProtoAdapter.BOOL.decode(reader)); break;
            // Same keep-unknown rule for logo numbers; a 3 stays in unknown fields and logo_type
            // reads null.
            case 7: {
              try {
                builder.logo_type(ExtraUserOptions.LogoType.ADAPTER.decode(reader));
              } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
              }
              break;
            }
            // Any other tag is read raw by its wire type and kept for re-encoding.
            default: {
              FieldEncoding fieldEncoding = reader.peekFieldEncoding();
              Object value = fieldEncoding.rawProtoAdapter().decode(reader);
              builder.addUnknownField(tag, fieldEncoding, value);
            }
          }
        }
        reader.endMessage(token);
        return builder.build();
      }

      /**
       * Keeps all seven fields and drops unknown bytes, including kept enum numbers.
       */
      @Override
      public ExtraUserOptions redact(ExtraUserOptions value) {
        Builder builder = value.newBuilder();
        builder.clearUnknownFields();
        return builder.build();
      }
    }
  }

  /**
   * Stabilisation: DEFAULT_CALIBRATE applies the gyro data, NO_CALIBRATE leaves the frames as shot.
   */
  public enum GyroCalibrateMode implements WireEnum {
    /**
     * As with the other enums, an absent tag 5 reads null rather than this 0 constant.
     */
    DEFAULT_CALIBRATE(0),

    NO_CALIBRATE(1);

    /**
     * Unlisted numbers make decode throw EnumConstantNotFoundException, which the decoder catches.
     */
    public static final ProtoAdapter<GyroCalibrateMode> ADAPTER = ProtoAdapter.newEnumAdapter(GyroCalibrateMode.class);

    /**
     * The number written on the wire for this constant.
     */
    private final int value;

    GyroCalibrateMode(int value) {
      this.value = value;
    }

    /**
     * Return the constant for {@code value} or null.
     */
    public static GyroCalibrateMode fromValue(int value) {
      // Any number other than 0 or 1 returns null.
      switch (value) {
        case 0: return DEFAULT_CALIBRATE;
        case 1: return NO_CALIBRATE;
        default: return null;
      }
    }

    /**
     * The number encode writes.
     */
    @Override
    public int getValue() {
      return value;
    }
  }

  /**
   * Whether the work was shot in HDR mode.
   */
  public enum HDR_STATE implements WireEnum {
    /**
     * null (tag 14 absent) and HDR_OFF (0 present) decode differently, so readers of hdr_state
     * meet both.
     */
    HDR_OFF(0),

    HDR_ON(1);

    /**
     * An unlisted number throws EnumConstantNotFoundException, caught in decode case 14.
     */
    public static final ProtoAdapter<HDR_STATE> ADAPTER = ProtoAdapter.newEnumAdapter(HDR_STATE.class);

    /**
     * The number on the wire; it must not change for existing constants.
     */
    private final int value;

    HDR_STATE(int value) {
      this.value = value;
    }

    /**
     * Return the constant for {@code value} or null.
     */
    public static HDR_STATE fromValue(int value) {
      // Any number other than 0 or 1 returns null.
      switch (value) {
        case 0: return HDR_OFF;
        case 1: return HDR_ON;
        default: return null;
      }
    }

    /**
     * The number encode writes.
     */
    @Override
    public int getValue() {
      return value;
    }
  }

  /**
   * What started the capture; USB means the phone app over the USB link.
   */
  public enum TriggerSource implements WireEnum {
    /**
     * An absent tag 23 reads null rather than this 0 constant.
     */
    UNKNOWN_TRIGGER_SOURCE(0),

    USB(1);

    /**
     * An unlisted number throws EnumConstantNotFoundException, caught in decode case 23.
     */
    public static final ProtoAdapter<TriggerSource> ADAPTER = ProtoAdapter.newEnumAdapter(TriggerSource.class);

    /**
     * The number on the wire for this constant.
     */
    private final int value;

    TriggerSource(int value) {
      this.value = value;
    }

    /**
     * Return the constant for {@code value} or null.
     */
    public static TriggerSource fromValue(int value) {
      // Any number other than 0 or 1 returns null.
      switch (value) {
        case 0: return UNKNOWN_TRIGGER_SOURCE;
        case 1: return USB;
        default: return null;
      }
    }

    /**
     * The number encode writes.
     */
    @Override
    public int getValue() {
      return value;
    }
  }

  /**
   * Top-level adapter: reads and writes all 24 tags and hands nested tags to the inner adapters.
   */
  private static final class ProtoAdapter_ExtraMetadata extends ProtoAdapter<ExtraMetadata> {
    ProtoAdapter_ExtraMetadata() {
      super(FieldEncoding.LENGTH_DELIMITED, ExtraMetadata.class);
    }

    /**
     * Sum of each non-null field's key, length prefix if any, and value, plus the unknown bytes;
     * it must count exactly what encode writes. For example camera_type "ab" alone costs 1 + 1 + 2
     * = 4 bytes.
     */
    @Override
    public int encodedSize(ExtraMetadata value) {
      return (value.camera_type != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.camera_type) : 0)
          + (value.serial_number != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.serial_number) : 0)
          + (value.creation_time != null ? ProtoAdapter.INT64.encodedSizeWithTag(3, value.creation_time) : 0)
          + (value.export_time != null ? ProtoAdapter.INT64.encodedSizeWithTag(4, value.export_time) : 0)
          + (value.file_size != null ? ProtoAdapter.INT64.encodedSizeWithTag(5, value.file_size) : 0)
          + (value.file_type != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.file_type) : 0)
          + (value.first_frame_timestamp != null ? ProtoAdapter.INT64.encodedSizeWithTag(7, value.first_frame_timestamp) : 0)
          + (value.frame_rate != null ? ProtoAdapter.INT32.encodedSizeWithTag(8, value.frame_rate) : 0)
          + (value.fw_version != null ? ProtoAdapter.STRING.encodedSizeWithTag(9, value.fw_version) : 0)
          + (value.gamma_mode != null ? ProtoAdapter.STRING.encodedSizeWithTag(10, value.gamma_mode) : 0)
          + (value.gps != null ? ProtoAdapter.BYTES.encodedSizeWithTag(11, value.gps) : 0)
          + (value.gyro != null ? ProtoAdapter.BYTES.encodedSizeWithTag(12, value.gyro) : 0)
          + (value.hdr_identifier != null ? ProtoAdapter.STRING.encodedSizeWithTag(13, value.hdr_identifier) : 0)
          + (value.hdr_state != null ? HDR_STATE.ADAPTER.encodedSizeWithTag(14, value.hdr_state) : 0)
          + (value.image_translate != null ? Vector2.ADAPTER.encodedSizeWithTag(15, value.image_translate) : 0)
          + (value.ip != null ? ProtoAdapter.STRING.encodedSizeWithTag(16, value.ip) : 0)
          + (value.offset != null ? ProtoAdapter.STRING.encodedSizeWithTag(17, value.offset) : 0)
          + (value.orientation != null ? ProtoAdapter.BYTES.encodedSizeWithTag(18, value.orientation) : 0)
          + (value.original_offset != null ? ProtoAdapter.STRING.encodedSizeWithTag(19, value.original_offset) : 0)
          + (value.user_options != null ? ExtraUserOptions.ADAPTER.encodedSizeWithTag(20, value.user_options) : 0)
          + (value.dimension != null ? Vector2.ADAPTER.encodedSizeWithTag(21, value.dimension) : 0)
          + (value.total_time != null ? ProtoAdapter.INT32.encodedSizeWithTag(22, value.total_time) : 0)
          + (value.trigger_source != null ? TriggerSource.ADAPTER.encodedSizeWithTag(23, value.trigger_source) : 0)
          + (value.thumbnail_gyro_index != null ? ThumbnailGyroIndex.ADAPTER.encodedSizeWithTag(24, value.thumbnail_gyro_index) : 0)
          + value.unknownFields().size();
    }

    /**
     * Writes known fields in tag order and the unknown bytes last, so an unknown tag that came
     * between known ones moves to the end on re-encoding, with its value unchanged.
     */
    @Override
    public void encode(ProtoWriter writer, ExtraMetadata value) throws IOException {
      if (value.camera_type != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.camera_type);
      if (value.serial_number != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.serial_number);
      if (value.creation_time != null) ProtoAdapter.INT64.encodeWithTag(writer, 3, value.creation_time);
      if (value.export_time != null) ProtoAdapter.INT64.encodeWithTag(writer, 4, value.export_time);
      if (value.file_size != null) ProtoAdapter.INT64.encodeWithTag(writer, 5, value.file_size);
      if (value.file_type != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.file_type);
      if (value.first_frame_timestamp != null) ProtoAdapter.INT64.encodeWithTag(writer, 7, value.first_frame_timestamp);
      if (value.frame_rate != null) ProtoAdapter.INT32.encodeWithTag(writer, 8, value.frame_rate);
      if (value.fw_version != null) ProtoAdapter.STRING.encodeWithTag(writer, 9, value.fw_version);
      if (value.gamma_mode != null) ProtoAdapter.STRING.encodeWithTag(writer, 10, value.gamma_mode);
      if (value.gps != null) ProtoAdapter.BYTES.encodeWithTag(writer, 11, value.gps);
      if (value.gyro != null) ProtoAdapter.BYTES.encodeWithTag(writer, 12, value.gyro);
      if (value.hdr_identifier != null) ProtoAdapter.STRING.encodeWithTag(writer, 13, value.hdr_identifier);
      if (value.hdr_state != null) HDR_STATE.ADAPTER.encodeWithTag(writer, 14, value.hdr_state);
      if (value.image_translate != null) Vector2.ADAPTER.encodeWithTag(writer, 15, value.image_translate);
      if (value.ip != null) ProtoAdapter.STRING.encodeWithTag(writer, 16, value.ip);
      if (value.offset != null) ProtoAdapter.STRING.encodeWithTag(writer, 17, value.offset);
      if (value.orientation != null) ProtoAdapter.BYTES.encodeWithTag(writer, 18, value.orientation);
      if (value.original_offset != null) ProtoAdapter.STRING.encodeWithTag(writer, 19, value.original_offset);
      if (value.user_options != null) ExtraUserOptions.ADAPTER.encodeWithTag(writer, 20, value.user_options);
      if (value.dimension != null) Vector2.ADAPTER.encodeWithTag(writer, 21, value.dimension);
      if (value.total_time != null) ProtoAdapter.INT32.encodeWithTag(writer, 22, value.total_time);
      if (value.trigger_source != null) TriggerSource.ADAPTER.encodeWithTag(writer, 23, value.trigger_source);
      if (value.thumbnail_gyro_index != null) ThumbnailGyroIndex.ADAPTER.encodeWithTag(writer, 24, value.thumbnail_gyro_index);
      // Writes back every field the decoder did not map, including unlisted enum numbers.
      writer.writeBytes(value.unknownFields());
    }

    /**
     * Reads tags until nextTag returns -1; each known tag goes to its builder setter and every
     * other tag is kept raw.
     */
    @Override
    public ExtraMetadata decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // A tag seen twice overwrites the earlier value, for nested messages too, so only the last
      // image_translate read is kept rather than a merge of both.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.camera_type(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.serial_number(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.creation_time(ProtoAdapter.INT64.decode(reader)); break;
          case 4: builder.export_time(ProtoAdapter.INT64.decode(reader)); break;
          case 5: builder.file_size(ProtoAdapter.INT64.decode(reader)); break;
          case 6: builder.file_type(ProtoAdapter.STRING.decode(reader)); break;
          case 7: builder.first_frame_timestamp(ProtoAdapter.INT64.decode(reader)); break;
          case 8: builder.frame_rate(ProtoAdapter.INT32.decode(reader)); break;
          case 9: builder.fw_version(ProtoAdapter.STRING.decode(reader)); break;
          case 10: builder.gamma_mode(ProtoAdapter.STRING.decode(reader)); break;
          case 11: builder.gps(ProtoAdapter.BYTES.decode(reader)); break;
          case 12: builder.gyro(ProtoAdapter.BYTES.decode(reader)); break;
          case 13: builder.hdr_identifier(ProtoAdapter.STRING.decode(reader)); break;
          // An unlisted HDR number is kept as a VARINT under tag 14, so hdr_state reads null but
          // the number is written back.
          case 14: {
            try {
              builder.hdr_state(HDR_STATE.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          // The nested decode reads only this field's bytes and returns a complete Vector2.
          case 15: builder.image_translate(Vector2.ADAPTER.decode(reader)); break;
          case 16: builder.ip(ProtoAdapter.STRING.decode(reader)); break;
          case 17: builder.offset(ProtoAdapter.STRING.decode(reader)); break;
          case 18: builder.orientation(ProtoAdapter.BYTES.decode(reader)); break;
          case 19: builder.original_offset(ProtoAdapter.STRING.decode(reader)); break;
          case 20: builder.user_options(ExtraUserOptions.ADAPTER.decode(reader)); break;
          case 21: builder.dimension(Vector2.ADAPTER.decode(reader)); break;
          case 22: builder.total_time(ProtoAdapter.INT32.decode(reader)); break;
          // Same keep-unknown rule as case 14, for trigger sources.
          case 23: {
            try {
              builder.trigger_source(TriggerSource.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 24: builder.thumbnail_gyro_index(ThumbnailGyroIndex.ADAPTER.decode(reader)); break;
          // Tags outside 1 to 24 are read by their wire type and stored, so encode can write them
          // back.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // Ends the bounds set by beginMessage, so a nested use of this adapter leaves the reader at
      // the next outer tag.
      reader.endMessage(token);
      return builder.build();
    }

    /**
     * Keeps every known field, redacts each nested message so their unknown bytes go too, then
     * clears this message's own unknown bytes.
     */
    @Override
    public ExtraMetadata redact(ExtraMetadata value) {
      Builder builder = value.newBuilder();
      if (builder.image_translate != null) builder.image_translate = Vector2.ADAPTER.redact(builder.image_translate);
      if (builder.user_options != null) builder.user_options = ExtraUserOptions.ADAPTER.redact(builder.user_options);
      if (builder.dimension != null) builder.dimension = Vector2.ADAPTER.redact(builder.dimension);
      if (builder.thumbnail_gyro_index != null) builder.thumbnail_gyro_index = ThumbnailGyroIndex.ADAPTER.redact(builder.thumbnail_gyro_index);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
