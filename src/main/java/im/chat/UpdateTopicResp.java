/*
 * Defines the chat response message that carries one optional Topic in field 1, together with its
 * mutable Builder. Bytes come in through the static parseFrom and parseDelimitedFrom overloads,
 * which all go through PARSER into the private stream constructor. A message can also be assembled
 * in a Builder and frozen with build or buildPartial. The immutable message keeps a possibly null
 * topic_ plus its unknown fields, and caches its size, hash and initialization result. The Builder
 * holds the topic either as a plain Topic or inside a SingleFieldBuilderV3, and each of its
 * getters first checks which of the two modes is active.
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

import im.Topic;
import im.TopicOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code UpdateTopicResp}
 */
public final class UpdateTopicResp extends GeneratedMessageV3 implements UpdateTopicRespOrBuilder {

    private static final long serialVersionUID = 0L;

    /**
     * Called from Builder.buildPartial; the superclass constructor takes the builder's unknown
     * fields, and buildPartial then sets topic_ on the new message.
     */
    private UpdateTopicResp(GeneratedMessageV3.Builder<?> paramBuilder) {
        super(paramBuilder);
    }

    /**
     * Field {@code UpdateTopicResp.topic}
     */
    public static final int TOPIC_FIELD_NUMBER = 1;
    /**
     * Shared empty instance with no topic; toBuilder and Builder.mergeFrom compare against it by
     * identity to skip needless work.
     */
    private static final UpdateTopicResp DEFAULT_INSTANCE;
    private static final Parser<UpdateTopicResp> PARSER;

    static {
        DEFAULT_INSTANCE = new UpdateTopicResp();
        // Every static parse method in this class reaches this parser, which only delegates to the
        // private stream constructor below.
        PARSER = new AbstractParser<UpdateTopicResp>() {
            public UpdateTopicResp parsePartialFrom(CodedInputStream paramAnonymousCodedInputStream, ExtensionRegistryLite paramAnonymousExtensionRegistryLite)
                    throws InvalidProtocolBufferException {
                return new UpdateTopicResp(paramAnonymousCodedInputStream, paramAnonymousExtensionRegistryLite);
            }
        };
    }

    /**
     * Null means the field is absent; getTopic substitutes Topic.getDefaultInstance() so callers
     * never get null, and hasTopic is the only way to tell an absent topic from an empty one.
     */
    private Topic topic_;
    /**
     * Cache for isInitialized: -1 means not yet computed, 0 means false, 1 means true.
     */
    private byte memoizedIsInitialized = -1;

    private UpdateTopicResp() {
    }

    /**
     * @return the Descriptor for this message type.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return ChatProto.internal_static_im_chat_UpdateTopicResp_descriptor;
    }

    public static Builder newBuilder() {
        // Goes through toBuilder on the default instance, which returns a fresh Builder without
        // merging anything.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static UpdateTopicResp parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3
                .<UpdateTopicResp>parseDelimitedWithIOException(PARSER, input);
    }

    public static UpdateTopicResp parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static UpdateTopicResp getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<UpdateTopicResp> parser() {
        return PARSER;
    }

    /**
     * Two messages are equal only when both have or both lack a topic, the topics compare equal
     * when present, and their unknown fields match; an object of another type is handed to the
     * superclass comparison.
     */
    public boolean equals(Object paramObject) {
        if (paramObject == this) {
            return true;
        }
        if (!(paramObject instanceof UpdateTopicResp)) {
            return super.equals(paramObject);
        }
        UpdateTopicResp tmpP = (UpdateTopicResp) paramObject;
        boolean bool;
        boolean tmpTopic = hasTopic();
        bool = true;
        if (tmpTopic == tmpP.hasTopic()) {
            bool = true;
        } else {
            bool = false;
        }

        // 如果当前有Topic
        if (hasTopic()) {
            // 并且p也有topic
            if (bool && getTopic().equals(tmpP.getTopic())) {
                bool = true;
            } else {
                bool = false;
            }
        }
        // 只有当topic比较相等并且未知协议相等，才是相等的
        if (!bool || !this.unknownFields.equals(tmpP.unknownFields)) {
            bool = false;
        }
        return bool;
    }

    public Parser<UpdateTopicResp> getParserForType() {
        return PARSER;
    }

