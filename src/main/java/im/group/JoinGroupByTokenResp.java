/*
 * Holds a protobuf message with four optional sub-messages (a Group, a Dialog, a GroupMember and
 * an AnonymousIdentity) and one boolean, plus a mutable Builder that creates or changes it. Bytes
 * come in through the static parseFrom and parseDelimitedFrom overloads, which pass them to
 * PARSER, which runs the private stream constructor; that loop dispatches on each tag, merges
 * repeated occurrences of a sub-message and keeps unrecognized tags in unknownFields. Output goes
 * through writeTo and getSerializedSize, which emit only the sub-messages that are set and a flag
 * that is true, in field-number order. The Builder keeps each sub-message either as a plain value
 * or, once a nested builder is asked for, inside a SingleFieldBuilderV3, and buildPartial copies
 * whichever of the two is live into a new message.
 */
package im.group;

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

import im.AnonymousIdentity;
import im.AnonymousIdentityOrBuilder;
import im.Dialog;
import im.DialogOrBuilder;
import im.Group;
import im.GroupMember;
import im.GroupMemberOrBuilder;
import im.GroupOrBuilder;

import java.io.IOException;
import java.io.InputStream;

/**
 * Protobuf type {@code JoinGroupByTokenResp}
 */
public final class JoinGroupByTokenResp extends
    GeneratedMessageV3 implements
    JoinGroupByTokenRespOrBuilder {
private static final long serialVersionUID = 0L;
  // Use JoinGroupByTokenResp.newBuilder() to construct.
  private JoinGroupByTokenResp(GeneratedMessageV3.Builder<?> builder) {
    // Only Builder.buildPartial calls this, and it assigns every field right after; the superclass
    // constructor takes the builder's unknown fields.
    super(builder);
  }
  private JoinGroupByTokenResp() {
    // Sub-message fields are left null, which the has-methods read as unset; DEFAULT_INSTANCE and
    // the parsing constructor both start from this state.
    waitingForApproval_ = false;
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    // Holds tags the parser did not recognize, so writeTo can emit them again and a newer sender's
    // extra fields survive a parse-and-write round trip.
    return this.unknownFields;
  }
  private JoinGroupByTokenResp(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // Starts from defaults so any field missing from the input stays unset or false.
    this();
    // Callers must pass a registry, even an empty one; null fails before any byte is read.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Unrecognized fields collect here and become unknownFields in the finally block, whether
    // parsing succeeds or fails.
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    boolean done = false;
    try {
      while (!done) {
        // readTag returns 0 at the end of input; otherwise the tag is field number times 8 plus
        // wire type, so 10 is field 1 with wire type 2 (length-delimited) and 40 is field 5 with
        // wire type 0 (varint).
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          default: {
            // The position of default before the numbered cases does not change matching.
            // parseUnknownFieldProto3 stores the field and returns false only for an end-group
            // tag, which ends this message's loop.
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          case 10: {
            Group.Builder subBuilder = null;
            // If field 1 already appeared earlier in the same input, the new occurrence is merged
            // into the old value rather than replacing it; for example, a first Group with one
            // field set and a second with another gives a Group with both set.
            if (group_ != null) {
              subBuilder = group_.toBuilder();
            }
            // readMessage reads a length prefix and then parses exactly that many bytes with the
            // Group parser.
            group_ = input.readMessage(Group.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(group_);
              // buildPartial is used because a merged sub-message is not checked for required
              // fields here.
              group_ = subBuilder.buildPartial();
            }

            break;
          }
          // Tag 18 is field 2, length-delimited; same merge-on-repeat handling as the group field.
          case 18: {
            Dialog.Builder subBuilder = null;
            if (dialog_ != null) {
              subBuilder = dialog_.toBuilder();
            }
            dialog_ = input.readMessage(Dialog.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(dialog_);
              dialog_ = subBuilder.buildPartial();
            }

            break;
          }
          // Tag 26 is field 3, length-delimited; a repeated occurrence merges into the earlier
          // GroupMember.
          case 26: {
            GroupMember.Builder subBuilder = null;
            if (self_ != null) {
              subBuilder = self_.toBuilder();
            }
            self_ = input.readMessage(GroupMember.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(self_);
              self_ = subBuilder.buildPartial();
            }

            break;
          }
          // Tag 34 is field 4, length-delimited; a repeated occurrence merges into the earlier
          // AnonymousIdentity.
          case 34: {
            AnonymousIdentity.Builder subBuilder = null;
            if (selfIdentity_ != null) {
              subBuilder = selfIdentity_.toBuilder();
            }
            selfIdentity_ = input.readMessage(AnonymousIdentity.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(selfIdentity_);
              selfIdentity_ = subBuilder.buildPartial();
            }

            break;
          }
          case 40: {

            // Tag 40 is field 5 as a varint; if it appears more than once, the last value wins.
            waitingForApproval_ = input.readBool();
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partly filled message is attached to the exception so Builder.mergeFrom can still
      // merge what was read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Plain I/O failures are wrapped so callers of this constructor deal with a single exception
      // type, again carrying the partial message.
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and failure alike, so even a partial message carries the unknown fields
      // read so far.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    // The descriptor drives reflective access, equals for foreign types and the hash seed in
    // hashCode.
    return GroupProtoDescriptors.internal_static_im_group_JoinGroupByTokenResp_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // ensureFieldAccessorsInitialized binds the reflective getters and setters to this class and
    // its Builder the first time they are needed.
    return GroupProtoDescriptors.internal_static_im_group_JoinGroupByTokenResp_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            JoinGroupByTokenResp.class, JoinGroupByTokenResp.Builder.class);
  }

  public static final int GROUP_FIELD_NUMBER = 1;
  /**
   * null means unset; getGroup substitutes the default instance, so readers never see null.
   */
  private Group group_;
  /**
   * <code>Group group = 1;</code>
   * @return Whether the group field is set.
   */
  @Override
  public boolean hasGroup() {
    // Presence is tracked only by non-null, so a set but empty Group still reports true.
    return group_ != null;
  }
  /**
   * <code>Group group = 1;</code>
   * @return The group.
   */
  @Override
  public Group getGroup() {
    // An unset field and a field set to an empty Group return equal values here; hasGroup is the
    // only way to tell them apart.
    return group_ == null ? Group.getDefaultInstance() : group_;
  }
  /**
   * <code>Group group = 1;</code>
   */
  @Override
  public GroupOrBuilder getGroupOrBuilder() {
    return getGroup();
  }

  public static final int DIALOG_FIELD_NUMBER = 2;
  /**
   * null means unset, as with group_.
   */
  private Dialog dialog_;
  /**
   * <code>Dialog dialog = 2;</code>
   * @return Whether the dialog field is set.
   */
  @Override
  public boolean hasDialog() {
    return dialog_ != null;
  }
  /**
   * <code>Dialog dialog = 2;</code>
   * @return The dialog.
   */
  @Override
  public Dialog getDialog() {
    return dialog_ == null ? Dialog.getDefaultInstance() : dialog_;
  }
  /**
   * <code>Dialog dialog = 2;</code>
   */
  @Override
  public DialogOrBuilder getDialogOrBuilder() {
    return getDialog();
  }

  public static final int SELF_FIELD_NUMBER = 3;
  /**
   * null means unset, as with group_.
   */
  private GroupMember self_;
  /**
   * <code>GroupMember self = 3;</code>
   * @return Whether the self field is set.
   */
  @Override
  public boolean hasSelf() {
    return self_ != null;
  }
  /**
   * <code>GroupMember self = 3;</code>
   * @return The self.
   */
  @Override
  public GroupMember getSelf() {
    return self_ == null ? GroupMember.getDefaultInstance() : self_;
  }
  /**
   * <code>GroupMember self = 3;</code>
   */
  @Override
  public GroupMemberOrBuilder getSelfOrBuilder() {
    return getSelf();
  }

  public static final int SELF_IDENTITY_FIELD_NUMBER = 4;
  /**
   * null means unset, as with group_.
   */
  private AnonymousIdentity selfIdentity_;
  /**
   * <code>AnonymousIdentity self_identity = 4;</code>
   * @return Whether the selfIdentity field is set.
   */
  @Override
  public boolean hasSelfIdentity() {
    return selfIdentity_ != null;
  }
  /**
   * <code>AnonymousIdentity self_identity = 4;</code>
   * @return The selfIdentity.
   */
  @Override
  public AnonymousIdentity getSelfIdentity() {
    return selfIdentity_ == null ? AnonymousIdentity.getDefaultInstance() : selfIdentity_;
  }
  /**
   * <code>AnonymousIdentity self_identity = 4;</code>
   */
  @Override
  public AnonymousIdentityOrBuilder getSelfIdentityOrBuilder() {
    return getSelfIdentity();
  }

  public static final int WAITING_FOR_APPROVAL_FIELD_NUMBER = 5;
  /**
   * Has no presence bit: false and absent cannot be told apart, so the flag is written only when
   * true.
   */
  private boolean waitingForApproval_;
  /**
   * <code>bool waiting_for_approval = 5;</code>
   * @return The waitingForApproval.
   */
  @Override
  public boolean getWaitingForApproval() {
    return waitingForApproval_;
  }

  /**
   * -1 means not yet computed, 1 true and 0 false; with no required fields the check always
   * settles on 1.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) {
      return true;
    }
    if (isInitialized == 0) {
      return false;
    }

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Fields are written in field-number order, and a sub-message is written only when its
    // reference is non-null.
    if (group_ != null) {
      output.writeMessage(1, getGroup());
    }
    if (dialog_ != null) {
      output.writeMessage(2, getDialog());
    }
    if (self_ != null) {
      output.writeMessage(3, getSelf());
    }
    if (selfIdentity_ != null) {
      output.writeMessage(4, getSelfIdentity());
    }
    // false is the default and is omitted, so a reader that finds no field 5 gets false anyway.
    if (waitingForApproval_ != false) {
      output.writeBool(5, waitingForApproval_);
    }
    // Unrecognized fields from parsing go last, after the known ones.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize starts at -1; the cached size stays valid because the message is immutable
    // after construction.
    int size = memoizedSize;
    if (size != -1) {
      return size;
    }

    size = 0;
    if (group_ != null) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(1, getGroup());
    }
    if (dialog_ != null) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(2, getDialog());
    }
    if (self_ != null) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(3, getSelf());
    }
    if (selfIdentity_ != null) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(4, getSelfIdentity());
    }
    if (waitingForApproval_ != false) {
      // With the flag true this adds 2 bytes: one for tag 40 and one for the varint 1.
      size += com.google.protobuf.CodedOutputStream
        .computeBoolSize(5, waitingForApproval_);
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    // Same reference short-circuits; an object of another type is compared by the superclass
    // through descriptors.
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof JoinGroupByTokenResp)) {
      return super.equals(obj);
    }
    JoinGroupByTokenResp other = (JoinGroupByTokenResp) obj;

    // Presence is compared before content, so an unset field never equals a field set to an empty
    // sub-message.
    if (hasGroup() != other.hasGroup()) return false;
    if (hasGroup()) {
      if (!getGroup()
          .equals(other.getGroup())) return false;
    }
    if (hasDialog() != other.hasDialog()) return false;
    if (hasDialog()) {
      if (!getDialog()
          .equals(other.getDialog())) return false;
    }
    if (hasSelf() != other.hasSelf()) return false;
    if (hasSelf()) {
      if (!getSelf()
          .equals(other.getSelf())) return false;
    }
    if (hasSelfIdentity() != other.hasSelfIdentity()) return false;
    if (hasSelfIdentity()) {
      if (!getSelfIdentity()
          .equals(other.getSelfIdentity())) return false;
    }
    if (getWaitingForApproval()
        != other.getWaitingForApproval()) return false;
    // Two messages that differ only in unrecognized fields are not equal.
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 means not yet computed; a hash that really comes out as 0 is recomputed on each call but
    // is still correct.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Mixing in the descriptor's hash keeps messages of different types with the same field values
    // from sharing a hash.
    hash = (19 * hash) + getDescriptor().hashCode();
    // Each set field adds its field number and value, so the same value in a different field
    // changes the hash.
    if (hasGroup()) {
      hash = (37 * hash) + GROUP_FIELD_NUMBER;
      hash = (53 * hash) + getGroup().hashCode();
    }
    if (hasDialog()) {
      hash = (37 * hash) + DIALOG_FIELD_NUMBER;
      hash = (53 * hash) + getDialog().hashCode();
    }
    if (hasSelf()) {
      hash = (37 * hash) + SELF_FIELD_NUMBER;
      hash = (53 * hash) + getSelf().hashCode();
    }
    if (hasSelfIdentity()) {
      hash = (37 * hash) + SELF_IDENTITY_FIELD_NUMBER;
      hash = (53 * hash) + getSelfIdentity().hashCode();
    }
    // The boolean is always mixed in, unlike sub-messages, because it has no presence to test.
    hash = (37 * hash) + WAITING_FOR_APPROVAL_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
        getWaitingForApproval());
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static JoinGroupByTokenResp parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    // Every in-memory parseFrom overload delegates to PARSER and throws
    // InvalidProtocolBufferException on malformed bytes.
    return PARSER.parseFrom(data);
  }
  public static JoinGroupByTokenResp parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static JoinGroupByTokenResp parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static JoinGroupByTokenResp parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static JoinGroupByTokenResp parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static JoinGroupByTokenResp parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static JoinGroupByTokenResp parseFrom(InputStream input)
      throws IOException {
    // The stream overloads go through parseWithIOException, which rethrows an underlying I/O
    // failure as a plain IOException instead of a wrapped protobuf exception.
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static JoinGroupByTokenResp parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static JoinGroupByTokenResp parseDelimitedFrom(InputStream input)
      throws IOException {
    // Reads a varint length first and then exactly that many bytes, so several messages can be
    // read in turn from one stream; returns null if the stream is already at its end.
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static JoinGroupByTokenResp parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Parses from an already open CodedInputStream, which may carry other data after this message.
   */
  public static JoinGroupByTokenResp parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static JoinGroupByTokenResp parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // The default instance's toBuilder gives an empty Builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(JoinGroupByTokenResp prototype) {
    // The prototype's set fields are merged into an empty Builder, so the result is a copy the
    // caller may change freely.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Merging the default instance would add nothing, so a bare Builder is returned for it.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // A parent lets a Builder nested inside another message's builder report its changes upward.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code JoinGroupByTokenResp}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      JoinGroupByTokenRespOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      // Same descriptor as the message class, so reflection on a Builder sees the same fields.
      return GroupProtoDescriptors.internal_static_im_group_JoinGroupByTokenResp_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return GroupProtoDescriptors.internal_static_im_group_JoinGroupByTokenResp_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              JoinGroupByTokenResp.class, JoinGroupByTokenResp.Builder.class);
    }

    // Construct using im.group.JoinGroupByTokenResp.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (GeneratedMessageV3
              .alwaysUseFieldBuilders) {
      }
    }
    @Override
    public Builder clear() {
      // Nested field builders are dropped too, so any Group.Builder or similar handed out earlier
      // stops affecting this Builder.
      super.clear();
      if (groupBuilder_ == null) {
        group_ = null;
      } else {
        group_ = null;
        groupBuilder_ = null;
      }
      if (dialogBuilder_ == null) {
        dialog_ = null;
      } else {
        dialog_ = null;
        dialogBuilder_ = null;
      }
      if (selfBuilder_ == null) {
        self_ = null;
      } else {
        self_ = null;
        selfBuilder_ = null;
      }
      if (selfIdentityBuilder_ == null) {
        selfIdentity_ = null;
      } else {
        selfIdentity_ = null;
        selfIdentityBuilder_ = null;
      }
      // Resets the flag to its default, which serializes as absent.
      waitingForApproval_ = false;
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return GroupProtoDescriptors.internal_static_im_group_JoinGroupByTokenResp_descriptor;
    }

    @Override
    public JoinGroupByTokenResp getDefaultInstanceForType() {
      return JoinGroupByTokenResp.getDefaultInstance();
    }

    @Override
    public JoinGroupByTokenResp build() {
      // isInitialized is always true for this type, so build differs from buildPartial only by
      // that check.
      JoinGroupByTokenResp result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public JoinGroupByTokenResp buildPartial() {
      // For each sub-message, a live nested builder takes precedence over the plain field;
      // getXFieldBuilder nulls the plain field when it creates one, so only one of the two holds a
      // value.
      JoinGroupByTokenResp result = new JoinGroupByTokenResp(this);
      if (groupBuilder_ == null) {
        result.group_ = group_;
      } else {
        result.group_ = groupBuilder_.build();
      }
      if (dialogBuilder_ == null) {
        result.dialog_ = dialog_;
      } else {
        result.dialog_ = dialogBuilder_.build();
      }
      if (selfBuilder_ == null) {
        result.self_ = self_;
      } else {
        result.self_ = selfBuilder_.build();
      }
      if (selfIdentityBuilder_ == null) {
        result.selfIdentity_ = selfIdentity_;
      } else {
        result.selfIdentity_ = selfIdentityBuilder_.build();
      }
      result.waitingForApproval_ = waitingForApproval_;
      // onBuilt tells the library the state has been handed to a message, so a parent builder is
      // not flagged dirty for it.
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
      // A message of this exact type takes the typed fast path; any other Message is merged by the
      // superclass field by field through descriptors.
      if (other instanceof JoinGroupByTokenResp) {
        return mergeFrom((JoinGroupByTokenResp)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(JoinGroupByTokenResp other) {
      // Merging the shared default instance changes nothing, so it returns at once.
      if (other == JoinGroupByTokenResp.getDefaultInstance()) return this;
      // Sub-messages are merged, not replaced: merging a Group with only a name set into one with
      // only an id set keeps both.
      if (other.hasGroup()) {
        mergeGroup(other.getGroup());
      }
      if (other.hasDialog()) {
        mergeDialog(other.getDialog());
      }
      if (other.hasSelf()) {
        mergeSelf(other.getSelf());
      }
      if (other.hasSelfIdentity()) {
        mergeSelfIdentity(other.getSelfIdentity());
      }
      // A false in other is left out, so merging never turns a true flag back to false.
      if (other.getWaitingForApproval() != false) {
        setWaitingForApproval(other.getWaitingForApproval());
      }
      // Unknown fields from other are added to any already held.
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // No field is required, so a Builder is complete in any state.
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      JoinGroupByTokenResp parsedMessage = null;
      try {
        // Parsing goes through a separate message first so the Builder's existing values are
        // combined by mergeFrom, not overwritten.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On malformed input the fields read before the error are taken from the exception and
        // merged in the finally block, and then the I/O cause is rethrown.
        parsedMessage = (JoinGroupByTokenResp) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    /**
     * At most one of group_ and groupBuilder_ holds the value at a time; creating the nested
     * builder moves the value into it and nulls group_.
     */
    private Group group_ = null;
    private SingleFieldBuilderV3<
        Group, Group.Builder, GroupOrBuilder> groupBuilder_;
    /**
     * <code>Group group = 1;</code>
     * @return Whether the group field is set.
     */
    @Override
    public boolean hasGroup() {
      // True once a nested builder exists, even if nothing was put into it, because
      // getGroupBuilder counts as setting the field.
      return groupBuilder_ != null || group_ != null;
    }
    /**
     * <code>Group group = 1;</code>
     * @return The group.
     */
    @Override
    public Group getGroup() {
      // Reading through the nested builder returns a built snapshot of its current state.
      if (groupBuilder_ == null) {
        return group_ == null ? Group.getDefaultInstance() : group_;
      } else {
        return groupBuilder_.getMessage();
      }
    }
    /**
     * <code>Group group = 1;</code>
     */
    public Builder setGroup(Group value) {
      // Without a nested builder a null value fails at once; with one, the value is handed to the
      // nested builder.
      if (groupBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        group_ = value;
        onChanged();
      } else {
        groupBuilder_.setMessage(value);
      }

      return this;
    }
    /**
     * <code>Group group = 1;</code>
     */
    public Builder setGroup(
        Group.Builder builderForValue) {
      if (groupBuilder_ == null) {
        // The builder is built right away, so later changes to builderForValue do not reach this
        // field.
        group_ = builderForValue.build();
        onChanged();
      } else {
        groupBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    /**
     * <code>Group group = 1;</code>
     */
    public Builder mergeGroup(Group value) {
      if (groupBuilder_ == null) {
        // With an existing value the two are merged; with none, value is stored as given, so an
        // unset field merged with X holds X itself.
        if (group_ != null) {
          group_ =
            Group.newBuilder(group_).mergeFrom(value).buildPartial();
        } else {
          group_ = value;
        }
        onChanged();
      } else {
        groupBuilder_.mergeFrom(value);
      }

      return this;
    }
    /**
     * <code>Group group = 1;</code>
     */
    public Builder clearGroup() {
      if (groupBuilder_ == null) {
        // Unlike clear, this notifies a parent builder of the change when no nested builder
        // exists.
        group_ = null;
        onChanged();
      } else {
        group_ = null;
        // Dropping the nested builder detaches any Group.Builder handed out before, so its later
        // changes are lost.
        groupBuilder_ = null;
      }

      return this;
    }
    /**
     * <code>Group group = 1;</code>
     */
    public Group.Builder getGroupBuilder() {

      // Marks the field as set and the builder as changed before handing out the nested builder,
      // whether or not the caller changes anything.
      onChanged();
      return getGroupFieldBuilder().getBuilder();
    }
    /**
     * <code>Group group = 1;</code>
     */
    @Override
    public GroupOrBuilder getGroupOrBuilder() {
      // Gives a read view without building a snapshot, which is cheaper when a nested builder is
      // live.
      if (groupBuilder_ != null) {
        return groupBuilder_.getMessageOrBuilder();
      } else {
        return group_ == null ?
            Group.getDefaultInstance() : group_;
      }
    }
    /**
     * <code>Group group = 1;</code>
     */
    private SingleFieldBuilderV3<
        Group, Group.Builder, GroupOrBuilder>
        getGroupFieldBuilder() {
      if (groupBuilder_ == null) {
        // Created lazily, seeded with the current value or the default instance, and given this
        // Builder as parent so nested edits report upward.
        groupBuilder_ = new SingleFieldBuilderV3<
            Group, Group.Builder, GroupOrBuilder>(
                getGroup(),
                getParentForChildren(),
                isClean());
        // The value now lives only in the nested builder; leaving group_ set would let
        // buildPartial and the getters disagree.
        group_ = null;
      }
      return groupBuilder_;
    }

    /**
     * Same pairing as group_ and groupBuilder_: only one of the two is live, and creating the
     * nested builder nulls dialog_.
     */
    private Dialog dialog_ = null;
    private SingleFieldBuilderV3<
        Dialog, Dialog.Builder, DialogOrBuilder> dialogBuilder_;
    /**
     * <code>Dialog dialog = 2;</code>
     * @return Whether the dialog field is set.
     */
    @Override
    public boolean hasDialog() {
      return dialogBuilder_ != null || dialog_ != null;
    }
    /**
     * <code>Dialog dialog = 2;</code>
     * @return The dialog.
     */
    @Override
    public Dialog getDialog() {
      if (dialogBuilder_ == null) {
        return dialog_ == null ? Dialog.getDefaultInstance() : dialog_;
      } else {
        return dialogBuilder_.getMessage();
      }
    }
    /**
     * <code>Dialog dialog = 2;</code>
     */
    public Builder setDialog(Dialog value) {
      if (dialogBuilder_ == null) {
        // A null Dialog fails here only when no nested builder exists.
        if (value == null) {
          throw new NullPointerException();
        }
        dialog_ = value;
        onChanged();
      } else {
        dialogBuilder_.setMessage(value);
      }

      return this;
    }
    /**
     * <code>Dialog dialog = 2;</code>
     */
    public Builder setDialog(
        Dialog.Builder builderForValue) {
      if (dialogBuilder_ == null) {
        dialog_ = builderForValue.build();
        onChanged();
      } else {
        dialogBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    /**
     * <code>Dialog dialog = 2;</code>
     */
    public Builder mergeDialog(Dialog value) {
      if (dialogBuilder_ == null) {
        if (dialog_ != null) {
          // A Dialog already present is merged with value; otherwise value is stored as given.
          dialog_ =
            Dialog.newBuilder(dialog_).mergeFrom(value).buildPartial();
        } else {
          dialog_ = value;
        }
        onChanged();
      } else {
        dialogBuilder_.mergeFrom(value);
      }

      return this;
    }
    /**
     * <code>Dialog dialog = 2;</code>
     */
    public Builder clearDialog() {
      if (dialogBuilder_ == null) {
        dialog_ = null;
        onChanged();
      } else {
        dialog_ = null;
        // Discarding the nested builder detaches any Dialog.Builder handed out earlier.
        dialogBuilder_ = null;
      }

      return this;
    }
    /**
     * <code>Dialog dialog = 2;</code>
     */
    public Dialog.Builder getDialogBuilder() {

      // Calling this makes hasDialog true even if the returned builder is never changed.
      onChanged();
      return getDialogFieldBuilder().getBuilder();
    }
    /**
     * <code>Dialog dialog = 2;</code>
     */
    @Override
    public DialogOrBuilder getDialogOrBuilder() {
      if (dialogBuilder_ != null) {
        return dialogBuilder_.getMessageOrBuilder();
      } else {
        return dialog_ == null ?
            Dialog.getDefaultInstance() : dialog_;
      }
    }
    /**
     * <code>Dialog dialog = 2;</code>
     */
    private SingleFieldBuilderV3<
        Dialog, Dialog.Builder, DialogOrBuilder>
        getDialogFieldBuilder() {
      if (dialogBuilder_ == null) {
        // Seeds the nested builder with the current Dialog or the default instance and then moves
        // ownership to it by nulling dialog_.
        dialogBuilder_ = new SingleFieldBuilderV3<
            Dialog, Dialog.Builder, DialogOrBuilder>(
                getDialog(),
                getParentForChildren(),
                isClean());
        dialog_ = null;
      }
      return dialogBuilder_;
    }

    /**
     * Same pairing as group_: self_ is nulled once selfBuilder_ exists.
     */
    private GroupMember self_ = null;
    private SingleFieldBuilderV3<
        GroupMember, GroupMember.Builder, GroupMemberOrBuilder> selfBuilder_;
    /**
     * <code>GroupMember self = 3;</code>
     * @return Whether the self field is set.
     */
    @Override
    public boolean hasSelf() {
      return selfBuilder_ != null || self_ != null;
    }
    /**
     * <code>GroupMember self = 3;</code>
     * @return The self.
     */
    @Override
    public GroupMember getSelf() {
      if (selfBuilder_ == null) {
        return self_ == null ? GroupMember.getDefaultInstance() : self_;
      } else {
        return selfBuilder_.getMessage();
      }
    }
    /**
     * <code>GroupMember self = 3;</code>
     */
    public Builder setSelf(GroupMember value) {
      if (selfBuilder_ == null) {
        // A null GroupMember fails here only when no nested builder exists.
        if (value == null) {
          throw new NullPointerException();
        }
        self_ = value;
        onChanged();
      } else {
        selfBuilder_.setMessage(value);
      }

      return this;
    }
    /**
     * <code>GroupMember self = 3;</code>
     */
    public Builder setSelf(
        GroupMember.Builder builderForValue) {
      if (selfBuilder_ == null) {
        self_ = builderForValue.build();
        onChanged();
      } else {
        selfBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    /**
     * <code>GroupMember self = 3;</code>
     */
    public Builder mergeSelf(GroupMember value) {
      if (selfBuilder_ == null) {
        if (self_ != null) {
          // An existing GroupMember is merged with value; an unset one simply takes value.
          self_ =
            GroupMember.newBuilder(self_).mergeFrom(value).buildPartial();
        } else {
          self_ = value;
        }
        onChanged();
      } else {
        selfBuilder_.mergeFrom(value);
      }

      return this;
    }
    /**
     * <code>GroupMember self = 3;</code>
     */
    public Builder clearSelf() {
      if (selfBuilder_ == null) {
        self_ = null;
        onChanged();
      } else {
        self_ = null;
        // Discarding the nested builder detaches any GroupMember.Builder handed out earlier.
        selfBuilder_ = null;
      }

      return this;
    }
    /**
     * <code>GroupMember self = 3;</code>
     */
    public GroupMember.Builder getSelfBuilder() {

      // Calling this makes hasSelf true even if the returned builder is never changed.
      onChanged();
      return getSelfFieldBuilder().getBuilder();
    }
    /**
     * <code>GroupMember self = 3;</code>
     */
    @Override
    public GroupMemberOrBuilder getSelfOrBuilder() {
      if (selfBuilder_ != null) {
        return selfBuilder_.getMessageOrBuilder();
      } else {
        return self_ == null ?
            GroupMember.getDefaultInstance() : self_;
      }
    }
    /**
     * <code>GroupMember self = 3;</code>
     */
    private SingleFieldBuilderV3<
        GroupMember, GroupMember.Builder, GroupMemberOrBuilder>
        getSelfFieldBuilder() {
      if (selfBuilder_ == null) {
        // Seeds the nested builder with the current GroupMember or the default instance, then
        // nulls self_ so only the nested builder holds the value.
        selfBuilder_ = new SingleFieldBuilderV3<
            GroupMember, GroupMember.Builder, GroupMemberOrBuilder>(
                getSelf(),
                getParentForChildren(),
                isClean());
        self_ = null;
      }
      return selfBuilder_;
    }

    /**
     * Same pairing as group_: selfIdentity_ is nulled once selfIdentityBuilder_ exists.
     */
    private AnonymousIdentity selfIdentity_ = null;
    private SingleFieldBuilderV3<
        AnonymousIdentity, AnonymousIdentity.Builder, AnonymousIdentityOrBuilder> selfIdentityBuilder_;
    /**
     * <code>AnonymousIdentity self_identity = 4;</code>
     * @return Whether the selfIdentity field is set.
     */
    @Override
    public boolean hasSelfIdentity() {
      return selfIdentityBuilder_ != null || selfIdentity_ != null;
    }
    /**
     * <code>AnonymousIdentity self_identity = 4;</code>
     * @return The selfIdentity.
     */
    @Override
    public AnonymousIdentity getSelfIdentity() {
      if (selfIdentityBuilder_ == null) {
        return selfIdentity_ == null ? AnonymousIdentity.getDefaultInstance() : selfIdentity_;
      } else {
        return selfIdentityBuilder_.getMessage();
      }
    }
    /**
     * <code>AnonymousIdentity self_identity = 4;</code>
     */
    public Builder setSelfIdentity(AnonymousIdentity value) {
      if (selfIdentityBuilder_ == null) {
        // A null AnonymousIdentity fails here only when no nested builder exists.
        if (value == null) {
          throw new NullPointerException();
        }
        selfIdentity_ = value;
        onChanged();
      } else {
        selfIdentityBuilder_.setMessage(value);
      }

      return this;
    }
    /**
     * <code>AnonymousIdentity self_identity = 4;</code>
     */
    public Builder setSelfIdentity(
        AnonymousIdentity.Builder builderForValue) {
      if (selfIdentityBuilder_ == null) {
        selfIdentity_ = builderForValue.build();
        onChanged();
      } else {
        selfIdentityBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    /**
     * <code>AnonymousIdentity self_identity = 4;</code>
     */
    public Builder mergeSelfIdentity(AnonymousIdentity value) {
      if (selfIdentityBuilder_ == null) {
        if (selfIdentity_ != null) {
          // An existing AnonymousIdentity is merged with value; an unset one simply takes value.
          selfIdentity_ =
            AnonymousIdentity.newBuilder(selfIdentity_).mergeFrom(value).buildPartial();
        } else {
          selfIdentity_ = value;
        }
        onChanged();
      } else {
        selfIdentityBuilder_.mergeFrom(value);
      }

      return this;
    }
    /**
     * <code>AnonymousIdentity self_identity = 4;</code>
     */
    public Builder clearSelfIdentity() {
      if (selfIdentityBuilder_ == null) {
        selfIdentity_ = null;
        onChanged();
      } else {
        selfIdentity_ = null;
        // Discarding the nested builder detaches any AnonymousIdentity.Builder handed out earlier.
        selfIdentityBuilder_ = null;
      }

      return this;
    }
    /**
     * <code>AnonymousIdentity self_identity = 4;</code>
     */
    public AnonymousIdentity.Builder getSelfIdentityBuilder() {

      // Calling this makes hasSelfIdentity true even if the returned builder is never changed.
      onChanged();
      return getSelfIdentityFieldBuilder().getBuilder();
    }
    /**
     * <code>AnonymousIdentity self_identity = 4;</code>
     */
    @Override
    public AnonymousIdentityOrBuilder getSelfIdentityOrBuilder() {
      if (selfIdentityBuilder_ != null) {
        return selfIdentityBuilder_.getMessageOrBuilder();
      } else {
        return selfIdentity_ == null ?
            AnonymousIdentity.getDefaultInstance() : selfIdentity_;
      }
    }
    /**
     * <code>AnonymousIdentity self_identity = 4;</code>
     */
    private SingleFieldBuilderV3<
        AnonymousIdentity, AnonymousIdentity.Builder, AnonymousIdentityOrBuilder>
        getSelfIdentityFieldBuilder() {
      if (selfIdentityBuilder_ == null) {
        // Seeds the nested builder with the current value or the default instance, then nulls
        // selfIdentity_ so the two cannot disagree.
        selfIdentityBuilder_ = new SingleFieldBuilderV3<
            AnonymousIdentity, AnonymousIdentity.Builder, AnonymousIdentityOrBuilder>(
                getSelfIdentity(),
                getParentForChildren(),
                isClean());
        selfIdentity_ = null;
      }
      return selfIdentityBuilder_;
    }

    /**
     * Starts false, which buildPartial copies as is and writeTo leaves out.
     */
    private boolean waitingForApproval_ ;
    /**
     * <code>bool waiting_for_approval = 5;</code>
     * @return The waitingForApproval.
     */
    @Override
    public boolean getWaitingForApproval() {
      return waitingForApproval_;
    }
    /**
     * <code>bool waiting_for_approval = 5;</code>
     * @param value The waitingForApproval to set.
     * @return This builder for chaining.
     */
    public Builder setWaitingForApproval(boolean value) {

      // Setting false has the same wire effect as clearing, since false is never written.
      waitingForApproval_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>bool waiting_for_approval = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearWaitingForApproval() {

      waitingForApproval_ = false;
      onChanged();
      return this;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Uses the proto3 variant so unknown fields are handled by that syntax's rules.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Adds to, rather than replaces, the unknown fields already held.
      return super.mergeUnknownFields(unknownFields);
    }

  }

  private static final JoinGroupByTokenResp DEFAULT_INSTANCE;
  static {
    // Every field is unset or false; the instance is shared, so it is compared by reference in
    // mergeFrom and toBuilder.
    DEFAULT_INSTANCE = new JoinGroupByTokenResp();
  }

  public static JoinGroupByTokenResp getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<JoinGroupByTokenResp>
      PARSER = new AbstractParser<JoinGroupByTokenResp>() {
    @Override
    public JoinGroupByTokenResp parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each parse builds a new message through the stream constructor; no completeness check is
      // made, since none is needed.
      return new JoinGroupByTokenResp(input, extensionRegistry);
    }
  };

  public static Parser<JoinGroupByTokenResp> parser() {
    return PARSER;
  }

  @Override
  public Parser<JoinGroupByTokenResp> getParserForType() {
    // Returns the same shared parser as parser(), so reflective and static parsing behave alike.
    return PARSER;
  }

  @Override
  public JoinGroupByTokenResp getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
