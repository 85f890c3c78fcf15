/*
 * Holds a protobuf request with two repeated fields, a list of int32 pack ids (field 1) and a list
 * of StickerPack messages (field 2), and converts it to and from the wire format. Parsing enters
 * through PARSER, which runs the stream constructor, and every static parseFrom overload delegates
 * to PARSER. A built message never changes. Messages come from the nested Builder, which copies a
 * list only on its first write and can move its pack list into a RepeatedFieldBuilderV3 for nested
 * editing. writeTo relies on getSerializedSize having cached the packed id byte length, so it
 * calls that method first.
 */
package im.file;

import com.google.protobuf.AbstractMessage;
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
import com.google.protobuf.UnknownFieldSet;

import im.StickerPack;
import im.StickerPackOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Equality, hashing and sizes all derive from the two lists plus any unknown fields kept from
 * parsing or merging.
 */
public final class ListPacksReq extends GeneratedMessageV3 implements ListPacksReqOrBuilder {
    public static final int STICKER_PACK_IDS_FIELD_NUMBER = 1;
    /**
     * Shared empty message returned by getDefaultInstance; newBuilder and toBuilder start from it,
     * and Builder.mergeFrom skips it by identity check.
     */
    private static final ListPacksReq DEFAULT_INSTANCE = new ListPacksReq();
    /**
     * Only parsePartialFrom is overridden; the other parse forms of AbstractParser route through
     * it, so each parse builds a new message with the stream constructor.
     */
    private static final Parser<ListPacksReq> PARSER = new AbstractParser<ListPacksReq>() {
        public ListPacksReq parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new ListPacksReq(input, extensionRegistry);
        }
    };
    public static final int STICKER_PACKS_FIELD_NUMBER = 2;
    private static final long serialVersionUID = 0;
    /**
     * Either the empty list from the no-arg constructor or a list wrapped by
     * Collections.unmodifiableList, so callers of the getters cannot change it.
     */
    private List<Integer> stickerPackIds_;
    /**
     * Same rule as the id list: empty or unmodifiable once the constructor or buildPartial has set
     * it.
     */
    private List<StickerPack> stickerPacks_;
    /**
     * Byte length of the packed id payload, without the tag or the length prefix; it is -1 until
     * getSerializedSize runs, and writeTo writes it as the length prefix.
     */
    private int stickerPackIdsMemoizedSerializedSize;
    /**
     * -1 means not yet checked and 1 means initialized.
     */
    private byte memoizedIsInitialized;

    /**
     * Used by Builder.buildPartial, which assigns both lists right after this call.
     */
    private ListPacksReq(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.stickerPackIdsMemoizedSerializedSize = -1;
        this.memoizedIsInitialized = -1;
    }

    /**
     * Sets the empty default state; the parsing constructor also runs it first, so a field that
     * never appears on the wire stays an empty list.
     */
    private ListPacksReq() {
        this.stickerPackIdsMemoizedSerializedSize = -1;
        this.memoizedIsInitialized = -1;
        this.stickerPackIds_ = Collections.emptyList();
        this.stickerPacks_ = Collections.emptyList();
    }

    /**
     * Reads tags until end of input (tag 0) or until an unknown-field read returns false. Ids and
     * packs are collected into fresh lists. Bit 1 of i records that the id list was replaced by a
     * mutable ArrayList, and bit 2 records the same for the pack list, so each list is created
     * once and sealed at the end.
     */
    private ListPacksReq(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        // Throws NullPointerException when no registry is given, before any input is read.
        extensionRegistry.getClass();
        int i = 0;
        UnknownFieldSet.Builder newBuilder = UnknownFieldSet.newBuilder();
        boolean done = false;
        while (!done) {
            try {
                try {
                    int tag = input.readTag();
                    if (tag != 0) {
                        // Tag 8 is field 1 with varint wire type (1 << 3 | 0), carrying one
                        // unpacked id per tag.
                        if (tag == 8) {
                            if ((i & 1) != 1) {
                                this.stickerPackIds_ = new ArrayList();
                                i |= 1;
                            }
                            this.stickerPackIds_.add(Integer.valueOf(input.readInt32()));
                        } else if (tag == 10) {
                            // packed encoding of the id list
                            int limit = input.pushLimit(input.readRawVarint32());
                            // Tag 10 is field 1, length-delimited (1 << 3 | 2). pushLimit bounds
                            // reading to the declared byte count; for example, a length of 3
                            // covering ids 1 and 300 yields two adds. An empty packed run neither
                            // creates the list nor adds anything.
                            if ((i & 1) != 1 && input.getBytesUntilLimit() > 0) {
                                this.stickerPackIds_ = new ArrayList();
                                i |= 1;
                            }
                            while (input.getBytesUntilLimit() > 0) {
                                this.stickerPackIds_.add(Integer.valueOf(input.readInt32()));
                            }
                            // Restores the outer limit so the following tags are read from the
                            // rest of the message.
                            input.popLimit(limit);
                        } else if (tag != 18) {
                            // Any tag other than 8, 10 and 18 is kept in the unknown field set so
                            // writeTo can emit it again; a false return ends the loop.
                            if (!parseUnknownFieldProto3(input, newBuilder, extensionRegistry, tag)) {
                                done = true;
                            }
                        } else {
                            // Tag 18 is field 2, length-delimited (2 << 3 | 2), with one nested
                            // StickerPack per tag, parsed with the same registry.
                            if ((i & 2) != 2) {
                                this.stickerPacks_ = new ArrayList();
                                i |= 2;
                            }
                            this.stickerPacks_.add(input.readMessage(StickerPack.parser(), extensionRegistry));
                        }
                    } else {
                        // A zero tag means the input is exhausted.
                        done = true;
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Attaches this partly filled message so a caller such as Builder.mergeFrom
                    // can keep the fields read so far.
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    // Other I/O errors are wrapped, so this constructor only lets
                    // InvalidProtocolBufferException escape.
                    throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                }
            } catch (Throwable t) {
                // On any failure the lists and unknown fields are sealed before rethrowing, so the
                // unfinished message attached above has the same immutable shape as a complete
                // one.
                if ((i & 1) == 1) {
                    this.stickerPackIds_ = Collections.unmodifiableList(this.stickerPackIds_);
                }
                if ((i & 2) == 2) {
                    this.stickerPacks_ = Collections.unmodifiableList(this.stickerPacks_);
                }
                this.unknownFields = newBuilder.build();
                makeExtensionsImmutable();
                throw t;
            }
        }
        // Normal end: only lists this constructor created are wrapped, since untouched lists are
        // still the empty lists from this().
        if ((i & 1) == 1) {
            this.stickerPackIds_ = Collections.unmodifiableList(this.stickerPackIds_);
        }
        if ((i & 2) == 2) {
            this.stickerPacks_ = Collections.unmodifiableList(this.stickerPacks_);
        }
        this.unknownFields = newBuilder.build();
        makeExtensionsImmutable();
    }

    /**
     * The descriptor comes from DownloadFileProto and is used by hashCode and the field accessor
     * table.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return DownloadFileProto.internal_static_im_file_ListPacksReq_descriptor;
    }

    /**
     * Byte-based overloads go straight to PARSER; the InputStream and CodedInputStream forms
     * further down go through parseWithIOException, so stream errors reach the caller as
     * IOException.
     */
    public static ListPacksReq parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer);
    }

    public static ListPacksReq parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer, extensionRegistry);
    }

    public static ListPacksReq parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString);
    }

    public static ListPacksReq parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString, extensionRegistry);
    }

    public static ListPacksReq parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bytes);
    }

    public static ListPacksReq parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bytes, extensionRegistry);
    }

    public static ListPacksReq parseFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream);
    }

    public static ListPacksReq parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream, extensionRegistry);
    }

    public static ListPacksReq parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static ListPacksReq parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * The delimited forms first read a varint length and then parse only that many bytes, so
     * several messages can follow each other in one stream.
     */
    public static ListPacksReq parseDelimitedFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream);
    }

    public static ListPacksReq parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream, extensionRegistry);
    }

    public static Parser<ListPacksReq> parser() {
        return PARSER;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Starts from an empty builder and appends the lists of the given message.
     */
    public static Builder newBuilder(ListPacksReq listPacksReq) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(listPacksReq);
    }

    public static ListPacksReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public ListPacksReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public Parser<ListPacksReq> getParserForType() {
        return PARSER;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Creates a builder nested under a parent builder, which is told about changes made through
     * it.
     */
    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new Builder(parent);
    }

    /**
     * The default instance needs no merge, so a bare Builder is returned; any other message is
     * copied in through mergeFrom.
     */
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return DownloadFileProto.internal_static_im_file_ListPacksReq_fieldAccessorTable.ensureFieldAccessorsInitialized(ListPacksReq.class, Builder.class);
    }

    /**
     * Returns the stored list itself, which is unmodifiable.
     */
    @Deprecated
    public List<Integer> getStickerPackIdsList() {
        return this.stickerPackIds_;
    }

    @Deprecated
    public int getStickerPackIdsCount() {
        return this.stickerPackIds_.size();
    }

    @Deprecated
    public int getStickerPackIds(int i) {
        // Unboxes the element; an index outside 0 to count-1 throws IndexOutOfBoundsException.
        return this.stickerPackIds_.get(i).intValue();
    }

    public List<StickerPack> getStickerPacksList() {
        return this.stickerPacks_;
    }

    /**
     * Same list as getStickerPacksList, typed as the read-only interface.
     */
    public List<? extends StickerPackOrBuilder> getStickerPacksOrBuilderList() {
        return this.stickerPacks_;
    }

    public int getStickerPacksCount() {
        return this.stickerPacks_.size();
    }

    public StickerPack getStickerPacks(int i) {
        return this.stickerPacks_.get(i);
    }

    public StickerPackOrBuilder getStickerPacksOrBuilder(int i) {
        return this.stickerPacks_.get(i);
    }

    /**
     * No field is required, so the first call stores 1 and later calls return true from the cache.
     */
    public final boolean isInitialized() {
        byte initialized = this.memoizedIsInitialized;
        if (initialized == 1) {
            return true;
        }
        if (initialized == 0) {
            return false;
        }
        this.memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Writes fields in number order: all ids as one packed field, then each pack as its own tag-18
     * entry, then the unknown fields.
     */
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        // Called for its side effect of filling stickerPackIdsMemoizedSerializedSize, which the
        // length prefix below needs; without it the first write of a fresh message would emit -1
        // as the length.
        getSerializedSize();
        if (getStickerPackIdsList().size() > 0) {
            // 10 is the packed tag for field 1; for an empty list neither the tag nor a length is
            // written.
            codedOutputStream.writeUInt32NoTag(10);
            // Length prefix; for ids [1, 300] this is 3, one byte for 1 and two for 300.
            codedOutputStream.writeUInt32NoTag(this.stickerPackIdsMemoizedSerializedSize);
        }
        for (int i = 0; i < this.stickerPackIds_.size(); i++) {
            codedOutputStream.writeInt32NoTag(this.stickerPackIds_.get(i).intValue());
        }
        for (int i = 0; i < this.stickerPacks_.size(); i++) {
            // writeMessage emits tag 18, the size of the pack, and the pack's bytes.
            codedOutputStream.writeMessage(2, this.stickerPacks_.get(i));
        }
        this.unknownFields.writeTo(codedOutputStream);
    }

    /**
     * The result is cached in memoizedSize, which stays valid because the message never changes.
     */
    public int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        int dataSize = 0;
        // A negative id counts as 10 bytes, since int32 varints are sign-extended to 64 bits.
        for (int i = 0; i < this.stickerPackIds_.size(); i++) {
            dataSize += CodedOutputStream.computeInt32SizeNoTag(this.stickerPackIds_.get(i).intValue());
        }
        int total = 0 + dataSize;
        // Adds one tag byte plus the varint length prefix; ids [1, 300] give dataSize 3 and a
        // total of 3 + 1 + 1 = 5.
        if (!getStickerPackIdsList().isEmpty()) {
            total = total + 1 + CodedOutputStream.computeInt32SizeNoTag(dataSize);
        }
        // Cached for writeTo, which writes it as the length prefix of the packed ids.
        this.stickerPackIdsMemoizedSerializedSize = dataSize;
        for (int i = 0; i < this.stickerPacks_.size(); i++) {
            // Each pack costs its tag, its length prefix and its own serialized size.
            total += CodedOutputStream.computeMessageSize(2, this.stickerPacks_.get(i));
        }
        int serializedSize = total + this.unknownFields.getSerializedSize();
        this.memoizedSize = serializedSize;
        return serializedSize;
    }

    /**
     * Compares both lists element by element and then the unknown fields; an object of another
     * type is handed to super.equals.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ListPacksReq)) {
            return super.equals(obj);
        }
        ListPacksReq listPacksReq = (ListPacksReq) obj;
        if ((getStickerPackIdsList().equals(listPacksReq.getStickerPackIdsList()) && getStickerPacksList().equals(listPacksReq.getStickerPacksList())) && this.unknownFields.equals(listPacksReq.unknownFields)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        // 0 means not yet computed; the result is cached because the fields cannot change.
        int i = this.memoizedHashCode;
        if (i != 0) {
            return i;
        }
        // Empty lists are skipped. Each present field mixes in its field number (1 or 2) with the
        // multipliers 37 and 53, and the unknown fields are then mixed in with 29.
        int hashCode = getDescriptor().hashCode() + 779;
        if (getStickerPackIdsCount() > 0) {
            hashCode = (((hashCode * 37) + 1) * 53) + getStickerPackIdsList().hashCode();
        }
        if (getStickerPacksCount() > 0) {
            hashCode = (((hashCode * 37) + 2) * 53) + getStickerPacksList().hashCode();
        }
        int result = (hashCode * 29) + this.unknownFields.hashCode();
        this.memoizedHashCode = result;
        return result;
    }

    /**
     * In bitField0_, bit value 1 means stickerPackIds_ is a private ArrayList this builder may
     * change, and bit value 2 means the same for stickerPacks_. While a bit is clear, the list may
     * be shared with a built or merged message, so the first write copies it.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements ListPacksReqOrBuilder {
        private int bitField0_;
        private List<Integer> stickerPackIds_ = Collections.emptyList();
        /**
         * Once created, this takes over field 2: stickerPacks_ is set to null and every pack
         * method goes through it instead.
         */
        private RepeatedFieldBuilderV3<StickerPack, StickerPack.Builder, StickerPackOrBuilder> stickerPacksBuilder_;
        private List<StickerPack> stickerPacks_ = Collections.emptyList();

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        /**
         * When the library flag alwaysUseFieldBuilders is set, the pack list switches to field
         * builder mode at construction.
         */
        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                getStickerPacksFieldBuilder();
            }
        }

        /**
         * Copies the current list into a new ArrayList the first time it is about to change, so a
         * list shared with a message is never modified.
         */
        private void ensureStickerPackIdsIsMutable() {
            if ((this.bitField0_ & 1) != 1) {
                this.stickerPackIds_ = new ArrayList(this.stickerPackIds_);
                this.bitField0_ |= 1;
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return DownloadFileProto.internal_static_im_file_ListPacksReq_descriptor;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return DownloadFileProto.internal_static_im_file_ListPacksReq_descriptor;
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return DownloadFileProto.internal_static_im_file_ListPacksReq_fieldAccessorTable.ensureFieldAccessorsInitialized(ListPacksReq.class, Builder.class);
        }

        @Override
        public Builder clear() {
            // Resets inherited state such as unknown fields before the two lists.
            super.clear();
            this.stickerPackIds_ = Collections.emptyList();
            // -2 has every bit set except the one with value 1, so this marks the id list as no
            // longer owned.
            this.bitField0_ &= -2;
            RepeatedFieldBuilderV3<StickerPack, StickerPack.Builder, StickerPackOrBuilder> stickerPacksBuilder = this.stickerPacksBuilder_;
            if (stickerPacksBuilder == null) {
                this.stickerPacks_ = Collections.emptyList();
                // -3 clears the bit with value 2 in the same way for the pack list.
                this.bitField0_ &= -3;
            } else {
                // In field builder mode the field builder is emptied in place and stays in use.
                stickerPacksBuilder.clear();
            }
            return this;
        }

        @Override
        public ListPacksReq getDefaultInstanceForType() {
            return ListPacksReq.getDefaultInstance();
        }

        @Override
        public ListPacksReq build() {
            ListPacksReq listPacksReq = buildPartial();
            if (!listPacksReq.isInitialized()) {
                throw AbstractMessage.Builder.newUninitializedMessageException(listPacksReq);
            }
            return listPacksReq;
        }

        @Override
        public ListPacksReq buildPartial() {
            ListPacksReq listPacksReq = new ListPacksReq(this);
            if ((this.bitField0_ & 1) == 1) {
                this.stickerPackIds_ = Collections.unmodifiableList(this.stickerPackIds_);
                this.bitField0_ &= -2;
            }
            listPacksReq.stickerPackIds_ = this.stickerPackIds_;
            RepeatedFieldBuilderV3<StickerPack, StickerPack.Builder, StickerPackOrBuilder> stickerPacksBuilder = this.stickerPacksBuilder_;
            if (stickerPacksBuilder == null) {
                if ((this.bitField0_ & 2) == 2) {
                    this.stickerPacks_ = Collections.unmodifiableList(this.stickerPacks_);
                    this.bitField0_ &= -3;
                }
                listPacksReq.stickerPacks_ = this.stickerPacks_;
            } else {
                // In field builder mode, the list comes from the field builder's current messages
                // and nested builders.
                listPacksReq.stickerPacks_ = stickerPacksBuilder.build();
            }
            // Lets the base builder update its change tracking after a build.
            onBuilt();
            return listPacksReq;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }

        @Override
        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return super.setField(field, value);
        }

        @Override
        public Builder clearField(Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return super.addRepeatedField(field, value);
        }

        @Deprecated
        public List<Integer> getStickerPackIdsList() {
            // Wraps the current list read-only, so callers cannot add to it through the result.
            return Collections.unmodifiableList(this.stickerPackIds_);
        }

        @Deprecated
        public int getStickerPackIdsCount() {
            return this.stickerPackIds_.size();
        }

        @Deprecated
        public int getStickerPackIds(int i) {
            return this.stickerPackIds_.get(i).intValue();
        }

        @Deprecated
        public Builder setStickerPackIds(int i, int value) {
            // Copies the list first if it is shared; an index outside 0 to count-1 makes set throw
            // IndexOutOfBoundsException.
            ensureStickerPackIdsIsMutable();
            this.stickerPackIds_.set(i, Integer.valueOf(value));
            onChanged();
            return this;
        }

        @Deprecated
        public Builder addStickerPackIds(int i) {
            ensureStickerPackIdsIsMutable();
            this.stickerPackIds_.add(Integer.valueOf(i));
            onChanged();
            return this;
        }

        @Deprecated
        public Builder addAllStickerPackIds(Iterable<? extends Integer> iterable) {
            ensureStickerPackIdsIsMutable();
            // Appends every element of the iterable in order to the now-owned list.
            AbstractMessageLite.Builder.addAll(iterable, this.stickerPackIds_);
            onChanged();
            return this;
        }

        @Deprecated
        public Builder clearStickerPackIds() {
            // Replaces the list instead of clearing it, because it may be shared with a built
            // message.
            this.stickerPackIds_ = Collections.emptyList();
            this.bitField0_ &= -2;
            onChanged();
            return this;
        }

        /**
         * Same copy-on-first-write rule as for ids, guarded by the bit with value 2.
         */
        private void ensureStickerPacksIsMutable() {
            if ((this.bitField0_ & 2) != 2) {
                this.stickerPacks_ = new ArrayList(this.stickerPacks_);
                this.bitField0_ |= 2;
            }
        }

        /**
         * Reads from whichever store is active: the plain list or the field builder.
         */
        public List<StickerPack> getStickerPacksList() {
            RepeatedFieldBuilderV3<StickerPack, StickerPack.Builder, StickerPackOrBuilder> stickerPacksBuilder = this.stickerPacksBuilder_;
            if (stickerPacksBuilder == null) {
                return Collections.unmodifiableList(this.stickerPacks_);
            }
            return stickerPacksBuilder.getMessageList();
        }

        public int getStickerPacksCount() {
            RepeatedFieldBuilderV3<StickerPack, StickerPack.Builder, StickerPackOrBuilder> stickerPacksBuilder = this.stickerPacksBuilder_;
            if (stickerPacksBuilder == null) {
                return this.stickerPacks_.size();
            }
            return stickerPacksBuilder.getCount();
        }

        public StickerPack getStickerPacks(int i) {
            RepeatedFieldBuilderV3<StickerPack, StickerPack.Builder, StickerPackOrBuilder> stickerPacksBuilder = this.stickerPacksBuilder_;
            if (stickerPacksBuilder == null) {
                return this.stickerPacks_.get(i);
            }
            return stickerPacksBuilder.getMessage(i);
        }

        public Builder setStickerPacks(int i, StickerPack stickerPack) {
            RepeatedFieldBuilderV3<StickerPack, StickerPack.Builder, StickerPackOrBuilder> stickerPacksBuilder = this.stickerPacksBuilder_;
            if (stickerPacksBuilder == null) {
                // Rejects a null pack with NullPointerException before the list is touched.
                stickerPack.getClass();
                ensureStickerPacksIsMutable();
                this.stickerPacks_.set(i, stickerPack);
                onChanged();
            } else {
                stickerPacksBuilder.setMessage(i, stickerPack);
            }
            return this;
        }

        /**
         * The pack is built from the given builder at call time; later changes to that builder do
         * not reach this list.
         */
        public Builder setStickerPacks(int i, StickerPack.Builder builder) {
            RepeatedFieldBuilderV3<StickerPack, StickerPack.Builder, StickerPackOrBuilder> stickerPacksBuilder = this.stickerPacksBuilder_;
            if (stickerPacksBuilder == null) {
                ensureStickerPacksIsMutable();
                this.stickerPacks_.set(i, builder.build());
                onChanged();
            } else {
                stickerPacksBuilder.setMessage(i, builder.build());
            }
            return this;
        }

        public Builder addStickerPacks(StickerPack stickerPack) {
            RepeatedFieldBuilderV3<StickerPack, StickerPack.Builder, StickerPackOrBuilder> stickerPacksBuilder = this.stickerPacksBuilder_;
            if (stickerPacksBuilder == null) {
                stickerPack.getClass();
                ensureStickerPacksIsMutable();
                this.stickerPacks_.add(stickerPack);
                onChanged();
            } else {
                stickerPacksBuilder.addMessage(stickerPack);
            }
            return this;
        }

        /**
         * Inserts at index i and shifts later packs right; i equal to the count appends.
         */
        public Builder addStickerPacks(int i, StickerPack stickerPack) {
            RepeatedFieldBuilderV3<StickerPack, StickerPack.Builder, StickerPackOrBuilder> stickerPacksBuilder = this.stickerPacksBuilder_;
            if (stickerPacksBuilder == null) {
                stickerPack.getClass();
                ensureStickerPacksIsMutable();
                this.stickerPacks_.add(i, stickerPack);
                onChanged();
            } else {
                stickerPacksBuilder.addMessage(i, stickerPack);
            }
            return this;
        }

        public Builder addStickerPacks(StickerPack.Builder builder) {
            RepeatedFieldBuilderV3<StickerPack, StickerPack.Builder, StickerPackOrBuilder> stickerPacksBuilder = this.stickerPacksBuilder_;
            if (stickerPacksBuilder == null) {
                ensureStickerPacksIsMutable();
                this.stickerPacks_.add(builder.build());
                onChanged();
            } else {
                stickerPacksBuilder.addMessage(builder.build());
            }
            return this;
        }

        public Builder addStickerPacks(int i, StickerPack.Builder builder) {
            RepeatedFieldBuilderV3<StickerPack, StickerPack.Builder, StickerPackOrBuilder> stickerPacksBuilder = this.stickerPacksBuilder_;
            if (stickerPacksBuilder == null) {
                ensureStickerPacksIsMutable();
                this.stickerPacks_.add(i, builder.build());
                onChanged();
            } else {
                stickerPacksBuilder.addMessage(i, builder.build());
            }
            return this;
        }

        /**
         * In plain mode the list is made owned first and then extended in iteration order.
         */
        public Builder addAllStickerPacks(Iterable<? extends StickerPack> iterable) {
            RepeatedFieldBuilderV3<StickerPack, StickerPack.Builder, StickerPackOrBuilder> stickerPacksBuilder = this.stickerPacksBuilder_;
            if (stickerPacksBuilder == null) {
                ensureStickerPacksIsMutable();
                AbstractMessageLite.Builder.addAll(iterable, this.stickerPacks_);
                onChanged();
            } else {
                stickerPacksBuilder.addAllMessages(iterable);
            }
            return this;
        }

        public Builder clearStickerPacks() {
            RepeatedFieldBuilderV3<StickerPack, StickerPack.Builder, StickerPackOrBuilder> stickerPacksBuilder = this.stickerPacksBuilder_;
            if (stickerPacksBuilder == null) {
                this.stickerPacks_ = Collections.emptyList();
                this.bitField0_ &= -3;
                onChanged();
            } else {
                stickerPacksBuilder.clear();
            }
            return this;
        }

        /**
         * Removing by index shifts later packs left; an out-of-range index throws
         * IndexOutOfBoundsException.
         */
        public Builder removeStickerPacks(int i) {
            RepeatedFieldBuilderV3<StickerPack, StickerPack.Builder, StickerPackOrBuilder> stickerPacksBuilder = this.stickerPacksBuilder_;
            if (stickerPacksBuilder == null) {
                ensureStickerPacksIsMutable();
                this.stickerPacks_.remove(i);
                onChanged();
            } else {
                stickerPacksBuilder.remove(i);
            }
            return this;
        }

        /**
         * Switches to field builder mode if needed and returns an editable builder for pack i;
         * edits through it show up in later builds.
         */
        public StickerPack.Builder getStickerPacksBuilder(int i) {
            return getStickerPacksFieldBuilder().getBuilder(i);
        }

        public StickerPackOrBuilder getStickerPacksOrBuilder(int i) {
            RepeatedFieldBuilderV3<StickerPack, StickerPack.Builder, StickerPackOrBuilder> stickerPacksBuilder = this.stickerPacksBuilder_;
            if (stickerPacksBuilder == null) {
                return this.stickerPacks_.get(i);
            }
            return stickerPacksBuilder.getMessageOrBuilder(i);
        }

        public List<? extends StickerPackOrBuilder> getStickerPacksOrBuilderList() {
            RepeatedFieldBuilderV3<StickerPack, StickerPack.Builder, StickerPackOrBuilder> stickerPacksBuilder = this.stickerPacksBuilder_;
            if (stickerPacksBuilder != null) {
                return stickerPacksBuilder.getMessageOrBuilderList();
            }
            return Collections.unmodifiableList(this.stickerPacks_);
        }

        /**
         * Appends an empty pack and returns its builder for filling in, switching to field builder
         * mode if needed.
         */
        public StickerPack.Builder addStickerPacksBuilder() {
            return getStickerPacksFieldBuilder().addBuilder(StickerPack.getDefaultInstance());
        }

        public StickerPack.Builder addStickerPacksBuilder(int i) {
            return getStickerPacksFieldBuilder().addBuilder(i, StickerPack.getDefaultInstance());
        }

        public List<StickerPack.Builder> getStickerPacksBuilderList() {
            return getStickerPacksFieldBuilder().getBuilderList();
        }

        /**
         * Creates the field builder from the current list. The second argument tells it whether
         * that list is already owned and may change in place, and isClean lets it track whether
         * this builder has unreported changes. stickerPacks_ is set to null so the two stores
         * never both hold data.
         */
        private RepeatedFieldBuilderV3<StickerPack, StickerPack.Builder, StickerPackOrBuilder> getStickerPacksFieldBuilder() {
            if (this.stickerPacksBuilder_ == null) {
                this.stickerPacksBuilder_ = new RepeatedFieldBuilderV3<>(this.stickerPacks_, (this.bitField0_ & 2) == 2, getParentForChildren(), isClean());
                this.stickerPacks_ = null;
            }
            return this.stickerPacksBuilder_;
        }

        /**
         * No field is required, so the builder reports itself ready at any time.
         */
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Uses the typed merge for this message type and the reflective merge of the base class
         * for any other message.
         */
        public Builder mergeFrom(Message message) {
            if (message instanceof ListPacksReq) {
                return mergeFrom((ListPacksReq) message);
            }
            super.mergeFrom(message);
            return this;
        }

        /**
         * Appends the other message's lists to this builder's; for example, ids [5] merged with
         * [7, 8] give [5, 7, 8]. Merging the default instance returns at once.
         */
        public Builder mergeFrom(ListPacksReq listPacksReq) {
            if (listPacksReq == ListPacksReq.getDefaultInstance()) {
                return this;
            }
            if (!listPacksReq.stickerPackIds_.isEmpty()) {
                // When this list is empty, the other message's unmodifiable list is shared instead
                // of copied, and the owned bit is cleared so a later write copies it.
                if (this.stickerPackIds_.isEmpty()) {
                    this.stickerPackIds_ = listPacksReq.stickerPackIds_;
                    this.bitField0_ &= -2;
                } else {
                    ensureStickerPackIdsIsMutable();
                    this.stickerPackIds_.addAll(listPacksReq.stickerPackIds_);
                }
                onChanged();
            }
            if (this.stickerPacksBuilder_ == null) {
                if (!listPacksReq.stickerPacks_.isEmpty()) {
                    if (this.stickerPacks_.isEmpty()) {
                        this.stickerPacks_ = listPacksReq.stickerPacks_;
                        this.bitField0_ &= -3;
                    } else {
                        ensureStickerPacksIsMutable();
                        this.stickerPacks_.addAll(listPacksReq.stickerPacks_);
                    }
                    onChanged();
                }
            } else if (!listPacksReq.stickerPacks_.isEmpty()) {
                // An empty field builder is disposed of and the other list is shared, as in plain
                // mode; a new field builder is created again only when the library flag requires
                // it.
                if (this.stickerPacksBuilder_.isEmpty()) {
                    this.stickerPacksBuilder_.dispose();
                    this.stickerPacksBuilder_ = null;
                    this.stickerPacks_ = listPacksReq.stickerPacks_;
                    this.bitField0_ &= -3;
                    this.stickerPacksBuilder_ = GeneratedMessageV3.alwaysUseFieldBuilders ? getStickerPacksFieldBuilder() : null;
                } else {
                    this.stickerPacksBuilder_.addAllMessages(listPacksReq.stickerPacks_);
                }
            }
            // Unknown fields are merged too, so fields this type does not define survive a pass
            // through the builder.
            mergeUnknownFields(listPacksReq.unknownFields);
            onChanged();
            return this;
        }

        /**
         * Parses a whole message from the stream and merges it. On a parse error, the partial
         * message is taken from the exception, and the exception is rethrown after unwrapping.
         */
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            ListPacksReq listPacksReq = null;
            try {
                ListPacksReq parsePartialFrom = ListPacksReq.PARSER.parsePartialFrom(input, extensionRegistry);
                if (parsePartialFrom != null) {
                    mergeFrom(parsePartialFrom);
                }
                return this;
            } catch (InvalidProtocolBufferException e) {
                listPacksReq = (ListPacksReq) e.getUnfinishedMessage();
                // unwrapIOException gives back the underlying IOException when the failure came
                // from the stream rather than from malformed data.
                throw e.unwrapIOException();
            } finally {
                // keep whatever was parsed before the failure
                if (listPacksReq != null) {
                    mergeFrom(listPacksReq);
                }
            }
        }

        public final Builder setUnknownFields(UnknownFieldSet unknownFieldSet) {
            // Replaces the unknown fields through the proto3 variant of the base setter.
            return super.setUnknownFieldsProto3(unknownFieldSet);
        }

        /**
         * Combines the given set with the unknown fields this builder already holds.
         */
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFieldSet) {
            return super.mergeUnknownFields(unknownFieldSet);
        }
    }
}
