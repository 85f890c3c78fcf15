/*
 * Holds an immutable protobuf message with four fields (an int64 offset, a bool hasRemaining, a
 * repeated list of DialogTagXRef and an optional TagsList) plus any unknown fields, and a nested
 * mutable Builder that assembles it. Bytes come in through the static parseFrom and
 * parseDelimitedFrom overloads, which all delegate to PARSER, and PARSER runs the private stream
 * constructor that reads tags until the input ends. Output goes the other way through writeTo and
 * getSerializedSize, which skip fields still at their defaults. A Builder collects values, either
 * directly or through nested field builders, and buildPartial hands its list and sub-message to a
 * new message. The message caches its serialized size and hash code after the first computation.
 */
package im.chat;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import im.DialogTagXRef;
import im.DialogTagXRefOrBuilder;
import im.TagsList;
import im.TagsListOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ListDialogTagsResp extends GeneratedMessageV3 implements ListDialogTagsRespOrBuilder {
  /**
   * Shared all-default message returned by getDefaultInstance. toBuilder compares against it by
   * identity to skip a merge, and Builder.mergeFrom returns at once when given it.
   */
  private static final ListDialogTagsResp DEFAULT_INSTANCE = new ListDialogTagsResp();

  /**
   * Every static parse method goes through this parser. parsePartialFrom builds through the stream
   * constructor, so a message read here is not checked by build(), though isInitialized reports
   * true for this type anyway.
   */
  private static final Parser<ListDialogTagsResp> PARSER = new AbstractParser<ListDialogTagsResp>() {
    @Override
    public ListDialogTagsResp parsePartialFrom(CodedInputStream stream, ExtensionRegistryLite lite)
        throws InvalidProtocolBufferException {
      return new ListDialogTagsResp(stream, lite);
    }
  };
  private long offset_;
  private boolean hasRemaining_;
  /**
   * Once a message exists this is an immutable list: either Collections.emptyList, an unmodifiable
   * wrapper, or a list taken from another message or a field builder. That is why the getters
   * below return it without copying.
   */
  private List<DialogTagXRef> refs_;
  /**
   * Holds -1 until the first isInitialized call, which stores 1.
   */
  private byte memoizedIsInitialized = -1;
  /**
   * Each tag read by the stream constructor is the field number shifted left three bits plus the
   * wire type. For example, field 3 with length-delimited type 2 gives 3*8+2 = 26, and field 1 as
   * a varint gives 8.
   */
  public static final int OFFSET_FIELD_NUMBER = 1;
  public static final int HAS_REMAINING_FIELD_NUMBER = 2;
  public static final int REFS_FIELD_NUMBER = 3;
  public static final int TAGS_LIST_FIELD_NUMBER = 4;
  private static final long serialVersionUID = 0L;
  private int bitField0_;
  /**
   * Null means the field is absent. hasTagsList tests exactly this, while getTagsList substitutes
   * TagsList's default instance.
   */
  private TagsList tagsList_;

  @Override
  public long getOffset() {
    return this.offset_;
  }

  @Override
  public boolean getHasRemaining() {
    return this.hasRemaining_;
  }

  @Override
  public List<DialogTagXRef> getRefsList() {
    // Returns the stored list itself. Callers cannot change it because it is always an immutable
    // list (see refs_).
    return this.refs_;
  }

  @Override
  public List<? extends DialogTagXRefOrBuilder> getRefsOrBuilderList() {
    // Same list as getRefsList, seen through the OrBuilder interface that each DialogTagXRef
    // implements.
    return this.refs_;
  }

  @Override
  public int getRefsCount() {
    return this.refs_.size();
  }

  @Override
  public DialogTagXRef getRefs(int index) {
    // An index outside 0 to getRefsCount()-1 throws IndexOutOfBoundsException from the backing
    // List.
    return this.refs_.get(index);
  }

  @Override
  public DialogTagXRefOrBuilder getRefsOrBuilder(int index) {
    return this.refs_.get(index);
  }

  @Override
  public boolean hasTagsList() {
    return this.tagsList_ != null;
  }

  @Override
  public TagsList getTagsList() {
    TagsList tagsList = this.tagsList_;
    // Never returns null, because an absent field reads as the default TagsList. Use hasTagsList
    // to tell absence from an empty value.
    return tagsList == null ? TagsList.getDefaultInstance() : tagsList;
  }

  @Override
  public TagsListOrBuilder getTagsListOrBuilder() {
    return this.getTagsList();
  }

  @Override
  public final boolean isInitialized() {
    // Reads the memo first, so only the first call reaches the store of 1 below.
    byte isInitialized = this.memoizedIsInitialized;
    if (isInitialized == 1) {
      return true;
    }
    if (isInitialized == 0) {
      return false;
    }
    this.memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output) throws IOException {
    // Fields are written in ascending field-number order, 1 through 4, followed by the preserved
    // unknown fields. Proto3 defaults (offset 0, hasRemaining false) are omitted, so a default
    // offset costs no bytes.
    long offset = this.offset_;
    if (offset != 0L) {
      output.writeInt64(1, offset);
    }
    boolean hasRemaining = this.hasRemaining_;
    if (hasRemaining) {
      output.writeBool(2, hasRemaining);
    }
    // Each element becomes its own length-delimited record under field 3, so a list of two refs
    // emits two tag-26 records.
    for (int i = 0; i < this.refs_.size(); ++i) {
      output.writeMessage(3, this.refs_.get(i));
    }
    if (this.tagsList_ != null) {
      output.writeMessage(4, this.getTagsList());
    }
    // Unknown fields kept by the stream constructor are written back unchanged, so fields this
    // class does not declare survive a parse and reserialize.
    this.unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize starts at -1. Caching is sound only because the message never changes after
    // construction.
    int size = this.memoizedSize;
    if (size != -1) {
      return size;
    }
    size = 0;
    long offset = this.offset_;
    if (offset != 0L) {
      // Plain assignment is enough here because size is still 0. Example: offset 300 needs one tag
      // byte plus a two-byte varint, giving 3; any negative offset takes a ten-byte varint, giving
      // 11.
      size = CodedOutputStream.computeInt64Size(1, offset);
    }
    boolean hasRemaining = this.hasRemaining_;
    if (hasRemaining) {
      size += CodedOutputStream.computeBoolSize(2, hasRemaining);
    }
    for (int i = 0; i < this.refs_.size(); ++i) {
      size += CodedOutputStream.computeMessageSize(3, this.refs_.get(i));
    }
    if (this.tagsList_ != null) {
      // computeMessageSize counts the tag, the length prefix and the sub-message body; it must
      // match what writeTo emits byte for byte.
      size += CodedOutputStream.computeMessageSize(4, this.getTagsList());
    }
    size += this.unknownFields.getSerializedSize();
    this.memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof ListDialogTagsResp)) {
      // Objects of another type fall back to the superclass comparison rather than returning false
      // directly.
      return super.equals(obj);
    }
    ListDialogTagsResp other = (ListDialogTagsResp) obj;
    // hasTagsList is compared as well, so an absent TagsList never equals a present default one,
    // even though getTagsList returns equal values for both.
    boolean result = this.getOffset() == other.getOffset()
        && this.getHasRemaining() == other.getHasRemaining()
        && this.getRefsList().equals(other.getRefsList())
        && this.hasTagsList() == other.hasTagsList();
    if (this.hasTagsList()) {
      result = result && this.getTagsList().equals(other.getTagsList());
    }
    return result && this.unknownFields.equals(other.unknownFields);
  }

  @Override
  public int hashCode() {
    // A stored 0 means not computed yet, so a message whose real hash is 0 recomputes it on each
    // call.
    int hash = this.memoizedHashCode;
    if (hash != 0) {
      return hash;
    }
    // Mixes in the descriptor, then each field's number (multiplied in by 37) and its value
    // (multiplied in by 53). Offset and hasRemaining always contribute; refs and tagsList
    // contribute only when non-empty or present.
    hash = 779 + getDescriptor().hashCode();
    hash = hash * 37 + 1;
    hash = hash * 53 + Internal.hashLong(this.getOffset());
    hash = hash * 37 + 2;
    hash = hash * 53 + Internal.hashBoolean(this.getHasRemaining());
    if (this.getRefsCount() > 0) {
      hash = hash * 37 + 3;
      hash = hash * 53 + this.getRefsList().hashCode();
    }
    if (this.hasTagsList()) {
      hash = hash * 37 + 4;
      hash = hash * 53 + this.getTagsList().hashCode();
    }
    hash = hash * 29 + this.unknownFields.hashCode();
    this.memoizedHashCode = hash;
    return hash;
  }

  /**
   * Used for DEFAULT_INSTANCE and as the first step of the stream constructor, so every parsed
   * message starts from proto3 defaults.
   */
  private ListDialogTagsResp() {
    this.offset_ = 0L;
    this.hasRemaining_ = false;
    this.refs_ = Collections.emptyList();
  }

  @Override
  protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
    // Binds reflection accessors from the ChatProto descriptor to this class and Builder on first
    // use; reflective calls such as setField depend on it.
    return ChatProto.internal_static_im_chat_ListDialogTagsResp_fieldAccessorTable.ensureFieldAccessorsInitialized(ListDialogTagsResp.class, Builder.class);
  }

  private ListDialogTagsResp(CodedInputStream input, ExtensionRegistryLite lite) throws InvalidProtocolBufferException {
    this();
    // Throws NullPointerException for a null extension registry before any input is read.
    lite.getClass();
    // Bit 4 records that refs_ has been replaced by a private ArrayList. The first tag-26 record
    // allocates that list, and later records append to it.
    int mutableBitField0 = 0;
    UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // readTag returns 0 at the end of input, which ends the loop.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          // Field 1 as a varint. If it appears more than once, each read overwrites the last, so
          // the final value wins.
          case 8:
            this.offset_ = input.readInt64();
            break;
          // Field 2 as a varint; a repeat also overwrites.
          case 16:
            this.hasRemaining_ = input.readBool();
            break;
          case 26:
            if ((mutableBitField0 & 4) != 4) {
              this.refs_ = new ArrayList<>();
              mutableBitField0 |= 4;
            }
            this.refs_.add(input.readMessage(DialogTagXRef.parser(), lite));
            break;
          // Field 4. If it appears more than once, the new sub-message is merged onto the earlier
          // one instead of replacing it, as protobuf requires for singular message fields.
          case 34:
            TagsList.Builder subBuilder = null;
            if (this.tagsList_ != null) {
              subBuilder = this.tagsList_.toBuilder();
            }
            this.tagsList_ = input.readMessage(TagsList.parser(), lite);
            if (subBuilder != null) {
              subBuilder.mergeFrom(this.tagsList_);
              this.tagsList_ = subBuilder.buildPartial();
            }
            break;
          default:
            // Unrecognised tags go into the unknown field set. A false return, such as for an
            // end-group tag, stops parsing.
            if (!this.parseUnknownFieldProto3(input, unknownFieldsBuilder, lite, tag)) {
              done = true;
            }
            break;
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaches the partly read message so a caller such as Builder.mergeFrom can still use the
      // fields read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Plain I/O errors are wrapped the same way, so callers see one exception type carrying the
      // partial message.
      throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and failure alike, so even the partial message attached to an exception
      // has an unmodifiable refs list and a built unknown field set.
      if ((mutableBitField0 & 4) == 4) {
        this.refs_ = Collections.unmodifiableList(this.refs_);
      }
      this.unknownFields = unknownFieldsBuilder.build();
      this.makeExtensionsImmutable();
    }
  }

  public static Parser<ListDialogTagsResp> parser() {
    return PARSER;
  }

  @Override
  public final UnknownFieldSet getUnknownFields() {
    return this.unknownFields;
  }

  @Override
  protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
    return new Builder(parent);
  }

  /**
   * Builder path: the superclass takes the builder's unknown fields, and buildPartial then assigns
   * the declared fields directly.
   */
  private ListDialogTagsResp(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }

  public static final Descriptors.Descriptor getDescriptor() {
    return ChatProto.internal_static_im_chat_ListDialogTagsResp_descriptor;
  }

  public static ListDialogTagsResp parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }

  public static ListDialogTagsResp parseFrom(ByteBuffer data, ExtensionRegistryLite lite) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, lite);
  }

  public static ListDialogTagsResp parseFrom(final ByteString data) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }

  /**
   * Reads a varint length prefix and then exactly that many bytes, so several messages can follow
   * one another in one stream. Returns null when the stream is already at its end.
   */
  public static ListDialogTagsResp parseDelimitedFrom(final InputStream inputStream) throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream);
  }

  public static ListDialogTagsResp parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite lite) throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream, lite);
  }

  public static ListDialogTagsResp parseFrom(final ByteString data, final ExtensionRegistryLite lite) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, lite);
  }

  /**
   * Reads to the end of the stream, so the message must be the stream's only content; use
   * parseDelimitedFrom for sequences.
   */
  public static ListDialogTagsResp parseFrom(final InputStream inputStream) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, inputStream);
  }

  public static ListDialogTagsResp parseFrom(CodedInputStream input) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }

  public static ListDialogTagsResp parseFrom(CodedInputStream input, ExtensionRegistryLite lite) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, lite);
  }

  public static ListDialogTagsResp parseFrom(final byte[] array) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(array);
  }

  public static ListDialogTagsResp parseFrom(byte[] array, ExtensionRegistryLite lite) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(array, lite);
  }

  @Override
  public ListDialogTagsResp getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

  @Override
  public Parser<ListDialogTagsResp> getParserForType() {
    return PARSER;
  }

  public static ListDialogTagsResp parseFrom(final InputStream inputStream, final ExtensionRegistryLite extensionRegistryLite) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, inputStream, extensionRegistryLite);
  }

  public static Builder newBuilder(ListDialogTagsResp prototype) {
    // Starts from an empty builder and merges the prototype in. A non-empty refs list is adopted
    // without copying until the builder first edits it.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }

  @Override
  public Builder toBuilder() {
    // The identity check avoids merging the all-default instance, which would change nothing.
    return this == DEFAULT_INSTANCE ? new Builder() : (new Builder()).mergeFrom(this);
  }

  public static ListDialogTagsResp getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }

  @Override
  public Builder newBuilderForType() {
    return newBuilder();
  }

  /**
   * Mutable companion of the message. refs lives either in refs_, a plain copy-on-write list
   * guarded by bit 4, or, once a nested builder is requested, in refsBuilder_ with refs_ set to
   * null. tagsList likewise lives in either tagsList_ or tagsListBuilder_. Every accessor checks
   * which side is active, and new code here must do the same.
   */
  public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements ListDialogTagsRespOrBuilder {
    /**
     * Only bit 4 is used. It is set while refs_ is a private ArrayList this builder may edit in
     * place, and clear while refs_ may be shared with a message.
     */
    private int bitField0_;
    private long offset_;
    private boolean hasRemaining_;
    private List<DialogTagXRef> refs_ = Collections.emptyList();
    private RepeatedFieldBuilderV3<DialogTagXRef, DialogTagXRef.Builder, DialogTagXRefOrBuilder> refsBuilder_;
    private TagsList tagsList_ = null;
    private SingleFieldBuilderV3<TagsList, TagsList.Builder, TagsListOrBuilder> tagsListBuilder_;

    public static final Descriptors.Descriptor getDescriptor() {
      return ChatProto.internal_static_im_chat_ListDialogTagsResp_descriptor;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return ChatProto.internal_static_im_chat_ListDialogTagsResp_fieldAccessorTable.ensureFieldAccessorsInitialized(ListDialogTagsResp.class, Builder.class);
    }

    private void maybeForceBuilderInitialization() {
      // When the library flag alwaysUseFieldBuilders is set, the refs field builder is created up
      // front instead of on demand.
      if (GeneratedMessageV3.alwaysUseFieldBuilders) {
        this.getRefsFieldBuilder();
      }
    }

    private RepeatedFieldBuilderV3<DialogTagXRef, DialogTagXRef.Builder, DialogTagXRefOrBuilder> getRefsFieldBuilder() {
      if (this.refsBuilder_ == null) {
        // Hands the current list to the field builder, with bit 4 saying whether the list is
        // already private, then drops refs_. From here on all refs access goes through
        // refsBuilder_.
        this.refsBuilder_ = new RepeatedFieldBuilderV3<>(this.refs_, (this.bitField0_ & 4) == 4, this.getParentForChildren(), this.isClean());
        this.refs_ = null;
      }
      return this.refsBuilder_;
    }

    private SingleFieldBuilderV3<TagsList, TagsList.Builder, TagsListOrBuilder> getTagsListFieldBuilder() {
      if (this.tagsListBuilder_ == null) {
        // Seeds the field builder with the current value, or the default TagsList when absent, and
        // nulls tagsList_ so only one store remains. After this, hasTagsList reports true even if
        // nothing was set.
        this.tagsListBuilder_ = new SingleFieldBuilderV3<>(this.getTagsList(), this.getParentForChildren(), this.isClean());
        this.tagsList_ = null;
      }
      return this.tagsListBuilder_;
    }

    public Builder setTagsList(TagsList.Builder builderForValue) {
      if (this.tagsListBuilder_ == null) {
        // Takes a snapshot with build(), so later edits to builderForValue do not reach this
        // field.
        this.tagsList_ = builderForValue.build();
        this.onChanged();
      } else {
        this.tagsListBuilder_.setMessage(builderForValue.build());
      }
      return this;
    }

    @Override
    public Descriptors.Descriptor getDescriptorForType() {
      return ChatProto.internal_static_im_chat_ListDialogTagsResp_descriptor;
    }

    @Override
    public int getRefsCount() {
      if (this.refsBuilder_ == null) {
        return this.refs_.size();
      }
      return this.refsBuilder_.getCount();
    }

    @Override
    public TagsListOrBuilder getTagsListOrBuilder() {
      if (this.tagsListBuilder_ != null) {
        return this.tagsListBuilder_.getMessageOrBuilder();
      }
      return this.tagsList_ == null ? TagsList.getDefaultInstance() : this.tagsList_;
    }

    public TagsList.Builder getTagsListBuilder() {
      // Asking for the nested builder creates tagsListBuilder_, which makes the field count as
      // present from then on.
      this.onChanged();
      return this.getTagsListFieldBuilder().getBuilder();
    }

    @Override
    public List<DialogTagXRef> getRefsList() {
      if (this.refsBuilder_ == null) {
        // Wrapped read-only so callers cannot skip ensureRefsIsMutable and edit a list that may be
        // shared with a built message.
        return Collections.unmodifiableList(this.refs_);
      }
      return this.refsBuilder_.getMessageList();
    }

    @Override
    public List<? extends DialogTagXRefOrBuilder> getRefsOrBuilderList() {
      if (this.refsBuilder_ != null) {
        return this.refsBuilder_.getMessageOrBuilderList();
      }
      return Collections.unmodifiableList(this.refs_);
    }

    @Override
    public DialogTagXRef getRefs(int index) {
      if (this.refsBuilder_ == null) {
        return this.refs_.get(index);
      }
      return this.refsBuilder_.getMessage(index);
    }

    @Override
    public DialogTagXRefOrBuilder getRefsOrBuilder(int index) {
      if (this.refsBuilder_ == null) {
        return this.refs_.get(index);
      }
      return this.refsBuilder_.getMessageOrBuilder(index);
    }

    public DialogTagXRef.Builder getRefsBuilder(int index) {
      // Moves refs onto the field builder for good. Edits made through the returned element
      // builder appear in the next build.
      return this.getRefsFieldBuilder().getBuilder(index);
    }

    @Override
    public TagsList getTagsList() {
      if (this.tagsListBuilder_ == null) {
        TagsList tagsList = this.tagsList_;
        return tagsList == null ? TagsList.getDefaultInstance() : tagsList;
      }
      return this.tagsListBuilder_.getMessage();
    }

    @Override
    public long getOffset() {
      return this.offset_;
    }

    @Override
    public boolean hasTagsList() {
      // True whenever the nested builder exists, even if it still holds the default TagsList.
      return this.tagsListBuilder_ != null || this.tagsList_ != null;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    public Builder setRefs(int index, DialogTagXRef.Builder builderForValue) {
      if (this.refsBuilder_ == null) {
        // Copies a shared list before the in-place set; the index must already exist.
        this.ensureRefsIsMutable();
        this.refs_.set(index, builderForValue.build());
        this.onChanged();
      } else {
        this.refsBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }

    public Builder removeRefs(int index) {
      if (this.refsBuilder_ == null) {
        this.ensureRefsIsMutable();
        this.refs_.remove(index);
        this.onChanged();
      } else {
        this.refsBuilder_.remove(index);
      }
      return this;
    }

    public Builder addAllRefs(Iterable<? extends DialogTagXRef> values) {
      if (this.refsBuilder_ == null) {
        this.ensureRefsIsMutable();
        // Appends the values in iteration order after making refs_ private.
        AbstractMessageLite.Builder.addAll(values, this.refs_);
        this.onChanged();
      } else {
        this.refsBuilder_.addAllMessages(values);
      }
      return this;
    }

    public DialogTagXRef.Builder addRefsBuilder() {
      // Appends an element builder seeded with the default DialogTagXRef and returns it for
      // editing in place.
      return this.getRefsFieldBuilder().addBuilder(DialogTagXRef.getDefaultInstance());
    }

    public DialogTagXRef.Builder addRefsBuilder(final int n) {
      return this.getRefsFieldBuilder().addBuilder(n, DialogTagXRef.getDefaultInstance());
    }

    public List<DialogTagXRef.Builder> getRefsBuilderList() {
      return this.getRefsFieldBuilder().getBuilderList();
    }

    @Override
    public Builder setField(Descriptors.FieldDescriptor field, Object value) {
      return super.setField(field, value);
    }

    @Override
    public Builder clone() {
      return super.clone();
    }

    public Builder setHasRemaining(boolean value) {
      this.hasRemaining_ = value;
      this.onChanged();
      return this;
    }

    public Builder setTagsList(TagsList value) {
      if (this.tagsListBuilder_ == null) {
        // Throws NullPointerException for null before anything changes.
        value.getClass();
        this.tagsList_ = value;
        this.onChanged();
      } else {
        this.tagsListBuilder_.setMessage(value);
      }
      return this;
    }

    public Builder mergeTagsList(TagsList value) {
      if (this.tagsListBuilder_ == null) {
        TagsList current = this.tagsList_;
        if (current != null) {
          // With a value already present, the set fields of value are merged over it. With none,
          // value is stored as given, without copying.
          this.tagsList_ = TagsList.newBuilder(current).mergeFrom(value).buildPartial();
        } else {
          this.tagsList_ = value;
        }
        this.onChanged();
      } else {
        this.tagsListBuilder_.mergeFrom(value);
      }
      return this;
    }

    public Builder mergeFrom(ListDialogTagsResp other) {
      // Merging the default instance would change nothing, so it returns early.
      if (other == ListDialogTagsResp.getDefaultInstance()) {
        return this;
      }
      // Scalars merge proto3-style: only non-default values overwrite, so merging offset 0 or
      // hasRemaining false keeps this builder's values.
      if (other.getOffset() != 0L) {
        this.setOffset(other.getOffset());
      }
      if (other.getHasRemaining()) {
        this.setHasRemaining(other.getHasRemaining());
      }
      if (this.refsBuilder_ == null) {
        if (!other.refs_.isEmpty()) {
          // An empty receiver adopts other's immutable list directly and clears bit 4, so its
          // first later edit copies the list. Otherwise the list is made private and appended to;
          // for example, [a] merged with [b, c] becomes [a, b, c].
          if (this.refs_.isEmpty()) {
            this.refs_ = other.refs_;
            this.bitField0_ &= ~4;
          } else {
            this.ensureRefsIsMutable();
            this.refs_.addAll(other.refs_);
          }
          this.onChanged();
        }
      } else if (!other.refs_.isEmpty()) {
        // An empty field builder is disposed so the list can be adopted without copying. The
        // builder is recreated only if the library flag demands field builders.
        if (this.refsBuilder_.isEmpty()) {
          this.refsBuilder_.dispose();
          this.refsBuilder_ = null;
          this.refs_ = other.refs_;
          this.bitField0_ &= ~4;
          this.refsBuilder_ = GeneratedMessageV3.alwaysUseFieldBuilders ? this.getRefsFieldBuilder() : null;
        } else {
          this.refsBuilder_.addAllMessages(other.refs_);
        }
      }
      if (other.hasTagsList()) {
        this.mergeTagsList(other.getTagsList());
      }
      this.mergeUnknownFields(other.unknownFields);
      this.onChanged();
      return this;
    }

    @Override
    public Builder clearField(Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }

    @Override
    public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }

    public Builder setOffset(long value) {
      this.offset_ = value;
      this.onChanged();
      return this;
    }

    public Builder clearOffset() {
      this.offset_ = 0L;
      this.onChanged();
      return this;
    }

    /**
     * value.getClass() rejects null before the list is touched.
     */
    public Builder addRefs(DialogTagXRef value) {
      if (this.refsBuilder_ == null) {
        value.getClass();
        this.ensureRefsIsMutable();
        this.refs_.add(value);
        this.onChanged();
      } else {
        this.refsBuilder_.addMessage(value);
      }
      return this;
    }

    public Builder addRefs(DialogTagXRef.Builder builderForValue) {
      if (this.refsBuilder_ == null) {
        this.ensureRefsIsMutable();
        this.refs_.add(builderForValue.build());
        this.onChanged();
      } else {
        this.refsBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }

    private void ensureRefsIsMutable() {
      // Copy-on-write: the first edit copies the possibly shared list into a new ArrayList and
      // sets bit 4, and later edits reuse that copy.
      if ((this.bitField0_ & 4) != 4) {
        this.refs_ = new ArrayList<>(this.refs_);
        this.bitField0_ |= 4;
      }
    }

    public Builder addRefs(int index, DialogTagXRef.Builder builderForValue) {
      if (this.refsBuilder_ == null) {
        this.ensureRefsIsMutable();
        this.refs_.add(index, builderForValue.build());
        this.onChanged();
      } else {
        this.refsBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }

    @Override
    public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }

    @Override
    public boolean getHasRemaining() {
      return this.hasRemaining_;
    }

    @Override
    public final Builder setUnknownFields(final UnknownFieldSet unknownFieldSet) {
      return super.setUnknownFieldsProto3(unknownFieldSet);
    }

    @Override
    public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }

    public Builder clearTagsList() {
      // Dropping tagsListBuilder_ detaches any builder returned earlier by getTagsListBuilder, so
      // its edits no longer reach this builder.
      if (this.tagsListBuilder_ == null) {
        this.tagsList_ = null;
        this.onChanged();
      } else {
        this.tagsList_ = null;
        this.tagsListBuilder_ = null;
      }
      return this;
    }

    public Builder clearRefs() {
      if (this.refsBuilder_ == null) {
        // Returns to the shared empty list and clears bit 4, so the next add copies again.
        this.refs_ = Collections.emptyList();
        this.bitField0_ &= ~4;
        this.onChanged();
      } else {
        this.refsBuilder_.clear();
      }
      return this;
    }

    @Override
    public Builder mergeFrom(Message other) {
      // A message of this type takes the typed merge; any other Message goes through the
      // superclass's reflective merge.
      if (other instanceof ListDialogTagsResp) {
        return this.mergeFrom((ListDialogTagsResp) other);
      }
      super.mergeFrom(other);
      return this;
    }

    public Builder setRefs(int index, DialogTagXRef value) {
      if (this.refsBuilder_ == null) {
        value.getClass();
        this.ensureRefsIsMutable();
        this.refs_.set(index, value);
        this.onChanged();
      } else {
        this.refsBuilder_.setMessage(index, value);
      }
      return this;
    }

    public Builder clearHasRemaining() {
      this.hasRemaining_ = false;
      this.onChanged();
      return this;
    }

    @Override
    public ListDialogTagsResp build() {
      final ListDialogTagsResp result = this.buildPartial();
      // isInitialized always reports true for this type, so build behaves like buildPartial.
      if (!result.isInitialized()) {
        throw AbstractMessage.Builder.newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public ListDialogTagsResp buildPartial() {
      ListDialogTagsResp result = new ListDialogTagsResp(this);
      result.offset_ = this.offset_;
      result.hasRemaining_ = this.hasRemaining_;
      if (this.refsBuilder_ == null) {
        // Freezes the private list and clears bit 4, so the new message and this builder share it
        // read-only. A later edit on the builder makes a fresh copy instead of changing the built
        // message.
        if ((this.bitField0_ & 4) == 4) {
          this.refs_ = Collections.unmodifiableList(this.refs_);
          this.bitField0_ &= ~4;
        }
        result.refs_ = this.refs_;
      } else {
        result.refs_ = this.refsBuilder_.build();
      }
      if (this.tagsListBuilder_ == null) {
        result.tagsList_ = this.tagsList_;
      } else {
        result.tagsList_ = this.tagsListBuilder_.build();
      }
      // Resets the new message's bitField0_; its presence bits are not used by the message.
      result.bitField0_ = 0;
      this.onBuilt();
      return result;
    }

    @Override
    public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
      return super.addRepeatedField(field, value);
    }

    @Override
    public Builder clear() {
      // super.clear resets unknown fields; each declared field then returns to its default while
      // keeping its current storage side.
      super.clear();
      this.offset_ = 0L;
      this.hasRemaining_ = false;
      if (this.refsBuilder_ == null) {
        this.refs_ = Collections.emptyList();
        this.bitField0_ &= ~4;
      } else {
        this.refsBuilder_.clear();
      }
      if (this.tagsListBuilder_ == null) {
        this.tagsList_ = null;
      } else {
        this.tagsList_ = null;
        this.tagsListBuilder_ = null;
      }
      return this;
    }

    @Override
    public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite lite) throws IOException {
      ListDialogTagsResp parsedMessage = null;
      try {
        // Parses a whole message first and merges it afterwards. If parsing fails, the fields read
        // before the failure are still merged in the finally block before the exception
        // propagates.
        parsedMessage = ListDialogTagsResp.PARSER.parsePartialFrom(input, lite);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (ListDialogTagsResp) e.getUnfinishedMessage();
        // Rethrows the underlying IOException when the failure came from I/O rather than from
        // malformed data.
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          this.mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    @Override
    public ListDialogTagsResp getDefaultInstanceForType() {
      return ListDialogTagsResp.getDefaultInstance();
    }

    /**
     * Child-builder constructor: changes are reported to the given parent, so an enclosing builder
     * learns this one changed.
     */
    private Builder(GeneratedMessageV3.BuilderParent parent) {
      super(parent);
      this.maybeForceBuilderInitialization();
    }

    private Builder() {
      this.maybeForceBuilderInitialization();
    }

    public Builder addRefs(int index, DialogTagXRef value) {
      if (this.refsBuilder_ == null) {
        value.getClass();
        this.ensureRefsIsMutable();
        // Inserts at index, shifting later elements right; index may equal getRefsCount() to
        // append.
        this.refs_.add(index, value);
        this.onChanged();
      } else {
        this.refsBuilder_.addMessage(index, value);
      }
      return this;
    }
  }
}
