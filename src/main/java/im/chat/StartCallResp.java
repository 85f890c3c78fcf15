/*
 * Holds one optional nested PreCallInformation message (field 1) as an immutable protobuf message,
 * with a mutable Builder for constructing or changing it. Bytes enter through the static parseFrom
 * and parseDelimitedFrom methods, which all go through PARSER into the private parsing
 * constructor; bytes leave through writeTo, sized by getSerializedSize. The Builder keeps the
 * nested value either as a plain message or, once a nested builder is requested, inside a
 * SingleFieldBuilderV3, and buildPartial copies whichever is active into a new message. Unknown
 * fields read from the wire are kept, compared, hashed and written back out unchanged.
 */
package im.chat;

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
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import im.PreCallInformation;
import im.PreCallInformationOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Instances are immutable once built, which is what lets the serialized size and hash code be
 * computed once and cached.
 */
public final class StartCallResp extends
        GeneratedMessageV3 implements
        StartCallRespOrBuilder {
private static final long serialVersionUID = 0L;
  // Use StartCallResp.newBuilder() to construct.
  private StartCallResp(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  private StartCallResp() {
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Parses the message from the wire one tag at a time until the stream ends, recording any field
   * it does not recognise instead of discarding it.
   */
  private StartCallResp(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
    this();
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Unknown fields are gathered in a local builder and only stored in the finally block, so even
    // a message abandoned by an exception carries what was read.
    UnknownFieldSet.Builder unknownFields =
            UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          // A tag of 0 means the input has no more bytes, so parsing ends normally here.
          case 0:
            done = true;
            break;
          default: {
            // A false return signals an end-group tag, which also ends this message.
            if (!parseUnknownFieldProto3(
                    input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          // Tag 10 is field number 1 with wire type 2 (length-delimited), since 1 shifted left by
          // 3 is 8, and 8 + 2 gives 10.
          case 10: {
            PreCallInformation.Builder subBuilder = null;
            // If field 1 appears more than once, the new value is merged into the earlier one
            // rather than replacing it, as protobuf requires for message fields.
            if (preCallInformation_ != null) {
              subBuilder = preCallInformation_.toBuilder();
            }
            preCallInformation_ = input.readMessage(PreCallInformation.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(preCallInformation_);
              preCallInformation_ = subBuilder.buildPartial();
            }

            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partly built message is attached to the exception so callers such as Builder.mergeFrom
      // can still recover the fields read before the error.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Any other I/O failure is wrapped the same way, so callers only ever see
      // InvalidProtocolBufferException from this constructor.
      throw new InvalidProtocolBufferException(e)
              .setUnfinishedMessage(this);
    } finally {
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
  getDescriptor() {
    return im.chat.ChatProto.internal_static_im_chat_StartCallResp_descriptor;
  }

  @Override
  protected FieldAccessorTable
  internalGetFieldAccessorTable() {
    return im.chat.ChatProto.internal_static_im_chat_StartCallResp_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                    StartCallResp.class, Builder.class);
  }

  public static final int PRE_CALL_INFORMATION_FIELD_NUMBER = 1;
  /**
   * Null means field 1 is absent; the getters below turn that into the default instance, so
   * callers never receive null.
   */
  private PreCallInformation preCallInformation_;
  /**
   * @return Whether the preCallInformation field is set.
   */
  @Override
  public boolean hasPreCallInformation() {
    return preCallInformation_ != null;
  }
  /**
   * @return The preCallInformation.
   */
  @Override
  public PreCallInformation getPreCallInformation() {
    return preCallInformation_ == null ? PreCallInformation.getDefaultInstance() : preCallInformation_;
  }
  @Override
  public PreCallInformationOrBuilder getPreCallInformationOrBuilder() {
    return getPreCallInformation();
  }

  /**
   * Caches the isInitialized result: -1 means not yet computed, 1 means true.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) {
      return true;
    }
    if (isInitialized == 0) {
      return false;
    }

    // The message has no required fields, so the check always succeeds and the answer is cached as
    // 1.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
          throws IOException {
    // An absent field writes nothing at all, while a set field is written even when it equals the
    // default instance.
    if (preCallInformation_ != null) {
      output.writeMessage(1, getPreCallInformation());
    }
    // Unknown fields are written after the known ones, so data this version does not understand
    // survives being read and written again.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize starts at -1 in the base class; any other value is a size already computed,
    // which stays valid because the message never changes.
    int size = memoizedSize;
    if (size != -1) {
      return size;
    }

    size = 0;
    if (preCallInformation_ != null) {
      size += CodedOutputStream
              .computeMessageSize(1, getPreCallInformation());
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
    if (!(obj instanceof StartCallResp)) {
      // Objects of any other type are handed to the base class comparison instead of returning
      // false straight away.
      return super.equals(obj);
    }
    StartCallResp other = (StartCallResp) obj;

    // Presence is compared first, so a message whose field is set to the default instance differs
    // from one where the field is unset.
    if (hasPreCallInformation() != other.hasPreCallInformation()) return false;
    if (hasPreCallInformation()) {
      if (!getPreCallInformation()
              .equals(other.getPreCallInformation())) return false;
    }
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero marks the hash as not yet computed, so a hash that happens to come out as 0 is
    // recalculated on every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // The descriptor hash is mixed in first so messages of other types with the same fields tend
    // to hash differently; the field number is only mixed in when the field is present.
    hash = (19 * hash) + getDescriptor().hashCode();
    if (hasPreCallInformation()) {
      hash = (37 * hash) + PRE_CALL_INFORMATION_FIELD_NUMBER;
      hash = (53 * hash) + getPreCallInformation().hashCode();
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static StartCallResp parseFrom(
          ByteBuffer data)
          throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static StartCallResp parseFrom(
          ByteBuffer data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static StartCallResp parseFrom(
          ByteString data)
          throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static StartCallResp parseFrom(
          ByteString data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static StartCallResp parseFrom(byte[] data)
          throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static StartCallResp parseFrom(
          byte[] data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * The InputStream overloads let I/O errors through as IOException instead of wrapping them in
   * InvalidProtocolBufferException.
   */
  public static StartCallResp parseFrom(InputStream input)
          throws IOException {
    return GeneratedMessageV3
            .parseWithIOException(PARSER, input);
  }
  public static StartCallResp parseFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
    return GeneratedMessageV3
            .parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * Reads a varint length prefix first and parses only that many bytes, so several messages can be
   * read one after another from the same stream.
   */
  public static StartCallResp parseDelimitedFrom(InputStream input)
          throws IOException {
    return GeneratedMessageV3
            .parseDelimitedWithIOException(PARSER, input);
  }
  public static StartCallResp parseDelimitedFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
    return GeneratedMessageV3
            .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static StartCallResp parseFrom(
          CodedInputStream input)
          throws IOException {
    return GeneratedMessageV3
            .parseWithIOException(PARSER, input);
  }
  public static StartCallResp parseFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
    return GeneratedMessageV3
            .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public StartCallResp.Builder newBuilderForType() {
    return newBuilder();
  }
  public static StartCallResp.Builder newBuilder() {
    // Starting from the default instance gives a builder with the field unset and no unknown
    // fields.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static StartCallResp.Builder newBuilder(StartCallResp prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public StartCallResp.Builder toBuilder() {
    // The default instance has nothing to copy, so it skips the merge and returns an empty
    // builder.
    return this == DEFAULT_INSTANCE
            ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected StartCallResp.Builder newBuilderForType(
          BuilderParent parent) {
    // A builder with a parent reports its changes to that parent, which is how a nested builder
    // keeps an enclosing builder up to date.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Mutable counterpart of StartCallResp; it is not thread-safe, and each buildPartial call
   * produces a new immutable message from its current state.
   */
  public static final class Builder extends
          GeneratedMessageV3.Builder<StartCallResp.Builder> implements
          StartCallRespOrBuilder {
    public static final Descriptors.Descriptor
    getDescriptor() {
      return im.chat.ChatProto.internal_static_im_chat_StartCallResp_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
      return im.chat.ChatProto.internal_static_im_chat_StartCallResp_fieldAccessorTable
              .ensureFieldAccessorsInitialized(
                      StartCallResp.class, StartCallResp.Builder.class);
    }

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
    public StartCallResp.Builder clear() {
      super.clear();
      // Both branches clear the plain value; dropping the nested field builder as well means a
      // later getPreCallInformationBuilder starts again from the default instance.
      if (preCallInformationBuilder_ == null) {
        preCallInformation_ = null;
      } else {
        preCallInformation_ = null;
        preCallInformationBuilder_ = null;
      }
      return this;
    }

    @Override
    public Descriptors.Descriptor
    getDescriptorForType() {
      return im.chat.ChatProto.internal_static_im_chat_StartCallResp_descriptor;
    }

    @Override
    public StartCallResp getDefaultInstanceForType() {
      return StartCallResp.getDefaultInstance();
    }

    @Override
    public StartCallResp build() {
      StartCallResp result = buildPartial();
      // Because isInitialized always returns true here, build never throws and gives the same
      // result as buildPartial.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public StartCallResp buildPartial() {
      StartCallResp result = new StartCallResp(this);
      // Copies from whichever storage is active: the plain field, or the message built by the
      // field builder once one exists.
      if (preCallInformationBuilder_ == null) {
        result.preCallInformation_ = preCallInformation_;
      } else {
        result.preCallInformation_ = preCallInformationBuilder_.build();
      }
      onBuilt();
      return result;
    }

    @Override
    public StartCallResp.Builder clone() {
      return super.clone();
    }
    @Override
    public StartCallResp.Builder setField(
            Descriptors.FieldDescriptor field,
            Object value) {
      return super.setField(field, value);
    }
    @Override
    public StartCallResp.Builder clearField(
            Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public StartCallResp.Builder clearOneof(
            Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public StartCallResp.Builder setRepeatedField(
            Descriptors.FieldDescriptor field,
            int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public StartCallResp.Builder addRepeatedField(
            Descriptors.FieldDescriptor field,
            Object value) {
      return super.addRepeatedField(field, value);
    }
    @Override
    public StartCallResp.Builder mergeFrom(Message other) {
      if (other instanceof StartCallResp) {
        return mergeFrom((StartCallResp)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public StartCallResp.Builder mergeFrom(StartCallResp other) {
      // Merging the default instance would change nothing, so it returns early without calling
      // onChanged.
      if (other == StartCallResp.getDefaultInstance()) return this;
      if (other.hasPreCallInformation()) {
        // Field 1 is merged field by field into any existing value rather than replacing it; an
        // unset field in other leaves this builder's value alone.
        mergePreCallInformation(other.getPreCallInformation());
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
    public StartCallResp.Builder mergeFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
      StartCallResp parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On a parse error, the fields read before the failure are still merged into this builder
        // in the finally block, and then the error is rethrown.
        parsedMessage = (StartCallResp) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    private PreCallInformation preCallInformation_;
    /**
     * Once created, this field builder owns the nested value and preCallInformation_ stays null;
     * every accessor below checks it first for that reason.
     */
    private SingleFieldBuilderV3<
            PreCallInformation, PreCallInformation.Builder,
            PreCallInformationOrBuilder> preCallInformationBuilder_;
    /**
     * @return Whether the preCallInformation field is set.
     */
    @Override
    public boolean hasPreCallInformation() {
      // A field builder counts as presence even if nothing was ever set through it, so calling
      // getPreCallInformationBuilder alone marks the field as set.
      return preCallInformationBuilder_ != null || preCallInformation_ != null;
    }
    /**
     * @return The preCallInformation.
     */
    @Override
    public PreCallInformation getPreCallInformation() {
      if (preCallInformationBuilder_ == null) {
        return preCallInformation_ == null ? PreCallInformation.getDefaultInstance() : preCallInformation_;
      } else {
        return preCallInformationBuilder_.getMessage();
      }
    }
    public StartCallResp.Builder setPreCallInformation(PreCallInformation value) {
      if (preCallInformationBuilder_ == null) {
        // Null is rejected here in plain mode; in field-builder mode the check is left to
        // setMessage.
        if (value == null) {
          throw new NullPointerException();
        }
        preCallInformation_ = value;
        onChanged();
      } else {
        preCallInformationBuilder_.setMessage(value);
      }

      return this;
    }
    public StartCallResp.Builder setPreCallInformation(
            PreCallInformation.Builder builderForValue) {
      if (preCallInformationBuilder_ == null) {
        // The given builder is built at once, so later changes to it do not reach this message.
        preCallInformation_ = builderForValue.build();
        onChanged();
      } else {
        preCallInformationBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    public StartCallResp.Builder mergePreCallInformation(PreCallInformation value) {
      if (preCallInformationBuilder_ == null) {
        if (preCallInformation_ != null) {
          // With an existing value, the two are merged into a fresh message; for example, fields
          // set only in value are added, and fields set in both take value's contents.
          preCallInformation_ =
                  PreCallInformation.newBuilder(preCallInformation_).mergeFrom(value).buildPartial();
        } else {
          // With no existing value, the incoming message is stored as it is, without copying.
          preCallInformation_ = value;
        }
        onChanged();
      } else {
        preCallInformationBuilder_.mergeFrom(value);
      }

      return this;
    }
    public StartCallResp.Builder clearPreCallInformation() {
      if (preCallInformationBuilder_ == null) {
        preCallInformation_ = null;
        onChanged();
      } else {
        preCallInformation_ = null;
        preCallInformationBuilder_ = null;
      }

      return this;
    }
    public PreCallInformation.Builder getPreCallInformationBuilder() {

      // Returning a mutable nested builder switches this builder to field-builder mode for good,
      // until clear or clearPreCallInformation removes it.
      onChanged();
      return getPreCallInformationFieldBuilder().getBuilder();
    }
    @Override
    public PreCallInformationOrBuilder getPreCallInformationOrBuilder() {
      if (preCallInformationBuilder_ != null) {
        return preCallInformationBuilder_.getMessageOrBuilder();
      } else {
        return preCallInformation_ == null ?
                PreCallInformation.getDefaultInstance() : preCallInformation_;
      }
    }
    private SingleFieldBuilderV3<
            PreCallInformation, PreCallInformation.Builder,
            PreCallInformationOrBuilder>
    getPreCallInformationFieldBuilder() {
      if (preCallInformationBuilder_ == null) {
        // The field builder starts from the current value, or from the default instance when
        // unset, and reports changes through getParentForChildren.
        preCallInformationBuilder_ = new SingleFieldBuilderV3<
                PreCallInformation, PreCallInformation.Builder,
                PreCallInformationOrBuilder>(
                getPreCallInformation(),
                getParentForChildren(),
                isClean());
        // The plain field is cleared so the value has a single owner; reading it from here on goes
        // through the field builder.
        preCallInformation_ = null;
      }
      return preCallInformationBuilder_;
    }
    @Override
    public final StartCallResp.Builder setUnknownFields(
            final UnknownFieldSet unknownFields) {
      // Uses the proto3 form of the setter, keeping unknown fields as they are passed in.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final StartCallResp.Builder mergeUnknownFields(
            final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }
  }

  private static final StartCallResp DEFAULT_INSTANCE;
  static {
    // Built with the no-argument constructor, so the field is unset and it serves as the empty
    // value that the getters and newBuilder rely on.
    DEFAULT_INSTANCE = new StartCallResp();
  }

  public static StartCallResp getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<StartCallResp>
          PARSER = new AbstractParser<StartCallResp>() {
    @Override
    public StartCallResp parsePartialFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
      // Every parse path ends here; when parsing fails, the exception from the constructor carries
      // the unfinished message.
      return new StartCallResp(input, extensionRegistry);
    }
  };

  public static Parser<StartCallResp> parser() {
    return PARSER;
  }

  @Override
  public Parser<StartCallResp> getParserForType() {
    return PARSER;
  }

  @Override
  public StartCallResp getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
