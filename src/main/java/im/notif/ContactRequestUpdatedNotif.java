/*
 * Defines a protocol buffers message holding an optional nested ContactRequest (field 1) and a
 * boolean silent flag (field 2). Instances are immutable: the nested Builder collects values, and
 * buildPartial copies them into a new message. Parsing goes through PARSER into the stream
 * constructor, which reads tags until the input ends and keeps any unrecognised fields in
 * unknownFields. writeTo and getSerializedSize emit only set fields, in field-number order,
 * followed by the unknown fields. Size and hash code are computed once and cached on the instance.
 */
package im.notif;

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
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import im.ContactRequest;
import im.ContactRequestOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class ContactRequestUpdatedNotif extends GeneratedMessageV3 implements ContactRequestUpdatedNotifOrBuilder {
    /**
     * Wire tags combine the field number with the wire type as (number << 3) | type, so field 1 as
     * a length-delimited message reads as 10 and field 2 as a varint bool reads as 16.
     */
    public static final int CONTACT_REQUEST_FIELD_NUMBER = 1;
    public static final int SILENT_FIELD_NUMBER = 2;
    private static final long serialVersionUID = 0;
    /**
     * Shared empty message: newBuilder starts from it, and mergeFrom returns early when handed
     * this exact instance.
     */
    private static final ContactRequestUpdatedNotif DEFAULT_INSTANCE = new ContactRequestUpdatedNotif();
    /**
     * Delegates to the stream constructor and does no initialization check, so a parse that fails
     * midway can still expose a partial message.
     */
    private static final Parser<ContactRequestUpdatedNotif> PARSER = new AbstractParser<ContactRequestUpdatedNotif>() {
        public ContactRequestUpdatedNotif parsePartialFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return new ContactRequestUpdatedNotif(codedInputStream, extensionRegistryLite);
        }
    };
    /**
     * Tri-state cache for isInitialized: -1 not yet computed, 1 true, 0 false.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Null means the field is absent; readers get ContactRequest.getDefaultInstance() instead, and
     * hasContactRequest tests this reference.
     */
    private ContactRequest contactRequest_;
    private boolean silent_;

    /**
     * Mutable staging area for a message; each setter calls onChanged so that a parent builder
     * holding this one is told about edits.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements ContactRequestUpdatedNotifOrBuilder {
        /**
         * The contact request lives either in contactRequest_ or, once a nested builder has been
         * requested, in this field builder; getContactRequestFieldBuilder nulls contactRequest_
         * when it switches over.
         */
        private SingleFieldBuilderV3<ContactRequest, ContactRequest.Builder, ContactRequestOrBuilder> contactRequestBuilder_;
        private ContactRequest contactRequest_;
        private boolean silent_;

        public static final Descriptors.Descriptor getDescriptor() {
            return DescriptorTables.internal_static_im_notif_ContactRequestUpdatedNotif_descriptor;
        }

        /**
         * Creates the field builder lazily, seeding it with the current value (or the default
         * instance), and from then on every read and write of field 1 goes through it.
         */
        private SingleFieldBuilderV3<ContactRequest, ContactRequest.Builder, ContactRequestOrBuilder> getContactRequestFieldBuilder() {
            if (this.contactRequestBuilder_ == null) {
                this.contactRequestBuilder_ = new SingleFieldBuilderV3<>(getContactRequest(), getParentForChildren(), isClean());
                this.contactRequest_ = null;
            }
            return this.contactRequestBuilder_;
        }

        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                // the contact request builder is only created on demand
            }
        }

        public Builder addRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, Object obj) {
            return super.addRepeatedField(fieldDescriptor, obj);
        }

        /**
         * isInitialized on this message only ever returns true, so the exception branch is not
         * reached for this type.
         */
        public ContactRequestUpdatedNotif build() {
            ContactRequestUpdatedNotif buildPartial = buildPartial();
            if (buildPartial.isInitialized()) {
                return buildPartial;
            }
            throw newUninitializedMessageException(buildPartial);
        }

        /**
         * Takes field 1 from whichever store is active, building the nested builder if one exists,
         * and copies silent; onBuilt lets the builder track that a message was produced from it.
         */
        public ContactRequestUpdatedNotif buildPartial() {
            ContactRequestUpdatedNotif contactRequestUpdatedNotif = new ContactRequestUpdatedNotif(this);
            SingleFieldBuilderV3<ContactRequest, ContactRequest.Builder, ContactRequestOrBuilder> singleFieldBuilderV3 = this.contactRequestBuilder_;
            if (singleFieldBuilderV3 == null) {
                contactRequestUpdatedNotif.contactRequest_ = this.contactRequest_;
            } else {
                contactRequestUpdatedNotif.contactRequest_ = singleFieldBuilderV3.build();
            }
            contactRequestUpdatedNotif.silent_ = this.silent_;
            onBuilt();
            return contactRequestUpdatedNotif;
        }

        /**
         * Drops the field builder as well as the plain value, so the next access to field 1 starts
         * again in plain mode.
         */
        public Builder clear() {
            super.clear();
            if (this.contactRequestBuilder_ == null) {
                this.contactRequest_ = null;
            } else {
                this.contactRequest_ = null;
                this.contactRequestBuilder_ = null;
            }
            this.silent_ = false;
            return this;
        }

        /**
         * Setting both stores to null makes hasContactRequest false again.
         */
        public Builder clearContactRequest() {
            if (this.contactRequestBuilder_ == null) {
                this.contactRequest_ = null;
                onChanged();
            } else {
                this.contactRequest_ = null;
                this.contactRequestBuilder_ = null;
            }
            return this;
        }

        public Builder clearField(Descriptors.FieldDescriptor fieldDescriptor) {
            return super.clearField(fieldDescriptor);
        }

        public Builder clearOneof(Descriptors.OneofDescriptor oneofDescriptor) {
            return super.clearOneof(oneofDescriptor);
        }

        public Builder clearSilent() {
            this.silent_ = false;
            onChanged();
            return this;
        }

        public Builder clone() {
            return super.clone();
        }

        public ContactRequestUpdatedNotif getDefaultInstanceForType() {
            return ContactRequestUpdatedNotif.getDefaultInstance();
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return DescriptorTables.internal_static_im_notif_ContactRequestUpdatedNotif_descriptor;
        }

        /**
         * Never returns null: with no value set it falls back to the default ContactRequest.
         */
        public ContactRequest getContactRequest() {
            SingleFieldBuilderV3<ContactRequest, ContactRequest.Builder, ContactRequestOrBuilder> singleFieldBuilderV3 = this.contactRequestBuilder_;
            if (singleFieldBuilderV3 != null) {
                return singleFieldBuilderV3.getMessage();
            }
            ContactRequest contactRequest = this.contactRequest_;
            return contactRequest == null ? ContactRequest.getDefaultInstance() : contactRequest;
        }

        /**
         * Forces the switch to field-builder mode; after this hasContactRequest reports true even
         * if nothing was set on the returned builder.
         */
        public ContactRequest.Builder getContactRequestBuilder() {
            onChanged();
            return getContactRequestFieldBuilder().getBuilder();
        }

        public ContactRequestOrBuilder getContactRequestOrBuilder() {
            SingleFieldBuilderV3<ContactRequest, ContactRequest.Builder, ContactRequestOrBuilder> singleFieldBuilderV3 = this.contactRequestBuilder_;
            if (singleFieldBuilderV3 != null) {
                return singleFieldBuilderV3.getMessageOrBuilder();
            }
            ContactRequest contactRequest = this.contactRequest_;
            return contactRequest == null ? ContactRequest.getDefaultInstance() : contactRequest;
        }

        public boolean getSilent() {
            return this.silent_;
        }

        /**
         * Presence is true whenever a field builder exists, even if that builder still holds only
         * default values.
         */
        public boolean hasContactRequest() {
            return (this.contactRequestBuilder_ == null && this.contactRequest_ == null) ? false : true;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return DescriptorTables.internal_static_im_notif_ContactRequestUpdatedNotif_fieldAccessorTable.ensureFieldAccessorsInitialized(ContactRequestUpdatedNotif.class, Builder.class);
        }

        public final boolean isInitialized() {
            return true;
        }

        /**
         * Merges field by field rather than replacing: if a request is already held, the incoming
         * one is layered over it, so fields set in the argument win and unset ones keep their
         * current values; with nothing held, the argument is stored as is.
         */
        public Builder mergeContactRequest(ContactRequest contactRequest) {
            SingleFieldBuilderV3<ContactRequest, ContactRequest.Builder, ContactRequestOrBuilder> singleFieldBuilderV3 = this.contactRequestBuilder_;
            if (singleFieldBuilderV3 == null) {
                ContactRequest contactRequest2 = this.contactRequest_;
                if (contactRequest2 != null) {
                    this.contactRequest_ = ContactRequest.newBuilder(contactRequest2).mergeFrom(contactRequest).buildPartial();
                } else {
                    this.contactRequest_ = contactRequest;
                }
                onChanged();
            } else {
                singleFieldBuilderV3.mergeFrom(contactRequest);
            }
            return this;
        }

        public Builder mergeFrom(Message message) {
            if (message instanceof ContactRequestUpdatedNotif) {
                return mergeFrom((ContactRequestUpdatedNotif) message);
            }
            super.mergeFrom(message);
            return this;
        }

        /**
         * Only non-default values are copied: a silent of false in the source never resets a true
         * here, and an absent contact request leaves the current one untouched.
         */
        public Builder mergeFrom(ContactRequestUpdatedNotif contactRequestUpdatedNotif) {
            if (contactRequestUpdatedNotif == ContactRequestUpdatedNotif.getDefaultInstance()) {
                return this;
            }
            if (contactRequestUpdatedNotif.hasContactRequest()) {
                mergeContactRequest(contactRequestUpdatedNotif.getContactRequest());
            }
            if (contactRequestUpdatedNotif.getSilent()) {
                setSilent(contactRequestUpdatedNotif.getSilent());
            }
            mergeUnknownFields(contactRequestUpdatedNotif.unknownFields);
            onChanged();
            return this;
        }

        /**
         * If parsing fails, the partial message attached to the exception is still merged in the
         * finally block before the exception propagates, so the builder keeps whatever was read.
         */
        public Builder mergeFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            ContactRequestUpdatedNotif contactRequestUpdatedNotif = null;
            try {
                contactRequestUpdatedNotif = ContactRequestUpdatedNotif.PARSER.parsePartialFrom(codedInputStream, extensionRegistryLite);
            } catch (InvalidProtocolBufferException e) {
                contactRequestUpdatedNotif = (ContactRequestUpdatedNotif) e.getUnfinishedMessage();
                // unwrapIOException rethrows the underlying IOException when the parse failure
                // came from the stream itself.
                throw e.unwrapIOException();
            } finally {
                // merges the fully or partially parsed message
                if (contactRequestUpdatedNotif != null) {
                    mergeFrom(contactRequestUpdatedNotif);
                }
            }
            return this;
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFieldSet) {
            return super.mergeUnknownFields(unknownFieldSet);
        }

        /**
         * Rejects null directly in plain mode; in field-builder mode the value is handed to the
         * builder, which replaces what it held.
         */
        public Builder setContactRequest(ContactRequest contactRequest) {
            SingleFieldBuilderV3<ContactRequest, ContactRequest.Builder, ContactRequestOrBuilder> singleFieldBuilderV3 = this.contactRequestBuilder_;
            if (singleFieldBuilderV3 == null) {
                if (contactRequest != null) {
                    this.contactRequest_ = contactRequest;
                    onChanged();
                } else {
                    throw new NullPointerException();
                }
            } else {
                singleFieldBuilderV3.setMessage(contactRequest);
            }
            return this;
        }

        /**
         * Builds a snapshot of the given builder now, so later edits to that builder do not reach
         * this one.
         */
        public Builder setContactRequest(ContactRequest.Builder builder) {
            SingleFieldBuilderV3<ContactRequest, ContactRequest.Builder, ContactRequestOrBuilder> singleFieldBuilderV3 = this.contactRequestBuilder_;
            if (singleFieldBuilderV3 == null) {
                this.contactRequest_ = builder.build();
                onChanged();
            } else {
                singleFieldBuilderV3.setMessage(builder.build());
            }
            return this;
        }

        public Builder setField(Descriptors.FieldDescriptor fieldDescriptor, Object obj) {
            return super.setField(fieldDescriptor, obj);
        }

        public Builder setRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, int i, Object obj) {
            return super.setRepeatedField(fieldDescriptor, i, obj);
        }

        /**
         * Storing false is the same as clearing: writeTo omits a false silent value entirely.
         */
        public Builder setSilent(boolean z) {
            this.silent_ = z;
            onChanged();
            return this;
        }

        public final Builder setUnknownFields(UnknownFieldSet unknownFieldSet) {
            return super.setUnknownFieldsProto3(unknownFieldSet);
        }

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent builderParent) {
            super(builderParent);
            maybeForceBuilderInitialization();
        }
    }

    /**
     * Reads tag by tag into the fields of this fresh instance; tag 10 is field 1, tag 16 is field
     * 2, and any other tag goes to the unknown-field set.
     */
    private ContactRequestUpdatedNotif(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        this();
        if (extensionRegistryLite == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder newBuilder = UnknownFieldSet.newBuilder();
        boolean done = false;
        try {
            while (!done) {
                // readTag returns 0 at the end of the input, which ends the loop.
                int readTag = codedInputStream.readTag();
                if (readTag == 0) {
                    done = true;
                } else if (readTag == 10) {
                    // When field 1 occurs more than once, the later occurrence is merged over the
                    // earlier one instead of replacing it.
                    ContactRequest.Builder builder = this.contactRequest_ != null ? this.contactRequest_.toBuilder() : null;
                    this.contactRequest_ = codedInputStream.readMessage(ContactRequest.parser(), extensionRegistryLite);
                    if (builder != null) {
                        builder.mergeFrom(this.contactRequest_);
                        this.contactRequest_ = builder.buildPartial();
                    }
                } else if (readTag == 16) {
                    // A repeated field 2 simply overwrites, so the last value on the wire wins.
                    this.silent_ = codedInputStream.readBool();
                } else if (!parseUnknownFieldProto3(codedInputStream, newBuilder, extensionRegistryLite, readTag)) {
                    done = true;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaching this partly filled instance lets callers such as Builder.mergeFrom recover
            // the fields read before the error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e2) {
            // Plain I/O failures are wrapped so that callers only ever see
            // InvalidProtocolBufferException from this constructor.
            throw new InvalidProtocolBufferException(e2).setUnfinishedMessage(this);
        } finally {
            // Runs even on failure, so a partial message still carries the unknown fields
            // collected so far.
            this.unknownFields = newBuilder.build();
            makeExtensionsImmutable();
        }
    }

    private ContactRequestUpdatedNotif(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    private ContactRequestUpdatedNotif() {
        this.silent_ = false;
    }

    public static ContactRequestUpdatedNotif getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return DescriptorTables.internal_static_im_notif_ContactRequestUpdatedNotif_descriptor;
    }

    public static Builder newBuilder() {
        // Builder for an empty message; toBuilder on the default instance skips the merge.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(ContactRequestUpdatedNotif contactRequestUpdatedNotif) {
        // Copies the given message's non-default fields into a fresh builder through mergeFrom.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(contactRequestUpdatedNotif);
    }

    /**
     * The delimited variants expect a varint length prefix before the message bytes.
     */
    public static ContactRequestUpdatedNotif parseDelimitedFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream);
    }

    public static ContactRequestUpdatedNotif parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    public static ContactRequestUpdatedNotif parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString);
    }

    public static ContactRequestUpdatedNotif parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString, extensionRegistryLite);
    }

    public static ContactRequestUpdatedNotif parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream);
    }

    public static ContactRequestUpdatedNotif parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream, extensionRegistryLite);
    }

    public static ContactRequestUpdatedNotif parseFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream);
    }

    public static ContactRequestUpdatedNotif parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    public static ContactRequestUpdatedNotif parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer);
    }

    public static ContactRequestUpdatedNotif parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer, extensionRegistryLite);
    }

    public static ContactRequestUpdatedNotif parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bArr);
    }

    public static ContactRequestUpdatedNotif parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bArr, extensionRegistryLite);
    }

    public static Parser<ContactRequestUpdatedNotif> parser() {
        return PARSER;
    }

    /**
     * Compares presence of field 1 first, then the nested requests only when both have one, then
     * silent, then unknown fields; any other Message type falls back to the superclass comparison.
     */
    public boolean equals(Object obj) {
        boolean equals;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ContactRequestUpdatedNotif)) {
            return super.equals(obj);
        }
        ContactRequestUpdatedNotif contactRequestUpdatedNotif = (ContactRequestUpdatedNotif) obj;
        if (hasContactRequest() != contactRequestUpdatedNotif.hasContactRequest()) {
            equals = false;
        } else {
            equals = true;
        }
        if (equals && hasContactRequest()) {
            if (!getContactRequest().equals(contactRequestUpdatedNotif.getContactRequest())) {
                equals = false;
            } else {
                equals = true;
            }
        }
        equals = equals && getSilent() == contactRequestUpdatedNotif.getSilent();
        return equals && this.unknownFields.equals(contactRequestUpdatedNotif.unknownFields);
    }

    public ContactRequestUpdatedNotif getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public ContactRequest getContactRequest() {
        ContactRequest contactRequest = this.contactRequest_;
        return contactRequest == null ? ContactRequest.getDefaultInstance() : contactRequest;
    }

    public ContactRequestOrBuilder getContactRequestOrBuilder() {
        return getContactRequest();
    }

    public Parser<ContactRequestUpdatedNotif> getParserForType() {
        return PARSER;
    }

    /**
     * memoizedSize is -1 until first computed; the cached value is safe to reuse because the
     * message cannot change. Example: no contact request and silent true gives 1 tag byte plus 1
     * value byte, 2 bytes before unknown fields.
     */
    public int getSerializedSize() {
        int i = this.memoizedSize;
        if (i != -1) {
            return i;
        }
        // An absent contact request contributes nothing; a present one counts its tag, length
        // prefix and body.
        i = this.contactRequest_ != null ? 0 + CodedOutputStream.computeMessageSize(1, getContactRequest()) : 0;
        boolean z = this.silent_;
        if (z) {
            i += CodedOutputStream.computeBoolSize(2, z);
        }
        i += this.unknownFields.getSerializedSize();
        this.memoizedSize = i;
        return i;
    }

    public boolean getSilent() {
        return this.silent_;
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    public boolean hasContactRequest() {
        return this.contactRequest_ != null;
    }

    /**
     * A cached value of 0 means not yet computed, so a hash that really comes out as 0 is
     * recomputed on every call.
     */
    public int hashCode() {
        int i = this.memoizedHashCode;
        if (i != 0) {
            return i;
        }
        // Seeds with the descriptor hash, then mixes each present field using multipliers 37 and
        // 53 together with its field number, so equal messages give equal hashes, matching equals.
        int hashCode = getDescriptor().hashCode() + 779;
        if (hasContactRequest()) {
            hashCode = (((hashCode * 37) + 1) * 53) + getContactRequest().hashCode();
        }
        // silent is always mixed in, even when false, and unknown fields go in last with
        // multiplier 29.
        i = (((((hashCode * 37) + 2) * 53) + Internal.hashBoolean(getSilent())) * 29) + this.unknownFields.hashCode();
        this.memoizedHashCode = i;
        return i;
    }

    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return DescriptorTables.internal_static_im_notif_ContactRequestUpdatedNotif_fieldAccessorTable.ensureFieldAccessorsInitialized(ContactRequestUpdatedNotif.class, Builder.class);
    }

    /**
     * The message has no required fields, so the cache is only ever set to 1 and the method always
     * returns true.
     */
    public final boolean isInitialized() {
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

    public Builder newBuilderForType() {
        return newBuilder();
    }

    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent builderParent) {
        // Used when this message is nested in another builder, so edits here are reported to that
        // parent.
        return new Builder(builderParent);
    }

    /**
     * Returns a new builder each time, so editing it never changes this immutable message.
     */
    public Builder toBuilder() {
        if (this == DEFAULT_INSTANCE) {
            return new Builder();
        }
        return new Builder().mergeFrom(this);
    }

    /**
     * Field order and the skip rules match getSerializedSize, which must agree with the bytes
     * written here: field 1 only when present, field 2 only when true, then unknown fields.
     */
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        if (this.contactRequest_ != null) {
            codedOutputStream.writeMessage(1, getContactRequest());
        }
        boolean z = this.silent_;
        if (z) {
            codedOutputStream.writeBool(2, z);
        }
        this.unknownFields.writeTo(codedOutputStream);
    }
}
