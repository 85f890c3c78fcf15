/*
 * Holds a request made of three UTF-8 string fields: an email (field 1), a verify code (field 2)
 * and a password (field 3). It converts the request to and from the protobuf wire format. Parsing
 * always goes through PARSER, whose stream constructor reads tags until end of input.
 * Serialization goes through getSerializedSize and writeTo, and both skip empty strings. Each
 * string is stored as an Object holding either a String or a ByteString, converted lazily and
 * cached back into the field. Instances are made by the nested Builder, and size, hash and
 * initialization results are memoized per instance.
 */
package im.user;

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
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class UpdateEmailReq extends GeneratedMessageV3 implements UpdateEmailReqOrBuilder {

    /**
     * Wire field numbers; verify code is 2 and password is 3, which also fixes the order writeTo
     * emits them in.
     */
    public static final int EMAIL_FIELD_NUMBER = 1;

    public static final int PASSWORD_FIELD_NUMBER = 3;

    public static final int VERIFY_CODE_FIELD_NUMBER = 2;
    private static final long serialVersionUID = 0L;
    /**
     * Shared empty instance with all three strings "", so it serializes to zero bytes; toBuilder
     * and Builder.mergeFrom compare against it by identity to skip needless copying.
     */
    private static final UpdateEmailReq DEFAULT_INSTANCE = new UpdateEmailReq();
    /**
     * The one parser instance; every static parseFrom and parseDelimitedFrom overload ends up
     * here, and parsePartialFrom simply runs the stream constructor.
     */
    private static final Parser<UpdateEmailReq> PARSER = new AbstractParser<UpdateEmailReq>() {

        @Override
        public UpdateEmailReq parsePartialFrom(CodedInputStream stream, ExtensionRegistryLite lite) throws InvalidProtocolBufferException {
            return new UpdateEmailReq(stream, lite);
        }
    };
    /**
     * Cached isInitialized result: -1 not yet checked, 1 true, 0 false; with no required fields it
     * only ever moves from -1 to 1.
     */
    private byte memoizedIsInitialized;
    /**
     * Each of these holds either a String or a ByteString; the getters convert to the form asked
     * for and store it back, so repeated calls in one form convert only once. Volatile makes a
     * cached conversion written by one thread visible to others.
     */
    private volatile Object email_;
    private volatile Object verifyCode_;
    private volatile Object password_;

    /**
     * Used only for DEFAULT_INSTANCE and as the start of the stream constructor, so any field
     * absent from the input reads as "".
     */
    private UpdateEmailReq() {
        memoizedIsInitialized = -1;
        email_ = "";
        verifyCode_ = "";
        password_ = "";
    }

    public static UpdateEmailReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return UpdateUserRespOuterClass.internal_static_im_user_UpdateEmailReq_descriptor;
    }

    /**
     * Goes through the default instance's toBuilder, which returns a fresh empty builder without
     * merging.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes as one message, so several
     * messages can share a stream.
     */
    public static UpdateEmailReq parseDelimitedFrom(InputStream inputstream) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputstream);
    }

    public static UpdateEmailReq parseFrom(ByteBuffer bytebuffer) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bytebuffer);
    }

    public static Parser<UpdateEmailReq> parser() {
        return PARSER;
    }

    /**
     * Compares the decoded text of each field plus the unknown fields, so a field held as a String
     * equals the same text held as a ByteString. Any other type falls back to the superclass
     * comparison.
     */
    public boolean equals(Object obj) {
        if(obj == this)
            return true;
        if(!(obj instanceof UpdateEmailReq))
            return super.equals(obj);
        UpdateEmailReq updateemailreq = (UpdateEmailReq)obj;
        return getEmail().equals(updateemailreq.getEmail()) && getVerifyCode().equals(updateemailreq.getVerifyCode()) && getPassword().equals(updateemailreq.getPassword()) && unknownFields.equals(updateemailreq.unknownFields);
    }

    /**
     * When the field holds bytes (from an earlier getEmailBytes call or a builder's
     * setEmailBytes), decodes them once and caches the String in email_.
     */
    public String getEmail() {
        Object obj = email_;
        if(obj instanceof String)
            return (String)obj;
        String s = ((ByteString)obj).toStringUtf8();
        email_ = s;
        return s;
    }

    /**
     * Encodes the text to UTF-8 and caches the ByteString; getSerializedSize and writeTo call this
     * for their emptiness check, so the encoding happens at most once.
     */
    public ByteString getEmailBytes() {
        Object obj = email_;
        if(obj instanceof String) {
            ByteString bytestring = ByteString.copyFromUtf8((String)obj);
            email_ = bytestring;
            return bytestring;
        } else {
            return (ByteString)obj;
        }
    }

    public Parser<UpdateEmailReq> getParserForType() {
        return PARSER;
    }

    public String getPassword() {
        Object obj = password_;
        if(obj instanceof String)
            return (String)obj;
        String s = ((ByteString)obj).toStringUtf8();
        password_ = s;
        return s;
    }

    public ByteString getPasswordBytes() {
        Object obj = password_;
        if(obj instanceof String) {
            ByteString bytestring = ByteString.copyFromUtf8((String)obj);
            password_ = bytestring;
            return bytestring;
        } else {
            return (ByteString)obj;
        }
    }

    public int getSerializedSize() {
        int k = memoizedSize;
        if(k != -1) {
            return k;
        } else {
            int j = 0;
            boolean flag = getEmailBytes().isEmpty();
            if(!flag)
                j = 0 + GeneratedMessageV3.computeStringSize(1, email_);
            if(!getVerifyCodeBytes().isEmpty())
                j += GeneratedMessageV3.computeStringSize(2, verifyCode_);
            if(!getPasswordBytes().isEmpty())
                j += GeneratedMessageV3.computeStringSize(3, password_);
            // Unknown fields kept from parsing are counted so they are written back out unchanged.
            j += unknownFields.getSerializedSize();
            memoizedSize = j;
            return j;
        }
    }

    public final UnknownFieldSet getUnknownFields() {
        return unknownFields;
    }

    public String getVerifyCode() {
        Object obj = verifyCode_;
        if(obj instanceof String)
            return (String)obj;
        String s = ((ByteString)obj).toStringUtf8();
        verifyCode_ = s;
        return s;
    }

    public ByteString getVerifyCodeBytes() {
        Object obj = verifyCode_;
        if(obj instanceof String) {
            ByteString bytestring = ByteString.copyFromUtf8((String)obj);
            verifyCode_ = bytestring;
            return bytestring;
        } else {
            return (ByteString)obj;
        }
    }

    /**
     * Cached in memoizedHashCode with 0 meaning not computed, so a hash that really comes out as 0
     * is recomputed on every call. It mixes the descriptor, each field number with its decoded
     * text, and the unknown fields; using text keeps it consistent with equals across String and
     * ByteString forms.
     */
    public int hashCode() {
        int j = memoizedHashCode;
        if(j != 0) {
            return j;
        } else {
            int k = 779 + getDescriptor().hashCode();
            k = (((((((k * 37 + 1) * 53 + getEmail().hashCode()) * 37 + 2) * 53 + getVerifyCode().hashCode()) * 37 + 3) * 53 + getPassword().hashCode()) * 29) + unknownFields.hashCode();
            memoizedHashCode = k;
            return k;
        }
    }

    /**
     * Gives the reflective operations (setField, clearField and the like) access to this class's
     * accessors; the table is filled on first use.
     */
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return UpdateUserRespOuterClass.internal_static_im_user_UpdateEmailReq_fieldAccessorTable.ensureFieldAccessorsInitialized(im.user.UpdateEmailReq.class, im.user.UpdateEmailReq.Builder.class);
    }

    /**
     * There are no required fields to check, so the first call records 1 and every call returns
     * true.
     */
    public final boolean isInitialized() {
        byte byte0 = memoizedIsInitialized;
        if(byte0 == 1)
            return true;
        if(byte0 == 0)
            return false;
        else {
            memoizedIsInitialized = 1;
            return true;
        }
    }

    /**
     * Emits fields in number order 1, 2, 3 and omits empty strings, so a message with only default
     * values writes just its unknown fields. It must stay in step with getSerializedSize, because
     * callers sizing buffers or length prefixes rely on that value.
     */
    public void writeTo(CodedOutputStream codedoutputstream) throws IOException {
        boolean flag = getEmailBytes().isEmpty();
        if(!flag)
            GeneratedMessageV3.writeString(codedoutputstream, 1, email_);
        if(!getVerifyCodeBytes().isEmpty())
            GeneratedMessageV3.writeString(codedoutputstream, 2, verifyCode_);
        if(!getPasswordBytes().isEmpty())
            GeneratedMessageV3.writeString(codedoutputstream, 3, password_);
        unknownFields.writeTo(codedoutputstream);
    }

    /**
     * Starts from an empty builder and copies in the non-empty fields and unknown fields of the
     * given message.
     */
    public static Builder newBuilder(UpdateEmailReq updateemailreq) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(updateemailreq);
    }

    public static UpdateEmailReq parseFrom(ByteBuffer bytebuffer, ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bytebuffer, extensionregistrylite);
    }

    /**
     * Used by Builder.buildPartial, which assigns the three string fields after this returns.
     */
    private UpdateEmailReq(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        memoizedIsInitialized = -1;
    }

    public static UpdateEmailReq parseDelimitedFrom(InputStream inputstream, ExtensionRegistryLite extensionregistrylite) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputstream, extensionregistrylite);
    }

    public static UpdateEmailReq parseFrom(ByteString bytestring) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bytestring);
    }

    public UpdateEmailReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public static UpdateEmailReq parseFrom(ByteString bytestring, ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bytestring, extensionregistrylite);
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * The default instance has nothing to copy, so it gets a bare builder; any other message is
     * merged into a new one.
     */
    public Builder toBuilder() {
        return this != DEFAULT_INSTANCE ? (new Builder()).mergeFrom(this) : new Builder();
    }

    public static UpdateEmailReq parseFrom(byte abyte0[]) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(abyte0);
    }

    /**
     * Makes a builder tied to a parent builder, for use when this message is nested inside
     * another.
     */
    protected Builder newBuilderForType(com.google.protobuf.GeneratedMessageV3.BuilderParent builderparent) {
        return new Builder(builderparent);
    }

    public static UpdateEmailReq parseFrom(byte abyte0[], ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(abyte0, extensionregistrylite);
    }

    public static UpdateEmailReq parseFrom(InputStream inputstream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputstream);
    }

    public static UpdateEmailReq parseFrom(InputStream inputstream, ExtensionRegistryLite extensionregistrylite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputstream, extensionregistrylite);
    }

    /**
     * Reads tag after tag until readTag returns 0 at end of input. A tag is field number × 8 +
     * wire type, with 2 meaning length-delimited, so 10, 18 and 26 select email, verify code and
     * password. A field seen twice keeps its last value, and readStringRequireUtf8 rejects invalid
     * UTF-8.
     */
    private UpdateEmailReq(CodedInputStream codedinputstream, ExtensionRegistryLite extensionregistrylite) throws InvalidProtocolBufferException {
        this();

        // A null registry is refused before any input is consumed.
        if(extensionregistrylite == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder builder = UnknownFieldSet.newBuilder();
        boolean flag = false;

        try {
            while(!flag) {
                int i = codedinputstream.readTag();
                switch(i) {
                case 0: // '\0'
                    flag = true;
                    break;

                default:
                    // Any other tag is kept in the unknown-field builder for later round-tripping;
                    // parsing stops if the helper returns false.
                    if(!parseUnknownFieldProto3(codedinputstream, builder, extensionregistrylite, i))
                        flag = true;
                    break;

                case 10: // '\n'
                    email_ = codedinputstream.readStringRequireUtf8();
                    break;

                case 18: // '\022'
                    verifyCode_ = codedinputstream.readStringRequireUtf8();
                    break;

                case 26: // '\032'
                    password_ = codedinputstream.readStringRequireUtf8();
                    break;
                }
            }
        }
        catch(InvalidProtocolBufferException invalidprotocolbufferexception){
            // The partly filled message travels with the exception, so Builder.mergeFrom can still
            // merge what was read before the failure.
            throw invalidprotocolbufferexception.setUnfinishedMessage(this);
        }
        catch(IOException ioexception){
            // Plain I/O failures are wrapped so callers see one exception type, again carrying the
            // partial message.
            throw (new InvalidProtocolBufferException(ioexception)).setUnfinishedMessage(this);
        }
        finally{
            // Runs on success and failure alike, so even a partial message has its unknown fields
            // set.
            unknownFields = builder.build();
            makeExtensionsImmutable();
        }

    }

    public static UpdateEmailReq parseFrom(CodedInputStream codedinputstream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedinputstream);
    }

    public static UpdateEmailReq parseFrom(CodedInputStream codedinputstream, ExtensionRegistryLite extensionregistrylite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedinputstream, extensionregistrylite);
    }

    /**
     * Mutable counterpart of the message. Setters replace a field and call onChanged, and build or
     * buildPartial copy the current values into a new message. Fields use the same
     * String-or-ByteString scheme as the message.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements UpdateEmailReqOrBuilder {

        private Object email_ = "";
        private Object verifyCode_ = "";
        private Object password_ = "";

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(com.google.protobuf.GeneratedMessageV3.BuilderParent builderparent) {
            super(builderparent);
            maybeForceBuilderInitialization();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return UpdateUserRespOuterClass.internal_static_im_user_UpdateEmailReq_descriptor;
        }

        private void maybeForceBuilderInitialization() {
            // this message has no nested message fields to create builders for
            if(GeneratedMessageV3.alwaysUseFieldBuilders) {
            }
        }

        /**
         * Resets to the default instance's value, the empty string, which serialization then
         * omits.
         */
        public Builder clearEmail() {
            email_ = UpdateEmailReq.getDefaultInstance().getEmail();
            onChanged();
            return this;
        }

        public Builder clearPassword() {
            password_ = UpdateEmailReq.getDefaultInstance().getPassword();
            onChanged();
            return this;
        }

        public Builder clearVerifyCode() {
            verifyCode_ = UpdateEmailReq.getDefaultInstance().getVerifyCode();
            onChanged();
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return UpdateUserRespOuterClass.internal_static_im_user_UpdateEmailReq_descriptor;
        }

        /**
         * Same lazy conversion as the message getter; bytes here come from a Bytes setter, a
         * merged message or an earlier getEmailBytes call.
         */
        @Override
        public String getEmail() {
            Object obj = email_;
            if(!(obj instanceof String)) {
                String s = ((ByteString)obj).toStringUtf8();
                email_ = s;
                return s;
            }
            return (String)obj;
        }

        @Override
        public ByteString getEmailBytes() {
            Object obj = email_;
            if(obj instanceof String) {
                ByteString bytestring = ByteString.copyFromUtf8((String)obj);
                email_ = bytestring;
                return bytestring;
            } else {
                return (ByteString)obj;
            }
        }

        @Override
        public String getPassword() {
            Object obj = password_;
            if(!(obj instanceof String)) {
                String s = ((ByteString)obj).toStringUtf8();
                password_ = s;
                return s;
            }
            return (String)obj;
        }

        @Override
        public ByteString getPasswordBytes() {
            Object obj = password_;
            if(obj instanceof String) {
                ByteString bytestring = ByteString.copyFromUtf8((String)obj);
                password_ = bytestring;
                return bytestring;
            } else {
                return (ByteString)obj;
            }
        }

        @Override
        public String getVerifyCode() {
            Object obj = verifyCode_;
            if(!(obj instanceof String)) {
                String s = ((ByteString)obj).toStringUtf8();
                verifyCode_ = s;
                return s;
            }
            return (String)obj;
        }

        @Override
        public ByteString getVerifyCodeBytes() {
            Object obj = verifyCode_;
            if(obj instanceof String) {
                ByteString bytestring = ByteString.copyFromUtf8((String)obj);
                verifyCode_ = bytestring;
                return bytestring;
            } else {
                return (ByteString)obj;
            }
        }

        @Override
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return UpdateUserRespOuterClass.internal_static_im_user_UpdateEmailReq_fieldAccessorTable.ensureFieldAccessorsInitialized(im.user.UpdateEmailReq.class, im.user.UpdateEmailReq.Builder.class);
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Null is refused with a NullPointerException; an empty string is accepted and has the
         * same effect as clearEmail.
         */
        public Builder setEmail(String s) {
            if(s == null) {
                throw new NullPointerException();
            }
            email_ = s;
            onChanged();
            return this;
        }

        /**
         * The bytes are checked for valid UTF-8 before being stored, so the text getter can always
         * decode them later.
         */
        public Builder setEmailBytes(ByteString bytestring) {
            if(bytestring == null) {
                throw new NullPointerException();
            }
            AbstractMessageLite.checkByteStringIsUtf8(bytestring);
            email_ = bytestring;
            onChanged();
            return this;
        }

        /**
         * Same null rule as setEmail; "" leaves the password unset on the wire.
         */
        public Builder setPassword(String s) {
            if(s == null) {
                throw new NullPointerException();
            }
            password_ = s;
            onChanged();
            return this;
        }

        /**
         * Validated as UTF-8 like setEmailBytes before replacing the stored value.
         */
        public Builder setPasswordBytes(ByteString bytestring) {
            if(bytestring == null) {
                throw new NullPointerException();
            }
            AbstractMessageLite.checkByteStringIsUtf8(bytestring);
            password_ = bytestring;
            onChanged();
            return this;
        }

        /**
         * Same null rule as setEmail; "" leaves the verify code unset on the wire.
         */
        public Builder setVerifyCode(String s) {
            if(s == null) {
                throw new NullPointerException();
            }
            verifyCode_ = s;
            onChanged();
            return this;
        }

        /**
         * Validated as UTF-8 like setEmailBytes before replacing the stored value.
         */
        public Builder setVerifyCodeBytes(ByteString bytestring) {
            if(bytestring == null) {
                throw new NullPointerException();
            }
            AbstractMessageLite.checkByteStringIsUtf8(bytestring);
            verifyCode_ = bytestring;
            onChanged();
            return this;
        }

        @Override
        public Builder addRepeatedField(Descriptors.FieldDescriptor fielddescriptor, Object obj) {
            return super.addRepeatedField(fielddescriptor, obj);
        }

        /**
         * isInitialized is always true for this type, so build never throws the
         * uninitialized-message exception and returns the same thing buildPartial would.
         */
        @Override
        public UpdateEmailReq build() {
            UpdateEmailReq updateemailreq = buildPartial();
            if(!updateemailreq.isInitialized())
                throw AbstractMessage.Builder.newUninitializedMessageException(updateemailreq);
            return updateemailreq;
        }

        @Override
        public UpdateEmailReq buildPartial() {
            // The new message takes the builder's current field objects as they are; both String
            // and ByteString are immutable, so later setter calls only swap the builder's
            // references and leave the built message unchanged.
            UpdateEmailReq updateemailreq = new UpdateEmailReq(this);
            updateemailreq.email_ = email_;
            updateemailreq.verifyCode_ = verifyCode_;
            updateemailreq.password_ = password_;
            onBuilt();
            return updateemailreq;
        }

        @Override
        public Builder clearField(Descriptors.FieldDescriptor fielddescriptor) {
            return super.clearField(fielddescriptor);
        }

        @Override
        public UpdateEmailReq getDefaultInstanceForType() {
            return UpdateEmailReq.getDefaultInstance();
        }

        @Override
        public Builder setField(Descriptors.FieldDescriptor fielddescriptor, Object obj) {
            return super.setField(fielddescriptor, obj);
        }

        @Override
        public Builder setRepeatedField(Descriptors.FieldDescriptor fielddescriptor, int i, Object obj) {
            return super.setRepeatedField(fielddescriptor, i, obj);
        }

        @Override
        public final Builder setUnknownFields(UnknownFieldSet unknownfieldset) {
            // Goes through the proto3 form of the superclass setter.
            return super.setUnknownFieldsProto3(unknownfieldset);
        }

        @Override
        public Builder clearOneof(Descriptors.OneofDescriptor oneofdescriptor) {
            return super.clearOneof(oneofdescriptor);
        }

        @Override
        public final Builder mergeUnknownFields(UnknownFieldSet unknownfieldset) {
            return super.mergeUnknownFields(unknownfieldset);
        }

        /**
         * super.clear resets the state the superclass keeps; the three strings go back to "", the
         * same as a fresh builder.
         */
        @Override
        public Builder clear() {
            super.clear();
            email_ = "";
            verifyCode_ = "";
            password_ = "";
            return this;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }

        /**
         * Messages of this exact type use the typed merge below; any other message goes through
         * the superclass's descriptor-based merge.
         */
        @Override
        public Builder mergeFrom(Message message) {
            if(message instanceof UpdateEmailReq)
                return mergeFrom((UpdateEmailReq)message);
            super.mergeFrom(message);
            return this;
        }

        /**
         * Proto3 merge: a field is copied only when the source holds a non-empty string. Merging
         * email "x" with password "" into a builder whose password is "p" gives email "x" and
         * keeps password "p". The default instance returns early since it adds nothing, and
         * unknown fields are appended.
         */
        public Builder mergeFrom(UpdateEmailReq updateemailreq) {
            if(updateemailreq == UpdateEmailReq.getDefaultInstance())
                return this;
            if(!updateemailreq.getEmail().isEmpty()) {
                email_ = updateemailreq.email_;
                onChanged();
            }
            if(!updateemailreq.getVerifyCode().isEmpty()) {
                verifyCode_ = updateemailreq.verifyCode_;
                onChanged();
            }
            if(!updateemailreq.getPassword().isEmpty()) {
                password_ = updateemailreq.password_;
                onChanged();
            }
            mergeUnknownFields(updateemailreq.unknownFields);
            onChanged();
            return this;
        }

        /**
         * Parses a complete message first and then merges it. On a parse error the finally block
         * still merges the partial message before the exception is rethrown, and unwrapIOException
         * turns a wrapped I/O failure back into its original IOException.
         */
        @Override
        public Builder mergeFrom(CodedInputStream codedinputstream, ExtensionRegistryLite extensionregistrylite) throws IOException {
            UpdateEmailReq updateemailreq = null;
            try {
                updateemailreq = UpdateEmailReq.PARSER.parsePartialFrom(codedinputstream, extensionregistrylite);
            }
            catch(InvalidProtocolBufferException invalidprotocolbufferexception) {
                updateemailreq = (UpdateEmailReq)invalidprotocolbufferexception.getUnfinishedMessage();
                throw invalidprotocolbufferexception.unwrapIOException();
            }
            finally {
                if(updateemailreq != null)
                    mergeFrom(updateemailreq);
            }
            return this;
        }
    }
}