    public int getSerializedSize() {
        // memoizedSize starts at -1, so any other value is a result cached by an earlier call; no
        // method of the message changes its fields after construction, so the cached value stays
        // valid.
        int i = this.memoizedSize;
        if (i != -1) {
            return i;
        }

        int j = 0;
        if (this.topic_ != null) {
            // Counts the tag, the length prefix and the topic's own bytes; an absent topic adds
            // nothing, so a message with no topic and no unknown fields has size 0.
            j = 0 + CodedOutputStream.computeMessageSize(1, getTopic());
        }
        j += this.unknownFields.getSerializedSize();
        this.memoizedSize = j;
        return j;
    }

    public Topic getTopic() {
        if (this.topic_ == null) {
            return Topic.getDefaultInstance();
        }
        return this.topic_;
    }

    /**
     * 一个更新后的话题
     */
    public TopicOrBuilder getTopicOrBuilder() {
        return getTopic();
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * 一个更新后的话题
     */
    public boolean hasTopic() {
        return this.topic_ != null;
    }

    public int hashCode() {
        // 0 marks a hash not yet computed; a real hash that happens to be 0 is just recomputed on
        // every call.
        int i = this.memoizedHashCode;
        if (i != 0) {
            return i;
        }
        // 779 is 19 * 41; the field number 1 and the multipliers 37 and 53 are mixed in only when
        // a topic is present, so an absent topic skips those two steps before the unknown fields
        // are added.
        i = 779 + getDescriptor().hashCode();
        int j = i;
        if (hasTopic()) {
            i = i * 37 + 1;
            j = i * 53 + getTopic().hashCode();
        }
        j = j * 29 + this.unknownFields.hashCode();
        this.memoizedHashCode = j;
        return j;
    }

    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return ChatProto.internal_static_im_chat_UpdateTopicResp_fieldAccessorTable.ensureFieldAccessorsInitialized(UpdateTopicResp.class, UpdateTopicResp.Builder.class);
    }

    public final boolean isInitialized() {
        int i = this.memoizedIsInitialized;
        if (i == 1) {
            return true;
        }
        if (i == 0) {
            return false;
        }
        // No field is checked here, so the first call always stores 1 and returns true.
        this.memoizedIsInitialized = 1;
        return true;
    }

    public void writeTo(CodedOutputStream paramCodedOutputStream) throws IOException {
        // Field 1 is written only when set, matching getSerializedSize so the computed size and
        // the written bytes agree; unknown fields follow so they survive a parse and re-serialize.
        if (this.topic_ != null) {
            paramCodedOutputStream.writeMessage(1, getTopic());
        }
        this.unknownFields.writeTo(paramCodedOutputStream);
    }

    public static Builder newBuilder(UpdateTopicResp paramUpdateTopicResp) {
        // Copies the given message's topic and unknown fields into a new builder; the argument
        // itself is left unchanged.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(paramUpdateTopicResp);
    }

    public static UpdateTopicResp parseFrom(ByteBuffer paramByteBuffer, ExtensionRegistryLite paramExtensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(paramByteBuffer, paramExtensionRegistryLite);
    }

