/*
 * Holds a read-only protocol buffer message that reports a finished message export: a task state
 * enum, a single file, a list of files, two record counts and a task id string, with a nested
 * Builder for assembling one. Bytes come in through the static parseFrom and parseDelimitedFrom
 * methods, which all route to PARSER and from there to the private stream constructor that decodes
 * tag by tag. writeTo and getSerializedSize go the other way and must agree on which fields they
 * skip. The Builder holds the file and the files either as plain values or, once a nested builder
 * is requested, inside field builders, and buildPartial copies whichever form is live into a new
 * message. Size, hash and initialization results are cached on the message after the first call.
 */
package im.notif;

import com.google.protobuf.AbstractMessageLite;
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
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import im.FileInfo;
import im.FileInfoOrBuilder;
import im.GlobalEnums;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Values default to zero, empty or absent, and the getters do not return null: getFile falls back
 * to FileInfo's default instance, so hasFile is the only way to tell an absent file from an empty
 * one.
 */
public final class MessageExportCompletedNotif
        extends GeneratedMessageV3
        implements MessageExportCompletedNotifOrBuilder {
    /**
     * Field numbers from the schema. Each one appears in the wire tag as the number shifted left
     * by three, plus the wire type. For example, field 5 as a varint gives 5 << 3 | 0 = 40, which
     * is the case the parser matches.
     */
    public static final int ACTUAL_RECORD_COUNT_FIELD_NUMBER = 5;
    public static final int FILES_FIELD_NUMBER = 3;
    public static final int FILE_FIELD_NUMBER = 2;
    public static final int RECORD_COUNT_FIELD_NUMBER = 4;
    public static final int TASK_ID_FIELD_NUMBER = 6;
    public static final int TASK_STATE_FIELD_NUMBER = 1;
    private static final long serialVersionUID = 0L;
    /**
     * Shared empty message built by the no-argument constructor. getDefaultInstance, newBuilder
     * and toBuilder use it, and Builder.mergeFrom treats it by identity as a no-op.
     */
    private static final MessageExportCompletedNotif DEFAULT_INSTANCE = new MessageExportCompletedNotif();
    /**
     * Every parseFrom overload and Builder.mergeFrom(CodedInputStream) ends here; parsePartialFrom
     * runs the stream constructor, and the initialization check the base parser then applies
     * always passes for this type.
     */
    private static final Parser<MessageExportCompletedNotif> PARSER = new AbstractParser<MessageExportCompletedNotif>() {
        @Override
        public MessageExportCompletedNotif parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new MessageExportCompletedNotif(input, extensionRegistry);
        }
    };
    private int actualRecordCount_;
    private int bitField0_;
    private FileInfo file_;
    /**
     * Once construction ends this is either the shared empty list or a read-only list, so the list
     * getters can hand it out directly.
     */
    private List<FileInfo> files_;
    private int recordCount_;
    /**
     * Raw enum number, kept as an int so that values with no constant survive a parse and
     * reserialize; getTaskState maps them to UNRECOGNIZED.
     */
    private int taskState_;

    /**
     * Holds either a String or a UTF-8 ByteString. getTaskId and getTaskIdBytes convert on demand
     * and cache the converted form here; the field is volatile so another thread sees the swapped
     * reference.
     */
    private volatile Object taskId_;

    /**
     * -1 means not yet computed and 1 means initialized; isInitialized fills it in on the first
     * call.
     */
    private byte memoizedIsInitialized = -1;

    /**
     * Used by Builder.buildPartial, which then copies each field in directly.
     */
    private MessageExportCompletedNotif(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Sets the proto3 defaults; file_ stays null, which means absent.
     */
    private MessageExportCompletedNotif() {
        this.taskState_ = 0;
        this.files_ = Collections.emptyList();
        this.recordCount_ = 0;
        this.actualRecordCount_ = 0;
        this.taskId_ = "";
    }

    /**
     * Decodes fields until tag 0 or until the unknown-field handler signals a stop. A field seen
     * twice keeps the last scalar value, appends to files, and merges into the existing file.
     */
    private MessageExportCompletedNotif(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected before any bytes are read.
        if (extensionRegistry == null) throw new NullPointerException();
        UnknownFieldSet.Builder unknownFieldBuilder = UnknownFieldSet.newBuilder();
        // Local bit 0x4 records that files_ has been replaced by a fresh ArrayList during this
        // parse.
        int mutable_bitField0_ = 0;
        boolean done = false;
        try {
            while (!done) {
                FileInfo.Builder fileInfo;
                int tag = input.readTag();
                switch (tag) {
                    // Unrecognized tags are kept in unknownFieldBuilder so that writeTo emits them
                    // again; a false return from the handler ends the loop.
                    default:
                        if (parseUnknownFieldProto3(input, unknownFieldBuilder, extensionRegistry, tag))
                            break;
                        done = true;
                        break;
                    // readTag returns 0 at the end of input.
                    case 0:
                        done = true;
                        break;
                    // Tag 8 is field 1 as a varint (1 << 3 | 0); readEnum accepts any number,
                    // including ones without a constant.
                    case 8:
                        this.taskState_ = input.readEnum();
                        break;
                    // Tag 18 is field 2, length-delimited (2 << 3 | 2).
                    case 18:
                        fileInfo = null;
                        // When field 2 appears more than once, the earlier value becomes a builder
                        // so the new one is merged into it instead of replacing it.
                        if (this.file_ != null) fileInfo = this.file_.toBuilder();
                        this.file_ = input.<FileInfo>readMessage(FileInfo.parser(), extensionRegistry);
                        if (fileInfo != null) {
                            fileInfo.mergeFrom(this.file_);
                            this.file_ = fileInfo.buildPartial();
                        }
                        break;
                    // Tag 26 is field 3; each occurrence adds one element.
                    case 26:
                        // The first element swaps the shared empty list for a private ArrayList;
                        // later elements reuse that list.
                        if ((mutable_bitField0_ & 0x4) != 4) {
                            this.files_ = new ArrayList<>();
                            mutable_bitField0_ |= 0x4;
                        }
                        this.files_.add(input.<FileInfo>readMessage(FileInfo.parser(), extensionRegistry));
                        break;
                    // Tags 32 and 40 are fields 4 and 5 as varints; a repeated occurrence
                    // overwrites the earlier value.
                    case 32:
                        this.recordCount_ = input.readInt32();
                        break;
                    case 40:
                        this.actualRecordCount_ = input.readInt32();
                        break;
                    // Tag 50 is field 6, length-delimited; bytes that are not valid UTF-8 make the
                    // read throw.
                    case 50:
                        this.taskId_ = input.readStringRequireUtf8();
                        break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly filled message travels on the exception, so Builder.mergeFrom can still
            // merge what was read.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Other I/O failures are wrapped so callers see one exception type, again carrying the
            // partial message.
            throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so even a partial message ends with a
            // read-only files list and its unknown fields attached.
            if ((mutable_bitField0_ & 0x4) == 4) this.files_ = Collections.unmodifiableList(this.files_);
            this.unknownFields = unknownFieldBuilder.build();
            makeExtensionsImmutable();
        }
    }

    /**
     * Each parseFrom overload hands its input to PARSER; malformed input raises
     * InvalidProtocolBufferException instead of returning a partial message.
     */
    public static MessageExportCompletedNotif parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (MessageExportCompletedNotif) PARSER.parseFrom(data);
    }

    public static MessageExportCompletedNotif parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (MessageExportCompletedNotif) PARSER.parseFrom(data, extensionRegistry);
    }

    public static Parser<MessageExportCompletedNotif> parser() {
        return PARSER;
    }

    public static MessageExportCompletedNotif getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Starts from an empty builder and merges prototype in, so only prototype's non-default fields
     * are set.
     */
    public static Builder newBuilder(MessageExportCompletedNotif prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Reads a varint length prefix and then that many bytes, so several messages can share one
     * stream.
     */
    public static MessageExportCompletedNotif parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.<MessageExportCompletedNotif>parseDelimitedWithIOException(PARSER, input);
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return DescriptorTables.internal_static_im_notif_MessageExportCompletedNotif_descriptor;
    }

    public static MessageExportCompletedNotif parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (MessageExportCompletedNotif) PARSER.parseFrom(data);
    }

    public static MessageExportCompletedNotif parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (MessageExportCompletedNotif) PARSER.parseFrom(data, extensionRegistry);
    }

    public static MessageExportCompletedNotif parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (MessageExportCompletedNotif) PARSER.parseFrom(data);
    }

    public static MessageExportCompletedNotif parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.<MessageExportCompletedNotif>parseWithIOException(PARSER, input);
    }

    public static MessageExportCompletedNotif parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (MessageExportCompletedNotif) PARSER.parseFrom(data, extensionRegistry);
    }

    public static MessageExportCompletedNotif parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.<MessageExportCompletedNotif>parseWithIOException(PARSER, input);
    }

    public static MessageExportCompletedNotif parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.<MessageExportCompletedNotif>parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static MessageExportCompletedNotif parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.<MessageExportCompletedNotif>parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static MessageExportCompletedNotif parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.<MessageExportCompletedNotif>parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public int getActualRecordCount() {
        return this.actualRecordCount_;
    }

    public FileInfo getFile() {
        return (this.file_ == null) ? FileInfo.getDefaultInstance() : this.file_;
    }

    /**
     * A built message has no separate builder view, so the message itself serves as the read-only
     * view.
     */
    public FileInfoOrBuilder getFileOrBuilder() {
        return getFile();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getFilesCount() - 1.
     */
    public FileInfo getFiles(int index) {
        return this.files_.get(index);
    }

    public int getFilesCount() {
        return this.files_.size();
    }

    /**
     * Returns the stored list itself; because it is read-only, callers cannot change the message
     * through it.
     */
    public List<FileInfo> getFilesList() {
        return this.files_;
    }

    public FileInfoOrBuilder getFilesOrBuilder(int index) {
        return this.files_.get(index);
    }

    public List<? extends FileInfoOrBuilder> getFilesOrBuilderList() {
        return this.files_;
    }

    public MessageExportCompletedNotif getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public Parser<MessageExportCompletedNotif> getParserForType() {
        return PARSER;
    }

    public int getRecordCount() {
        return this.recordCount_;
    }

    /**
     * Computes the encoded length once and caches it in memoizedSize, where -1 means not yet
     * computed; this cache holds because the fields do not change after construction. Each field
     * is counted under the same condition writeTo uses to write it. If either method changes, the
     * other must change with it, or the length prefix written for this message inside another will
     * be wrong.
     */
    public int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) return size;
        size = 0;
        // Field 1 is left out when it equals AsyncTaskState.PROCESSING's number, matching writeTo.
        if (this.taskState_ != GlobalEnums.AsyncTaskState.PROCESSING.getNumber())
            size += CodedOutputStream.computeEnumSize(1, this.taskState_);
        // A present file is counted even if every field inside it is default, since its presence
        // is itself part of the data.
        if (this.file_ != null) size += CodedOutputStream.computeMessageSize(2, getFile());
        // Each element costs its own tag plus a length prefix; an empty list adds nothing.
        for (int i = 0; i < this.files_.size(); i++)
            size += CodedOutputStream.computeMessageSize(3, this.files_.get(i));
        if (this.recordCount_ != 0) size += CodedOutputStream.computeInt32Size(4, this.recordCount_);
        if (this.actualRecordCount_ != 0) size += CodedOutputStream.computeInt32Size(5, this.actualRecordCount_);
        // Going through getTaskIdBytes caches the UTF-8 form in taskId_, so computeStringSize and
        // a later writeTo reuse it instead of encoding again.
        if (!getTaskIdBytes().isEmpty())
            size += GeneratedMessageV3.computeStringSize(6, this.taskId_);
        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
    }

    /**
     * Returns the cached String if there is one; otherwise it decodes the UTF-8 bytes once and
     * swaps the String into taskId_ for later calls.
     */
    public String getTaskId() {
        Object ref = this.taskId_;
        if (ref instanceof String) return (String) ref;
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        this.taskId_ = s;
        return s;
    }

    /**
     * Mirror of getTaskId: encodes a String to UTF-8 once and caches the ByteString.
     */
    public ByteString getTaskIdBytes() {
        Object ref = this.taskId_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.taskId_ = b;
            return b;
        }
        return (ByteString) ref;
    }

    /**
     * valueOf returns null for a number with no constant, and that case is reported as
     * UNRECOGNIZED; getTaskStateValue still gives the raw number.
     */
    public GlobalEnums.AsyncTaskState getTaskState() {
        GlobalEnums.AsyncTaskState result = GlobalEnums.AsyncTaskState.valueOf(this.taskState_);
        return (result == null) ? GlobalEnums.AsyncTaskState.UNRECOGNIZED : result;
    }

    public int getTaskStateValue() {
        return this.taskState_;
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    public boolean hasFile() {
        return (this.file_ != null);
    }

    /**
     * Compares field by field on the raw enum number, so two messages with the same unrecognized
     * number are equal. file is compared only when both have one, and the unknown fields must
     * match too. An object of another type falls back to the superclass comparison.
     */
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof MessageExportCompletedNotif)) return super.equals(obj);
        MessageExportCompletedNotif other = (MessageExportCompletedNotif) obj;
        boolean result = true;
        result = result && this.taskState_ == other.taskState_;
        result = result && (hasFile() == other.hasFile());
        if (hasFile()) result = result && getFile().equals(other.getFile());
        result = result && getFilesList().equals(other.getFilesList());
        result = result && getRecordCount() == other.getRecordCount();
        result = result && getActualRecordCount() == other.getActualRecordCount();
        result = result && getTaskId().equals(other.getTaskId());
        result = result && this.unknownFields.equals(other.unknownFields);
        return result;
    }

    /**
     * Mixes the descriptor with each field's number and value, and caches the result in
     * memoizedHashCode. Fields 2 and 3 contribute only when present or non-empty, while fields 1,
     * 4, 5 and 6 always contribute, even at their defaults. A result of 0 looks the same as "not
     * cached", so it is recomputed on every call.
     */
    public int hashCode() {
        if (this.memoizedHashCode != 0) return this.memoizedHashCode;
        int hash = 41;
        hash = 19 * hash + getDescriptor().hashCode();
        hash = 37 * hash + 1;
        hash = 53 * hash + this.taskState_;
        if (hasFile()) {
            hash = 37 * hash + 2;
            hash = 53 * hash + getFile().hashCode();
        }
        if (getFilesCount() > 0) {
            hash = 37 * hash + 3;
            hash = 53 * hash + getFilesList().hashCode();
        }
        hash = 37 * hash + 4;
        hash = 53 * hash + getRecordCount();
        hash = 37 * hash + 5;
        hash = 53 * hash + getActualRecordCount();
        hash = 37 * hash + 6;
        hash = 53 * hash + getTaskId().hashCode();
        hash = 29 * hash + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
    }

    /**
     * Binds reflective field access to this class and its Builder; the table sets up its accessors
     * on first use.
     */
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return DescriptorTables.internal_static_im_notif_MessageExportCompletedNotif_fieldAccessorTable.ensureFieldAccessorsInitialized(MessageExportCompletedNotif.class, Builder.class);
    }

    /**
     * No field is required, so the check always succeeds; the cache only saves the branch on
     * repeat calls.
     */
    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;
        this.memoizedIsInitialized = 1;
        return true;
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Used when this message is nested inside another builder, so that changes reach the parent.
     */
    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new Builder(parent);
    }

    /**
     * The shared default gets a fresh builder without a merge, since merging it would change
     * nothing.
     */
    public Builder toBuilder() {
        return (this == DEFAULT_INSTANCE) ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * Writes fields in ascending number order, skips the same ones getSerializedSize skips, and
     * ends with any unknown fields kept from parsing. For example, a state number other than
     * PROCESSING's, one entry in files and recordCount_ of 7 give tag 8 with the state, then tag
     * 26 with the file's length and bytes, then tag 32 followed by 7.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        if (this.taskState_ != GlobalEnums.AsyncTaskState.PROCESSING.getNumber())
            output.writeEnum(1, this.taskState_);
        if (this.file_ != null) output.writeMessage(2, getFile());
        for (int i = 0; i < this.files_.size(); i++)
            output.writeMessage(3, this.files_.get(i));
        if (this.recordCount_ != 0) output.writeInt32(4, this.recordCount_);
        if (this.actualRecordCount_ != 0) output.writeInt32(5, this.actualRecordCount_);
        if (!getTaskIdBytes().isEmpty())
            GeneratedMessageV3.writeString(output, 6, this.taskId_);
        this.unknownFields.writeTo(output);
    }

    /**
     * Mutable counterpart of the message. The file lives either in file_ or, after
     * getFileFieldBuilder runs, inside fileBuilder_; the files list likewise lives in files_ or in
     * filesBuilder_, and every accessor checks which form is live. Setters call onChanged so that
     * a parent builder knows to rebuild.
     */
    public static final class Builder
            extends GeneratedMessageV3.Builder<Builder>
            implements MessageExportCompletedNotifOrBuilder {
        private int actualRecordCount_;
        /**
         * Bit 0x4 set means files_ is a private ArrayList this builder may change; clear means the
         * list may be shared or read-only and must be copied first.
         */
        private int bitField0_;
        private SingleFieldBuilderV3<FileInfo, FileInfo.Builder, FileInfoOrBuilder> fileBuilder_;
        private FileInfo file_;
        private RepeatedFieldBuilderV3<FileInfo, FileInfo.Builder, FileInfoOrBuilder> filesBuilder_;
        private List<FileInfo> files_;
        private int recordCount_;
        private int taskState_;
        /**
         * Holds a String or a ByteString, converted and cached in the same way as the message's
         * field.
         */
        private Object taskId_;

        private Builder() {
            this.taskState_ = 0;
            this.file_ = null;
            this.files_ = Collections.emptyList();
            this.taskId_ = "";
            maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.taskState_ = 0;
            this.file_ = null;
            this.files_ = Collections.emptyList();
            this.taskId_ = "";
            maybeForceBuilderInitialization();
        }

        /**
         * Copies the current list into a new ArrayList before the first change, so a list shared
         * with a built message or another builder is not altered.
         */
        private void ensureFilesIsMutable() {
            if ((this.bitField0_ & 0x4) != 4) {
                this.files_ = new ArrayList<>(this.files_);
                this.bitField0_ |= 0x4;
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return DescriptorTables.internal_static_im_notif_MessageExportCompletedNotif_descriptor;
        }

        /**
         * Seeds a field builder with the current file on the first call and nulls file_, so from
         * then on fileBuilder_ is the only holder of the value.
         */
        private SingleFieldBuilderV3<FileInfo, FileInfo.Builder, FileInfoOrBuilder> getFileFieldBuilder() {
            if (this.fileBuilder_ == null) {
                this.fileBuilder_ = new SingleFieldBuilderV3<>(getFile(), getParentForChildren(), isClean());
                this.file_ = null;
            }
            return this.fileBuilder_;
        }

        /**
         * Hands the list to a repeated field builder, together with whether this builder owns it,
         * then nulls files_; from then on the other methods skip their plain-list branches.
         */
        private RepeatedFieldBuilderV3<FileInfo, FileInfo.Builder, FileInfoOrBuilder> getFilesFieldBuilder() {
            if (this.filesBuilder_ == null) {
                this.filesBuilder_ = new RepeatedFieldBuilderV3<>(this.files_, ((this.bitField0_ & 0x4) == 4), getParentForChildren(), isClean());
                this.files_ = null;
            }
            return this.filesBuilder_;
        }

        /**
         * When the library's alwaysUseFieldBuilders flag is set, the files field builder is
         * created at construction, so the plain-list branches are skipped from the start.
         */
        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) getFilesFieldBuilder();
        }

        /**
         * Appends every element in order, copying the list first if it is shared.
         */
        public Builder addAllFiles(Iterable<? extends FileInfo> values) {
            if (this.filesBuilder_ == null) {
                ensureFilesIsMutable();
                AbstractMessageLite.Builder.addAll(values, this.files_);
                onChanged();
            } else {
                this.filesBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * In the plain-list branch, a null value throws before the list is copied or changed, so
         * the failed call leaves the builder as it was.
         */
        public Builder addFiles(FileInfo value) {
            if (this.filesBuilder_ == null) {
                if (value == null) throw new NullPointerException();
                ensureFilesIsMutable();
                this.files_.add(value);
                onChanged();
            } else {
                this.filesBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * Appends an empty FileInfo and returns its builder; edits made through that builder show
         * up in this builder's files. The call also moves list storage into the field builder.
         */
        public FileInfo.Builder addFilesBuilder() {
            return getFilesFieldBuilder().addBuilder(FileInfo.getDefaultInstance());
        }

        public Builder clearActualRecordCount() {
            this.actualRecordCount_ = 0;
            onChanged();
            return this;
        }

        /**
         * Sets file back to absent. In field-builder mode the field builder itself is dropped, so
         * a later getFileBuilder starts from a new one.
         */
        public Builder clearFile() {
            if (this.fileBuilder_ == null) {
                this.file_ = null;
                onChanged();
            } else {
                this.file_ = null;
                this.fileBuilder_ = null;
            }
            return this;
        }

        /**
         * Resets to the shared empty list and clears the ownership bit, so the next add copies the
         * list into a new ArrayList.
         */
        public Builder clearFiles() {
            if (this.filesBuilder_ == null) {
                this.files_ = Collections.emptyList();
                this.bitField0_ &= 0xFFFFFFFB;
                onChanged();
            } else {
                this.filesBuilder_.clear();
            }
            return this;
        }

        public Builder clearRecordCount() {
            this.recordCount_ = 0;
            onChanged();
            return this;
        }

        /**
         * Resets the id to the default instance's value.
         */
        public Builder clearTaskId() {
            this.taskId_ = MessageExportCompletedNotif.getDefaultInstance().getTaskId();
            onChanged();
            return this;
        }

        public Builder clearTaskState() {
            this.taskState_ = 0;
            onChanged();
            return this;
        }

        public Builder clone() {
            return super.clone();
        }

        public int getActualRecordCount() {
            return this.actualRecordCount_;
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return DescriptorTables.internal_static_im_notif_MessageExportCompletedNotif_descriptor;
        }

        /**
         * Reads from whichever holder is live, and falls back to FileInfo's default instance when
         * no file is set.
         */
        public FileInfo getFile() {
            if (this.fileBuilder_ == null)
                return (this.file_ == null) ? FileInfo.getDefaultInstance() : this.file_;
            return this.fileBuilder_.getMessage();
        }

        /**
         * Marks the builder as changed before handing out the nested builder, since the caller
         * edits through it; this also moves file storage into fileBuilder_.
         */
        public FileInfo.Builder getFileBuilder() {
            onChanged();
            return getFileFieldBuilder().getBuilder();
        }

        public FileInfoOrBuilder getFileOrBuilder() {
            if (this.fileBuilder_ != null)
                return (FileInfoOrBuilder) this.fileBuilder_.getMessageOrBuilder();
            return (this.file_ == null) ? FileInfo.getDefaultInstance() : this.file_;
        }

        public FileInfo getFiles(int index) {
            if (this.filesBuilder_ == null) return this.files_.get(index);
            return (FileInfo) this.filesBuilder_.getMessage(index);
        }

        public FileInfo.Builder getFilesBuilder(int index) {
            return (FileInfo.Builder) getFilesFieldBuilder().getBuilder(index);
        }

        public List<FileInfo.Builder> getFilesBuilderList() {
            return getFilesFieldBuilder().getBuilderList();
        }

        public int getFilesCount() {
            if (this.filesBuilder_ == null) return this.files_.size();
            return this.filesBuilder_.getCount();
        }

        /**
         * In plain-list mode, returns a read-only wrapper over files_ rather than a copy.
         */
        public List<FileInfo> getFilesList() {
            if (this.filesBuilder_ == null)
                return Collections.unmodifiableList(this.files_);
            return this.filesBuilder_.getMessageList();
        }

        public FileInfoOrBuilder getFilesOrBuilder(int index) {
            if (this.filesBuilder_ == null) return this.files_.get(index);
            return (FileInfoOrBuilder) this.filesBuilder_.getMessageOrBuilder(index);
        }

        public List<? extends FileInfoOrBuilder> getFilesOrBuilderList() {
            if (this.filesBuilder_ != null)
                return this.filesBuilder_.getMessageOrBuilderList();
            return Collections.unmodifiableList(this.files_);
        }

        public int getRecordCount() {
            return this.recordCount_;
        }

        public String getTaskId() {
            Object ref = this.taskId_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                this.taskId_ = s;
                return s;
            }
            return (String) ref;
        }

        public ByteString getTaskIdBytes() {
            Object ref = this.taskId_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.taskId_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        public GlobalEnums.AsyncTaskState getTaskState() {
            GlobalEnums.AsyncTaskState result = GlobalEnums.AsyncTaskState.valueOf(this.taskState_);
            return (result == null) ? GlobalEnums.AsyncTaskState.UNRECOGNIZED : result;
        }

        public int getTaskStateValue() {
            return this.taskState_;
        }

        /**
         * A live field builder counts as present even if its message is empty.
         */
        public boolean hasFile() {
            return (this.fileBuilder_ != null || this.file_ != null);
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return DescriptorTables.internal_static_im_notif_MessageExportCompletedNotif_fieldAccessorTable.ensureFieldAccessorsInitialized(MessageExportCompletedNotif.class, Builder.class);
        }

        /**
         * No field is required, so a builder is always ready to build.
         */
        public final boolean isInitialized() {
            return true;
        }

        /**
         * With an existing file, merges value into a copy of it and stores the result; with no
         * file, value is stored as it is.
         */
        public Builder mergeFile(FileInfo value) {
            if (this.fileBuilder_ == null) {
                if (this.file_ != null) {
                    this.file_ = FileInfo.newBuilder(this.file_).mergeFrom(value).buildPartial();
                } else {
                    this.file_ = value;
                }
                onChanged();
            } else {
                this.fileBuilder_.mergeFrom(value);
            }
            return this;
        }

        /**
         * Shifts later elements down by one; an out-of-range index makes the list throw
         * IndexOutOfBoundsException.
         */
        public Builder removeFiles(int index) {
            if (this.filesBuilder_ == null) {
                ensureFilesIsMutable();
                this.files_.remove(index);
                onChanged();
            } else {
                this.filesBuilder_.remove(index);
            }
            return this;
        }

        public Builder setActualRecordCount(int value) {
            this.actualRecordCount_ = value;
            onChanged();
            return this;
        }

        /**
         * Replaces the file outright, unlike mergeFile.
         */
        public Builder setFile(FileInfo value) {
            if (this.fileBuilder_ == null) {
                if (value == null) throw new NullPointerException();
                this.file_ = value;
                onChanged();
            } else {
                this.fileBuilder_.setMessage(value);
            }
            return this;
        }

        /**
         * Replaces the element at index, so the index must already exist.
         */
        public Builder setFiles(int index, FileInfo value) {
            if (this.filesBuilder_ == null) {
                if (value == null) throw new NullPointerException();
                ensureFilesIsMutable();
                this.files_.set(index, value);
                onChanged();
            } else {
                this.filesBuilder_.setMessage(index, value);
            }
            return this;
        }

        public Builder setRecordCount(int value) {
            this.recordCount_ = value;
            onChanged();
            return this;
        }

        public Builder setTaskId(String value) {
            if (value == null) throw new NullPointerException();
            this.taskId_ = value;
            onChanged();
            return this;
        }

        /**
         * Rejects bytes that are not valid UTF-8 before storing them, so getTaskId can decode
         * whatever is stored.
         */
        public Builder setTaskIdBytes(ByteString value) {
            if (value == null) throw new NullPointerException();
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.taskId_ = value;
            onChanged();
            return this;
        }

        public Builder setTaskState(GlobalEnums.AsyncTaskState value) {
            if (value == null) throw new NullPointerException();
            this.taskState_ = value.getNumber();
            onChanged();
            return this;
        }

        /**
         * Accepts any int, including numbers without a constant; getTaskState later reports those
         * as UNRECOGNIZED.
         */
        public Builder setTaskStateValue(int value) {
            this.taskState_ = value;
            onChanged();
            return this;
        }

        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.addRepeatedField(field, value);
        }

        /**
         * Same as buildPartial plus the initialization check, which cannot fail for this type.
         */
        public MessageExportCompletedNotif build() {
            MessageExportCompletedNotif result = buildPartial();
            if (!result.isInitialized())
                throw newUninitializedMessageException(result);
            return result;
        }

        /**
         * Copies each field into a new message. The files list is handed over rather than copied:
         * it is first made read-only and the ownership bit is cleared, so a later edit on this
         * builder copies into a new list and the built message keeps its own.
         */
        public MessageExportCompletedNotif buildPartial() {
            MessageExportCompletedNotif result = new MessageExportCompletedNotif(this);
            result.taskState_ = this.taskState_;
            if (this.fileBuilder_ == null) {
                result.file_ = this.file_;
            } else {
                result.file_ = this.fileBuilder_.build();
            }
            if (this.filesBuilder_ == null) {
                if ((this.bitField0_ & 0x4) == 4) {
                    this.files_ = Collections.unmodifiableList(this.files_);
                    this.bitField0_ &= 0xFFFFFFFB;
                }
                result.files_ = this.files_;
            } else {
                result.files_ = this.filesBuilder_.build();
            }
            result.recordCount_ = this.recordCount_;
            result.actualRecordCount_ = this.actualRecordCount_;
            result.taskId_ = this.taskId_;
            // The message keeps no presence bits; whether a file is present is carried by file_
            // being non-null.
            result.bitField0_ = 0;
            onBuilt();
            return result;
        }

        /**
         * Resets every field to its default and drops unknown fields through super.clear; in
         * field-builder mode the files builder is emptied rather than dropped.
         */
        public Builder clear() {
            super.clear();
            this.taskState_ = 0;
            if (this.fileBuilder_ == null) {
                this.file_ = null;
            } else {
                this.file_ = null;
                this.fileBuilder_ = null;
            }
            if (this.filesBuilder_ == null) {
                this.files_ = Collections.emptyList();
                this.bitField0_ &= 0xFFFFFFFB;
            } else {
                this.filesBuilder_.clear();
            }
            this.recordCount_ = 0;
            this.actualRecordCount_ = 0;
            this.taskId_ = "";
            return this;
        }

        public Builder clearField(Descriptors.FieldDescriptor field) {
            return (Builder) super.clearField(field);
        }

        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (Builder) super.clearOneof(oneof);
        }

        public MessageExportCompletedNotif getDefaultInstanceForType() {
            return MessageExportCompletedNotif.getDefaultInstance();
        }

        /**
         * Takes the typed path when other is this message type; any other message is merged by
         * reflection over its descriptor.
         */
        public Builder mergeFrom(Message other) {
            if (other instanceof MessageExportCompletedNotif)
                return mergeFrom((MessageExportCompletedNotif) other);
            super.mergeFrom(other);
            return this;
        }

        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.setField(field, value);
        }

        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return (Builder) super.setRepeatedField(field, index, value);
        }

        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.setUnknownFieldsProto3(unknownFields);
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.mergeUnknownFields(unknownFields);
        }

        public Builder addFiles(int index, FileInfo value) {
            if (this.filesBuilder_ == null) {
                if (value == null) throw new NullPointerException();
                ensureFilesIsMutable();
                this.files_.add(index, value);
                onChanged();
            } else {
                this.filesBuilder_.addMessage(index, value);
            }
            return this;
        }

        /**
         * Builds builderForValue at call time, so later edits to that builder do not reach this
         * list.
         */
        public Builder addFiles(FileInfo.Builder builderForValue) {
            if (this.filesBuilder_ == null) {
                ensureFilesIsMutable();
                this.files_.add(builderForValue.build());
                onChanged();
            } else {
                this.filesBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        public Builder addFiles(int index, FileInfo.Builder builderForValue) {
            if (this.filesBuilder_ == null) {
                ensureFilesIsMutable();
                this.files_.add(index, builderForValue.build());
                onChanged();
            } else {
                this.filesBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        public Builder setFile(FileInfo.Builder builderForValue) {
            if (this.fileBuilder_ == null) {
                this.file_ = builderForValue.build();
                onChanged();
            } else {
                this.fileBuilder_.setMessage(builderForValue.build());
            }
            return this;
        }

        public Builder setFiles(int index, FileInfo.Builder builderForValue) {
            if (this.filesBuilder_ == null) {
                ensureFilesIsMutable();
                this.files_.set(index, builderForValue.build());
                onChanged();
            } else {
                this.filesBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        public FileInfo.Builder addFilesBuilder(int index) {
            return (FileInfo.Builder) getFilesFieldBuilder().addBuilder(index, FileInfo.getDefaultInstance());
        }

        /**
         * Applies proto3 merge rules: a scalar or string overwrites only when other's value is not
         * the default, file is merged recursively, and files are appended after the existing
         * elements. For example, a builder with recordCount 10 and two files, merged with a
         * message that has recordCount 0 and one file, keeps recordCount 10 and ends with three
         * files.
         */
        public Builder mergeFrom(MessageExportCompletedNotif other) {
            if (other == MessageExportCompletedNotif.getDefaultInstance())
                return this;
            // Copies the raw number, so an unrecognized state is carried over unchanged.
            if (other.taskState_ != 0) setTaskStateValue(other.getTaskStateValue());
            if (other.hasFile()) mergeFile(other.getFile());
            if (this.filesBuilder_ == null) {
                if (!other.files_.isEmpty()) {
                    // When nothing is held yet, other's read-only list is adopted without copying
                    // and the ownership bit is cleared, so a later add copies it first.
                    if (this.files_.isEmpty()) {
                        this.files_ = other.files_;
                        this.bitField0_ &= 0xFFFFFFFB;
                    } else {
                        ensureFilesIsMutable();
                        this.files_.addAll(other.files_);
                    }
                    onChanged();
                }
            } else if (!other.files_.isEmpty()) {
                // An empty field builder is discarded and replaced by other's list in the same
                // adopt-without-copy way; it is re-created only if alwaysUseFieldBuilders requires
                // it.
                if (this.filesBuilder_.isEmpty()) {
                    this.filesBuilder_.dispose();
                    this.filesBuilder_ = null;
                    this.files_ = other.files_;
                    this.bitField0_ &= 0xFFFFFFFB;
                    this.filesBuilder_ = GeneratedMessageV3.alwaysUseFieldBuilders ? getFilesFieldBuilder() : null;
                } else {
                    this.filesBuilder_.addAllMessages(other.files_);
                }
            }
            if (other.getRecordCount() != 0) setRecordCount(other.getRecordCount());
            if (other.getActualRecordCount() != 0) setActualRecordCount(other.getActualRecordCount());
            if (!other.getTaskId().isEmpty()) {
                // Copies the stored form, String or ByteString, without converting it.
                this.taskId_ = other.taskId_;
                onChanged();
            }
            mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        /**
         * Parses a whole message and merges it in. If parsing fails, the fields read before the
         * failure are still merged, and then the underlying IOException is rethrown unwrapped when
         * there is one.
         */
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            MessageExportCompletedNotif parsedMessage = null;
            try {
                parsedMessage = (MessageExportCompletedNotif) MessageExportCompletedNotif.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (MessageExportCompletedNotif) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                // Runs in finally so that the partial result is merged on the failing path as
                // well.
                if (parsedMessage != null) mergeFrom(parsedMessage);
            }
            return this;
        }
    }
}
