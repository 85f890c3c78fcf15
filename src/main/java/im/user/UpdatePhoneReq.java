/*
 * UpdatePhoneReq is a protobuf message carrying five UTF-8 string fields: country code, phone,
 * verify code, password and email, numbered 1 to 5. Bytes enter through the static parseFrom
 * methods or PARSER, which run the stream constructor. Bytes leave through writeTo, with
 * getSerializedSize giving their length. Each field is held as either a String or a ByteString and
 * converted on demand by its getter, which caches the converted form. Instances are built through
 * the nested Builder, which keeps its own copy of the five fields and copies them into a new
 * message in buildPartial.
 */
package im.user;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class UpdatePhoneReq extends GeneratedMessageV3
  implements UpdatePhoneReqOrBuilder
{
  public static final int COUNTRY_CODE_FIELD_NUMBER = 1;
  /**
   * Holds either a String or a ByteString; getCountryCode and getCountryCodeBytes swap it to the
   * form they return. It is volatile so a swapped reference written by one thread is seen whole by
   * another.
   */
  private volatile Object countryCode_;
  public static final int PHONE_FIELD_NUMBER = 2;
  private volatile Object phone_;
  public static final int VERIFY_CODE_FIELD_NUMBER = 3;
  private volatile Object verifyCode_;
  public static final int PASSWORD_FIELD_NUMBER = 4;
  private volatile Object password_;
  public static final int EMAIL_FIELD_NUMBER = 5;
  private volatile Object email_;
  /**
   * Cache for isInitialized: -1 means not yet checked, 1 means initialized.
   */
  private byte memoizedIsInitialized = -1;
  private static final long serialVersionUID = 0L;
  /**
   * All five fields are "" here, so it is the value every clear method and every default
   * comparison is measured against.
   */
  private static final UpdatePhoneReq DEFAULT_INSTANCE = new UpdatePhoneReq();
  /**
   * The static parse helpers and Builder.mergeFrom(CodedInputStream) all go through this parser,
   * which reads by calling the stream constructor.
   */
  private static final Parser<UpdatePhoneReq> PARSER = new AbstractParser<UpdatePhoneReq>()
  {
    public UpdatePhoneReq parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException
    {
      return new UpdatePhoneReq(input, extensionRegistry);
    }
  };

  /**
   * Used only by Builder.buildPartial, which sets the five fields right after this call.
   */
  private UpdatePhoneReq(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Starts every field at "", the proto3 default, so a field absent from the input reads back as
   * empty rather than null.
   */
  private UpdatePhoneReq() {
    this.countryCode_ = "";
    this.phone_ = "";
    this.verifyCode_ = "";
    this.password_ = "";
    this.email_ = "";
  }

  public final UnknownFieldSet getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Reads tags until end of input and stores each known string field; any other field is kept in
   * the unknown-field set so it survives a re-serialization.
   */
  private UpdatePhoneReq(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    this();
    // A null registry is rejected up front, before any bytes are read.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // readTag returns 0 at the end of the input, which ends the loop through case 0.
        int tag = input.readTag();
        switch (tag)
        {
        case 0:
          done = true;
          break;
        // A tag is (field number << 3) | wire type, and strings use wire type 2, so field 1 gives
        // 10, field 2 gives 18, and so on up to 42 for field 5. readStringRequireUtf8 throws on
        // invalid UTF-8, so parsed fields are always Strings.
        case 10: {
          String str = input.readStringRequireUtf8();

          this.countryCode_ = str;
          break;
        }
        case 18: {
          String str = input.readStringRequireUtf8();

          this.phone_ = str;
          break;
        }
        case 26: {
          String str = input.readStringRequireUtf8();

          this.verifyCode_ = str;
          break;
        }
        case 34: {
          String str = input.readStringRequireUtf8();

          this.password_ = str;
          break;
        }
        case 42: {
          String str = input.readStringRequireUtf8();
          this.email_ = str;
          break;
        }
        default:
          // parseUnknownFieldProto3 returns false on an end-group tag, which also stops the loop.
          if (!parseUnknownFieldProto3(input, unknownFieldsBuilder, extensionRegistry, tag)) {
            done = true;
          }
          break;
        }
      }
    }
    catch (InvalidProtocolBufferException e)
    {
      // The partly filled message is attached to the exception so callers such as
      // Builder.mergeFrom can still use the fields read so far.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure, so even a partly parsed message has its unknown fields set
      // and its extensions frozen.
      this.unknownFields = unknownFieldsBuilder.build();
      makeExtensionsImmutable();
    }
  }

  public static final Descriptors.Descriptor getDescriptor()
  {
    return UpdateUserRespOuterClass.internal_static_im_user_UpdatePhoneReq_descriptor;
  }

  protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable()
  {
    // Ties reflection-based field access to this class and its Builder. It is initialized on first
    // use and reused after that.
    return UpdateUserRespOuterClass.internal_static_im_user_UpdatePhoneReq_fieldAccessorTable.ensureFieldAccessorsInitialized(UpdatePhoneReq.class, Builder.class);
  }

  /**
   * If the field holds a ByteString, it is decoded once as UTF-8 and the String replaces it, so
   * later calls take the fast branch.
   */
  public String getCountryCode()
  {
    Object ref = this.countryCode_;
    if ((ref instanceof String)) {
      return (String)ref;
    }
    ByteString bytes = (ByteString)ref;
    String str = bytes.toStringUtf8();
    this.countryCode_ = str;
    return str;
  }

  /**
   * This is the reverse of getCountryCode: it encodes a String once and caches the ByteString.
   * writeTo and getSerializedSize rely on this, so after their first call the field stays in byte
   * form.
   */
  public ByteString getCountryCodeBytes()
  {
    Object ref = this.countryCode_;
    if ((ref instanceof String)) {
      ByteString bytes = ByteString.copyFromUtf8((String)ref);

      this.countryCode_ = bytes;
      return bytes;
    }
    return (ByteString)ref;
  }

  /**
   * Works like getCountryCode, for field 2.
   */
  public String getPhone()
  {
    Object ref = this.phone_;
    if ((ref instanceof String)) {
      return (String)ref;
    }
    ByteString bytes = (ByteString)ref;
    String str = bytes.toStringUtf8();
    this.phone_ = str;
    return str;
  }

  /**
   * Works like getCountryCodeBytes, for field 2.
   */
  public ByteString getPhoneBytes()
  {
    Object ref = this.phone_;
    if ((ref instanceof String)) {
      ByteString bytes = ByteString.copyFromUtf8((String)ref);

      this.phone_ = bytes;
      return bytes;
    }
    return (ByteString)ref;
  }

  /**
   * Works like getCountryCode, for field 3.
   */
  public String getVerifyCode()
  {
    Object ref = this.verifyCode_;
    if ((ref instanceof String)) {
      return (String)ref;
    }
    ByteString bytes = (ByteString)ref;
    String str = bytes.toStringUtf8();
    this.verifyCode_ = str;
    return str;
  }

  public ByteString getVerifyCodeBytes()
  {
    Object ref = this.verifyCode_;
    if ((ref instanceof String)) {
      ByteString bytes = ByteString.copyFromUtf8((String)ref);

      this.verifyCode_ = bytes;
      return bytes;
    }
    return (ByteString)ref;
  }

  /**
   * Works like getCountryCode, for field 4.
   */
  public String getPassword()
  {
    Object ref = this.password_;
    if ((ref instanceof String)) {
      return (String)ref;
    }
    ByteString bytes = (ByteString)ref;
    String str = bytes.toStringUtf8();
    this.password_ = str;
    return str;
  }

  public ByteString getPasswordBytes()
  {
    Object ref = this.password_;
    if ((ref instanceof String)) {
      ByteString bytes = ByteString.copyFromUtf8((String)ref);

      this.password_ = bytes;
      return bytes;
    }
    return (ByteString)ref;
  }

  /**
   * Works like getCountryCode, for field 5.
   */
  public String getEmail()
  {
    Object ref = this.email_;
    if ((ref instanceof String)) {
      return (String)ref;
    }
    ByteString bytes = (ByteString)ref;
    String str = bytes.toStringUtf8();
    this.email_ = str;
    return str;
  }

  public ByteString getEmailBytes()
  {
    Object ref = this.email_;
    if ((ref instanceof String)) {
      ByteString bytes = ByteString.copyFromUtf8((String)ref);

      this.email_ = bytes;
      return bytes;
    }
    return (ByteString)ref;
  }

  /**
   * No field here is required, so the first call stores 1 and returns true. After that the cached
   * byte answers directly.
   */
  public final boolean isInitialized()
  {
    byte b = this.memoizedIsInitialized;
    if (b == 1) return true;
    if (b == 0) return false;

    this.memoizedIsInitialized = 1;
    return true;
  }

  /**
   * Fields equal to "" are skipped, as proto3 does with defaults. A message whose fields are all
   * empty writes only its unknown fields, and parsing such output gives "" back for every field.
   */
  public void writeTo(CodedOutputStream output) throws IOException
  {
    if (!getCountryCodeBytes().isEmpty()) {
      // The isEmpty check just above has converted the field to a ByteString, so writeString
      // receives bytes and does not encode again.
      GeneratedMessageV3.writeString(output, 1, this.countryCode_);
    }
    if (!getPhoneBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 2, this.phone_);
    }
    if (!getVerifyCodeBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 3, this.verifyCode_);
    }
    if (!getPasswordBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 4, this.password_);
    }
    if (!getEmailBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 5, this.email_);
    }
    // Unknown fields are written last, after the known fields in ascending order.
    this.unknownFields.writeTo(output);
  }

  /**
   * The result is cached in memoizedSize; -1 means not yet computed. For phone "12345" alone the
   * size is 1 tag byte + 1 length byte + 5 = 7.
   */
  public int getSerializedSize() {
    int i = this.memoizedSize;
    if (i != -1) return i;

    // Uses the same emptiness tests as writeTo, so the computed size matches the bytes writeTo
    // produces.
    i = 0;
    if (!getCountryCodeBytes().isEmpty()) {
      i += GeneratedMessageV3.computeStringSize(1, this.countryCode_);
    }
    if (!getPhoneBytes().isEmpty()) {
      i += GeneratedMessageV3.computeStringSize(2, this.phone_);
    }
    if (!getVerifyCodeBytes().isEmpty()) {
      i += GeneratedMessageV3.computeStringSize(3, this.verifyCode_);
    }
    if (!getPasswordBytes().isEmpty()) {
      i += GeneratedMessageV3.computeStringSize(4, this.password_);
    }
    if (!getEmailBytes().isEmpty()) {
      i += GeneratedMessageV3.computeStringSize(5, this.email_);
    }
    // Unknown fields count toward the size because writeTo emits them too.
    i += this.unknownFields.getSerializedSize();
    this.memoizedSize = i;
    return i;
  }

  /**
   * Compares the decoded String values, so a field held as a ByteString equals the same text held
   * as a String. Unknown fields must match as well.
   */
  public boolean equals(Object obj)
  {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof UpdatePhoneReq)) {
      // Objects of other types fall back to the superclass comparison instead of returning false
      // directly.
      return super.equals(obj);
    }
    UpdatePhoneReq other = (UpdatePhoneReq)obj;

    return (getCountryCode().equals(other.getCountryCode())) && (getPhone().equals(other.getPhone())) && (getVerifyCode().equals(other.getVerifyCode())) && (getPassword().equals(other.getPassword())) && (getEmail().equals(other.getEmail())) && (this.unknownFields.equals(other.unknownFields));
  }

  /**
   * A cached 0 means not yet computed. A hash that really comes out as 0 is therefore recomputed
   * on each call.
   */
  public int hashCode()
  {
    if (this.memoizedHashCode != 0) {
      return this.memoizedHashCode;
    }
    // Each field mixes in its field number (37 * i + n) and then its text hash (53 * i + hash).
    // Since "".hashCode() is 0, an empty field still shifts the result through its number term.
    int i = 41;
    i = 19 * i + getDescriptor().hashCode();
    i = 37 * i + 1;
    i = 53 * i + getCountryCode().hashCode();
    i = 37 * i + 2;
    i = 53 * i + getPhone().hashCode();
    i = 37 * i + 3;
    i = 53 * i + getVerifyCode().hashCode();
    i = 37 * i + 4;
    i = 53 * i + getPassword().hashCode();
    i = 37 * i + 5;
    i = 53 * i + getEmail().hashCode();
    i = 29 * i + this.unknownFields.hashCode();
    this.memoizedHashCode = i;
    return i;
  }

  public static UpdatePhoneReq parseFrom(ByteBuffer data)
    throws InvalidProtocolBufferException
  {
    // These overloads differ only in the input type; a parse failure surfaces as
    // InvalidProtocolBufferException.
    return PARSER.parseFrom(data);
  }

  public static UpdatePhoneReq parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }

  public static UpdatePhoneReq parseFrom(ByteString data) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }

  public static UpdatePhoneReq parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }

  public static UpdatePhoneReq parseFrom(byte[] data) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }

  public static UpdatePhoneReq parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }

  public static UpdatePhoneReq parseFrom(InputStream input) throws IOException {
    // Stream variants wrap I/O failures so callers see a plain IOException instead of the protobuf
    // exception type.
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }

  public static UpdatePhoneReq parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static UpdatePhoneReq parseDelimitedFrom(InputStream input) throws IOException {
    // Reads a varint length prefix first and then exactly that many bytes as one message, so
    // several messages can share one stream.
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }

  public static UpdatePhoneReq parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
    throws IOException
  {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }

  public static UpdatePhoneReq parseFrom(CodedInputStream input) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }

  public static UpdatePhoneReq parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  public Builder newBuilderForType() {
    return newBuilder();
  }
  public static Builder newBuilder() {
    // The default instance maps to a fresh Builder with every field "".
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(UpdatePhoneReq prototype) {
    // Only the prototype's non-empty fields are copied, because mergeFrom skips empty strings.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  public Builder toBuilder() {
    // The default instance skips the merge, since a new Builder already holds the same empty
    // values.
    return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
  }

  protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent)
  {
    Builder builder = new Builder(parent);
    return builder;
  }
  public static UpdatePhoneReq getDefaultInstance() {
    return DEFAULT_INSTANCE; } 
  public UpdatePhoneReq getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }
  public static Parser<UpdatePhoneReq> parser() {
    return PARSER;
  }
  public Parser<UpdatePhoneReq> getParserForType() {
    return PARSER;
  }

  /**
   * Mutable counterpart of the message. Setters replace fields, mergeFrom overlays non-empty
   * fields, and build or buildPartial copy the current state into a new message.
   */
  public static final class Builder extends GeneratedMessageV3.Builder<Builder>
    implements UpdatePhoneReqOrBuilder
  {
    /**
     * Like the message fields, each may hold a String or a ByteString, and the getters swap it in
     * place.
     */
    private Object countryCode_ = "";
    private Object phone_ = "";
    private Object verifyCode_ = "";
    private Object password_ = "";
    private Object email_ = "";

    public static final Descriptors.Descriptor getDescriptor() {
      return UpdateUserRespOuterClass.internal_static_im_user_UpdatePhoneReq_descriptor;
    }

    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return UpdateUserRespOuterClass.internal_static_im_user_UpdatePhoneReq_fieldAccessorTable.ensureFieldAccessorsInitialized(UpdatePhoneReq.class, Builder.class);
    }

    private Builder()
    {
      maybeForceBuilderInitialization();
    }

    private Builder(GeneratedMessageV3.BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      // The condition has an empty body, so this method changes no state.
      if (GeneratedMessageV3.alwaysUseFieldBuilders);
    }

    /**
     * Resets every field to "" after the superclass clears unknown fields and other shared state.
     */
    public Builder clear()
    {
      super.clear();
      this.countryCode_ = "";

      this.phone_ = "";

      this.verifyCode_ = "";

      this.password_ = "";

      this.email_ = "";

      return this;
    }

    public Descriptors.Descriptor getDescriptorForType()
    {
      return UpdateUserRespOuterClass.internal_static_im_user_UpdatePhoneReq_descriptor;
    }

    public UpdatePhoneReq getDefaultInstanceForType()
    {
      return UpdatePhoneReq.getDefaultInstance();
    }

    /**
     * isInitialized on a new message always returns true here, so the uninitialized-message
     * exception is not reached.
     */
    public UpdatePhoneReq build() {
      UpdatePhoneReq result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    /**
     * Copies references as they are, String or ByteString, so a field set through setXBytes
     * reaches the message still in byte form. onBuilt lets the superclass update its builder
     * state.
     */
    public UpdatePhoneReq buildPartial()
    {
      UpdatePhoneReq result = new UpdatePhoneReq(this);
      result.countryCode_ = this.countryCode_;
      result.phone_ = this.phone_;
      result.verifyCode_ = this.verifyCode_;
      result.password_ = this.password_;
      result.email_ = this.email_;
      onBuilt();
      return result;
    }

    public Builder clone()
    {
      return super.clone();
    }
    public Builder setField(Descriptors.FieldDescriptor field, Object value) {
      return super.setField(field, value);
    }
    public Builder clearField(Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
      return super.addRepeatedField(field, value);
    }
    /**
     * A message of this exact type takes the typed merge below. Any other message type is merged
     * field by field through reflection in the superclass.
     */
    public Builder mergeFrom(Message other) {
      if ((other instanceof UpdatePhoneReq))
        return mergeFrom((UpdatePhoneReq)other);
      super.mergeFrom(other);
      return this;
    }

    public Builder mergeFrom(UpdatePhoneReq other) {
      // The default instance holds only empty fields, so merging it would change nothing and is
      // skipped.
      if (other == UpdatePhoneReq.getDefaultInstance()) return this;
      // An empty field in other never clears a value here. For example, with phone "123" in the
      // builder and "" in other, phone stays "123".
      if (!other.getCountryCode().isEmpty()) {
        this.countryCode_ = other.countryCode_;
        onChanged();
      }
      if (!other.getPhone().isEmpty()) {
        this.phone_ = other.phone_;
        onChanged();
      }
      if (!other.getVerifyCode().isEmpty()) {
        this.verifyCode_ = other.verifyCode_;
        onChanged();
      }
      if (!other.getPassword().isEmpty()) {
        this.password_ = other.password_;
        onChanged();
      }
      if (!other.getEmail().isEmpty()) {
        this.email_ = other.email_;
        onChanged();
      }
      // Unknown fields are merged rather than replaced, and onChanged fires even when no known
      // field changed.
      mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    public final boolean isInitialized() {
      return true;
    }

    /**
     * Parses into a separate message, then merges it into this builder.
     */
    public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
      throws IOException
    {
      UpdatePhoneReq parsedMessage = null;
      try {
        parsedMessage = UpdatePhoneReq.PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On failure, the fields read before the error are taken from the exception. The finally
        // block merges them before the unwrapped IOException leaves.
        parsedMessage = (UpdatePhoneReq)e.getUnfinishedMessage();
        throw e.unwrapIOException(); } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    /**
     * Same caching swap as the message getter, with the test inverted: a ByteString is decoded
     * once and replaced by its String.
     */
    public String getCountryCode() {
      Object ref = this.countryCode_;
      if (!(ref instanceof String)) {
        ByteString bytes = (ByteString)ref;
        String str = bytes.toStringUtf8();
        this.countryCode_ = str;
        return str;
      }
      return (String)ref;
    }

    public ByteString getCountryCodeBytes() {
      Object ref = this.countryCode_;
      if ((ref instanceof String)) {
        ByteString bytes = ByteString.copyFromUtf8((String)ref);

        this.countryCode_ = bytes;
        return bytes;
      }
      return (ByteString)ref;
    }

    public Builder setCountryCode(String value) {
      // Null is rejected so the field always holds a non-null String or ByteString, which every
      // getter and writeTo assume.
      if (value == null) {
        throw new NullPointerException();
      }

      this.countryCode_ = value;
      onChanged();
      return this;
    }

    public Builder clearCountryCode() {
      // The default instance's value is "", so clearing makes the field empty, and writeTo will
      // omit it.
      this.countryCode_ = UpdatePhoneReq.getDefaultInstance().getCountryCode();
      onChanged();
      return this;
    }

    public Builder setCountryCodeBytes(ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      // Rejects bytes that are not valid UTF-8 before storing them, so getCountryCode can always
      // decode the field.
      checkByteStringIsUtf8(value);

      this.countryCode_ = value;
      onChanged();
      return this;
    }

    /**
     * Same swap as getCountryCode, for the phone field.
     */
    public String getPhone() {
      Object ref = this.phone_;
      if (!(ref instanceof String)) {
        ByteString bytes = (ByteString)ref;
        String str = bytes.toStringUtf8();
        this.phone_ = str;
        return str;
      }
      return (String)ref;
    }

    public ByteString getPhoneBytes() {
      Object ref = this.phone_;
      if ((ref instanceof String)) {
        ByteString bytes = ByteString.copyFromUtf8((String)ref);

        this.phone_ = bytes;
        return bytes;
      }
      return (ByteString)ref;
    }

    /**
     * Same null rule as setCountryCode.
     */
    public Builder setPhone(String value) {
      if (value == null) {
        throw new NullPointerException();
      }

      this.phone_ = value;
      onChanged();
      return this;
    }

    public Builder clearPhone() {
      this.phone_ = UpdatePhoneReq.getDefaultInstance().getPhone();
      onChanged();
      return this;
    }

    /**
     * Same UTF-8 check as setCountryCodeBytes, so getPhone can always decode.
     */
    public Builder setPhoneBytes(ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      checkByteStringIsUtf8(value);

      this.phone_ = value;
      onChanged();
      return this;
    }

    public String getVerifyCode() {
      Object ref = this.verifyCode_;
      if (!(ref instanceof String)) {
        ByteString bytes = (ByteString)ref;
        String str = bytes.toStringUtf8();
        this.verifyCode_ = str;
        return str;
      }
      return (String)ref;
    }

    public ByteString getVerifyCodeBytes() {
      Object ref = this.verifyCode_;
      if ((ref instanceof String)) {
        ByteString bytes = ByteString.copyFromUtf8((String)ref);

        this.verifyCode_ = bytes;
        return bytes;
      }
      return (ByteString)ref;
    }

    /**
     * Same null rule as setCountryCode.
     */
    public Builder setVerifyCode(String value) {
      if (value == null) {
        throw new NullPointerException();
      }

      this.verifyCode_ = value;
      onChanged();
      return this;
    }

    public Builder clearVerifyCode() {
      this.verifyCode_ = UpdatePhoneReq.getDefaultInstance().getVerifyCode();
      onChanged();
      return this;
    }

    /**
     * Same UTF-8 check as setCountryCodeBytes.
     */
    public Builder setVerifyCodeBytes(ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      checkByteStringIsUtf8(value);

      this.verifyCode_ = value;
      onChanged();
      return this;
    }

    public String getPassword() {
      Object ref = this.password_;
      if (!(ref instanceof String)) {
        ByteString bytes = (ByteString)ref;
        String str = bytes.toStringUtf8();
        this.password_ = str;
        return str;
      }
      return (String)ref;
    }

    public ByteString getPasswordBytes() {
      Object ref = this.password_;
      if ((ref instanceof String)) {
        ByteString bytes = ByteString.copyFromUtf8((String)ref);

        this.password_ = bytes;
        return bytes;
      }
      return (ByteString)ref;
    }

    /**
     * Same null rule as setCountryCode. The stored String is kept as given until build copies it.
     */
    public Builder setPassword(String value) {
      if (value == null) {
        throw new NullPointerException();
      }

      this.password_ = value;
      onChanged();
      return this;
    }

    public Builder clearPassword() {
      this.password_ = UpdatePhoneReq.getDefaultInstance().getPassword();
      onChanged();
      return this;
    }

    /**
     * Same UTF-8 check as setCountryCodeBytes.
     */
    public Builder setPasswordBytes(ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      checkByteStringIsUtf8(value);

      this.password_ = value;
      onChanged();
      return this;
    }

    public String getEmail() {
      Object ref = this.email_;
      if (!(ref instanceof String)) {
        ByteString bytes = (ByteString)ref;
        String str = bytes.toStringUtf8();
        this.email_ = str;
        return str;
      }
      return (String)ref;
    }

    public ByteString getEmailBytes() {
      Object ref = this.email_;
      if ((ref instanceof String)) {
        ByteString bytes = ByteString.copyFromUtf8((String)ref);

        this.email_ = bytes;
        return bytes;
      }
      return (ByteString)ref;
    }

    /**
     * Same null rule as setCountryCode.
     */
    public Builder setEmail(String value) {
      if (value == null) {
        throw new NullPointerException();
      }

      this.email_ = value;
      onChanged();
      return this;
    }

    public Builder clearEmail() {
      this.email_ = UpdatePhoneReq.getDefaultInstance().getEmail();
      onChanged();
      return this;
    }

    /**
     * Same UTF-8 check as setCountryCodeBytes.
     */
    public Builder setEmailBytes(ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      checkByteStringIsUtf8(value);

      this.email_ = value;
      onChanged();
      return this;
    }

    public final Builder setUnknownFields(UnknownFieldSet unknownFields)
    {
      // Delegates to the superclass's proto3 variant, replacing the whole unknown-field set.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
      // Combines the given unknown fields with those already held; mergeFrom(UpdatePhoneReq) uses
      // this.
      return super.mergeUnknownFields(unknownFields);
    }
  }
}
