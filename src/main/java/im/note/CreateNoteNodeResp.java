/*
 * Defines a reply message with a node id string, a 64-bit timestamp, an optional NoteNode root
 * node and a trace id string, built on the protobuf GeneratedMessageV3 runtime. Bytes come in
 * through the static parseFrom overloads, which all use the shared PARSER and the private stream
 * constructor. The nested Builder collects values, and buildPartial copies them into a new
 * immutable instance. String fields hold either a String or a ByteString and are converted on
 * first access, with the converted form cached. Serialization writes only fields that differ from
 * their proto3 defaults, and size, hash and initialization results are memoized on each instance.
 */
package im.note;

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
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import im.NoteNode;
import im.NoteNodeOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * <pre>
 * 应答消息
 * </pre>
 */
public final class CreateNoteNodeResp extends
    GeneratedMessageV3 implements
    CreateNoteNodeRespOrBuilder {
    /**
     * Every parseFrom overload hands its input to PARSER, whose parsePartialFrom decodes through
     * the private stream constructor. Malformed input surfaces as InvalidProtocolBufferException,
     * not as a partly filled result.
     */
    public static CreateNoteNodeResp parseFrom(ByteString string) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(string);
    }

    /**
     * The registry ends up in the stream constructor, which throws NullPointerException when it
     * receives a null registry.
     */
    public static CreateNoteNodeResp parseFrom(ByteString string, ExtensionRegistryLite lite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(string, lite);
    }

    public static CreateNoteNodeResp parseFrom(byte[] bs) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bs);
    }

    public static CreateNoteNodeResp parseFrom(byte[] bs, ExtensionRegistryLite lite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bs, lite);
    }

    public static CreateNoteNodeResp parseFrom(ByteBuffer buffer) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(buffer);
    }

    public static CreateNoteNodeResp parseFrom(ByteBuffer buffer, ExtensionRegistryLite lite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(buffer, lite);
    }

    /**
     * Leaves every field unset: nodeId_, traceId_ and rootNode_ are null here. buildPartial
     * assigns all four fields immediately afterwards, so the instance must not escape before that.
     */
    private CreateNoteNodeResp(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * The InputStream and CodedInputStream variants go through parseWithIOException, so an I/O
     * failure of the stream reaches the caller as a plain IOException instead of being wrapped as
     * a protocol error.
     */
    public static CreateNoteNodeResp parseFrom(InputStream stream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, stream);
    }

    public static CreateNoteNodeResp parseFrom(InputStream stream, ExtensionRegistryLite lite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, stream, lite);
    }

    public static CreateNoteNodeResp parseFrom(CodedInputStream stream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, stream);
    }

    public static CreateNoteNodeResp parseFrom(CodedInputStream stream, ExtensionRegistryLite lite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, stream, lite);
    }

    /**
     * Starts from an empty builder and merges resp into it. Because merging skips default-valued
     * scalars and empty strings, the result equals resp field for field.
     */
    public static Builder newBuilder(CreateNoteNodeResp resp) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(resp);
    }

    /**
     * Reads a varint length prefix first, then exactly that many bytes. This lets several messages
     * be written back to back on one stream and read one at a time.
     */
    public static CreateNoteNodeResp parseDelimitedFrom(InputStream stream) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, stream);
    }

    public static CreateNoteNodeResp parseDelimitedFrom(InputStream stream, ExtensionRegistryLite lite) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, stream, lite);
    }

    /**
     * Shared empty message. toBuilder and the typed mergeFrom compare against it by identity to
     * skip copying work.
     */
    private static final CreateNoteNodeResp DEFAULT_INSTANCE;
    private static final Parser<CreateNoteNodeResp> PARSER;

    static {
        // DEFAULT_INSTANCE is created through the no-arg constructor, so all of its fields hold
        // proto3 defaults: empty strings, 0 and no root node.
        DEFAULT_INSTANCE = new CreateNoteNodeResp();
        // parsePartialFrom does not check initialization. All decoding and error wrapping happen
        // in the private stream constructor it calls.
        PARSER = new AbstractParser<CreateNoteNodeResp>() {
            public CreateNoteNodeResp parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new CreateNoteNodeResp(input, extensionRegistry);
            }
        };
    }

    /**
     * Mutable accumulator for the message. Its root node lives either in rootNode_ or inside
     * rootNodeBuilder_. Once the field builder exists, rootNode_ stays null and every root-node
     * method goes through the field builder.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder>
        implements
            CreateNoteNodeRespOrBuilder {
        /**
         * Created lazily by getRootNodeFieldBuilder. It stays null until a caller asks for a
         * nested NoteNode.Builder.
         */
        private SingleFieldBuilderV3<NoteNode, NoteNode.Builder, NoteNodeOrBuilder> rootNodeBuilder_;

        public static final Descriptors.Descriptor getDescriptor() {
            return MoveNoteNodeDescriptors.internal_static_im_note_CreateNoteNodeResp_descriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            // Binds the reflection accessors on first use. The generic setField, clearField and
            // addRepeatedField overrides below depend on this table to map descriptors to this
            // builder's fields.
            return MoveNoteNodeDescriptors.internal_static_im_note_CreateNoteNodeResp_fieldAccessorTable.ensureFieldAccessorsInitialized(CreateNoteNodeResp.class, CreateNoteNodeResp.Builder.class);
        }

        /**
         * Resets all four fields to proto3 defaults. Dropping rootNodeBuilder_ detaches any
         * NoteNode.Builder previously returned by getRootNodeBuilder, so later edits to that
         * builder no longer reach this one.
         */
        public Builder clear() {
            super.clear();
            nodeId_ = "";
            timestamp_ = 0L;
            if (rootNodeBuilder_ == null) {
                rootNode_ = null;
            } else {
                rootNode_ = null;
                rootNodeBuilder_ = null;
            }
            traceId_ = "";
            return this;
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return MoveNoteNodeDescriptors.internal_static_im_note_CreateNoteNodeResp_descriptor;
        }

        public CreateNoteNodeResp getDefaultInstanceForType() {
            return CreateNoteNodeResp.getDefaultInstance();
        }

        /**
         * The message has no required fields and its isInitialized returns true, so build returns
         * the same result as buildPartial.
         */
        public CreateNoteNodeResp build() {
            CreateNoteNodeResp resp = buildPartial();
            if (resp.isInitialized()) {
                return resp;
            } else {
                throw AbstractMessage.Builder.newUninitializedMessageException(resp);
            }
        }

        /**
         * Copies each field into the new instance; String and ByteString values are immutable and
         * can be shared. In field-builder mode the root node is produced by
         * rootNodeBuilder_.build(). Otherwise the stored message, possibly null, is copied.
         */
        public CreateNoteNodeResp buildPartial() {
            CreateNoteNodeResp moveNoteNodeResp = new CreateNoteNodeResp(this);
            moveNoteNodeResp.nodeId_ = nodeId_;
            moveNoteNodeResp.timestamp_ = timestamp_;
            if (rootNodeBuilder_ == null) {
                moveNoteNodeResp.rootNode_ = rootNode_;
            } else {
                moveNoteNodeResp.rootNode_ = rootNodeBuilder_.build();
            }
            moveNoteNodeResp.traceId_ = traceId_;
            onBuilt();
            return moveNoteNodeResp;
        }

        public Builder clone() {
            return super.clone();
        }

        /**
         * These overrides only narrow the return type to Builder for call chaining. The work is
         * done reflectively by the base class through the field accessor table.
         */
        public Builder addRepeatedField(Descriptors.FieldDescriptor descriptor, Object obj) {
            return super.addRepeatedField(descriptor, obj);
        }

        public Builder setField(Descriptors.FieldDescriptor descriptor, Object obj) {
            return super.setField(descriptor, obj);
        }

        public Builder clearField(Descriptors.FieldDescriptor descriptor) {
            return super.clearField(descriptor);
        }

        public Builder clearOneof(Descriptors.OneofDescriptor oneofDescriptor) {
            return super.clearOneof(oneofDescriptor);
        }

        public Builder setRepeatedField(Descriptors.FieldDescriptor descriptor, int i, Object obj) {
            return super.setRepeatedField(descriptor, i, obj);
        }

        /**
         * <code>string node_id = 1;</code>
         */
        private Object nodeId_ = "";

        /**
         * <code>string node_id = 1;</code>
         */
        public String getNodeId() {
            // nodeId_ becomes a ByteString after setNodeIdBytes or a raw copy in mergeFrom. The
            // first call decodes it as UTF-8 and caches the String, so later calls return without
            // decoding.
            Object obj = nodeId_;
            if (!(obj instanceof String)) {
                ByteString string = ((ByteString) obj);
                String url = string.toStringUtf8();
                nodeId_ = url;
                return url;
            } else {
                return (String) obj;
            }
        }

        /**
         * <code>string node_id = 1;</code>
         */
        public ByteString getNodeIdBytes() {
            // Mirror image of getNodeId: encodes a cached String to UTF-8 once and keeps the
            // ByteString for later calls.
            Object obj = nodeId_;
            if (obj instanceof String) {
                ByteString string = ByteString.copyFromUtf8((String) obj);
                nodeId_ = string;
                return string;
            } else {
                return (ByteString) obj;
            }
        }

        /**
         * <code>string node_id = 1;</code>
         */

        public Builder setNodeId(String url) {
            // A null value is rejected before any state changes. Clearing goes through clearNodeId
            // instead.
            if (url == null) {
                throw new NullPointerException();
            } else {
                nodeId_ = url;
                onChanged();
                return this;
            }
        }

        /**
         * <code>string node_id = 1;</code>
         */

        public Builder clearNodeId() {
            // The default instance's node id is the empty string, which writeTo treats as absent.
            nodeId_ = getDefaultInstance().getNodeId();
            onChanged();
            return this;
        }

        @Override
        public Builder mergeFrom(Message message) {
            // A message of this exact type takes the typed field-by-field merge. Any other Message
            // goes to the base class's reflective merge by descriptor.
            if (message
                instanceof CreateNoteNodeResp) {
                return mergeFrom((CreateNoteNodeResp) message);
            } else {
                super.mergeFrom(message);
                return this;
            }
        }

        /**
         * <code>string node_id = 1;</code>
         */

        public Builder setNodeIdBytes(ByteString string) {
            if (string == null) {
                throw new NullPointerException();
            } else {
                // Throws IllegalArgumentException for bytes that are not valid UTF-8. This keeps a
                // later getNodeId decode meaningful.
                AbstractMessageLite.checkByteStringIsUtf8(string);
                nodeId_ = string;
                onChanged();
                return this;
            }
        }

        /**
         * <code>int64 timestamp = 2;</code>
         */
        private long timestamp_;

        /**
         * <code>int64 timestamp = 2;</code>
         */
        public long getTimestamp() {
            return timestamp_;
        }

        /**
         * <code>int64 timestamp = 2;</code>
         */

        public Builder setTimestamp(long timestamp) {
            // Any long is accepted. A value of 0 equals the default, so writeTo will not emit
            // field 2 for it.
            timestamp_ = timestamp;
            onChanged();
            return this;
        }

        /**
         * <code>int64 timestamp = 2;</code>
         */

        public Builder clearTimestamp() {
            // Resets to 0, the value writeTo skips.
            timestamp_ = 0L;
            onChanged();
            return this;
        }

        /**
         * <code>NoteNode root_node = 3;</code>
         */
        private NoteNode rootNode_ = null;

        /**
         * <code>NoteNode root_node = 3;</code>
         */
        public boolean hasRootNode() {
            // Field-builder mode counts as present even if nothing was set. Calling
            // getRootNodeBuilder alone makes this true, and buildPartial then yields an empty
            // NoteNode that is serialized as a zero-length field 3.
            return (rootNodeBuilder_ != null) || (rootNode_ != null);
        }

        /**
         * <code>NoteNode root_node = 3;</code>
         */

        public Builder setRootNode(NoteNode moveNote) {
            // Without a field builder the message is stored directly and change listeners are
            // notified. Otherwise the field builder's content is replaced, and the field builder
            // handles notification itself.
            if (rootNodeBuilder_ == null) {
                if (moveNote == null) {
                    throw new NullPointerException();
                }
                rootNode_ = moveNote;
                onChanged();
            } else {
                rootNodeBuilder_.setMessage(moveNote);
            }
            return this;
        }

        /**
         * <code>NoteNode root_node = 3;</code>
         */

        public Builder setRootNode(NoteNode.Builder builder) {
            // builder is built once here, so later edits to the passed builder are not seen by
            // this one.
            if (rootNodeBuilder_ == null) {
                rootNode_ = builder.build();
                onChanged();
            } else {
                rootNodeBuilder_.setMessage(builder.build());
            }
            return this;
        }

        /**
         * <code>NoteNode root_node = 3;</code>
         */

        public Builder mergeRootNode(NoteNode moveNote) {
            // With an existing root node, the merge produces a new message: fields set in moveNote
            // override and the other fields are kept. Without one, moveNote is stored as is. In
            // field-builder mode the nested builder does the merge.
            if (rootNodeBuilder_ == null) {
                if (rootNode_ != null) {
                    rootNode_ = NoteNode.newBuilder(rootNode_).mergeFrom(moveNote).buildPartial();
                } else {
                    rootNode_ = moveNote;
                }
                onChanged();
            } else {
                rootNodeBuilder_.mergeFrom(moveNote);
            }
            return this;
        }

        /**
         * <code>NoteNode root_node = 3;</code>
         */

        public Builder clearRootNode() {
            // Both branches end with no root node. In field-builder mode the nested builder is
            // discarded, which detaches anything handed out earlier.
            if (rootNodeBuilder_ == null) {
                rootNode_ = null;
                onChanged();
            } else {
                rootNode_ = null;
                rootNodeBuilder_ = null;
            }
            return this;
        }

        /**
         * <code>NoteNode root_node = 3;</code>
         */

        public NoteNode.Builder getRootNodeBuilder() {
            // Switches to field-builder mode. Edits made to the returned builder flow into this
            // builder's later buildPartial, and hasRootNode turns true even without any edit.
            onChanged();
            return getRootNodeFieldBuilder().getBuilder();
        }

        /**
         * <code>NoteNode root_node = 3;</code>
         */
        public NoteNodeOrBuilder getRootNodeOrBuilder() {
            // In field-builder mode this returns a live view of the nested builder without
            // building a message. Otherwise it falls back to the stored message or the NoteNode
            // default.
            if (rootNodeBuilder_ != null) {
                return rootNodeBuilder_.getMessageOrBuilder();
            } else {
                return (rootNode_ == null) ? NoteNode.getDefaultInstance() : rootNode_;
            }
        }

        /**
         * <code>NoteNode root_node = 3;</code>
         */
        public NoteNode getRootNode() {
            // Never returns null: an absent root node reads as NoteNode's default instance.
            // hasRootNode is the only way to tell the two cases apart.
            if (rootNodeBuilder_ == null) {
                return (rootNode_ == null) ? NoteNode.getDefaultInstance() : rootNode_;
            } else {
                return rootNodeBuilder_.getMessage();
            }
        }

        /**
         * Seeds the field builder with the current value (the default if unset) and this builder's
         * parent hook, so nested edits mark this builder changed. Nulling rootNode_ afterwards
         * leaves the field builder as the single holder of the value.
         */
        private SingleFieldBuilderV3<NoteNode, NoteNode.Builder, NoteNodeOrBuilder> getRootNodeFieldBuilder() {
            if (rootNodeBuilder_ == null) {
                rootNodeBuilder_ = new SingleFieldBuilderV3<NoteNode, NoteNode.Builder, NoteNodeOrBuilder>(
                    getRootNode(),
                    getParentForChildren(),
                    isClean());
                rootNode_ = null;
            }
            return rootNodeBuilder_;
        }

        /**
         * <code>string trace_id = 4;</code>
         */
        private Object traceId_ = "";

        /**
         * <code>string trace_id = 4;</code>
         */
        public String getTraceId() {
            // Same lazy decode-and-cache as getNodeId, applied to the trace id.
            Object obj = traceId_;
            ;
            if (!
                (obj
                    instanceof
                    String)) {
                ByteString
                    bs =
                    (ByteString)
                        obj;
                String
                    s =
                    bs.toStringUtf8();
                traceId_
                    =
                    s;
                return
                    s;
            } else {
                return
                    (String)
                        obj;
            }
        }

        /**
         * <code>string trace_id = 4;</code>
         */
        public ByteString
        getTraceIdBytes() {
            // Encodes a cached String once and keeps the bytes, so writeTo's emptiness test and
            // write reuse them.
            Object obj = traceId_;
            ;
            if (obj
                instanceof
                String) {
                ByteString
                    b =
                    ByteString.copyFromUtf8(
                        (String)
                            obj);
                traceId_
                    =
                    b;
                return
                    b;
            } else {
                return
                    (ByteString)
                        obj;
            }
        }

        /**
         * <code>string trace_id = 4;</code>
         */
        public Builder setTraceId(
            String url) {
            // Rejects null before touching the field. The empty string is the way to express an
            // absent trace id.
            if (url
                ==
                null) {
                throw
                    new
                        NullPointerException();
            } else {
                traceId_ = url;
                onChanged();
                return this;
            }
        }

        /**
         * <code>string trace_id = 4;</code>
         */
        public Builder clearTraceId() {
            // The default trace id is the empty string, which writeTo skips.
            traceId_ = getDefaultInstance().getTraceId();
            onChanged();
            return
                this;
        }

        /**
         * <code>string trace_id = 4;</code>
         */

        public Builder setTraceIdBytes(
            ByteString string) {
            if (string
                ==
                null) {
                throw
                    new
                        NullPointerException();
            } else {
                // Invalid UTF-8 throws IllegalArgumentException, so the stored bytes always
                // decode.
                AbstractMessageLite.checkByteStringIsUtf8(
                    string);
                traceId_
                    =
                    string;
                onChanged();
                return
                    this;
            }
        }

        public Builder mergeFrom(
            CreateNoteNodeResp moveNote) {
            // Merging the shared empty instance cannot change anything, so it returns at once.
            if (
                moveNote
                    ==
                    CreateNoteNodeResp.getDefaultInstance()) {
                return
                    this;
            }
            // Proto3 merge rule: a scalar overwrites only when it is non-default. For example,
            // with this builder's timestamp at 5, merging a message whose timestamp is 0 keeps 5,
            // while a message with 9 sets 9.
            if (
                !moveNote.getNodeId().
                    isEmpty()) {
                // The raw object is copied, so a ByteString stays undecoded until someone reads
                // it.
                nodeId_
                    =
                    moveNote.nodeId_;
                onChanged();
            }
            if (
                moveNote.getTimestamp()
                    !=
                    0L) {
                setTimestamp(
                    moveNote.getTimestamp());
            }
            // The root node is merged into any existing one rather than replacing it, following
            // protobuf's rule for embedded messages.
            if (
                moveNote.hasRootNode()) {
                mergeRootNode(
                    moveNote.getRootNode());
            }
            if (
                !moveNote.getTraceId().
                    isEmpty()) {
                traceId_
                    =
                    moveNote.traceId_;
                onChanged();
            }
            // Unknown fields from the other message are added to this builder's set, so they
            // survive a rebuild and re-serialization.
            mergeUnknownFields(
                moveNote.unknownFields);
            onChanged();
            return
                this;
        }

        /**
         * There are no required fields, so a builder is always ready to build.
         */
        public final boolean
        isInitialized() {
            return
                true;
        }

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
            GeneratedMessageV3.BuilderParent builderParent) {
            super(
                builderParent);
            maybeForceBuilderInitialization();
        }

        private void
        maybeForceBuilderInitialization() {
            if (
                GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
            }
        }

        /**
         * Parses a whole message first and then merges it in. If parsing fails, the partially
         * decoded message from the exception is still merged in the finally block before the error
         * propagates, so fields read before the failure are kept.
         */
        public Builder
        mergeFrom(
            CodedInputStream codedInputStream,
            ExtensionRegistryLite extensionRegistryLite)
            throws
            IOException {
            CreateNoteNodeResp
                moveNote =
                null;
            try {
                moveNote =
                    (CreateNoteNodeResp)
                        CreateNoteNodeResp.PARSER.parsePartialFrom(
                            codedInputStream,
                            extensionRegistryLite);
            } catch (InvalidProtocolBufferException e) {
                moveNote =
                    (CreateNoteNodeResp)
                        e.getUnfinishedMessage();
                // unwrapIOException rethrows the underlying IOException when the protocol
                // exception only wraps one, so callers see the original I/O error.
                throw
                    e.unwrapIOException();
            } finally {
                if (
                    moveNote
                        !=
                        null) {
                    mergeFrom(
                        moveNote);
                }
            }
            return
                this;
        }

        public final Builder
        setUnknownFields(
            UnknownFieldSet unknownFieldSet) {
            return (Builder) super.setUnknownFieldsProto3(
                unknownFieldSet);
        }

        public final Builder
        mergeUnknownFields(
            UnknownFieldSet unknownFieldSet) {
            return (Builder) super.mergeUnknownFields(
                unknownFieldSet);
        }
    }

    /**
     * <code>int64 timestamp = 2;</code>
     */
    public static final int TIMESTAMP_FIELD_NUMBER = 2;

    private static final long serialVersionUID = 0L;

    /**
     * All getters on this instance return defaults: empty strings, 0 and NoteNode's default
     * instance.
     */
    public static CreateNoteNodeResp
    getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<CreateNoteNodeResp>
    parser() {
        return PARSER;
    }

    /**
     * <code>string node_id = 1;</code>
     */
    public static final int NODE_ID_FIELD_NUMBER = 1;

    /**
     * <code>NoteNode root_node = 3;</code>
     */
    public static final int ROOT_NODE_FIELD_NUMBER = 3;

    /**
     * <code>string trace_id = 4;</code>
     */
    public static final int TRACE_ID_FIELD_NUMBER = 4;

    public static final Descriptors.Descriptor
    getDescriptor() {
        return MoveNoteNodeDescriptors.internal_static_im_note_CreateNoteNodeResp_descriptor;
    }

    /**
     * toBuilder on the default instance skips merging and returns a fresh empty Builder.
     */
    public static Builder
    newBuilder() {
        return DEFAULT_INSTANCE.
            toBuilder();
    }

    /**
     * nodeId_ is volatile, so the cached String becomes visible to other threads. Two threads
     * decoding at once store equal values, and either result is correct.
     */
    public String
    getNodeId() {
        Object obj = nodeId_;
        ;
        if (!
            (obj
                instanceof
                String)) {
            ByteString
                bs =
                (ByteString)
                    obj;
            String
                s =
                bs.toStringUtf8();
            nodeId_
                =
                s;
            return
                s;
        } else {
            return
                (String)
                    obj;
        }
    }

    /**
     * <code>string node_id = 1;</code>
     */
    public ByteString
    getNodeIdBytes() {
        // Caches the UTF-8 bytes so writeTo and getSerializedSize do not re-encode the String on
        // each call.
        Object obj = nodeId_;
        ;
        if (obj
            instanceof
            String) {
            ByteString
                b =
                ByteString.copyFromUtf8(
                    (String)
                        obj);
            nodeId_
                =
                b;
            return
                b;
        } else {
            return
                (ByteString)
                    obj;
        }
    }

    /**
     * <code>int64 timestamp = 2;</code>
     */
    public long getTimestamp() {
        return
            timestamp_;
    }

    /**
     * <code>NoteNode root_node = 3;</code>
     */
    public boolean
    hasRootNode() {
        // Presence here depends only on a non-null rootNode_. Unlike in the builder, no
        // field-builder state exists on a built message.
        return
            rootNode_
                !=
                null;
    }

    /**
     * <code>NoteNode root_node = 3;</code>
     */
    public NoteNode
    getRootNode() {
        // Substitutes NoteNode's default instance for an absent root node, so callers never see
        // null.
        return
            rootNode_
                ==
                null
                ?
                NoteNode.getDefaultInstance()
                :
                rootNode_;
    }

    /**
     * <code>NoteNode root_node = 3;</code>
     */
    public NoteNodeOrBuilder
    getRootNodeOrBuilder() {
        // A built message is immutable, so the message itself serves as the read view.
        return
            getRootNode();
    }

    /**
     * <code>string trace_id = 4;</code>
     */
    public String
    getTraceId() {
        // Lazy UTF-8 decode of the trace id, cached in the volatile field on first call.
        Object obj = traceId_;
        ;
        if (!
            (obj
                instanceof
                String)) {
            ByteString
                bs =
                (ByteString)
                    obj;
            String
                s =
                bs.toStringUtf8();
            traceId_
                =
                s;
            return
                s;
        } else {
            return
                (String)
                    obj;
        }
    }

    /**
     * <code>string trace_id = 4;</code>
     */
    public ByteString
    getTraceIdBytes() {
        // Encodes and caches the trace id bytes for the writeTo and size paths.
        Object obj = traceId_;
        ;
        if (obj
            instanceof
            String) {
            ByteString
                b =
                ByteString.copyFromUtf8(
                    (String)
                        obj);
            traceId_
                =
                b;
            return
                b;
        } else {
            return
                (ByteString)
                    obj;
        }
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return unknownFields;
    }

    public final boolean
    isInitialized() {
        // The memo uses -1 for not yet checked, 1 for initialized and 0 for not initialized. With
        // no required fields, the first call stores 1 and returns true.
        byte
            b =
            memoizedIsInitialized;
        if (b
            ==
            1) {
            return
                true;
        } else if (b
            ==
            0) {
            return
                false;
        }
        memoizedIsInitialized
            =
            1;
        return
            true;
    }

    public void
    writeTo(
        CodedOutputStream codedOutputStream)
        throws
        IOException {
        // Fields are written in number order 1 to 4 and then unknown fields, each skipped at its
        // default. For example, node id "a" with everything else default writes three bytes: tag
        // 10, length 1, then the byte for "a".
        if (!
            getNodeIdBytes().
                isEmpty()) {
            // The emptiness test above has just cached nodeId_ as a ByteString, so writeString
            // writes those bytes without encoding again.
            GeneratedMessageV3.writeString(
                codedOutputStream,
                1,
                nodeId_);
        }
        if (
            timestamp_
                !=
                0L) {
            codedOutputStream.writeInt64(
                2,
                timestamp_);
        }
        // Presence of field 3 is tested on rootNode_ itself, so an empty NoteNode that was
        // explicitly set is still written, as a zero-length message.
        if (
            rootNode_
                !=
                null) {
            codedOutputStream.writeMessage(
                3,
                getRootNode());
        }
        if (!
            getTraceIdBytes().
                isEmpty()) {
            GeneratedMessageV3.writeString(
                codedOutputStream,
                4,
                traceId_);
        }
        unknownFields.writeTo(
            codedOutputStream);
    }

    public int
    getSerializedSize() {
        // memoizedSize is -1 until the first computation and keeps the result afterwards. That
        // works because the message cannot change once built.
        int
            size =
            memoizedSize;
        if (
            size
                !=
                -1) {
            return
                size;
        }
        size
            =
            0;
        // Each condition must match writeTo exactly, otherwise an enclosing length prefix would
        // disagree with the bytes written. With the earlier example, node id "a" adds 3, and a
        // timestamp of 1 would add 2 more: one tag byte and one varint byte.
        if (!
            getNodeIdBytes().
                isEmpty()) {
            size
                +=
                GeneratedMessageV3.computeStringSize(
                    1,
                    nodeId_);
        }
        if (
            timestamp_
                !=
                0L) {
            // int64 uses plain varints, so a negative timestamp such as -1 costs 10 bytes plus the
            // tag, 11 in total.
            size
                +=
                CodedOutputStream.computeInt64Size(
                    2,
                    timestamp_);
        }
        if (
            rootNode_
                !=
                null) {
            size
                +=
                CodedOutputStream.computeMessageSize(
                    3,
                    getRootNode());
        }
        if (!
            getTraceIdBytes().
                isEmpty()) {
            size
                +=
                GeneratedMessageV3.computeStringSize(
                    4,
                    traceId_);
        }
        size
            +=
            unknownFields.
                getSerializedSize();
        memoizedSize
            =
            size;
        return
            size;
    }

    public boolean
    equals(
        Object obj) {
        // Two messages are equal when their decoded strings, timestamp, root-node presence and
        // value, and unknown fields all match. A root node set to an empty NoteNode is therefore
        // not equal to an absent one.
        if (
            obj
                ==
                this) {
            return
                true;
        }
        if (!
            (obj
                instanceof
                CreateNoteNodeResp)) {
            // An object of another type goes to the base class's descriptor-based comparison
            // instead of a false result.
            return
                super.
                    equals(
                        obj);
        }
        CreateNoteNodeResp
            other =
            (CreateNoteNodeResp)
                obj;
        boolean
            result =
            true;
        result =
            (result
                &&
                getNodeId().
                    equals(
                        other.
                            getNodeId()));
        result =
            (result
                &&
                getTimestamp()
                    ==
                    other.
                        getTimestamp());
        result =
            (result
                &&
                hasRootNode()
                    ==
                    other.
                        hasRootNode());
        if (
            hasRootNode()) {
            result =
                (result
                    &&
                    getRootNode().
                        equals(
                            other.
                                getRootNode()));
        }
        result =
            (result
                &&
                getTraceId().
                    equals(
                        other.
                            getTraceId()));
        result =
            (result
                &&
                unknownFields.
                    equals(
                        other.
                            unknownFields));
        return
            result;
    }

    public int
    hashCode() {
        // The memo uses 0 for not computed, so a hash that happens to be 0 is recomputed on every
        // call.
        if (
            memoizedHashCode
                !=
                0) {
            return
                memoizedHashCode;
        }
        int
            hash =
            41;
        // Each field mixes in its field number and then its value. The root node is mixed in only
        // when present, which matches equals, so equal messages hash alike.
        hash
            =
            (19 *
                hash)
                +
                getDescriptor().
                    hashCode();
        hash
            =
            (37 *
                hash)
                +
                NODE_ID_FIELD_NUMBER;
        hash
            =
            (53 *
                hash)
                +
                getNodeId().
                    hashCode();
        hash
            =
            (37 *
                hash)
                +
                TIMESTAMP_FIELD_NUMBER;
        hash
            =
            (53 *
                hash)
                +
                Internal.hashLong(
                    getTimestamp());
        if (
            hasRootNode()) {
            hash
                =
                (37 *
                    hash)
                    +
                    ROOT_NODE_FIELD_NUMBER;
            hash
                =
                (53 *
                    hash)
                    +
                    getRootNode().
                        hashCode();
        }
        hash
            =
            (37 *
                hash)
                +
                TRACE_ID_FIELD_NUMBER;
        hash
            =
            (53 *
                hash)
                +
                getTraceId().
                    hashCode();
        hash
            =
            (29 *
                hash)
                +
                unknownFields.
                    hashCode();
        memoizedHashCode
            =
            hash;
        return
            hash;
    }

    public Parser<CreateNoteNodeResp>
    getParserForType() {
        return
            PARSER;
    }

    public CreateNoteNodeResp
    getDefaultInstanceForType() {
        return
            DEFAULT_INSTANCE;
    }

    /**
     * -1 means isInitialized has not run yet; see the memo values at isInitialized.
     */
    private byte memoizedIsInitialized = -1;

    /**
     * Holds either a String or a ByteString, whichever was stored or last converted. The getters
     * swap it to the other form on demand.
     */
    private volatile Object
        nodeId_;

    private long
        timestamp_;
    /**
     * null means field 3 is absent. getRootNode hides this behind NoteNode's default instance.
     */
    private NoteNode rootNode_;
    private volatile Object traceId_;

    /**
     * Sets proto3 defaults. Both DEFAULT_INSTANCE and the parsing constructor rely on it, so
     * fields missing from the input keep these values.
     */
    private CreateNoteNodeResp() {
        super();
        nodeId_ = "";
        timestamp_ = 0L;
        traceId_ = "";
    }

    public Builder
    newBuilderForType() {
        return
            newBuilder();
    }

    /**
     * The parent passed here receives change notifications when this message is edited as a nested
     * field of another builder.
     */
    protected Builder
    newBuilderForType(
        BuilderParent builderParent) {
        return
            new
                Builder(
                builderParent);
    }

    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        return
            MoveNoteNodeDescriptors.internal_static_im_note_CreateNoteNodeResp_fieldAccessorTable.
                ensureFieldAccessorsInitialized(
                    CreateNoteNodeResp.class,
                    Builder.class);
    }

    public Builder
    toBuilder() {
        // Nothing needs copying from the default instance, so it skips the merge.
        return
            this
                ==
                DEFAULT_INSTANCE
                ?
                new
                    Builder()
                :
                new
                    Builder().
                    mergeFrom(
                        this);
    }

    private CreateNoteNodeResp(
        CodedInputStream codedInputStream,
        ExtensionRegistryLite extensionRegistryLite)
        throws
        InvalidProtocolBufferException {
        // Defaults are set first, so any field absent from the input reads as empty, 0 or absent.
        this();
        if (
            extensionRegistryLite
                ==
                null) {
            throw
                new
                    NullPointerException();
        }
        boolean
            done =
            false;
        UnknownFieldSet.Builder
            unknownFieldSet =
            UnknownFieldSet.newBuilder();
        try {
            while (!done) {
                // readTag returns 0 at the end of input, which the case 0 branch turns into loop
                // exit.
                int
                    j =
                    codedInputStream.
                        readTag();
                // Each tag is the field number shifted left by 3 with the wire type in the low
                // bits. 10 is field 1 as length-delimited, 16 is field 2 as varint, 26 is field 3
                // and 34 is field 4, both length-delimited.
                switch (j) {
                    default:
                        // Unrecognized tags are kept in unknownFieldSet for later
                        // re-serialization. A false return, for example on an end-group tag, stops
                        // the loop.
                        if (
                            !this.parseUnknownFieldProto3
                                (codedInputStream, unknownFieldSet, extensionRegistryLite, j)) {
                            done =
                                true;
                        }
                        break;
                    case 0:
                        done =
                            true;
                        break;
                    case 10:
                        // A later occurrence of the same string field overwrites the earlier one.
                        // Invalid UTF-8 throws InvalidProtocolBufferException.
                        nodeId_ =
                            codedInputStream.
                                readStringRequireUtf8();
                        break;
                    case 16:
                        // A repeated occurrence of the varint field also overwrites, so the last
                        // timestamp in the input wins.
                        timestamp_ =
                            codedInputStream.
                                readInt64();
                        break;
                    case 26:
                        // When field 3 appears more than once, the new occurrence is merged into
                        // the earlier node rather than replacing it. This follows protobuf's rule
                        // that repeated embedded-message fields combine.
                        NoteNode.Builder builder =
                            null;
                        if (
                            rootNode_
                                !=
                                null) {
                            builder = rootNode_.toBuilder();
                        }
                        rootNode_ =
                            (NoteNode) codedInputStream.readMessage(
                                NoteNode.parser(),
                                extensionRegistryLite);
                        if (
                            builder
                                !=
                                null) {
                            builder.mergeFrom(
                                rootNode_);
                            rootNode_ =
                                builder.buildPartial();
                        }
                        break;
                    case 34:
                        traceId_ =
                            codedInputStream.readStringRequireUtf8();
                }
            }

        } catch (InvalidProtocolBufferException invalidProtocolBufferException) {
            // The partly decoded message is attached to the exception, so Builder.mergeFrom can
            // recover fields read before the failure.
            throw
                invalidProtocolBufferException.
                    setUnfinishedMessage(
                        this);
        } catch (IOException ioException) {
            // Other I/O failures are wrapped into the protocol exception type with the same
            // partial message attached.
            throw
                new
                    InvalidProtocolBufferException(
                    ioException).setUnfinishedMessage(
                    this);
        } finally {
            // This runs even on failure, so the partial message handed out through the exception
            // has its unknown fields populated as well.
            unknownFields
                =
                unknownFieldSet.build();
            makeExtensionsImmutable();
        }

    }
}
