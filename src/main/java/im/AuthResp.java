/*
 * Holds a protobuf message with three fields: an int32 at field number 1, a UTF-8 string at field
 * number 2 and a nested AppConfig message at field number 3. Bytes come in through the static
 * parseFrom overloads, which hand off to PARSER, which runs the private stream constructor to read
 * tags and fill the fields. writeTo and getSerializedSize go the other way and skip any field
 * still at its default, so 0, an empty string and an absent AppConfig add no bytes. The nested
 * Builder keeps mutable copies of the same fields, and buildPartial copies them into a new
 * instance. Descriptors and accessor tables come from ConnConfigDescriptors.
 */
package im;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class AuthResp extends
    GeneratedMessageV3 implements
    AuthRespOrBuilder {
private static final long serialVersionUID = 0L;
  // Use AuthResp.newBuilder() to construct.
  private AuthResp(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Seeds the proto3 defaults; it builds DEFAULT_INSTANCE and is the first step of the stream
   * constructor.
   */
  private AuthResp() {
    enabledFeatures_ = 0;
    linkToken_ = "";
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  private AuthResp(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // Fields that never appear in the input keep the defaults set here: 0, "" and a null
    // AppConfig.
    this();
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // A tag is (fieldNumber << 3) | wireType, so 8 is field 1 as a varint, 18 is field 2 and
        // 26 is field 3, both length-delimited; 0 marks the end of input.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          case 8: {

            enabledFeatures_ = input.readInt32();
            break;
          }
          case 18: {
            // Input that is not valid UTF-8 makes this throw instead of storing a corrupted
            // string.
            String s = input.readStringRequireUtf8();

            linkToken_ = s;
            break;
          }
          case 26: {
            // If field 3 occurs more than once, the later occurrence is merged into the earlier
            // one instead of replacing it, which matches protobuf merge rules for message fields.
            AppConfig.Builder subBuilder = null;
            if (appConfig_ != null) {
              subBuilder = appConfig_.toBuilder();
            }
            appConfig_ = input.readMessage(AppConfig.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(appConfig_);
              appConfig_ = subBuilder.buildPartial();
            }

            break;
          }
          default: {
            // Unrecognised tags are kept in unknownFields so that re-serializing passes them on; a
            // false return ends the loop.
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaches the partly filled instance so that callers such as Builder.mergeFrom can recover
      // the fields read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      throw new InvalidProtocolBufferException(e)
          .setUnfinishedMessage(this);
    } finally {
      // Runs on success and on error, so even an unfinished message has a built unknown-field set.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return ConnConfigDescriptors.internal_static_im_AuthResp_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return ConnConfigDescriptors.internal_static_im_AuthResp_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            AuthResp.class, Builder.class);
  }

  public static final int ENABLED_FEATURES_FIELD_NUMBER = 1;
  private int enabledFeatures_;
  @Override
  public int getEnabledFeatures() {
    return enabledFeatures_;
  }

  public static final int LINK_TOKEN_FIELD_NUMBER = 2;
  /**
   * Holds either a String or a ByteString; each getter converts to the form it needs and caches it
   * here, and volatile makes the cached form visible across threads.
   */
  private volatile Object linkToken_;
  @Override
  public String getLinkToken() {
    // Example: after parsing, this holds a String; a call to getLinkTokenBytes stores the encoded
    // bytes; a later call here decodes them once and stores the String again.
    Object ref = linkToken_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      linkToken_ = s;
      return s;
    }
  }
  @Override
  public ByteString
      getLinkTokenBytes() {
    Object ref = linkToken_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      linkToken_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int APP_CONFIG_FIELD_NUMBER = 3;
  private AppConfig appConfig_;
  @Override
  public boolean hasAppConfig() {
    return appConfig_ != null;
  }
  @Override
  public AppConfig getAppConfig() {
    return appConfig_ == null ? AppConfig.getDefaultInstance() : appConfig_;
  }
  @Override
  public AppConfigOrBuilder getAppConfigOrBuilder() {
    return getAppConfig();
  }

  /**
   * -1 means not computed, 1 means true and 0 means false; this message has no required fields, so
   * the first call stores 1.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Default values are skipped; enabledFeatures_ = 5 writes tag byte 8 and then 5, which is 2
    // bytes.
    if (enabledFeatures_ != 0) {
      output.writeInt32(1, enabledFeatures_);
    }
    // getLinkTokenBytes caches the encoded form, so the emptiness check and the write below use
    // the same bytes.
    if (!getLinkTokenBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 2, linkToken_);
    }
    if (appConfig_ != null) {
      output.writeMessage(3, getAppConfig());
    }
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // The message cannot change after it is built, so a size computed once stays valid; -1 means
    // not yet computed.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (enabledFeatures_ != 0) {
      // The size is the tag plus the varint: value 1 takes 2 bytes, and a negative value is
      // sign-extended to a 10-byte varint, so it takes 11.
      size += CodedOutputStream
        .computeInt32Size(1, enabledFeatures_);
    }
    if (!getLinkTokenBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(2, linkToken_);
    }
    if (appConfig_ != null) {
      size += CodedOutputStream.computeMessageSize(3, getAppConfig());
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // Objects that are not AuthResp fall through to the base class comparison.
    if (!(obj instanceof AuthResp)) {
      return super.equals(obj);
    }
    AuthResp other = (AuthResp) obj;

    if (getEnabledFeatures()
        != other.getEnabledFeatures()) return false;
    if (!getLinkToken()
        .equals(other.getLinkToken())) return false;
    // Presence is compared first, so an unset AppConfig differs from one set explicitly to its
    // default.
    if (hasAppConfig() != other.hasAppConfig()) return false;
    if (hasAppConfig()) {
      if (!getAppConfig()
          .equals(other.getAppConfig())) return false;
    }
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 means not yet computed, so a hash that really comes out as 0 is recomputed on every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Each field number is mixed in before its value, so equal values in different fields hash
    // differently; AppConfig is mixed in only when present, which matches equals.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + ENABLED_FEATURES_FIELD_NUMBER;
    hash = (53 * hash) + getEnabledFeatures();
    hash = (37 * hash) + LINK_TOKEN_FIELD_NUMBER;
    hash = (53 * hash) + getLinkToken().hashCode();
    if (hasAppConfig()) {
      hash = (37 * hash) + APP_CONFIG_FIELD_NUMBER;
      hash = (53 * hash) + getAppConfig().hashCode();
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Each parseFrom overload delegates to PARSER; the stream variants go through
   * parseWithIOException so that I/O failures surface as IOException.
   */
  public static AuthResp parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static AuthResp parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static AuthResp parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static AuthResp parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static AuthResp parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static AuthResp parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static AuthResp parseFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static AuthResp parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix first and then parses exactly that many bytes, so several
   * messages can share one stream.
   */
  public static AuthResp parseDelimitedFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static AuthResp parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static AuthResp parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static AuthResp parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // toBuilder on the default instance returns a fresh Builder, so this starts empty.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(AuthResp prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so the merge is skipped.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Mutable counterpart of AuthResp. AppConfig lives either in appConfig_ or, once a nested
   * builder has been requested, in appConfigBuilder_; after getAppConfigFieldBuilder runs,
   * appConfig_ stays null while the nested builder exists.
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      AuthRespOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return ConnConfigDescriptors.internal_static_im_AuthResp_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return ConnConfigDescriptors.internal_static_im_AuthResp_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              AuthResp.class, Builder.class);
    }

    // Construct using im.AuthResp.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (GeneratedMessageV3
              .alwaysUseFieldBuilders) {
      }
    }
    @Override
    public Builder clear() {
      super.clear();
      enabledFeatures_ = 0;

      linkToken_ = "";

      // The nested builder is dropped as well, so the next access starts from an absent AppConfig.
      if (appConfigBuilder_ == null) {
        appConfig_ = null;
      } else {
        appConfig_ = null;
        appConfigBuilder_ = null;
      }
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return ConnConfigDescriptors.internal_static_im_AuthResp_descriptor;
    }

    @Override
    public AuthResp getDefaultInstanceForType() {
      return AuthResp.getDefaultInstance();
    }

    @Override
    public AuthResp build() {
      AuthResp result = buildPartial();
      // isInitialized on AuthResp cannot return false because there are no required fields, so
      // this check does not throw here.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public AuthResp buildPartial() {
      // The builder is passed to the base constructor, which takes its unknown fields.
      AuthResp result = new AuthResp(this);
      result.enabledFeatures_ = enabledFeatures_;
      // Copied in whatever form it holds, String or ByteString, without converting.
      result.linkToken_ = linkToken_;
      if (appConfigBuilder_ == null) {
        result.appConfig_ = appConfig_;
      } else {
        // With a nested builder in use, its current state is built into the message.
        result.appConfig_ = appConfigBuilder_.build();
      }
      // Marks the builder clean so that later edits notify a parent builder again.
      onBuilt();
      return result;
    }

    @Override
    public Builder clone() {
      return super.clone();
    }
    @Override
    public Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
    @Override
    public Builder clearField(
        Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
    @Override
    public Builder mergeFrom(com.google.protobuf.Message other) {
      // AuthResp goes to the typed merge below; other message types go through the base class's
      // descriptor-based merge.
      if (other instanceof AuthResp) {
        return mergeFrom((AuthResp)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(AuthResp other) {
      // Merging the shared default instance changes nothing, so an identity check returns early.
      if (other == AuthResp.getDefaultInstance())
        return this;
      // Only non-default values overwrite: merging a message whose field is 0 into a builder
      // holding 7 leaves 7, so a merge cannot reset a field to 0.
      if (other.getEnabledFeatures() != 0) {
        setEnabledFeatures(other.getEnabledFeatures());
      }
      if (!other.getLinkToken().isEmpty()) {
        // The raw reference is copied to avoid a String or ByteString conversion.
        linkToken_ = other.linkToken_;
        onChanged();
      }
      if (other.hasAppConfig()) {
        // Merged recursively into any existing AppConfig instead of replacing it.
        mergeAppConfig(other.getAppConfig());
      }
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      AuthResp parsedMessage = null;
      try {
        // On a parse error, the partly parsed message is taken from the exception and merged in
        // the finally block before the underlying error is rethrown, so fields read before the
        // failure still reach this builder.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (AuthResp) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    private int enabledFeatures_ ;
    @Override
    public int getEnabledFeatures() {
      return enabledFeatures_;
    }
    public Builder setEnabledFeatures(int value) {
      
      enabledFeatures_ = value;
      onChanged();
      return this;
    }
    public Builder clearEnabledFeatures() {
      
      enabledFeatures_ = 0;
      onChanged();
      return this;
    }

    /**
     * Uses the same dual String or ByteString storage as the message field, converted lazily by
     * the two getters below.
     */
    private Object linkToken_ = "";
    @Override
    public String getLinkToken() {
      Object ref = linkToken_;
      if (!(ref instanceof String)) {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        linkToken_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    @Override
    public ByteString
        getLinkTokenBytes() {
      Object ref = linkToken_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        linkToken_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    public Builder setLinkToken(
        String value) {
      // Null is rejected; clearLinkToken resets the field instead.
      if (value == null) {
    throw new NullPointerException();
  }
  
      linkToken_ = value;
      onChanged();
      return this;
    }
    public Builder clearLinkToken() {
      
      // Takes the default instance's value, the empty string.
      linkToken_ = getDefaultInstance().getLinkToken();
      onChanged();
      return this;
    }
    public Builder setLinkTokenBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Rejects bytes that are not valid UTF-8, so that the built message does not hold a string that
  // readStringRequireUtf8 would refuse on parse.
  checkByteStringIsUtf8(value);
      
      linkToken_ = value;
      onChanged();
      return this;
    }

    private AppConfig appConfig_ = null;
    private SingleFieldBuilderV3<
        AppConfig, AppConfig.Builder, AppConfigOrBuilder> appConfigBuilder_;
    @Override
    public boolean hasAppConfig() {
      // True as soon as a nested builder exists, even one that has not been edited, so calling
      // getAppConfigBuilder makes the field present.
      return appConfigBuilder_ != null || appConfig_ != null;
    }
    @Override
    public AppConfig getAppConfig() {
      if (appConfigBuilder_ == null) {
        return appConfig_ == null ? AppConfig.getDefaultInstance() : appConfig_;
      } else {
        return appConfigBuilder_.getMessage();
      }
    }
    public Builder setAppConfig(AppConfig value) {
      if (appConfigBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        appConfig_ = value;
        onChanged();
      } else {
        appConfigBuilder_.setMessage(value);
      }

      return this;
    }
    public Builder setAppConfig(
        AppConfig.Builder builderForValue) {
      if (appConfigBuilder_ == null) {
        // The given builder is built immediately, so later edits to it do not reach this field.
        appConfig_ = builderForValue.build();
        onChanged();
      } else {
        appConfigBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    public Builder mergeAppConfig(AppConfig value) {
      if (appConfigBuilder_ == null) {
        if (appConfig_ != null) {
          // An existing value is copied into a new AppConfig builder and merged with value; with
          // nothing set yet, value is stored as it is.
          appConfig_ =
            AppConfig.newBuilder(appConfig_).mergeFrom(value).buildPartial();
        } else {
          appConfig_ = value;
        }
        onChanged();
      } else {
        appConfigBuilder_.mergeFrom(value);
      }

      return this;
    }
    public Builder clearAppConfig() {
      if (appConfigBuilder_ == null) {
        appConfig_ = null;
        onChanged();
      } else {
        appConfig_ = null;
        appConfigBuilder_ = null;
      }

      return this;
    }
    /**
     * Switches to nested-builder mode; edits made through the returned builder show up in the next
     * build.
     */
    public AppConfig.Builder getAppConfigBuilder() {
      
      onChanged();
      return getAppConfigFieldBuilder().getBuilder();
    }
    @Override
    public AppConfigOrBuilder getAppConfigOrBuilder() {
      if (appConfigBuilder_ != null) {
        return appConfigBuilder_.getMessageOrBuilder();
      } else {
        return appConfig_ == null ?
            AppConfig.getDefaultInstance() : appConfig_;
      }
    }
    private SingleFieldBuilderV3<
        AppConfig, AppConfig.Builder, AppConfigOrBuilder>
        getAppConfigFieldBuilder() {
      if (appConfigBuilder_ == null) {
        // Seeded with the current value and this builder's parent hook, so nested edits mark this
        // builder changed; appConfig_ is then nulled so that the nested builder is the only
        // holder.
        appConfigBuilder_ = new SingleFieldBuilderV3<>(
                getAppConfig(),
                getParentForChildren(),
                isClean());
        appConfig_ = null;
      }
      return appConfigBuilder_;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Uses the proto3 variant of the base setter.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }

  }

  /**
   * Shared empty instance, returned by getDefaultInstance and used as the identity check in
   * toBuilder and mergeFrom.
   */
  private static final AuthResp DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new AuthResp();
  }

  public static AuthResp getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Every parse path ends in the private stream constructor through parsePartialFrom.
   */
  private static final Parser<AuthResp>
      PARSER = new AbstractParser<AuthResp>() {
    @Override
    public AuthResp parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new AuthResp(input, extensionRegistry);
    }
  };

  public static Parser<AuthResp> parser() {
    return PARSER;
  }

  @Override
  public Parser<AuthResp> getParserForType() {
    return PARSER;
  }

  @Override
  public AuthResp getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
