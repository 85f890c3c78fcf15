/*
 * KeyQueryResult is a protobuf message with two optional sub-messages: a KeyQuery at field 1 and
 * an im.Key at field 2, plus any unknown fields read from the wire. Bytes come in through the
 * static parseFrom and parseDelimitedFrom methods, which all route to PARSER and from there to the
 * stream constructor. That constructor loops over tags and merges a repeated occurrence of a field
 * into the value read earlier. Output goes through writeTo and getSerializedSize, and both skip
 * unset fields. Built messages are not changed afterwards; edits go through the nested Builder,
 * which holds each field either as a plain message or, after a nested builder is requested, inside
 * a SingleFieldBuilderV3.
 */
package im.user;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import im.Key;
import im.KeyOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class KeyQueryResult extends com.google.protobuf.GeneratedMessageV3 implements
        KeyQueryResultOrBuilder {

    /**
     * Shared empty message returned by getDefaultInstance. toBuilder and Builder.mergeFrom compare
     * against it by identity to skip copying and merging.
     */
    private static final KeyQueryResult DEFAULT_INSTANCE;
    /**
     * Every static parse method and Builder.mergeFrom(CodedInputStream) end up here, so all
     * decoding goes through the single stream constructor.
     */
    private static final com.google.protobuf.Parser<KeyQueryResult> PARSER = new com.google.protobuf.AbstractParser<KeyQueryResult>() {

        @Override
        public KeyQueryResult parsePartialFrom(com.google.protobuf.CodedInputStream input,
                                               com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
            return new KeyQueryResult(input, extensionRegistry);
        }

    };
    /**
     * Tags in the constructor are built from these numbers as (number << 3) | 2, wire type 2 being
     * length-delimited: field 1 gives tag 10 and field 2 gives tag 18.
     */
    public static final int IKEY_FIELD_NUMBER = 2;
    public static final int QUERY_FIELD_NUMBER = 1;
    private static final long serialVersionUID = 0L;

    static {
        // The default instance is created with both fields null, so hasQuery and hasIkey are false
        // on it.
        DEFAULT_INSTANCE = new KeyQueryResult();
    }

    /**
     * Null means the field is unset. getIkey substitutes Key's default instance and hasIkey tests
     * for null, so the two stay consistent.
     */
    private im.Key ikey_;
    /**
     * Cache for isInitialized: -1 means not yet computed and 1 means true.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Same null-means-unset rule as ikey_, with KeyQuery's default instance as the fallback in
     * getQuery.
     */
    private KeyQuery query_;

    private KeyQueryResult() {
    }

    /**
     * Used only by Builder.buildPartial, which assigns query_ and ikey_ directly after this call.
     */
    private KeyQueryResult(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Reads tag and value pairs until the end of input. Each known field is decoded as a nested
     * message, and everything else is kept as unknown fields.
     */
    private KeyQueryResult(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
        this();

        // A null registry is rejected before any bytes are read.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        } else {
            com.google.protobuf.UnknownFieldSet.Builder unknownFields = com.google.protobuf.UnknownFieldSet.newBuilder();
            boolean done = false;

            try {
                while(!done) {
                    // readTag returns 0 at end of input, which ends the loop through case 0.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 10: {
                            im.user.KeyQuery.Builder subBuilder = null;
                            // If field 1 already appeared earlier in the same input, the new
                            // occurrence is merged into the earlier one rather than replacing it.
                            // For example, two query entries that each set different subfields end
                            // with both subfields set.
                            if (this.query_ != null) {
                                subBuilder = this.query_.toBuilder();
                            }

                            this.query_ = (KeyQuery)input.readMessage(im.user.KeyQuery.parser(), extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(this.query_);
                                this.query_ = subBuilder.buildPartial();
                            }
                            break;
                        }
                        case 18: {
                            im.Key.Builder subBuilder = null;
                            // Same merge-on-repeat handling as field 1, applied to the im.Key
                            // value.
                            if (this.ikey_ != null) {
                                subBuilder = this.ikey_.toBuilder();
                            }

                            this.ikey_ = (im.Key)input.readMessage(im.Key.parser(), extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(this.ikey_);
                                this.ikey_ = subBuilder.buildPartial();
                            }
                            break;
                        }
                        default:
                            // Unrecognized tags are stored in unknownFields so writeTo emits them
                            // again. A false return stops the loop early.
                            if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                    }
                }
            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                // The partly filled message is attached to the exception so Builder.mergeFrom can
                // still merge what was read before the failure.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                // Plain I/O failures are wrapped so callers see a single exception type that
                // carries the unfinished message.
                throw (new com.google.protobuf.InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                // Running in finally means unknown fields are stored even when parsing throws, so
                // the unfinished message carries them too.
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }

        }
    }

    public static KeyQueryResult getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final com.google.protobuf.Descriptors.Descriptor getDescriptor() {
        return KeyServiceProto.internal_static_im_user_KeyQueryResult_descriptor;
    }

    /**
     * toBuilder on the default instance returns a fresh, empty Builder without any merge.
     */
    public static KeyQueryResult.Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Starts empty and then copies prototype's set fields and unknown fields.
     */
    public static KeyQueryResult.Builder newBuilder(KeyQueryResult prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Delimited forms first read a varint length prefix, which lets several messages share one
     * stream one after another.
     */
    public static KeyQueryResult parseDelimitedFrom(InputStream input) throws IOException {
        return (KeyQueryResult) com.google.protobuf.GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static KeyQueryResult parseDelimitedFrom(InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
        return (KeyQueryResult) com.google.protobuf.GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static KeyQueryResult parseFrom(ByteBuffer data) throws com.google.protobuf.InvalidProtocolBufferException {
        return (KeyQueryResult) PARSER.parseFrom(data);
    }

    public static KeyQueryResult parseFrom(ByteBuffer data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
        return (KeyQueryResult) PARSER.parseFrom(data, extensionRegistry);
    }

    public static KeyQueryResult parseFrom(com.google.protobuf.ByteString data) throws com.google.protobuf.InvalidProtocolBufferException {
        return (KeyQueryResult) PARSER.parseFrom(data);
    }

    public static KeyQueryResult parseFrom(com.google.protobuf.ByteString data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
        return (KeyQueryResult) PARSER.parseFrom(data, extensionRegistry);
    }

    public static KeyQueryResult parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
        return (KeyQueryResult) PARSER.parseFrom(data);
    }

    public static KeyQueryResult parseFrom(byte[] data, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
        return (KeyQueryResult) PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * The InputStream and CodedInputStream variants go through parseWithIOException, which
     * surfaces the underlying IOException instead of a protobuf-specific one.
     */
    public static KeyQueryResult parseFrom(InputStream input) throws IOException {
        return (KeyQueryResult) com.google.protobuf.GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static KeyQueryResult parseFrom(InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
        return (KeyQueryResult) com.google.protobuf.GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static KeyQueryResult parseFrom(com.google.protobuf.CodedInputStream input) throws IOException {
        return (KeyQueryResult) com.google.protobuf.GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static KeyQueryResult parseFrom(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
        return (KeyQueryResult) com.google.protobuf.GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static com.google.protobuf.Parser<KeyQueryResult> parser() {
        return PARSER;
    }

    @Override
    public boolean equals(final Object obj) {
        // Presence is compared before content, so a field left unset differs from one set
        // explicitly to its default instance, because has* only tests for null.
        if (obj == this) {
            return true;
        } else if (!(obj instanceof KeyQueryResult)) {
            // Objects of other types fall back to the superclass comparison.
            return super.equals(obj);
        } else {
            KeyQueryResult other = (KeyQueryResult) obj;
            boolean result = true;
            result = result && this.hasQuery() == other.hasQuery();
            if (this.hasQuery()) {
                result = result && this.getQuery().equals(other.getQuery());
            }

            result = result && this.hasIkey() == other.hasIkey();
            if (this.hasIkey()) {
                result = result && this.getIkey().equals(other.getIkey());
            }

            // Unknown fields take part, so two messages with identical query and ikey but
            // different unknown data are not equal.
            result = result && this.unknownFields.equals(other.unknownFields);
            return result;
        }
    }

    @Override
    public im.Key getIkey() {
        // Never returns null. An unset field reads as Key's default instance, so use hasIkey to
        // tell unset from empty.
        return this.ikey_ == null ? im.Key.getDefaultInstance() : this.ikey_;
    }

    @Override
    public KeyOrBuilder getIkeyOrBuilder() {
        // A built message has no builder form, so the message itself serves as the OrBuilder view.
        return this.getIkey();
    }

    @Override
    public KeyQueryResult getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public com.google.protobuf.Parser<KeyQueryResult> getParserForType() {
        return PARSER;
    }

    @Override
    public KeyQuery getQuery() {
        // Like getIkey, it returns KeyQuery's default instance when unset, never null.
        return this.query_ == null ? KeyQuery.getDefaultInstance() : this.query_;
    }

    @Override
    public KeyQueryOrBuilder getQueryOrBuilder() {
        return this.getQuery();
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize holds -1 until first computed. Caching is valid because a built message's
        // fields do not change.
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        } else {
            size = 0;
            if (this.query_ != null) {
                // computeMessageSize counts the tag, the length prefix and the nested body, so the
                // total matches exactly what writeTo emits.
                size += CodedOutputStream.computeMessageSize(1, this.getQuery());
            }

            if (this.ikey_ != null) {
                size += CodedOutputStream.computeMessageSize(2, this.getIkey());
            }

            // Unknown fields add to the size because writeTo writes them back out.
            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }
    }

    @Override
    public final com.google.protobuf.UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    @Override
    public boolean hasIkey() {
        return this.ikey_ != null;
    }

    @Override
    public boolean hasQuery() {
        return this.query_ != null;
    }

    @Override
    public int hashCode() {
        // A stored 0 means not yet computed, so a hash that truly works out to 0 is recomputed on
        // every call.
        int memoizedHashCode = this.memoizedHashCode;
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        } else {
            // Each set field mixes in its field number first (37 * h + n) and then its value (53 *
            // h + hash). Equal sub-message hashes in query and ikey therefore still affect the
            // result differently.
            memoizedHashCode = 779 + getDescriptor().hashCode();
            if (this.hasQuery()) {
                memoizedHashCode = 37 * memoizedHashCode + 1;
                memoizedHashCode = 53 * memoizedHashCode + this.getQuery().hashCode();
            }

            if (this.hasIkey()) {
                memoizedHashCode = 37 * memoizedHashCode + 2;
                memoizedHashCode = 53 * memoizedHashCode + this.getIkey().hashCode();
            }

            // Unknown fields are folded in last, matching equals, which also compares them.
            memoizedHashCode = 29 * memoizedHashCode + this.unknownFields.hashCode();
            this.memoizedHashCode = memoizedHashCode;
            return memoizedHashCode;
        }
    }

    @Override
    protected com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return KeyServiceProto.internal_static_im_user_KeyQueryResult_fieldAccessorTable.ensureFieldAccessorsInitialized(KeyQueryResult.class, KeyQueryResult.Builder.class);
    }

    @Override
    public final boolean isInitialized() {
        // The message has no required fields, so the first call stores 1 and every call returns
        // true.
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

    @Override
    public KeyQueryResult.Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    protected KeyQueryResult.Builder newBuilderForType(com.google.protobuf.GeneratedMessageV3.BuilderParent parent) {
        // A builder created with a parent reports its changes to that parent builder.
        return new KeyQueryResult.Builder(parent);
    }

    @Override
    public KeyQueryResult.Builder toBuilder() {
        // For the default instance the merge is skipped, since there is nothing to copy.
        return this == DEFAULT_INSTANCE ? new KeyQueryResult.Builder() : (new KeyQueryResult.Builder()).mergeFrom(this);
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Fields are written in field-number order and unset fields are skipped. This must stay in
        // step with getSerializedSize, which tallies the same fields under the same null tests.
        if (this.query_ != null) {
            output.writeMessage(1, this.getQuery());
        }

        if (this.ikey_ != null) {
            output.writeMessage(2, this.getIkey());
        }

        // Unknown fields are written after the known ones, so data from the wire survives a parse
        // and re-serialize round trip.
        this.unknownFields.writeTo(output);
    }

    /**
     * Mutable counterpart used to assemble or change a KeyQueryResult. Each field lives in exactly
     * one of two holders, a plain message field or a lazily created SingleFieldBuilderV3, and
     * every accessor checks the builder holder first.
     */
    public static final class Builder extends com.google.protobuf.GeneratedMessageV3.Builder<KeyQueryResult.Builder> implements
            KeyQueryResultOrBuilder {

        /**
         * Once created, this holder owns the ikey value and ikey_ is set to null. It is dropped
         * again by clear and clearIkey.
         */
        private com.google.protobuf.SingleFieldBuilderV3<im.Key, im.Key.Builder, KeyOrBuilder> ikeyBuilder_;
        private im.Key ikey_;
        private com.google.protobuf.SingleFieldBuilderV3<KeyQuery, KeyQuery.Builder, KeyQueryOrBuilder> queryBuilder_;
        private KeyQuery query_;

        public static final com.google.protobuf.Descriptors.Descriptor getDescriptor() {
            return KeyServiceProto.internal_static_im_user_KeyQueryResult_descriptor;
        }

        private com.google.protobuf.SingleFieldBuilderV3<im.Key, im.Key.Builder, KeyOrBuilder> getIkeyFieldBuilder() {
            if (this.ikeyBuilder_ == null) {
                // The new holder is seeded with the current value, or Key's default instance if
                // unset. ikey_ is then nulled so the value has only one holder.
                this.ikeyBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<>(this.getIkey(), this.getParentForChildren(), this.isClean());
                this.ikey_ = null;
            }

            return this.ikeyBuilder_;
        }

        private com.google.protobuf.SingleFieldBuilderV3<KeyQuery, KeyQuery.Builder, KeyQueryOrBuilder> getQueryFieldBuilder() {
            if (this.queryBuilder_ == null) {
                // Same hand-over as the ikey field builder: the current query moves into the
                // holder and query_ is cleared.
                this.queryBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<>(this.getQuery(), this.getParentForChildren(), this.isClean());
                this.query_ = null;
            }

            return this.queryBuilder_;
        }

        // Field builders are created lazily on first access.
        private void maybeForceBuilderInitialization() {
        }

        @Override
        public KeyQueryResult.Builder addRepeatedField(com.google.protobuf.Descriptors.FieldDescriptor field, Object value) {
            return (KeyQueryResult.Builder)super.addRepeatedField(field, value);
        }

        @Override
        public KeyQueryResult build() {
            // isInitialized is always true for this type, so build returns the same result as
            // buildPartial without throwing.
            KeyQueryResult result = this.buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            } else {
                return result;
            }
        }

        @Override
        public KeyQueryResult buildPartial() {
            // The result takes the current value from whichever holder has it. When a field
            // builder is in use, its nested build produces the value.
            KeyQueryResult result = new KeyQueryResult(this);
            if (this.queryBuilder_ == null) {
                result.query_ = this.query_;
            } else {
                result.query_ = (KeyQuery) this.queryBuilder_.build();
            }

            if (this.ikeyBuilder_ == null) {
                result.ikey_ = this.ikey_;
            } else {
                result.ikey_ = (im.Key) this.ikeyBuilder_.build();
            }

            // onBuilt marks this builder clean, so later edits again notify a parent if there is
            // one.
            this.onBuilt();
            return result;
        }

        @Override
        public KeyQueryResult.Builder clear() {
            super.clear();
            // Both holder forms are reset. Dropping a field builder detaches any nested builder
            // handed out earlier, so edits made through it no longer reach this builder.
            if (this.queryBuilder_ == null) {
                this.query_ = null;
            } else {
                this.query_ = null;
                this.queryBuilder_ = null;
            }

            if (this.ikeyBuilder_ == null) {
                this.ikey_ = null;
            } else {
                this.ikey_ = null;
                this.ikeyBuilder_ = null;
            }

            return this;
        }

        @Override
        public KeyQueryResult.Builder clearField(com.google.protobuf.Descriptors.FieldDescriptor field) {
            return (KeyQueryResult.Builder)super.clearField(field);
        }

        public KeyQueryResult.Builder clearIkey() {
            // In plain mode the field is nulled and change listeners are notified. In builder mode
            // the holder is discarded along with the value.
            if (this.ikeyBuilder_ == null) {
                this.ikey_ = null;
                this.onChanged();
            } else {
                this.ikey_ = null;
                this.ikeyBuilder_ = null;
            }

            return this;
        }

        @Override
        public KeyQueryResult.Builder clearOneof(com.google.protobuf.Descriptors.OneofDescriptor oneof) {
            return (KeyQueryResult.Builder)super.clearOneof(oneof);
        }

        public KeyQueryResult.Builder clearQuery() {
            if (this.queryBuilder_ == null) {
                this.query_ = null;
                this.onChanged();
            } else {
                this.query_ = null;
                this.queryBuilder_ = null;
            }

            return this;
        }

        @Override
        public KeyQueryResult.Builder clone() {
            return (KeyQueryResult.Builder)super.clone();
        }

        @Override
        public KeyQueryResult getDefaultInstanceForType() {
            return KeyQueryResult.getDefaultInstance();
        }

        @Override
        public com.google.protobuf.Descriptors.Descriptor getDescriptorForType() {
            return KeyServiceProto.internal_static_im_user_KeyQueryResult_descriptor;
        }

        @Override
        public im.Key getIkey() {
            if (this.ikeyBuilder_ == null) {
                // An unset field falls back to the default instance's getIkey, which is Key's
                // default instance, so callers never get null.
                return this.ikey_ == null ? KeyQueryResult.getDefaultInstance().getIkey() : this.ikey_;
            } else {
                return (im.Key) this.ikeyBuilder_.getMessage();
            }
        }

        public im.Key.Builder getIkeyBuilder() {
            // Switches the field into builder mode and returns a nested builder whose later edits
            // show up in this builder's getIkey and build result.
            this.onChanged();
            return (im.Key.Builder)this.getIkeyFieldBuilder().getBuilder();
        }

        @Override
        public KeyOrBuilder getIkeyOrBuilder() {
            // In builder mode the live nested builder is returned, so reads see edits not yet
            // built.
            if (this.ikeyBuilder_ != null) {
                return (KeyOrBuilder)this.ikeyBuilder_.getMessageOrBuilder();
            } else {
                return this.ikey_ == null ? KeyQueryResult.getDefaultInstance().getIkey() : this.ikey_;
            }
        }

        @Override
        public KeyQuery getQuery() {
            if (this.queryBuilder_ == null) {
                // Same fallback as getIkey: unset reads as the default instance's query.
                return this.query_ == null ? KeyQueryResult.getDefaultInstance().getQuery() : this.query_;
            } else {
                return (KeyQuery) this.queryBuilder_.getMessage();
            }
        }

        public KeyQuery.Builder getQueryBuilder() {
            // As with getIkeyBuilder, the field moves into builder mode and the returned builder
            // stays linked to this one.
            this.onChanged();
            return (KeyQuery.Builder)this.getQueryFieldBuilder().getBuilder();
        }

        @Override
        public KeyQueryOrBuilder getQueryOrBuilder() {
            if (this.queryBuilder_ != null) {
                return (KeyQueryOrBuilder)this.queryBuilder_.getMessageOrBuilder();
            } else {
                return this.query_ == null ? KeyQueryResult.getDefaultInstance().getQuery() : this.query_;
            }
        }

        @Override
        public boolean hasIkey() {
            // Presence is true if either holder is set. After getIkeyBuilder is called, hasIkey is
            // true even if nothing was assigned through the nested builder.
            return this.ikeyBuilder_ != null || this.ikey_ != null;
        }

        @Override
        public boolean hasQuery() {
            return this.queryBuilder_ != null || this.query_ != null;
        }

        @Override
        protected com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return KeyServiceProto.internal_static_im_user_KeyQueryResult_fieldAccessorTable.ensureFieldAccessorsInitialized(KeyQueryResult.class, KeyQueryResult.Builder.class);
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public KeyQueryResult.Builder mergeFrom(CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
            KeyQueryResult parsedMessage = null;

            try {
                // The input is parsed into a separate message first and then merged, so this
                // builder's fields combine with the parsed ones instead of being replaced.
                parsedMessage = KeyQueryResult.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                parsedMessage = (KeyQueryResult) e.getUnfinishedMessage();
                // Even when parsing fails, the finally block below merges what was read before the
                // error is rethrown. unwrapIOException rethrows a wrapped I/O error in its
                // original type.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    this.mergeFrom(parsedMessage);
                }

            }

            return this;
        }

        @Override
        public KeyQueryResult.Builder mergeFrom(com.google.protobuf.Message other) {
            if (other instanceof KeyQueryResult) {
                // A KeyQueryResult takes the typed merge path. Any other Message goes through the
                // superclass's field-by-field merge.
                return this.mergeFrom((KeyQueryResult) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public KeyQueryResult.Builder mergeFrom(KeyQueryResult other) {
            // Merging the default instance changes nothing, so it returns early without calling
            // onChanged.
            if (other == KeyQueryResult.getDefaultInstance()) {
                return this;
            } else {
                // Only fields set in other are merged, so a field unset in other leaves this
                // builder's value untouched.
                if (other.hasQuery()) {
                    this.mergeQuery(other.getQuery());
                }

                if (other.hasIkey()) {
                    this.mergeIkey(other.getIkey());
                }

                this.mergeUnknownFields(other.unknownFields);
                this.onChanged();
                return this;
            }
        }

        @Override
        public final KeyQueryResult.Builder mergeUnknownFields(com.google.protobuf.UnknownFieldSet unknownFields) {
            return (KeyQueryResult.Builder)super.mergeUnknownFields(unknownFields);
        }

        public KeyQueryResult.Builder mergeIkey(im.Key value) {
            if (this.ikeyBuilder_ == null) {
                if (this.ikey_ != null) {
                    // With a value already present, the two are combined through Key's merge.
                    // Fields set in value override, and the rest keep the existing value. An
                    // existing key with two subfields merged with a value setting only one keeps
                    // the other subfield.
                    this.ikey_ = Key.newBuilder(this.ikey_).mergeFrom(value).buildPartial();
                } else {
                    // Nothing to merge into, so value is stored as is.
                    this.ikey_ = value;
                }

                this.onChanged();
            } else {
                // In builder mode the merge happens inside the live nested builder, so holders of
                // that builder see the result.
                this.ikeyBuilder_.mergeFrom(value);
            }

            return this;
        }

        public KeyQueryResult.Builder mergeQuery(KeyQuery value) {
            if (this.queryBuilder_ == null) {
                if (this.query_ != null) {
                    // Same combine rule as mergeIkey, applied through KeyQuery's merge.
                    this.query_ = KeyQuery.newBuilder(this.query_).mergeFrom(value).buildPartial();
                } else {
                    this.query_ = value;
                }

                this.onChanged();
            } else {
                this.queryBuilder_.mergeFrom(value);
            }

            return this;
        }

        @Override
        public KeyQueryResult.Builder setField(com.google.protobuf.Descriptors.FieldDescriptor field, Object value) {
            return (KeyQueryResult.Builder)super.setField(field, value);
        }

        @Override
        public KeyQueryResult.Builder setRepeatedField(com.google.protobuf.Descriptors.FieldDescriptor field, int index, Object value) {
            return (KeyQueryResult.Builder)super.setRepeatedField(field, index, value);
        }

        public KeyQueryResult.Builder setIkey(im.Key value) {
            if (this.ikeyBuilder_ == null) {
                // In plain mode a null value is rejected with NullPointerException before anything
                // changes.
                if (value == null) {
                    throw new NullPointerException();
                }

                this.ikey_ = value;
                this.onChanged();
            } else {
                this.ikeyBuilder_.setMessage(value);
            }

            return this;
        }

        public KeyQueryResult.Builder setIkey(im.Key.Builder builderForValue) {
            if (this.ikeyBuilder_ == null) {
                // builderForValue is built once here. Later changes to that builder are not
                // reflected in this field.
                this.ikey_ = (Key)builderForValue.build();
                this.onChanged();
            } else {
                this.ikeyBuilder_.setMessage((Key)builderForValue.build());
            }

            return this;
        }

        public KeyQueryResult.Builder setQuery(KeyQuery value) {
            if (this.queryBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }

                this.query_ = value;
                this.onChanged();
            } else {
                this.queryBuilder_.setMessage(value);
            }

            return this;
        }

        public KeyQueryResult.Builder setQuery(KeyQuery.Builder builderForValue) {
            if (this.queryBuilder_ == null) {
                // Snapshot semantics as in setIkey(Key.Builder): the stored query is the built
                // message, not the builder passed in.
                this.query_ = (KeyQuery)builderForValue.build();
                this.onChanged();
            } else {
                this.queryBuilder_.setMessage((KeyQuery) builderForValue.build());
            }

            return this;
        }

        @Override
        public final KeyQueryResult.Builder setUnknownFields(com.google.protobuf.UnknownFieldSet unknownFields) {
            // Routes through the proto3 variant of the superclass setter.
            return (KeyQueryResult.Builder)super.setUnknownFieldsProto3(unknownFields);
        }

        private Builder() {
            this.maybeForceBuilderInitialization();
        }

        private Builder(com.google.protobuf.GeneratedMessageV3.BuilderParent parent) {
            // The parent is notified through onChanged when this builder's contents change.
            super(parent);
            this.maybeForceBuilderInitialization();
        }

    }
}