    public static UpdateTopicResp parseDelimitedFrom(InputStream paramInputStream, ExtensionRegistryLite paramExtensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, paramInputStream, paramExtensionRegistryLite);
    }

    public static UpdateTopicResp parseFrom(ByteString paramByteString) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(paramByteString);
    }

    public UpdateTopicResp getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public Builder toBuilder() {
        // The default instance holds nothing to copy, so a bare Builder is returned without a
        // merge.
        if (this == DEFAULT_INSTANCE) {
            return new Builder();
        }
        return new Builder().mergeFrom(this);
    }

    public static UpdateTopicResp parseFrom(ByteString paramByteString, ExtensionRegistryLite paramExtensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(paramByteString, paramExtensionRegistryLite);
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static UpdateTopicResp parseFrom(byte[] paramArrayOfByte) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(paramArrayOfByte);
    }

    protected UpdateTopicResp.Builder newBuilderForType(GeneratedMessageV3.BuilderParent paramBuilderParent) {
        return new UpdateTopicResp.Builder(paramBuilderParent);
    }

    public static UpdateTopicResp parseFrom(byte[] paramArrayOfByte, ExtensionRegistryLite paramExtensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(paramArrayOfByte, paramExtensionRegistryLite);
    }

    /**
     * Reads tags until readTag returns 0 at the end of input or parseUnknownFieldProto3 returns
     * false; tag 10 is field 1 with wire type 2, that is (1 << 3) | 2, a length-delimited Topic.
     */
    private UpdateTopicResp(CodedInputStream paramCodedInputStream, ExtensionRegistryLite paramExtensionRegistryLite) throws InvalidProtocolBufferException {
        this();
        // 如果拓展注册表为空，就显示空指针异常
        if (paramExtensionRegistryLite == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder localBuilder = UnknownFieldSet.newBuilder();
        // 指示循环结束
        boolean tmpBool = false;
        try {
            // 如果已经遍历完所有数据，将结束循环
            while (!tmpBool) {
                int i = paramCodedInputStream.readTag();
                if (i != 0) {
                    if (i == 10) {
                        Topic.Builder builder = null;
                        // When field 1 appears more than once, the later Topic is merged over the
                        // earlier one instead of replacing it, as the protobuf wire format
                        // requires for embedded messages.
                        if (this.topic_ != null) {
                            builder = this.topic_.toBuilder();
                        }
                        this.topic_ = paramCodedInputStream.readMessage(Topic.parser(), paramExtensionRegistryLite);
                        if (builder != null) {
                            builder.mergeFrom(this.topic_);
                            this.topic_ = builder.buildPartial();
                        }
                        continue;
                    }

                    // Any other tag is stored in the unknown-field set, so writeTo emits it again
                    // later.
                    if (parseUnknownFieldProto3(paramCodedInputStream, localBuilder, paramExtensionRegistryLite, i)) {
                        continue;
                    }

                }
                tmpBool = true;
            }
        } catch (InvalidProtocolBufferException tmpE) {
            // Attaches this half-filled message so callers such as Builder.mergeFrom can still use
            // what was read before the error.
            InvalidProtocolBufferException tmpTmpE = tmpE.setUnfinishedMessage(this);
            throw tmpTmpE;
        } catch (IOException tmpE) {
            throw new InvalidProtocolBufferException(tmpE).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so even an unfinished message carries the
            // unknown fields seen so far.
            this.unknownFields = localBuilder.build();
            makeExtensionsImmutable();
        }
    }

    public static UpdateTopicResp parseFrom(InputStream paramInputStream) throws IOException {
        return GeneratedMessageV3.<UpdateTopicResp>parseWithIOException(PARSER, paramInputStream);
    }

    public static UpdateTopicResp parseFrom(InputStream paramInputStream, ExtensionRegistryLite paramExtensionRegistryLite) throws IOException {
        return GeneratedMessageV3.<UpdateTopicResp>parseWithIOException(PARSER, paramInputStream, paramExtensionRegistryLite);
    }

    public static UpdateTopicResp parseFrom(CodedInputStream paramCodedInputStream) throws IOException {
        return GeneratedMessageV3.<UpdateTopicResp>parseWithIOException(PARSER, paramCodedInputStream);
    }

    public static UpdateTopicResp parseFrom(CodedInputStream paramCodedInputStream, ExtensionRegistryLite paramExtensionRegistryLite) throws IOException {
        return GeneratedMessageV3.<UpdateTopicResp>parseWithIOException(PARSER, paramCodedInputStream, paramExtensionRegistryLite);
    }

    /**
     * Mutable counterpart of the message; buildPartial copies the current topic into a new message
     * on each call, so the builder can keep being edited afterwards.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements UpdateTopicRespOrBuilder {
        // 指定Builder中的属性
        private Topic topic_;
        /**
         * Non-null once getTopicFieldBuilder has run; from then on it owns the topic value and
         * topic_ stays null until clear or clearTopic drops both.
         */
        private SingleFieldBuilderV3<Topic, Topic.Builder, TopicOrBuilder> topicBuilder_;

        public static final Descriptors.Descriptor getDescriptor() {
            return ChatProto.internal_static_im_chat_UpdateTopicResp_descriptor;
        }

        private SingleFieldBuilderV3<Topic, Topic.Builder, TopicOrBuilder> getTopicFieldBuilder() {
            if (topicBuilder_ == null) {
                // Seeds the field builder with the current topic or the default instance, links it
                // to this builder for change notices, then nulls topic_ so the value is kept in
                // one place only.
                topicBuilder_ = new SingleFieldBuilderV3<>(getTopic(), getParentForChildren(), isClean());
                topic_ = null;
            }
            return topicBuilder_;
        }

        private void maybeForceBuilderInitialization() {
            boolean bool = GeneratedMessageV3.alwaysUseFieldBuilders;
        }

        // setField 一次支持一个属性
        // clearField 恢复某个属性为默认值
        // addRepeatedField  如果某个属性是一个列表，则添加一个元素
        // setRepeatedField  如果某个属性是一个列表，则修改某一个索引的值
        // clear 恢复所有属性为默认值

        public Descriptors.Descriptor getDescriptorForType() {
            return ChatProto.internal_static_im_chat_UpdateTopicResp_descriptor;
        }

        /**
         * 一个更新后的话题
         */
        public Topic getTopic() {
            // In plain mode an unset topic reads as the default instance; in field-builder mode
            // the nested builder's current message is returned.
            if (topicBuilder_ == null) {
                Topic tmpTopic = topic_;
                if (tmpTopic == null) {
                    tmpTopic = Topic.getDefaultInstance();
                }
                return tmpTopic;
            }
            return (Topic) topicBuilder_.getMessage();
        }

        /**
         * 一个更新后的话题
         */
        public Topic.Builder getTopicBuilder() {
            // onChanged fires up front because the returned Topic.Builder may be edited by the
            // caller at any later time.
            onChanged();
            return (Topic.Builder) getTopicFieldBuilder().getBuilder();
        }

        /**
         * 一个更新后的话题
         */
        public TopicOrBuilder getTopicOrBuilder() {
            SingleFieldBuilderV3<Topic, Topic.Builder, TopicOrBuilder> tmpTopicBuilder = topicBuilder_;
            if (tmpTopicBuilder != null) {
                return (TopicOrBuilder) tmpTopicBuilder.getMessageOrBuilder();
            }
            Topic tmpTopic = topic_;
            if (tmpTopic == null) {
                tmpTopic = Topic.getDefaultInstance();
            }
            return tmpTopic;
        }

        public boolean hasTopic() {
            boolean bool;
            // Set means either a plain value is stored or a field builder exists, so after
            // getTopicBuilder this returns true even if the nested builder still holds the default
            // topic.
            if ((topicBuilder_ == null) && (topic_ == null)) {
                bool = false;
            } else {
                bool = true;
            }
            return bool;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return ChatProto.internal_static_im_chat_UpdateTopicResp_fieldAccessorTable.ensureFieldAccessorsInitialized(UpdateTopicResp.class, UpdateTopicResp.Builder.class);
        }

        public final boolean isInitialized() {
            return true;
        }

        public Builder mergeTopic(Topic paramTopic) {
            if (topicBuilder_ == null) {
                if (topic_ != null) {
                    // With a topic already present, the fields of paramTopic are merged onto a
                    // copy of it and the copy replaces topic_; with none, paramTopic is stored as
                    // is.
                    topic_ = ((Topic) ((Topic.Builder) Topic.newBuilder(topic_).mergeFrom(paramTopic)).buildPartial());
                } else {
                    this.topic_ = paramTopic;
                }
                onChanged();
            } else {
                topicBuilder_.mergeFrom(paramTopic);
            }
            return this;
        }

        public Builder setTopic(Topic paramTopic) {
            if (topicBuilder_ == null) {
                // In plain mode a null topic is rejected here before anything changes.
                if (paramTopic == null) {
                    throw new NullPointerException();
                }
                topic_ = paramTopic;
                onChanged();
            } else {
                topicBuilder_.setMessage(paramTopic);
            }
            return this;
        }

        private Builder() {
            maybeForceBuilderInitialization();
        }

        public Builder addRepeatedField(Descriptors.FieldDescriptor paramFieldDescriptor, Object paramObject) {
            return (Builder) super.addRepeatedField(paramFieldDescriptor, paramObject);
        }

        public UpdateTopicResp build() {
            UpdateTopicResp tmpRes = buildPartial();
            // isInitialized on this message always returns true, so build never throws here and
            // gives the same result as buildPartial.
            if (!tmpRes.isInitialized()) {
                throw newUninitializedMessageException(tmpRes);
            }
            return tmpRes;
        }

        public UpdateTopicResp buildPartial() {
            UpdateTopicResp localUpdateTopicResp = new UpdateTopicResp(this);
            // In field-builder mode the nested builder is built now, so later edits through
            // getTopicBuilder do not reach the returned message.
            if (topicBuilder_ == null) {
                localUpdateTopicResp.topic_ = topic_;
            } else {
                localUpdateTopicResp.topic_ = ((Topic) topicBuilder_.build());
            }
            onBuilt();
            return localUpdateTopicResp;
        }

        public Builder clearField(Descriptors.FieldDescriptor paramFieldDescriptor) {
            return (Builder) super.clearField(paramFieldDescriptor);
        }

        public UpdateTopicResp getDefaultInstanceForType() {
            return UpdateTopicResp.getDefaultInstance();
        }

        public Builder setField(Descriptors.FieldDescriptor paramFieldDescriptor, Object paramObject) {
            return (Builder) super.setField(paramFieldDescriptor, paramObject);
        }

        public Builder setRepeatedField(Descriptors.FieldDescriptor paramFieldDescriptor, int paramInt, Object paramObject) {
            return (Builder) super.setRepeatedField(paramFieldDescriptor, paramInt, paramObject);
        }

        public final Builder setUnknownFields(UnknownFieldSet paramUnknownFieldSet) {
            return (Builder) super.setUnknownFieldsProto3(paramUnknownFieldSet);
        }

        public Builder clearOneof(Descriptors.OneofDescriptor paramOneofDescriptor) {
            return (Builder) super.clearOneof(paramOneofDescriptor);
        }

        public final Builder mergeUnknownFields(UnknownFieldSet paramUnknownFieldSet) {
            return (Builder) super.mergeUnknownFields(paramUnknownFieldSet);
        }

        public Builder clear() {
            super.clear();
            // 恢复所有属性未默认值
            if (topicBuilder_ == null) {
                topic_ = null;
            } else {
                topic_ = null;
                topicBuilder_ = null;
            }
            return this;
        }

        private Builder(GeneratedMessageV3.BuilderParent paramBuilderParent) {
            super(paramBuilderParent);
            maybeForceBuilderInitialization();
        }

        public Builder setTopic(Topic.Builder paramBuilder) {
            if (topicBuilder_ == null) {
                // The given builder is built immediately, so later changes to paramBuilder are not
                // reflected in this builder.
                topic_ = ((Topic) paramBuilder.build());
                onChanged();
            } else {
                topicBuilder_.setMessage(paramBuilder.build());
            }
            return this;
        }

        public Builder clone() {
            return (Builder) super.clone();
        }

        public Builder mergeFrom(Message paramMessage) {
            // A message of this same type takes the typed merge below; any other message goes
            // through the reflective merge in the superclass.
            if ((paramMessage instanceof UpdateTopicResp)) {
                return mergeFrom((UpdateTopicResp) paramMessage);
            }
            super.mergeFrom(paramMessage);
            return this;
        }

        public Builder mergeFrom(UpdateTopicResp paramUpdateTopicResp) {
            // Merging the shared default instance changes nothing, so it returns early without
            // firing onChanged.
            if (paramUpdateTopicResp == UpdateTopicResp.getDefaultInstance()) {
                return this;
            }
            // An absent topic leaves this builder's topic untouched; a present one is merged
            // through mergeTopic, not assigned.
            if (paramUpdateTopicResp.hasTopic()) {
                mergeTopic(paramUpdateTopicResp.getTopic());
            }
            mergeUnknownFields(paramUpdateTopicResp.unknownFields);
            onChanged();
            return this;
        }

        public Builder mergeFrom(CodedInputStream paramCodedInputStream, ExtensionRegistryLite paramExtensionRegistryLite) throws IOException {
            UpdateTopicResp tmpParsedMessage = null;
            try {
                UpdateTopicResp localUpdateTopicResp = (UpdateTopicResp) UpdateTopicResp.PARSER.parsePartialFrom(paramCodedInputStream, paramExtensionRegistryLite);
                tmpParsedMessage = localUpdateTopicResp;
            } catch (InvalidProtocolBufferException localInvalidProtocolBufferException) {
                // On a parse error the partially read message is still merged in the finally
                // block, and the exception is then unwrapped and rethrown.
                tmpParsedMessage = (UpdateTopicResp) localInvalidProtocolBufferException.getUnfinishedMessage();
                throw localInvalidProtocolBufferException.unwrapIOException();
            } finally {
                if (tmpParsedMessage != null) {
                    mergeFrom(tmpParsedMessage);
                }
            }
            return this;
        }

        public Builder clearTopic() {
            if (topicBuilder_ == null) {
                // Same two modes as clear: plain mode nulls the value and notifies, while
                // field-builder mode discards the nested builder as well.
                topic_ = null;
                onChanged();
            } else {
                topic_ = null;
                topicBuilder_ = null;
            }
            return this;
        }
    }
}
