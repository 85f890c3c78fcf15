/*
 * Defines an immutable Protocol Buffers message for a system alert in a conversation. It carries
 * an event kind from the nested Type enum, an operator user, a list of target users, a name and
 * photo, timing values, a message limit, two topics and flags. Bytes enter through the static
 * parseFrom methods or PARSER, which run the private stream constructor to fill a new instance.
 * writeTo and getSerializedSize turn it back into bytes, skipping fields that hold their default.
 * Outside parsing, values are assembled on the nested Builder and copied into a fresh message by
 * buildPartial or build, with the target list shared copy-on-write between them.
 */
package im.content;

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
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import im.DialogMessageLimit;
import im.DialogMessageLimitOrBuilder;
import im.PhotoSet;
import im.PhotoSetOrBuilder;
import im.Topic;
import im.TopicOrBuilder;
import im.User;
import im.UserOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * After construction an instance only changes its lazily cached values: the String or ByteString
 * form of the name, the serialized size, the hash code and the initialization flag.
 */
public final class SystemAlert extends GeneratedMessageV3 implements SystemAlertOrBuilder {
   private static final long serialVersionUID = 0L;
   private int bitField0_;
   /**
    * Each *_FIELD_NUMBER constant is a field's number on the wire. The stream constructor's case
    * labels are these numbers shifted left three bits plus the wire type.
    */
   public static final int TYPE_FIELD_NUMBER = 1;
   /**
    * Holds the raw enum number rather than a Type constant, so a number this enum does not list
    * survives a parse and a re-serialize unchanged; only getType maps it to UNRECOGNIZED.
    */
   private int type_;
   public static final int OPERATOR_FIELD_NUMBER = 2;
   /**
    * Null means the field is absent. Getters substitute User's default instance, while
    * hasOperator, writeTo, equals and hashCode all key off the null.
    */
   private User operator_;
   public static final int TARGETS_FIELD_NUMBER = 3;
   /**
    * Read-only in a built or parsed message: emptyList by default, an unmodifiable wrapper after
    * parsing, or a list handed over by Builder.buildPartial. Getters return it without copying.
    */
   private List<User> targets_;
   public static final int NAME_FIELD_NUMBER = 4;
   /**
    * Holds either a String or the UTF-8 ByteString read from the wire. getName and getNameBytes
    * each store the form they produce, so each conversion runs at most once; volatile because
    * those getters write it after construction.
    */
   private volatile Object name_;
   public static final int PHOTO_FIELD_NUMBER = 5;
   private PhotoSet photo_;
   public static final int TIME_FIELD_NUMBER = 6;
   private int time_;
   public static final int MESSAGE_ID_FIELD_NUMBER = 7;
   private int messageId_;
   public static final int MENTION_ALL_FIELD_NUMBER = 8;
   private boolean mentionAll_;
   public static final int MESSAGE_LIMIT_FIELD_NUMBER = 9;
   private DialogMessageLimit messageLimit_;
   public static final int ORIGIN_TOPIC_FIELD_NUMBER = 10;
   private Topic originTopic_;
   public static final int CURRENT_TOPIC_FIELD_NUMBER = 11;
   private Topic currentTopic_;
   public static final int DISMISS_AT_FIELD_NUMBER = 12;
   /**
    * Signed 64-bit value; like the other scalars it is left out of the output while it equals 0L.
    */
   private long dismissAt_;
   public static final int DIALOG_FLAGS_FIELD_NUMBER = 13;
   private int dialogFlags_;
   /**
    * -1 until isInitialized first runs, then 1. Only those two values are ever assigned here,
    * because the message has no required fields.
    */
   private byte memoizedIsInitialized;
   /**
    * Built by the no-argument constructor, so every scalar holds its default and every message
    * field is null. getDefaultInstance, toBuilder and Builder.mergeFrom compare against this exact
    * object.
    */
   private static final SystemAlert DEFAULT_INSTANCE = new SystemAlert();
   /**
    * Every parse creates a new message through the stream constructor. parsePartialFrom itself
    * skips the initialization check; the library's parseFrom wrappers add that check and handle
    * the different byte sources.
    */
   private static final Parser<SystemAlert> PARSER = new AbstractParser<SystemAlert>() {
      public SystemAlert parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return new SystemAlert(input, extensionRegistry);
      }
   };

   /**
    * Used only by Builder.buildPartial, which then assigns every field of the new object itself;
    * the cached initialization flag starts as unknown.
    */
   private SystemAlert(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
      super(builder);
      this.memoizedIsInitialized = -1;
   }

   /**
    * Sets the proto3 defaults for scalars, the name and the list. Message fields keep Java's null,
    * which every accessor reads as absent.
    */
   private SystemAlert() {
      this.memoizedIsInitialized = -1;
      this.type_ = 0;
      this.targets_ = Collections.emptyList();
      this.name_ = "";
      this.time_ = 0;
      this.messageId_ = 0;
      this.mentionAll_ = false;
      this.dismissAt_ = 0L;
      this.dialogFlags_ = 0;
   }

   /**
    * Returns the fields with unrecognized tags that were collected while parsing; writeTo emits
    * them again after the known fields.
    */
   public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
   }

   /**
    * Reads tag and value pairs until the end of input or an end-group tag, assigning each known
    * field. Calling this() first gives every field its default, so fields absent from the input
    * read back as defaults.
    */
   private SystemAlert(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      // The null registry is rejected before any byte is read, because nested message parsing
      // passes it on.
      if (extensionRegistry == null) {
         throw new NullPointerException();
      } else {
         com.google.protobuf.UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
         // Tracks whether targets_ was replaced by a fresh ArrayList during this parse. The
         // emptyList default cannot take adds, and the finally block wraps the list only when it
         // was replaced.
         boolean targetsMutable = false;
         boolean done = false;

         try {
            while(!done) {
               // A tag packs the field number and wire type as (number << 3) | type. For example
               // 18 is field 2 with wire type 2 (length-delimited), 8 is field 1 with type 0
               // (varint), and 0 means the input is exhausted.
               int tag = input.readTag();
               DialogMessageLimit.Builder limitBuilder;
               User.Builder operatorBuilder;
               PhotoSet.Builder photoBuilder;
               switch(tag) {
               case 0:
                  done = true;
                  break;
               // Field 1, varint. The enum number is stored as read, even when Type has no
               // constant for it.
               case 8:
                  this.type_ = input.readEnum();
                  break;
               // Field 2 may occur more than once in a stream. A later occurrence is merged into
               // the earlier one: the earlier value becomes a builder and the new one is merged on
               // top, rather than replaced.
               case 18:
                  operatorBuilder = null;
                  if (this.operator_ != null) {
                     operatorBuilder = this.operator_.toBuilder();
                  }

                  this.operator_ = (User)input.readMessage(User.parser(), extensionRegistry);
                  if (operatorBuilder != null) {
                     operatorBuilder.mergeFrom(this.operator_);
                     this.operator_ = operatorBuilder.buildPartial();
                  }
                  break;
               // Field 3 is repeated. Each record appends one User, so three field-3 records give
               // a list of size three in wire order.
               case 26:
                  if (!targetsMutable) {
                     this.targets_ = new ArrayList<>();
                     targetsMutable = true;
                  }

                  this.targets_.add(input.readMessage(User.parser(), extensionRegistry));
                  break;
               // Field 4 must be valid UTF-8. readStringRequireUtf8 throws
               // InvalidProtocolBufferException otherwise, which the catch below turns into a
               // failure that carries the unfinished message.
               case 34:
                  this.name_ = input.readStringRequireUtf8();
                  break;
               // Field 5 (tag 42 = 5 << 3 | 2) follows the same merge-on-repeat rule as the
               // operator.
               case 42:
                  photoBuilder = null;
                  if (this.photo_ != null) {
                     photoBuilder = this.photo_.toBuilder();
                  }

                  this.photo_ = (PhotoSet)input.readMessage(PhotoSet.parser(), extensionRegistry);
                  if (photoBuilder != null) {
                     photoBuilder.mergeFrom(this.photo_);
                     this.photo_ = photoBuilder.buildPartial();
                  }
                  break;
               // Scalar fields 6, 7, 8, 12 and 13 simply take the last value seen if the stream
               // repeats them.
               case 48:
                  this.time_ = input.readInt32();
                  break;
               case 56:
                  this.messageId_ = input.readInt32();
                  break;
               case 64:
                  this.mentionAll_ = input.readBool();
                  break;
               // Field 9 (tag 74 = 9 << 3 | 2) merges repeated occurrences like the other message
               // fields.
               case 74:
                  limitBuilder = null;
                  if (this.messageLimit_ != null) {
                     limitBuilder = this.messageLimit_.toBuilder();
                  }

                  this.messageLimit_ = (DialogMessageLimit)input.readMessage(DialogMessageLimit.parser(), extensionRegistry);
                  if (limitBuilder != null) {
                     limitBuilder.mergeFrom(this.messageLimit_);
                     this.messageLimit_ = limitBuilder.buildPartial();
                  }
                  break;
               // Fields 10 and 11 both hold a Topic but are distinct fields with tags 82 and 90;
               // each merges repeated occurrences into its own value.
               case 82:
                  Topic.Builder topicBuilder = null;
                  if (this.originTopic_ != null) {
                     topicBuilder = this.originTopic_.toBuilder();
                  }

                  this.originTopic_ = (Topic)input.readMessage(Topic.parser(), extensionRegistry);
                  if (topicBuilder != null) {
                     topicBuilder.mergeFrom(this.originTopic_);
                     this.originTopic_ = topicBuilder.buildPartial();
                  }
                  break;
               case 90:
                  topicBuilder = null;
                  if (this.currentTopic_ != null) {
                     topicBuilder = this.currentTopic_.toBuilder();
                  }

                  this.currentTopic_ = (Topic)input.readMessage(Topic.parser(), extensionRegistry);
                  if (topicBuilder != null) {
                     topicBuilder.mergeFrom(this.currentTopic_);
                     this.currentTopic_ = topicBuilder.buildPartial();
                  }
                  break;
               // Tag 96 is 12 << 3 | 0, a varint read as a signed 64-bit value.
               case 96:
                  this.dismissAt_ = input.readInt64();
                  break;
               case 104:
                  this.dialogFlags_ = input.readInt32();
                  break;
               // Any other tag lands in the unknown-field set, including a known field number
               // arriving with an unexpected wire type, such as 16 for field 2.
               // parseUnknownFieldProto3 returns false for an end-group tag, which ends this
               // message.
               default:
                  if (!this.parseUnknownFieldProto3(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                     done = true;
                  }
               }
            }
         } catch (InvalidProtocolBufferException e) {
            throw e.setUnfinishedMessage(this);
         } catch (IOException e) {
            throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
         } finally {
            if (targetsMutable) {
               this.targets_ = Collections.unmodifiableList(this.targets_);
            }

            this.unknownFields = unknownFieldsBuilder.build();
            this.makeExtensionsImmutable();
         }

      }
   }

   /**
    * The schema descriptor is held by GroupProtoDescriptors. Reflection, hashCode and the Type
    * enum's descriptor lookup all start from it.
    */
   public static final Descriptors.Descriptor getDescriptor() {
      return GroupProtoDescriptors.internal_static_im_content_SystemAlert_descriptor;
   }

   /**
    * Binds the shared accessor table to this class and its Builder on first use, which reflective
    * calls such as Builder.setField depend on.
    */
   protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return GroupProtoDescriptors.internal_static_im_content_SystemAlert_fieldAccessorTable.ensureFieldAccessorsInitialized(SystemAlert.class, Builder.class);
   }

   public int getTypeValue() {
      return this.type_;
   }

   /**
    * Converts the stored number through the enum. For a number with no constant, such as 8 or 30,
    * forNumber returns null and UNRECOGNIZED is returned; getTypeValue still yields the raw
    * number.
    */
   public Type getType() {
      Type type = Type.valueOf(this.type_);
      return type == null ? Type.UNRECOGNIZED : type;
   }

   public boolean hasOperator() {
      return this.operator_ != null;
   }

   /**
    * Never returns null: an absent operator maps to User's default instance, so use hasOperator to
    * tell an absent operator from an empty one.
    */
   public User getOperator() {
      return this.operator_ == null ? User.getDefaultInstance() : this.operator_;
   }

   public UserOrBuilder getOperatorOrBuilder() {
      return this.getOperator();
   }

   /**
    * Returns the stored list itself, so callers share it with this message.
    */
   public List<User> getTargetsList() {
      return this.targets_;
   }

   public List<? extends UserOrBuilder> getTargetsOrBuilderList() {
      return this.targets_;
   }

   public int getTargetsCount() {
      return this.targets_.size();
   }

   /**
    * Index bounds are checked by the list; an index outside 0..getTargetsCount()-1 throws
    * IndexOutOfBoundsException.
    */
   public User getTargets(int index) {
      return (User)this.targets_.get(index);
   }

   public UserOrBuilder getTargetsOrBuilder(int index) {
      return (UserOrBuilder)this.targets_.get(index);
   }

   /**
    * When the name came from the wire it holds a ByteString. The first call decodes it as UTF-8
    * and stores the String, so later calls return it directly.
    */
   public String getName() {
      Object ref = this.name_;
      if (ref instanceof String) {
         return (String)ref;
      } else {
         ByteString bytes = (ByteString)ref;
         String s = bytes.toStringUtf8();
         this.name_ = s;
         return s;
      }
   }

   /**
    * The reverse of getName: a String is encoded once and the bytes are stored. writeTo and
    * getSerializedSize call this to test emptiness, so serializing a String name converts it here.
    */
   public ByteString getNameBytes() {
      Object ref = this.name_;
      if (ref instanceof String) {
         String s = (String)ref;
         ByteString bytes = ByteString.copyFromUtf8(s);
         this.name_ = bytes;
         return bytes;
      } else {
         return (ByteString)ref;
      }
   }

   public boolean hasPhoto() {
      return this.photo_ != null;
   }

   /**
    * Same absent-means-default rule as getOperator; hasPhoto distinguishes the two cases.
    */
   public PhotoSet getPhoto() {
      return this.photo_ == null ? PhotoSet.getDefaultInstance() : this.photo_;
   }

   public PhotoSetOrBuilder getPhotoOrBuilder() {
      return this.getPhoto();
   }

   public int getTime() {
      return this.time_;
   }

   public int getMessageId() {
      return this.messageId_;
   }

   public boolean getMentionAll() {
      return this.mentionAll_;
   }

   public boolean hasMessageLimit() {
      return this.messageLimit_ != null;
   }

   /**
    * Absent maps to DialogMessageLimit's default instance; check hasMessageLimit first when the
    * difference matters.
    */
   public DialogMessageLimit getMessageLimit() {
      return this.messageLimit_ == null ? DialogMessageLimit.getDefaultInstance() : this.messageLimit_;
   }

   public DialogMessageLimitOrBuilder getMessageLimitOrBuilder() {
      return this.getMessageLimit();
   }

   public boolean hasOriginTopic() {
      return this.originTopic_ != null;
   }

   /**
    * Returns Topic's default instance when absent; the current topic below follows the same rule
    * independently.
    */
   public Topic getOriginTopic() {
      return this.originTopic_ == null ? Topic.getDefaultInstance() : this.originTopic_;
   }

   public TopicOrBuilder getOriginTopicOrBuilder() {
      return this.getOriginTopic();
   }

   public boolean hasCurrentTopic() {
      return this.currentTopic_ != null;
   }

   public Topic getCurrentTopic() {
      return this.currentTopic_ == null ? Topic.getDefaultInstance() : this.currentTopic_;
   }

   public TopicOrBuilder getCurrentTopicOrBuilder() {
      return this.getCurrentTopic();
   }

   public long getDismissAt() {
      return this.dismissAt_;
   }

   public int getDialogFlags() {
      return this.dialogFlags_;
   }

   /**
    * No field here is required, so the check always passes. The byte cache keeps the library's
    * three-state convention of -1 unknown, 0 false and 1 true.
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

   /**
    * Writes fields in ascending number order and skips each scalar equal to its default (0, false,
    * empty name) and each null message field. A default instance therefore writes only its unknown
    * fields. Type CREATE (1) with everything else at default produces tag 8 then value 1: two
    * bytes.
    */
   public void writeTo(CodedOutputStream output) throws IOException {
      // Type.UNKNOWN has number 0, so this is the proto3 default test; a raw unrecognized number
      // still passes it and is written.
      if (this.type_ != Type.UNKNOWN.getNumber()) {
         output.writeEnum(1, this.type_);
      }

      if (this.operator_ != null) {
         output.writeMessage(2, this.getOperator());
      }

      // Each target is written as its own field-3 record, matching how the parser appends one
      // element per record.
      for(int i = 0; i < this.targets_.size(); ++i) {
         output.writeMessage(3, this.targets_.get(i));
      }

      // Emptiness is tested on the byte form, and writeString accepts either stored form of the
      // name.
      if (!this.getNameBytes().isEmpty()) {
         GeneratedMessageV3.writeString(output, 4, this.name_);
      }

      if (this.photo_ != null) {
         output.writeMessage(5, this.getPhoto());
      }

      if (this.time_ != 0) {
         output.writeInt32(6, this.time_);
      }

      if (this.messageId_ != 0) {
         output.writeInt32(7, this.messageId_);
      }

      if (this.mentionAll_) {
         output.writeBool(8, this.mentionAll_);
      }

      if (this.messageLimit_ != null) {
         output.writeMessage(9, this.getMessageLimit());
      }

      if (this.originTopic_ != null) {
         output.writeMessage(10, this.getOriginTopic());
      }

      if (this.currentTopic_ != null) {
         output.writeMessage(11, this.getCurrentTopic());
      }

      if (this.dismissAt_ != 0L) {
         output.writeInt64(12, this.dismissAt_);
      }

      if (this.dialogFlags_ != 0) {
         output.writeInt32(13, this.dialogFlags_);
      }

      // Unknown fields go out after the known ones, so data for fields this class does not list
      // survives a round trip.
      this.unknownFields.writeTo(output);
   }

   /**
    * Mirrors writeTo's skip rules field by field, so the two must change together. The result is
    * cached in memoizedSize, which holds -1 until the first computation; caching holds because the
    * fields of a built message do not change.
    */
   public int getSerializedSize() {
      int size = this.memoizedSize;
      if (size != -1) {
         return size;
      } else {
         size = 0;
         if (this.type_ != Type.UNKNOWN.getNumber()) {
            // The size includes the one-byte tag, so type 1 costs 2 bytes in total.
            size += CodedOutputStream.computeEnumSize(1, this.type_);
         }

         if (this.operator_ != null) {
            size += CodedOutputStream.computeMessageSize(2, this.getOperator());
         }

         for(int i = 0; i < this.targets_.size(); ++i) {
            // Each element is sized as a length-delimited record: tag byte, length varint, then
            // the User's own serialized size.
            size += CodedOutputStream.computeMessageSize(3, this.targets_.get(i));
         }

         if (!this.getNameBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(4, this.name_);
         }

         if (this.photo_ != null) {
            size += CodedOutputStream.computeMessageSize(5, this.getPhoto());
         }

         if (this.time_ != 0) {
            size += CodedOutputStream.computeInt32Size(6, this.time_);
         }

         if (this.messageId_ != 0) {
            size += CodedOutputStream.computeInt32Size(7, this.messageId_);
         }

         if (this.mentionAll_) {
            size += CodedOutputStream.computeBoolSize(8, this.mentionAll_);
         }

         if (this.messageLimit_ != null) {
            size += CodedOutputStream.computeMessageSize(9, this.getMessageLimit());
         }

         if (this.originTopic_ != null) {
            size += CodedOutputStream.computeMessageSize(10, this.getOriginTopic());
         }

         if (this.currentTopic_ != null) {
            size += CodedOutputStream.computeMessageSize(11, this.getCurrentTopic());
         }

         if (this.dismissAt_ != 0L) {
            size += CodedOutputStream.computeInt64Size(12, this.dismissAt_);
         }

         if (this.dialogFlags_ != 0) {
            size += CodedOutputStream.computeInt32Size(13, this.dialogFlags_);
         }

         size += this.unknownFields.getSerializedSize();
         this.memoizedSize = size;
         return size;
      }
   }

   /**
    * Checks presence before content for message fields, so an absent field never equals one set to
    * a default instance. Scalars compare by value, the name by decoded string, and unknown fields
    * must match too. Anything that is not a SystemAlert falls back to the superclass comparison.
    */
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else if (!(obj instanceof SystemAlert)) {
         return super.equals(obj);
      } else {
         SystemAlert other = (SystemAlert)obj;
         boolean result = true;
         // Compares raw numbers, so two different unrecognized values are unequal even though
         // getType returns UNRECOGNIZED for both.
         result = result && this.type_ == other.type_;
         result = result && this.hasOperator() == other.hasOperator();
         if (this.hasOperator()) {
            result = result && this.getOperator().equals(other.getOperator());
         }

         // List equality is element by element in order, so the same users in a different order
         // make the messages unequal.
         result = result && this.getTargetsList().equals(other.getTargetsList());
         result = result && this.getName().equals(other.getName());
         result = result && this.hasPhoto() == other.hasPhoto();
         if (this.hasPhoto()) {
            result = result && this.getPhoto().equals(other.getPhoto());
         }

         result = result && this.getTime() == other.getTime();
         result = result && this.getMessageId() == other.getMessageId();
         result = result && this.getMentionAll() == other.getMentionAll();
         result = result && this.hasMessageLimit() == other.hasMessageLimit();
         if (this.hasMessageLimit()) {
            result = result && this.getMessageLimit().equals(other.getMessageLimit());
         }

         result = result && this.hasOriginTopic() == other.hasOriginTopic();
         if (this.hasOriginTopic()) {
            result = result && this.getOriginTopic().equals(other.getOriginTopic());
         }

         result = result && this.hasCurrentTopic() == other.hasCurrentTopic();
         if (this.hasCurrentTopic()) {
            result = result && this.getCurrentTopic().equals(other.getCurrentTopic());
         }

         result = result && this.getDismissAt() == other.getDismissAt();
         result = result && this.getDialogFlags() == other.getDialogFlags();
         result = result && this.unknownFields.equals(other.unknownFields);
         return result;
      }
   }

   /**
    * Mixes the descriptor, then for each field its number (times 37) and its value's hash (times
    * 53), consistent with equals. Message fields and the target list contribute only when present
    * or non-empty, while scalars and the name always contribute. The result is cached in
    * memoizedHashCode, where 0 means not yet computed.
    */
   public int hashCode() {
      if (this.memoizedHashCode != 0) {
         return this.memoizedHashCode;
      } else {
         int hash = 41;
         // Mixing the descriptor separates messages of different types that hold equal values.
         hash = 19 * hash + getDescriptor().hashCode();
         hash = 37 * hash + 1;
         hash = 53 * hash + this.type_;
         if (this.hasOperator()) {
            hash = 37 * hash + 2;
            hash = 53 * hash + this.getOperator().hashCode();
         }

         if (this.getTargetsCount() > 0) {
            hash = 37 * hash + 3;
            hash = 53 * hash + this.getTargetsList().hashCode();
         }

         hash = 37 * hash + 4;
         hash = 53 * hash + this.getName().hashCode();
         if (this.hasPhoto()) {
            hash = 37 * hash + 5;
            hash = 53 * hash + this.getPhoto().hashCode();
         }

         hash = 37 * hash + 6;
         hash = 53 * hash + this.getTime();
         hash = 37 * hash + 7;
         hash = 53 * hash + this.getMessageId();
         hash = 37 * hash + 8;
         // hashBoolean maps the flag to one of two fixed ints, and hashLong below folds the 64-bit
         // value into 32 bits.
         hash = 53 * hash + Internal.hashBoolean(this.getMentionAll());
         if (this.hasMessageLimit()) {
            hash = 37 * hash + 9;
            hash = 53 * hash + this.getMessageLimit().hashCode();
         }

         if (this.hasOriginTopic()) {
            hash = 37 * hash + 10;
            hash = 53 * hash + this.getOriginTopic().hashCode();
         }

         if (this.hasCurrentTopic()) {
            hash = 37 * hash + 11;
            hash = 53 * hash + this.getCurrentTopic().hashCode();
         }

         hash = 37 * hash + 12;
         hash = 53 * hash + Internal.hashLong(this.getDismissAt());
         hash = 37 * hash + 13;
         hash = 53 * hash + this.getDialogFlags();
         // Unknown fields are included because equals also requires them to match, keeping equal
         // messages at equal hashes.
         hash = 29 * hash + this.unknownFields.hashCode();
         this.memoizedHashCode = hash;
         return hash;
      }
   }

   /**
    * Parsers over byte sources report malformed input as InvalidProtocolBufferException. The
    * stream variants below go through parseWithIOException, so an IOException raised by the stream
    * itself is thrown unwrapped.
    */
   public static SystemAlert parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return (SystemAlert)PARSER.parseFrom(data);
   }

   public static SystemAlert parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (SystemAlert)PARSER.parseFrom(data, extensionRegistry);
   }

   public static SystemAlert parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return (SystemAlert)PARSER.parseFrom(data);
   }

   public static SystemAlert parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (SystemAlert)PARSER.parseFrom(data, extensionRegistry);
   }

   public static SystemAlert parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return (SystemAlert)PARSER.parseFrom(data);
   }

   public static SystemAlert parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (SystemAlert)PARSER.parseFrom(data, extensionRegistry);
   }

   public static SystemAlert parseFrom(InputStream input) throws IOException {
      return (SystemAlert)GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static SystemAlert parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (SystemAlert)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   /**
    * Reads a varint length prefix, then exactly that many bytes, so several messages written one
    * after another can be read back from one stream.
    */
   public static SystemAlert parseDelimitedFrom(InputStream input) throws IOException {
      return (SystemAlert)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
   }

   public static SystemAlert parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (SystemAlert)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
   }

   public static SystemAlert parseFrom(CodedInputStream input) throws IOException {
      return (SystemAlert)GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static SystemAlert parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (SystemAlert)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   public Builder newBuilderForType() {
      return newBuilder();
   }

   /**
    * Returns a builder holding every default; toBuilder on the default instance skips the merge
    * step.
    */
   public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
   }

   /**
    * Copies the prototype's non-default fields into a fresh builder through mergeFrom, following
    * the merge rules described there.
    */
   public static Builder newBuilder(SystemAlert prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
   }

   /**
    * The default instance has nothing to copy, so it gets a bare Builder. Any other message is
    * merged in, which shares its target list and nested message values with the builder rather
    * than copying them.
    */
   public Builder toBuilder() {
      return this == DEFAULT_INSTANCE ? new Builder() : (new Builder()).mergeFrom(this);
   }

   /**
    * Used when this message sits inside another message's builder; the parent link lets this
    * builder report changes upward.
    */
   protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
   }

   public static SystemAlert getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Parser<SystemAlert> parser() {
      return PARSER;
   }

   public Parser<SystemAlert> getParserForType() {
      return PARSER;
   }

   public SystemAlert getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

      /**
       * Lists the alert kinds with their wire numbers. The numbers skip 8, so from UPGRADED onward
       * ordinal and number differ: UPGRADED has ordinal 8 and number 9. UNRECOGNIZED (-1) stands
       * for any number this enum lacks.
       */
      public static enum Type implements ProtocolMessageEnum {
         UNKNOWN(0),
         CREATE(1),
         MEMBER_JOINED(2),
         MEMBER_JOINED_BY_LINK(3),
         MEMBER_KICKED(4),
         MEMBER_LEFT(5),
         NAME_EDITED(6),
         PHOTO_EDITED(7),
         UPGRADED(9),
         USER_KEY_CHANGED(10),
         NOT_MUTUAL_CONTACT(11),
         OWNER_EDITED(12),
         CONTACT_ADDED(13),
         SELF_CONSTRUCT_TIME_UPDATED(14),
         MESSAGE_PINNED(15),
         GROUP_DISMISSED(16),
         ANONYMOUS_ID_REFRESHED(17),
         SCREEN_CAPTURED(18),
         MEETING_STARTED(19),
         MEETING_ENDED(20),
         FACE_BLUE_TURNED_ON(21),
         FACE_BLUE_TURNED_OFF(22),
         RECEIPT_COMPLETE(23),
         WEB_LOGGED_IN(24),
         MESSAGE_LIMIT_UPDATED(25),
         TOPIC_UPDATED(26),
         TOPIC_SUPPORT_ENABLED(27),
         DISMISS_AT_UPDATED(28),
         RESTRICTED_MODE_UPDATED(29),
         UNRECOGNIZED(-1);

         public static final int UNKNOWN_VALUE = 0;
         public static final int CREATE_VALUE = 1;
         public static final int MEMBER_JOINED_VALUE = 2;
         public static final int MEMBER_JOINED_BY_LINK_VALUE = 3;
         public static final int MEMBER_KICKED_VALUE = 4;
         public static final int MEMBER_LEFT_VALUE = 5;
         public static final int NAME_EDITED_VALUE = 6;
         public static final int PHOTO_EDITED_VALUE = 7;
         public static final int UPGRADED_VALUE = 9;
         public static final int USER_KEY_CHANGED_VALUE = 10;
         public static final int NOT_MUTUAL_CONTACT_VALUE = 11;
         public static final int OWNER_EDITED_VALUE = 12;
         public static final int CONTACT_ADDED_VALUE = 13;
         public static final int SELF_CONSTRUCT_TIME_UPDATED_VALUE = 14;
         public static final int MESSAGE_PINNED_VALUE = 15;
         public static final int GROUP_DISMISSED_VALUE = 16;
         public static final int ANONYMOUS_ID_REFRESHED_VALUE = 17;
         public static final int SCREEN_CAPTURED_VALUE = 18;
         public static final int MEETING_STARTED_VALUE = 19;
         public static final int MEETING_ENDED_VALUE = 20;
         public static final int FACE_BLUE_TURNED_ON_VALUE = 21;
         public static final int FACE_BLUE_TURNED_OFF_VALUE = 22;
         public static final int RECEIPT_COMPLETE_VALUE = 23;
         public static final int WEB_LOGGED_IN_VALUE = 24;
         public static final int MESSAGE_LIMIT_UPDATED_VALUE = 25;
         public static final int TOPIC_UPDATED_VALUE = 26;
         public static final int TOPIC_SUPPORT_ENABLED_VALUE = 27;
         public static final int DISMISS_AT_UPDATED_VALUE = 28;
         public static final int RESTRICTED_MODE_UPDATED_VALUE = 29;
         /**
          * Cached copy of values(), indexed by descriptor position in
          * valueOf(EnumValueDescriptor).
          */
         private static final Type[] VALUES = values();
         /**
          * Number-to-constant lookup handed to the library; it delegates to forNumber and so
          * yields null for unlisted numbers.
          */
         private static final com.google.protobuf.Internal.EnumLiteMap<Type> internalValueMap = new com.google.protobuf.Internal.EnumLiteMap<Type>() {
            public Type findValueByNumber(int number) {
               return Type.forNumber(number);
            }
         };
         private final int value;

         /**
          * UNRECOGNIZED has no real wire number, so asking for it throws. Builder.setType inherits
          * this when passed UNRECOGNIZED.
          */
         public final int getNumber() {
            if (this == UNRECOGNIZED) {
               throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
            } else {
               return this.value;
            }
         }

         /**
          * Same result as forNumber; the message and builder getType methods still call this
          * deprecated form.
          */
         @Deprecated
         public static Type valueOf(int value) {
            return forNumber(value);
         }

         /**
          * Returns null for every unlisted number: 8, any negative number and anything above 29.
          * The getType methods turn that null into UNRECOGNIZED.
          */
         public static Type forNumber(int value) {
            switch (value) {
               case 0:
                  return UNKNOWN;
               case 1:
                  return CREATE;
               case 2:
                  return MEMBER_JOINED;
               case 3:
                  return MEMBER_JOINED_BY_LINK;
               case 4:
                  return MEMBER_KICKED;
               case 5:
                  return MEMBER_LEFT;
               case 6:
                  return NAME_EDITED;
               case 7:
                  return PHOTO_EDITED;
               case 8:
               default:
                  return null;
               case 9:
                  return UPGRADED;
               case 10:
                  return USER_KEY_CHANGED;
               case 11:
                  return NOT_MUTUAL_CONTACT;
               case 12:
                  return OWNER_EDITED;
               case 13:
                  return CONTACT_ADDED;
               case 14:
                  return SELF_CONSTRUCT_TIME_UPDATED;
               case 15:
                  return MESSAGE_PINNED;
               case 16:
                  return GROUP_DISMISSED;
               case 17:
                  return ANONYMOUS_ID_REFRESHED;
               case 18:
                  return SCREEN_CAPTURED;
               case 19:
                  return MEETING_STARTED;
               case 20:
                  return MEETING_ENDED;
               case 21:
                  return FACE_BLUE_TURNED_ON;
               case 22:
                  return FACE_BLUE_TURNED_OFF;
               case 23:
                  return RECEIPT_COMPLETE;
               case 24:
                  return WEB_LOGGED_IN;
               case 25:
                  return MESSAGE_LIMIT_UPDATED;
               case 26:
                  return TOPIC_UPDATED;
               case 27:
                  return TOPIC_SUPPORT_ENABLED;
               case 28:
                  return DISMISS_AT_UPDATED;
               case 29:
                  return RESTRICTED_MODE_UPDATED;
            }
         }

         public static com.google.protobuf.Internal.EnumLiteMap<Type> internalGetValueMap() {
            return internalValueMap;
         }

         /**
          * Looks the constant up by ordinal in the schema's ordered list of values.
          */
         public final com.google.protobuf.Descriptors.EnumValueDescriptor getValueDescriptor() {
            return (com.google.protobuf.Descriptors.EnumValueDescriptor)getDescriptor().getValues().get(this.ordinal());
         }

         public final com.google.protobuf.Descriptors.EnumDescriptor getDescriptorForType() {
            return getDescriptor();
         }

         /**
          * This enum is the first one declared inside SystemAlert's message descriptor, hence
          * index 0.
          */
         public static final com.google.protobuf.Descriptors.EnumDescriptor getDescriptor() {
            return (com.google.protobuf.Descriptors.EnumDescriptor)SystemAlert.getDescriptor().getEnumTypes().get(0);
         }

         /**
          * Rejects descriptors that belong to another enum. Index -1 maps to UNRECOGNIZED, and any
          * other index selects from VALUES by position.
          */
         public static Type valueOf(com.google.protobuf.Descriptors.EnumValueDescriptor descriptor) {
            if (descriptor.getType() != getDescriptor()) {
               throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
            } else {
               return descriptor.getIndex() == -1 ? UNRECOGNIZED : VALUES[descriptor.getIndex()];
            }
         }

         private Type(int value) {
            this.value = value;
         }
      }

      /**
       * The mutable counterpart of the message. Each message field lives either as a plain value
       * such as operator_ or, once a nested builder has been requested, inside a
       * SingleFieldBuilderV3 that owns it while the plain field is nulled; accessors check the
       * field builder first. Targets likewise live in targets_ or targetsBuilder_. onChanged after
       * edits lets a parent builder learn of changes.
       */
      public static final class Builder extends com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements SystemAlertOrBuilder {
         /**
          * Bit value 4 is set when targets_ is an ArrayList owned by this builder and may be
          * changed in place. When it is clear, targets_ may be shared with a built message or be
          * emptyList, and it is copied before any change. Masking with -5 (every bit but 4) clears
          * it.
          */
         private int bitField0_;
         private int type_;
         private User operator_;
         /**
          * Null until getOperatorBuilder, or a reflective call that needs a nested builder, moves
          * the operator into builder form; the same holds for the other *Builder_ fields.
          */
         private SingleFieldBuilderV3<User, User.Builder, UserOrBuilder> operatorBuilder_;
         private List<User> targets_;
         private RepeatedFieldBuilderV3<User, User.Builder, UserOrBuilder> targetsBuilder_;
         private Object name_;
         private PhotoSet photo_;
         private SingleFieldBuilderV3<PhotoSet, PhotoSet.Builder, PhotoSetOrBuilder> photoBuilder_;
         private int time_;
         private int messageId_;
         private boolean mentionAll_;
         private DialogMessageLimit messageLimit_;
         private SingleFieldBuilderV3<DialogMessageLimit, DialogMessageLimit.Builder, DialogMessageLimitOrBuilder> messageLimitBuilder_;
         private Topic originTopic_;
         private SingleFieldBuilderV3<Topic, Topic.Builder, TopicOrBuilder> originTopicBuilder_;
         private Topic currentTopic_;
         private SingleFieldBuilderV3<Topic, Topic.Builder, TopicOrBuilder> currentTopicBuilder_;
         private long dismissAt_;
         private int dialogFlags_;

         public static final Descriptors.Descriptor getDescriptor() {
            return GroupProtoDescriptors.internal_static_im_content_SystemAlert_descriptor;
         }

         protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return GroupProtoDescriptors.internal_static_im_content_SystemAlert_fieldAccessorTable.ensureFieldAccessorsInitialized(SystemAlert.class, Builder.class);
         }

         /**
          * Starts from the same defaults as the message, with every message field absent and the
          * target list shared and unowned.
          */
         private Builder() {
            this.type_ = 0;
            this.operator_ = null;
            this.targets_ = Collections.emptyList();
            this.name_ = "";
            this.photo_ = null;
            this.messageLimit_ = null;
            this.originTopic_ = null;
            this.currentTopic_ = null;
            this.maybeForceBuilderInitialization();
         }

         private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.type_ = 0;
            this.operator_ = null;
            this.targets_ = Collections.emptyList();
            this.name_ = "";
            this.photo_ = null;
            this.messageLimit_ = null;
            this.originTopic_ = null;
            this.currentTopic_ = null;
            this.maybeForceBuilderInitialization();
         }

         /**
          * When the library's alwaysUseFieldBuilders flag is set, the repeated-field builder for
          * targets is created up front instead of on demand.
          */
         private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
               this.getTargetsFieldBuilder();
            }

         }

         /**
          * Resets every field to its default. For message fields the nested builder is dropped
          * rather than cleared, so builders handed out earlier by getOperatorBuilder and the like
          * no longer affect this one. For targets, an existing repeated builder is kept and
          * emptied.
          */
         public Builder clear() {
            super.clear();
            this.type_ = 0;
            if (this.operatorBuilder_ == null) {
               this.operator_ = null;
            } else {
               this.operator_ = null;
               this.operatorBuilder_ = null;
            }

            if (this.targetsBuilder_ == null) {
               this.targets_ = Collections.emptyList();
               // emptyList is shared and immutable, so the owned bit must be cleared and the next
               // add makes a fresh ArrayList.
               this.bitField0_ &= -5;
            } else {
               this.targetsBuilder_.clear();
            }

            this.name_ = "";
            if (this.photoBuilder_ == null) {
               this.photo_ = null;
            } else {
               this.photo_ = null;
               this.photoBuilder_ = null;
            }

            this.time_ = 0;
            this.messageId_ = 0;
            this.mentionAll_ = false;
            if (this.messageLimitBuilder_ == null) {
               this.messageLimit_ = null;
            } else {
               this.messageLimit_ = null;
               this.messageLimitBuilder_ = null;
            }

            if (this.originTopicBuilder_ == null) {
               this.originTopic_ = null;
            } else {
               this.originTopic_ = null;
               this.originTopicBuilder_ = null;
            }

            if (this.currentTopicBuilder_ == null) {
               this.currentTopic_ = null;
            } else {
               this.currentTopic_ = null;
               this.currentTopicBuilder_ = null;
            }

            this.dismissAt_ = 0L;
            this.dialogFlags_ = 0;
            return this;
         }

         public Descriptors.Descriptor getDescriptorForType() {
            return GroupProtoDescriptors.internal_static_im_content_SystemAlert_descriptor;
         }

         public SystemAlert getDefaultInstanceForType() {
            return SystemAlert.getDefaultInstance();
         }

         /**
          * Since isInitialized always returns true for this message, build never throws here and
          * returns the same object buildPartial made.
          */
         public SystemAlert build() {
            SystemAlert result = this.buildPartial();
            if (!result.isInitialized()) {
               throw newUninitializedMessageException(result);
            } else {
               return result;
            }
         }

         /**
          * Copies each field into a new message, building any field held in a nested builder
          * first. The builder stays usable afterward: its target list is frozen and marked
          * unowned, so a later addTargets copies it instead of changing the list the returned
          * message now shares.
          */
         public SystemAlert buildPartial() {
            SystemAlert result = new SystemAlert(this);
            result.type_ = this.type_;
            if (this.operatorBuilder_ == null) {
               result.operator_ = this.operator_;
            } else {
               result.operator_ = (User)this.operatorBuilder_.build();
            }

            if (this.targetsBuilder_ == null) {
               // Freezing here and clearing the owned bit is what keeps a built message's list
               // from changing under later builder edits.
               if ((this.bitField0_ & 4) == 4) {
                  this.targets_ = Collections.unmodifiableList(this.targets_);
                  this.bitField0_ &= -5;
               }

               result.targets_ = this.targets_;
            } else {
               result.targets_ = this.targetsBuilder_.build();
            }

            result.name_ = this.name_;
            if (this.photoBuilder_ == null) {
               result.photo_ = this.photo_;
            } else {
               result.photo_ = (PhotoSet)this.photoBuilder_.build();
            }

            result.time_ = this.time_;
            result.messageId_ = this.messageId_;
            result.mentionAll_ = this.mentionAll_;
            if (this.messageLimitBuilder_ == null) {
               result.messageLimit_ = this.messageLimit_;
            } else {
               result.messageLimit_ = (DialogMessageLimit)this.messageLimitBuilder_.build();
            }

            if (this.originTopicBuilder_ == null) {
               result.originTopic_ = this.originTopic_;
            } else {
               result.originTopic_ = (Topic)this.originTopicBuilder_.build();
            }

            if (this.currentTopicBuilder_ == null) {
               result.currentTopic_ = this.currentTopic_;
            } else {
               result.currentTopic_ = (Topic)this.currentTopicBuilder_.build();
            }

            result.dismissAt_ = this.dismissAt_;
            result.dialogFlags_ = this.dialogFlags_;
            // The message keeps no presence bits of its own; presence of message fields is
            // expressed by null.
            result.bitField0_ = 0;
            // Marks the builder clean, so the next onChanged is propagated to a parent builder
            // again.
            this.onBuilt();
            return result;
         }

         public Builder clone() {
            return (Builder)super.clone();
         }

         public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder)super.setField(field, value);
         }

         public Builder clearField(Descriptors.FieldDescriptor field) {
            return (Builder)super.clearField(field);
         }

         public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (Builder)super.clearOneof(oneof);
         }

         public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return (Builder)super.setRepeatedField(field, index, value);
         }

         public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder)super.addRepeatedField(field, value);
         }

         /**
          * A SystemAlert goes to the typed merge below; any other message goes through the
          * library's reflective merge, which works field by field from the descriptor.
          */
         public Builder mergeFrom(Message other) {
            if (other instanceof SystemAlert) {
               return this.mergeFrom((SystemAlert)other);
            } else {
               super.mergeFrom(other);
               return this;
            }
         }

         /**
          * Applies proto3 merge rules. Scalars and the name are copied only when other's value is
          * non-default, message fields merge recursively into any existing value, and targets are
          * appended. Merging a message whose time is 0 therefore leaves this builder's time as it
          * was; merging cannot reset a field to its default.
          */
         public Builder mergeFrom(SystemAlert other) {
            // Merging the default instance changes nothing, so it returns early without calling
            // onChanged.
            if (other == SystemAlert.getDefaultInstance()) {
               return this;
            } else {
               // The raw number is copied, so an unrecognized type value carries over intact.
               if (other.type_ != 0) {
                  this.setTypeValue(other.getTypeValue());
               }

               if (other.hasOperator()) {
                  this.mergeOperator(other.getOperator());
               }

               // When this builder's list is empty it adopts other's read-only list and marks it
               // unowned, avoiding a copy; otherwise it makes its list mutable and appends. This
               // holding [a] and other holding [b, c] gives [a, b, c].
               if (this.targetsBuilder_ == null) {
                  if (!other.targets_.isEmpty()) {
                     if (this.targets_.isEmpty()) {
                        this.targets_ = other.targets_;
                        this.bitField0_ &= -5;
                     } else {
                        this.ensureTargetsIsMutable();
                        this.targets_.addAll(other.targets_);
                     }

                     this.onChanged();
                  }
               } else if (!other.targets_.isEmpty()) {
                  if (this.targetsBuilder_.isEmpty()) {
                     this.targetsBuilder_.dispose();
                     this.targetsBuilder_ = null;
                     this.targets_ = other.targets_;
                     this.bitField0_ &= -5;
                     this.targetsBuilder_ = GeneratedMessageV3.alwaysUseFieldBuilders ? this.getTargetsFieldBuilder() : null;
                  } else {
                     this.targetsBuilder_.addAllMessages(other.targets_);
                  }
               }

               // Emptiness is judged on the decoded string, but other's stored form is copied as
               // it is, String or ByteString.
               if (!other.getName().isEmpty()) {
                  this.name_ = other.name_;
                  this.onChanged();
               }

               if (other.hasPhoto()) {
                  this.mergePhoto(other.getPhoto());
               }

               if (other.getTime() != 0) {
                  this.setTime(other.getTime());
               }

               if (other.getMessageId() != 0) {
                  this.setMessageId(other.getMessageId());
               }

               if (other.getMentionAll()) {
                  this.setMentionAll(other.getMentionAll());
               }

               if (other.hasMessageLimit()) {
                  this.mergeMessageLimit(other.getMessageLimit());
               }

               if (other.hasOriginTopic()) {
                  this.mergeOriginTopic(other.getOriginTopic());
               }

               if (other.hasCurrentTopic()) {
                  this.mergeCurrentTopic(other.getCurrentTopic());
               }

               if (other.getDismissAt() != 0L) {
                  this.setDismissAt(other.getDismissAt());
               }

               if (other.getDialogFlags() != 0) {
                  this.setDialogFlags(other.getDialogFlags());
               }

               // Unknown fields from other are combined with this builder's, so they survive into
               // the next build.
               this.mergeUnknownFields(other.unknownFields);
               this.onChanged();
               return this;
            }
         }

         public final boolean isInitialized() {
            return true;
         }

         /**
          * Parses a whole message from the stream and merges it into this builder. On failure, the
          * partly read message attached to the exception is still merged in the finally block
          * before the error is rethrown, so fields read before the failure stay in the builder.
          */
         public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            SystemAlert parsed = null;

            try {
               parsed = (SystemAlert)SystemAlert.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
               parsed = (SystemAlert)e.getUnfinishedMessage();
               // If the parse error wrapped an IOException from the stream, that original
               // exception is rethrown instead.
               throw e.unwrapIOException();
            } finally {
               if (parsed != null) {
                  this.mergeFrom(parsed);
               }

            }

            return this;
         }

         public int getTypeValue() {
            return this.type_;
         }

         /**
          * Accepts any int, including numbers Type lacks; writeTo emits any value other than 0 as
          * it is.
          */
         public Builder setTypeValue(int value) {
            this.type_ = value;
            this.onChanged();
            return this;
         }

         public Type getType() {
            Type type = Type.valueOf(this.type_);
            return type == null ? Type.UNRECOGNIZED : type;
         }

         /**
          * Null is rejected with NullPointerException, and UNRECOGNIZED throws
          * IllegalArgumentException from getNumber, so only listed kinds can be set this way.
          */
         public Builder setType(Type value) {
            if (value == null) {
               throw new NullPointerException();
            } else {
               this.type_ = value.getNumber();
               this.onChanged();
               return this;
            }
         }

         public Builder clearType() {
            this.type_ = 0;
            this.onChanged();
            return this;
         }

         /**
          * True once a nested builder exists, even if its contents are all defaults, so calling
          * getOperatorBuilder alone marks the operator as present.
          */
         public boolean hasOperator() {
            return this.operatorBuilder_ != null || this.operator_ != null;
         }

         /**
          * Reads through the nested builder when one exists, so the result reflects edits made
          * through getOperatorBuilder.
          */
         public User getOperator() {
            if (this.operatorBuilder_ == null) {
               return this.operator_ == null ? User.getDefaultInstance() : this.operator_;
            } else {
               return (User)this.operatorBuilder_.getMessage();
            }
         }

         public Builder setOperator(User value) {
            if (this.operatorBuilder_ == null) {
               if (value == null) {
                  throw new NullPointerException();
               }

               this.operator_ = value;
               this.onChanged();
            } else {
               this.operatorBuilder_.setMessage(value);
            }

            return this;
         }

         /**
          * Builds the given builder now; later changes to that builder do not reach this field.
          */
         public Builder setOperator(User.Builder builderForValue) {
            if (this.operatorBuilder_ == null) {
               this.operator_ = builderForValue.build();
               this.onChanged();
            } else {
               this.operatorBuilder_.setMessage(builderForValue.build());
            }

            return this;
         }

         /**
          * If an operator is already set, the new value's set fields are layered over it through a
          * fresh User builder; otherwise the value is stored as given. Two merges with different
          * fields set therefore combine both.
          */
         public Builder mergeOperator(User value) {
            if (this.operatorBuilder_ == null) {
               if (this.operator_ != null) {
                  this.operator_ = User.newBuilder(this.operator_).mergeFrom(value).buildPartial();
               } else {
                  this.operator_ = value;
               }

               this.onChanged();
            } else {
               this.operatorBuilder_.mergeFrom(value);
            }

            return this;
         }

         /**
          * Nulls both forms, so hasOperator becomes false and a nested builder handed out earlier
          * is detached.
          */
         public Builder clearOperator() {
            if (this.operatorBuilder_ == null) {
               this.operator_ = null;
               this.onChanged();
            } else {
               this.operator_ = null;
               this.operatorBuilder_ = null;
            }

            return this;
         }

         /**
          * Switches the field to builder form, seeded from the current value or the default
          * instance, and returns the nested builder. Edits through it show in this builder and in
          * the next buildPartial.
          */
         public User.Builder getOperatorBuilder() {
            this.onChanged();
            return (User.Builder)this.getOperatorFieldBuilder().getBuilder();
         }

         public UserOrBuilder getOperatorOrBuilder() {
            if (this.operatorBuilder_ != null) {
               return (UserOrBuilder)this.operatorBuilder_.getMessageOrBuilder();
            } else {
               return this.operator_ == null ? User.getDefaultInstance() : this.operator_;
            }
         }

         /**
          * Moves the value into a new SingleFieldBuilderV3 and nulls operator_, so exactly one
          * live copy exists; getParentForChildren lets the nested builder report changes back
          * here.
          */
         private SingleFieldBuilderV3<User, User.Builder, UserOrBuilder> getOperatorFieldBuilder() {
            if (this.operatorBuilder_ == null) {
               this.operatorBuilder_ = new SingleFieldBuilderV3<>(this.getOperator(), this.getParentForChildren(), this.isClean());
               this.operator_ = null;
            }

            return this.operatorBuilder_;
         }

         /**
          * Copy-on-write step. After mergeFrom adopts another message's list, the first addTargets
          * copies it here, so that message's list is unaffected; later edits reuse the owned copy.
          */
         private void ensureTargetsIsMutable() {
            if ((this.bitField0_ & 4) != 4) {
               this.targets_ = new ArrayList<>(this.targets_);
               this.bitField0_ |= 4;
            }

         }

         /**
          * Returns a read-only view rather than a copy; with a repeated builder in use, the
          * builder supplies the list instead.
          */
         public List<User> getTargetsList() {
            return this.targetsBuilder_ == null ? Collections.unmodifiableList(this.targets_) : this.targetsBuilder_.getMessageList();
         }

         public int getTargetsCount() {
            return this.targetsBuilder_ == null ? this.targets_.size() : this.targetsBuilder_.getCount();
         }

         public User getTargets(int index) {
            return this.targetsBuilder_ == null ? (User)this.targets_.get(index) : (User)this.targetsBuilder_.getMessage(index);
         }

         /**
          * The index must lie within the current list, or the list throws
          * IndexOutOfBoundsException; a shared list is copied before the replacement.
          */
         public Builder setTargets(int index, User value) {
            if (this.targetsBuilder_ == null) {
               if (value == null) {
                  throw new NullPointerException();
               }

               this.ensureTargetsIsMutable();
               this.targets_.set(index, value);
               this.onChanged();
            } else {
               this.targetsBuilder_.setMessage(index, value);
            }

            return this;
         }

         /**
          * The given builder is built at this moment, so later edits to it are not reflected in
          * the list.
          */
         public Builder setTargets(int index, User.Builder builderForValue) {
            if (this.targetsBuilder_ == null) {
               this.ensureTargetsIsMutable();
               this.targets_.set(index, builderForValue.build());
               this.onChanged();
            } else {
               this.targetsBuilder_.setMessage(index, builderForValue.build());
            }

            return this;
         }

         public Builder addTargets(User value) {
            if (this.targetsBuilder_ == null) {
               if (value == null) {
                  throw new NullPointerException();
               }

               this.ensureTargetsIsMutable();
               this.targets_.add(value);
               this.onChanged();
            } else {
               this.targetsBuilder_.addMessage(value);
            }

            return this;
         }

         /**
          * Inserts at the index and shifts later elements right; index may equal the current count
          * to append.
          */
         public Builder addTargets(int index, User value) {
            if (this.targetsBuilder_ == null) {
               if (value == null) {
                  throw new NullPointerException();
               }

               this.ensureTargetsIsMutable();
               this.targets_.add(index, value);
               this.onChanged();
            } else {
               this.targetsBuilder_.addMessage(index, value);
            }

            return this;
         }

         public Builder addTargets(User.Builder builderForValue) {
            if (this.targetsBuilder_ == null) {
               this.ensureTargetsIsMutable();
               this.targets_.add(builderForValue.build());
               this.onChanged();
            } else {
               this.targetsBuilder_.addMessage(builderForValue.build());
            }

            return this;
         }

         public Builder addTargets(int index, User.Builder builderForValue) {
            if (this.targetsBuilder_ == null) {
               this.ensureTargetsIsMutable();
               this.targets_.add(index, builderForValue.build());
               this.onChanged();
            } else {
               this.targetsBuilder_.addMessage(index, builderForValue.build());
            }

            return this;
         }

         /**
          * Appends the values in iteration order after making the list owned; with a repeated
          * builder in use, that builder does the appending.
          */
         public Builder addAllTargets(Iterable<? extends User> values) {
            if (this.targetsBuilder_ == null) {
               this.ensureTargetsIsMutable();
               AbstractMessageLite.Builder.addAll(values, this.targets_);
               this.onChanged();
            } else {
               this.targetsBuilder_.addAllMessages(values);
            }

            return this;
         }

         /**
          * Returns to the shared empty list and clears the owned bit, so the next add allocates a
          * fresh ArrayList.
          */
         public Builder clearTargets() {
            if (this.targetsBuilder_ == null) {
               this.targets_ = Collections.emptyList();
               this.bitField0_ &= -5;
               this.onChanged();
            } else {
               this.targetsBuilder_.clear();
            }

            return this;
         }

         /**
          * Copies a shared list before removing; elements after the index shift down by one.
          */
         public Builder removeTargets(int index) {
            if (this.targetsBuilder_ == null) {
               this.ensureTargetsIsMutable();
               this.targets_.remove(index);
               this.onChanged();
            } else {
               this.targetsBuilder_.remove(index);
            }

            return this;
         }

         /**
          * Switches the list to builder form for the rest of this builder's life and returns the
          * element's nested builder for in-place editing.
          */
         public User.Builder getTargetsBuilder(int index) {
            return (User.Builder)this.getTargetsFieldBuilder().getBuilder(index);
         }

         public UserOrBuilder getTargetsOrBuilder(int index) {
            return this.targetsBuilder_ == null ? (UserOrBuilder)this.targets_.get(index) : (UserOrBuilder)this.targetsBuilder_.getMessageOrBuilder(index);
         }

         public List<? extends UserOrBuilder> getTargetsOrBuilderList() {
            return this.targetsBuilder_ != null ? this.targetsBuilder_.getMessageOrBuilderList() : Collections.unmodifiableList(this.targets_);
         }

         /**
          * Appends a default User and returns its builder, so the element is filled in after it is
          * already in the list.
          */
         public User.Builder addTargetsBuilder() {
            return (User.Builder)this.getTargetsFieldBuilder().addBuilder(User.getDefaultInstance());
         }

         public User.Builder addTargetsBuilder(int index) {
            return (User.Builder)this.getTargetsFieldBuilder().addBuilder(index, User.getDefaultInstance());
         }

         public List<User.Builder> getTargetsBuilderList() {
            return this.getTargetsFieldBuilder().getBuilderList();
         }

         /**
          * Hands the current list to the repeated builder along with whether it is owned, so a
          * shared list is copied before editing; targets_ is then nulled, leaving the repeated
          * builder as the only holder.
          */
         private RepeatedFieldBuilderV3<User, User.Builder, UserOrBuilder> getTargetsFieldBuilder() {
            if (this.targetsBuilder_ == null) {
               this.targetsBuilder_ = new RepeatedFieldBuilderV3<>(this.targets_, (this.bitField0_ & 4) == 4, this.getParentForChildren(), this.isClean());
               this.targets_ = null;
            }

            return this.targetsBuilder_;
         }

         /**
          * Same caching as the message's getName: a ByteString value is decoded once and replaced
          * by its String.
          */
         public String getName() {
            Object ref = this.name_;
            if (!(ref instanceof String)) {
               ByteString bytes = (ByteString)ref;
               String s = bytes.toStringUtf8();
               this.name_ = s;
               return s;
            } else {
               return (String)ref;
            }
         }

         public ByteString getNameBytes() {
            Object ref = this.name_;
            if (ref instanceof String) {
               String s = (String)ref;
               ByteString bytes = ByteString.copyFromUtf8(s);
               this.name_ = bytes;
               return bytes;
            } else {
               return (ByteString)ref;
            }
         }

         /**
          * Stores the String as given; any non-null String is accepted, and conversion to bytes
          * happens only when bytes are asked for.
          */
         public Builder setName(String value) {
            if (value == null) {
               throw new NullPointerException();
            } else {
               this.name_ = value;
               this.onChanged();
               return this;
            }
         }

         /**
          * Takes the value from the default instance rather than a literal, so it always matches
          * the message's own default.
          */
         public Builder clearName() {
            this.name_ = SystemAlert.getDefaultInstance().getName();
            this.onChanged();
            return this;
         }

         /**
          * Rejects bytes that are not valid UTF-8 via checkByteStringIsUtf8, which throws
          * IllegalArgumentException, so the stored name always decodes cleanly in getName.
          */
         public Builder setNameBytes(ByteString value) {
            if (value == null) {
               throw new NullPointerException();
            } else {
               AbstractMessageLite.checkByteStringIsUtf8(value);
               this.name_ = value;
               this.onChanged();
               return this;
            }
         }

         /**
          * The photo field follows the same two-form pattern as the operator: a plain value, or a
          * nested builder that makes it count as present.
          */
         public boolean hasPhoto() {
            return this.photoBuilder_ != null || this.photo_ != null;
         }

         public PhotoSet getPhoto() {
            if (this.photoBuilder_ == null) {
               return this.photo_ == null ? PhotoSet.getDefaultInstance() : this.photo_;
            } else {
               return (PhotoSet)this.photoBuilder_.getMessage();
            }
         }

         public Builder setPhoto(PhotoSet value) {
            if (this.photoBuilder_ == null) {
               if (value == null) {
                  throw new NullPointerException();
               }

               this.photo_ = value;
               this.onChanged();
            } else {
               this.photoBuilder_.setMessage(value);
            }

            return this;
         }

         public Builder setPhoto(PhotoSet.Builder builderForValue) {
            if (this.photoBuilder_ == null) {
               this.photo_ = builderForValue.build();
               this.onChanged();
            } else {
               this.photoBuilder_.setMessage(builderForValue.build());
            }

            return this;
         }

         /**
          * Layers the new photo's set fields over an existing one; with no existing photo the
          * value is stored as given.
          */
         public Builder mergePhoto(PhotoSet value) {
            if (this.photoBuilder_ == null) {
               if (this.photo_ != null) {
                  this.photo_ = PhotoSet.newBuilder(this.photo_).mergeFrom(value).buildPartial();
               } else {
                  this.photo_ = value;
               }

               this.onChanged();
            } else {
               this.photoBuilder_.mergeFrom(value);
            }

            return this;
         }

         public Builder clearPhoto() {
            if (this.photoBuilder_ == null) {
               this.photo_ = null;
               this.onChanged();
            } else {
               this.photo_ = null;
               this.photoBuilder_ = null;
            }

            return this;
         }

         /**
          * Switches the photo to builder form and returns the nested builder, after which hasPhoto
          * is true.
          */
         public PhotoSet.Builder getPhotoBuilder() {
            this.onChanged();
            return (PhotoSet.Builder)this.getPhotoFieldBuilder().getBuilder();
         }

         public PhotoSetOrBuilder getPhotoOrBuilder() {
            if (this.photoBuilder_ != null) {
               return (PhotoSetOrBuilder)this.photoBuilder_.getMessageOrBuilder();
            } else {
               return this.photo_ == null ? PhotoSet.getDefaultInstance() : this.photo_;
            }
         }

         private SingleFieldBuilderV3<PhotoSet, PhotoSet.Builder, PhotoSetOrBuilder> getPhotoFieldBuilder() {
            if (this.photoBuilder_ == null) {
               this.photoBuilder_ = new SingleFieldBuilderV3<>(this.getPhoto(), this.getParentForChildren(), this.isClean());
               this.photo_ = null;
            }

            return this.photoBuilder_;
         }

         public int getTime() {
            return this.time_;
         }

         /**
          * Accepts any int. A negative int32 is encoded as a ten-byte varint, while 0 is not
          * written at all.
          */
         public Builder setTime(int value) {
            this.time_ = value;
            this.onChanged();
            return this;
         }

         public Builder clearTime() {
            this.time_ = 0;
            this.onChanged();
            return this;
         }

         public int getMessageId() {
            return this.messageId_;
         }

         public Builder setMessageId(int value) {
            this.messageId_ = value;
            this.onChanged();
            return this;
         }

         public Builder clearMessageId() {
            this.messageId_ = 0;
            this.onChanged();
            return this;
         }

         public boolean getMentionAll() {
            return this.mentionAll_;
         }

         /**
          * Only true is ever written; false is the default and is skipped by writeTo and
          * mergeFrom.
          */
         public Builder setMentionAll(boolean value) {
            this.mentionAll_ = value;
            this.onChanged();
            return this;
         }

         public Builder clearMentionAll() {
            this.mentionAll_ = false;
            this.onChanged();
            return this;
         }

         /**
          * The message limit uses the same two-form storage; a nested builder alone makes it count
          * as present.
          */
         public boolean hasMessageLimit() {
            return this.messageLimitBuilder_ != null || this.messageLimit_ != null;
         }

         public DialogMessageLimit getMessageLimit() {
            if (this.messageLimitBuilder_ == null) {
               return this.messageLimit_ == null ? DialogMessageLimit.getDefaultInstance() : this.messageLimit_;
            } else {
               return (DialogMessageLimit)this.messageLimitBuilder_.getMessage();
            }
         }

         public Builder setMessageLimit(DialogMessageLimit value) {
            if (this.messageLimitBuilder_ == null) {
               if (value == null) {
                  throw new NullPointerException();
               }

               this.messageLimit_ = value;
               this.onChanged();
            } else {
               this.messageLimitBuilder_.setMessage(value);
            }

            return this;
         }

         public Builder setMessageLimit(DialogMessageLimit.Builder builderForValue) {
            if (this.messageLimitBuilder_ == null) {
               this.messageLimit_ = builderForValue.build();
               this.onChanged();
            } else {
               this.messageLimitBuilder_.setMessage(builderForValue.build());
            }

            return this;
         }

         /**
          * An existing limit gets the new value's set fields merged over it; an absent one takes
          * the value as given.
          */
         public Builder mergeMessageLimit(DialogMessageLimit value) {
            if (this.messageLimitBuilder_ == null) {
               if (this.messageLimit_ != null) {
                  this.messageLimit_ = DialogMessageLimit.newBuilder(this.messageLimit_).mergeFrom(value).buildPartial();
               } else {
                  this.messageLimit_ = value;
               }

               this.onChanged();
            } else {
               this.messageLimitBuilder_.mergeFrom(value);
            }

            return this;
         }

         public Builder clearMessageLimit() {
            if (this.messageLimitBuilder_ == null) {
               this.messageLimit_ = null;
               this.onChanged();
            } else {
               this.messageLimit_ = null;
               this.messageLimitBuilder_ = null;
            }

            return this;
         }

         public DialogMessageLimit.Builder getMessageLimitBuilder() {
            this.onChanged();
            return (DialogMessageLimit.Builder)this.getMessageLimitFieldBuilder().getBuilder();
         }

         public DialogMessageLimitOrBuilder getMessageLimitOrBuilder() {
            if (this.messageLimitBuilder_ != null) {
               return (DialogMessageLimitOrBuilder)this.messageLimitBuilder_.getMessageOrBuilder();
            } else {
               return this.messageLimit_ == null ? DialogMessageLimit.getDefaultInstance() : this.messageLimit_;
            }
         }

         private SingleFieldBuilderV3<DialogMessageLimit, DialogMessageLimit.Builder, DialogMessageLimitOrBuilder> getMessageLimitFieldBuilder() {
            if (this.messageLimitBuilder_ == null) {
               this.messageLimitBuilder_ = new SingleFieldBuilderV3<>(this.getMessageLimit(), this.getParentForChildren(), this.isClean());
               this.messageLimit_ = null;
            }

            return this.messageLimitBuilder_;
         }

         /**
          * The origin topic is independent of the current topic despite sharing the Topic type;
          * each has its own plain value and nested builder.
          */
         public boolean hasOriginTopic() {
            return this.originTopicBuilder_ != null || this.originTopic_ != null;
         }

         public Topic getOriginTopic() {
            if (this.originTopicBuilder_ == null) {
               return this.originTopic_ == null ? Topic.getDefaultInstance() : this.originTopic_;
            } else {
               return (Topic)this.originTopicBuilder_.getMessage();
            }
         }

         public Builder setOriginTopic(Topic value) {
            if (this.originTopicBuilder_ == null) {
               if (value == null) {
                  throw new NullPointerException();
               }

               this.originTopic_ = value;
               this.onChanged();
            } else {
               this.originTopicBuilder_.setMessage(value);
            }

            return this;
         }

         public Builder setOriginTopic(Topic.Builder builderForValue) {
            if (this.originTopicBuilder_ == null) {
               this.originTopic_ = builderForValue.build();
               this.onChanged();
            } else {
               this.originTopicBuilder_.setMessage(builderForValue.build());
            }

            return this;
         }

         /**
          * An existing origin topic has the new value merged over it; with none, the value is
          * stored directly.
          */
         public Builder mergeOriginTopic(Topic value) {
            if (this.originTopicBuilder_ == null) {
               if (this.originTopic_ != null) {
                  this.originTopic_ = Topic.newBuilder(this.originTopic_).mergeFrom(value).buildPartial();
               } else {
                  this.originTopic_ = value;
               }

               this.onChanged();
            } else {
               this.originTopicBuilder_.mergeFrom(value);
            }

            return this;
         }

         public Builder clearOriginTopic() {
            if (this.originTopicBuilder_ == null) {
               this.originTopic_ = null;
               this.onChanged();
            } else {
               this.originTopic_ = null;
               this.originTopicBuilder_ = null;
            }

            return this;
         }

         public Topic.Builder getOriginTopicBuilder() {
            this.onChanged();
            return (Topic.Builder)this.getOriginTopicFieldBuilder().getBuilder();
         }

         public TopicOrBuilder getOriginTopicOrBuilder() {
            if (this.originTopicBuilder_ != null) {
               return (TopicOrBuilder)this.originTopicBuilder_.getMessageOrBuilder();
            } else {
               return this.originTopic_ == null ? Topic.getDefaultInstance() : this.originTopic_;
            }
         }

         private SingleFieldBuilderV3<Topic, Topic.Builder, TopicOrBuilder> getOriginTopicFieldBuilder() {
            if (this.originTopicBuilder_ == null) {
               this.originTopicBuilder_ = new SingleFieldBuilderV3<>(this.getOriginTopic(), this.getParentForChildren(), this.isClean());
               this.originTopic_ = null;
            }

            return this.originTopicBuilder_;
         }

         /**
          * The current topic uses the same pattern as the origin topic, with its own builder.
          */
         public boolean hasCurrentTopic() {
            return this.currentTopicBuilder_ != null || this.currentTopic_ != null;
         }

         public Topic getCurrentTopic() {
            if (this.currentTopicBuilder_ == null) {
               return this.currentTopic_ == null ? Topic.getDefaultInstance() : this.currentTopic_;
            } else {
               return (Topic)this.currentTopicBuilder_.getMessage();
            }
         }

         public Builder setCurrentTopic(Topic value) {
            if (this.currentTopicBuilder_ == null) {
               if (value == null) {
                  throw new NullPointerException();
               }

               this.currentTopic_ = value;
               this.onChanged();
            } else {
               this.currentTopicBuilder_.setMessage(value);
            }

            return this;
         }

         public Builder setCurrentTopic(Topic.Builder builderForValue) {
            if (this.currentTopicBuilder_ == null) {
               this.currentTopic_ = builderForValue.build();
               this.onChanged();
            } else {
               this.currentTopicBuilder_.setMessage(builderForValue.build());
            }

            return this;
         }

         /**
          * An existing current topic receives the new value's set fields; with none, the value is
          * stored as given.
          */
         public Builder mergeCurrentTopic(Topic value) {
            if (this.currentTopicBuilder_ == null) {
               if (this.currentTopic_ != null) {
                  this.currentTopic_ = Topic.newBuilder(this.currentTopic_).mergeFrom(value).buildPartial();
               } else {
                  this.currentTopic_ = value;
               }

               this.onChanged();
            } else {
               this.currentTopicBuilder_.mergeFrom(value);
            }

            return this;
         }

         public Builder clearCurrentTopic() {
            if (this.currentTopicBuilder_ == null) {
               this.currentTopic_ = null;
               this.onChanged();
            } else {
               this.currentTopic_ = null;
               this.currentTopicBuilder_ = null;
            }

            return this;
         }

         public Topic.Builder getCurrentTopicBuilder() {
            this.onChanged();
            return (Topic.Builder)this.getCurrentTopicFieldBuilder().getBuilder();
         }

         public TopicOrBuilder getCurrentTopicOrBuilder() {
            if (this.currentTopicBuilder_ != null) {
               return (TopicOrBuilder)this.currentTopicBuilder_.getMessageOrBuilder();
            } else {
               return this.currentTopic_ == null ? Topic.getDefaultInstance() : this.currentTopic_;
            }
         }

         private SingleFieldBuilderV3<Topic, Topic.Builder, TopicOrBuilder> getCurrentTopicFieldBuilder() {
            if (this.currentTopicBuilder_ == null) {
               this.currentTopicBuilder_ = new SingleFieldBuilderV3<>(this.getCurrentTopic(), this.getParentForChildren(), this.isClean());
               this.currentTopic_ = null;
            }

            return this.currentTopicBuilder_;
         }

         public long getDismissAt() {
            return this.dismissAt_;
         }

         /**
          * Any long is accepted; 0 is the default and is neither written nor copied by mergeFrom.
          */
         public Builder setDismissAt(long value) {
            this.dismissAt_ = value;
            this.onChanged();
            return this;
         }

         public Builder clearDismissAt() {
            this.dismissAt_ = 0L;
            this.onChanged();
            return this;
         }

         public int getDialogFlags() {
            return this.dialogFlags_;
         }

         /**
          * Stored as a plain int with no validation; 0 is treated as unset by writeTo and
          * mergeFrom.
          */
         public Builder setDialogFlags(int value) {
            this.dialogFlags_ = value;
            this.onChanged();
            return this;
         }

         public Builder clearDialogFlags() {
            this.dialogFlags_ = 0;
            this.onChanged();
            return this;
         }

         /**
          * Uses the library's proto3 variant of the unknown-field setter.
          */
         public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder)super.setUnknownFieldsProto3(unknownFields);
         }

         /**
          * Combines the given set with the unknown fields already held, rather than replacing
          * them.
          */
         public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder)super.mergeUnknownFields(unknownFields);
         }
      }
}
