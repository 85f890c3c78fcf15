/*
 * Defines immutable protocol buffer messages for a file upload reply. The reply holds a file id
 * and a list of instructions. Each instruction holds a method string and a list of parts, and each
 * part has a URL, a string header map, a position and a size. Each type reads itself in a private
 * stream constructor, measures itself in getSerializedSize and writes itself in writeTo, and all
 * three must agree on field numbers and on skipping default values. Builders gather values and
 * hand them to a new message in buildPartial, which freezes shared lists and maps so later builder
 * edits copy before writing. Reflective access goes through descriptors and accessor tables held
 * in DownloadFileProto.
 */
package im.file;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntry;
import com.google.protobuf.MapField;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Top-level message with field 1, a file id string, and field 2, a repeated list of
 * MultipartHttpInstruction. Once built or parsed its fields never get new logical values. Its
 * cached string and byte forms and its memoized size and hash may still be swapped or filled in
 * lazily.
 */
public final class UploadMultipartFileResp extends GeneratedMessageV3 implements UploadMultipartFileRespOrBuilder {

    private static final long serialVersionUID = 0L;
    /**
     * Wire field numbers. They must agree with the tags tested in the parsing constructor (10 and
     * 18), with writeTo, and with the field numbers used in hashCode.
     */
    public static final int FILE_ID_FIELD_NUMBER = 1;
    public static final int INSTRUCTIONS_FIELD_NUMBER = 2;
    /**
     * Shared empty instance with an empty file id and an empty immutable list. newBuilder starts
     * from it, and toBuilder and Builder.mergeFrom compare against it by identity to skip needless
     * work.
     */
    private static final UploadMultipartFileResp DEFAULT_INSTANCE = new UploadMultipartFileResp();
    /**
     * Every static parseFrom and parseDelimitedFrom variant below goes through this parser, which
     * builds the message with the streaming constructor. If parsing fails, the partly read message
     * rides along on the thrown exception.
     */
    private static final Parser<UploadMultipartFileResp> PARSER = new AbstractParser<UploadMultipartFileResp>() {
        public UploadMultipartFileResp parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new UploadMultipartFileResp(input, extensionRegistry);
        }
    };
    private int bitField0_;
    /**
     * Holds either a String or a ByteString. getFileId and getFileIdBytes swap the cached form in
     * place. volatile makes a swapped reference visible to other threads reading the same message.
     */
    private volatile Object fileId_;
    /**
     * Set once, either in the constructors or by Builder.buildPartial. It is the shared empty
     * list, an unmodifiable wrapper made during parsing, or the list passed on by a builder.
     */
    private List<MultipartHttpInstruction> instructions_;
    /**
     * Cache for isInitialized: -1 means not computed yet and 1 means true. Nothing in this class
     * ever stores 0.
     */
    private byte memoizedIsInitialized = -1;

    private UploadMultipartFileResp(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    private UploadMultipartFileResp() {
        this.fileId_ = "";
        this.instructions_ = Collections.emptyList();
    }

    /**
     * Reads tags until the end of input (tag 0) or until parseUnknownFieldProto3 declines a tag,
     * and either one ends the loop. A tag packs the field number and wire type as (number << 3) |
     * type. Field 1, length-delimited, is 1 << 3 | 2 = 10, and field 2 is 2 << 3 | 2 = 18.
     */
    private UploadMultipartFileResp(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        // Dereferences the registry so that a null registry fails at once with a
        // NullPointerException, before any bytes are read.
        extensionRegistry.getClass();
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        boolean done = false;
        // Local bit 2 records whether instructions_ has been replaced by a fresh ArrayList during
        // this parse. The finally block uses it to decide whether to wrap the list as
        // unmodifiable.
        int mutable_bitField0_ = 0;

        try {
            while (!done) {
                try {
                    int tag = input.readTag();
                    if (tag != 0) {
                        if (tag == 10) {
                            // readStringRequireUtf8 rejects invalid UTF-8 with an
                            // InvalidProtocolBufferException. If field 1 appears twice, the later
                            // value overwrites the earlier one, so the last occurrence wins.
                            this.fileId_ = input.readStringRequireUtf8();
                            continue;
                        }

                        if (tag == 18) {
                            // The first element of field 2 swaps the shared empty list for a
                            // private ArrayList, and later elements append in wire order. For
                            // example, three length-delimited records tagged 18 give a list of
                            // size 3 in the order they arrived.
                            if ((mutable_bitField0_ & 2) != 2) {
                                this.instructions_ = new ArrayList<MultipartHttpInstruction>();
                                mutable_bitField0_ |= 2;
                            }

                            this.instructions_.add(input.readMessage(MultipartHttpInstruction.parser(), extensionRegistry));
                            continue;
                        }

                        // Unrecognised tags are kept in unknownFields rather than dropped. writeTo
                        // writes them out again, and equals and hashCode take them into account.
                        if (parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                            continue;
                        }
                    }

                    done = true;
                } catch (InvalidProtocolBufferException e) {
                    // Attaches the half-built message to the exception, so callers such as
                    // Builder.mergeFrom can recover the fields read before the failure.
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                }
            }
        } finally {
            // Runs on success and on failure alike. Even a partial message recovered from the
            // exception therefore has an unmodifiable list and a built unknown-field set.
            if ((mutable_bitField0_ & 2) == 2) {
                this.instructions_ = Collections.unmodifiableList(this.instructions_);
            }

            this.unknownFields = unknownFields.build();
            this.makeExtensionsImmutable();
        }

    }

    public static UploadMultipartFileResp getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return DownloadFileProto.internal_static_im_file_UploadMultipartFileResp_descriptor;
    }

    /**
     * The default instance's toBuilder returns a fresh empty Builder without merging, so this
     * costs no field copying.
     */
    public static UploadMultipartFileResp.Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Copies the prototype's non-default fields into a fresh builder through the typed mergeFrom.
     * An empty file id in the prototype therefore leaves the builder's empty default as it is.
     */
    public static UploadMultipartFileResp.Builder newBuilder(UploadMultipartFileResp prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Expects a varint length prefix before the message bytes and reads only that many bytes. This
     * lets several messages be read one after another from a single stream.
     */
    public static UploadMultipartFileResp parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static UploadMultipartFileResp parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * The ByteBuffer, ByteString and byte-array variants report failures only as
     * InvalidProtocolBufferException. The stream variants can also pass on plain IOException from
     * the source.
     */
    public static UploadMultipartFileResp parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static UploadMultipartFileResp parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static UploadMultipartFileResp parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static UploadMultipartFileResp parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static UploadMultipartFileResp parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static UploadMultipartFileResp parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static UploadMultipartFileResp parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static UploadMultipartFileResp parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static UploadMultipartFileResp parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static UploadMultipartFileResp parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Parser<UploadMultipartFileResp> parser() {
        return PARSER;
    }

    /**
     * Compares by value: the decoded file id strings, the instruction lists element by element,
     * and the unknown fields. An argument that is not an UploadMultipartFileResp goes to the
     * superclass comparison instead of returning false at once.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof UploadMultipartFileResp)) {
            return super.equals(obj);
        } else {
            UploadMultipartFileResp other = (UploadMultipartFileResp) obj;
            boolean result = true;
            result = result && this.getFileId().equals(other.getFileId());
            result = result && this.getInstructionsList().equals(other.getInstructionsList());
            result = result && this.unknownFields.equals(other.unknownFields);
            return result;
        }
    }

    /**
     * Decodes a ByteString form once and caches the String in its place, so later calls return the
     * cached String directly. The ByteString form can appear after getFileIdBytes has run or when
     * a builder stored raw bytes.
     */
    public String getFileId() {
        Object ref = this.fileId_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            this.fileId_ = s;
            return s;
        }
    }

    /**
     * Encodes once and caches the ByteString in place of the String. getSerializedSize and writeTo
     * both call this, so after serialising the field holds bytes, and the next getFileId decodes
     * again.
     */
    public ByteString getFileIdBytes() {
        Object ref = this.fileId_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.fileId_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Throws IndexOutOfBoundsException from the list for an index outside 0 to size minus 1.
     */
    public MultipartHttpInstruction getInstructions(int index) {
        return this.instructions_.get(index);
    }

    public int getInstructionsCount() {
        return this.instructions_.size();
    }

    /**
     * Returns the stored list itself, not a copy. Parsing and buildPartial hand over either the
     * shared empty list or a wrapped one.
     */
    public List<MultipartHttpInstruction> getInstructionsList() {
        return this.instructions_;
    }

    /**
     * Instruction messages also implement the OrBuilder interface, so these views return the same
     * elements as the plain getters.
     */
    public MultipartHttpInstructionOrBuilder getInstructionsOrBuilder(int index) {
        return this.instructions_.get(index);
    }

    public List<? extends MultipartHttpInstructionOrBuilder> getInstructionsOrBuilderList() {
        return this.instructions_;
    }

    public Parser<UploadMultipartFileResp> getParserForType() {
        return PARSER;
    }

    /**
     * Memoised in memoizedSize, where -1 means not computed yet. Caching holds because field
     * values do not change after construction. The empty check matches writeTo, which leaves out
     * an empty file id. Each instruction adds one tag byte, a length varint and its own serialised
     * size.
     */
    public int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        } else {
            size = 0;
            // The empty test uses the byte form, which also leaves fileId_ holding a ByteString
            // for computeStringSize to measure without encoding again.
            if (!this.getFileIdBytes().isEmpty()) {
                size += computeStringSize(1, this.fileId_);
            }

            for (int i = 0; i < this.instructions_.size(); ++i) {
                size += CodedOutputStream.computeMessageSize(2, this.instructions_.get(i));
            }

            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Memoised in memoizedHashCode, where 0 means not computed. An instance whose real hash is 0
     * therefore recomputes on every call. The code mixes in the descriptor's hash, then each field
     * number followed by its value. The file id is always mixed in, while the list is mixed in
     * only when it is non-empty. Equal messages thus get equal hashes.
     */
    public int hashCode() {
        if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
        } else {
            int hash = 779;
            hash = hash * 37 + getDescriptor().hashCode();
            hash = hash * 37 + 1;
            hash = hash * 53 + this.getFileId().hashCode();
            if (this.getInstructionsCount() > 0) {
                hash = hash * 37 + 2;
                hash = hash * 53 + this.getInstructionsList().hashCode();
            }

            hash = hash * 29 + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }
    }

    /**
     * Binds the reflective field accessors to this class and its Builder. The same table object is
     * returned on each call.
     */
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return DownloadFileProto.internal_static_im_file_UploadMultipartFileResp_fieldAccessorTable.ensureFieldAccessorsInitialized(UploadMultipartFileResp.class, UploadMultipartFileResp.Builder.class);
    }

    /**
     * The message has no required fields, so the check succeeds. The first call stores 1, and
     * later calls return from the cache.
     */
    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        } else if (isInitialized == 0) {
            return false;
        } else {
            this.memoizedIsInitialized = 1;
            return true;
        }
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    protected Builder newBuilderForType(BuilderParent parent) {
        return new Builder(parent);
    }

    public UploadMultipartFileResp getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * The identity check against the default instance skips a pointless merge. Any other instance
     * is copied into a new builder through Builder.mergeFrom.
     */
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE ? new Builder() : (new Builder()).mergeFrom(this);
    }

    /**
     * Writes field 1, then the field 2 elements in list order, then unknown fields. The byte total
     * must equal getSerializedSize, so a change here needs the same change there. An empty file id
     * is not written.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        if (!this.getFileIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, this.fileId_);
        }

        for (int i = 0; i < this.instructions_.size(); ++i) {
            output.writeMessage(2, this.instructions_.get(i));
        }

        this.unknownFields.writeTo(output);
    }

    /**
     * Mutable counterpart of the message. The instruction list lives either in instructions_
     * (plain mode) or in instructionsBuilder_ (nested-builder mode), never in both. Entering
     * nested mode sets instructions_ to null, and every list method checks which mode is active.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements UploadMultipartFileRespOrBuilder {
        /**
         * Bit 2 (value 2) set means instructions_ is a private ArrayList this builder may change
         * in place. When it is clear, the list may be shared (the empty list, another message's
         * list, or one already given to a built message) and must be copied before any change.
         */
        private int bitField0_;
        private Object fileId_;
        private RepeatedFieldBuilderV3<MultipartHttpInstruction, MultipartHttpInstruction.Builder, MultipartHttpInstructionOrBuilder> instructionsBuilder_;
        private List<MultipartHttpInstruction> instructions_;

        private Builder() {
            this.fileId_ = "";
            this.instructions_ = Collections.emptyList();
            this.maybeForceBuilderInitialization();
        }

        public UploadMultipartFileResp getDefaultInstanceForType() {
            return UploadMultipartFileResp.getDefaultInstance();
        }

        private Builder(BuilderParent parent) {
            super(parent);
            this.fileId_ = "";
            this.instructions_ = Collections.emptyList();
            this.maybeForceBuilderInitialization();
        }

        /**
         * Copy on write: the first change after a build or after adopting a shared list copies the
         * list into a new ArrayList and sets bit 2. Messages built earlier never see later edits.
         * Further changes reuse the copy.
         */
        private void ensureInstructionsIsMutable() {
            if ((this.bitField0_ & 2) != 2) {
                this.instructions_ = new ArrayList<MultipartHttpInstruction>(this.instructions_);
                this.bitField0_ |= 2;
            }

        }

        public static final Descriptors.Descriptor getDescriptor() {
            return DownloadFileProto.internal_static_im_file_UploadMultipartFileResp_descriptor;
        }

        /**
         * Switches to nested-builder mode on the first call. It passes the current list and
         * whether this builder owns it (bit 2), then drops instructions_. From then on all list
         * operations go through instructionsBuilder_.
         */
        private RepeatedFieldBuilderV3<MultipartHttpInstruction, MultipartHttpInstruction.Builder, MultipartHttpInstructionOrBuilder> getInstructionsFieldBuilder() {
            if (this.instructionsBuilder_ == null) {
                this.instructionsBuilder_ = new RepeatedFieldBuilderV3<MultipartHttpInstruction, MultipartHttpInstruction.Builder, MultipartHttpInstructionOrBuilder>(this.instructions_, (this.bitField0_ & 2) == 2, this.getParentForChildren(), this.isClean());
                this.instructions_ = null;
            }

            return this.instructionsBuilder_;
        }

        /**
         * When the library flag alwaysUseFieldBuilders is set, this enters nested-builder mode at
         * construction. Otherwise the builder stays in plain mode until a nested builder is
         * requested.
         */
        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                this.getInstructionsFieldBuilder();
            }
        }

        /**
         * In plain mode the list is first made private, then the inherited addAll helper appends
         * the values in iteration order. In nested mode the nested builder takes them.
         */
        public Builder addAllInstructions(Iterable<? extends MultipartHttpInstruction> values) {
            if (this.instructionsBuilder_ == null) {
                this.ensureInstructionsIsMutable();
                Builder.addAll(values, this.instructions_);
                this.onChanged();
            } else {
                this.instructionsBuilder_.addAllMessages(values);
            }

            return this;
        }

        public Builder addInstructions(MultipartHttpInstruction value) {
            if (this.instructionsBuilder_ == null) {
                // Calling getClass on value throws NullPointerException for null before the list
                // is copied or touched.
                value.getClass();
                this.ensureInstructionsIsMutable();
                this.instructions_.add(value);
                this.onChanged();
            } else {
                this.instructionsBuilder_.addMessage(value);
            }

            return this;
        }

        /**
         * index may range from 0 to the current size. Elements at and after index move one place
         * right, and an out-of-range index throws IndexOutOfBoundsException.
         */
        public Builder addInstructions(int index, MultipartHttpInstruction value) {
            if (this.instructionsBuilder_ == null) {
                value.getClass();
                this.ensureInstructionsIsMutable();
                this.instructions_.add(index, value);
                this.onChanged();
            } else {
                this.instructionsBuilder_.addMessage(index, value);
            }

            return this;
        }

        /**
         * Builds builderForValue at once and stores the result, so later edits to that builder do
         * not reach this list.
         */
        public Builder addInstructions(MultipartHttpInstruction.Builder builderForValue) {
            if (this.instructionsBuilder_ == null) {
                this.ensureInstructionsIsMutable();
                this.instructions_.add(builderForValue.build());
                this.onChanged();
            } else {
                this.instructionsBuilder_.addMessage(builderForValue.build());
            }

            return this;
        }

        public Builder addInstructions(int index, MultipartHttpInstruction.Builder builderForValue) {
            if (this.instructionsBuilder_ == null) {
                this.ensureInstructionsIsMutable();
                this.instructions_.add(index, builderForValue.build());
                this.onChanged();
            } else {
                this.instructionsBuilder_.addMessage(index, builderForValue.build());
            }

            return this;
        }

        /**
         * Forces nested-builder mode and appends a builder seeded with the default instruction.
         * Edits made to the returned builder appear in this builder's list and in later builds.
         */
        public MultipartHttpInstruction.Builder addInstructionsBuilder() {
            return this.getInstructionsFieldBuilder().addBuilder(MultipartHttpInstruction.getDefaultInstance());
        }

        public MultipartHttpInstruction.Builder addInstructionsBuilder(int index) {
            return this.getInstructionsFieldBuilder().addBuilder(index, MultipartHttpInstruction.getDefaultInstance());
        }

        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.addRepeatedField(field, value);
        }

        /**
         * The message's isInitialized returns true for this type, so this throws only if that ever
         * changes. In practice it behaves like buildPartial.
         */
        public UploadMultipartFileResp build() {
            UploadMultipartFileResp result = this.buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            } else {
                return result;
            }
        }

        /**
         * Passes the list to the message without copying. In plain mode an owned ArrayList is
         * wrapped as unmodifiable and bit 2 is cleared: x &= -3 clears only the value-2 bit, since
         * 2 & -3 = 0. The next change then copies before writing. The file id reference is shared
         * as is, whether String or ByteString.
         */
        public UploadMultipartFileResp buildPartial() {
            UploadMultipartFileResp result = new UploadMultipartFileResp(this);
            result.fileId_ = this.fileId_;
            if (this.instructionsBuilder_ == null) {
                if ((this.bitField0_ & 2) == 2) {
                    this.instructions_ = Collections.unmodifiableList(this.instructions_);
                    this.bitField0_ &= -3;
                }

                result.instructions_ = this.instructions_;
            } else {
                result.instructions_ = this.instructionsBuilder_.build();
            }

            // The message keeps no presence bits of its own, so its bitField0_ is set to 0.
            result.bitField0_ = 0;
            this.onBuilt();
            return result;
        }

        /**
         * Resets the file id to empty. In plain mode the list is replaced by the shared empty list
         * and bit 2 is cleared, so the next add allocates a fresh ArrayList. In nested mode the
         * nested builder is emptied instead.
         */
        public Builder clear() {
            super.clear();
            this.fileId_ = "";
            if (this.instructionsBuilder_ == null) {
                this.instructions_ = Collections.emptyList();
                this.bitField0_ &= -3;
            } else {
                this.instructionsBuilder_.clear();
            }

            return this;
        }

        public Builder clearField(Descriptors.FieldDescriptor field) {
            return (Builder) super.clearField(field);
        }

        /**
         * Restores the default instance's value, the empty string, which writeTo leaves out.
         */
        public Builder clearFileId() {
            this.fileId_ = UploadMultipartFileResp.getDefaultInstance().getFileId();
            this.onChanged();
            return this;
        }

        /**
         * Same reset as the list part of clear, but it also signals a change through onChanged.
         */
        public Builder clearInstructions() {
            if (this.instructionsBuilder_ == null) {
                this.instructions_ = Collections.emptyList();
                this.bitField0_ &= -3;
                this.onChanged();
            } else {
                this.instructionsBuilder_.clear();
            }

            return this;
        }

        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (Builder) super.clearOneof(oneof);
        }

        public Builder clone() {
            return (Builder) super.clone();
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return DownloadFileProto.internal_static_im_file_UploadMultipartFileResp_descriptor;
        }

        /**
         * Same lazy decode as the message getter, caching the String in the builder's own field.
         */
        public String getFileId() {
            Object ref = this.fileId_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                this.fileId_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * Encodes once and caches the bytes. buildPartial then passes this ByteString to the
         * message, which decodes it lazily.
         */
        public ByteString getFileIdBytes() {
            Object ref = this.fileId_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.fileId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Reads from whichever storage mode is active. An index outside 0 to count minus 1 throws
         * from the underlying list or nested builder.
         */
        public MultipartHttpInstruction getInstructions(int index) {
            return this.instructionsBuilder_ == null ? (MultipartHttpInstruction) this.instructions_.get(index) : (MultipartHttpInstruction) this.instructionsBuilder_.getMessage(index);
        }

        /**
         * Forces nested-builder mode. From then on every list method of this builder goes through
         * instructionsBuilder_, and the returned builder edits the element in place.
         */
        public MultipartHttpInstruction.Builder getInstructionsBuilder(int index) {
            return (MultipartHttpInstruction.Builder) this.getInstructionsFieldBuilder().getBuilder(index);
        }

        public List<MultipartHttpInstruction.Builder> getInstructionsBuilderList() {
            return this.getInstructionsFieldBuilder().getBuilderList();
        }

        public int getInstructionsCount() {
            return this.instructionsBuilder_ == null ? this.instructions_.size() : this.instructionsBuilder_.getCount();
        }

        /**
         * In plain mode this returns an unmodifiable view of the current list. A later edit that
         * copies first is not seen by the view, but an in-place edit to an owned list is. Copy the
         * result if a stable snapshot is needed.
         */
        public List<MultipartHttpInstruction> getInstructionsList() {
            return this.instructionsBuilder_ == null ? Collections.unmodifiableList(this.instructions_) : this.instructionsBuilder_.getMessageList();
        }

        public MultipartHttpInstructionOrBuilder getInstructionsOrBuilder(int index) {
            return this.instructionsBuilder_ == null ? (MultipartHttpInstructionOrBuilder) this.instructions_.get(index) : (MultipartHttpInstructionOrBuilder) this.instructionsBuilder_.getMessageOrBuilder(index);
        }

        public List<? extends MultipartHttpInstructionOrBuilder> getInstructionsOrBuilderList() {
            return this.instructionsBuilder_ == null ? Collections.unmodifiableList(this.instructions_) : this.instructionsBuilder_.getMessageOrBuilderList();
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return DownloadFileProto.internal_static_im_file_UploadMultipartFileResp_fieldAccessorTable.ensureFieldAccessorsInitialized(UploadMultipartFileResp.class, UploadMultipartFileResp.Builder.class);
        }

        public final boolean isInitialized() {
            return true;
        }

        /**
         * A non-empty file id in other replaces the current one, and an empty one leaves it
         * unchanged. Instructions from other are appended after the existing ones. For example,
         * [a] merged with [b, c] gives [a, b, c]. When this builder's list is empty it adopts
         * other's list without copying and clears bit 2, so the first later edit copies it.
         */
        public Builder mergeFrom(UploadMultipartFileResp other) {
            if (other == UploadMultipartFileResp.getDefaultInstance()) {
                return this;
            } else {
                if (!other.getFileId().isEmpty()) {
                    this.fileId_ = other.fileId_;
                    this.onChanged();
                }

                if (this.instructionsBuilder_ == null) {
                    if (!other.instructions_.isEmpty()) {
                        if (this.instructions_.isEmpty()) {
                            this.instructions_ = other.instructions_;
                            this.bitField0_ &= -3;
                        } else {
                            this.ensureInstructionsIsMutable();
                            this.instructions_.addAll(other.instructions_);
                        }

                        this.onChanged();
                    }
                } else if (!other.instructions_.isEmpty()) {
                    // In nested mode with nothing added yet, the nested builder is thrown away so
                    // that other's list can be adopted cheaply. It is rebuilt only when
                    // alwaysUseFieldBuilders requires it.
                    if (this.instructionsBuilder_.isEmpty()) {
                        this.instructionsBuilder_.dispose();
                        this.instructionsBuilder_ = null;
                        this.instructions_ = other.instructions_;
                        this.bitField0_ &= -3;
                        this.instructionsBuilder_ = GeneratedMessageV3.alwaysUseFieldBuilders ? this.getInstructionsFieldBuilder() : null;
                    } else {
                        this.instructionsBuilder_.addAllMessages(other.instructions_);
                    }
                }

                // Unknown fields from other are merged in, so unrecognised data survives a round
                // trip through the builder.
                this.mergeUnknownFields(other.unknownFields);
                this.onChanged();
                return this;
            }
        }

        /**
         * Parses a whole message first, then merges it. On a parse error the finally block still
         * merges the partly read message before the error propagates, so the builder keeps the
         * fields that arrived before the failure. unwrapIOException rethrows an underlying
         * IOException when one caused the error.
         */
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            UploadMultipartFileResp parsedMessage = null;

            try {
                parsedMessage = (UploadMultipartFileResp) UploadMultipartFileResp.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (UploadMultipartFileResp) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    this.mergeFrom(parsedMessage);
                }

            }

            return this;
        }

        /**
         * A message of the same type takes the typed merge path. Any other message type goes
         * through the superclass's reflective merge.
         */
        public Builder mergeFrom(Message other) {
            if (other instanceof UploadMultipartFileResp) {
                return this.mergeFrom((UploadMultipartFileResp) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.mergeUnknownFields(unknownFields);
        }

        /**
         * Removes the element at index and moves later elements one place left. In plain mode a
         * shared list is copied before the removal.
         */
        public Builder removeInstructions(int index) {
            if (this.instructionsBuilder_ == null) {
                this.ensureInstructionsIsMutable();
                this.instructions_.remove(index);
                this.onChanged();
            } else {
                this.instructionsBuilder_.remove(index);
            }

            return this;
        }

        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.setField(field, value);
        }

        /**
         * Rejects null. Any other string is stored, including the empty string, which means the
         * field is left out on write.
         */
        public Builder setFileId(String value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.fileId_ = value;
                this.onChanged();
                return this;
            }
        }

        /**
         * checkByteStringIsUtf8 rejects invalid UTF-8 before the value is stored. The bytes stay
         * undecoded until getFileId runs.
         */
        public Builder setFileIdBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                checkByteStringIsUtf8(value);
                this.fileId_ = value;
                this.onChanged();
                return this;
            }
        }

        /**
         * Replaces an existing element, so index must lie in 0 to size minus 1. Null is rejected
         * in plain mode before the list is copied.
         */
        public Builder setInstructions(int index, MultipartHttpInstruction value) {
            if (this.instructionsBuilder_ == null) {
                value.getClass();
                this.ensureInstructionsIsMutable();
                this.instructions_.set(index, value);
                this.onChanged();
            } else {
                this.instructionsBuilder_.setMessage(index, value);
            }

            return this;
        }

        public Builder setInstructions(int index, MultipartHttpInstruction.Builder builderForValue) {
            if (this.instructionsBuilder_ == null) {
                this.ensureInstructionsIsMutable();
                this.instructions_.set(index, builderForValue.build());
                this.onChanged();
            } else {
                this.instructionsBuilder_.setMessage(index, builderForValue.build());
            }

            return this;
        }

        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return (Builder) super.setRepeatedField(field, index, value);
        }

        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.setUnknownFieldsProto3(unknownFields);
        }
    }

    /**
     * Message for one part. Field 1 is a URL string, field 2 a map from header name to header
     * value, and fields 3 and 4 are the pos and size values, both 64-bit signed integers sent as
     * varints.
     */
    public static final class PartUrl extends GeneratedMessageV3 implements PartUrlOrBuilder {

        private static final long serialVersionUID = 0L;
        public static final int URL_FIELD_NUMBER = 1;
        public static final int HEADERS_FIELD_NUMBER = 2;
        public static final int POS_FIELD_NUMBER = 3;
        public static final int SIZE_FIELD_NUMBER = 4;
        private static final PartUrl DEFAULT_INSTANCE = new PartUrl();
        private static final Parser<PartUrl> PARSER = new AbstractParser<PartUrl>() {
            public PartUrl parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new PartUrl(input, extensionRegistry);
            }
        };
        /**
         * Not read or written by the methods below, apart from buildPartial setting it to 0.
         */
        private int bitField0_;
        /**
         * Stays null until a header entry is parsed or a builder supplies a map.
         * internalGetHeaders substitutes an empty map field, so readers never see null.
         */
        private MapField<String, String> headers_;
        /**
         * pos_ and size_ default to 0, and zero values are left out by writeTo and
         * getSerializedSize.
         */
        private long pos_;
        private long size_;
        private volatile Object url_;
        private byte memoizedIsInitialized = -1;

        private PartUrl(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private PartUrl() {
            this.url_ = "";
            this.pos_ = 0L;
            this.size_ = 0L;
        }

        /**
         * Tags handled: 10 is the URL (1 << 3 | 2), 18 one header entry (2 << 3 | 2), 24 pos (3 <<
         * 3 | 0, varint) and 32 size (4 << 3 | 0). As in the outer parser, a repeated scalar keeps
         * its last value.
         */
        private PartUrl(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            extensionRegistry.getClass();
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;
            int mutable_bitField0_ = 0;

            try {
                while (!done) {
                    try {
                        int tag = input.readTag();
                        if (tag != 0) {
                            if (tag == 10) {
                                this.url_ = input.readStringRequireUtf8();
                                continue;
                            }

                            if (tag == 18) {
                                // The first header entry creates the MapField. Each entry is a
                                // small length-delimited message holding a key and a value, read
                                // with the prototype entry's parser. A repeated key overwrites the
                                // earlier value, so entries (k, a) then (k, b) leave k mapped to
                                // b.
                                if ((mutable_bitField0_ & 2) != 2) {
                                    this.headers_ = MapField.newMapField(PartUrl.HeadersDefaultEntryHolder.defaultEntry);
                                    mutable_bitField0_ |= 2;
                                }

                                MapEntry<String, String> headers = input.readMessage(PartUrl.HeadersDefaultEntryHolder.defaultEntry.getParserForType(), extensionRegistry);
                                this.headers_.getMutableMap().put(headers.getKey(), headers.getValue());
                                continue;
                            }

                            if (tag == 24) {
                                // readInt64 reads a varint. A negative pos takes ten bytes on the
                                // wire, while a small positive one takes a single byte.
                                this.pos_ = input.readInt64();
                                continue;
                            }

                            if (tag == 32) {
                                this.size_ = input.readInt64();
                                continue;
                            }

                            if (parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                                continue;
                            }
                        }

                        done = true;
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
                    }
                }
            } finally {
                // Builds unknownFields even when parsing fails, so the partial message on the
                // exception can be used.
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }

        }

        public static PartUrl getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return DownloadFileProto.internal_static_im_file_UploadMultipartFileResp_PartUrl_descriptor;
        }

        /**
         * Substitutes a shared empty map field when no header was ever stored, so every reader can
         * call getMap without a null check.
         */
        private MapField<String, String> internalGetHeaders() {
            return this.headers_ == null ? MapField.emptyMapField(PartUrl.HeadersDefaultEntryHolder.defaultEntry) : this.headers_;
        }

        public static PartUrl.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static PartUrl.Builder newBuilder(PartUrl prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public static PartUrl parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static PartUrl parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static PartUrl parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PartUrl parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PartUrl parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PartUrl parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PartUrl parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static PartUrl parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static PartUrl parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static PartUrl parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static PartUrl parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PartUrl parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Parser<PartUrl> parser() {
            return PARSER;
        }

        /**
         * A null key throws NullPointerException instead of returning false. The same holds for
         * the other keyed header readers.
         */
        public boolean containsHeaders(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                return this.internalGetHeaders().getMap().containsKey(key);
            }
        }

        /**
         * Headers are compared as maps, so the order of entries on the wire does not matter. pos
         * and size are compared as plain long values.
         */
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof PartUrl)) {
                return super.equals(obj);
            } else {
                PartUrl other = (PartUrl) obj;
                boolean result = true;
                result = result && this.getUrl().equals(other.getUrl());
                result = result && this.internalGetHeaders().equals(other.internalGetHeaders());
                result = result && this.getPos() == other.getPos();
                result = result && this.getSize() == other.getSize();
                result = result && this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }

        /**
         * Kept only for compatibility. It returns the same map as getHeadersMap.
         */
        @Deprecated
        public Map<String, String> getHeaders() {
            return this.getHeadersMap();
        }

        public int getHeadersCount() {
            return this.internalGetHeaders().getMap().size();
        }

        public Map<String, String> getHeadersMap() {
            return this.internalGetHeaders().getMap();
        }

        /**
         * Uses containsKey, so a present key returns its stored value. A missing key returns
         * defaultValue, which may be null.
         */
        public String getHeadersOrDefault(String key, String defaultValue) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, String> map = this.internalGetHeaders().getMap();
                return map.containsKey(key) ? (String) map.get(key) : defaultValue;
            }
        }

        /**
         * A missing key throws IllegalArgumentException with no message rather than returning
         * null.
         */
        public String getHeadersOrThrow(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, String> map = this.internalGetHeaders().getMap();
                if (map.containsKey(key)) {
                    return (String) map.get(key);
                } else {
                    throw new IllegalArgumentException();
                }
            }
        }

        public Parser<PartUrl> getParserForType() {
            return PARSER;
        }

        public long getPos() {
            return this.pos_;
        }

        /**
         * Each header costs one length-delimited field 2 record. To measure it, the loop builds a
         * throwaway MapEntry per header. pos and size count only when non-zero, matching writeTo.
         * For example, pos 0 adds nothing, while pos 1 adds one tag byte plus one varint byte.
         */
        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (!this.getUrlBytes().isEmpty()) {
                    size += computeStringSize(1, this.url_);
                }

                for (Map.Entry<String, String> entry : this.internalGetHeaders().getMap().entrySet()) {
                    MapEntry<String, String> headers = PartUrl.HeadersDefaultEntryHolder.defaultEntry.newBuilderForType().setKey(entry.getKey()).setValue(entry.getValue()).build();
                    size += CodedOutputStream.computeMessageSize(2, headers);
                }

                if (this.pos_ != 0L) {
                    size += CodedOutputStream.computeInt64Size(3, this.pos_);
                }

                if (this.size_ != 0L) {
                    size += CodedOutputStream.computeInt64Size(4, this.size_);
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public long getSize() {
            return this.size_;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        /**
         * Same lazy decode and caching as the other string getters. After writeTo or
         * getSerializedSize, url_ holds bytes until this runs again.
         */
        public String getUrl() {
            Object ref = this.url_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                this.url_ = s;
                return s;
            }
        }

        public ByteString getUrlBytes() {
            Object ref = this.url_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.url_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Headers are mixed in only when the map is non-empty. pos and size are always mixed in
         * through Internal.hashLong, which folds the 64-bit value into an int.
         */
        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 779;
                hash = hash * 37 + getDescriptor().hashCode();
                hash = hash * 37 + 1;
                hash = hash * 53 + this.getUrl().hashCode();
                if (!this.internalGetHeaders().getMap().isEmpty()) {
                    hash = hash * 37 + 2;
                    hash = hash * 53 + this.internalGetHeaders().hashCode();
                }

                hash = hash * 37 + 3;
                hash = hash * 53 + Internal.hashLong(this.getPos());
                hash = hash * 37 + 4;
                hash = hash * 53 + Internal.hashLong(this.getSize());
                hash = hash * 29 + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        /**
         * Reflection hook that maps field number 2 to the headers MapField. Any other number
         * throws a RuntimeException naming that number.
         */
        protected MapField internalGetMapField(int number) {
            switch(number) {
                case 2:
                    return this.internalGetHeaders();
                default:
                    throw new RuntimeException("Invalid map field number: " + number);
            }
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return DownloadFileProto.internal_static_im_file_UploadMultipartFileResp_PartUrl_fieldAccessorTable.ensureFieldAccessorsInitialized(PartUrl.class, PartUrl.Builder.class);
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public PartUrl.Builder newBuilderForType() {
            return newBuilder();
        }

        protected PartUrl.Builder newBuilderForType(BuilderParent parent) {
            return new PartUrl.Builder(parent);
        }

        public PartUrl getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public PartUrl.Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new PartUrl.Builder() : (new PartUrl.Builder()).mergeFrom(this);
        }

        /**
         * serializeStringMapTo writes one field 2 record per map entry, and an empty map writes
         * nothing. The field order here must match getSerializedSize.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            if (!this.getUrlBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 1, this.url_);
            }

            GeneratedMessageV3.serializeStringMapTo(output, this.internalGetHeaders(), PartUrl.HeadersDefaultEntryHolder.defaultEntry, 2);
            if (this.pos_ != 0L) {
                output.writeInt64(3, this.pos_);
            }

            if (this.size_ != 0L) {
                output.writeInt64(4, this.size_);
            }

            this.unknownFields.writeTo(output);
        }

        /**
         * Keeps pos, size and url directly. Headers use a MapField created on demand and copied
         * before any change once buildPartial has frozen it.
         */
        public static final class Builder extends GeneratedMessageV3.Builder<PartUrl.Builder> implements PartUrlOrBuilder {

            private int bitField0_;
            private MapField<String, String> headers_;
            private long pos_;
            private long size_;
            private Object url_;

            private Builder() {
                this.url_ = "";
                this.maybeForceBuilderInitialization();
            }

            private Builder(BuilderParent parent) {
                super(parent);
                this.url_ = "";
                this.maybeForceBuilderInitialization();
            }

            public static final Descriptors.Descriptor getDescriptor() {
                return DownloadFileProto.internal_static_im_file_UploadMultipartFileResp_PartUrl_descriptor;
            }

            private MapField<String, String> internalGetHeaders() {
                return this.headers_ == null ? MapField.emptyMapField(PartUrl.HeadersDefaultEntryHolder.defaultEntry) : this.headers_;
            }

            /**
             * Called by every header mutator. It signals a change first, creates the map field if
             * absent, and copies it when the current one is immutable, which is the state
             * buildPartial leaves behind. This keeps an already built PartUrl's headers unchanged
             * when the builder is reused.
             */
            private MapField<String, String> internalGetMutableHeaders() {
                this.onChanged();
                if (this.headers_ == null) {
                    this.headers_ = MapField.newMapField(PartUrl.HeadersDefaultEntryHolder.defaultEntry);
                }

                if (!this.headers_.isMutable()) {
                    this.headers_ = this.headers_.copy();
                }

                return this.headers_;
            }

            private void maybeForceBuilderInitialization() {
                // no repeated message fields, so there are no field builders to create
                if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                }
            }

            /**
             * Goes through the mutable path, so a map shared with a built message is copied before
             * it is emptied, and the built message keeps its headers.
             */
            public PartUrl.Builder clearHeaders() {
                this.internalGetMutableHeaders().getMutableMap().clear();
                return this;
            }

            public PartUrl.Builder clearPos() {
                this.pos_ = 0L;
                this.onChanged();
                return this;
            }

            public PartUrl.Builder clearSize() {
                this.size_ = 0L;
                this.onChanged();
                return this;
            }

            /**
             * Restores the default instance's URL, the empty string, which writeTo leaves out.
             */
            public PartUrl.Builder clearUrl() {
                this.url_ = PartUrl.getDefaultInstance().getUrl();
                this.onChanged();
                return this;
            }

            public boolean containsHeaders(String key) {
                if (key == null) {
                    throw new NullPointerException();
                } else {
                    return this.internalGetHeaders().getMap().containsKey(key);
                }
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return DownloadFileProto.internal_static_im_file_UploadMultipartFileResp_PartUrl_descriptor;
            }

            @Deprecated
            public Map<String, String> getHeaders() {
                return this.getHeadersMap();
            }

            public int getHeadersCount() {
                return this.internalGetHeaders().getMap().size();
            }

            public Map<String, String> getHeadersMap() {
                return this.internalGetHeaders().getMap();
            }

            public String getHeadersOrDefault(String key, String defaultValue) {
                if (key == null) {
                    throw new NullPointerException();
                } else {
                    Map<String, String> map = this.internalGetHeaders().getMap();
                    return map.containsKey(key) ? (String) map.get(key) : defaultValue;
                }
            }

            public String getHeadersOrThrow(String key) {
                if (key == null) {
                    throw new NullPointerException();
                } else {
                    Map<String, String> map = this.internalGetHeaders().getMap();
                    if (map.containsKey(key)) {
                        return (String) map.get(key);
                    } else {
                        throw new IllegalArgumentException();
                    }
                }
            }

            /**
             * Kept only for compatibility. It returns the live mutable map, so writes through it
             * change this builder directly after any needed copy has been made.
             */
            @Deprecated
            public Map<String, String> getMutableHeaders() {
                return this.internalGetMutableHeaders().getMutableMap();
            }

            public long getPos() {
                return this.pos_;
            }

            public long getSize() {
                return this.size_;
            }

            public String getUrl() {
                Object ref = this.url_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    this.url_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getUrlBytes() {
                Object ref = this.url_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.url_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return DownloadFileProto.internal_static_im_file_UploadMultipartFileResp_PartUrl_fieldAccessorTable.ensureFieldAccessorsInitialized(PartUrl.class, PartUrl.Builder.class);
            }

            /**
             * Reflective read hook for field 2. Other numbers throw, as in the message's version.
             */
            protected MapField internalGetMapField(int number) {
                switch(number) {
                    case 2:
                        return this.internalGetHeaders();
                    default:
                        throw new RuntimeException("Invalid map field number: " + number);
                }
            }

            /**
             * Reflective write hook. It returns the mutable map field, creating or copying it the
             * same way the typed mutators do.
             */
            protected MapField internalGetMutableMapField(int number) {
                switch(number) {
                    case 2:
                        return this.internalGetMutableHeaders();
                    default:
                        throw new RuntimeException("Invalid map field number: " + number);
                }
            }

            public final boolean isInitialized() {
                return true;
            }

            /**
             * Copies every entry of values. Keys already present take the value from values.
             */
            public PartUrl.Builder putAllHeaders(Map<String, String> values) {
                this.internalGetMutableHeaders().getMutableMap().putAll(values);
                return this;
            }

            /**
             * Both key and value must be non-null. A repeated key replaces the old value rather
             * than adding a second entry.
             */
            public PartUrl.Builder putHeaders(String key, String value) {
                if (key == null) {
                    throw new NullPointerException();
                } else if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.internalGetMutableHeaders().getMutableMap().put(key, value);
                    return this;
                }
            }

            /**
             * Null keys throw. Removing an absent key changes nothing, though a shared map may
             * still be copied first.
             */
            public PartUrl.Builder removeHeaders(String key) {
                if (key == null) {
                    throw new NullPointerException();
                } else {
                    this.internalGetMutableHeaders().getMutableMap().remove(key);
                    return this;
                }
            }

            /**
             * Accepts any long, including negative values. Zero means the field is left out on
             * write.
             */
            public PartUrl.Builder setPos(long value) {
                this.pos_ = value;
                this.onChanged();
                return this;
            }

            public PartUrl.Builder setSize(long value) {
                this.size_ = value;
                this.onChanged();
                return this;
            }

            public PartUrl.Builder setUrl(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.url_ = value;
                    this.onChanged();
                    return this;
                }
            }

            /**
             * Rejects bytes that are not valid UTF-8 before storing them. They stay undecoded
             * until getUrl runs.
             */
            public PartUrl.Builder setUrlBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    checkByteStringIsUtf8(value);
                    this.url_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public PartUrl.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (PartUrl.Builder) super.addRepeatedField(field, value);
            }

            public PartUrl build() {
                PartUrl result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            /**
             * Gives the headers MapField to the message and freezes it. The builder keeps the same
             * reference, so its next header change copies through internalGetMutableHeaders
             * instead of altering the built message. With no headers set, an empty map field is
             * stored.
             */
            public PartUrl buildPartial() {
                PartUrl result = new PartUrl(this);
                result.url_ = this.url_;
                result.headers_ = this.internalGetHeaders();
                result.headers_.makeImmutable();
                result.pos_ = this.pos_;
                result.size_ = this.size_;
                result.bitField0_ = 0;
                this.onBuilt();
                return result;
            }

            /**
             * Resets the scalars and empties the headers through the mutable path, copying first
             * if the map is shared with a built message.
             */
            public PartUrl.Builder clear() {
                super.clear();
                this.url_ = "";
                this.internalGetMutableHeaders().clear();
                this.pos_ = 0L;
                this.size_ = 0L;
                return this;
            }

            public PartUrl.Builder clearField(Descriptors.FieldDescriptor field) {
                return (PartUrl.Builder) super.clearField(field);
            }

            public PartUrl.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (PartUrl.Builder) super.clearOneof(oneof);
            }

            public PartUrl.Builder clone() {
                return (PartUrl.Builder) super.clone();
            }

            public PartUrl getDefaultInstanceForType() {
                return PartUrl.getDefaultInstance();
            }

            /**
             * A non-empty URL and non-zero pos or size overwrite the current values. Header
             * entries from other are added, replacing values under matching keys and keeping the
             * rest. For example, if this has pos 5 and other has pos 0, pos stays 5. If other has
             * pos 7, pos becomes 7.
             */
            public PartUrl.Builder mergeFrom(PartUrl other) {
                if (other == PartUrl.getDefaultInstance()) {
                    return this;
                } else {
                    if (!other.getUrl().isEmpty()) {
                        this.url_ = other.url_;
                        this.onChanged();
                    }

                    this.internalGetMutableHeaders().mergeFrom(other.internalGetHeaders());
                    if (other.getPos() != 0L) {
                        this.setPos(other.getPos());
                    }

                    if (other.getSize() != 0L) {
                        this.setSize(other.getSize());
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            /**
             * Like the outer builder's stream merge: it parses fully, then merges, and on failure
             * it still merges the fields read before the error is rethrown.
             */
            public PartUrl.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                PartUrl parsedMessage = null;

                try {
                    parsedMessage = (PartUrl) PartUrl.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (PartUrl) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            /**
             * A PartUrl takes the typed merge path, and any other message type falls back to the
             * superclass's reflective merge.
             */
            public PartUrl.Builder mergeFrom(Message other) {
                if (other instanceof PartUrl) {
                    return this.mergeFrom((PartUrl) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public final PartUrl.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (PartUrl.Builder) super.mergeUnknownFields(unknownFields);
            }

            public PartUrl.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (PartUrl.Builder) super.setField(field, value);
            }

            public PartUrl.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (PartUrl.Builder) super.setRepeatedField(field, index, value);
            }

            public final PartUrl.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (PartUrl.Builder) super.setUnknownFieldsProto3(unknownFields);
            }
        }

        /**
         * Holds the prototype entry for the headers map, with a string key and a string value that
         * both default to empty. Nested-class loading creates it on first use of the holder, not
         * when PartUrl loads.
         */
        private static final class HeadersDefaultEntryHolder {

            static final MapEntry<String, String> defaultEntry;

            static {
                defaultEntry = MapEntry.newDefaultInstance(DownloadFileProto.internal_static_im_file_UploadMultipartFileResp_PartUrl_HeadersEntry_descriptor, WireFormat.FieldType.STRING, "", WireFormat.FieldType.STRING, "");
            }
        }
    }

    /**
     * Read-only view shared by PartUrl and its Builder, so callers can read either one without
     * building first.
     */
    public interface PartUrlOrBuilder extends MessageOrBuilder {
        String getUrl();

        ByteString getUrlBytes();

        int getHeadersCount();

        boolean containsHeaders(String key);

        @Deprecated
        Map<String, String> getHeaders();

        Map<String, String> getHeadersMap();

        String getHeadersOrDefault(String key, String defaultValue);

        String getHeadersOrThrow(String key);

        long getPos();

        long getSize();
    }

    /**
     * Message for one instruction: field 1 is a method string and field 2 a repeated list of
     * PartUrl. Parsing, sizing, writing and string caching follow the same scheme as the top-level
     * message.
     */
    public static final class MultipartHttpInstruction extends GeneratedMessageV3 implements MultipartHttpInstructionOrBuilder {

        private static final long serialVersionUID = 0L;
        public static final int METHOD_FIELD_NUMBER = 1;
        public static final int URLS_FIELD_NUMBER = 2;
        private static final MultipartHttpInstruction DEFAULT_INSTANCE = new MultipartHttpInstruction();
        private static final Parser<MultipartHttpInstruction> PARSER = new AbstractParser<MultipartHttpInstruction>() {
            public MultipartHttpInstruction parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new MultipartHttpInstruction(input, extensionRegistry);
            }
        };
        private int bitField0_;
        private volatile Object method_;
        /**
         * Set once, to the shared empty list, an unmodifiable wrapper made during parsing, or the
         * list passed on by a builder.
         */
        private List<PartUrl> urls_;
        private byte memoizedIsInitialized = -1;

        private MultipartHttpInstruction(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private MultipartHttpInstruction() {
            this.method_ = "";
            this.urls_ = Collections.emptyList();
        }

        /**
         * Tag 10 reads the method and tag 18 appends one PartUrl. Other tags go to unknownFields,
         * and the loop stops at tag 0 or at a tag parseUnknownFieldProto3 declines.
         */
        private MultipartHttpInstruction(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            extensionRegistry.getClass();
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;
            int mutable_bitField0_ = 0;

            try {
                while (!done) {
                    try {
                        int tag = input.readTag();
                        if (tag != 0) {
                            if (tag == 10) {
                                this.method_ = input.readStringRequireUtf8();
                                continue;
                            }

                            if (tag == 18) {
                                // The first URL record swaps the shared empty list for a private
                                // ArrayList, and later records append in wire order.
                                if ((mutable_bitField0_ & 2) != 2) {
                                    this.urls_ = new ArrayList<PartUrl>();
                                    mutable_bitField0_ |= 2;
                                }

                                this.urls_.add(input.readMessage(PartUrl.parser(), extensionRegistry));
                                continue;
                            }

                            if (parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                                continue;
                            }
                        }

                        done = true;
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
                    }
                }
            } finally {
                // Runs even when parsing fails, so a partial instruction recovered from the
                // exception has an unmodifiable list.
                if ((mutable_bitField0_ & 2) == 2) {
                    this.urls_ = Collections.unmodifiableList(this.urls_);
                }

                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }

        }

        public static MultipartHttpInstruction getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return DownloadFileProto.internal_static_im_file_UploadMultipartFileResp_MultipartHttpInstruction_descriptor;
        }

        public static MultipartHttpInstruction.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static MultipartHttpInstruction.Builder newBuilder(MultipartHttpInstruction prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public static MultipartHttpInstruction parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static MultipartHttpInstruction parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static MultipartHttpInstruction parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static MultipartHttpInstruction parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static MultipartHttpInstruction parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static MultipartHttpInstruction parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static MultipartHttpInstruction parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static MultipartHttpInstruction parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static MultipartHttpInstruction parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static MultipartHttpInstruction parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static MultipartHttpInstruction parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static MultipartHttpInstruction parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Parser<MultipartHttpInstruction> parser() {
            return PARSER;
        }

        /**
         * Compares the decoded method strings, the URL lists element by element (each by
         * PartUrl.equals), and the unknown fields.
         */
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof MultipartHttpInstruction)) {
                return super.equals(obj);
            } else {
                MultipartHttpInstruction other = (MultipartHttpInstruction) obj;
                boolean result = true;
                result = result && this.getMethod().equals(other.getMethod());
                result = result && this.getUrlsList().equals(other.getUrlsList());
                result = result && this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }

        /**
         * Decodes a cached ByteString once and keeps the String, like the file id getter.
         */
        public String getMethod() {
            Object ref = this.method_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                this.method_ = s;
                return s;
            }
        }

        public ByteString getMethodBytes() {
            Object ref = this.method_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.method_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public Parser<MultipartHttpInstruction> getParserForType() {
            return PARSER;
        }

        /**
         * Memoised like the outer size. An empty method is skipped, and each PartUrl adds one tag
         * byte, a length varint and its own size.
         */
        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (!this.getMethodBytes().isEmpty()) {
                    size += computeStringSize(1, this.method_);
                }

                for (int i = 0; i < this.urls_.size(); ++i) {
                    size += CodedOutputStream.computeMessageSize(2, this.urls_.get(i));
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        public PartUrl getUrls(int index) {
            return (PartUrl) this.urls_.get(index);
        }

        public int getUrlsCount() {
            return this.urls_.size();
        }

        public List<PartUrl> getUrlsList() {
            return this.urls_;
        }

        public PartUrlOrBuilder getUrlsOrBuilder(int index) {
            return (PartUrlOrBuilder) this.urls_.get(index);
        }

        public List<? extends PartUrlOrBuilder> getUrlsOrBuilderList() {
            return this.urls_;
        }

        /**
         * The method string is always mixed in, while the URL list is mixed in only when it is
         * non-empty. The result is cached in memoizedHashCode.
         */
        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 779;
                hash = hash * 37 + getDescriptor().hashCode();
                hash = hash * 37 + 1;
                hash = hash * 53 + this.getMethod().hashCode();
                if (this.getUrlsCount() > 0) {
                    hash = hash * 37 + 2;
                    hash = hash * 53 + this.getUrlsList().hashCode();
                }

                hash = hash * 29 + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return DownloadFileProto.internal_static_im_file_UploadMultipartFileResp_MultipartHttpInstruction_fieldAccessorTable.ensureFieldAccessorsInitialized(MultipartHttpInstruction.class, MultipartHttpInstruction.Builder.class);
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public MultipartHttpInstruction.Builder newBuilderForType() {
            return newBuilder();
        }

        protected MultipartHttpInstruction.Builder newBuilderForType(BuilderParent parent) {
            return new MultipartHttpInstruction.Builder(parent);
        }

        public MultipartHttpInstruction getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public MultipartHttpInstruction.Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new MultipartHttpInstruction.Builder() : (new MultipartHttpInstruction.Builder()).mergeFrom(this);
        }

        /**
         * Writes the method, then each URL record in list order, then unknown fields. The byte
         * total must equal getSerializedSize.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            if (!this.getMethodBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 1, this.method_);
            }

            for (int i = 0; i < this.urls_.size(); ++i) {
                output.writeMessage(2, this.urls_.get(i));
            }

            this.unknownFields.writeTo(output);
        }

        /**
         * Uses the same two storage modes as the top-level Builder: urls_ in plain mode,
         * urlsBuilder_ once a nested builder has been requested, never both at once.
         */
        public static final class Builder extends GeneratedMessageV3.Builder<MultipartHttpInstruction.Builder> implements MultipartHttpInstructionOrBuilder {

            /**
             * Bit 2 set means urls_ is a private ArrayList this builder may change in place. When
             * it is clear, the list must be copied before any change.
             */
            private int bitField0_;
            private Object method_;
            private RepeatedFieldBuilderV3<PartUrl, PartUrl.Builder, PartUrlOrBuilder> urlsBuilder_;
            private List<PartUrl> urls_;

            private Builder() {
                this.method_ = "";
                this.urls_ = Collections.emptyList();
                this.maybeForceBuilderInitialization();
            }

            private Builder(BuilderParent parent) {
                super(parent);
                this.method_ = "";
                this.urls_ = Collections.emptyList();
                this.maybeForceBuilderInitialization();
            }

            /**
             * Copy on write for the URL list. The first change after a build or after adopting
             * another message's list makes a private copy.
             */
            private void ensureUrlsIsMutable() {
                if ((this.bitField0_ & 2) != 2) {
                    this.urls_ = new ArrayList<PartUrl>(this.urls_);
                    this.bitField0_ |= 2;
                }

            }

            public static final Descriptors.Descriptor getDescriptor() {
                return DownloadFileProto.internal_static_im_file_UploadMultipartFileResp_MultipartHttpInstruction_descriptor;
            }

            /**
             * Switches to nested-builder mode on the first call, passing the current list and
             * whether it is owned, then sets urls_ to null.
             */
            private RepeatedFieldBuilderV3<PartUrl, PartUrl.Builder, PartUrlOrBuilder> getUrlsFieldBuilder() {
                if (this.urlsBuilder_ == null) {
                    this.urlsBuilder_ = new RepeatedFieldBuilderV3<PartUrl, PartUrl.Builder, PartUrlOrBuilder>(this.urls_, (this.bitField0_ & 2) == 2, this.getParentForChildren(), this.isClean());
                    this.urls_ = null;
                }

                return this.urlsBuilder_;
            }

            private void maybeForceBuilderInitialization() {
                if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                    this.getUrlsFieldBuilder();
                }
            }

            /**
             * Makes the list private, then appends the values in iteration order. In nested mode
             * the nested builder takes them.
             */
            public MultipartHttpInstruction.Builder addAllUrls(Iterable<? extends PartUrl> values) {
                if (this.urlsBuilder_ == null) {
                    this.ensureUrlsIsMutable();
                    Builder.addAll(values, this.urls_);
                    this.onChanged();
                } else {
                    this.urlsBuilder_.addAllMessages(values);
                }

                return this;
            }

            public MultipartHttpInstruction.Builder addUrls(PartUrl value) {
                if (this.urlsBuilder_ == null) {
                    // Rejects a null value with NullPointerException before the list is copied or
                    // changed.
                    value.getClass();
                    this.ensureUrlsIsMutable();
                    this.urls_.add(value);
                    this.onChanged();
                } else {
                    this.urlsBuilder_.addMessage(value);
                }

                return this;
            }

            public MultipartHttpInstruction.Builder addUrls(int index, PartUrl value) {
                if (this.urlsBuilder_ == null) {
                    value.getClass();
                    this.ensureUrlsIsMutable();
                    this.urls_.add(index, value);
                    this.onChanged();
                } else {
                    this.urlsBuilder_.addMessage(index, value);
                }

                return this;
            }

            /**
             * Builds builderForValue at once, so later edits to it do not affect the stored
             * PartUrl.
             */
            public MultipartHttpInstruction.Builder addUrls(PartUrl.Builder builderForValue) {
                if (this.urlsBuilder_ == null) {
                    this.ensureUrlsIsMutable();
                    this.urls_.add(builderForValue.build());
                    this.onChanged();
                } else {
                    this.urlsBuilder_.addMessage(builderForValue.build());
                }

                return this;
            }

            public MultipartHttpInstruction.Builder addUrls(int index, PartUrl.Builder builderForValue) {
                if (this.urlsBuilder_ == null) {
                    this.ensureUrlsIsMutable();
                    this.urls_.add(index, builderForValue.build());
                    this.onChanged();
                } else {
                    this.urlsBuilder_.addMessage(index, builderForValue.build());
                }

                return this;
            }

            /**
             * Forces nested-builder mode and appends a builder seeded with the default PartUrl.
             * Edits to it appear in later builds.
             */
            public PartUrl.Builder addUrlsBuilder() {
                return (PartUrl.Builder) this.getUrlsFieldBuilder().addBuilder(PartUrl.getDefaultInstance());
            }

            public PartUrl.Builder addUrlsBuilder(int index) {
                return (PartUrl.Builder) this.getUrlsFieldBuilder().addBuilder(index, PartUrl.getDefaultInstance());
            }

            public MultipartHttpInstruction.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (MultipartHttpInstruction.Builder) super.addRepeatedField(field, value);
            }

            public MultipartHttpInstruction build() {
                MultipartHttpInstruction result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            /**
             * Wraps an owned list as unmodifiable and clears bit 2 before passing it on, so the
             * next edit copies. In nested mode the nested builder builds the list.
             */
            public MultipartHttpInstruction buildPartial() {
                MultipartHttpInstruction result = new MultipartHttpInstruction(this);
                result.method_ = this.method_;
                if (this.urlsBuilder_ == null) {
                    if ((this.bitField0_ & 2) == 2) {
                        this.urls_ = Collections.unmodifiableList(this.urls_);
                        this.bitField0_ &= -3;
                    }

                    result.urls_ = this.urls_;
                } else {
                    result.urls_ = this.urlsBuilder_.build();
                }

                result.bitField0_ = 0;
                this.onBuilt();
                return result;
            }

            /**
             * Resets the method to empty. The URL list is replaced by the shared empty list in
             * plain mode, or emptied in nested mode.
             */
            public MultipartHttpInstruction.Builder clear() {
                super.clear();
                this.method_ = "";
                if (this.urlsBuilder_ == null) {
                    this.urls_ = Collections.emptyList();
                    this.bitField0_ &= -3;
                } else {
                    this.urlsBuilder_.clear();
                }

                return this;
            }

            public MultipartHttpInstruction.Builder clearField(Descriptors.FieldDescriptor field) {
                return (MultipartHttpInstruction.Builder) super.clearField(field);
            }

            /**
             * Restores the default method, the empty string, which writeTo leaves out.
             */
            public MultipartHttpInstruction.Builder clearMethod() {
                this.method_ = MultipartHttpInstruction.getDefaultInstance().getMethod();
                this.onChanged();
                return this;
            }

            public MultipartHttpInstruction.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (MultipartHttpInstruction.Builder) super.clearOneof(oneof);
            }

            public MultipartHttpInstruction.Builder clearUrls() {
                if (this.urlsBuilder_ == null) {
                    this.urls_ = Collections.emptyList();
                    this.bitField0_ &= -3;
                    this.onChanged();
                } else {
                    this.urlsBuilder_.clear();
                }

                return this;
            }

            public MultipartHttpInstruction.Builder clone() {
                return (MultipartHttpInstruction.Builder) super.clone();
            }

            public MultipartHttpInstruction getDefaultInstanceForType() {
                return MultipartHttpInstruction.getDefaultInstance();
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return DownloadFileProto.internal_static_im_file_UploadMultipartFileResp_MultipartHttpInstruction_descriptor;
            }

            public String getMethod() {
                Object ref = this.method_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    this.method_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getMethodBytes() {
                Object ref = this.method_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.method_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public PartUrl getUrls(int index) {
                return this.urlsBuilder_ == null ? (PartUrl) this.urls_.get(index) : (PartUrl) this.urlsBuilder_.getMessage(index);
            }

            public PartUrl.Builder getUrlsBuilder(int index) {
                return (PartUrl.Builder) this.getUrlsFieldBuilder().getBuilder(index);
            }

            public List<PartUrl.Builder> getUrlsBuilderList() {
                return this.getUrlsFieldBuilder().getBuilderList();
            }

            public int getUrlsCount() {
                return this.urlsBuilder_ == null ? this.urls_.size() : this.urlsBuilder_.getCount();
            }

            /**
             * In plain mode this returns an unmodifiable view of the current list, which does not
             * follow edits that copy first.
             */
            public List<PartUrl> getUrlsList() {
                return this.urlsBuilder_ == null ? Collections.unmodifiableList(this.urls_) : this.urlsBuilder_.getMessageList();
            }

            public PartUrlOrBuilder getUrlsOrBuilder(int index) {
                return this.urlsBuilder_ == null ? (PartUrlOrBuilder) this.urls_.get(index) : (PartUrlOrBuilder) this.urlsBuilder_.getMessageOrBuilder(index);
            }

            /**
             * Makes the same choice as getUrlsList, with the mode test written the other way
             * round.
             */
            public List<? extends PartUrlOrBuilder> getUrlsOrBuilderList() {
                return this.urlsBuilder_ != null ? this.urlsBuilder_.getMessageOrBuilderList() : Collections.unmodifiableList(this.urls_);
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return DownloadFileProto.internal_static_im_file_UploadMultipartFileResp_MultipartHttpInstruction_fieldAccessorTable.ensureFieldAccessorsInitialized(MultipartHttpInstruction.class, MultipartHttpInstruction.Builder.class);
            }

            public final boolean isInitialized() {
                return true;
            }

            /**
             * A non-empty method overwrites the current one, and URLs from other are appended. An
             * empty local list adopts other's list without copying, with bit 2 cleared so the
             * first later edit copies it. For example, [p] merged with [q] gives [p, q].
             */
            public MultipartHttpInstruction.Builder mergeFrom(MultipartHttpInstruction other) {
                if (other == MultipartHttpInstruction.getDefaultInstance()) {
                    return this;
                } else {
                    if (!other.getMethod().isEmpty()) {
                        this.method_ = other.method_;
                        this.onChanged();
                    }

                    if (this.urlsBuilder_ == null) {
                        if (!other.urls_.isEmpty()) {
                            if (this.urls_.isEmpty()) {
                                this.urls_ = other.urls_;
                                this.bitField0_ &= -3;
                            } else {
                                this.ensureUrlsIsMutable();
                                this.urls_.addAll(other.urls_);
                            }

                            this.onChanged();
                        }
                    } else if (!other.urls_.isEmpty()) {
                        // In nested mode with nothing added yet, the nested builder is thrown away
                        // so that other's list can be adopted without copying.
                        if (this.urlsBuilder_.isEmpty()) {
                            this.urlsBuilder_.dispose();
                            this.urlsBuilder_ = null;
                            this.urls_ = other.urls_;
                            this.bitField0_ &= -3;
                            this.urlsBuilder_ = GeneratedMessageV3.alwaysUseFieldBuilders ? this.getUrlsFieldBuilder() : null;
                        } else {
                            this.urlsBuilder_.addAllMessages(other.urls_);
                        }
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            /**
             * Merges whatever was parsed, even when parsing fails part-way, before rethrowing the
             * error.
             */
            public MultipartHttpInstruction.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                MultipartHttpInstruction parsedMessage = null;

                try {
                    parsedMessage = (MultipartHttpInstruction) MultipartHttpInstruction.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (MultipartHttpInstruction) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public MultipartHttpInstruction.Builder mergeFrom(Message other) {
                if (other instanceof MultipartHttpInstruction) {
                    return this.mergeFrom((MultipartHttpInstruction) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public final MultipartHttpInstruction.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (MultipartHttpInstruction.Builder) super.mergeUnknownFields(unknownFields);
            }

            /**
             * Removes the element at index and moves later elements one place left. A shared list
             * is copied first in plain mode.
             */
            public MultipartHttpInstruction.Builder removeUrls(int index) {
                if (this.urlsBuilder_ == null) {
                    this.ensureUrlsIsMutable();
                    this.urls_.remove(index);
                    this.onChanged();
                } else {
                    this.urlsBuilder_.remove(index);
                }

                return this;
            }

            public MultipartHttpInstruction.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (MultipartHttpInstruction.Builder) super.setField(field, value);
            }

            /**
             * Stores the method as given. Nothing here checks it against a fixed set of values,
             * and an empty string is left out on write.
             */
            public MultipartHttpInstruction.Builder setMethod(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.method_ = value;
                    this.onChanged();
                    return this;
                }
            }

            /**
             * Rejects bytes that are not valid UTF-8 before storing them. They are decoded only
             * when getMethod runs.
             */
            public MultipartHttpInstruction.Builder setMethodBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    checkByteStringIsUtf8(value);
                    this.method_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public MultipartHttpInstruction.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (MultipartHttpInstruction.Builder) super.setRepeatedField(field, index, value);
            }

            /**
             * Replaces an existing URL, so index must lie in 0 to size minus 1. A null value
             * throws before any copy.
             */
            public MultipartHttpInstruction.Builder setUrls(int index, PartUrl value) {
                if (this.urlsBuilder_ == null) {
                    value.getClass();
                    this.ensureUrlsIsMutable();
                    this.urls_.set(index, value);
                    this.onChanged();
                } else {
                    this.urlsBuilder_.setMessage(index, value);
                }

                return this;
            }

            public MultipartHttpInstruction.Builder setUrls(int index, PartUrl.Builder builderForValue) {
                if (this.urlsBuilder_ == null) {
                    this.ensureUrlsIsMutable();
                    this.urls_.set(index, builderForValue.build());
                    this.onChanged();
                } else {
                    this.urlsBuilder_.setMessage(index, builderForValue.build());
                }

                return this;
            }

            public final MultipartHttpInstruction.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (MultipartHttpInstruction.Builder) super.setUnknownFieldsProto3(unknownFields);
            }
        }
    }

    /**
     * Read-only view shared by MultipartHttpInstruction and its Builder. The top-level builder
     * uses it for getInstructionsOrBuilder in either storage mode.
     */
    public interface MultipartHttpInstructionOrBuilder extends MessageOrBuilder {
        String getMethod();

        ByteString getMethodBytes();

        List<PartUrl> getUrlsList();

        PartUrl getUrls(int index);

        int getUrlsCount();

        List<? extends PartUrlOrBuilder> getUrlsOrBuilderList();

        PartUrlOrBuilder getUrlsOrBuilder(int index);
    }
}
