/*
 * Holds an immutable protocol-buffer message with four optional fields: an attached FileInfo, a
 * Text caption, raw thumbnail bytes and a thumbnail FileInfo. Callers build instances through the
 * nested Builder, or parse them through PARSER, which calls the private stream constructor.
 * writeTo and getSerializedSize emit the set fields in field-number order and skip any unset
 * message field or empty byte field. Fields that arrive on the wire with unrecognised tags are
 * kept in unknownFields, so they take part in equality and are written back out unchanged. Size,
 * hash and initialization results are cached on the instance because its fields never change after
 * construction.
 */
package im.content;

import com.google.protobuf.AbstractMessage;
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

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * A null message field means unset. Getters return the sub-message's default instance in that
 * case, so the has* methods are the only way to tell unset from default.
 */
public final class File extends GeneratedMessageV3 implements FileOrBuilder {

  private static final long serialVersionUID = 0L;

  /**
   * Returns the single shared empty instance. toBuilder and mergeFrom(File) recognise it by
   * identity and skip work for it.
   */
  public static File getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static final Descriptors.Descriptor getDescriptor() {
    return ImageProto.internal_static_im_content_File_descriptor;
  }

  /**
   * Because the receiver is DEFAULT_INSTANCE, toBuilder takes its identity shortcut and returns a
   * fresh empty Builder without running a merge.
   */
  public static File.Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }

  /**
   * Starts from an empty builder and merges in only the fields the prototype has set, so the
   * result holds a copy of the prototype's content.
   */
  public static File.Builder newBuilder(File prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }

  public static File parseDelimitedFrom(InputStream input) throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }

  public static File parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }

  public static Parser<File> parser() {
    return PARSER;
  }

  /**
   * Each message field is held in one of two forms: a plain value, such as attachFile_, or a
   * SingleFieldBuilderV3 created once a nested builder is requested. At most one of the pair is
   * non-null, and every accessor checks the builder form first.
   */
  public static final class Builder extends GeneratedMessageV3.Builder<File.Builder> implements FileOrBuilder {

    public static final Descriptors.Descriptor getDescriptor() {
      return ImageProto.internal_static_im_content_File_descriptor;
    }

    public File.Builder addRepeatedField(final Descriptors.FieldDescriptor descriptor,
                                         final Object value) {
      return (File.Builder) super.addRepeatedField(descriptor, value);
    }

    /**
     * File.isInitialized has no required fields to check, so this check passes whatever the
     * builder holds.
     */
    public File build() {
      File result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    /**
     * Any nested builder is built here, so the new File holds finished sub-messages and later
     * edits to those nested builders do not reach it. The thumbnail ByteString is immutable, so it
     * is shared rather than copied.
     */
    public File buildPartial() {
      File result = new File(this);
      if (attachFileBuilder_ == null) {
        result.attachFile_ = attachFile_;
      } else {
        result.attachFile_ = attachFileBuilder_.build();
      }
      if (captionBuilder_ == null) {
        result.caption_ = caption_;
      } else {
        result.caption_ = captionBuilder_.build();
      }
      result.thumbNail_ = thumbNail_;
      if (thumbFileBuilder_ == null) {
        result.thumbFile_ = thumbFile_;
      } else {
        result.thumbFile_ = thumbFileBuilder_.build();
      }
      onBuilt();
      return result;
    }

    /**
     * Drops every nested field builder as well as every plain value. A sub-builder obtained
     * earlier is therefore detached, and edits made through it no longer affect this builder.
     */
    public File.Builder clear() {
      super.clear();
      if (attachFileBuilder_ == null) {
        attachFile_ = null;
      } else {
        attachFile_ = null;
        attachFileBuilder_ = null;
      }
      if (captionBuilder_ == null) {
        caption_ = null;
      } else {
        caption_ = null;
        captionBuilder_ = null;
      }
      thumbNail_ = com.google.protobuf.ByteString.EMPTY;
      if (thumbFileBuilder_ == null) {
        thumbFile_ = null;
      } else {
        thumbFile_ = null;
        thumbFileBuilder_ = null;
      }
      return this;
    }

    /**
     * Nulling attachFileBuilder_ detaches any FileInfo.Builder handed out by getAttachFileBuilder,
     * so later edits through it are ignored here.
     */
    public File.Builder clearAttachFile() {
      if (attachFileBuilder_ == null) {
        attachFile_ = null;
        onChanged();
      } else {
        attachFile_ = null;
        attachFileBuilder_ = null;
      }
      return this;
    }

    public File.Builder clearCaption() {
      if (captionBuilder_ == null) {
        caption_ = null;
        onChanged();
      } else {
        caption_ = null;
        captionBuilder_ = null;
      }
      return this;
    }

    public File.Builder clearField(final Descriptors.FieldDescriptor field) {
      return (File.Builder) super.clearField(field);
    }

    public File.Builder clearOneof(final Descriptors.OneofDescriptor oneof) {
      return (File.Builder) super.clearOneof(oneof);
    }

    public File.Builder clearThumbFile() {
      if (thumbFileBuilder_ == null) {
        thumbFile_ = null;
        onChanged();
      } else {
        thumbFile_ = null;
        thumbFileBuilder_ = null;
      }
      return this;
    }

    /**
     * Resets to the default instance's value, which the private File() constructor sets to
     * ByteString.EMPTY.
     */
    public File.Builder clearThumbNail() {
      thumbNail_ = getDefaultInstance().getThumbNail();
      onChanged();
      return this;
    }

    public File.Builder clone() {
      return (File.Builder) super.clone();
    }

    /**
     * Never returns null. An unset field yields FileInfo's default instance, so use hasAttachFile
     * to tell the cases apart.
     */
    public FileInfo getAttachFile() {
      if (attachFileBuilder_ == null) {
        return attachFile_ == null ? FileInfo.getDefaultInstance() : attachFile_;
      } else {
        return attachFileBuilder_.getMessage();
      }
    }

    /**
     * Switches the field to builder form. After this call hasAttachFile reports true even if
     * nothing is ever set through the returned builder.
     */
    public FileInfo.Builder getAttachFileBuilder() {
      onChanged();
      return getAttachFileFieldBuilder().getBuilder();
    }

    /**
     * Created lazily and seeded with the current value, or the default if unset. It is registered
     * with this builder's parent so that nested edits propagate. attachFile_ is nulled afterwards
     * so the value lives in one place only.
     */
    private SingleFieldBuilderV3<FileInfo, FileInfo.Builder, FileInfoOrBuilder> getAttachFileFieldBuilder() {
      if (attachFileBuilder_ == null) {
        attachFileBuilder_ = new SingleFieldBuilderV3<FileInfo, FileInfo.Builder, FileInfoOrBuilder>(getAttachFile(), getParentForChildren(), isClean());
        attachFile_ = null;
      }
      return attachFileBuilder_;
    }

    /**
     * Returns the live nested builder when one exists, which avoids building a message just to
     * read it.
     */
    public FileInfoOrBuilder getAttachFileOrBuilder() {
      if (attachFileBuilder_ != null) {
        return attachFileBuilder_.getMessageOrBuilder();
      } else {
        return attachFile_ == null ? FileInfo.getDefaultInstance() : attachFile_;
      }
    }

    /**
     * Same two-form lookup as getAttachFile, with Text's default instance standing in for an unset
     * caption.
     */
    public Text getCaption() {
      if (captionBuilder_ == null) {
        return caption_ == null ? Text.getDefaultInstance() : caption_;
      } else {
        return captionBuilder_.getMessage();
      }
    }

    /**
     * As with getAttachFileBuilder, calling this alone makes hasCaption report true.
     */
    public Text.Builder getCaptionBuilder() {
      onChanged();
      return getCaptionFieldBuilder().getBuilder();
    }

    /**
     * Moves the caption into builder form and nulls caption_, keeping one holder per field.
     */
    private SingleFieldBuilderV3<Text, Text.Builder, TextOrBuilder> getCaptionFieldBuilder() {
      if (captionBuilder_ == null) {
        captionBuilder_ = new SingleFieldBuilderV3<Text, Text.Builder, TextOrBuilder>(getCaption(), getParentForChildren(), isClean());
        caption_ = null;
      }
      return captionBuilder_;
    }

    public TextOrBuilder getCaptionOrBuilder() {
      if (captionBuilder_ != null) {
        return captionBuilder_.getMessageOrBuilder();
      } else {
        return caption_ == null ? Text.getDefaultInstance() : caption_;
      }
    }

    public Descriptors.Descriptor getDescriptorForType() {
      return ImageProto.internal_static_im_content_File_descriptor;
    }

    public File getDefaultInstanceForType() {
      return File.getDefaultInstance();
    }

    /**
     * Same lookup as getAttachFile, but for field 4.
     */
    public FileInfo getThumbFile() {
      if (thumbFileBuilder_ == null) {
        return thumbFile_ == null ? FileInfo.getDefaultInstance() : thumbFile_;
      } else {
        return thumbFileBuilder_.getMessage();
      }
    }

    /**
     * Calling this alone makes hasThumbFile report true.
     */
    public FileInfo.Builder getThumbFileBuilder() {
      onChanged();
      return getThumbFileFieldBuilder().getBuilder();
    }

    /**
     * Seeds the nested builder from the current thumbnail file, then clears the plain slot.
     */
    private SingleFieldBuilderV3<FileInfo, FileInfo.Builder, FileInfoOrBuilder> getThumbFileFieldBuilder() {
      if (thumbFileBuilder_ == null) {
        thumbFileBuilder_ = new SingleFieldBuilderV3<FileInfo, FileInfo.Builder, FileInfoOrBuilder>(getThumbFile(), getParentForChildren(), isClean());
        thumbFile_ = null;
      }
      return thumbFileBuilder_;
    }

    public FileInfoOrBuilder getThumbFileOrBuilder() {
      if (thumbFileBuilder_ != null) {
        return thumbFileBuilder_.getMessageOrBuilder();
      } else {
        return thumbFile_ == null ? FileInfo.getDefaultInstance() : thumbFile_;
      }
    }

    public com.google.protobuf.ByteString getThumbNail() {
      return thumbNail_;
    }

    /**
     * Set if either form holds the field. For example, a fresh builder on which only
     * getAttachFileBuilder() was called returns true here.
     */
    public boolean hasAttachFile() {
      return attachFileBuilder_ != null || attachFile_ != null;
    }

    public boolean hasCaption() {
      return captionBuilder_ != null || caption_ != null;
    }

    public boolean hasThumbFile() {
      return thumbFileBuilder_ != null || thumbFile_ != null;
    }

    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return ImageProto.internal_static_im_content_File_fieldAccessorTable.ensureFieldAccessorsInitialized(File.class, File.Builder.class);
    }

    /**
     * The message declares no required fields, so the builder is always complete.
     */
    public final boolean isInitialized() {
      return true;
    }

    /**
     * When a value is already present, it is merged field by field through a FileInfo builder.
     * When the field is unset, the argument is adopted as is. When a nested builder exists, the
     * merge is delegated to it.
     */
    public File.Builder mergeAttachFile(FileInfo value) {
      if (attachFileBuilder_ == null) {
        if (attachFile_ != null) {
          attachFile_ = FileInfo.newBuilder(attachFile_).mergeFrom(value).buildPartial();
        } else {
          attachFile_ = value;
        }
        onChanged();
      } else {
        attachFileBuilder_.mergeFrom(value);
      }
      return this;
    }

    /**
     * Follows the same merge-or-adopt rule as mergeAttachFile, applied to the caption.
     */
    public File.Builder mergeCaption(Text value) {
      if (captionBuilder_ == null) {
        if (caption_ != null) {
          caption_ = Text.newBuilder(caption_).mergeFrom(value).buildPartial();
        } else {
          caption_ = value;
        }
        onChanged();
      } else {
        captionBuilder_.mergeFrom(value);
      }
      return this;
    }

    /**
     * Another File takes the typed path below. Any other message type goes through the base
     * class's descriptor-driven merge.
     */
    public File.Builder mergeFrom(final Message other) {
      if (other instanceof File) {
        return mergeFrom((File) other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    /**
     * Message fields are merged recursively when the other message has them set. The thumbnail is
     * replaced rather than combined, and only when the other's value is not the EMPTY constant.
     * Unknown fields from the other message are appended.
     */
    public File.Builder mergeFrom(File other) {
      if (other == File.getDefaultInstance()) return this;
      if (other.hasAttachFile()) {
        mergeAttachFile(other.getAttachFile());
      }
      if (other.hasCaption()) {
        mergeCaption(other.getCaption());
      }
      if (other.getThumbNail() != com.google.protobuf.ByteString.EMPTY) {
        setThumbNail(other.getThumbNail());
      }
      if (other.hasThumbFile()) {
        mergeThumbFile(other.getThumbFile());
      }
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    /**
     * If parsing fails part-way, the fields read before the error are still merged in the finally
     * block before the exception propagates. The builder can therefore hold partial data after a
     * throw.
     */
    public File.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      File parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // unwrapIOException rethrows the underlying IOException when the parse error wrapped one.
        parsedMessage = (File) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    /**
     * Same merge-or-adopt rule as mergeAttachFile, applied to the thumbnail file.
     */
    public File.Builder mergeThumbFile(FileInfo value) {
      if (thumbFileBuilder_ == null) {
        if (thumbFile_ != null) {
          thumbFile_ = FileInfo.newBuilder(thumbFile_).mergeFrom(value).buildPartial();
        } else {
          thumbFile_ = value;
        }
        onChanged();
      } else {
        thumbFileBuilder_.mergeFrom(value);
      }
      return this;
    }

    public final File.Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
      return (File.Builder) super.mergeUnknownFields(unknownFields);
    }

    /**
     * Null is rejected on the plain path. On the builder path the value replaces the nested
     * builder's content through setMessage.
     */
    public File.Builder setAttachFile(FileInfo value) {
      if (attachFileBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        attachFile_ = value;
        onChanged();
      } else {
        attachFileBuilder_.setMessage(value);
      }
      return this;
    }

    /**
     * Takes a snapshot by calling build(), so later edits to builderForValue are not reflected
     * here.
     */
    public File.Builder setAttachFile(FileInfo.Builder builderForValue) {
      if (attachFileBuilder_ == null) {
        attachFile_ = builderForValue.build();
        onChanged();
      } else {
        attachFileBuilder_.setMessage(builderForValue.build());
      }
      return this;
    }

    /**
     * Rejects null on the plain path, just like setAttachFile.
     */
    public File.Builder setCaption(Text value) {
      if (captionBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        caption_ = value;
        onChanged();
      } else {
        captionBuilder_.setMessage(value);
      }
      return this;
    }

    /**
     * Snapshots the given Text builder at call time.
     */
    public File.Builder setCaption(Text.Builder builderForValue) {
      if (captionBuilder_ == null) {
        caption_ = builderForValue.build();
        onChanged();
      } else {
        captionBuilder_.setMessage(builderForValue.build());
      }
      return this;
    }

    public File.Builder setField(final Descriptors.FieldDescriptor field,
                                 final Object value) {
      return (File.Builder) super.setField(field, value);
    }

    public File.Builder setRepeatedField(final Descriptors.FieldDescriptor field,
                                         final int index,
                                         final Object value) {
      return (File.Builder) super.setRepeatedField(field, index, value);
    }

    /**
     * Rejects null on the plain path and otherwise stores or forwards the value.
     */
    public File.Builder setThumbFile(FileInfo value) {
      if (thumbFileBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        thumbFile_ = value;
        onChanged();
      } else {
        thumbFileBuilder_.setMessage(value);
      }
      return this;
    }

    /**
     * Snapshots the given FileInfo builder at call time.
     */
    public File.Builder setThumbFile(FileInfo.Builder builderForValue) {
      if (thumbFileBuilder_ == null) {
        thumbFile_ = builderForValue.build();
        onChanged();
      } else {
        thumbFileBuilder_.setMessage(builderForValue.build());
      }
      return this;
    }

    /**
     * An empty value is accepted, but writeTo skips empty bytes, so after a round trip it reads
     * back as unset.
     */
    public File.Builder setThumbNail(com.google.protobuf.ByteString value) {
      if (value == null) {
          throw new NullPointerException();
      }
      thumbNail_ = value;
      onChanged();
      return this;
    }

    /**
     * Routes through the base class's proto3 variant of setUnknownFields.
     */
    public final File.Builder setUnknownFields(final UnknownFieldSet unknownFields) {
      return (File.Builder) super.setUnknownFieldsProto3(unknownFields);
    }

    private Builder() {
      maybeForceBuilderInitialization();
    }

    /**
     * A builder created with a parent reports its changes to that parent. Nested builders use this
     * to mark the enclosing builder as modified.
     */
    private Builder(GeneratedMessageV3.BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }

    private void maybeForceBuilderInitialization() {
      if (GeneratedMessageV3.alwaysUseFieldBuilders) {
      }
    }

    /**
     * Plain form of field 1. It is null when unset or while attachFileBuilder_ holds the value.
     */
    private FileInfo attachFile_;

    private SingleFieldBuilderV3<FileInfo, FileInfo.Builder, FileInfoOrBuilder> attachFileBuilder_;

    private Text caption_;

    private SingleFieldBuilderV3<Text, Text.Builder, TextOrBuilder> captionBuilder_;

    /**
     * Starts empty, matching the message default.
     */
    private com.google.protobuf.ByteString thumbNail_ = com.google.protobuf.ByteString.EMPTY;

    private FileInfo thumbFile_;

    private SingleFieldBuilderV3<FileInfo, FileInfo.Builder, FileInfoOrBuilder> thumbFileBuilder_;

  }

  /**
   * Every static parse method funnels through this parser, which runs the stream constructor.
   */
  private static final Parser<File> PARSER = new AbstractParser<File>() {
    public File parsePartialFrom(final CodedInputStream input,
                                 final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return new File(input, extensionRegistry);
    }
  };

  /**
   * All message fields are null and the thumbnail is empty.
   */
  private static final File DEFAULT_INSTANCE = new File();

  private File() {
    thumbNail_ = com.google.protobuf.ByteString.EMPTY;
  }

  public File.Builder newBuilderForType() {
    return newBuilder();
  }

  protected File.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
    return new File.Builder(parent);
  }

  /**
   * The identity check avoids merging the shared empty instance into a new builder.
   */
  public File.Builder toBuilder() {
    return this == DEFAULT_INSTANCE ? new File.Builder() : new File.Builder().mergeFrom(this);
  }

  public static File parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }

  public static File parseFrom(InputStream input) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }

  public static File parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }

  public static File parseFrom(byte[] data) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }

  public static File parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static File parseFrom(ByteString data) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }

  public static File parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }

  public static File parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static File parseFrom(CodedInputStream input) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }

  public static File parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }

  /**
   * Only the base class state is set here. buildPartial assigns the fields right after
   * construction.
   */
  private File(final GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }

  /**
   * Reads tags until it gets tag 0, which marks end of input, or until parseUnknownFieldProto3
   * returns false. A tag is the field number shifted left three bits, OR'd with the wire type. For
   * example, 10 = 1<<3 | 2 is field 1, length-delimited, and 18, 26 and 34 are fields 2, 3 and 4
   * in the same way.
   */
  private File(final CodedInputStream input,
               final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    this();
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    boolean done = false;
    try {
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          default:
            // Unrecognised tags are stored in unknownFields instead of being dropped.
            if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          case 10:
            // If field 1 occurs more than once, the new occurrence is merged into the earlier
            // value instead of replacing it, as protobuf requires for message fields.
            FileInfo.Builder attachFile$Builder = null;
            if (this.attachFile_ != null) {
              attachFile$Builder = this.attachFile_.toBuilder();
            }
            this.attachFile_ = input.readMessage(FileInfo.parser(), extensionRegistry);
            if (attachFile$Builder != null) {
              attachFile$Builder.mergeFrom(this.attachFile_);
              this.attachFile_ = attachFile$Builder.buildPartial();
            }
            break;
          case 18:
            Text.Builder caption$Builder = null;
            if (this.caption_ != null) {
              caption$Builder = this.caption_.toBuilder();
            }
            this.caption_ = input.readMessage(Text.parser(), extensionRegistry);
            if (caption$Builder != null) {
              caption$Builder.mergeFrom(this.caption_);
              this.caption_ = caption$Builder.buildPartial();
            }
            break;
          case 26:
            // A bytes field is not merged, so the last occurrence on the wire wins.
            this.thumbNail_ = input.readBytes();
            break;
          case 34:
            FileInfo.Builder thumbFile$Builder = null;
            if (this.thumbFile_ != null) {
              thumbFile$Builder = this.thumbFile_.toBuilder();
            }
            this.thumbFile_ = input.readMessage(FileInfo.parser(), extensionRegistry);
            if (thumbFile$Builder != null) {
              thumbFile$Builder.mergeFrom(this.thumbFile_);
              this.thumbFile_ = thumbFile$Builder.buildPartial();
            }
            break;
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaches the partially filled message to the exception, which is what Builder.mergeFrom
      // recovers through getUnfinishedMessage.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure, so even a partial message has its unknown fields fixed in
      // place.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }

  public File getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

  protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
    return ImageProto.internal_static_im_content_File_fieldAccessorTable.ensureFieldAccessorsInitialized(File.class, File.Builder.class);
  }

  /**
   * Message fields are compared on presence first and then on value. Thumbnail bytes are compared
   * by content, and unknown fields must match too.
   */
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof File)) {
      return super.equals(obj);
    }
    File other = (File) obj;

    boolean result = hasAttachFile() == other.hasAttachFile();
    if (hasAttachFile()) {
      result = result && getAttachFile().equals(other.getAttachFile());
    }
    result = result && hasCaption() == other.hasCaption();
    if (hasCaption()) {
      result = result && getCaption().equals(other.getCaption());
    }
    result = result && getThumbNail().equals(other.getThumbNail());
    result = result && hasThumbFile() == other.hasThumbFile();
    if (hasThumbFile()) {
      result = result && getThumbFile().equals(other.getThumbFile());
    }
    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  public FileInfo getAttachFile() {
    return attachFile_ == null ? FileInfo.getDefaultInstance() : attachFile_;
  }

  public FileInfoOrBuilder getAttachFileOrBuilder() {
    return getAttachFile();
  }

  public Text getCaption() {
    return caption_ == null ? Text.getDefaultInstance() : caption_;
  }

  public TextOrBuilder getCaptionOrBuilder() {
    return getCaption();
  }

  public Parser<File> getParserForType() {
    return PARSER;
  }

  /**
   * Caches the result in memoizedSize, where -1 means not yet computed. The cache stays valid
   * because fields never change after construction. For example, a 5-byte thumbnail alone
   * contributes 1 tag byte, 1 length byte and 5 data bytes, 7 in all.
   */
  public int getSerializedSize() {
    int size = memoizedSize;
    if (size != -1) return size;
    size = 0;
    if (attachFile_ != null) {
      size += CodedOutputStream.computeMessageSize(1, getAttachFile());
    }
    if (caption_ != null) {
      size += CodedOutputStream.computeMessageSize(2, getCaption());
    }
    if (!thumbNail_.isEmpty()) {
      size += CodedOutputStream.computeBytesSize(3, thumbNail_);
    }
    if (thumbFile_ != null) {
      size += CodedOutputStream.computeMessageSize(4, getThumbFile());
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  public FileInfo getThumbFile() {
    return thumbFile_ == null ? FileInfo.getDefaultInstance() : thumbFile_;
  }

  public FileInfoOrBuilder getThumbFileOrBuilder() {
    return getThumbFile();
  }

  public com.google.protobuf.ByteString getThumbNail() {
    return thumbNail_;
  }

  public final UnknownFieldSet getUnknownFields() {
    return this.unknownFields;
  }

  public boolean hasAttachFile() {
    return attachFile_ != null;
  }

  public boolean hasCaption() {
    return caption_ != null;
  }

  public boolean hasThumbFile() {
    return thumbFile_ != null;
  }

  /**
   * Cached in memoizedHashCode, where 0 means not yet computed. Each set field mixes in its field
   * number before its value, so equal values under different fields hash differently. The
   * thumbnail is mixed in even when empty.
   */
  public int hashCode() {
    if (memoizedHashCode != 0) return memoizedHashCode;
    int hash = 779;
    hash = hash * 37 + getDescriptor().hashCode();
    if (hasAttachFile()) {
      hash = hash * 37 + 1;
      hash = hash * 53 + getAttachFile().hashCode();
    }
    if (hasCaption()) {
      hash = hash * 37 + 2;
      hash = hash * 53 + getCaption().hashCode();
    }
    hash = hash * 37 + 3;
    hash = hash * 53 + getThumbNail().hashCode();
    if (hasThumbFile()) {
      hash = hash * 37 + 4;
      hash = hash * 53 + getThumbFile().hashCode();
    }
    hash = hash * 29 + this.unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Cached as a byte: -1 means unknown and 1 means initialized. With no required fields, the first
   * call stores 1.
   */
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) {
      return true;
    }
    if (isInitialized == 0) {
      return false;
    }
    memoizedIsInitialized = 1;
    return true;
  }

  /**
   * Writes fields in the same order and under the same conditions that getSerializedSize counts
   * them, so the two stay consistent.
   */
  public void writeTo(CodedOutputStream output) throws IOException {
    if (attachFile_ != null) {
      output.writeMessage(1, getAttachFile());
    }
    if (caption_ != null) {
      output.writeMessage(2, getCaption());
    }
    if (!thumbNail_.isEmpty()) {
      output.writeBytes(3, thumbNail_);
    }
    if (thumbFile_ != null) {
      output.writeMessage(4, getThumbFile());
    }
    unknownFields.writeTo(output);
  }

  /**
   * These numbers match the tags the stream constructor switches on: number<<3 | 2 gives 10, 18,
   * 26 and 34.
   */
  public static final int ATTACH_FILE_FIELD_NUMBER = 1;

  public static final int CAPTION_FIELD_NUMBER = 2;

  public static final int THUMB_NAIL_FIELD_NUMBER = 3;

  public static final int THUMB_FILE_FIELD_NUMBER = 4;

  /**
   * Starts at -1 so that the first isInitialized call computes and caches the result.
   */
  private byte memoizedIsInitialized = -1;

  /**
   * Null means field 1 was never set. This is what hasAttachFile tests and what writeTo skips.
   */
  private FileInfo attachFile_;

  private Text caption_;

  /**
   * Empty means field 3 is unset on the wire.
   */
  private com.google.protobuf.ByteString thumbNail_ = ByteString.EMPTY;

  /**
   * Null means field 4 is absent. In that case getThumbFile returns FileInfo's default instance.
   */
  private FileInfo thumbFile_;

}
