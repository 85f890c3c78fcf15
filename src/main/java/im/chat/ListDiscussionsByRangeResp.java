/*
 * Carries one boolean flag and an ordered list of im.Discussion messages, and converts them to and
 * from the protobuf wire format. Bytes come in through the static parseFrom overloads, which all
 * route through PARSER to the private stream constructor, and go out through writeTo, which
 * getSerializedSize matches. The nested Builder holds the list either as a plain java.util.List
 * or, once requested, as a RepeatedFieldBuilderV3, and every list method branches on which of the
 * two is active. In both classes bit 0x2 of a bit field marks the plain list as a private mutable
 * copy; buildPartial freezes that list and hands it to the new immutable message.
 */
package im.chat;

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
import com.google.protobuf.UnknownFieldSet;

import java.util.List;

/**
 * Instances are not changed after construction, which is what makes caching the size, hash and
 * initialization results valid. Field 1 is the flag and field 2 is the repeated discussions.
 */
public final class ListDiscussionsByRangeResp extends
GeneratedMessageV3 implements
ListDiscussionsByRangeRespOrBuilder {
private static final long serialVersionUID = 0L;
// Use ListDiscussionsByRangeResp.newBuilder() to construct.
private ListDiscussionsByRangeResp(GeneratedMessageV3.Builder<?> builder) {
super(builder);
}
/**
 * Starts every field at its proto3 default. It backs DEFAULT_INSTANCE and runs first in the
 * parsing constructor, so any field absent from the input keeps this value.
 */
private ListDiscussionsByRangeResp() {
hasRemaining_ = false;
discussions_ = java.util.Collections.emptyList();
}

@java.lang.Override
public final UnknownFieldSet
getUnknownFields() {
return this.unknownFields;
}
/**
 * Reads tags until tag 0 (end of input) and dispatches on them. A tag is (field number << 3) |
 * wire type, so 8 is field 1 as a varint (1<<3|0) and 18 is field 2 as length-delimited bytes
 * (2<<3|2).
 */
private ListDiscussionsByRangeResp(
CodedInputStream input,
ExtensionRegistryLite extensionRegistry)
throws InvalidProtocolBufferException {
this();
if (extensionRegistry == null) {
throw new NullPointerException();
}
// Bit 0x2 is set once discussions_ has been swapped for a fresh ArrayList, so only the first
// element allocates and later elements append.
int mutable_bitField0_ = 0;
UnknownFieldSet.Builder unknownFields =
UnknownFieldSet.newBuilder();
try {
boolean done = false;
while (!done) {
int tag = input.readTag();
switch (tag) {
case 0:
done = true;
break;
// Unrecognized tags are kept in unknownFields rather than dropped, so they are written back out by
// writeTo. A false return, such as on an end-group tag, stops the loop.
default: {
if (!parseUnknownFieldProto3(
input, unknownFields, extensionRegistry, tag)) {
done = true;
}
break;
}
case 8: {

// If field 1 appears more than once, the last value read wins.
hasRemaining_ = input.readBool();
break;
}
case 18: {
// The first discussion read replaces the shared immutable empty list, which cannot be added to.
if (!((mutable_bitField0_ & 0x00000002) != 0)) {
discussions_ = new java.util.ArrayList<im.Discussion>();
mutable_bitField0_ |= 0x00000002;
}
discussions_.add(
input.readMessage(im.Discussion.parser(), extensionRegistry));
break;
}
}
}
} catch (InvalidProtocolBufferException e) {
// Attaches the partly built message, so a caller can recover whatever was read before the error.
throw e.setUnfinishedMessage(this);
} catch (java.io.IOException e) {
throw new InvalidProtocolBufferException(
e).setUnfinishedMessage(this);
} finally {
// Runs on success and on failure alike, so even a partial message ends up holding a read-only list
// and frozen unknown fields.
if (((mutable_bitField0_ & 0x00000002) != 0)) {
discussions_ = java.util.Collections.unmodifiableList(discussions_);
}
this.unknownFields = unknownFields.build();
makeExtensionsImmutable();
}
}
public static final Descriptors.Descriptor
getDescriptor() {
return ChatProto.internal_static_im_chat_ListDiscussionsByRangeResp_descriptor;
}

@Override
protected FieldAccessorTable
internalGetFieldAccessorTable() {
return ChatProto.internal_static_im_chat_ListDiscussionsByRangeResp_fieldAccessorTable
.ensureFieldAccessorsInitialized(
ListDiscussionsByRangeResp.class, ListDiscussionsByRangeResp.Builder.class);
}
private int bitField0_;
public static final int HAS_REMAINING_FIELD_NUMBER = 1;
private boolean hasRemaining_;

public boolean getHasRemaining() {
return hasRemaining_;
}

public static final int DISCUSSIONS_FIELD_NUMBER = 2;
private List<im.Discussion> discussions_;

/**
 * Returns the internal list directly. It is read-only here: either the empty default or a list
 * frozen at parse or build time.
 */
public List<im.Discussion> getDiscussionsList() {
return discussions_;
}

public List<? extends im.DiscussionOrBuilder>
getDiscussionsOrBuilderList() {
return discussions_;
}

public int getDiscussionsCount() {
return discussions_.size();
}

public im.Discussion getDiscussions(int index) {
return discussions_.get(index);
}

public im.DiscussionOrBuilder getDiscussionsOrBuilder(
int index) {
return discussions_.get(index);
}
/**
 * Cache state: -1 means not yet computed, 1 means true and 0 means false. There are no required
 * fields, so the first call always stores 1.
 */
private byte memoizedIsInitialized = -1;

public final boolean isInitialized() {
byte isInitialized = memoizedIsInitialized;
if (isInitialized == 1) return true;
if (isInitialized == 0) return false;

memoizedIsInitialized = 1;
return true;
}

public void writeTo(CodedOutputStream output)
throws java.io.IOException {
// A false flag is the proto3 default and is not written. A message with the flag false, no
// discussions and no unknown fields therefore serializes to zero bytes.
if (hasRemaining_ != false) {
output.writeBool(1, hasRemaining_);
}
for (int i = 0; i < discussions_.size(); i++) {
output.writeMessage(2, discussions_.get(i));
}
unknownFields.writeTo(output);
}

/**
 * Cached in memoizedSize, where -1 means not yet computed. For example, a true flag plus one
 * 5-byte Discussion gives 2 bytes (tag and bool) plus 7 bytes (tag, length 5, body), so 9 in
 * total.
 */
public int getSerializedSize() {
int size = memoizedSize;
if (size != -1) return size;

size = 0;
if (hasRemaining_ != false) {
size += CodedOutputStream
.computeBoolSize(1, hasRemaining_);
}
for (int i = 0; i < discussions_.size(); i++) {
size += CodedOutputStream
.computeMessageSize(2, discussions_.get(i));
}
size += unknownFields.getSerializedSize();
memoizedSize = size;
return size;
}

@java.lang.Override
public boolean equals(final Object obj) {
if (obj == this) {
return true;
}
// Objects of any other type are compared by the superclass's equals.
if (!(obj instanceof ListDiscussionsByRangeResp)) {
return super.equals(obj);
}
ListDiscussionsByRangeResp other = (ListDiscussionsByRangeResp) obj;

if (getHasRemaining()
!= other.getHasRemaining()) return false;
if (!getDiscussionsList()
.equals(other.getDiscussionsList())) return false;
if (!unknownFields.equals(other.unknownFields)) return false;
return true;
}

/**
 * Cached in memoizedHashCode, where 0 means not yet computed. The list adds to the hash only when
 * it is non-empty, and the descriptor hash keeps equal field values in different message types
 * apart.
 */
@java.lang.Override
public int hashCode() {
if (memoizedHashCode != 0) {
return memoizedHashCode;
}
int hash = 41;
hash = (19 * hash) + getDescriptor().hashCode();
hash = (37 * hash) + HAS_REMAINING_FIELD_NUMBER;
hash = (53 * hash) + Internal.hashBoolean(
getHasRemaining());
if (getDiscussionsCount() > 0) {
hash = (37 * hash) + DISCUSSIONS_FIELD_NUMBER;
hash = (53 * hash) + getDiscussionsList().hashCode();
}
hash = (29 * hash) + unknownFields.hashCode();
memoizedHashCode = hash;
return hash;
}

/**
 * Each byte-source overload delegates to PARSER. The InputStream and CodedInputStream overloads
 * report read failures as IOException rather than only InvalidProtocolBufferException.
 */
public static ListDiscussionsByRangeResp parseFrom(
java.nio.ByteBuffer data)
throws InvalidProtocolBufferException {
return PARSER.parseFrom(data);
}

public static ListDiscussionsByRangeResp parseFrom(
java.nio.ByteBuffer data,
ExtensionRegistryLite extensionRegistry)
throws InvalidProtocolBufferException {
return PARSER.parseFrom(data, extensionRegistry);
}

public static ListDiscussionsByRangeResp parseFrom(
ByteString data)
throws InvalidProtocolBufferException {
return PARSER.parseFrom(data);
}

public static ListDiscussionsByRangeResp parseFrom(
ByteString data,
ExtensionRegistryLite extensionRegistry)
throws InvalidProtocolBufferException {
return PARSER.parseFrom(data, extensionRegistry);
}

public static ListDiscussionsByRangeResp parseFrom(byte[] data)
throws InvalidProtocolBufferException {
return PARSER.parseFrom(data);
}

public static ListDiscussionsByRangeResp parseFrom(
byte[] data,
ExtensionRegistryLite extensionRegistry)
throws InvalidProtocolBufferException {
return PARSER.parseFrom(data, extensionRegistry);
}

public static ListDiscussionsByRangeResp parseFrom(java.io.InputStream input)
throws java.io.IOException {
return GeneratedMessageV3
.parseWithIOException(PARSER, input);
}

public static ListDiscussionsByRangeResp parseFrom(
java.io.InputStream input,
ExtensionRegistryLite extensionRegistry)
throws java.io.IOException {
return GeneratedMessageV3
.parseWithIOException(PARSER, input, extensionRegistry);
}

/**
 * Reads a varint length prefix first, which lets several messages be read one after another from
 * the same stream.
 */
public static ListDiscussionsByRangeResp parseDelimitedFrom(java.io.InputStream input)
throws java.io.IOException {
return GeneratedMessageV3
.parseDelimitedWithIOException(PARSER, input);
}

public static ListDiscussionsByRangeResp parseDelimitedFrom(
java.io.InputStream input,
ExtensionRegistryLite extensionRegistry)
throws java.io.IOException {
return GeneratedMessageV3
.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
}

public static ListDiscussionsByRangeResp parseFrom(
CodedInputStream input)
throws java.io.IOException {
return GeneratedMessageV3
.parseWithIOException(PARSER, input);
}

public static ListDiscussionsByRangeResp parseFrom(
CodedInputStream input,
ExtensionRegistryLite extensionRegistry)
throws java.io.IOException {
return GeneratedMessageV3
.parseWithIOException(PARSER, input, extensionRegistry);
}

public Builder newBuilderForType() { return newBuilder(); }
/**
 * Converting the empty default instance yields an empty builder.
 */
public static Builder newBuilder() {
return DEFAULT_INSTANCE.toBuilder();
}
public static Builder newBuilder(ListDiscussionsByRangeResp prototype) {
return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
}
/**
 * The default instance has nothing to copy, so it skips the merge.
 */
public Builder toBuilder() {
return this == DEFAULT_INSTANCE
? new Builder() : new Builder().mergeFrom(this);
}

/**
 * Gives the builder a parent, so changes made in a nested builder are reported upward.
 */
@java.lang.Override
protected Builder newBuilderForType(
BuilderParent parent) {
Builder builder = new Builder(parent);
return builder;
}
/**
 * Keeps its own copy of each field until buildPartial. For discussions, exactly one store is
 * active: discussions_ while discussionsBuilder_ is null, and afterwards only discussionsBuilder_,
 * with discussions_ set to null.
 */
public static final class Builder extends
GeneratedMessageV3.Builder<Builder> implements
ListDiscussionsByRangeRespOrBuilder {
public static final Descriptors.Descriptor
getDescriptor() {
return ChatProto.internal_static_im_chat_ListDiscussionsByRangeResp_descriptor;
}

@Override
protected FieldAccessorTable
internalGetFieldAccessorTable() {
return ChatProto.internal_static_im_chat_ListDiscussionsByRangeResp_fieldAccessorTable
.ensureFieldAccessorsInitialized(
ListDiscussionsByRangeResp.class, ListDiscussionsByRangeResp.Builder.class);
}

// Construct using im.chat.ListDiscussionsByRangeResp.newBuilder()
private Builder() {
maybeForceBuilderInitialization();
}

private Builder(
BuilderParent parent) {
super(parent);
maybeForceBuilderInitialization();
}
/**
 * When alwaysUseFieldBuilders is set, the builder starts directly in field-builder mode.
 */
private void maybeForceBuilderInitialization() {
if (GeneratedMessageV3
.alwaysUseFieldBuilders) {
getDiscussionsFieldBuilder();
}
}
@Override
public Builder clear() {
super.clear();
hasRemaining_ = false;

// In list mode this points back to the shared empty list and clears bit 0x2, so the next add makes
// a fresh copy first.
if (discussionsBuilder_ == null) {
discussions_ = java.util.Collections.emptyList();
bitField0_ = (bitField0_ & ~0x00000002);
} else {
discussionsBuilder_.clear();
}
return this;
}

@Override
public Descriptors.Descriptor
getDescriptorForType() {
return ChatProto.internal_static_im_chat_ListDiscussionsByRangeResp_descriptor;
}

@Override
public ListDiscussionsByRangeResp getDefaultInstanceForType() {
return ListDiscussionsByRangeResp.getDefaultInstance();
}

@Override
public ListDiscussionsByRangeResp build() {
// With no required fields, isInitialized is always true here and the exception is not reached.
ListDiscussionsByRangeResp result = buildPartial();
if (!result.isInitialized()) {
throw newUninitializedMessageException(result);
}
return result;
}

@Override
public ListDiscussionsByRangeResp buildPartial() {
ListDiscussionsByRangeResp result = new ListDiscussionsByRangeResp(this);
int to_bitField0_ = 0;
result.hasRemaining_ = hasRemaining_;
// Freezing the list and clearing bit 0x2 means the next edit on this builder copies the list
// first. That keeps the built message's list unaffected by later builder changes.
if (discussionsBuilder_ == null) {
if (((bitField0_ & 0x00000002) != 0)) {
discussions_ = java.util.Collections.unmodifiableList(discussions_);
bitField0_ = (bitField0_ & ~0x00000002);
}
result.discussions_ = discussions_;
} else {
result.discussions_ = discussionsBuilder_.build();
}
result.bitField0_ = to_bitField0_;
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
public Builder mergeFrom(Message other) {
// Messages of any other type are merged field by field through the descriptor-based superclass
// merge.
if (other instanceof ListDiscussionsByRangeResp) {
return mergeFrom((ListDiscussionsByRangeResp)other);
} else {
super.mergeFrom(other);
return this;
}
}

public Builder mergeFrom(ListDiscussionsByRangeResp other) {
// The default instance has nothing to contribute, so the builder is returned unchanged.
if (other == ListDiscussionsByRangeResp.getDefaultInstance()) return this;
// A false flag is not merged, so merging can set the flag to true but never reset a true flag to
// false.
if (other.getHasRemaining() != false) {
setHasRemaining(other.getHasRemaining());
}
if (discussionsBuilder_ == null) {
if (!other.discussions_.isEmpty()) {
// With an empty list, the builder shares the other message's read-only list instead of copying it,
// and bit 0x2 is cleared. For example, merging [a,b] into an empty builder shares that list; a
// later addDiscussions(c) then copies it into a new ArrayList holding [a,b,c].
if (discussions_.isEmpty()) {
discussions_ = other.discussions_;
bitField0_ = (bitField0_ & ~0x00000002);
} else {
ensureDiscussionsIsMutable();
discussions_.addAll(other.discussions_);
}
onChanged();
}
} else {
if (!other.discussions_.isEmpty()) {
// An empty field builder is thrown away and the other message's list is adopted. A new field
// builder is created only if alwaysUseFieldBuilders demands it.
if (discussionsBuilder_.isEmpty()) {
discussionsBuilder_.dispose();
discussionsBuilder_ = null;
discussions_ = other.discussions_;
bitField0_ = (bitField0_ & ~0x00000002);
discussionsBuilder_ =
GeneratedMessageV3.alwaysUseFieldBuilders ?
getDiscussionsFieldBuilder() : null;
} else {
discussionsBuilder_.addAllMessages(other.discussions_);
}
}
}
this.mergeUnknownFields(other.unknownFields);
onChanged();
return this;
}

@Override
public final boolean isInitialized() {
return true;
}

/**
 * If parsing fails, the part read so far is still merged in the finally block before the exception
 * is rethrown. The builder can therefore hold partial data after a failure.
 */
@Override
public Builder mergeFrom(
CodedInputStream input,
ExtensionRegistryLite extensionRegistry)
throws java.io.IOException {
ListDiscussionsByRangeResp parsedMessage = null;
try {
parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
} catch (InvalidProtocolBufferException e) {
parsedMessage = (ListDiscussionsByRangeResp) e.getUnfinishedMessage();
throw e.unwrapIOException();
} finally {
if (parsedMessage != null) {
mergeFrom(parsedMessage);
}
}
return this;
}
private int bitField0_;

private boolean hasRemaining_ ;

public boolean getHasRemaining() {
return hasRemaining_;
}

public Builder setHasRemaining(boolean value) {

hasRemaining_ = value;
onChanged();
return this;
}

public Builder clearHasRemaining() {

hasRemaining_ = false;
onChanged();
return this;
}

/**
 * Starts as the shared immutable empty list and is copied only when first changed.
 */
private List<im.Discussion> discussions_ =
java.util.Collections.emptyList();
/**
 * Copy on write: while bit 0x2 is clear, the list may be shared with a message or be read-only, so
 * it is copied into a new ArrayList before the first change.
 */
private void ensureDiscussionsIsMutable() {
if (!((bitField0_ & 0x00000002) != 0)) {
discussions_ = new java.util.ArrayList<im.Discussion>(discussions_);
bitField0_ |= 0x00000002;
}
}

private RepeatedFieldBuilderV3<
im.Discussion, im.Discussion.Builder, im.DiscussionOrBuilder> discussionsBuilder_;

/**
 * List mode returns a read-only view, so callers cannot bypass the copy-on-write rule.
 */
public List<im.Discussion> getDiscussionsList() {
if (discussionsBuilder_ == null) {
return java.util.Collections.unmodifiableList(discussions_);
} else {
return discussionsBuilder_.getMessageList();
}
}

public int getDiscussionsCount() {
if (discussionsBuilder_ == null) {
return discussions_.size();
} else {
return discussionsBuilder_.getCount();
}
}

public im.Discussion getDiscussions(int index) {
if (discussionsBuilder_ == null) {
return discussions_.get(index);
} else {
return discussionsBuilder_.getMessage(index);
}
}

public Builder setDiscussions(
int index, im.Discussion value) {
if (discussionsBuilder_ == null) {
// In list mode, null elements are rejected here before the list is touched.
if (value == null) {
throw new NullPointerException();
}
ensureDiscussionsIsMutable();
discussions_.set(index, value);
onChanged();
} else {
discussionsBuilder_.setMessage(index, value);
}
return this;
}

/**
 * The given builder is built right away, so later changes to it do not reach this list.
 */
public Builder setDiscussions(
int index, im.Discussion.Builder builderForValue) {
if (discussionsBuilder_ == null) {
ensureDiscussionsIsMutable();
discussions_.set(index, builderForValue.build());
onChanged();
} else {
discussionsBuilder_.setMessage(index, builderForValue.build());
}
return this;
}

public Builder addDiscussions(im.Discussion value) {
if (discussionsBuilder_ == null) {
if (value == null) {
throw new NullPointerException();
}
ensureDiscussionsIsMutable();
discussions_.add(value);
onChanged();
} else {
discussionsBuilder_.addMessage(value);
}
return this;
}

public Builder addDiscussions(
int index, im.Discussion value) {
if (discussionsBuilder_ == null) {
if (value == null) {
throw new NullPointerException();
}
ensureDiscussionsIsMutable();
discussions_.add(index, value);
onChanged();
} else {
discussionsBuilder_.addMessage(index, value);
}
return this;
}

public Builder addDiscussions(
im.Discussion.Builder builderForValue) {
if (discussionsBuilder_ == null) {
ensureDiscussionsIsMutable();
discussions_.add(builderForValue.build());
onChanged();
} else {
discussionsBuilder_.addMessage(builderForValue.build());
}
return this;
}

public Builder addDiscussions(
int index, im.Discussion.Builder builderForValue) {
if (discussionsBuilder_ == null) {
ensureDiscussionsIsMutable();
discussions_.add(index, builderForValue.build());
onChanged();
} else {
discussionsBuilder_.addMessage(index, builderForValue.build());
}
return this;
}

public Builder addAllDiscussions(
Iterable<? extends im.Discussion> values) {
if (discussionsBuilder_ == null) {
ensureDiscussionsIsMutable();
AbstractMessageLite.Builder.addAll(
values, discussions_);
onChanged();
} else {
discussionsBuilder_.addAllMessages(values);
}
return this;
}

public Builder clearDiscussions() {
if (discussionsBuilder_ == null) {
discussions_ = java.util.Collections.emptyList();
bitField0_ = (bitField0_ & ~0x00000002);
onChanged();
} else {
discussionsBuilder_.clear();
}
return this;
}

public Builder removeDiscussions(int index) {
if (discussionsBuilder_ == null) {
ensureDiscussionsIsMutable();
discussions_.remove(index);
onChanged();
} else {
discussionsBuilder_.remove(index);
}
return this;
}

/**
 * Calling this switches the builder into field-builder mode for good.
 */
public im.Discussion.Builder getDiscussionsBuilder(
int index) {
return getDiscussionsFieldBuilder().getBuilder(index);
}

public im.DiscussionOrBuilder getDiscussionsOrBuilder(
int index) {
if (discussionsBuilder_ == null) {
return discussions_.get(index);  } else {
return discussionsBuilder_.getMessageOrBuilder(index);
}
}

public List<? extends im.DiscussionOrBuilder>
getDiscussionsOrBuilderList() {
if (discussionsBuilder_ != null) {
return discussionsBuilder_.getMessageOrBuilderList();
} else {
return java.util.Collections.unmodifiableList(discussions_);
}
}

public im.Discussion.Builder addDiscussionsBuilder() {
return getDiscussionsFieldBuilder().addBuilder(
im.Discussion.getDefaultInstance());
}

public im.Discussion.Builder addDiscussionsBuilder(
int index) {
return getDiscussionsFieldBuilder().addBuilder(
index, im.Discussion.getDefaultInstance());
}

public List<im.Discussion.Builder>
getDiscussionsBuilderList() {
return getDiscussionsFieldBuilder().getBuilderList();
}
/**
 * Hands the current list to RepeatedFieldBuilderV3 along with whether this builder owns it (bit
 * 0x2), then sets discussions_ to null. From then on, every list method takes the field-builder
 * branch.
 */
private RepeatedFieldBuilderV3<
im.Discussion, im.Discussion.Builder, im.DiscussionOrBuilder>
getDiscussionsFieldBuilder() {
if (discussionsBuilder_ == null) {
discussionsBuilder_ = new RepeatedFieldBuilderV3<
im.Discussion, im.Discussion.Builder, im.DiscussionOrBuilder>(
discussions_,
((bitField0_ & 0x00000002) != 0),
getParentForChildren(),
isClean());
discussions_ = null;
}
return discussionsBuilder_;
}
@Override
public final Builder setUnknownFields(
final UnknownFieldSet unknownFields) {
// Uses the proto3 variant for setting the unknown fields.
return super.setUnknownFieldsProto3(unknownFields);
}

@Override
public final Builder mergeUnknownFields(
final UnknownFieldSet unknownFields) {
return super.mergeUnknownFields(unknownFields);
}

}

/**
 * A single shared empty message, built once when the class loads; newBuilder and
 * getDefaultInstance start from it.
 */
private static final ListDiscussionsByRangeResp DEFAULT_INSTANCE;
static {
DEFAULT_INSTANCE = new ListDiscussionsByRangeResp();
}

public static ListDiscussionsByRangeResp getDefaultInstance() {
return DEFAULT_INSTANCE;
}

/**
 * Every parse goes through this parser, which builds the message with the stream constructor.
 */
private static final Parser<ListDiscussionsByRangeResp>
PARSER = new AbstractParser<ListDiscussionsByRangeResp>() {
public ListDiscussionsByRangeResp parsePartialFrom(
CodedInputStream input,
ExtensionRegistryLite extensionRegistry)
throws InvalidProtocolBufferException {
return new ListDiscussionsByRangeResp(input, extensionRegistry);
}
};

public static Parser<ListDiscussionsByRangeResp> parser() {
return PARSER;
}

@java.lang.Override
public Parser<ListDiscussionsByRangeResp> getParserForType() {
return PARSER;
}

public ListDiscussionsByRangeResp getDefaultInstanceForType() {
return DEFAULT_INSTANCE;
}

}
