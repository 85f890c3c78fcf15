/*
 * Models a message that carries at most one payload out of fourteen kinds (Text, Image, Voice,
 * Audio, Video, File, Sticker, Card, Location, SystemAlert, Call, MeetingInvite, Poll, Lottery),
 * plus any number of InlineKeyboardButtonRow entries, on top of the protobuf runtime. Incoming
 * bytes go through the static parseFrom methods to PARSER and then into the stream-reading
 * constructor. Outgoing bytes come from writeTo, and getSerializedSize must count exactly what
 * writeTo writes. The nested Builder is the mutable side: its setters fill a draft, and build or
 * buildPartial copy the draft into a new Content. Each class keeps the payload in its own pair of
 * fields, dataCase_ and data_. dataCase_ names which alternative data_ holds, and 0 means none.
 */
package im.content;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Immutable once constructed: its fields are written only by a constructor, or by
 * Builder.buildPartial on an instance it has just created. That is why the getters can hand out
 * buttons_ and data_ directly, and why the serialized size and the hash code can be cached.
 */
public final class Content extends GeneratedMessageV3 implements ContentOrBuilder {
    private static final long serialVersionUID = 0L;
    /**
     * Called only from buildPartial. This path skips the no-argument constructor, so buttons_ and
     * data_ stay null and dataCase_ stays 0 until buildPartial assigns them right after this call
     * returns.
     */
    private Content(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
          }
          /**
           * Used for DEFAULT_INSTANCE and as the first step of the stream constructor. It leaves
           * dataCase_ at 0 and data_ null, so a fresh instance reports DATA_NOT_SET and zero
           * button rows.
           */
          private Content() {
            buttons_ = java.util.Collections.emptyList();
          }

          /**
           * Holds the fields read from the wire whose tags matched no case in the stream
           * constructor. writeTo appends them after the known fields, so data this class does not
           * model survives a parse and re-serialize cycle.
           */
          @Override
          public final com.google.protobuf.UnknownFieldSet
          getUnknownFields() {
              return this.unknownFields;
          }
          // Reads fields until tag 0 or an unknown field that cannot be kept.
          private Content(
                  CodedInputStream input,
                  ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            // Runs the no-argument constructor first, so buttons_ is a valid empty list even when
            // the very first tag fails and this half-built object is attached to the exception.
            this();
            // A null registry is rejected before any byte is consumed, because every nested
            // readMessage call below passes it on.
            if (extensionRegistry == null) {
              throw new NullPointerException();
            }
            // Local flag word. Bit 0x00004000 records that buttons_ has been swapped from the
            // shared empty list to a private ArrayList during this parse, so the list is allocated
            // only once and the finally block wraps it only if it was replaced.
            int mutable_bitField0_ = 0;
            // Unrecognised fields are collected here rather than dropped. They become
            // this.unknownFields once parsing stops, whether it stopped normally or by an
            // exception.
            com.google.protobuf.UnknownFieldSet.Builder unknownFields =
                com.google.protobuf.UnknownFieldSet.newBuilder();
            try {
              boolean done = false;
              while (!done) {
                // Each tag packs the field number and the wire type as number × 8 + type. The
                // cases below are therefore field numbers 1 to 14 and 100, each with wire type 2,
                // the length-delimited form used for nested messages.
                int tag = input.readTag();
                switch (tag) {
                  // readTag returns 0 once the input is exhausted, which is the normal way out of
                  // the loop.
                  case 0:
                    done = true;
                    break;
                  // Tag 10 is field 1 (1 × 8 + 2), the Text alternative.
                  case 10:
                    {
                      Text.Builder subBuilder = null;
                      // If a Text was already read earlier in this same input, the new bytes are
                      // merged into it instead of replacing it, the usual rule when a singular
                      // message field appears more than once. A value held by any other
                      // alternative is simply overwritten.
                      if (dataCase_ == 1) {
                        subBuilder = ((Text) data_).toBuilder();
                      }
                      // readMessage reads a length prefix and then parses exactly that many bytes
                      // with the nested type's own parser. If it throws, data_ and dataCase_ keep
                      // their earlier values, because both are assigned only after it returns.
                      data_ =
                          input.readMessage(Text.parser(), extensionRegistry);
                      // Reached only when merging. subBuilder starts as a copy of the earlier Text
                      // and absorbs the newly read one field by field, and buildPartial produces
                      // the combined value without an initialization check.
                      if (subBuilder != null) {
                        subBuilder.mergeFrom((Text) data_);
                        data_ = subBuilder.buildPartial();
                      }
                      // Set after data_, so the two always change together. A later tag for
                      // another alternative switches the case again, so the last alternative on
                      // the wire wins.
                      dataCase_ = 1;
                      break;
                    }
                  // Tag 18 is field 2 (2 × 8 + 2), an Image. It is merged with an earlier Image
                  // from the same input, or replaces any other alternative.
                  case 18:
                    {
                      Image.Builder subBuilder = null;
                      if (dataCase_ == 2) {
                        subBuilder = ((Image) data_).toBuilder();
                      }
                      data_ =
                          input.readMessage(Image.parser(), extensionRegistry);
                      if (subBuilder != null) {
                        subBuilder.mergeFrom((Image) data_);
                        data_ = subBuilder.buildPartial();
                      }
                      dataCase_ = 2;
                      break;
                    }
                  // Tag 26 = 3 × 8 + 2 selects Voice. The merge-or-replace steps mirror the Text
                  // case, and only the type and case number 3 differ.
                  case 26:
                    {
                      Voice.Builder subBuilder = null;
                      if (dataCase_ == 3) {
                        subBuilder = ((Voice) data_).toBuilder();
                      }
                      data_ =
                          input.readMessage(Voice.parser(), extensionRegistry);
                      if (subBuilder != null) {
                        subBuilder.mergeFrom((Voice) data_);
                        data_ = subBuilder.buildPartial();
                      }
                      dataCase_ = 3;
                      break;
                    }
                  // Tag 34 = 4 × 8 + 2 selects Audio, stored with case number 4.
                  case 34:
                    {
                      Audio.Builder subBuilder = null;
                      if (dataCase_ == 4) {
                        subBuilder = ((Audio) data_).toBuilder();
                      }
                      data_ =
                          input.readMessage(Audio.parser(), extensionRegistry);
                      if (subBuilder != null) {
                        subBuilder.mergeFrom((Audio) data_);
                        data_ = subBuilder.buildPartial();
                      }
                      dataCase_ = 4;
                      break;
                    }
                  // Tag 42 = 5 × 8 + 2 selects Video. For example, input with a Text (tag 10)
                  // followed by a Video (tag 42) ends with dataCase_ 5, and the Text is discarded.
                  case 42:
                    {
                      Video.Builder subBuilder = null;
                      if (dataCase_ == 5) {
                        subBuilder = ((Video) data_).toBuilder();
                      }
                      data_ =
                          input.readMessage(Video.parser(), extensionRegistry);
                      if (subBuilder != null) {
                        subBuilder.mergeFrom((Video) data_);
                        data_ = subBuilder.buildPartial();
                      }
                      dataCase_ = 5;
                      break;
                    }
                  // Tag 50 = 6 × 8 + 2 selects File, stored with case number 6.
                  case 50:
                    {
                      File.Builder subBuilder = null;
                      if (dataCase_ == 6) {
                        subBuilder = ((File) data_).toBuilder();
                      }
                      data_ =
                          input.readMessage(File.parser(), extensionRegistry);
                      if (subBuilder != null) {
                        subBuilder.mergeFrom((File) data_);
                        data_ = subBuilder.buildPartial();
                      }
                      dataCase_ = 6;
                      break;
                    }
                  // Tag 58 = 7 × 8 + 2 selects Sticker. Two Sticker entries in one input are
                  // combined into a single value through the subBuilder merge.
                  case 58:
                    {
                      Sticker.Builder subBuilder = null;
                      if (dataCase_ == 7) {
                        subBuilder = ((Sticker) data_).toBuilder();
                      }
                      data_ =
                          input.readMessage(Sticker.parser(), extensionRegistry);
                      if (subBuilder != null) {
                        subBuilder.mergeFrom((Sticker) data_);
                        data_ = subBuilder.buildPartial();
                      }
                      dataCase_ = 7;
                      break;
                    }
                  // Tag 66 = 8 × 8 + 2 selects Card, stored with case number 8.
                  case 66:
                    {
                      Card.Builder subBuilder = null;
                      if (dataCase_ == 8) {
                        subBuilder = ((Card) data_).toBuilder();
                      }
                      data_ =
                          input.readMessage(Card.parser(), extensionRegistry);
                      if (subBuilder != null) {
                        subBuilder.mergeFrom((Card) data_);
                        data_ = subBuilder.buildPartial();
                      }
                      dataCase_ = 8;
                      break;
                    }
                  // Tag 74 = 9 × 8 + 2 selects Location, stored with case number 9.
                  case 74:
                    {
                      Location.Builder subBuilder = null;
                      if (dataCase_ == 9) {
                        subBuilder = ((Location) data_).toBuilder();
                      }
                      data_ =
                          input.readMessage(Location.parser(), extensionRegistry);
                      if (subBuilder != null) {
                        subBuilder.mergeFrom((Location) data_);
                        data_ = subBuilder.buildPartial();
                      }
                      dataCase_ = 9;
                      break;
                    }
                  // Tag 82 = 10 × 8 + 2 selects SystemAlert, stored with case number 10.
                  case 82:
                    {
                      SystemAlert.Builder subBuilder = null;
                      if (dataCase_ == 10) {
                        subBuilder = ((SystemAlert) data_).toBuilder();
                      }
                      data_ =
                          input.readMessage(SystemAlert.parser(), extensionRegistry);
                      if (subBuilder != null) {
                        subBuilder.mergeFrom((SystemAlert) data_);
                        data_ = subBuilder.buildPartial();
                      }
                      dataCase_ = 10;
                      break;
                    }
                  // Tag 90 = 11 × 8 + 2 selects Call, stored with case number 11.
                  case 90:
                    {
                      Call.Builder subBuilder = null;
                      if (dataCase_ == 11) {
                        subBuilder = ((Call) data_).toBuilder();
                      }
                      data_ =
                          input.readMessage(Call.parser(), extensionRegistry);
                      if (subBuilder != null) {
                        subBuilder.mergeFrom((Call) data_);
                        data_ = subBuilder.buildPartial();
                      }
                      dataCase_ = 11;
                      break;
                    }
                  // Tag 98 = 12 × 8 + 2 selects MeetingInvite, stored with case number 12.
                  case 98:
                    {
                      MeetingInvite.Builder subBuilder = null;
                      if (dataCase_ == 12) {
                        subBuilder = ((MeetingInvite) data_).toBuilder();
                      }
                      data_ =
                          input.readMessage(MeetingInvite.parser(), extensionRegistry);
                      if (subBuilder != null) {
                        subBuilder.mergeFrom((MeetingInvite) data_);
                        data_ = subBuilder.buildPartial();
                      }
                      dataCase_ = 12;
                      break;
                    }
                  // Tag 106 = 13 × 8 + 2 selects Poll, stored with case number 13.
                  case 106:
                    {
                      Poll.Builder subBuilder = null;
                      if (dataCase_ == 13) {
                        subBuilder = ((Poll) data_).toBuilder();
                      }
                      data_ =
                          input.readMessage(Poll.parser(), extensionRegistry);
                      if (subBuilder != null) {
                        subBuilder.mergeFrom((Poll) data_);
                        data_ = subBuilder.buildPartial();
                      }
                      dataCase_ = 13;
                      break;
                    }
                  // Tag 114 = 14 × 8 + 2 selects Lottery, the highest case number. Any other tag
                  // except 802 falls through to default.
                  case 114:
                    {
                      Lottery.Builder subBuilder = null;
                      if (dataCase_ == 14) {
                        subBuilder = ((Lottery) data_).toBuilder();
                      }
                      data_ =
                          input.readMessage(Lottery.parser(), extensionRegistry);
                      if (subBuilder != null) {
                        subBuilder.mergeFrom((Lottery) data_);
                        data_ = subBuilder.buildPartial();
                      }
                      dataCase_ = 14;
                      break;
                    }
                  // Tag 802 = 100 × 8 + 2 is one button row. Rows sit outside the oneof, so they
                  // pile up in wire order next to whichever payload is set.
                  case 802:
                    {
                      // The first row replaces the shared empty list from the no-argument
                      // constructor with a private ArrayList. The bit then stops later rows from
                      // allocating again.
                      if (!((mutable_bitField0_ & 0x00004000) != 0)) {
                        buttons_ = new java.util.ArrayList<InlineKeyboardButtonRow>();
                        mutable_bitField0_ |= 0x00004000;
                      }
                      // Each occurrence adds exactly one row, so three rows on the wire give a
                      // list of size 3 in the same order.
                      buttons_.add(
                          input.readMessage(InlineKeyboardButtonRow.parser(), extensionRegistry));
                      break;
                    }
                  default:
                    {
                      // The library stores the unknown field in unknownFields and returns true. It
                      // returns false for an end-group tag, which ends the loop so the enclosing
                      // reader can check group nesting.
                      if (!parseUnknownFieldProto3(
                          input, unknownFields, extensionRegistry, tag)) {
                        done = true;
                      }
                      break;
                    }
                }
              }
            } catch (InvalidProtocolBufferException e) {
              // Attaches this partly filled object to the error, so a caller such as
              // Builder.mergeFrom can keep the fields read before the failure.
              throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
              // Any other read failure is converted to the protobuf exception type, with the same
              // partial object attached.
              throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
            } finally {
              // Runs on success and on failure alike, so even a partial object exposes a read-only
              // list. If no row was read, the list is still the shared empty one and needs no
              // wrapping.
              if (((mutable_bitField0_ & 0x00004000) != 0)) {
                buttons_ = java.util.Collections.unmodifiableList(buttons_);
              }
              // Built here too, so unknown fields read before an error are kept on the partial
              // object.
              this.unknownFields = unknownFields.build();
              makeExtensionsImmutable();
            }
          }
          /**
           * Schema descriptor for this type, held in ImageProto. hashCode mixes it in, and the
           * reflection table is keyed by it.
           */
          public static final com.google.protobuf.Descriptors.Descriptor
              getDescriptor() {
            return ImageProto.internal_static_im_content_Content_descriptor;
          }

