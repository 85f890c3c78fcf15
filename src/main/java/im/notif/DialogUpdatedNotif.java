/*
 * Holds a notification made of an optional Dialog in field 1 and a one-of slot that carries either
 * a Group in field 2 or a User in field 3, never both. Instances are immutable: they come from the
 * stream-reading constructor through PARSER, or from Builder.buildPartial, which copies the
 * builder's fields into a fresh instance. The one-of is stored as a case number plus one Object,
 * and every reader, writer, equals and hashCode switches on that number before casting. Builder
 * keeps the same layout but can swap any nested field for a SingleFieldBuilderV3, so callers can
 * edit a nested message in place. The sizes and hash codes of finished messages are cached, which
 * depends on the message never changing after it is built.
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

import im.Dialog;
import im.DialogOrBuilder;
import im.Group;
import im.GroupOrBuilder;
import im.User;
import im.UserOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code DialogUpdatedNotif}
 */
public  final class DialogUpdatedNotif extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:DialogUpdatedNotif)
    DialogUpdatedNotifOrBuilder {
private static final long serialVersionUID = 0L;
  // Use DialogUpdatedNotif.newBuilder() to construct.
  private DialogUpdatedNotif(GeneratedMessageV3.Builder<?> builder) {
    // The base class takes only the builder's shared state here; the dialog and one-of fields are
    // assigned by Builder.buildPartial after this constructor returns.
    super(builder);
  }
  private DialogUpdatedNotif() {
    // Case 0 means the one-of is empty; DEFAULT_INSTANCE and the parsing constructor, through
    // this(), both start from this state.
    createInfoCase_ = 0;
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    // Holds fields read from the wire whose numbers are not 1, 2 or 3, so that writeTo can emit
    // them again unchanged.
    return this.unknownFields;
  }
  private DialogUpdatedNotif(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // Resets the one-of case to 0 before any tag is read, so an empty input yields a message equal
    // to the default instance.
    this();
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      // Reads one tag per pass until tag 0, which marks the end of input, or until
      // parseUnknownFieldProto3 reports that the field ended the message.
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          default: {
            // Any tag not matched below is kept in unknownFields rather than dropped, so the bytes
            // survive a parse and re-serialize round trip.
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          // Tag 10 is field 1 shifted left by three bits, OR wire type 2 (length-delimited):
          // 1<<3|2 = 10. If field 1 appears again, the new Dialog is merged into the earlier one
          // instead of replacing it.
          case 10: {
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
          case 18: {
            Group.Builder subBuilder = null;
            // Merges only when the one-of already holds a Group; if a User came first, as in field
            // 3 followed by field 2, the Group replaces it and the case ends as 2. Tag 18 is
            // 2<<3|2.
            if (createInfoCase_ == 2) {
              subBuilder = ((Group) createInfo_).toBuilder();
            }
            createInfo_ =
                input.readMessage(Group.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((Group) createInfo_);
              createInfo_ = subBuilder.buildPartial();
            }
            // The case is updated only after readMessage returns, so a read that throws leaves the
            // previous case and value paired together.
            createInfoCase_ = 2;
            break;
          }
          case 26: {
            User.Builder subBuilder = null;
            // Tag 26 is 3<<3|2; the User branch follows the same rule, merging only into an
            // earlier User and otherwise replacing a Group.
            if (createInfoCase_ == 3) {
              subBuilder = ((User) createInfo_).toBuilder();
            }
            createInfo_ =
                input.readMessage(User.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((User) createInfo_);
              createInfo_ = subBuilder.buildPartial();
            }
            createInfoCase_ = 3;
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partly filled message is attached to the exception, so a caller can still see the
      // fields read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and failure alike, so an unfinished message handed out through the
      // exception still has its unknown fields set.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return DescriptorTables.internal_static_im_notif_DialogUpdatedNotif_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return DescriptorTables.internal_static_im_notif_DialogUpdatedNotif_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            DialogUpdatedNotif.class, Builder.class);
  }

  /**
   * createInfoCase_ is the field number of the one-of member held in createInfo_: 2 for Group, 3
   * for User, 0 for none. createInfo_ is typed as Object and is cast according to the case.
   */
  private int createInfoCase_ = 0;
  private Object createInfo_;
  /**
   * Maps the stored case numbers to named constants; the numbers match the field numbers used on
   * the wire.
   */
  public enum CreateInfoCase
      implements Internal.EnumLite {
    GROUP(2),
    USER(3),
    CREATEINFO_NOT_SET(0);
    private final int value;
    private CreateInfoCase(int value) {
      this.value = value;
    }
    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static CreateInfoCase valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Returns null for any number other than 0, 2 or 3; getCreateInfoCase never sees such a
     * number, because only those values are ever stored.
     */
    public static CreateInfoCase forNumber(int value) {
      switch (value) {
        case 2: return GROUP;
        case 3: return USER;
        case 0: return CREATEINFO_NOT_SET;
        default: return null;
      }
    }
    public int getNumber() {
      return this.value;
    }
  };

  public CreateInfoCase
  getCreateInfoCase() {
    return CreateInfoCase.forNumber(
        createInfoCase_);
  }

  public static final int DIALOG_FIELD_NUMBER = 1;
  private Dialog dialog_;
  /**
   * <code>.Dialog dialog = 1;</code>
   * @return Whether the dialog field is set.
   */
  public boolean hasDialog() {
    // Presence is decided by a non-null reference, while getDialog hides a null behind the shared
    // default Dialog, so callers never receive null.
    return dialog_ != null;
  }
  /**
   * <code>.Dialog dialog = 1;</code>
   * @return The dialog.
   */
  public Dialog getDialog() {
    return dialog_ == null ? Dialog.getDefaultInstance() : dialog_;
  }
  /**
   * <code>.Dialog dialog = 1;</code>
   */
  public DialogOrBuilder getDialogOrBuilder() {
    return getDialog();
  }

  public static final int GROUP_FIELD_NUMBER = 2;
  /**
   * <code>.Group group = 2;</code>
   * @return Whether the group field is set.
   */
  public boolean hasGroup() {
    // Presence rests only on the case number, so a message whose one-of holds a User reports no
    // group even though both share one slot.
    return createInfoCase_ == 2;
  }
  /**
   * <code>.Group group = 2;</code>
   * @return The group.
   */
  public Group getGroup() {
    if (createInfoCase_ == 2) {
       // The cast depends on createInfoCase_ and createInfo_ always being assigned together, as
       // the parser and buildPartial do.
       return (Group) createInfo_;
    }
    return Group.getDefaultInstance();
  }
  /**
   * <code>.Group group = 2;</code>
   */
  public GroupOrBuilder getGroupOrBuilder() {
    if (createInfoCase_ == 2) {
       return (Group) createInfo_;
    }
    return Group.getDefaultInstance();
  }

  public static final int USER_FIELD_NUMBER = 3;
  /**
   * <code>.User user = 3;</code>
   * @return Whether the user field is set.
   */
  public boolean hasUser() {
    return createInfoCase_ == 3;
  }
  /**
   * <code>.User user = 3;</code>
   * @return The user.
   */
  public User getUser() {
    // Returns the default User whenever the one-of is empty or holds a Group.
    if (createInfoCase_ == 3) {
       return (User) createInfo_;
    }
    return User.getDefaultInstance();
  }
  /**
   * <code>.User user = 3;</code>
   */
  public UserOrBuilder getUserOrBuilder() {
    if (createInfoCase_ == 3) {
       return (User) createInfo_;
    }
    return User.getDefaultInstance();
  }

  /**
   * -1 means not yet computed, 0 false and 1 true; nothing here checks subfields, so the first
   * call stores 1 and every later call returns true.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Writes fields in ascending number order, then the unknown fields; at most one of fields 2
    // and 3 is written, because the case can match only one of them.
    if (dialog_ != null) {
      output.writeMessage(1, getDialog());
    }
    if (createInfoCase_ == 2) {
      output.writeMessage(2, (Group) createInfo_);
    }
    if (createInfoCase_ == 3) {
      output.writeMessage(3, (User) createInfo_);
    }
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // -1 means the size is not yet known; caching is valid only because a built message never
    // changes.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    // Each entry counts its tag, its length prefix and its payload: a 5-byte Dialog adds 1 + 1 + 5
    // = 7 bytes.
    if (dialog_ != null) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(1, getDialog());
    }
    if (createInfoCase_ == 2) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(2, (Group) createInfo_);
    }
    if (createInfoCase_ == 3) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(3, (User) createInfo_);
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // Objects of another type are handed to the superclass comparison instead of being rejected
    // here.
    if (!(obj instanceof DialogUpdatedNotif)) {
      return super.equals(obj);
    }
    DialogUpdatedNotif other = (DialogUpdatedNotif) obj;

    boolean result = true;
    result = result && (hasDialog() == other.hasDialog());
    if (hasDialog()) {
      result = result && getDialog()
          .equals(other.getDialog());
    }
    // Cases are compared before payloads, so a message holding a default Group differs from one
    // holding a default User even though both payloads are empty.
    result = result && getCreateInfoCase().equals(
        other.getCreateInfoCase());
    if (!result) return false;
    switch (createInfoCase_) {
      case 2:
        result = result && getGroup()
            .equals(other.getGroup());
        break;
      case 3:
        result = result && getUser()
            .equals(other.getUser());
        break;
      case 0:
      default:
    }
    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  @Override
  public int hashCode() {
    // Zero doubles as "not computed", so a message whose hash really is zero is recomputed on
    // every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Mixing in the field number keeps the same payload in different fields from colliding: with
    // only a Dialog d set, the hash becomes 53*(37*(19*41 + descriptorHash) + 1) + d.hashCode(),
    // then is multiplied by 29 and the unknown-field hash is added.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    if (hasDialog()) {
      hash = (37 * hash) + DIALOG_FIELD_NUMBER;
      hash = (53 * hash) + getDialog().hashCode();
    }
    switch (createInfoCase_) {
      case 2:
        hash = (37 * hash) + GROUP_FIELD_NUMBER;
        hash = (53 * hash) + getGroup().hashCode();
        break;
      case 3:
        hash = (37 * hash) + USER_FIELD_NUMBER;
        hash = (53 * hash) + getUser().hashCode();
        break;
      case 0:
      default:
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every parseFrom overload hands the input to PARSER; those taking streams go through
   * parseWithIOException, so a plain IOException reaches the caller unwrapped.
   */
  public static DialogUpdatedNotif parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static DialogUpdatedNotif parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static DialogUpdatedNotif parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static DialogUpdatedNotif parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static DialogUpdatedNotif parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static DialogUpdatedNotif parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static DialogUpdatedNotif parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static DialogUpdatedNotif parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * The delimited variants first read a varint length and then parse exactly that many bytes, so
   * several messages can follow one another in one stream.
   */
  public static DialogUpdatedNotif parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static DialogUpdatedNotif parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static DialogUpdatedNotif parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static DialogUpdatedNotif parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Starting from DEFAULT_INSTANCE gives an empty builder, because toBuilder skips the merge for
    // the default instance.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(DialogUpdatedNotif prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Skips mergeFrom for the shared empty instance, since merging it would change nothing.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // The parent receives change notices when this message is edited as a nested field inside
    // another message's builder.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code DialogUpdatedNotif}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:DialogUpdatedNotif)
      DialogUpdatedNotifOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return DescriptorTables.internal_static_im_notif_DialogUpdatedNotif_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return DescriptorTables.internal_static_im_notif_DialogUpdatedNotif_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              DialogUpdatedNotif.class, Builder.class);
    }

    // Construct using im.notif.DialogUpdatedNotif.newBuilder()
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
      // Unsets the dialog and the one-of, and drops the Dialog nested builder so that the next
      // getDialogBuilder call starts from an empty Dialog.
      super.clear();
      if (dialogBuilder_ == null) {
        dialog_ = null;
      } else {
        dialog_ = null;
        dialogBuilder_ = null;
      }
      createInfoCase_ = 0;
      createInfo_ = null;
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return DescriptorTables.internal_static_im_notif_DialogUpdatedNotif_descriptor;
    }

    @Override
    public DialogUpdatedNotif getDefaultInstanceForType() {
      return DialogUpdatedNotif.getDefaultInstance();
    }

    @Override
    public DialogUpdatedNotif build() {
      // isInitialized on the result always returns true, so build never throws here and gives the
      // same result as buildPartial.
      DialogUpdatedNotif result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public DialogUpdatedNotif buildPartial() {
      // A field with a live nested builder is taken from that builder's build(); otherwise the
      // stored value is shared with the new message as is. The case is copied last, next to the
      // value chosen for it.
      DialogUpdatedNotif result = new DialogUpdatedNotif(this);
      if (createInfoCase_ == 2) {
        if (groupBuilder_ == null) {
          result.createInfo_ = createInfo_;
        } else {
          result.createInfo_ = groupBuilder_.build();
        }
      }
      if (createInfoCase_ == 3) {
        if (userBuilder_ == null) {
          result.createInfo_ = createInfo_;
        } else {
          result.createInfo_ = userBuilder_.build();
        }
      }
      if (dialogBuilder_ == null) {
        result.dialog_ = dialog_;
      } else {
        result.dialog_ = dialogBuilder_.build();
      }
      result.createInfoCase_ = createInfoCase_;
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
      // Messages of this exact type take the typed merge below; any other Message goes through the
      // superclass's descriptor-driven merge.
      if (other instanceof DialogUpdatedNotif) {
        return mergeFrom((DialogUpdatedNotif)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(DialogUpdatedNotif other) {
      // Merging the shared empty instance would change nothing, so the method returns at once.
      if (other == DialogUpdatedNotif.getDefaultInstance()) return this;
      if (other.hasDialog()) {
        mergeDialog(other.getDialog());
      }
      // A Group or User from other is merged only into a member of the same kind; if this builder
      // holds a User and other holds a Group, the result holds other's Group and the User is
      // dropped.
      switch (other.getCreateInfoCase()) {
        case GROUP: {
          mergeGroup(other.getGroup());
          break;
        }
        case USER: {
          mergeUser(other.getUser());
          break;
        }
        case CREATEINFO_NOT_SET: {
          break;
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

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      DialogUpdatedNotif parsedMessage = null;
      try {
        // Whatever was parsed before a failure is still merged in the finally block, and then the
        // exception propagates; unwrapIOException rethrows the underlying IOException when there
        // is one.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (DialogUpdatedNotif) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    /**
     * The builder's own one-of state, following the same case-number rules as the message fields
     * of the same names.
     */
    private int createInfoCase_ = 0;
    private Object createInfo_;
    public CreateInfoCase
        getCreateInfoCase() {
      return CreateInfoCase.forNumber(
          createInfoCase_);
    }

    /**
     * Unsets whichever member is selected; afterwards both hasGroup and hasUser return false.
     */
    public Builder clearCreateInfo() {
      createInfoCase_ = 0;
      createInfo_ = null;
      onChanged();
      return this;
    }


    /**
     * Only one of dialog_ and dialogBuilder_ holds the value: once dialogBuilder_ exists, dialog_
     * is set to null and reads go through the nested builder.
     */
    private Dialog dialog_;
    private SingleFieldBuilderV3<
        Dialog, Dialog.Builder, DialogOrBuilder> dialogBuilder_;
    /**
     * <code>.Dialog dialog = 1;</code>
     * @return Whether the dialog field is set.
     */
    public boolean hasDialog() {
      // Checks both holders because, after getDialogBuilder, the value lives only in the nested
      // builder.
      return dialogBuilder_ != null || dialog_ != null;
    }
    /**
     * <code>.Dialog dialog = 1;</code>
     * @return The dialog.
     */
    public Dialog getDialog() {
      if (dialogBuilder_ == null) {
        return dialog_ == null ? Dialog.getDefaultInstance() : dialog_;
      } else {
        return dialogBuilder_.getMessage();
      }
    }
    /**
     * <code>.Dialog dialog = 1;</code>
     */
    public Builder setDialog(Dialog value) {
      if (dialogBuilder_ == null) {
        // A null value is rejected here, so the plain path never stores null as a set dialog.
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
     * <code>.Dialog dialog = 1;</code>
     */
    public Builder setDialog(
        Dialog.Builder builderForValue) {
      if (dialogBuilder_ == null) {
        // The passed builder is built at once, so later changes to builderForValue do not reach
        // this message.
        dialog_ = builderForValue.build();
        onChanged();
      } else {
        dialogBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    /**
     * <code>.Dialog dialog = 1;</code>
     */
    public Builder mergeDialog(Dialog value) {
      // If no dialog is set, value is adopted as it is; otherwise the two are merged field by
      // field into a new Dialog through a fresh Dialog builder.
      if (dialogBuilder_ == null) {
        if (dialog_ != null) {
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
     * <code>.Dialog dialog = 1;</code>
     */
    public Builder clearDialog() {
      // Dropping dialogBuilder_ returns the builder to plain-value mode with no dialog, so
      // hasDialog becomes false.
      if (dialogBuilder_ == null) {
        dialog_ = null;
        onChanged();
      } else {
        dialog_ = null;
        dialogBuilder_ = null;
      }

      return this;
    }
    /**
     * <code>.Dialog dialog = 1;</code>
     */
    public Dialog.Builder getDialogBuilder() {
      
      // onChanged runs first because the caller is expected to edit the returned Dialog.Builder,
      // and those edits show up in this builder's getDialog.
      onChanged();
      return getDialogFieldBuilder().getBuilder();
    }
    /**
     * <code>.Dialog dialog = 1;</code>
     */
    public DialogOrBuilder getDialogOrBuilder() {
      if (dialogBuilder_ != null) {
        return dialogBuilder_.getMessageOrBuilder();
      } else {
        return dialog_ == null ?
            Dialog.getDefaultInstance() : dialog_;
      }
    }
    /**
     * <code>.Dialog dialog = 1;</code>
     */
    private SingleFieldBuilderV3<
        Dialog, Dialog.Builder, DialogOrBuilder> 
        getDialogFieldBuilder() {
      // Created lazily and seeded with the current dialog, or the default Dialog if none is set;
      // dialog_ is then cleared so the nested builder is the only holder.
      if (dialogBuilder_ == null) {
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
     * <code>.Group group = 2;</code>
     * @return Whether the group field is set.
     */
    @Override
    public boolean hasGroup() {
      // Depends only on the case, even when a groupBuilder_ exists from an earlier selection of
      // the group.
      return createInfoCase_ == 2;
    }
    /**
     * <code>.Group group = 2;</code>
     * @return The group.
     */
    @Override
    public Group getGroup() {
      // When the one-of holds a User, the default Group is returned even if groupBuilder_ still
      // has content from before.
      if (groupBuilder_ == null) {
        if (createInfoCase_ == 2) {
          return (Group) createInfo_;
        }
        return Group.getDefaultInstance();
      } else {
        if (createInfoCase_ == 2) {
          return groupBuilder_.getMessage();
        }
        return Group.getDefaultInstance();
      }
    }
    /**
     * <code>.Group group = 2;</code>
     */
    public Builder setGroup(Group value) {
      // Setting a Group replaces any User, because the shared slot and its case both switch to
      // field 2.
      if (groupBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        createInfo_ = value;
        onChanged();
      } else {
        groupBuilder_.setMessage(value);
      }
      createInfoCase_ = 2;
      return this;
    }
    /**
     * <code>.Group group = 2;</code>
     */
    public Builder setGroup(
        Group.Builder builderForValue) {
      if (groupBuilder_ == null) {
        createInfo_ = builderForValue.build();
        onChanged();
      } else {
        groupBuilder_.setMessage(builderForValue.build());
      }
      createInfoCase_ = 2;
      return this;
    }
    /**
     * <code>.Group group = 2;</code>
     */
    public Builder mergeGroup(Group value) {
      if (groupBuilder_ == null) {
        // Merges only into a Group already held in this slot that is not the default-instance
        // object itself; otherwise value is adopted, so a held User is discarded.
        if (createInfoCase_ == 2 &&
            createInfo_ != Group.getDefaultInstance()) {
          createInfo_ = Group.newBuilder((Group) createInfo_)
              .mergeFrom(value).buildPartial();
        } else {
          createInfo_ = value;
        }
        onChanged();
      } else {
        // If the case is not 2, groupBuilder_ may still carry an old Group, so its content is
        // replaced rather than merged.
        if (createInfoCase_ == 2) {
          groupBuilder_.mergeFrom(value);
        } else {
          groupBuilder_.setMessage(value);
        }
      }
      createInfoCase_ = 2;
      return this;
    }
    /**
     * <code>.Group group = 2;</code>
     */
    public Builder clearGroup() {
      // Acts only when the group is selected; a selected User is left untouched. The nested
      // builder is still cleared when one exists.
      if (groupBuilder_ == null) {
        if (createInfoCase_ == 2) {
          createInfoCase_ = 0;
          createInfo_ = null;
          onChanged();
        }
      } else {
        if (createInfoCase_ == 2) {
          createInfoCase_ = 0;
          createInfo_ = null;
        }
        groupBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.Group group = 2;</code>
     */
    public Group.Builder getGroupBuilder() {
      // Asking for the Group builder selects the group in the one-of, which replaces any User
      // already held.
      return getGroupFieldBuilder().getBuilder();
    }
    /**
     * <code>.Group group = 2;</code>
     */
    @Override
    public GroupOrBuilder getGroupOrBuilder() {
      // Reads through the nested builder only when one exists and the group is selected; otherwise
      // falls back to the stored Group or the default.
      if ((createInfoCase_ == 2) && (groupBuilder_ != null)) {
        return groupBuilder_.getMessageOrBuilder();
      } else {
        if (createInfoCase_ == 2) {
          return (Group) createInfo_;
        }
        return Group.getDefaultInstance();
      }
    }
    private SingleFieldBuilderV3<
        Group, Group.Builder, GroupOrBuilder> groupBuilder_;
    /**
     * <code>.Group group = 2;</code>
     */
    private SingleFieldBuilderV3<
        Group, Group.Builder, GroupOrBuilder> 
        getGroupFieldBuilder() {
      // When the slot does not hold a Group, it is first set to the default Group, so a User is
      // never cast to Group when the nested builder is seeded.
      if (groupBuilder_ == null) {
        if (!(createInfoCase_ == 2)) {
          createInfo_ = Group.getDefaultInstance();
        }
        groupBuilder_ = new SingleFieldBuilderV3<
            Group, Group.Builder, GroupOrBuilder>(
                (Group) createInfo_,
                getParentForChildren(),
                isClean());
        createInfo_ = null;
      }
      // The case is forced to 2 even when the nested builder already existed, so fetching it
      // always selects the group.
      createInfoCase_ = 2;
      onChanged();;
      return groupBuilder_;
    }

    /**
     * <code>.User user = 3;</code>
     * @return Whether the user field is set.
     */
    @Override
    public boolean hasUser() {
      // Like hasGroup, presence here comes only from the case number.
      return createInfoCase_ == 3;
    }
    /**
     * <code>.User user = 3;</code>
     * @return The user.
     */
    @Override
    public User getUser() {
      if (userBuilder_ == null) {
        if (createInfoCase_ == 3) {
          return (User) createInfo_;
        }
        return User.getDefaultInstance();
      } else {
        if (createInfoCase_ == 3) {
          return userBuilder_.getMessage();
        }
        return User.getDefaultInstance();
      }
    }
    /**
     * <code>.User user = 3;</code>
     */
    public Builder setUser(User value) {
      // Stores the User in the shared slot and switches the case to 3, which discards any Group.
      if (userBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        createInfo_ = value;
        onChanged();
      } else {
        userBuilder_.setMessage(value);
      }
      createInfoCase_ = 3;
      return this;
    }
    /**
     * <code>.User user = 3;</code>
     */
    public Builder setUser(
        User.Builder builderForValue) {
      if (userBuilder_ == null) {
        createInfo_ = builderForValue.build();
        onChanged();
      } else {
        userBuilder_.setMessage(builderForValue.build());
      }
      createInfoCase_ = 3;
      return this;
    }
    /**
     * <code>.User user = 3;</code>
     */
    public Builder mergeUser(User value) {
      // Merges only into a User already held that is not the default-instance object; otherwise
      // value replaces whatever the slot held, including a Group.
      if (userBuilder_ == null) {
        if (createInfoCase_ == 3 &&
            createInfo_ != User.getDefaultInstance()) {
          createInfo_ = User.newBuilder((User) createInfo_)
              .mergeFrom(value).buildPartial();
        } else {
          createInfo_ = value;
        }
        onChanged();
      } else {
        if (createInfoCase_ == 3) {
          userBuilder_.mergeFrom(value);
        } else {
          userBuilder_.setMessage(value);
        }
      }
      createInfoCase_ = 3;
      return this;
    }
    /**
     * <code>.User user = 3;</code>
     */
    public Builder clearUser() {
      // Clears only when the user is selected, so a selected Group survives this call.
      if (userBuilder_ == null) {
        if (createInfoCase_ == 3) {
          createInfoCase_ = 0;
          createInfo_ = null;
          onChanged();
        }
      } else {
        if (createInfoCase_ == 3) {
          createInfoCase_ = 0;
          createInfo_ = null;
        }
        userBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.User user = 3;</code>
     */
    public User.Builder getUserBuilder() {
      // Fetching the User builder selects the user in the one-of and replaces any Group.
      return getUserFieldBuilder().getBuilder();
    }
    /**
     * <code>.User user = 3;</code>
     */
    @Override
    public UserOrBuilder getUserOrBuilder() {
      if ((createInfoCase_ == 3) && (userBuilder_ != null)) {
        return userBuilder_.getMessageOrBuilder();
      } else {
        if (createInfoCase_ == 3) {
          return (User) createInfo_;
        }
        return User.getDefaultInstance();
      }
    }
    private SingleFieldBuilderV3<
        User, User.Builder, UserOrBuilder> userBuilder_;
    /**
     * <code>.User user = 3;</code>
     */
    private SingleFieldBuilderV3<
        User, User.Builder, UserOrBuilder> 
        getUserFieldBuilder() {
      // Seeds the nested builder with the held User, or with the default User when the slot holds
      // a Group or nothing.
      if (userBuilder_ == null) {
        if (!(createInfoCase_ == 3)) {
          createInfo_ = User.getDefaultInstance();
        }
        userBuilder_ = new SingleFieldBuilderV3<
            User, User.Builder, UserOrBuilder>(
                (User) createInfo_,
                getParentForChildren(),
                isClean());
        createInfo_ = null;
      }
      // Forces the case to 3 every time, like getGroupFieldBuilder does for case 2.
      createInfoCase_ = 3;
      onChanged();;
      return userBuilder_;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Routes through the proto3 variant of the superclass setter for this message's unknown
      // fields.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:DialogUpdatedNotif)
  }

  // @@protoc_insertion_point(class_scope:DialogUpdatedNotif)
  private static final DialogUpdatedNotif DEFAULT_INSTANCE;
  static {
    // The shared empty message, with no dialog and an empty one-of; mergeFrom and toBuilder
    // compare against it by identity.
    DEFAULT_INSTANCE = new DialogUpdatedNotif();
  }

  public static DialogUpdatedNotif getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<DialogUpdatedNotif>
      PARSER = new AbstractParser<DialogUpdatedNotif>() {
    @Override
    public DialogUpdatedNotif parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each parse builds a new message through the stream constructor; parsePartialFrom does not
      // check initialization, which never fails for this type anyway.
      return new DialogUpdatedNotif(input, extensionRegistry);
    }
  };

  /**
   * Returns the same shared parser that every parseFrom overload uses.
   */
  public static Parser<DialogUpdatedNotif> parser() {
    return PARSER;
  }

  @Override
  public Parser<DialogUpdatedNotif> getParserForType() {
    return PARSER;
  }

  @Override
  public DialogUpdatedNotif getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