          /**
           * Binds the descriptor's fields to the accessor methods of this class and of Builder for
           * reflective access. ensureFieldAccessorsInitialized does the lookup on first use and
           * returns the same table afterwards.
           */
          @Override
          protected FieldAccessorTable
              internalGetFieldAccessorTable() {
            return ImageProto.internal_static_im_content_Content_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                    Content.class, Builder.class);
          }

          private int bitField0_;
          /**
           * Case number of the active payload: 0 when none is set, otherwise the field number of
           * the alternative held in data_. For example, 9 means data_ is a Location. Every read of
           * data_ checks this value before casting.
           */
          private int dataCase_ = 0;
          /**
           * Typed only through dataCase_. It stays null when the case is 0, because the parse loop
           * and buildPartial assign it only together with a nonzero case.
           */
          private Object data_;
          /**
           * Names the active oneof alternative. Each constant's number equals the field number, so
           * getDataCase can map dataCase_ straight to a constant.
           */
          public enum DataCase
              implements com.google.protobuf.Internal.EnumLite {
            TEXT(1),
            IMAGE(2),
            VOICE(3),
            AUDIO(4),
            VIDEO(5),
            FILE(6),
            STICKER(7),
            CARD(8),
            LOCATION(9),
            SYSTEM_ALERT(10),
            CALL(11),
            MEETING_INVITE(12),
            POLL(13),
            LOTTERY(14),
            DATA_NOT_SET(0);
            private final int value;
            private DataCase(int value) {
              this.value = value;
            }
            /**
             * @param value The number of the enum to look for.
             * @return The enum associated with the given number.
             * @deprecated Use {@link #forNumber(int)} instead.
             */
            @Deprecated
            public static DataCase valueOf(int value) {
              return forNumber(value);
            }

            /**
             * Maps 0 to DATA_NOT_SET and 1 to 14 to the alternatives. Any other number yields null
             * rather than an exception.
             */
            public static DataCase forNumber(int value) {
              switch (value) {
                case 1: return TEXT;
                case 2: return IMAGE;
                case 3: return VOICE;
                case 4: return AUDIO;
                case 5: return VIDEO;
                case 6: return FILE;
                case 7: return STICKER;
                case 8: return CARD;
                case 9: return LOCATION;
                case 10: return SYSTEM_ALERT;
                case 11: return CALL;
                case 12: return MEETING_INVITE;
                case 13: return POLL;
                case 14: return LOTTERY;
                case 0: return DATA_NOT_SET;
                default: return null;
              }
            }
            /**
             * Returns the wire field number, or 0 for DATA_NOT_SET.
             */
            public int getNumber() {
              return this.value;
            }
          };

          /**
           * Converts the stored case number; for example, dataCase_ 13 gives POLL. The switches in
           * equals, hashCode and Builder.mergeFrom branch on this value.
           */
          public DataCase
              getDataCase() {
            return DataCase.forNumber(
                dataCase_);
          }

          /**
           * Field 1, tag 10 on the wire, and case number 1 of the oneof.
           */
          public static final int TEXT_FIELD_NUMBER = 1;
          /**
           * True only while Text is the active alternative; setting any other alternative makes it
           * false.
           */
          @Override
          public boolean hasText() {
            return dataCase_ == 1;
          }
          /**
           * Returns the shared empty Text instead of null when another alternative, or none, is
           * active. So hasText is the only way to tell an unset Text from an empty one.
           */
          @Override
          public Text getText() {
            if (dataCase_ == 1) {
               return (Text) data_;
            }
            return Text.getDefaultInstance();
          }
          /**
           * The stored Text is already immutable, so the same object also serves as the read-only
           * view.
           */
          @Override
          public TextOrBuilder getTextOrBuilder() {
            if (dataCase_ == 1) {
               return (Text) data_;
            }
            return Text.getDefaultInstance();
          }

          /**
           * Field 2, wire tag 18, case number 2.
           */
          public static final int IMAGE_FIELD_NUMBER = 2;
          @Override
          public boolean hasImage() {
            return dataCase_ == 2;
          }
          /**
           * Returns the shared empty Image unless case 2 is active. The cast relies on data_ and
           * dataCase_ always being assigned together.
           */
          @Override
          public Image getImage() {
            if (dataCase_ == 2) {
               return (Image) data_;
            }
            return Image.getDefaultInstance();
          }
          @Override
          public ImageOrBuilder getImageOrBuilder() {
            if (dataCase_ == 2) {
               return (Image) data_;
            }
            return Image.getDefaultInstance();
          }

          /**
           * Field 3, wire tag 26, case number 3.
           */
          public static final int VOICE_FIELD_NUMBER = 3;
          @Override
          public boolean hasVoice() {
            return dataCase_ == 3;
          }
          /**
           * Returns the empty Voice unless case 3 is active; getVoiceOrBuilder below returns the
           * same object.
           */
          @Override
          public Voice getVoice() {
            if (dataCase_ == 3) {
               return (Voice) data_;
            }
            return Voice.getDefaultInstance();
          }
          @Override
          public VoiceOrBuilder getVoiceOrBuilder() {
            if (dataCase_ == 3) {
               return (Voice) data_;
            }
            return Voice.getDefaultInstance();
          }

          /**
           * Field 4, wire tag 34, case number 4.
           */
          public static final int AUDIO_FIELD_NUMBER = 4;
          @Override
          public boolean hasAudio() {
            return dataCase_ == 4;
          }
          /**
           * Returns the empty Audio unless case 4 is active, so a caller never has to check for
           * null.
           */
          @Override
          public Audio getAudio() {
            if (dataCase_ == 4) {
               return (Audio) data_;
            }
            return Audio.getDefaultInstance();
          }
          @Override
          public AudioOrBuilder getAudioOrBuilder() {
            if (dataCase_ == 4) {
               return (Audio) data_;
            }
            return Audio.getDefaultInstance();
          }

          /**
           * Field 5, wire tag 42, case number 5.
           */
          public static final int VIDEO_FIELD_NUMBER = 5;
          @Override
          public boolean hasVideo() {
            return dataCase_ == 5;
          }
          /**
           * Returns the empty Video unless case 5 is active.
           */
          @Override
          public Video getVideo() {
            if (dataCase_ == 5) {
               return (Video) data_;
            }
            return Video.getDefaultInstance();
          }
          @Override
          public VideoOrBuilder getVideoOrBuilder() {
            if (dataCase_ == 5) {
               return (Video) data_;
            }
            return Video.getDefaultInstance();
          }

          /**
           * Field 6, wire tag 50, case number 6.
           */
          public static final int FILE_FIELD_NUMBER = 6;
          @Override
          public boolean hasFile() {
            return dataCase_ == 6;
          }
          /**
           * Returns the empty File unless case 6 is active. File here resolves to this package's
           * message type, because java.io.File is not imported.
           */
          @Override
          public File getFile() {
            if (dataCase_ == 6) {
               return (File) data_;
            }
            return File.getDefaultInstance();
          }
          @Override
          public FileOrBuilder getFileOrBuilder() {
            if (dataCase_ == 6) {
               return (File) data_;
            }
            return File.getDefaultInstance();
          }

          /**
           * Field 7, wire tag 58, case number 7.
           */
          public static final int STICKER_FIELD_NUMBER = 7;
          @Override
          public boolean hasSticker() {
            return dataCase_ == 7;
          }
          /**
           * Returns the empty Sticker unless case 7 is active.
           */
          @Override
          public Sticker getSticker() {
            if (dataCase_ == 7) {
               return (Sticker) data_;
            }
            return Sticker.getDefaultInstance();
          }
          @Override
          public StickerOrBuilder getStickerOrBuilder() {
            if (dataCase_ == 7) {
               return (Sticker) data_;
            }
            return Sticker.getDefaultInstance();
          }

          /**
           * Field 8, wire tag 66, case number 8.
           */
          public static final int CARD_FIELD_NUMBER = 8;
          @Override
          public boolean hasCard() {
            return dataCase_ == 8;
          }
          /**
           * Returns the empty Card unless case 8 is active.
           */
          @Override
          public Card getCard() {
            if (dataCase_ == 8) {
               return (Card) data_;
            }
            return Card.getDefaultInstance();
          }
          @Override
          public CardOrBuilder getCardOrBuilder() {
            if (dataCase_ == 8) {
               return (Card) data_;
            }
            return Card.getDefaultInstance();
          }

          /**
           * Field 9, wire tag 74, case number 9.
           */
          public static final int LOCATION_FIELD_NUMBER = 9;
          @Override
          public boolean hasLocation() {
            return dataCase_ == 9;
          }
          /**
           * Returns the empty Location unless case 9 is active.
           */
          @Override
          public Location getLocation() {
            if (dataCase_ == 9) {
               return (Location) data_;
            }
            return Location.getDefaultInstance();
          }
          @Override
          public LocationOrBuilder getLocationOrBuilder() {
            if (dataCase_ == 9) {
               return (Location) data_;
            }
            return Location.getDefaultInstance();
          }

          /**
           * Field 10, wire tag 82, case number 10.
           */
          public static final int SYSTEM_ALERT_FIELD_NUMBER = 10;
          @Override
          public boolean hasSystemAlert() {
            return dataCase_ == 10;
          }
          /**
           * Returns the empty SystemAlert unless case 10 is active.
           */
          @Override
          public SystemAlert getSystemAlert() {
            if (dataCase_ == 10) {
               return (SystemAlert) data_;
            }
            return SystemAlert.getDefaultInstance();
          }
          @Override
          public SystemAlertOrBuilder getSystemAlertOrBuilder() {
            if (dataCase_ == 10) {
               return (SystemAlert) data_;
            }
            return SystemAlert.getDefaultInstance();
          }

          /**
           * Field 11, wire tag 90, case number 11.
           */
          public static final int CALL_FIELD_NUMBER = 11;
          @Override
          public boolean hasCall() {
            return dataCase_ == 11;
          }
          /**
           * Returns the empty Call unless case 11 is active.
           */
          @Override
          public Call getCall() {
            if (dataCase_ == 11) {
               return (Call) data_;
            }
            return Call.getDefaultInstance();
          }
          @Override
          public CallOrBuilder getCallOrBuilder() {
            if (dataCase_ == 11) {
               return (Call) data_;
            }
            return Call.getDefaultInstance();
          }

          /**
           * Field 12, wire tag 98, case number 12.
           */
          public static final int MEETING_INVITE_FIELD_NUMBER = 12;
          @Override
          public boolean hasMeetingInvite() {
            return dataCase_ == 12;
          }
          /**
           * Returns the empty MeetingInvite unless case 12 is active.
           */
          @Override
          public MeetingInvite getMeetingInvite() {
            if (dataCase_ == 12) {
               return (MeetingInvite) data_;
            }
            return MeetingInvite.getDefaultInstance();
          }
          @Override
          public MeetingInviteOrBuilder getMeetingInviteOrBuilder() {
            if (dataCase_ == 12) {
               return (MeetingInvite) data_;
            }
            return MeetingInvite.getDefaultInstance();
          }

          /**
           * Field 13, wire tag 106, case number 13.
           */
          public static final int POLL_FIELD_NUMBER = 13;
          @Override
          public boolean hasPoll() {
            return dataCase_ == 13;
          }
          /**
           * Returns the empty Poll unless case 13 is active.
           */
          @Override
          public Poll getPoll() {
            if (dataCase_ == 13) {
               return (Poll) data_;
            }
            return Poll.getDefaultInstance();
          }
          @Override
          public PollOrBuilder getPollOrBuilder() {
            if (dataCase_ == 13) {
               return (Poll) data_;
            }
            return Poll.getDefaultInstance();
          }

          /**
           * Field 14, wire tag 114, case number 14, the last oneof alternative.
           */
          public static final int LOTTERY_FIELD_NUMBER = 14;
          @Override
          public boolean hasLottery() {
            return dataCase_ == 14;
          }
          /**
           * Returns the empty Lottery unless case 14 is active.
           */
          @Override
          public Lottery getLottery() {
            if (dataCase_ == 14) {
               return (Lottery) data_;
            }
            return Lottery.getDefaultInstance();
          }
          @Override
          public LotteryOrBuilder getLotteryOrBuilder() {
            if (dataCase_ == 14) {
               return (Lottery) data_;
            }
            return Lottery.getDefaultInstance();
          }

          /**
           * Field 100 lies outside the oneof, so its tag is 802 and rows can be present with or
           * without a payload.
           */
          public static final int BUTTONS_FIELD_NUMBER = 100;
          /**
           * Assigned only by the constructors and buildPartial. It holds the shared empty list, a
           * list wrapped read-only at the end of parsing, or the list buildPartial hands over.
           */
          private java.util.List<InlineKeyboardButtonRow> buttons_;
          /**
           * Returns the stored list itself without copying. Callers who want different rows should
           * go through toBuilder rather than editing this list.
           */
          @Override
          public java.util.List<InlineKeyboardButtonRow> getButtonsList() {
            return buttons_;
          }
          @Override
          public java.util.List<? extends InlineKeyboardButtonRowOrBuilder>
              getButtonsOrBuilderList() {
            return buttons_;
          }
          /**
           * Zero for an instance with no rows, including the default instance.
           */
          @Override
          public int getButtonsCount() {
            return buttons_.size();
          }
          /**
           * The index must lie between 0 and getButtonsCount() − 1; any other index makes the list
           * throw IndexOutOfBoundsException.
           */
          @Override
          public InlineKeyboardButtonRow getButtons(int index) {
            return buttons_.get(index);
          }
          @Override
          public InlineKeyboardButtonRowOrBuilder getButtonsOrBuilder(
              int index) {
            return buttons_.get(index);
          }

          /**
           * Cache for isInitialized: −1 means not yet computed, 1 means true and 0 means false.
           */
          private byte memoizedIsInitialized = -1;
          @Override
          public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            // The type has no required fields to check, so the first call records true. Nothing in
            // this class stores 0, so the result is always true.
            memoizedIsInitialized = 1;
            return true;
          }

          /**
           * Writes the fields in ascending field number: the single active alternative, then each
           * button row as field 100, then the retained unknown fields. getSerializedSize must add
           * up exactly these pieces, or length prefixes written by an enclosing message would be
           * wrong.
           */
          @Override
          public void writeTo(CodedOutputStream output)
                              throws IOException {
            // At most one of these fourteen checks matches, because dataCase_ holds a single
            // value. With case 0, none of them writes anything.
            if (dataCase_ == 1) {
              output.writeMessage(1, (Text) data_);
            }
            if (dataCase_ == 2) {
              output.writeMessage(2, (Image) data_);
            }
            if (dataCase_ == 3) {
              output.writeMessage(3, (Voice) data_);
            }
            if (dataCase_ == 4) {
              output.writeMessage(4, (Audio) data_);
            }
            if (dataCase_ == 5) {
              output.writeMessage(5, (Video) data_);
            }
            if (dataCase_ == 6) {
              output.writeMessage(6, (File) data_);
            }
            if (dataCase_ == 7) {
              output.writeMessage(7, (Sticker) data_);
            }
            if (dataCase_ == 8) {
              output.writeMessage(8, (Card) data_);
            }
            if (dataCase_ == 9) {
              output.writeMessage(9, (Location) data_);
            }
            if (dataCase_ == 10) {
              output.writeMessage(10, (SystemAlert) data_);
            }
            if (dataCase_ == 11) {
              output.writeMessage(11, (Call) data_);
            }
            if (dataCase_ == 12) {
              output.writeMessage(12, (MeetingInvite) data_);
            }
            if (dataCase_ == 13) {
              output.writeMessage(13, (Poll) data_);
            }
            if (dataCase_ == 14) {
              output.writeMessage(14, (Lottery) data_);
            }
            // Every row gets its own tag 802 and length, so a reader appends them in this order
            // and rebuilds the same list.
            for (int i = 0; i < buttons_.size(); i++) {
              output.writeMessage(100, buttons_.get(i));
            }
            // Unknown fields go after the known ones, so their position can differ from where they
            // sat in the parsed input.
            unknownFields.writeTo(output);
          }

          /**
           * Computes the byte count that writeTo will produce and keeps it in memoizedSize, where
           * −1 means not computed. The cache stays valid because the instance never changes.
           */
          @Override
          public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) return size;

            size = 0;
            // computeMessageSize counts the tag varint, the length varint and the nested bytes.
            // For field 1 the tag 10 fits in a single byte.
            if (dataCase_ == 1) {
              size += com.google.protobuf.CodedOutputStream
                .computeMessageSize(1, (Text) data_);
            }
            if (dataCase_ == 2) {
              size += com.google.protobuf.CodedOutputStream
                .computeMessageSize(2, (Image) data_);
            }
            if (dataCase_ == 3) {
              size += com.google.protobuf.CodedOutputStream
                .computeMessageSize(3, (Voice) data_);
            }
            if (dataCase_ == 4) {
              size += com.google.protobuf.CodedOutputStream
                .computeMessageSize(4, (Audio) data_);
            }
            if (dataCase_ == 5) {
              size += com.google.protobuf.CodedOutputStream
                .computeMessageSize(5, (Video) data_);
            }
            if (dataCase_ == 6) {
              size += com.google.protobuf.CodedOutputStream
                .computeMessageSize(6, (File) data_);
            }
            if (dataCase_ == 7) {
              size += com.google.protobuf.CodedOutputStream
                .computeMessageSize(7, (Sticker) data_);
            }
            if (dataCase_ == 8) {
              size += com.google.protobuf.CodedOutputStream
                .computeMessageSize(8, (Card) data_);
            }
            if (dataCase_ == 9) {
              size += com.google.protobuf.CodedOutputStream
                .computeMessageSize(9, (Location) data_);
            }
            if (dataCase_ == 10) {
              size += com.google.protobuf.CodedOutputStream
                .computeMessageSize(10, (SystemAlert) data_);
            }
            if (dataCase_ == 11) {
              size += com.google.protobuf.CodedOutputStream
                .computeMessageSize(11, (Call) data_);
            }
            if (dataCase_ == 12) {
              size += com.google.protobuf.CodedOutputStream
                .computeMessageSize(12, (MeetingInvite) data_);
            }
            if (dataCase_ == 13) {
              size += com.google.protobuf.CodedOutputStream
                .computeMessageSize(13, (Poll) data_);
            }
            if (dataCase_ == 14) {
              size += com.google.protobuf.CodedOutputStream
                .computeMessageSize(14, (Lottery) data_);
            }
            // Each row costs two tag bytes, because 802 is above 127 and needs a two-byte varint,
            // plus its length prefix and body. For example, a row with a 5-byte body adds 2 + 1 +
            // 5 = 8 bytes.
            for (int i = 0; i < buttons_.size(); i++) {
              size += com.google.protobuf.CodedOutputStream
                .computeMessageSize(100, buttons_.get(i));
            }
            // Unknown fields are counted too, since writeTo emits them last.
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
          }

          /**
           * Value equality: the same rows in the same order, the same active alternative with an
           * equal payload, and equal unknown fields.
           */
          @Override
          public boolean equals(final Object obj) {
            if (obj == this) {
             return true;
            }
            // Any object that is not a Content goes to the superclass comparison instead of
            // returning false directly.
            if (!(obj instanceof Content)) {
              return super.equals(obj);
            }
            Content other = (Content) obj;

            // Rows are compared first as lists, so order matters: [A, B] and [B, A] are unequal.
            if (!getButtonsList()
                .equals(other.getButtonsList())) return false;
            // Different active alternatives are unequal even when the payloads are empty. An
            // instance holding an empty Text (case 1) differs from one with nothing set (case 0),
            // although getText on both returns an empty Text.
            if (!getDataCase().equals(other.getDataCase())) return false;
            // Both sides have the same case at this point, so only that one payload needs
            // comparing.
            switch (dataCase_) {
              case 1:
                if (!getText()
                    .equals(other.getText())) return false;
                break;
              case 2:
                if (!getImage()
                    .equals(other.getImage())) return false;
                break;
              case 3:
                if (!getVoice()
                    .equals(other.getVoice())) return false;
                break;
              case 4:
                if (!getAudio()
                    .equals(other.getAudio())) return false;
                break;
              case 5:
                if (!getVideo()
                    .equals(other.getVideo())) return false;
                break;
              case 6:
                if (!getFile()
                    .equals(other.getFile())) return false;
                break;
              case 7:
                if (!getSticker()
                    .equals(other.getSticker())) return false;
                break;
              case 8:
                if (!getCard()
                    .equals(other.getCard())) return false;
                break;
              case 9:
                if (!getLocation()
                    .equals(other.getLocation())) return false;
                break;
              case 10:
                if (!getSystemAlert()
                    .equals(other.getSystemAlert())) return false;
                break;
              case 11:
                if (!getCall()
                    .equals(other.getCall())) return false;
                break;
              case 12:
                if (!getMeetingInvite()
                    .equals(other.getMeetingInvite())) return false;
                break;
              case 13:
                if (!getPoll()
                    .equals(other.getPoll())) return false;
                break;
              case 14:
                if (!getLottery()
                    .equals(other.getLottery())) return false;
                break;
              // With no alternative set there is no payload to compare.
              case 0:
              default:
            }
            // Unknown fields take part in equality, so two instances parsed from bytes that differ
            // only in unmodelled fields are unequal.
            if (!unknownFields.equals(other.unknownFields)) return false;
            return true;
          }

          /**
           * Cached in memoizedHashCode, where 0 means not computed. A result that happens to be 0
           * is recomputed on each call.
           */
          @Override
          public int hashCode() {
            if (memoizedHashCode != 0) {
              return memoizedHashCode;
            }
            // Seeded with 41 and mixed with the descriptor's hash, so the same field values in a
            // message of another type tend to hash differently.
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            // Rows contribute only when present, so an empty list adds nothing, which agrees with
            // equals treating all empty lists as equal. Each contribution is 37 × hash + field
            // number, then 53 × hash + the value's hash.
            if (getButtonsCount() > 0) {
              hash = (37 * hash) + BUTTONS_FIELD_NUMBER;
              hash = (53 * hash) + getButtonsList().hashCode();
            }
            // Only the active alternative is mixed in, tagged by its field number. For a Poll:
            // hash = 37 × hash + 13, then hash = 53 × hash + the Poll's hash.
            switch (dataCase_) {
              case 1:
                hash = (37 * hash) + TEXT_FIELD_NUMBER;
                hash = (53 * hash) + getText().hashCode();
                break;
              case 2:
                hash = (37 * hash) + IMAGE_FIELD_NUMBER;
                hash = (53 * hash) + getImage().hashCode();
                break;
              case 3:
                hash = (37 * hash) + VOICE_FIELD_NUMBER;
                hash = (53 * hash) + getVoice().hashCode();
                break;
              case 4:
                hash = (37 * hash) + AUDIO_FIELD_NUMBER;
                hash = (53 * hash) + getAudio().hashCode();
                break;
              case 5:
                hash = (37 * hash) + VIDEO_FIELD_NUMBER;
                hash = (53 * hash) + getVideo().hashCode();
                break;
              case 6:
                hash = (37 * hash) + FILE_FIELD_NUMBER;
                hash = (53 * hash) + getFile().hashCode();
                break;
              case 7:
                hash = (37 * hash) + STICKER_FIELD_NUMBER;
                hash = (53 * hash) + getSticker().hashCode();
                break;
              case 8:
                hash = (37 * hash) + CARD_FIELD_NUMBER;
                hash = (53 * hash) + getCard().hashCode();
                break;
              case 9:
                hash = (37 * hash) + LOCATION_FIELD_NUMBER;
                hash = (53 * hash) + getLocation().hashCode();
                break;
              case 10:
                hash = (37 * hash) + SYSTEM_ALERT_FIELD_NUMBER;
                hash = (53 * hash) + getSystemAlert().hashCode();
                break;
              case 11:
                hash = (37 * hash) + CALL_FIELD_NUMBER;
                hash = (53 * hash) + getCall().hashCode();
                break;
              case 12:
                hash = (37 * hash) + MEETING_INVITE_FIELD_NUMBER;
                hash = (53 * hash) + getMeetingInvite().hashCode();
                break;
              case 13:
                hash = (37 * hash) + POLL_FIELD_NUMBER;
                hash = (53 * hash) + getPoll().hashCode();
                break;
              case 14:
                hash = (37 * hash) + LOTTERY_FIELD_NUMBER;
                hash = (53 * hash) + getLottery().hashCode();
                break;
              // No alternative set adds nothing, matching equals.
              case 0:
              default:
            }
            // Unknown fields are mixed in last with multiplier 29, because equals compares them as
            // well.
            hash = (29 * hash) + unknownFields.hashCode();
            // The message is immutable, so the stored value stays correct for its whole life.
            memoizedHashCode = hash;
            return hash;
          }

          /**
           * Each parseFrom overload hands the input to PARSER, which runs the stream constructor
           * and then the initialization check. Malformed bytes raise
           * InvalidProtocolBufferException.
           */
          public static Content parseFrom(
              ByteBuffer data)
              throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
          }
          /**
           * The registry passed here reaches every nested readMessage call in the stream
           * constructor.
           */
          public static Content parseFrom(
              ByteBuffer data,
              ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
          }
          public static Content parseFrom(ByteString data)
              throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
          }
          public static Content parseFrom(
              ByteString data,
              ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
          }
          /**
           * The whole array is read as one encoded Content. An empty array hits tag 0 at once and
           * yields an instance equal to the default instance.
           */
          public static Content parseFrom(byte[] data)
              throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
          }
          public static Content parseFrom(
              byte[] data,
              ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
          }
          /**
           * Stream variants go through parseWithIOException, so a failing stream surfaces as its
           * own IOException rather than as the wrapped protocol exception.
           */
          public static Content parseFrom(InputStream input)
              throws IOException {
            return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
          }
          public static Content parseFrom(
              InputStream input,
              ExtensionRegistryLite extensionRegistry)
              throws IOException {
            return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
          }
          /**
           * Delimited variants first read a varint byte count and then parse only that many bytes,
           * so several messages can be read one after another from the same stream.
           */
          public static Content parseDelimitedFrom(InputStream input)
              throws IOException {
            return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
          }
          public static Content parseDelimitedFrom(
              InputStream input,
              ExtensionRegistryLite extensionRegistry)
              throws IOException {
            return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
          }
          /**
           * Reads from a CodedInputStream the caller has already positioned, consuming fields
           * until readTag reports the end or an end-group tag stops the loop.
           */
          public static Content parseFrom(
              CodedInputStream input)
              throws IOException {
            return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
          }
          public static Content parseFrom(
              CodedInputStream input,
              ExtensionRegistryLite extensionRegistry)
              throws IOException {
            return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
          }

          @Override
          public Builder newBuilderForType() { return newBuilder(); }
          /**
           * Every new builder starts from DEFAULT_INSTANCE, which toBuilder turns into a plain new
           * Builder with nothing merged.
           */
          public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
          }
          /**
           * Copies the prototype's rows, active alternative and unknown fields into a fresh
           * builder through mergeFrom(Content).
           */
          public static Builder newBuilder(Content prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
          }
          /**
           * Skips the merge for the default instance because it has nothing to copy. Any other
           * instance is merged into a new Builder, so edits never reach this object.
           */
          @Override
          public Builder toBuilder() {
            return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
          }

          /**
           * Builder tied to a parent builder, used when this message is edited inside an enclosing
           * message's builder; onChanged then tells that parent about changes.
           */
          @Override
          protected Builder newBuilderForType(
              BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
          }
          /**
           * Mutable draft of a Content. Each message field lives in one of two places: as a plain
           * value in data_ or buttons_, or, once a nested builder has been requested, inside a
           * field-builder object. In the second case the plain slot is set to null and every
           * accessor consults the field builder first.
           */
          public static final class Builder extends
              GeneratedMessageV3.Builder<Builder> implements
              ContentOrBuilder {
            public static final com.google.protobuf.Descriptors.Descriptor
                getDescriptor() {
              return ImageProto.internal_static_im_content_Content_descriptor;
            }

            @Override
            protected FieldAccessorTable
                internalGetFieldAccessorTable() {
              return ImageProto.internal_static_im_content_Content_fieldAccessorTable
                  .ensureFieldAccessorsInitialized(
                      Content.class, Builder.class);
            }

            /**
             * Plain builder with no parent; it may create the buttons field builder at once.
             */
            private Builder() {
              maybeForceBuilderInitialization();
            }

            private Builder(
                BuilderParent parent) {
              super(parent);
              maybeForceBuilderInitialization();
            }
            /**
             * Only when the library switch alwaysUseFieldBuilders is on does this create the
             * buttons field builder up front, which puts the rows into builder mode from the
             * start.
             */
            private void maybeForceBuilderInitialization() {
              if (com.google.protobuf.GeneratedMessageV3
                      .alwaysUseFieldBuilders) {
                getButtonsFieldBuilder();
              }
            }
            /**
             * Drops all rows and the active alternative after the superclass clear has run.
             */
            @Override
            public Builder clear() {
              super.clear();
              // In list mode the rows go back to the shared empty list and the ownership bit is
              // cleared, so the next added row allocates a fresh ArrayList. In builder mode the
              // field builder empties itself.
              if (buttonsBuilder_ == null) {
                buttons_ = java.util.Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00004000);
              } else {
                buttonsBuilder_.clear();
              }
              // Resetting dataCase_ is enough to hide any payload, because every getter checks it
              // before reading data_ or a nested builder.
              dataCase_ = 0;
              data_ = null;
              return this;
            }

            @Override
            public com.google.protobuf.Descriptors.Descriptor
                getDescriptorForType() {
              return ImageProto.internal_static_im_content_Content_descriptor;
            }

            @Override
            public Content getDefaultInstanceForType() {
              return Content.getDefaultInstance();
            }

            /**
             * isInitialized on the built Content always returns true, so this check never throws
             * and build behaves like buildPartial.
             */
            @Override
            public Content build() {
              Content result = buildPartial();
              if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
              }
              return result;
            }

            /**
             * Creates the Content and fills it field by field. The builder stays usable
             * afterwards, and since buttons are handed over read-only and payloads are immutable
             * messages, later edits do not show up in the returned object.
             */
            @Override
            public Content buildPartial() {
              Content result = new Content(this);
              // For each alternative, the payload comes from its nested builder if one was
              // created, else from data_. Only the branch whose number matches dataCase_ runs, so
              // at most one of them copies anything.
              if (dataCase_ == 1) {
                if (textBuilder_ == null) {
                  result.data_ = data_;
                } else {
                  // build on the nested builder takes a snapshot of its current state as an
                  // immutable Text.
                  result.data_ = textBuilder_.build();
                }
              }
              if (dataCase_ == 2) {
                if (imageBuilder_ == null) {
                  result.data_ = data_;
                } else {
                  result.data_ = imageBuilder_.build();
                }
              }
              if (dataCase_ == 3) {
                if (voiceBuilder_ == null) {
                  result.data_ = data_;
                } else {
                  result.data_ = voiceBuilder_.build();
                }
              }
              if (dataCase_ == 4) {
                if (audioBuilder_ == null) {
                  result.data_ = data_;
                } else {
                  result.data_ = audioBuilder_.build();
                }
              }
              if (dataCase_ == 5) {
                if (videoBuilder_ == null) {
                  result.data_ = data_;
                } else {
                  result.data_ = videoBuilder_.build();
                }
              }
              if (dataCase_ == 6) {
                if (fileBuilder_ == null) {
                  result.data_ = data_;
                } else {
                  result.data_ = fileBuilder_.build();
                }
              }
              if (dataCase_ == 7) {
                if (stickerBuilder_ == null) {
                  result.data_ = data_;
                } else {
                  result.data_ = stickerBuilder_.build();
                }
              }
              if (dataCase_ == 8) {
                if (cardBuilder_ == null) {
                  result.data_ = data_;
                } else {
                  result.data_ = cardBuilder_.build();
                }
              }
              if (dataCase_ == 9) {
                if (locationBuilder_ == null) {
                  result.data_ = data_;
                } else {
                  result.data_ = locationBuilder_.build();
                }
              }
              if (dataCase_ == 10) {
                if (systemAlertBuilder_ == null) {
                  result.data_ = data_;
                } else {
                  result.data_ = systemAlertBuilder_.build();
                }
              }
              if (dataCase_ == 11) {
                if (callBuilder_ == null) {
                  result.data_ = data_;
                } else {
                  result.data_ = callBuilder_.build();
                }
              }
              if (dataCase_ == 12) {
                if (meetingInviteBuilder_ == null) {
                  result.data_ = data_;
                } else {
                  result.data_ = meetingInviteBuilder_.build();
                }
              }
              if (dataCase_ == 13) {
                if (pollBuilder_ == null) {
                  result.data_ = data_;
                } else {
                  result.data_ = pollBuilder_.build();
                }
              }
              if (dataCase_ == 14) {
                if (lotteryBuilder_ == null) {
                  result.data_ = data_;
                } else {
                  result.data_ = lotteryBuilder_.build();
                }
              }
              // Rows in list mode: the current list object itself is handed to the message.
              if (buttonsBuilder_ == null) {
                // If the builder owns a private ArrayList, it is wrapped read-only and the
                // ownership bit is cleared before the list is shared. Without clearing the bit, a
                // later addButtons would append into the very list the returned message holds;
                // with it cleared, the next change copies the list first.
                if (((bitField0_ & 0x00004000) != 0)) {
                  buttons_ = java.util.Collections.unmodifiableList(buttons_);
                  bitField0_ = (bitField0_ & ~0x00004000);
                }
                result.buttons_ = buttons_;
              } else {
                // In builder mode the field builder produces the list from its current rows.
                result.buttons_ = buttonsBuilder_.build();
              }
              result.bitField0_ = 0;
              // The case number is copied last. If it is 0, no branch above ran and result.data_
              // stays null.
              result.dataCase_ = dataCase_;
              // Lets the superclass mark the builder clean, so that later changes are reported to
              // a parent again.
              onBuilt();
              return result;
            }

            /**
             * These overrides only narrow the return type to Builder; the superclass does the work
             * through the accessor table.
             */
            @Override
            public Builder clone() {
              return super.clone();
            }
            @Override
            public Builder setField(
                com.google.protobuf.Descriptors.FieldDescriptor field,
                Object value) {
              return super.setField(field, value);
            }
            @Override
            public Builder clearField(
                com.google.protobuf.Descriptors.FieldDescriptor field) {
              return super.clearField(field);
            }
            @Override
            public Builder clearOneof(
                com.google.protobuf.Descriptors.OneofDescriptor oneof) {
              return super.clearOneof(oneof);
            }
            @Override
            public Builder setRepeatedField(
                com.google.protobuf.Descriptors.FieldDescriptor field,
                int index, Object value) {
              return super.setRepeatedField(field, index, value);
            }
            @Override
            public Builder addRepeatedField(
                com.google.protobuf.Descriptors.FieldDescriptor field,
                Object value) {
              return super.addRepeatedField(field, value);
            }
            /**
             * Routes a Content to the typed merge below. Any other message type is merged
             * reflectively by the superclass.
             */
            @Override
            public Builder mergeFrom(com.google.protobuf.Message other) {
              if (other instanceof Content) {
                return mergeFrom((Content)other);
              } else {
                super.mergeFrom(other);
                return this;
              }
            }

            /**
             * Merges other into this draft: other's rows are appended after the existing ones,
             * other's active alternative is merged in, and the unknown fields are combined.
             */
            public Builder mergeFrom(Content other) {
              // The default instance holds nothing, so merging it is skipped. This is an identity
              // check, so an equal but separate empty Content still goes through the steps below,
              // which leave the values unchanged.
              if (other == Content.getDefaultInstance()) return this;
              if (buttonsBuilder_ == null) {
                // Only a non-empty source changes anything: merging zero rows leaves both the list
                // and the ownership bit as they were.
                if (!other.buttons_.isEmpty()) {
                  if (buttons_.isEmpty()) {
                    // An empty draft adopts other's read-only list without copying. The bit is
                    // cleared so the first later edit copies the list instead of writing into
                    // other's.
                    buttons_ = other.buttons_;
                    bitField0_ = (bitField0_ & ~0x00004000);
                  } else {
                    // Otherwise the rows are appended after a copy-on-write step: a draft with 2
                    // rows merged with 3 rows ends up with 5, its own first.
                    ensureButtonsIsMutable();
                    buttons_.addAll(other.buttons_);
                  }
                  onChanged();
                }
              } else {
                if (!other.buttons_.isEmpty()) {
                  // An empty field builder is discarded and other's list is adopted as in list
                  // mode. The field builder is recreated only when alwaysUseFieldBuilders requires
                  // builder mode.
                  if (buttonsBuilder_.isEmpty()) {
                    buttonsBuilder_.dispose();
                    buttonsBuilder_ = null;
                    buttons_ = other.buttons_;
                    bitField0_ = (bitField0_ & ~0x00004000);
                    buttonsBuilder_ =
                      com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                         getButtonsFieldBuilder() : null;
                  } else {
                    // A non-empty field builder appends other's rows after its own.
                    buttonsBuilder_.addAllMessages(other.buttons_);
                  }
                }
              }
              // If other has an alternative set, the matching mergeX runs. That merges into the
              // same alternative when this draft already has it, or replaces whatever alternative
              // this draft held. If other has none, this draft's payload is kept.
              switch (other.getDataCase()) {
                case TEXT: {
                  mergeText(other.getText());
                  break;
                }
                case IMAGE: {
                  mergeImage(other.getImage());
                  break;
                }
                case VOICE: {
                  mergeVoice(other.getVoice());
                  break;
                }
                case AUDIO: {
                  mergeAudio(other.getAudio());
                  break;
                }
                case VIDEO: {
                  mergeVideo(other.getVideo());
                  break;
                }
                case FILE: {
                  mergeFile(other.getFile());
                  break;
                }
                case STICKER: {
                  mergeSticker(other.getSticker());
                  break;
                }
                case CARD: {
                  mergeCard(other.getCard());
                  break;
                }
                case LOCATION: {
                  mergeLocation(other.getLocation());
                  break;
                }
                case SYSTEM_ALERT: {
                  mergeSystemAlert(other.getSystemAlert());
                  break;
                }
                case CALL: {
                  mergeCall(other.getCall());
                  break;
                }
                case MEETING_INVITE: {
                  mergeMeetingInvite(other.getMeetingInvite());
                  break;
                }
                case POLL: {
                  mergePoll(other.getPoll());
                  break;
                }
                case LOTTERY: {
                  mergeLottery(other.getLottery());
                  break;
                }
                case DATA_NOT_SET: {
                  break;
                }
              }
              // Unknown fields from other are combined with this draft's, and the change is then
              // announced once.
              this.mergeUnknownFields(other.unknownFields);
              onChanged();
              return this;
            }

            /**
             * The type has no required fields, so a draft counts as complete at any time.
             */
            public final boolean isInitialized() {
              return true;
            }

            /**
             * Parses a Content from the stream and merges it into this draft. On error, the fields
             * read before the failure are still merged, and then the error is rethrown.
             */
            @Override
            public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
              Content parsedMessage = null;
              try {
                // parsePartialFrom skips the initialization check, which this type never fails
                // anyway.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
              } catch (InvalidProtocolBufferException e) {
                // Recovers the partial object that the stream constructor attached to the
                // exception.
                parsedMessage = (Content) e.getUnfinishedMessage();
                // If the failure came from an IOException, that original exception is rethrown
                // instead of the wrapper.
                throw e.unwrapIOException();
              } finally {
                // Runs before the exception leaves this method, so a cut-off input still updates
                // the draft with every field completed before the break.
                if (parsedMessage != null) {
                  mergeFrom(parsedMessage);
                }
              }
              return this;
            }
            /**
             * Draft copy of the case number. In this builder it can be nonzero while data_ is
             * null, when the active alternative's value lives in its nested builder.
             */
            private int dataCase_ = 0;
            /**
             * Plain-mode slot for the active alternative's value. It is set to null once the
             * matching nested builder takes ownership.
             */
            private Object data_;
            public DataCase
                getDataCase() {
              return DataCase.forNumber(
                  dataCase_);
            }

            /**
             * Unsets whichever alternative is active. Nested builders are left in place but no
             * longer consulted, because every getter checks dataCase_ first.
             */
            public Builder clearData() {
              dataCase_ = 0;
              data_ = null;
              onChanged();
              return this;
            }

            /**
             * Only bit 0x00004000 is used. When set, buttons_ is an ArrayList this builder owns
             * and may edit in place; when clear, the list is shared and must be copied before any
             * change.
             */
            private int bitField0_;

            /**
             * Nested builder for Text, null until getTextBuilder or reflection asks for it. Once
             * created it holds the Text value instead of data_.
             */
            private com.google.protobuf.SingleFieldBuilderV3<
                Text, Text.Builder, TextOrBuilder> textBuilder_;
            @Override
            public boolean hasText() {
              return dataCase_ == 1;
            }
            /**
             * Reads from the nested builder when one exists, otherwise from data_. In both modes a
             * case other than 1 yields the empty Text.
             */
            @Override
            public Text getText() {
              if (textBuilder_ == null) {
                if (dataCase_ == 1) {
                  return (Text) data_;
                }
                return Text.getDefaultInstance();
              } else {
                if (dataCase_ == 1) {
                  return textBuilder_.getMessage();
                }
                return Text.getDefaultInstance();
              }
            }
            /**
             * Replaces the active alternative with value. In plain mode a null value throws
             * NullPointerException before anything changes.
             */
            public Builder setText(Text value) {
              if (textBuilder_ == null) {
                if (value == null) {
                  throw new NullPointerException();
            }
                data_ = value;
                onChanged();
              } else {
                textBuilder_.setMessage(value);
              }
              // The case is switched after the value is stored, so any earlier alternative, say an
              // Image, stops being visible.
              dataCase_ = 1;
              return this;
            }
            /**
             * Builds builderForValue now and stores that snapshot; later edits to builderForValue
             * do not reach this draft.
             */
            public Builder setText(
                Text.Builder builderForValue) {
              if (textBuilder_ == null) {
                data_ = builderForValue.build();
                onChanged();
              } else {
                textBuilder_.setMessage(builderForValue.build());
              }
              dataCase_ = 1;
              return this;
            }
            /**
             * Combines value with the current Text if Text is active, otherwise makes value the
             * Text. For example, with an Image active, mergeText(t) just stores t and switches to
             * case 1; with a Text already active, the fields of t are merged into it.
             */
            public Builder mergeText(Text value) {
              if (textBuilder_ == null) {
                // Because of the identity test, a current value that is the shared empty Text is
                // replaced outright. That gives the same result as merging into an empty message,
                // without building a copy.
                if (dataCase_ == 1 &&
                    data_ != Text.getDefaultInstance()) {
                  data_ = Text.newBuilder((Text) data_)
                      .mergeFrom(value).buildPartial();
                } else {
                  data_ = value;
                }
                onChanged();
              } else {
                // In builder mode the same choice is made: merge into the nested builder's Text,
                // or overwrite it.
                if (dataCase_ == 1) {
                  textBuilder_.mergeFrom(value);
                } else {
                  textBuilder_.setMessage(value);
                }
              }
              dataCase_ = 1;
              return this;
            }
            /**
             * Acts only when Text is active: clearText while a Poll is active leaves the Poll
             * untouched.
             */
            public Builder clearText() {
              if (textBuilder_ == null) {
                if (dataCase_ == 1) {
                  dataCase_ = 0;
                  data_ = null;
                  onChanged();
                }
              } else {
                if (dataCase_ == 1) {
                  dataCase_ = 0;
                  data_ = null;
                }
                // The nested builder is emptied even when another alternative is active, so a
                // later getTextBuilder starts from an empty Text.
                textBuilder_.clear();
              }
              return this;
            }
            /**
             * Returns a live builder for Text and, as a side effect, makes Text the active
             * alternative even if nothing is set on it. Edits to the returned builder appear in
             * this draft's next build.
             */
            public Text.Builder getTextBuilder() {
              return getTextFieldBuilder().getBuilder();
            }
            /**
             * Gives the nested builder's view when one exists for an active Text, otherwise the
             * stored or the empty Text.
             */
            @Override
            public TextOrBuilder getTextOrBuilder() {
              if ((dataCase_ == 1) && (textBuilder_ != null)) {
                return textBuilder_.getMessageOrBuilder();
              } else {
                if (dataCase_ == 1) {
                  return (Text) data_;
                }
                return Text.getDefaultInstance();
              }
            }
            /**
             * Creates the nested builder on first use. It is seeded with the current Text, or with
             * an empty one when another alternative was active, and takes over the value.
             */
            private com.google.protobuf.SingleFieldBuilderV3<
                Text, Text.Builder, TextOrBuilder>
                getTextFieldBuilder() {
              if (textBuilder_ == null) {
                if (!(dataCase_ == 1)) {
                  data_ = Text.getDefaultInstance();
                }
                textBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                    Text, Text.Builder, TextOrBuilder>(
                        (Text) data_,
                        getParentForChildren(),
                        isClean());
                // data_ is cleared because the nested builder now owns the Text; from here on,
                // getters and buildPartial read it from textBuilder_.
                data_ = null;
              }
              // Forces case 1 on every call, which is how getTextBuilder switches alternatives.
              dataCase_ = 1;
              onChanged();;
              return textBuilder_;
            }

            /**
             * Nested builder for Image, created on first use by getImageFieldBuilder. While it is
             * non-null it, not data_, holds the Image value.
             */
            private com.google.protobuf.SingleFieldBuilderV3<
                Image, Image.Builder, ImageOrBuilder> imageBuilder_;
            @Override
            public boolean hasImage() {
              return dataCase_ == 2;
            }
            /**
             * Same two-mode read as getText, with case number 2 and the empty Image as the
             * fallback.
             */
            @Override
            public Image getImage() {
              if (imageBuilder_ == null) {
                if (dataCase_ == 2) {
                  return (Image) data_;
                }
                return Image.getDefaultInstance();
              } else {
                if (dataCase_ == 2) {
                  return imageBuilder_.getMessage();
                }
                return Image.getDefaultInstance();
              }
            }
            /**
             * Makes Image the active alternative; any Text or other payload set before is left out
             * of the next build.
             */
            public Builder setImage(Image value) {
              if (imageBuilder_ == null) {
                if (value == null) {
                  throw new NullPointerException();
            }
                data_ = value;
                onChanged();
              } else {
                imageBuilder_.setMessage(value);
              }
              dataCase_ = 2;
              return this;
            }
            /**
             * Stores a built snapshot of builderForValue, then selects case 2.
             */
            public Builder setImage(
                Image.Builder builderForValue) {
              if (imageBuilder_ == null) {
                data_ = builderForValue.build();
                onChanged();
              } else {
                imageBuilder_.setMessage(builderForValue.build());
              }
              dataCase_ = 2;
              return this;
            }
            /**
             * Merges into an active, non-empty Image, or else installs value as the Image,
             * following the same steps as mergeText with case number 2.
             */
            public Builder mergeImage(Image value) {
              if (imageBuilder_ == null) {
                if (dataCase_ == 2 &&
                    data_ != Image.getDefaultInstance()) {
                  data_ = Image.newBuilder((Image) data_)
                      .mergeFrom(value).buildPartial();
                } else {
                  data_ = value;
                }
                onChanged();
              } else {
                if (dataCase_ == 2) {
                  imageBuilder_.mergeFrom(value);
                } else {
                  imageBuilder_.setMessage(value);
                }
              }
              dataCase_ = 2;
              return this;
            }
            /**
             * Changes the case only if Image is active, but always empties the nested builder when
             * one exists.
             */
            public Builder clearImage() {
              if (imageBuilder_ == null) {
                if (dataCase_ == 2) {
                  dataCase_ = 0;
                  data_ = null;
                  onChanged();
                }
              } else {
                if (dataCase_ == 2) {
                  dataCase_ = 0;
                  data_ = null;
                }
                imageBuilder_.clear();
              }
              return this;
            }
            /**
             * Selects case 2 and returns a builder whose edits appear in the next build.
             */
            public Image.Builder getImageBuilder() {
              return getImageFieldBuilder().getBuilder();
            }
            @Override
            public ImageOrBuilder getImageOrBuilder() {
              if ((dataCase_ == 2) && (imageBuilder_ != null)) {
                return imageBuilder_.getMessageOrBuilder();
              } else {
                if (dataCase_ == 2) {
                  return (Image) data_;
                }
                return Image.getDefaultInstance();
              }
            }
            /**
             * Seeds the nested builder from data_ only when case 2 was already active; otherwise
             * it starts from the empty Image.
             */
            private com.google.protobuf.SingleFieldBuilderV3<
                Image, Image.Builder, ImageOrBuilder>
                getImageFieldBuilder() {
              if (imageBuilder_ == null) {
                if (!(dataCase_ == 2)) {
                  data_ = Image.getDefaultInstance();
                }
                imageBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                    Image, Image.Builder, ImageOrBuilder>(
                        (Image) data_,
                        getParentForChildren(),
                        isClean());
                data_ = null;
              }
              dataCase_ = 2;
              onChanged();;
              return imageBuilder_;
            }

            /**
             * Nested builder for Voice; it stays null while the Voice is kept as a plain value.
             */
            private com.google.protobuf.SingleFieldBuilderV3<
                Voice, Voice.Builder, VoiceOrBuilder> voiceBuilder_;
            @Override
            public boolean hasVoice() {
              return dataCase_ == 3;
            }
            /**
             * Builder mode reads voiceBuilder_.getMessage(); plain mode casts data_. Both fall
             * back to the empty Voice outside case 3.
             */
            @Override
            public Voice getVoice() {
              if (voiceBuilder_ == null) {
                if (dataCase_ == 3) {
                  return (Voice) data_;
                }
                return Voice.getDefaultInstance();
              } else {
                if (dataCase_ == 3) {
                  return voiceBuilder_.getMessage();
                }
                return Voice.getDefaultInstance();
              }
            }
            /**
             * Null values are rejected in plain mode; in builder mode the nested builder receives
             * the value.
             */
            public Builder setVoice(Voice value) {
              if (voiceBuilder_ == null) {
                if (value == null) {
                  throw new NullPointerException();
            }
                data_ = value;
                onChanged();
              } else {
                voiceBuilder_.setMessage(value);
              }
              dataCase_ = 3;
              return this;
            }
            public Builder setVoice(
                Voice.Builder builderForValue) {
              if (voiceBuilder_ == null) {
                data_ = builderForValue.build();
                onChanged();
              } else {
                voiceBuilder_.setMessage(builderForValue.build());
              }
              dataCase_ = 3;
              return this;
            }
            /**
             * Example: a draft holding Voice v1 merged with v2 keeps v1's values where v2 sets
             * nothing and takes the values v2 does set. A draft on any other case just stores v2.
             */
            public Builder mergeVoice(Voice value) {
              if (voiceBuilder_ == null) {
                if (dataCase_ == 3 &&
                    data_ != Voice.getDefaultInstance()) {
                  data_ = Voice.newBuilder((Voice) data_)
                      .mergeFrom(value).buildPartial();
                } else {
                  data_ = value;
                }
                onChanged();
              } else {
                if (dataCase_ == 3) {
                  voiceBuilder_.mergeFrom(value);
                } else {
                  voiceBuilder_.setMessage(value);
                }
              }
              dataCase_ = 3;
              return this;
            }
            /**
             * Clears Voice only while case 3 is active; other alternatives are not touched.
             */
            public Builder clearVoice() {
              if (voiceBuilder_ == null) {
                if (dataCase_ == 3) {
                  dataCase_ = 0;
                  data_ = null;
                  onChanged();
                }
              } else {
                if (dataCase_ == 3) {
                  dataCase_ = 0;
                  data_ = null;
                }
                voiceBuilder_.clear();
              }
              return this;
            }
            /**
             * Asking for this builder selects case 3, replacing any other alternative in the
             * draft.
             */
            public Voice.Builder getVoiceBuilder() {
              return getVoiceFieldBuilder().getBuilder();
            }
            @Override
            public VoiceOrBuilder getVoiceOrBuilder() {
              if ((dataCase_ == 3) && (voiceBuilder_ != null)) {
                return voiceBuilder_.getMessageOrBuilder();
              } else {
                if (dataCase_ == 3) {
                  return (Voice) data_;
                }
                return Voice.getDefaultInstance();
              }
            }
            /**
             * After this runs, data_ is null and dataCase_ is 3, so getVoice reads voiceBuilder_
             * from then on.
             */
            private com.google.protobuf.SingleFieldBuilderV3<
                Voice, Voice.Builder, VoiceOrBuilder>
                getVoiceFieldBuilder() {
              if (voiceBuilder_ == null) {
                if (!(dataCase_ == 3)) {
                  data_ = Voice.getDefaultInstance();
                }
                voiceBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                    Voice, Voice.Builder, VoiceOrBuilder>(
                        (Voice) data_,
                        getParentForChildren(),
                        isClean());
                data_ = null;
              }
              dataCase_ = 3;
              onChanged();;
              return voiceBuilder_;
            }

            /**
             * Nested builder for Audio, which owns the value for case 4 once created.
             */
            private com.google.protobuf.SingleFieldBuilderV3<
                Audio, Audio.Builder, AudioOrBuilder> audioBuilder_;
            @Override
            public boolean hasAudio() {
              return dataCase_ == 4;
            }
            @Override
            public Audio getAudio() {
              if (audioBuilder_ == null) {
                if (dataCase_ == 4) {
                  return (Audio) data_;
                }
                return Audio.getDefaultInstance();
              } else {
                if (dataCase_ == 4) {
                  return audioBuilder_.getMessage();
                }
                return Audio.getDefaultInstance();
              }
            }
            /**
             * Plain mode stores the reference directly, since Audio messages are immutable;
             * builder mode replaces the nested builder's content.
             */
            public Builder setAudio(Audio value) {
              if (audioBuilder_ == null) {
                if (value == null) {
                  throw new NullPointerException();
            }
                data_ = value;
                onChanged();
              } else {
                audioBuilder_.setMessage(value);
              }
              dataCase_ = 4;
              return this;
            }
            /**
             * Builds builderForValue on the spot, so the draft keeps the Audio as it was at this
             * call.
             */
            public Builder setAudio(
                Audio.Builder builderForValue) {
              if (audioBuilder_ == null) {
                data_ = builderForValue.build();
                onChanged();
              } else {
                audioBuilder_.setMessage(builderForValue.build());
              }
              dataCase_ = 4;
              return this;
            }
            /**
             * Merge rule for case 4, with the same shape as mergeText: merge when Audio is active
             * and non-empty, replace otherwise.
             */
            public Builder mergeAudio(Audio value) {
              if (audioBuilder_ == null) {
                if (dataCase_ == 4 &&
                    data_ != Audio.getDefaultInstance()) {
                  data_ = Audio.newBuilder((Audio) data_)
                      .mergeFrom(value).buildPartial();
                } else {
                  data_ = value;
                }
                onChanged();
              } else {
                if (dataCase_ == 4) {
                  audioBuilder_.mergeFrom(value);
                } else {
                  audioBuilder_.setMessage(value);
                }
              }
              dataCase_ = 4;
              return this;
            }
            /**
             * Leaves other alternatives untouched; in plain mode onChanged fires only if an Audio
             * was actually cleared.
             */
            public Builder clearAudio() {
              if (audioBuilder_ == null) {
                if (dataCase_ == 4) {
                  dataCase_ = 0;
                  data_ = null;
                  onChanged();
                }
              } else {
                if (dataCase_ == 4) {
                  dataCase_ = 0;
                  data_ = null;
                }
                audioBuilder_.clear();
              }
              return this;
            }
            /**
             * Switches the draft to case 4 even when the caller only wants to read.
             */
            public Audio.Builder getAudioBuilder() {
              return getAudioFieldBuilder().getBuilder();
            }
            @Override
            public AudioOrBuilder getAudioOrBuilder() {
              if ((dataCase_ == 4) && (audioBuilder_ != null)) {
                return audioBuilder_.getMessageOrBuilder();
              } else {
                if (dataCase_ == 4) {
                  return (Audio) data_;
                }
                return Audio.getDefaultInstance();
              }
            }
            /**
             * Creates the field builder once; later calls only reselect case 4 and return the same
             * builder.
             */
            private com.google.protobuf.SingleFieldBuilderV3<
                Audio, Audio.Builder, AudioOrBuilder>
                getAudioFieldBuilder() {
              if (audioBuilder_ == null) {
                if (!(dataCase_ == 4)) {
                  data_ = Audio.getDefaultInstance();
                }
                audioBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                    Audio, Audio.Builder, AudioOrBuilder>(
                        (Audio) data_,
                        getParentForChildren(),
                        isClean());
                data_ = null;
              }
              dataCase_ = 4;
              onChanged();;
              return audioBuilder_;
            }

            /**
             * Nested builder for Video, which owns the value for case 5 once created.
             */
            private com.google.protobuf.SingleFieldBuilderV3<
                Video, Video.Builder, VideoOrBuilder> videoBuilder_;
            @Override
            public boolean hasVideo() {
              return dataCase_ == 5;
            }
            /**
             * Two-mode read for case 5, returning the empty Video when another alternative is
             * active.
             */
            @Override
            public Video getVideo() {
              if (videoBuilder_ == null) {
                if (dataCase_ == 5) {
                  return (Video) data_;
                }
                return Video.getDefaultInstance();
              } else {
                if (dataCase_ == 5) {
                  return videoBuilder_.getMessage();
                }
                return Video.getDefaultInstance();
              }
            }
            /**
             * Replaces whatever alternative is set with value, as case 5.
             */
            public Builder setVideo(Video value) {
              if (videoBuilder_ == null) {
                if (value == null) {
                  throw new NullPointerException();
            }
                data_ = value;
                onChanged();
              } else {
                videoBuilder_.setMessage(value);
              }
              dataCase_ = 5;
              return this;
            }
            public Builder setVideo(
                Video.Builder builderForValue) {
              if (videoBuilder_ == null) {
                data_ = builderForValue.build();
                onChanged();
              } else {
                videoBuilder_.setMessage(builderForValue.build());
              }
              dataCase_ = 5;
              return this;
            }
            /**
             * An active, non-empty Video is merged with value; an empty or absent one is replaced
             * by it.
             */
            public Builder mergeVideo(Video value) {
              if (videoBuilder_ == null) {
                if (dataCase_ == 5 &&
                    data_ != Video.getDefaultInstance()) {
                  data_ = Video.newBuilder((Video) data_)
                      .mergeFrom(value).buildPartial();
                } else {
                  data_ = value;
                }
                onChanged();
              } else {
                if (dataCase_ == 5) {
                  videoBuilder_.mergeFrom(value);
                } else {
                  videoBuilder_.setMessage(value);
                }
              }
              dataCase_ = 5;
              return this;
            }
            /**
             * Clearing Video while, for example, a File is active changes nothing visible.
             */
            public Builder clearVideo() {
              if (videoBuilder_ == null) {
                if (dataCase_ == 5) {
                  dataCase_ = 0;
                  data_ = null;
                  onChanged();
                }
              } else {
                if (dataCase_ == 5) {
                  dataCase_ = 0;
                  data_ = null;
                }
                videoBuilder_.clear();
              }
              return this;
            }
            /**
             * Returns a live Video builder and selects case 5 as a side effect.
             */
            public Video.Builder getVideoBuilder() {
              return getVideoFieldBuilder().getBuilder();
            }
            @Override
            public VideoOrBuilder getVideoOrBuilder() {
              if ((dataCase_ == 5) && (videoBuilder_ != null)) {
                return videoBuilder_.getMessageOrBuilder();
              } else {
                if (dataCase_ == 5) {
                  return (Video) data_;
                }
                return Video.getDefaultInstance();
              }
            }
            /**
             * Moves the Video from data_ into the new field builder and then sets data_ to null.
             */
            private com.google.protobuf.SingleFieldBuilderV3<
                Video, Video.Builder, VideoOrBuilder>
                getVideoFieldBuilder() {
              if (videoBuilder_ == null) {
                if (!(dataCase_ == 5)) {
                  data_ = Video.getDefaultInstance();
                }
                videoBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                    Video, Video.Builder, VideoOrBuilder>(
                        (Video) data_,
                        getParentForChildren(),
                        isClean());
                data_ = null;
              }
              dataCase_ = 5;
              onChanged();;
              return videoBuilder_;
            }

            /**
             * Nested builder for this package's File message, owning the value for case 6 once
             * created.
             */
            private com.google.protobuf.SingleFieldBuilderV3<
                File, File.Builder, FileOrBuilder> fileBuilder_;
            @Override
            public boolean hasFile() {
              return dataCase_ == 6;
            }
            /**
             * Two-mode read for case 6, with the empty File as the fallback.
             */
            @Override
            public File getFile() {
              if (fileBuilder_ == null) {
                if (dataCase_ == 6) {
                  return (File) data_;
                }
                return File.getDefaultInstance();
              } else {
                if (dataCase_ == 6) {
                  return fileBuilder_.getMessage();
                }
                return File.getDefaultInstance();
              }
            }
            /**
             * Sets the File alternative as case 6; in plain mode a null value throws.
             */
            public Builder setFile(File value) {
              if (fileBuilder_ == null) {
                if (value == null) {
                  throw new NullPointerException();
            }
                data_ = value;
                onChanged();
              } else {
                fileBuilder_.setMessage(value);
              }
              dataCase_ = 6;
              return this;
            }
            public Builder setFile(
                File.Builder builderForValue) {
              if (fileBuilder_ == null) {
                data_ = builderForValue.build();
                onChanged();
              } else {
                fileBuilder_.setMessage(builderForValue.build());
              }
              dataCase_ = 6;
              return this;
            }
            /**
             * Merges into case 6 when it is active and non-empty, otherwise installs value.
             */
            public Builder mergeFile(File value) {
              if (fileBuilder_ == null) {
                if (dataCase_ == 6 &&
                    data_ != File.getDefaultInstance()) {
                  data_ = File.newBuilder((File) data_)
                      .mergeFrom(value).buildPartial();
                } else {
                  data_ = value;
                }
                onChanged();
              } else {
                if (dataCase_ == 6) {
                  fileBuilder_.mergeFrom(value);
                } else {
                  fileBuilder_.setMessage(value);
                }
              }
              dataCase_ = 6;
              return this;
            }
            /**
             * Clears only an active File, then empties the nested builder if there is one.
             */
            public Builder clearFile() {
              if (fileBuilder_ == null) {
                if (dataCase_ == 6) {
                  dataCase_ = 0;
                  data_ = null;
                  onChanged();
                }
              } else {
                if (dataCase_ == 6) {
                  dataCase_ = 0;
                  data_ = null;
                }
                fileBuilder_.clear();
              }
              return this;
            }
            /**
             * Returns a live File builder, selecting case 6 even when no File was set.
             */
            public File.Builder getFileBuilder() {
              return getFileFieldBuilder().getBuilder();
            }
            @Override
            public FileOrBuilder getFileOrBuilder() {
              if ((dataCase_ == 6) && (fileBuilder_ != null)) {
                return fileBuilder_.getMessageOrBuilder();
              } else {
                if (dataCase_ == 6) {
                  return (File) data_;
                }
                return File.getDefaultInstance();
              }
            }
            /**
             * Seeds the field builder with the empty File unless case 6 was already active.
             */
            private com.google.protobuf.SingleFieldBuilderV3<
                File, File.Builder, FileOrBuilder>
                getFileFieldBuilder() {
              if (fileBuilder_ == null) {
                if (!(dataCase_ == 6)) {
                  data_ = File.getDefaultInstance();
                }
                fileBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                    File, File.Builder, FileOrBuilder>(
                        (File) data_,
                        getParentForChildren(),
                        isClean());
                data_ = null;
              }
              dataCase_ = 6;
              onChanged();;
              return fileBuilder_;
            }

            /**
             * Nested builder for Sticker, owning the value for case 7 once created.
             */
            private com.google.protobuf.SingleFieldBuilderV3<
                Sticker, Sticker.Builder, StickerOrBuilder> stickerBuilder_;
            @Override
            public boolean hasSticker() {
              return dataCase_ == 7;
            }
            /**
             * Two-mode read for case 7, returning the empty Sticker otherwise.
             */
            @Override
            public Sticker getSticker() {
              if (stickerBuilder_ == null) {
                if (dataCase_ == 7) {
                  return (Sticker) data_;
                }
                return Sticker.getDefaultInstance();
              } else {
                if (dataCase_ == 7) {
                  return stickerBuilder_.getMessage();
                }
                return Sticker.getDefaultInstance();
              }
            }
            /**
             * Installs value as the active alternative, case 7, dropping any earlier payload.
             */
            public Builder setSticker(Sticker value) {
              if (stickerBuilder_ == null) {
                if (value == null) {
                  throw new NullPointerException();
            }
                data_ = value;
                onChanged();
              } else {
                stickerBuilder_.setMessage(value);
              }
              dataCase_ = 7;
              return this;
            }
            public Builder setSticker(
                Sticker.Builder builderForValue) {
              if (stickerBuilder_ == null) {
                data_ = builderForValue.build();
                onChanged();
              } else {
                stickerBuilder_.setMessage(builderForValue.build());
              }
              dataCase_ = 7;
              return this;
            }
            /**
             * For example, with a Sticker active the fields of value are merged into it; with a
             * Card active the Card is dropped and value becomes the Sticker.
             */
            public Builder mergeSticker(Sticker value) {
              if (stickerBuilder_ == null) {
                if (dataCase_ == 7 &&
                    data_ != Sticker.getDefaultInstance()) {
                  data_ = Sticker.newBuilder((Sticker) data_)
                      .mergeFrom(value).buildPartial();
                } else {
                  data_ = value;
                }
                onChanged();
              } else {
                if (dataCase_ == 7) {
                  stickerBuilder_.mergeFrom(value);
                } else {
                  stickerBuilder_.setMessage(value);
                }
              }
              dataCase_ = 7;
              return this;
            }
            /**
             * Case 7 is unset only when it is the active one; the nested builder is emptied in any
             * case.
             */
            public Builder clearSticker() {
              if (stickerBuilder_ == null) {
                if (dataCase_ == 7) {
                  dataCase_ = 0;
                  data_ = null;
                  onChanged();
                }
              } else {
                if (dataCase_ == 7) {
                  dataCase_ = 0;
                  data_ = null;
                }
                stickerBuilder_.clear();
              }
              return this;
            }
            /**
             * Returns a live Sticker builder and switches the draft to case 7.
             */
            public Sticker.Builder getStickerBuilder() {
              return getStickerFieldBuilder().getBuilder();
            }
            @Override
            public StickerOrBuilder getStickerOrBuilder() {
              if ((dataCase_ == 7) && (stickerBuilder_ != null)) {
                return stickerBuilder_.getMessageOrBuilder();
              } else {
                if (dataCase_ == 7) {
                  return (Sticker) data_;
                }
                return Sticker.getDefaultInstance();
              }
            }
            /**
             * After the switch, data_ is null and stickerBuilder_ holds the Sticker, seeded from
             * the earlier value only if case 7 was active.
             */
            private com.google.protobuf.SingleFieldBuilderV3<
                Sticker, Sticker.Builder, StickerOrBuilder>
                getStickerFieldBuilder() {
              if (stickerBuilder_ == null) {
                if (!(dataCase_ == 7)) {
                  data_ = Sticker.getDefaultInstance();
                }
                stickerBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                    Sticker, Sticker.Builder, StickerOrBuilder>(
                        (Sticker) data_,
                        getParentForChildren(),
                        isClean());
                data_ = null;
              }
              dataCase_ = 7;
              onChanged();;
              return stickerBuilder_;
            }

            /**
             * Nested builder for Card, owning the value for case 8 once created.
             */
            private com.google.protobuf.SingleFieldBuilderV3<
                Card, Card.Builder, CardOrBuilder> cardBuilder_;
            @Override
            public boolean hasCard() {
              return dataCase_ == 8;
            }
            /**
             * Two-mode read for case 8, returning the empty Card otherwise.
             */
            @Override
            public Card getCard() {
              if (cardBuilder_ == null) {
                if (dataCase_ == 8) {
                  return (Card) data_;
                }
                return Card.getDefaultInstance();
              } else {
                if (dataCase_ == 8) {
                  return cardBuilder_.getMessage();
                }
                return Card.getDefaultInstance();
              }
            }
            /**
             * Installs value as case 8; in plain mode a null value throws before the draft
             * changes.
             */
            public Builder setCard(Card value) {
              if (cardBuilder_ == null) {
                if (value == null) {
                  throw new NullPointerException();
            }
                data_ = value;
                onChanged();
              } else {
                cardBuilder_.setMessage(value);
              }
              dataCase_ = 8;
              return this;
            }
            public Builder setCard(
                Card.Builder builderForValue) {
              if (cardBuilder_ == null) {
                data_ = builderForValue.build();
                onChanged();
              } else {
                cardBuilder_.setMessage(builderForValue.build());
              }
              dataCase_ = 8;
              return this;
            }
            /**
             * Merges into an active, non-empty Card, or otherwise stores value as the Card.
             */
            public Builder mergeCard(Card value) {
              if (cardBuilder_ == null) {
                if (dataCase_ == 8 &&
                    data_ != Card.getDefaultInstance()) {
                  data_ = Card.newBuilder((Card) data_)
                      .mergeFrom(value).buildPartial();
                } else {
                  data_ = value;
                }
                onChanged();
              } else {
                if (dataCase_ == 8) {
                  cardBuilder_.mergeFrom(value);
                } else {
                  cardBuilder_.setMessage(value);
                }
              }
              dataCase_ = 8;
              return this;
            }
            /**
             * Clears only an active Card; other alternatives remain.
             */
            public Builder clearCard() {
              if (cardBuilder_ == null) {
                if (dataCase_ == 8) {
                  dataCase_ = 0;
                  data_ = null;
                  onChanged();
                }
              } else {
                if (dataCase_ == 8) {
                  dataCase_ = 0;
                  data_ = null;
                }
                cardBuilder_.clear();
              }
              return this;
            }
            /**
             * Returns a live Card builder and makes case 8 active.
             */
            public Card.Builder getCardBuilder() {
              return getCardFieldBuilder().getBuilder();
            }
            @Override
            public CardOrBuilder getCardOrBuilder() {
              if ((dataCase_ == 8) && (cardBuilder_ != null)) {
                return cardBuilder_.getMessageOrBuilder();
              } else {
                if (dataCase_ == 8) {
                  return (Card) data_;
                }
                return Card.getDefaultInstance();
              }
            }
            /**
             * Creates cardBuilder_ once, seeded with the current Card or the empty one, and hands
             * ownership of the value to it.
             */
            private com.google.protobuf.SingleFieldBuilderV3<
                Card, Card.Builder, CardOrBuilder>
                getCardFieldBuilder() {
              if (cardBuilder_ == null) {
                if (!(dataCase_ == 8)) {
                  data_ = Card.getDefaultInstance();
                }
                cardBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                    Card, Card.Builder, CardOrBuilder>(
                        (Card) data_,
                        getParentForChildren(),
                        isClean());
                data_ = null;
              }
              dataCase_ = 8;
              onChanged();;
              return cardBuilder_;
            }

            /**
             * Nested builder for Location, owning the value for case 9 once created.
             */
            private com.google.protobuf.SingleFieldBuilderV3<
                Location, Location.Builder, LocationOrBuilder> locationBuilder_;
            @Override
            public boolean hasLocation() {
              return dataCase_ == 9;
            }
            /**
             * Two-mode read for case 9, returning the empty Location otherwise.
             */
            @Override
            public Location getLocation() {
              if (locationBuilder_ == null) {
                if (dataCase_ == 9) {
                  return (Location) data_;
                }
                return Location.getDefaultInstance();
              } else {
                if (dataCase_ == 9) {
                  return locationBuilder_.getMessage();
                }
                return Location.getDefaultInstance();
              }
            }
            /**
             * Installs value as case 9, replacing any other alternative.
             */
            public Builder setLocation(Location value) {
              if (locationBuilder_ == null) {
                if (value == null) {
                  throw new NullPointerException();
            }
                data_ = value;
                onChanged();
              } else {
                locationBuilder_.setMessage(value);
              }
              dataCase_ = 9;
              return this;
            }
            public Builder setLocation(
                Location.Builder builderForValue) {
              if (locationBuilder_ == null) {
                data_ = builderForValue.build();
                onChanged();
              } else {
                locationBuilder_.setMessage(builderForValue.build());
              }
              dataCase_ = 9;
              return this;
            }
            /**
             * Merges into an active, non-empty Location, or otherwise stores value as the
             * Location.
             */
            public Builder mergeLocation(Location value) {
              if (locationBuilder_ == null) {
                if (dataCase_ == 9 &&
                    data_ != Location.getDefaultInstance()) {
                  data_ = Location.newBuilder((Location) data_)
                      .mergeFrom(value).buildPartial();
                } else {
                  data_ = value;
                }
                onChanged();
              } else {
                if (dataCase_ == 9) {
                  locationBuilder_.mergeFrom(value);
                } else {
                  locationBuilder_.setMessage(value);
                }
              }
              dataCase_ = 9;
              return this;
            }
            /**
             * Clears only an active Location, then empties locationBuilder_ if present.
             */
            public Builder clearLocation() {
              if (locationBuilder_ == null) {
                if (dataCase_ == 9) {
                  dataCase_ = 0;
                  data_ = null;
                  onChanged();
                }
              } else {
                if (dataCase_ == 9) {
                  dataCase_ = 0;
                  data_ = null;
                }
                locationBuilder_.clear();
              }
              return this;
            }
            /**
             * Returns a live Location builder and selects case 9.
             */
            public Location.Builder getLocationBuilder() {
              return getLocationFieldBuilder().getBuilder();
            }
            @Override
            public LocationOrBuilder getLocationOrBuilder() {
              if ((dataCase_ == 9) && (locationBuilder_ != null)) {
                return locationBuilder_.getMessageOrBuilder();
              } else {
                if (dataCase_ == 9) {
                  return (Location) data_;
                }
                return Location.getDefaultInstance();
              }
            }
            /**
             * Creates locationBuilder_ on first use and sets data_ to null, since the builder now
             * owns the value.
             */
            private com.google.protobuf.SingleFieldBuilderV3<
                Location, Location.Builder, LocationOrBuilder>
                getLocationFieldBuilder() {
              if (locationBuilder_ == null) {
                if (!(dataCase_ == 9)) {
                  data_ = Location.getDefaultInstance();
                }
                locationBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                    Location, Location.Builder, LocationOrBuilder>(
                        (Location) data_,
                        getParentForChildren(),
                        isClean());
                data_ = null;
              }
              dataCase_ = 9;
              onChanged();;
              return locationBuilder_;
            }

            /**
             * Nested builder for SystemAlert, owning the value for case 10 once created.
             */
            private com.google.protobuf.SingleFieldBuilderV3<
                SystemAlert, SystemAlert.Builder, SystemAlertOrBuilder> systemAlertBuilder_;
            @Override
            public boolean hasSystemAlert() {
              return dataCase_ == 10;
            }
            /**
             * Two-mode read for case 10, returning the empty SystemAlert otherwise.
             */
            @Override
            public SystemAlert getSystemAlert() {
              if (systemAlertBuilder_ == null) {
                if (dataCase_ == 10) {
                  return (SystemAlert) data_;
                }
                return SystemAlert.getDefaultInstance();
              } else {
                if (dataCase_ == 10) {
                  return systemAlertBuilder_.getMessage();
                }
                return SystemAlert.getDefaultInstance();
              }
            }
            /**
             * Installs value as case 10, replacing any other alternative.
             */
            public Builder setSystemAlert(SystemAlert value) {
              if (systemAlertBuilder_ == null) {
                if (value == null) {
                  throw new NullPointerException();
            }
                data_ = value;
                onChanged();
              } else {
                systemAlertBuilder_.setMessage(value);
              }
              dataCase_ = 10;
              return this;
            }
            public Builder setSystemAlert(
                SystemAlert.Builder builderForValue) {
              if (systemAlertBuilder_ == null) {
                data_ = builderForValue.build();
                onChanged();
              } else {
                systemAlertBuilder_.setMessage(builderForValue.build());
              }
              dataCase_ = 10;
              return this;
            }
            /**
             * Merges into an active, non-empty SystemAlert, or otherwise stores value as the
             * SystemAlert.
             */
            public Builder mergeSystemAlert(SystemAlert value) {
              if (systemAlertBuilder_ == null) {
                if (dataCase_ == 10 &&
                    data_ != SystemAlert.getDefaultInstance()) {
                  data_ = SystemAlert.newBuilder((SystemAlert) data_)
                      .mergeFrom(value).buildPartial();
                } else {
                  data_ = value;
                }
                onChanged();
              } else {
                if (dataCase_ == 10) {
                  systemAlertBuilder_.mergeFrom(value);
                } else {
                  systemAlertBuilder_.setMessage(value);
                }
              }
              dataCase_ = 10;
              return this;
            }
            /**
             * Clears only an active SystemAlert; the nested builder is emptied regardless.
             */
            public Builder clearSystemAlert() {
              if (systemAlertBuilder_ == null) {
                if (dataCase_ == 10) {
                  dataCase_ = 0;
                  data_ = null;
                  onChanged();
                }
              } else {
                if (dataCase_ == 10) {
                  dataCase_ = 0;
                  data_ = null;
                }
                systemAlertBuilder_.clear();
              }
              return this;
            }
            /**
             * Returns a live SystemAlert builder and selects case 10.
             */
            public SystemAlert.Builder getSystemAlertBuilder() {
              return getSystemAlertFieldBuilder().getBuilder();
            }
            @Override
            public SystemAlertOrBuilder getSystemAlertOrBuilder() {
              if ((dataCase_ == 10) && (systemAlertBuilder_ != null)) {
                return systemAlertBuilder_.getMessageOrBuilder();
              } else {
                if (dataCase_ == 10) {
                  return (SystemAlert) data_;
                }
                return SystemAlert.getDefaultInstance();
              }
            }
            /**
             * Creates systemAlertBuilder_ once and reselects case 10 on every call.
             */
            private com.google.protobuf.SingleFieldBuilderV3<
                SystemAlert, SystemAlert.Builder, SystemAlertOrBuilder>
                getSystemAlertFieldBuilder() {
              if (systemAlertBuilder_ == null) {
                if (!(dataCase_ == 10)) {
                  data_ = SystemAlert.getDefaultInstance();
                }
                systemAlertBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                    SystemAlert, SystemAlert.Builder, SystemAlertOrBuilder>(
                        (SystemAlert) data_,
                        getParentForChildren(),
                        isClean());
                data_ = null;
              }
              dataCase_ = 10;
              onChanged();;
              return systemAlertBuilder_;
            }

            /**
             * Nested builder for Call, owning the value for case 11 once created.
             */
            private com.google.protobuf.SingleFieldBuilderV3<
                Call, Call.Builder, CallOrBuilder> callBuilder_;
            @Override
            public boolean hasCall() {
              return dataCase_ == 11;
            }
            /**
             * Two-mode read for case 11, returning the empty Call otherwise.
             */
            @Override
            public Call getCall() {
              if (callBuilder_ == null) {
                if (dataCase_ == 11) {
                  return (Call) data_;
                }
                return Call.getDefaultInstance();
              } else {
                if (dataCase_ == 11) {
                  return callBuilder_.getMessage();
                }
                return Call.getDefaultInstance();
              }
            }
            /**
             * Installs value as case 11, replacing any other alternative.
             */
            public Builder setCall(Call value) {
              if (callBuilder_ == null) {
                if (value == null) {
                  throw new NullPointerException();
            }
                data_ = value;
                onChanged();
              } else {
                callBuilder_.setMessage(value);
              }
              dataCase_ = 11;
              return this;
            }
            public Builder setCall(
                Call.Builder builderForValue) {
              if (callBuilder_ == null) {
                data_ = builderForValue.build();
                onChanged();
              } else {
                callBuilder_.setMessage(builderForValue.build());
              }
              dataCase_ = 11;
              return this;
            }
            /**
             * Merges into an active, non-empty Call, or otherwise stores value as the Call.
             */
            public Builder mergeCall(Call value) {
              if (callBuilder_ == null) {
                if (dataCase_ == 11 &&
                    data_ != Call.getDefaultInstance()) {
                  data_ = Call.newBuilder((Call) data_)
                      .mergeFrom(value).buildPartial();
                } else {
                  data_ = value;
                }
                onChanged();
              } else {
                if (dataCase_ == 11) {
                  callBuilder_.mergeFrom(value);
                } else {
                  callBuilder_.setMessage(value);
                }
              }
              dataCase_ = 11;
              return this;
            }
            /**
             * Clears only an active Call.
             */
            public Builder clearCall() {
              if (callBuilder_ == null) {
                if (dataCase_ == 11) {
                  dataCase_ = 0;
                  data_ = null;
                  onChanged();
                }
              } else {
                if (dataCase_ == 11) {
                  dataCase_ = 0;
                  data_ = null;
                }
                callBuilder_.clear();
              }
              return this;
            }
            /**
             * Returns a live Call builder and selects case 11.
             */
            public Call.Builder getCallBuilder() {
              return getCallFieldBuilder().getBuilder();
            }
            @Override
            public CallOrBuilder getCallOrBuilder() {
              if ((dataCase_ == 11) && (callBuilder_ != null)) {
                return callBuilder_.getMessageOrBuilder();
              } else {
                if (dataCase_ == 11) {
                  return (Call) data_;
                }
                return Call.getDefaultInstance();
              }
            }
            /**
             * Creates callBuilder_ on first use, seeded with the current Call or the empty one,
             * and sets data_ to null.
             */
            private com.google.protobuf.SingleFieldBuilderV3<
                Call, Call.Builder, CallOrBuilder>
                getCallFieldBuilder() {
              if (callBuilder_ == null) {
                if (!(dataCase_ == 11)) {
                  data_ = Call.getDefaultInstance();
                }
                callBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                    Call, Call.Builder, CallOrBuilder>(
                        (Call) data_,
                        getParentForChildren(),
                        isClean());
                data_ = null;
              }
              dataCase_ = 11;
              onChanged();;
              return callBuilder_;
            }

            /**
             * Nested builder for MeetingInvite, owning the value for case 12 once created.
             */
            private com.google.protobuf.SingleFieldBuilderV3<
                MeetingInvite, MeetingInvite.Builder, MeetingInviteOrBuilder> meetingInviteBuilder_;
            @Override
            public boolean hasMeetingInvite() {
              return dataCase_ == 12;
            }
            /**
             * Two-mode read for case 12, returning the empty MeetingInvite otherwise.
             */
            @Override
            public MeetingInvite getMeetingInvite() {
              if (meetingInviteBuilder_ == null) {
                if (dataCase_ == 12) {
                  return (MeetingInvite) data_;
                }
                return MeetingInvite.getDefaultInstance();
              } else {
                if (dataCase_ == 12) {
                  return meetingInviteBuilder_.getMessage();
                }
                return MeetingInvite.getDefaultInstance();
              }
            }
            /**
             * Installs value as case 12, replacing any other alternative.
             */
            public Builder setMeetingInvite(MeetingInvite value) {
              if (meetingInviteBuilder_ == null) {
                if (value == null) {
                  throw new NullPointerException();
            }
                data_ = value;
                onChanged();
              } else {
                meetingInviteBuilder_.setMessage(value);
              }
              dataCase_ = 12;
              return this;
            }
            public Builder setMeetingInvite(
                MeetingInvite.Builder builderForValue) {
              if (meetingInviteBuilder_ == null) {
                data_ = builderForValue.build();
                onChanged();
              } else {
                meetingInviteBuilder_.setMessage(builderForValue.build());
              }
              dataCase_ = 12;
              return this;
            }
            /**
             * Merges into an active, non-empty MeetingInvite, or otherwise stores value as the
             * MeetingInvite.
             */
            public Builder mergeMeetingInvite(MeetingInvite value) {
              if (meetingInviteBuilder_ == null) {
                if (dataCase_ == 12 &&
                    data_ != MeetingInvite.getDefaultInstance()) {
                  data_ = MeetingInvite.newBuilder((MeetingInvite) data_)
                      .mergeFrom(value).buildPartial();
                } else {
                  data_ = value;
                }
                onChanged();
              } else {
                if (dataCase_ == 12) {
                  meetingInviteBuilder_.mergeFrom(value);
                } else {
                  meetingInviteBuilder_.setMessage(value);
                }
              }
              dataCase_ = 12;
              return this;
            }
            /**
             * Clears only an active MeetingInvite.
             */
            public Builder clearMeetingInvite() {
              if (meetingInviteBuilder_ == null) {
                if (dataCase_ == 12) {
                  dataCase_ = 0;
                  data_ = null;
                  onChanged();
                }
              } else {
                if (dataCase_ == 12) {
                  dataCase_ = 0;
                  data_ = null;
                }
                meetingInviteBuilder_.clear();
              }
              return this;
            }
            /**
             * Returns a live MeetingInvite builder and selects case 12.
             */
            public MeetingInvite.Builder getMeetingInviteBuilder() {
              return getMeetingInviteFieldBuilder().getBuilder();
            }
            @Override
            public MeetingInviteOrBuilder getMeetingInviteOrBuilder() {
              if ((dataCase_ == 12) && (meetingInviteBuilder_ != null)) {
                return meetingInviteBuilder_.getMessageOrBuilder();
              } else {
                if (dataCase_ == 12) {
                  return (MeetingInvite) data_;
                }
                return MeetingInvite.getDefaultInstance();
              }
            }
            /**
             * Creates meetingInviteBuilder_ once and hands the value over to it.
             */
            private com.google.protobuf.SingleFieldBuilderV3<
                MeetingInvite, MeetingInvite.Builder, MeetingInviteOrBuilder>
                getMeetingInviteFieldBuilder() {
              if (meetingInviteBuilder_ == null) {
                if (!(dataCase_ == 12)) {
                  data_ = MeetingInvite.getDefaultInstance();
                }
                meetingInviteBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                    MeetingInvite, MeetingInvite.Builder, MeetingInviteOrBuilder>(
                        (MeetingInvite) data_,
                        getParentForChildren(),
                        isClean());
                data_ = null;
              }
              dataCase_ = 12;
              onChanged();;
              return meetingInviteBuilder_;
            }

            /**
             * Nested builder for Poll, owning the value for case 13 once created.
             */
            private com.google.protobuf.SingleFieldBuilderV3<
                Poll, Poll.Builder, PollOrBuilder> pollBuilder_;
            @Override
            public boolean hasPoll() {
              return dataCase_ == 13;
            }
            /**
             * Two-mode read for case 13, returning the empty Poll otherwise.
             */
            @Override
            public Poll getPoll() {
              if (pollBuilder_ == null) {
                if (dataCase_ == 13) {
                  return (Poll) data_;
                }
                return Poll.getDefaultInstance();
              } else {
                if (dataCase_ == 13) {
                  return pollBuilder_.getMessage();
                }
                return Poll.getDefaultInstance();
              }
            }
            /**
             * Installs value as case 13, replacing any other alternative.
             */
            public Builder setPoll(Poll value) {
              if (pollBuilder_ == null) {
                if (value == null) {
                  throw new NullPointerException();
            }
                data_ = value;
                onChanged();
              } else {
                pollBuilder_.setMessage(value);
              }
              dataCase_ = 13;
              return this;
            }
            public Builder setPoll(
                Poll.Builder builderForValue) {
              if (pollBuilder_ == null) {
                data_ = builderForValue.build();
                onChanged();
              } else {
                pollBuilder_.setMessage(builderForValue.build());
              }
              dataCase_ = 13;
              return this;
            }
            /**
             * Merges into an active, non-empty Poll, or otherwise stores value as the Poll.
             */
            public Builder mergePoll(Poll value) {
              if (pollBuilder_ == null) {
                if (dataCase_ == 13 &&
                    data_ != Poll.getDefaultInstance()) {
                  data_ = Poll.newBuilder((Poll) data_)
                      .mergeFrom(value).buildPartial();
                } else {
                  data_ = value;
                }
                onChanged();
              } else {
                if (dataCase_ == 13) {
                  pollBuilder_.mergeFrom(value);
                } else {
                  pollBuilder_.setMessage(value);
                }
              }
              dataCase_ = 13;
              return this;
            }
            /**
             * Clears only an active Poll.
             */
            public Builder clearPoll() {
              if (pollBuilder_ == null) {
                if (dataCase_ == 13) {
                  dataCase_ = 0;
                  data_ = null;
                  onChanged();
                }
              } else {
                if (dataCase_ == 13) {
                  dataCase_ = 0;
                  data_ = null;
                }
                pollBuilder_.clear();
              }
              return this;
            }
            /**
             * Returns a live Poll builder and selects case 13.
             */
            public Poll.Builder getPollBuilder() {
              return getPollFieldBuilder().getBuilder();
            }
            @Override
            public PollOrBuilder getPollOrBuilder() {
              if ((dataCase_ == 13) && (pollBuilder_ != null)) {
                return pollBuilder_.getMessageOrBuilder();
              } else {
                if (dataCase_ == 13) {
                  return (Poll) data_;
                }
                return Poll.getDefaultInstance();
              }
            }
            /**
             * Creates pollBuilder_ on first use and moves the Poll out of data_.
             */
            private com.google.protobuf.SingleFieldBuilderV3<
                Poll, Poll.Builder, PollOrBuilder>
                getPollFieldBuilder() {
              if (pollBuilder_ == null) {
                if (!(dataCase_ == 13)) {
                  data_ = Poll.getDefaultInstance();
                }
                pollBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                    Poll, Poll.Builder, PollOrBuilder>(
                        (Poll) data_,
                        getParentForChildren(),
                        isClean());
                data_ = null;
              }
              dataCase_ = 13;
              onChanged();;
              return pollBuilder_;
            }

            /**
             * Nested builder for Lottery, owning the value for case 14 once created.
             */
            private com.google.protobuf.SingleFieldBuilderV3<
                Lottery, Lottery.Builder, LotteryOrBuilder> lotteryBuilder_;
            @Override
            public boolean hasLottery() {
              return dataCase_ == 14;
            }
            /**
             * Two-mode read for case 14, returning the empty Lottery otherwise.
             */
            @Override
            public Lottery getLottery() {
              if (lotteryBuilder_ == null) {
                if (dataCase_ == 14) {
                  return (Lottery) data_;
                }
                return Lottery.getDefaultInstance();
              } else {
                if (dataCase_ == 14) {
                  return lotteryBuilder_.getMessage();
                }
                return Lottery.getDefaultInstance();
              }
            }
            /**
             * Installs value as case 14, replacing any other alternative.
             */
            public Builder setLottery(Lottery value) {
              if (lotteryBuilder_ == null) {
                if (value == null) {
                  throw new NullPointerException();
            }
                data_ = value;
                onChanged();
              } else {
                lotteryBuilder_.setMessage(value);
              }
              dataCase_ = 14;
              return this;
            }
            public Builder setLottery(
                Lottery.Builder builderForValue) {
              if (lotteryBuilder_ == null) {
                data_ = builderForValue.build();
                onChanged();
              } else {
                lotteryBuilder_.setMessage(builderForValue.build());
              }
              dataCase_ = 14;
              return this;
            }
            /**
             * Merges into an active, non-empty Lottery, or otherwise stores value as the Lottery.
             */
            public Builder mergeLottery(Lottery value) {
              if (lotteryBuilder_ == null) {
                if (dataCase_ == 14 &&
                    data_ != Lottery.getDefaultInstance()) {
                  data_ = Lottery.newBuilder((Lottery) data_)
                      .mergeFrom(value).buildPartial();
                } else {
                  data_ = value;
                }
                onChanged();
              } else {
                if (dataCase_ == 14) {
                  lotteryBuilder_.mergeFrom(value);
                } else {
                  lotteryBuilder_.setMessage(value);
                }
              }
              dataCase_ = 14;
              return this;
            }
            /**
             * Clears only an active Lottery.
             */
            public Builder clearLottery() {
              if (lotteryBuilder_ == null) {
                if (dataCase_ == 14) {
                  dataCase_ = 0;
                  data_ = null;
                  onChanged();
                }
              } else {
                if (dataCase_ == 14) {
                  dataCase_ = 0;
                  data_ = null;
                }
                lotteryBuilder_.clear();
              }
              return this;
            }
            /**
             * Returns a live Lottery builder and selects case 14.
             */
            public Lottery.Builder getLotteryBuilder() {
              return getLotteryFieldBuilder().getBuilder();
            }
            @Override
            public LotteryOrBuilder getLotteryOrBuilder() {
              if ((dataCase_ == 14) && (lotteryBuilder_ != null)) {
                return lotteryBuilder_.getMessageOrBuilder();
              } else {
                if (dataCase_ == 14) {
                  return (Lottery) data_;
                }
                return Lottery.getDefaultInstance();
              }
            }
            /**
             * Creates lotteryBuilder_ once; later calls only reselect case 14.
             */
            private com.google.protobuf.SingleFieldBuilderV3<
                Lottery, Lottery.Builder, LotteryOrBuilder>
                getLotteryFieldBuilder() {
              if (lotteryBuilder_ == null) {
                if (!(dataCase_ == 14)) {
                  data_ = Lottery.getDefaultInstance();
                }
                lotteryBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                    Lottery, Lottery.Builder, LotteryOrBuilder>(
                        (Lottery) data_,
                        getParentForChildren(),
                        isClean());
                data_ = null;
              }
              dataCase_ = 14;
              onChanged();;
              return lotteryBuilder_;
            }

            /**
             * Starts as the shared empty list, not owned, so a builder that never adds rows
             * allocates nothing.
             */
            private java.util.List<InlineKeyboardButtonRow> buttons_ =
              java.util.Collections.emptyList();
            /**
             * Copy-on-write: a shared list is copied into an owned ArrayList before the first
             * edit, and the bit then marks it as owned, so later edits skip the copy.
             */
            private void ensureButtonsIsMutable() {
              if (!((bitField0_ & 0x00004000) != 0)) {
                buttons_ = new java.util.ArrayList<InlineKeyboardButtonRow>(buttons_);
                bitField0_ |= 0x00004000;
               }
            }

            /**
             * Field builder for the rows, null while the rows are kept as a plain list. Once
             * created it replaces buttons_ for good.
             */
            private com.google.protobuf.RepeatedFieldBuilderV3<
                InlineKeyboardButtonRow, InlineKeyboardButtonRow.Builder, InlineKeyboardButtonRowOrBuilder> buttonsBuilder_;

            /**
             * Read-only view in list mode, so callers cannot bypass the copy-on-write step.
             */
            public java.util.List<InlineKeyboardButtonRow> getButtonsList() {
              if (buttonsBuilder_ == null) {
                return java.util.Collections.unmodifiableList(buttons_);
              } else {
                return buttonsBuilder_.getMessageList();
              }
            }
            /**
             * Counts from whichever store is active.
             */
            public int getButtonsCount() {
              if (buttonsBuilder_ == null) {
                return buttons_.size();
              } else {
                return buttonsBuilder_.getCount();
              }
            }
            /**
             * The index must be between 0 and the count − 1 in either mode.
             */
            public InlineKeyboardButtonRow getButtons(int index) {
              if (buttonsBuilder_ == null) {
                return buttons_.get(index);
              } else {
                return buttonsBuilder_.getMessage(index);
              }
            }
            /**
             * Replaces the row at index, which must lie between 0 and the count − 1. In plain mode
             * a null value throws before the list is copied.
             */
            public Builder setButtons(
                int index, InlineKeyboardButtonRow value) {
              if (buttonsBuilder_ == null) {
                if (value == null) {
                  throw new NullPointerException();
                }
                ensureButtonsIsMutable();
                buttons_.set(index, value);
                onChanged();
              } else {
                buttonsBuilder_.setMessage(index, value);
              }
              return this;
            }
            /**
             * Builds builderForValue at once; the stored row does not follow later edits to it.
             */
            public Builder setButtons(
                int index, InlineKeyboardButtonRow.Builder builderForValue) {
              if (buttonsBuilder_ == null) {
                ensureButtonsIsMutable();
                buttons_.set(index, builderForValue.build());
                onChanged();
              } else {
                buttonsBuilder_.setMessage(index, builderForValue.build());
              }
              return this;
            }
            /**
             * Appends one row at the end; null is rejected in plain mode.
             */
            public Builder addButtons(InlineKeyboardButtonRow value) {
              if (buttonsBuilder_ == null) {
                if (value == null) {
                  throw new NullPointerException();
                }
                ensureButtonsIsMutable();
                buttons_.add(value);
                onChanged();
              } else {
                buttonsBuilder_.addMessage(value);
              }
              return this;
            }
            /**
             * Inserts at index and shifts later rows right: inserting C at 1 into [A, B] gives [A,
             * C, B]. The index may equal the count, which appends.
             */
            public Builder addButtons(
                int index, InlineKeyboardButtonRow value) {
              if (buttonsBuilder_ == null) {
                if (value == null) {
                  throw new NullPointerException();
                }
                ensureButtonsIsMutable();
                buttons_.add(index, value);
                onChanged();
              } else {
                buttonsBuilder_.addMessage(index, value);
              }
              return this;
            }
            /**
             * Appends a snapshot built from builderForValue.
             */
            public Builder addButtons(
                InlineKeyboardButtonRow.Builder builderForValue) {
              if (buttonsBuilder_ == null) {
                ensureButtonsIsMutable();
                buttons_.add(builderForValue.build());
                onChanged();
              } else {
                buttonsBuilder_.addMessage(builderForValue.build());
              }
              return this;
            }
            /**
             * Inserts a snapshot built from builderForValue at index, shifting later rows right.
             */
            public Builder addButtons(
                int index, InlineKeyboardButtonRow.Builder builderForValue) {
              if (buttonsBuilder_ == null) {
                ensureButtonsIsMutable();
                buttons_.add(index, builderForValue.build());
                onChanged();
              } else {
                buttonsBuilder_.addMessage(index, builderForValue.build());
              }
              return this;
            }
            /**
             * Appends every element of values in iteration order, after making the list owned.
             */
            public Builder addAllButtons(
                Iterable<? extends InlineKeyboardButtonRow> values) {
              if (buttonsBuilder_ == null) {
                ensureButtonsIsMutable();
                com.google.protobuf.AbstractMessageLite.Builder.addAll(
                    values, buttons_);
                onChanged();
              } else {
                buttonsBuilder_.addAllMessages(values);
              }
              return this;
            }
            /**
             * Plain mode goes back to the shared empty list and drops ownership, rather than
             * emptying a list that a built message may hold.
             */
            public Builder clearButtons() {
              if (buttonsBuilder_ == null) {
                buttons_ = java.util.Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00004000);
                onChanged();
              } else {
                buttonsBuilder_.clear();
              }
              return this;
            }
            /**
             * Removes the row at index and shifts later rows left; an index outside the list
             * throws.
             */
            public Builder removeButtons(int index) {
              if (buttonsBuilder_ == null) {
                ensureButtonsIsMutable();
                buttons_.remove(index);
                onChanged();
              } else {
                buttonsBuilder_.remove(index);
              }
              return this;
            }
            /**
             * Moves the rows into builder mode for good and returns a live builder for the row at
             * index.
             */
            public InlineKeyboardButtonRow.Builder getButtonsBuilder(
                int index) {
              return getButtonsFieldBuilder().getBuilder(index);
            }
            /**
             * Plain mode returns the stored row itself, since rows are immutable messages.
             */
            public InlineKeyboardButtonRowOrBuilder getButtonsOrBuilder(
                int index) {
              if (buttonsBuilder_ == null) {
                return buttons_.get(index);  } else {
                return buttonsBuilder_.getMessageOrBuilder(index);
              }
            }
            /**
             * Read-only view in either mode.
             */
            public java.util.List<? extends InlineKeyboardButtonRowOrBuilder>
                 getButtonsOrBuilderList() {
              if (buttonsBuilder_ != null) {
                return buttonsBuilder_.getMessageOrBuilderList();
              } else {
                return java.util.Collections.unmodifiableList(buttons_);
              }
            }
            /**
             * Appends an empty row and returns its builder; whatever is set on it appears in the
             * next build.
             */
            public InlineKeyboardButtonRow.Builder addButtonsBuilder() {
              return getButtonsFieldBuilder().addBuilder(
                  InlineKeyboardButtonRow.getDefaultInstance());
            }
            /**
             * Same as addButtonsBuilder(), but inserts the empty row at index.
             */
            public InlineKeyboardButtonRow.Builder addButtonsBuilder(
                int index) {
              return getButtonsFieldBuilder().addBuilder(
                  index, InlineKeyboardButtonRow.getDefaultInstance());
            }
            /**
             * Live builders for all rows, switching to builder mode if needed.
             */
            public java.util.List<InlineKeyboardButtonRow.Builder>
                 getButtonsBuilderList() {
              return getButtonsFieldBuilder().getBuilderList();
            }
            /**
             * On first use, moves the rows into a RepeatedFieldBuilderV3 and tells it whether the
             * list is owned, so it knows whether it may edit in place or must copy first. buttons_
             * is then null, and every buttons method uses the field builder.
             */
            private com.google.protobuf.RepeatedFieldBuilderV3<
                InlineKeyboardButtonRow, InlineKeyboardButtonRow.Builder, InlineKeyboardButtonRowOrBuilder>
                getButtonsFieldBuilder() {
              if (buttonsBuilder_ == null) {
                buttonsBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
                    InlineKeyboardButtonRow, InlineKeyboardButtonRow.Builder, InlineKeyboardButtonRowOrBuilder>(
                        buttons_,
                        ((bitField0_ & 0x00004000) != 0),
                        getParentForChildren(),
                        isClean());
                buttons_ = null;
              }
              return buttonsBuilder_;
            }
            /**
             * Replaces the unknown fields using the superclass's proto3 rules.
             */
            @Override
            public final Builder setUnknownFields(
                final com.google.protobuf.UnknownFieldSet unknownFields) {
              return super.setUnknownFieldsProto3(unknownFields);
            }

            /**
             * Combines incoming unknown fields with those already held.
             */
            @Override
            public final Builder mergeUnknownFields(
                final com.google.protobuf.UnknownFieldSet unknownFields) {
              return super.mergeUnknownFields(unknownFields);
            }
          }

          /**
           * Single empty instance shared by all callers: no rows, no alternative, no unknown
           * fields. Builder.mergeFrom and toBuilder compare against it by identity.
           */
          private static final Content DEFAULT_INSTANCE;
          static {
            DEFAULT_INSTANCE = new Content();
          }

          /**
           * Returns the same object on every call.
           */
          public static Content getDefaultInstance() {
            return DEFAULT_INSTANCE;
          }

          /**
           * Stateless parser shared by every parseFrom method and by Builder.mergeFrom.
           */
          private static final Parser<Content>
              PARSER = new AbstractParser<Content>() {
            @Override
            public Content parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
              // Each parse builds a new Content straight from the stream, without going through a
              // Builder.
              return new Content(input, extensionRegistry);
            }
          };

          public static Parser<Content> parser() {
            return PARSER;
          }

          /**
           * Instance-level access to the same PARSER, for code that handles messages without
           * knowing their type.
           */
          @Override
          public Parser<Content> getParserForType() {
            return PARSER;
          }

          /**
           * Same object as getDefaultInstance(), reached through an instance.
           */
          @Override
          public Content getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
          }

}
