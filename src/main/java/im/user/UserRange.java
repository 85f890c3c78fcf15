/*
 * Holds an immutable protocol-buffer message made of a rule number, five int32 id lists, two lists
 * of DialogTag messages and a boolean flag, plus any unknown fields kept from the input. Bytes
 * come in through PARSER, whose private constructor reads each tag into fresh lists and then wraps
 * them as unmodifiable. On the way out, writeTo first calls getSerializedSize, which caches each
 * id list's payload length that writeTo then uses as the length prefix of a packed run. Changes go
 * through the nested Builder, which copies a list before its first edit, records which lists it
 * owns in bitField0_, and passes the lists, or the output of RepeatedFieldBuilderV3, to a new
 * message in buildPartial. A rule of 0 and a false flag are never written, and merging copies only
 * non-default values.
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
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import im.DialogTag;
import im.DialogTagOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class UserRange extends GeneratedMessageV3 implements
        UserRangeOrBuilder {
    /**
     * Each tag the parser switches on is the field number shifted left by three, with the wire
     * type in the low three bits. For example, blacklist field 2 gives 16 for a single varint
     * element and 18 for a length-delimited packed run.
     */
    public static final int BLACKLIST_FIELD_NUMBER = 2;
    public static final int GROUP_BLACKLIST_FIELD_NUMBER = 4;
    public static final int GROUP_WHITELIST_FIELD_NUMBER = 5;
    public static final int RULE_FIELD_NUMBER = 1;
    public static final int SPECIAL_LIST_FIELD_NUMBER = 6;
    public static final int SUPPORT_TAG_FIELD_NUMBER = 9;
    public static final int TAG_BLACKLIST_FIELD_NUMBER = 7;
    public static final int TAG_WHITELIST_FIELD_NUMBER = 8;
    public static final int WHITELIST_FIELD_NUMBER = 3;
    private static final long serialVersionUID = 0L;
    /**
     * Every list is empty and the rule is 0 in this instance. It is shared by getDefaultInstance
     * and getDefaultInstanceForType, and toBuilder and Builder.mergeFrom both treat it by identity
     * as "nothing to copy".
     */
    private static final UserRange DEFAULT_INSTANCE=new UserRange();
    /**
     * Every static parseFrom and parseDelimitedFrom overload ends up here. The partial parse runs
     * the streaming constructor and skips any initialization check.
     */
    private static final Parser<UserRange> PARSER=new AbstractParser<UserRange>(){
        @Override
        public UserRange parsePartialFrom(CodedInputStream codedInputStream,ExtensionRegistryLite extensionRegistryLite)throws InvalidProtocolBufferException{
            return new UserRange(codedInputStream,extensionRegistryLite);
        }
    };

    private int bitField0_;
    private List<java.lang.Integer> blacklist_;

    /**
     * Holds the byte length of the packed blacklist payload, without its tag or length prefix. It
     * stays -1 until getSerializedSize runs, and writeTo writes this value as the length prefix,
     * so it must be filled in before any bytes are written.
     */
    private int blacklistMemoizedSerializedSize;

    private List<java.lang.Integer> whitelist_;

    private int whitelistMemoizedSerializedSize;

    private List<java.lang.Integer> groupBlacklist_;

    private int groupBlacklistMemoizedSerializedSize;

    private List<java.lang.Integer> groupWhitelist_;

    private int groupWhitelistMemoizedSerializedSize;

    private List<java.lang.Integer> specialList_;

    private int specialListMemoizedSerializedSize;

    /**
     * The DialogTag lists are written as one tagged, length-delimited message per element (fields
     * 7 and 8), not as a packed run, so they have no memoized payload size.
     */
    private List<DialogTag> tagBlacklist_;

    private List<DialogTag> tagWhitelist_;

    private boolean supportTag_;

    /**
     * This is a tri-state cache: -1 means not yet checked, 1 means initialized and 0 means not
     * initialized.
     */
    private byte memoizedIsInitialized;
    /**
     * Holds the raw enum number, not a Rule constant. After parsing or setRuleValue it can hold a
     * number that Rule does not define, and getRule then reports UNRECOGNIZED.
     */
    private int rule_;

    // Use UserRange.newBuilder() to construct.
    private UserRange(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
        // Only the cached sizes are reset here. Builder.buildPartial assigns every field right
        // after this constructor returns.
        super(builder);
        this.blacklistMemoizedSerializedSize=-1;
        this.whitelistMemoizedSerializedSize=-1;
        this.groupBlacklistMemoizedSerializedSize=-1;
        this.groupWhitelistMemoizedSerializedSize=-1;
        this.specialListMemoizedSerializedSize=-1;
        this.memoizedIsInitialized=-1;
    }

    /**
     * Every list starts as the shared immutable empty list, so getters never see null and a field
     * missing from the input stays empty without any allocation.
     */
    private UserRange(){
        this.rule_=0;
        this.blacklistMemoizedSerializedSize=-1;
        this.whitelistMemoizedSerializedSize=-1;
        this.groupBlacklistMemoizedSerializedSize=-1;
        this.groupWhitelistMemoizedSerializedSize=-1;
        this.specialListMemoizedSerializedSize=-1;
        this.memoizedIsInitialized=-1;
        this.rule_=0;
        this.blacklist_=Collections.emptyList();
        this.whitelist_=Collections.emptyList();
        this.groupBlacklist_=Collections.emptyList();
        this.groupWhitelist_=Collections.emptyList();
        this.specialList_=Collections.emptyList();
        this.tagBlacklist_=Collections.emptyList();
        this.tagWhitelist_=Collections.emptyList();
        this.supportTag_=false;
    }

    /**
     * Reads tags until end of input and fills the fields directly. A repeated field may arrive
     * packed, unpacked or mixed, and every occurrence is appended in order.
     */
    private UserRange(CodedInputStream codedInputStream,ExtensionRegistryLite extensionRegistryLite)throws InvalidProtocolBufferException{
        // This call must run first so that fields absent from the input keep their empty defaults
        // instead of null.
        this();
        if(extensionRegistryLite==null){
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder builder=UnknownFieldSet.newBuilder();
        // bits mark which repeated fields have been given a fresh mutable list
        int mutableBitField=0;
        boolean done=false;
        while(!done){
            try{
                try{
                    // readTag returns 0 at the end of the input, which is the only normal way out
                    // of the loop.
                    int nextTag=codedInputStream.readTag();
                    switch(nextTag){
                        case 0:
                            done=true;
                            break;
                        case 8:
                            // The number is stored without checking it against Rule. A later
                            // field-1 tag overwrites an earlier one, so the last value wins.
                            this.rule_=codedInputStream.readEnum();
                            break;
                        case 16:
                            // The first element replaces the shared empty list with a private
                            // ArrayList, and bit 2 prevents a second replacement that would lose
                            // elements already read.
                            if((mutableBitField&2)!=2){
                                this.blacklist_=new ArrayList();
                                mutableBitField|=2;
                            }
                            this.blacklist_.add(Integer.valueOf(codedInputStream.readInt32()));
                            break;
                        case 18:
                            // Reads the payload length and narrows the stream to it. For example,
                            // the bytes 18 3 1 172 2 set a limit of 3, and the loop below reads 1
                            // (one byte) and 300 (two bytes), then stops.
                            int pushLimit=codedInputStream.pushLimit(codedInputStream.readRawVarint32());
                            // A list is allocated only when the run has bytes, so a zero-length
                            // packed run leaves the shared empty list in place.
                            if((mutableBitField&2)!=2&&codedInputStream.getBytesUntilLimit()>0){
                                this.blacklist_=new ArrayList();
                                mutableBitField|=2;
                            }
                            while(codedInputStream.getBytesUntilLimit()>0){
                                this.blacklist_.add(Integer.valueOf(codedInputStream.readInt32()));
                            }
                            // This call restores the outer limit so that reading continues with
                            // the rest of the message after the packed run.
                            codedInputStream.popLimit(pushLimit);
                            break;
                        // Fields 3 to 6 repeat the field 2 pattern, with bits 4, 8, 16 and 32 and
                        // the tag pairs 24/26, 32/34, 40/42 and 48/50 for single and packed
                        // elements.
                        case 24:
                            if((mutableBitField&4)!=4){
                                this.whitelist_=new ArrayList();
                                mutableBitField|=4;
                            }
                            this.whitelist_.add(Integer.valueOf(codedInputStream.readInt32()));
                            break;
                        case 26:
                            int pushLimit2=codedInputStream.pushLimit(codedInputStream.readRawVarint32());
                            if((mutableBitField&4)!=4&&codedInputStream.getBytesUntilLimit()>0){
                                this.whitelist_=new ArrayList();
                                mutableBitField|=4;
                            }
                            while(codedInputStream.getBytesUntilLimit()>0){
                                this.whitelist_.add(Integer.valueOf(codedInputStream.readInt32()));
                            }
                            codedInputStream.popLimit(pushLimit2);
                            break;
                        case 32:
                            if((mutableBitField&8)!=8){
                                this.groupBlacklist_=new ArrayList();
                                mutableBitField|=8;
                            }
                            this.groupBlacklist_.add(Integer.valueOf(codedInputStream.readInt32()));
                            break;
                        case 34:
                            int pushLimit3=codedInputStream.pushLimit(codedInputStream.readRawVarint32());
                            if((mutableBitField&8)!=8&&codedInputStream.getBytesUntilLimit()>0){
                                this.groupBlacklist_=new ArrayList();
                                mutableBitField|=8;
                            }
                            while(codedInputStream.getBytesUntilLimit()>0){
                                this.groupBlacklist_.add(Integer.valueOf(codedInputStream.readInt32()));
                            }
                            codedInputStream.popLimit(pushLimit3);
                            break;
                        case 40:
                            if((mutableBitField&16)!=16){
                                this.groupWhitelist_=new ArrayList();
                                mutableBitField|=16;
                            }
                            this.groupWhitelist_.add(Integer.valueOf(codedInputStream.readInt32()));
                            break;
                        case 42:
                            int pushLimit4=codedInputStream.pushLimit(codedInputStream.readRawVarint32());
                            if((mutableBitField&16)!=16&&codedInputStream.getBytesUntilLimit()>0){
                                this.groupWhitelist_=new ArrayList();
                                mutableBitField|=16;
                            }
                            while(codedInputStream.getBytesUntilLimit()>0){
                                this.groupWhitelist_.add(Integer.valueOf(codedInputStream.readInt32()));
                            }
                            codedInputStream.popLimit(pushLimit4);
                            break;
                        case 48:
                            if((mutableBitField&32)!=32){
                                this.specialList_=new ArrayList();
                                mutableBitField|=32;
                            }
                            this.specialList_.add(Integer.valueOf(codedInputStream.readInt32()));
                            break;
                        case 50:
                            int pushLimit5=codedInputStream.pushLimit(codedInputStream.readRawVarint32());
                            if((mutableBitField&32)!=32&&codedInputStream.getBytesUntilLimit()>0){
                                this.specialList_=new ArrayList();
                                mutableBitField|=32;
                            }
                            while(codedInputStream.getBytesUntilLimit()>0){
                                this.specialList_.add(Integer.valueOf(codedInputStream.readInt32()));
                            }
                            codedInputStream.popLimit(pushLimit5);
                            break;
                        case 58:
                            // Field 7 is never packed. Each tag-58 occurrence holds one complete
                            // DialogTag, read by the DialogTag parser with the same extension
                            // registry.
                            if((mutableBitField&64)!=64){
                                this.tagBlacklist_=new ArrayList();
                                mutableBitField|=64;
                            }
                            this.tagBlacklist_.add(codedInputStream.readMessage(DialogTag.parser(),extensionRegistryLite));
                            break;
                        case 66:
                            if((mutableBitField&128)!=128){
                                this.tagWhitelist_=new ArrayList();
                                mutableBitField|=128;
                            }
                            this.tagWhitelist_.add(codedInputStream.readMessage(DialogTag.parser(),extensionRegistryLite));
                            break;
                        case 72:
                            // A repeated field-9 tag overwrites the earlier value.
                            this.supportTag_=codedInputStream.readBool();
                            break;
                        default:
                            // Unrecognized tags are kept in builder so they are written back out.
                            // A false return ends the loop as if input had ended.
                            if(!parseUnknownFieldProto3(codedInputStream,builder,extensionRegistryLite,nextTag)){
                                done=true;
                            }
                            break;
                    }
                }catch(InvalidProtocolBufferException e){
                    // Attaching this lets Builder.mergeFrom recover the fields read before the
                    // failure.
                    throw e.setUnfinishedMessage(this);
                }catch(IOException e){
                    // Plain I/O failures are wrapped so that callers see a single exception type
                    // that carries the unfinished message.
                    throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                }
            }catch(Throwable t){
                // The lists are frozen and the unknown fields recorded before rethrowing, so the
                // unfinished message attached to the exception has the same unmodifiable lists as
                // a complete one.
                if((mutableBitField&2)==2){
                    this.blacklist_=Collections.unmodifiableList(this.blacklist_);
                }
                if((mutableBitField&4)==4){
                    this.whitelist_=Collections.unmodifiableList(this.whitelist_);
                }
                if((mutableBitField&8)==8){
                    this.groupBlacklist_=Collections.unmodifiableList(this.groupBlacklist_);
                }
                if((mutableBitField&16)==16){
                    this.groupWhitelist_=Collections.unmodifiableList(this.groupWhitelist_);
                }
                if((mutableBitField&32)==32){
                    this.specialList_=Collections.unmodifiableList(this.specialList_);
                }
                if((mutableBitField&64)==64){
                    this.tagBlacklist_=Collections.unmodifiableList(this.tagBlacklist_);
                }
                if((mutableBitField&128)==128){
                    this.tagWhitelist_=Collections.unmodifiableList(this.tagWhitelist_);
                }
                this.unknownFields=builder.build();
                makeExtensionsImmutable();
                throw t;
            }
        }
        // On a normal finish, only the lists this parse allocated are wrapped. Untouched fields
        // still hold the immutable empty list.
        if((mutableBitField&2)==2){
            this.blacklist_=Collections.unmodifiableList(this.blacklist_);
        }
        if((mutableBitField&4)==4){
            this.whitelist_=Collections.unmodifiableList(this.whitelist_);
        }
        if((mutableBitField&8)==8){
            this.groupBlacklist_=Collections.unmodifiableList(this.groupBlacklist_);
        }
        if((mutableBitField&16)==16){
            this.groupWhitelist_=Collections.unmodifiableList(this.groupWhitelist_);
        }
        if((mutableBitField&32)==32){
            this.specialList_=Collections.unmodifiableList(this.specialList_);
        }
        if((mutableBitField&64)==64){
            this.tagBlacklist_=Collections.unmodifiableList(this.tagBlacklist_);
        }
        if((mutableBitField&128)==128){
            this.tagWhitelist_=Collections.unmodifiableList(this.tagWhitelist_);
        }
        this.unknownFields=builder.build();
        makeExtensionsImmutable();
    }

    public static UserRange getDefaultInstance(){
        return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor getDescriptor(){
        // The descriptor lives in BlockUserReqDescriptors, which the reflection-based accessors
        // and hashCode both depend on.
        return BlockUserReqDescriptors.internal_static_im_user_UserRange_descriptor;
    }

    public static UserRange.Builder newBuilder(){
        // This goes through toBuilder on the default instance, which returns a fresh empty Builder
        // without merging anything.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static UserRange parseDelimitedFrom(InputStream inputStream)throws IOException{
        // The stream is expected to carry a varint byte count before the message, so several
        // messages can be read one after another from one stream.
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER,inputStream);
    }

    public static UserRange parseFrom(ByteBuffer byteBuffer)throws InvalidProtocolBufferException{
        return PARSER.parseFrom(byteBuffer);
    }

    public static Parser<UserRange> parser(){
        return PARSER;
    }

    @Override
    public boolean equals(final Object obj){
        if(obj==this){
            return true;
        }
        if(!(obj instanceof UserRange)){
            return super.equals(obj);
        }
        UserRange userRange=(UserRange)obj;
        if(this.rule_==userRange.rule_&&getBlacklistList().equals(userRange.getBlacklistList())&&getWhitelistList().equals(userRange.getWhitelistList())&&getGroupBlacklistList().equals(userRange.getGroupBlacklistList())&&getGroupWhitelistList().equals(userRange.getGroupWhitelistList())&&getSpecialListList().equals(userRange.getSpecialListList())&&getTagBlacklistList().equals(userRange.getTagBlacklistList())&&getTagWhitelistList().equals(userRange.getTagWhitelistList())&&getSupportTag()==userRange.getSupportTag()&&this.unknownFields.equals(userRange.unknownFields)){
            return true;
        }
        return false;
    }

    @Override
    public int getBlacklist(int index){
        // The stored Integer is unboxed. An index outside 0 to count minus one throws from
        // List.get.
        return this.blacklist_.get(index).intValue();
    }

    @Override
    public int getBlacklistCount(){
        return this.blacklist_.size();
    }

    @Override
    public java.util.List<Integer> getBlacklistList(){
        // Returns the internal list itself, not a copy. After parsing or build it is either
        // unmodifiable or the shared empty list, so callers cannot change the message through it.
        return this.blacklist_;
    }

    @Override
    public int getGroupBlacklist(int index){
        return this.groupBlacklist_.get(index).intValue();
    }

    @Override
    public int getGroupBlacklistCount(){
        return this.groupBlacklist_.size();
    }

    @Override
    public java.util.List<Integer> getGroupBlacklistList(){
        return this.groupBlacklist_;
    }

    @Override
    public int getGroupWhitelist(int index){
        return this.groupWhitelist_.get(index).intValue();
    }

    @Override
    public int getGroupWhitelistCount(){
        return this.groupWhitelist_.size();
    }

    @Override
    public java.util.List<Integer> getGroupWhitelistList(){
        return this.groupWhitelist_;
    }

    @Override
    public com.google.protobuf.Parser<UserRange> getParserForType(){
        return PARSER;
    }

    @Override
    public Rule getRule(){
        // A number outside 0 to 4 maps to UNRECOGNIZED. For example, rule_ = 7 gives UNRECOGNIZED
        // here, while getRuleValue still returns 7.
        Rule valueOf=Rule.valueOf(this.rule_);
        if(valueOf==null){
            return Rule.UNRECOGNIZED;
        }
        return valueOf;
    }

    @Override
    public int getRuleValue(){
        return this.rule_;
    }

    /**
     * Computes the encoded length once and caches it in memoizedSize. As a side effect it fills
     * the five per-list payload sizes that writeTo needs, and the message's immutability keeps the
     * cache valid.
     */
    @Override
    public int getSerializedSize(){
        int memoized=this.memoizedSize;
        if(memoized!=-1){
            return memoized;
        }
        int size=0;
        // Rule 0 (EVERYBODY) is left out of the output entirely, so it costs no bytes.
        if(this.rule_!=Rule.EVERYBODY.getNumber()){
            size=0+CodedOutputStream.computeEnumSize(1,this.rule_);
        }
        // For example, blacklist [1, 300] gives a payload of 1 + 2 = 3 bytes, and with one tag
        // byte and one length byte the field costs 5. A negative id always costs ten bytes.
        int blacklistDataSize=0;
        for(int i=0;i<this.blacklist_.size();i++){
            blacklistDataSize+=CodedOutputStream.computeInt32SizeNoTag(this.blacklist_.get(i).intValue());
        }
        size+=blacklistDataSize;
        if(!getBlacklistList().isEmpty()){
            // The added 1 is the single tag byte (18 fits in one varint byte), followed by the
            // varint size of the payload length. An empty list adds nothing.
            size+=1+CodedOutputStream.computeInt32SizeNoTag(blacklistDataSize);
        }
        // The size is stored even when it is 0, but writeTo only writes the prefix when the list
        // is non-empty, so a 0 is never written.
        this.blacklistMemoizedSerializedSize=blacklistDataSize;
        int whitelistDataSize=0;
        for(int i=0;i<this.whitelist_.size();i++){
            whitelistDataSize+=CodedOutputStream.computeInt32SizeNoTag(this.whitelist_.get(i).intValue());
        }
        size+=whitelistDataSize;
        if(!getWhitelistList().isEmpty()){
            size+=1+CodedOutputStream.computeInt32SizeNoTag(whitelistDataSize);
        }
        this.whitelistMemoizedSerializedSize=whitelistDataSize;
        int groupBlacklistDataSize=0;
        for(int i=0;i<this.groupBlacklist_.size();i++){
            groupBlacklistDataSize+=CodedOutputStream.computeInt32SizeNoTag(this.groupBlacklist_.get(i).intValue());
        }
        size+=groupBlacklistDataSize;
        if(!getGroupBlacklistList().isEmpty()){
            size+=1+CodedOutputStream.computeInt32SizeNoTag(groupBlacklistDataSize);
        }
        this.groupBlacklistMemoizedSerializedSize=groupBlacklistDataSize;
        int groupWhitelistDataSize=0;
        for(int i=0;i<this.groupWhitelist_.size();i++){
            groupWhitelistDataSize+=CodedOutputStream.computeInt32SizeNoTag(this.groupWhitelist_.get(i).intValue());
        }
        size+=groupWhitelistDataSize;
        if(!getGroupWhitelistList().isEmpty()){
            size+=1+CodedOutputStream.computeInt32SizeNoTag(groupWhitelistDataSize);
        }
        this.groupWhitelistMemoizedSerializedSize=groupWhitelistDataSize;
        int specialListDataSize=0;
        for(int i=0;i<this.specialList_.size();i++){
            specialListDataSize+=CodedOutputStream.computeInt32SizeNoTag(this.specialList_.get(i).intValue());
        }
        size+=specialListDataSize;
        if(!getSpecialListList().isEmpty()){
            size+=1+CodedOutputStream.computeInt32SizeNoTag(specialListDataSize);
        }
        this.specialListMemoizedSerializedSize=specialListDataSize;
        for(int i=0;i<this.tagBlacklist_.size();i++){
            // Each DialogTag costs its tag, a length varint and its own serialized size.
            size+=CodedOutputStream.computeMessageSize(7,this.tagBlacklist_.get(i));
        }
        for(int i=0;i<this.tagWhitelist_.size();i++){
            size+=CodedOutputStream.computeMessageSize(8,this.tagWhitelist_.get(i));
        }
        boolean supportTag=this.supportTag_;
        // A false flag is left out. A true flag costs two bytes, the tag 72 and the value 1.
        if(supportTag){
            size+=CodedOutputStream.computeBoolSize(9,supportTag);
        }
        // Unknown fields are counted so that a parse followed by a write keeps them.
        int serializedSize=size+this.unknownFields.getSerializedSize();
        this.memoizedSize=serializedSize;
        return serializedSize;
    }

    @Override
    public int getSpecialList(int index){
        return this.specialList_.get(index).intValue();
    }

    @Override
    public int getSpecialListCount(){
        return this.specialList_.size();
    }

    @Override
    public java.util.List<Integer> getSpecialListList(){
        return this.specialList_;
    }

    @Override
    public boolean getSupportTag(){
        return this.supportTag_;
    }

    @Override
    public DialogTag getTagBlacklist(int index){
        // The list holds immutable DialogTag messages, so the OrBuilder getters below return the
        // very same objects.
        return this.tagBlacklist_.get(index);
    }

    @Override
    public int getTagBlacklistCount(){
        return this.tagBlacklist_.size();
    }

    @Override
    public java.util.List<DialogTag> getTagBlacklistList(){
        return this.tagBlacklist_;
    }

    @Override
    public DialogTagOrBuilder getTagBlacklistOrBuilder(int index){
        return this.tagBlacklist_.get(index);
    }

    @Override
    public java.util.List<? extends DialogTagOrBuilder> getTagBlacklistOrBuilderList(){
        return this.tagBlacklist_;
    }

    @Override
    public DialogTag getTagWhitelist(int index){
        return this.tagWhitelist_.get(index);
    }

    @Override
    public int getTagWhitelistCount(){
        return this.tagWhitelist_.size();
    }

    @Override
    public java.util.List<DialogTag> getTagWhitelistList(){
        return this.tagWhitelist_;
    }

    @Override
    public DialogTagOrBuilder getTagWhitelistOrBuilder(int index){
        return this.tagWhitelist_.get(index);
    }

    @Override
    public java.util.List<? extends DialogTagOrBuilder> getTagWhitelistOrBuilderList(){
        return this.tagWhitelist_;
    }

    @Override
    public final UnknownFieldSet getUnknownFields(){
        return this.unknownFields;
    }

    @Override
    public int getWhitelist(int index){
        return this.whitelist_.get(index).intValue();
    }

    @Override
    public int getWhitelistCount(){
        return this.whitelist_.size();
    }

    @Override
    public java.util.List<Integer> getWhitelistList(){
        return this.whitelist_;
    }

    @Override
    public int hashCode(){
        int memoized=this.memoizedHashCode;
        if(memoized!=0){
            return memoized;
        }
        int hash=779+getDescriptor().hashCode();
        // The 1 is field 1 (rule). It is mixed in whatever the rule's value.
        hash=(hash*37)+1;
        hash=(hash*53)+this.rule_;
        if(getBlacklistCount()>0){
            hash=(((hash*37)+2)*53)+getBlacklistList().hashCode();
        }
        if(getWhitelistCount()>0){
            hash=(((hash*37)+3)*53)+getWhitelistList().hashCode();
        }
        if(getGroupBlacklistCount()>0){
            hash=(((hash*37)+4)*53)+getGroupBlacklistList().hashCode();
        }
        if(getGroupWhitelistCount()>0){
            hash=(((hash*37)+5)*53)+getGroupWhitelistList().hashCode();
        }
        if(getSpecialListCount()>0){
            hash=(((hash*37)+6)*53)+getSpecialListList().hashCode();
        }
        if(getTagBlacklistCount()>0){
            hash=(((hash*37)+7)*53)+getTagBlacklistList().hashCode();
        }
        if(getTagWhitelistCount()>0){
            hash=(((hash*37)+8)*53)+getTagWhitelistList().hashCode();
        }
        // Field 9 and the unknown fields are folded in last, using multiplier 29 for the
        // unknown-field part.
        int hashCode=(((((hash*37)+9)*53)+Internal.hashBoolean(getSupportTag()))*29)+this.unknownFields.hashCode();
        this.memoizedHashCode=hashCode;
        return hashCode;
    }

    @Override
    public final boolean isInitialized(){
        byte initialized=this.memoizedIsInitialized;
        if(initialized==1){
            return true;
        }
        if(initialized==0){
            return false;
        }
        this.memoizedIsInitialized=1;
        return true;
    }

    @Override
    protected com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable(){
        return BlockUserReqDescriptors.internal_static_im_user_UserRange_fieldAccessorTable.ensureFieldAccessorsInitialized(UserRange.class,UserRange.Builder.class);
    }

    @Override
    public void writeTo(CodedOutputStream codedOutputStream)throws IOException{
        // This call is required for its side effect: it fills the memoized payload sizes written
        // below as length prefixes. Without it they could still be -1.
        getSerializedSize();
        if(this.rule_!=Rule.EVERYBODY.getNumber()){
            codedOutputStream.writeEnum(1,this.rule_);
        }
        if(getBlacklistList().size()>0){
            // Writes the raw tag 18, which is field 2 with wire type 2, and then the cached
            // payload length. The elements follow with no tags of their own.
            codedOutputStream.writeUInt32NoTag(18);
            codedOutputStream.writeUInt32NoTag(this.blacklistMemoizedSerializedSize);
        }
        // The loop runs zero times for an empty list, so an empty list writes nothing at all.
        for(int i=0;i<this.blacklist_.size();i++){
            codedOutputStream.writeInt32NoTag(this.blacklist_.get(i).intValue());
        }
        // Whitelist, group lists and special list follow the same packed layout with tags 26, 34,
        // 42 and 50.
        if(getWhitelistList().size()>0){
            codedOutputStream.writeUInt32NoTag(26);
            codedOutputStream.writeUInt32NoTag(this.whitelistMemoizedSerializedSize);
        }
        for(int i=0;i<this.whitelist_.size();i++){
            codedOutputStream.writeInt32NoTag(this.whitelist_.get(i).intValue());
        }
        if(getGroupBlacklistList().size()>0){
            codedOutputStream.writeUInt32NoTag(34);
            codedOutputStream.writeUInt32NoTag(this.groupBlacklistMemoizedSerializedSize);
        }
        for(int i=0;i<this.groupBlacklist_.size();i++){
            codedOutputStream.writeInt32NoTag(this.groupBlacklist_.get(i).intValue());
        }
        if(getGroupWhitelistList().size()>0){
            codedOutputStream.writeUInt32NoTag(42);
            codedOutputStream.writeUInt32NoTag(this.groupWhitelistMemoizedSerializedSize);
        }
        for(int i=0;i<this.groupWhitelist_.size();i++){
            codedOutputStream.writeInt32NoTag(this.groupWhitelist_.get(i).intValue());
        }
        if(getSpecialListList().size()>0){
            codedOutputStream.writeUInt32NoTag(50);
            codedOutputStream.writeUInt32NoTag(this.specialListMemoizedSerializedSize);
        }
        for(int i=0;i<this.specialList_.size();i++){
            codedOutputStream.writeInt32NoTag(this.specialList_.get(i).intValue());
        }
        for(int i=0;i<this.tagBlacklist_.size();i++){
            // Field order in the output is fixed by these statements, not by the order the fields
            // arrived in.
            codedOutputStream.writeMessage(7,this.tagBlacklist_.get(i));
        }
        for(int i=0;i<this.tagWhitelist_.size();i++){
            codedOutputStream.writeMessage(8,this.tagWhitelist_.get(i));
        }
        boolean supportTag=this.supportTag_;
        if(supportTag){
            codedOutputStream.writeBool(9,supportTag);
        }
        // Unknown fields are always written last, after every known field, even if they appeared
        // earlier in the parsed input.
        this.unknownFields.writeTo(codedOutputStream);
    }

    /**
     * Holds mutable state for a UserRange. The int lists are plain lists copied before their first
     * edit. Each DialogTag list lives either as a plain list or, once a nested-builder accessor is
     * used, inside a RepeatedFieldBuilderV3 that then owns it.
     */
    public static final class Builder extends com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements UserRangeOrBuilder{
        /**
         * Ownership bits: 2 blacklist, 4 whitelist, 8 groupBlacklist, 16 groupWhitelist, 32
         * specialList, 64 tagBlacklist, 128 tagWhitelist. A set bit means the list is this
         * Builder's own ArrayList and may be edited in place.
         */
        private int bitField0_;
        private List<java.lang.Integer> blacklist_=Collections.emptyList();

        private List<java.lang.Integer> whitelist_=Collections.emptyList();

        private List<java.lang.Integer> groupBlacklist_=Collections.emptyList();

        private List<java.lang.Integer> groupWhitelist_=Collections.emptyList();

        private List<java.lang.Integer> specialList_=Collections.emptyList();

        private List<DialogTag> tagBlacklist_=Collections.emptyList();

        /**
         * This is null until a builder-style accessor runs. From then on it holds the elements,
         * tagBlacklist_ is null, and every tag-blacklist method routes through it.
         */
        private RepeatedFieldBuilderV3<DialogTag, DialogTag.Builder, DialogTagOrBuilder> tagBlacklistBuilder_;

        private List<DialogTag> tagWhitelist_=Collections.emptyList();

        private RepeatedFieldBuilderV3<DialogTag, DialogTag.Builder, DialogTagOrBuilder> tagWhitelistBuilder_;
        private boolean supportTag_;
        private int rule_=0;

        @Override
        public final boolean isInitialized(){
            // There are no required fields, so any state can be built.
            return true;
        }

        public Builder addAllBlacklist(Iterable<? extends Integer> iterable){
            // The copy is taken before adding, so a list shared with a built message or another
            // Builder is never changed.
            ensureBlacklistIsMutable();
            AbstractMessageLite.Builder.addAll(iterable,this.blacklist_);
            onChanged();
            return this;
        }

        public Builder addAllGroupBlacklist(Iterable<? extends Integer> iterable){
            ensureGroupBlacklistIsMutable();
            AbstractMessageLite.Builder.addAll(iterable,this.groupBlacklist_);
            onChanged();
            return this;
        }

        public Builder addAllGroupWhitelist(Iterable<? extends Integer> iterable){
            ensureGroupWhitelistIsMutable();
            AbstractMessageLite.Builder.addAll(iterable,this.groupWhitelist_);
            onChanged();
            return this;
        }

        public Builder addAllSpecialList(Iterable<? extends Integer> iterable){
            ensureSpecialListIsMutable();
            AbstractMessageLite.Builder.addAll(iterable,this.specialList_);
            onChanged();
            return this;
        }

        public Builder addAllTagBlacklist(Iterable<? extends DialogTag> iterable){
            // The operation goes to whichever store currently holds the elements, the plain list
            // or the field builder, and the two are never used at the same time.
            if(this.tagBlacklistBuilder_==null){
                ensureTagBlacklistIsMutable();
                AbstractMessageLite.Builder.addAll(iterable,this.tagBlacklist_);
                onChanged();
            }else{
                this.tagBlacklistBuilder_.addAllMessages(iterable);
            }
            return this;
        }

        public Builder addAllTagWhitelist(Iterable<? extends DialogTag> iterable){
            if(this.tagWhitelistBuilder_==null){
                ensureTagWhitelistIsMutable();
                AbstractMessageLite.Builder.addAll(iterable,this.tagWhitelist_);
                onChanged();
            }else{
                this.tagWhitelistBuilder_.addAllMessages(iterable);
            }
            return this;
        }

        public Builder addAllWhitelist(Iterable<? extends Integer> iterable){
            ensureWhitelistIsMutable();
            AbstractMessageLite.Builder.addAll(iterable,this.whitelist_);
            onChanged();
            return this;
        }

        public Builder addBlacklist(int i){
            // Appends to the end of the list. Repeated values are kept, since the list does not
            // remove duplicates.
            ensureBlacklistIsMutable();
            this.blacklist_.add(Integer.valueOf(i));
            onChanged();
            return this;
        }

        public Builder addGroupBlacklist(int i){
            ensureGroupBlacklistIsMutable();
            this.groupBlacklist_.add(Integer.valueOf(i));
            onChanged();
            return this;
        }

        public Builder addGroupWhitelist(int i){
            ensureGroupWhitelistIsMutable();
            this.groupWhitelist_.add(Integer.valueOf(i));
            onChanged();
            return this;
        }

        public Builder addSpecialList(int i){
            ensureSpecialListIsMutable();
            this.specialList_.add(Integer.valueOf(i));
            onChanged();
            return this;
        }

        public Builder addTagBlacklist(DialogTag dialogTag){
            if(this.tagBlacklistBuilder_==null){
                // Null is rejected before the list is copied or touched, so a failed call leaves
                // the Builder unchanged.
                Objects.requireNonNull(dialogTag);
                ensureTagBlacklistIsMutable();
                this.tagBlacklist_.add(dialogTag);
                onChanged();
            }else{
                this.tagBlacklistBuilder_.addMessage(dialogTag);
            }
            return this;
        }

        public DialogTag.Builder addTagBlacklistBuilder(){
            // This creates the field builder if it is missing, which moves the plain list into it.
            // It then appends a default DialogTag and returns that element's builder, whose later
            // edits show up in the list.
            return this.getTagBlacklistFieldBuilder().addBuilder(DialogTag.getDefaultInstance());
        }

        public Builder addTagWhitelist(DialogTag dialogTag){
            if(this.tagWhitelistBuilder_==null){
                Objects.requireNonNull(dialogTag);
                ensureTagWhitelistIsMutable();
                this.tagWhitelist_.add(dialogTag);
                onChanged();
            }else{
                this.tagWhitelistBuilder_.addMessage(dialogTag);
            }
            return this;
        }

        public DialogTag.Builder addTagWhitelistBuilder(){
            return this.getTagWhitelistFieldBuilder().addBuilder(DialogTag.getDefaultInstance());
        }

        public Builder addWhitelist(int i){
            ensureWhitelistIsMutable();
            this.whitelist_.add(Integer.valueOf(i));
            onChanged();
            return this;
        }

        public Builder clearBlacklist(){
            // Goes back to the shared empty list. The mask -3 is ~2 and clears the ownership bit,
            // so the next add makes a new copy instead of writing to the shared list.
            this.blacklist_=Collections.emptyList();
            this.bitField0_&=-3;
            onChanged();
            return this;
        }

        public Builder clearGroupBlacklist(){
            this.groupBlacklist_=Collections.emptyList();
            this.bitField0_&=-9;
            onChanged();
            return this;
        }

        public Builder clearGroupWhitelist(){
            this.groupWhitelist_=Collections.emptyList();
            this.bitField0_&=-17;
            onChanged();
            return this;
        }

        public Builder clearRule(){
            // 0 is EVERYBODY, the value that writeTo leaves out.
            this.rule_=0;
            onChanged();
            return this;
        }

        public Builder clearSpecialList(){
            this.specialList_=Collections.emptyList();
            this.bitField0_&=-33;
            onChanged();
            return this;
        }

        public Builder clearSupportTag(){
            this.supportTag_=false;
            onChanged();
            return this;
        }

        public Builder clearTagBlacklist(){
            // With a field builder present, its elements are cleared and the builder itself is
            // kept, so later calls keep going through it.
            if(this.tagBlacklistBuilder_==null){
                this.tagBlacklist_=Collections.emptyList();
                this.bitField0_&=-65;
                onChanged();
            }else{
                this.tagBlacklistBuilder_.clear();
            }
            return this;
        }

        public Builder clearTagWhitelist(){
            if(this.tagWhitelistBuilder_==null){
                this.tagWhitelist_=Collections.emptyList();
                this.bitField0_&=-129;
                onChanged();
            }else{
                this.tagWhitelistBuilder_.clear();
            }
            return this;
        }

        public Builder clearWhitelist(){
            this.whitelist_=Collections.emptyList();
            this.bitField0_&=-5;
            onChanged();
            return this;
        }

        @Override
        public int getBlacklist(int i){
            return this.blacklist_.get(i).intValue();
        }

        @Override
        public int getBlacklistCount(){
            return this.blacklist_.size();
        }

        @Override
        public java.util.List<Integer> getBlacklistList(){
            // Returns a read-only view of the current list, not a snapshot. It shows later edits
            // until ensure or clear replaces the list.
            return Collections.unmodifiableList(this.blacklist_);
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType(){
            return BlockUserReqDescriptors.internal_static_im_user_UserRange_descriptor;
        }

        @Override
        public int getGroupBlacklist(int i){
            return this.groupBlacklist_.get(i).intValue();
        }

        @Override
        public int getGroupBlacklistCount(){
            return this.groupBlacklist_.size();
        }

        @Override
        public java.util.List<Integer> getGroupBlacklistList(){
            return Collections.unmodifiableList(this.groupBlacklist_);
        }

        @Override
        public int getGroupWhitelist(int i){
            return this.groupWhitelist_.get(i).intValue();
        }

        @Override
        public int getGroupWhitelistCount(){
            return this.groupWhitelist_.size();
        }

        @Override
        public java.util.List<Integer> getGroupWhitelistList(){
            return Collections.unmodifiableList(this.groupWhitelist_);
        }

        @Override
        public Rule getRule(){
            Rule valueOf=Rule.valueOf(this.rule_);
            if(valueOf==null){
                return Rule.UNRECOGNIZED;
            }
            return valueOf;
        }

        @Override
        public int getRuleValue(){
            return this.rule_;
        }

        @Override
        public int getSpecialList(int i){
            return this.specialList_.get(i).intValue();
        }

        @Override
        public int getSpecialListCount(){
            return this.specialList_.size();
        }

        @Override
        public java.util.List<Integer> getSpecialListList(){
            return Collections.unmodifiableList(this.specialList_);
        }

        @Override
        public boolean getSupportTag(){
            return this.supportTag_;
        }

        @Override
        public DialogTag getTagBlacklist(int i){
            // The element is read from the plain list or from the field builder, whichever
            // currently holds it.
            if(this.tagBlacklistBuilder_==null){
                return this.tagBlacklist_.get(i);
            }
            return this.tagBlacklistBuilder_.getMessage(i);
        }

        public DialogTag.Builder getTagBlacklistBuilder(int i){
            // This switches the field to builder mode for good. From then on tagBlacklist_ is null
            // and only the field builder holds the elements.
            return getTagBlacklistFieldBuilder().getBuilder(i);
        }

        public java.util.List<DialogTag.Builder> getTagBlacklistBuilderList(){
            return getTagBlacklistFieldBuilder().getBuilderList();
        }

        @Override
        public int getTagBlacklistCount(){
            if(this.tagBlacklistBuilder_==null){
                return this.tagBlacklist_.size();
            }
            return this.tagBlacklistBuilder_.getCount();
        }

        @Override
        public java.util.List<DialogTag> getTagBlacklistList(){
            if(this.tagBlacklistBuilder_==null){
                return Collections.unmodifiableList(this.tagBlacklist_);
            }
            return this.tagBlacklistBuilder_.getMessageList();
        }

        @Override
        public DialogTagOrBuilder getTagBlacklistOrBuilder(int i){
            if(this.tagBlacklistBuilder_==null){
                return this.tagBlacklist_.get(i);
            }
            return this.tagBlacklistBuilder_.getMessageOrBuilder(i);
        }

        @Override
        public java.util.List<? extends DialogTagOrBuilder> getTagBlacklistOrBuilderList(){
            if(this.tagBlacklistBuilder_!=null){
                return this.tagBlacklistBuilder_.getMessageOrBuilderList();
            }
            return Collections.unmodifiableList(this.tagBlacklist_);
        }

        @Override
        public DialogTag getTagWhitelist(int i){
            if(this.tagWhitelistBuilder_==null){
                return this.tagWhitelist_.get(i);
            }
            return this.tagWhitelistBuilder_.getMessage(i);
        }

        public DialogTag.Builder getTagWhitelistBuilder(int i){
            return getTagWhitelistFieldBuilder().getBuilder(i);
        }

        public java.util.List<DialogTag.Builder> getTagWhitelistBuilderList(){
            return getTagWhitelistFieldBuilder().getBuilderList();
        }

        @Override
        public int getTagWhitelistCount(){
            if(this.tagWhitelistBuilder_==null){
                return this.tagWhitelist_.size();
            }
            return this.tagWhitelistBuilder_.getCount();
        }

        @Override
        public java.util.List<DialogTag> getTagWhitelistList(){
            if(this.tagWhitelistBuilder_==null){
                return Collections.unmodifiableList(this.tagWhitelist_);
            }
            return this.tagWhitelistBuilder_.getMessageList();
        }

        @Override
        public DialogTagOrBuilder getTagWhitelistOrBuilder(int i){
            if(this.tagWhitelistBuilder_==null){
                return this.tagWhitelist_.get(i);
            }
            return this.tagWhitelistBuilder_.getMessageOrBuilder(i);
        }

        @Override
        public java.util.List<? extends DialogTagOrBuilder> getTagWhitelistOrBuilderList(){
            if(this.tagWhitelistBuilder_!=null){
                return this.tagWhitelistBuilder_.getMessageOrBuilderList();
            }
            return Collections.unmodifiableList(this.tagWhitelist_);
        }

        @Override
        public int getWhitelist(int i){
            return this.whitelist_.get(i).intValue();
        }

        @Override
        public int getWhitelistCount(){
            return this.whitelist_.size();
        }

        @Override
        public java.util.List<Integer> getWhitelistList(){
            return Collections.unmodifiableList(this.whitelist_);
        }

        @Override
        protected com.google.protobuf.GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable(){
            return BlockUserReqDescriptors.internal_static_im_user_UserRange_fieldAccessorTable.ensureFieldAccessorsInitialized(UserRange.class,UserRange.Builder.class);
        }

        public Builder removeTagBlacklist(int i){
            if(this.tagBlacklistBuilder_==null){
                ensureTagBlacklistIsMutable();
                // An out-of-range index throws from List.remove after the copy has been made, so
                // the copy stays in place.
                this.tagBlacklist_.remove(i);
                onChanged();
            }else{
                this.tagBlacklistBuilder_.remove(i);
            }
            return this;
        }

        public Builder removeTagWhitelist(int i){
            if(this.tagWhitelistBuilder_==null){
                ensureTagWhitelistIsMutable();
                this.tagWhitelist_.remove(i);
                onChanged();
            }else{
                this.tagWhitelistBuilder_.remove(i);
            }
            return this;
        }

        public Builder setBlacklist(int index,int value){
            ensureBlacklistIsMutable();
            // This replaces an existing element. The index must already exist, so this call cannot
            // grow the list.
            this.blacklist_.set(index,Integer.valueOf(value));
            onChanged();
            return this;
        }

        public Builder setGroupBlacklist(int index,int value){
            ensureGroupBlacklistIsMutable();
            this.groupBlacklist_.set(index,Integer.valueOf(value));
            onChanged();
            return this;
        }

        public Builder setGroupWhitelist(int index,int value){
            ensureGroupWhitelistIsMutable();
            this.groupWhitelist_.set(index,Integer.valueOf(value));
            onChanged();
            return this;
        }

        public Builder setRule(Rule rule){
            // Passing UNRECOGNIZED throws IllegalArgumentException from getNumber before rule_ is
            // assigned, so the rule stays unchanged.
            Objects.requireNonNull(rule);
            this.rule_=rule.getNumber();
            onChanged();
            return this;
        }

        public Builder setRuleValue(int i){
            // Any int is accepted without a check. For example, 9 is stored and built, and getRule
            // then returns UNRECOGNIZED while the number itself is kept and written.
            this.rule_=i;
            onChanged();
            return this;
        }

        public Builder setSpecialList(int index,int value){
            ensureSpecialListIsMutable();
            this.specialList_.set(index,Integer.valueOf(value));
            onChanged();
            return this;
        }

        public Builder setSupportTag(boolean supportTag){
            this.supportTag_=supportTag;
            onChanged();
            return this;
        }

        public Builder setTagBlacklist(int i,DialogTag dialogTag){
            if(this.tagBlacklistBuilder_==null){
                Objects.requireNonNull(dialogTag);
                ensureTagBlacklistIsMutable();
                this.tagBlacklist_.set(i,dialogTag);
                onChanged();
            }else{
                this.tagBlacklistBuilder_.setMessage(i,dialogTag);
            }
            return this;
        }

        public Builder setTagWhitelist(int i,DialogTag dialogTag){
            if(this.tagWhitelistBuilder_==null){
                Objects.requireNonNull(dialogTag);
                ensureTagWhitelistIsMutable();
                this.tagWhitelist_.set(i,dialogTag);
                onChanged();
            }else{
                this.tagWhitelistBuilder_.setMessage(i,dialogTag);
            }
            return this;
        }

        public Builder setWhitelist(int index,int value){
            ensureWhitelistIsMutable();
            this.whitelist_.set(index,Integer.valueOf(value));
            onChanged();
            return this;
        }

        private Builder(){
            // With alwaysUseFieldBuilders set, both DialogTag lists start in field-builder mode.
            maybeForceBuilderInitialization();
        }

        private void ensureBlacklistIsMutable(){
            // This is copy-on-write. After buildPartial the bit is clear and the list is shared
            // with the built message, so the first edit copies it and leaves that message
            // untouched.
            if((this.bitField0_&2)!=2){
                this.blacklist_=new ArrayList(this.blacklist_);
                this.bitField0_|=2;
            }
        }

        private void ensureGroupBlacklistIsMutable(){
            if((this.bitField0_&8)!=8){
                this.groupBlacklist_=new ArrayList(this.groupBlacklist_);
                this.bitField0_|=8;
            }
        }

        private void ensureGroupWhitelistIsMutable(){
            if((this.bitField0_&16)!=16){
                this.groupWhitelist_=new ArrayList(this.groupWhitelist_);
                this.bitField0_|=16;
            }
        }

        private void ensureSpecialListIsMutable(){
            if((this.bitField0_&32)!=32){
                this.specialList_=new ArrayList(this.specialList_);
                this.bitField0_|=32;
            }
        }

        private void ensureTagBlacklistIsMutable(){
            if((this.bitField0_&64)!=64){
                this.tagBlacklist_=new ArrayList(this.tagBlacklist_);
                this.bitField0_|=64;
            }
        }

        private void ensureTagWhitelistIsMutable(){
            if((this.bitField0_&128)!=128){
                this.tagWhitelist_=new ArrayList(this.tagWhitelist_);
                this.bitField0_|=128;
            }
        }

        private void ensureWhitelistIsMutable(){
            if((this.bitField0_&4)!=4){
                this.whitelist_=new ArrayList(this.whitelist_);
                this.bitField0_|=4;
            }
        }

        public static final Descriptors.Descriptor getDescriptor(){
            return BlockUserReqDescriptors.internal_static_im_user_UserRange_descriptor;
        }

        private RepeatedFieldBuilderV3<DialogTag, DialogTag.Builder, DialogTagOrBuilder> getTagBlacklistFieldBuilder(){
            if(this.tagBlacklistBuilder_==null){
                // The current list is handed over together with the ownership flag, so the field
                // builder knows whether it may edit that list in place or must copy it first. The
                // plain reference is then set to null so only one store is ever live.
                this.tagBlacklistBuilder_=new RepeatedFieldBuilderV3<>(this.tagBlacklist_,(this.bitField0_&64)==64,getParentForChildren(),isClean());
                this.tagBlacklist_=null;
            }
            return this.tagBlacklistBuilder_;
        }

        private RepeatedFieldBuilderV3<DialogTag, DialogTag.Builder, DialogTagOrBuilder> getTagWhitelistFieldBuilder(){
            if(this.tagWhitelistBuilder_==null){
                this.tagWhitelistBuilder_=new RepeatedFieldBuilderV3<>(this.tagWhitelist_,(this.bitField0_&128)==128,getParentForChildren(),isClean());
                this.tagWhitelist_=null;
            }
            return this.tagWhitelistBuilder_;
        }

        private void maybeForceBuilderInitialization(){
            // Tests may set this static switch so that the field-builder path is used from the
            // start.
            if(GeneratedMessageV3.alwaysUseFieldBuilders){
                getTagBlacklistFieldBuilder();
                getTagWhitelistFieldBuilder();
            }
        }

        @Override
        public Builder addRepeatedField(Descriptors.FieldDescriptor fieldDescriptor,Object obj){
            return super.addRepeatedField(fieldDescriptor,obj);
        }

        @Override
        public UserRange buildPartial(){
            UserRange userRange=new UserRange(this);
            userRange.rule_=this.rule_;
            if((this.bitField0_&2)==2){
                this.blacklist_=Collections.unmodifiableList(this.blacklist_);
                this.bitField0_&=-3;
            }
            userRange.blacklist_=this.blacklist_;
            if((this.bitField0_&4)==4){
                this.whitelist_=Collections.unmodifiableList(this.whitelist_);
                this.bitField0_&=-5;
            }
            userRange.whitelist_=this.whitelist_;
            if((this.bitField0_&8)==8){
                this.groupBlacklist_=Collections.unmodifiableList(this.groupBlacklist_);
                this.bitField0_&=-9;
            }
            userRange.groupBlacklist_=this.groupBlacklist_;
            if((this.bitField0_&16)==16){
                this.groupWhitelist_=Collections.unmodifiableList(this.groupWhitelist_);
                this.bitField0_&=-17;
            }
            userRange.groupWhitelist_=this.groupWhitelist_;
            if((this.bitField0_&32)==32){
                this.specialList_=Collections.unmodifiableList(this.specialList_);
                this.bitField0_&=-33;
            }
            userRange.specialList_=this.specialList_;
            // In field-builder mode the list comes from the builder's own build. In plain mode the
            // list is shared the same way as the int lists.
            if(this.tagBlacklistBuilder_==null){
                if((this.bitField0_&64)==64){
                    this.tagBlacklist_=Collections.unmodifiableList(this.tagBlacklist_);
                    this.bitField0_&=-65;
                }
                userRange.tagBlacklist_=this.tagBlacklist_;
            }else{
                userRange.tagBlacklist_=this.tagBlacklistBuilder_.build();
            }
            if(this.tagWhitelistBuilder_==null){
                if((this.bitField0_&128)==128){
                    this.tagWhitelist_=Collections.unmodifiableList(this.tagWhitelist_);
                    this.bitField0_&=-129;
                }
                userRange.tagWhitelist_=this.tagWhitelist_;
            }else{
                userRange.tagWhitelist_=this.tagWhitelistBuilder_.build();
            }
            userRange.supportTag_=this.supportTag_;
            // The message does not track list ownership, so its copy of the bits is zeroed.
            userRange.bitField0_=0;
            onBuilt();
            return userRange;
        }

        @Override
        public Builder clearField(Descriptors.FieldDescriptor fieldDescriptor){
            return super.clearField(fieldDescriptor);
        }

        @Override
        public UserRange getDefaultInstanceForType(){
            return UserRange.getDefaultInstance();
        }

        @Override
        public Builder setField(Descriptors.FieldDescriptor fieldDescriptor,Object obj){
            return super.setField(fieldDescriptor,obj);
        }

        @Override
        public Builder setRepeatedField(Descriptors.FieldDescriptor fieldDescriptor,int i,Object obj){
            return super.setRepeatedField(fieldDescriptor,i,obj);
        }

        @Override
        public final Builder setUnknownFields(UnknownFieldSet unknownFieldSet){
            return super.setUnknownFieldsProto3(unknownFieldSet);
        }

        public DialogTag.Builder addTagBlacklistBuilder(int i){
            return getTagBlacklistFieldBuilder().addBuilder(i,DialogTag.getDefaultInstance());
        }

        public DialogTag.Builder addTagWhitelistBuilder(int i){
            return getTagWhitelistFieldBuilder().addBuilder(i,DialogTag.getDefaultInstance());
        }

        @Override
        public Builder clearOneof(Descriptors.OneofDescriptor oneofDescriptor){
            return super.clearOneof(oneofDescriptor);
        }

        @Override
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFieldSet){
            return super.mergeUnknownFields(unknownFieldSet);
        }

        @Override
        public Builder clear(){
            // The superclass part is reset first, and then every field returns to its default.
            // Field builders that already exist are emptied but kept.
            super.clear();
            this.rule_=0;
            this.blacklist_=Collections.emptyList();
            this.bitField0_&=-3;
            this.whitelist_=Collections.emptyList();
            this.bitField0_&=-5;
            this.groupBlacklist_=Collections.emptyList();
            this.bitField0_&=-9;
            this.groupWhitelist_=Collections.emptyList();
            this.bitField0_&=-17;
            this.specialList_=Collections.emptyList();
            this.bitField0_&=-33;
            if(this.tagBlacklistBuilder_==null){
                this.tagBlacklist_=Collections.emptyList();
                this.bitField0_&=-65;
            }else{
                this.tagBlacklistBuilder_.clear();
            }
            if(this.tagWhitelistBuilder_==null){
                this.tagWhitelist_=Collections.emptyList();
                this.bitField0_&=-129;
            }else{
                this.tagWhitelistBuilder_.clear();
            }
            this.supportTag_=false;
            return this;
        }

        public Builder addTagBlacklist(int i,DialogTag dialogTag){
            if(this.tagBlacklistBuilder_==null){
                Objects.requireNonNull(dialogTag);
                ensureTagBlacklistIsMutable();
                this.tagBlacklist_.add(i,dialogTag);
                onChanged();
            }else{
                this.tagBlacklistBuilder_.addMessage(i,dialogTag);
            }
            return this;
        }

        public Builder addTagWhitelist(int i,DialogTag dialogTag){
            if(this.tagWhitelistBuilder_==null){
                Objects.requireNonNull(dialogTag);
                ensureTagWhitelistIsMutable();
                this.tagWhitelist_.add(i,dialogTag);
                onChanged();
            }else{
                this.tagWhitelistBuilder_.addMessage(i,dialogTag);
            }
            return this;
        }

        @Override
        public Builder clone(){
            return super.clone();
        }

        @Override
        public Builder mergeFrom(Message message){
            // A UserRange argument uses the typed merge below. Any other message goes to the
            // reflection-based merge in the superclass.
            if(message instanceof UserRange){
                return mergeFrom((UserRange)message);
            }
            super.mergeFrom(message);
            return this;
        }

        public Builder setTagBlacklist(int i,DialogTag.Builder builder){
            if(this.tagBlacklistBuilder_==null){
                ensureTagBlacklistIsMutable();
                this.tagBlacklist_.set(i,builder.build());
                onChanged();
            }else{
                this.tagBlacklistBuilder_.setMessage(i,builder.build());
            }
            return this;
        }

        public Builder setTagWhitelist(int i,DialogTag.Builder builder){
            if(this.tagWhitelistBuilder_==null){
                ensureTagWhitelistIsMutable();
                this.tagWhitelist_.set(i,builder.build());
                onChanged();
            }else{
                this.tagWhitelistBuilder_.setMessage(i,builder.build());
            }
            return this;
        }

        public Builder mergeFrom(UserRange userRange){
            RepeatedFieldBuilderV3<DialogTag, DialogTag.Builder, DialogTagOrBuilder> tagBlacklistFieldBuilder;
            RepeatedFieldBuilderV3<DialogTag, DialogTag.Builder, DialogTagOrBuilder> tagWhitelistFieldBuilder;
            // Merging the default instance would add nothing, so it returns at once.
            if(userRange==UserRange.getDefaultInstance()){
                return this;
            }
            // Only a non-zero rule is copied, so merging a message with EVERYBODY never resets a
            // rule already set here.
            if(userRange.rule_!=0){
                setRuleValue(userRange.getRuleValue());
            }
            if(!userRange.blacklist_.isEmpty()){
                // An empty target simply adopts the other message's immutable list without copying
                // it. The cleared bit makes any later edit copy it first, and a non-empty target
                // appends in order instead.
                if(this.blacklist_.isEmpty()){
                    this.blacklist_=userRange.blacklist_;
                    this.bitField0_&=-3;
                }else{
                    ensureBlacklistIsMutable();
                    this.blacklist_.addAll(userRange.blacklist_);
                }
                onChanged();
            }
            if(!userRange.whitelist_.isEmpty()){
                if(this.whitelist_.isEmpty()){
                    this.whitelist_=userRange.whitelist_;
                    this.bitField0_&=-5;
                }else{
                    ensureWhitelistIsMutable();
                    this.whitelist_.addAll(userRange.whitelist_);
                }
                onChanged();
            }
            if(!userRange.groupBlacklist_.isEmpty()){
                if(this.groupBlacklist_.isEmpty()){
                    this.groupBlacklist_=userRange.groupBlacklist_;
                    this.bitField0_&=-9;
                }else{
                    ensureGroupBlacklistIsMutable();
                    this.groupBlacklist_.addAll(userRange.groupBlacklist_);
                }
                onChanged();
            }
            if(!userRange.groupWhitelist_.isEmpty()){
                if(this.groupWhitelist_.isEmpty()){
                    this.groupWhitelist_=userRange.groupWhitelist_;
                    this.bitField0_&=-17;
                }else{
                    ensureGroupWhitelistIsMutable();
                    this.groupWhitelist_.addAll(userRange.groupWhitelist_);
                }
                onChanged();
            }
            if(!userRange.specialList_.isEmpty()){
                if(this.specialList_.isEmpty()){
                    this.specialList_=userRange.specialList_;
                    this.bitField0_&=-33;
                }else{
                    ensureSpecialListIsMutable();
                    this.specialList_.addAll(userRange.specialList_);
                }
                onChanged();
            }
            if(this.tagBlacklistBuilder_==null){
                if(!userRange.tagBlacklist_.isEmpty()){
                    if(this.tagBlacklist_.isEmpty()){
                        this.tagBlacklist_=userRange.tagBlacklist_;
                        this.bitField0_&=-65;
                    }else{
                        ensureTagBlacklistIsMutable();
                        this.tagBlacklist_.addAll(userRange.tagBlacklist_);
                    }
                    onChanged();
                }
            }else if(!userRange.tagBlacklist_.isEmpty()){
                // An empty field builder is thrown away and the other message's list is adopted
                // directly. The builder is rebuilt only when alwaysUseFieldBuilders demands it.
                if(this.tagBlacklistBuilder_.isEmpty()){
                    this.tagBlacklistBuilder_.dispose();
                    this.tagBlacklistBuilder_=null;
                    this.tagBlacklist_=userRange.tagBlacklist_;
                    this.bitField0_&=-65;
                    if(GeneratedMessageV3.alwaysUseFieldBuilders){
                        tagBlacklistFieldBuilder=getTagBlacklistFieldBuilder();
                    }else{
                        tagBlacklistFieldBuilder=null;
                    }
                    this.tagBlacklistBuilder_=tagBlacklistFieldBuilder;
                }else{
                    this.tagBlacklistBuilder_.addAllMessages(userRange.tagBlacklist_);
                }
            }
            if(this.tagWhitelistBuilder_==null){
                if(!userRange.tagWhitelist_.isEmpty()){
                    if(this.tagWhitelist_.isEmpty()){
                        this.tagWhitelist_=userRange.tagWhitelist_;
                        this.bitField0_&=-129;
                    }else{
                        ensureTagWhitelistIsMutable();
                        this.tagWhitelist_.addAll(userRange.tagWhitelist_);
                    }
                    onChanged();
                }
            }else if(!userRange.tagWhitelist_.isEmpty()){
                if(this.tagWhitelistBuilder_.isEmpty()){
                    this.tagWhitelistBuilder_.dispose();
                    this.tagWhitelistBuilder_=null;
                    this.tagWhitelist_=userRange.tagWhitelist_;
                    this.bitField0_&=-129;
                    if(GeneratedMessageV3.alwaysUseFieldBuilders){
                        tagWhitelistFieldBuilder=getTagWhitelistFieldBuilder();
                    }else{
                        tagWhitelistFieldBuilder=null;
                    }
                    this.tagWhitelistBuilder_=tagWhitelistFieldBuilder;
                }else{
                    this.tagWhitelistBuilder_.addAllMessages(userRange.tagWhitelist_);
                }
            }
            // Like the rule, the flag is copied only when it is true, so merging never turns an
            // existing true back to false.
            if(userRange.getSupportTag()){
                setSupportTag(userRange.getSupportTag());
            }
            // The other message's unknown fields are merged into this Builder's unknown fields.
            mergeUnknownFields(userRange.unknownFields);
            onChanged();
            return this;
        }

        private Builder(com.google.protobuf.GeneratedMessageV3.BuilderParent builderParent){
            super(builderParent);
            maybeForceBuilderInitialization();
        }

        public Builder addTagBlacklist(DialogTag.Builder builder){
            if(this.tagBlacklistBuilder_==null){
                ensureTagBlacklistIsMutable();
                this.tagBlacklist_.add(builder.build());
                onChanged();
            }else{
                this.tagBlacklistBuilder_.addMessage(builder.build());
            }
            return this;
        }

        public Builder addTagWhitelist(DialogTag.Builder builder){
            if(this.tagWhitelistBuilder_==null){
                ensureTagWhitelistIsMutable();
                this.tagWhitelist_.add(builder.build());
                onChanged();
            }else{
                this.tagWhitelistBuilder_.addMessage(builder.build());
            }
            return this;
        }

        public Builder addTagBlacklist(int i,DialogTag.Builder builder){
            if(this.tagBlacklistBuilder_==null){
                ensureTagBlacklistIsMutable();
                this.tagBlacklist_.add(i,builder.build());
                onChanged();
            }else{
                this.tagBlacklistBuilder_.addMessage(i,builder.build());
            }
            return this;
        }

        public Builder addTagWhitelist(int i,DialogTag.Builder builder){
            if(this.tagWhitelistBuilder_==null){
                ensureTagWhitelistIsMutable();
                this.tagWhitelist_.add(i,builder.build());
                onChanged();
            }else{
                this.tagWhitelistBuilder_.addMessage(i,builder.build());
            }
            return this;
        }

        @Override
        public UserRange build(){
            UserRange result=buildPartial();
            // isInitialized always returns true for this message, so this path returns the result
            // of buildPartial.
            if(result.isInitialized()){
                return result;
            }
            throw AbstractMessage.Builder.newUninitializedMessageException(result);
        }

        @Override
        public Builder mergeFrom(CodedInputStream codedInputStream,ExtensionRegistryLite extensionRegistryLite)throws IOException{
            UserRange userRange=null;
            try{
                userRange=UserRange.PARSER.parsePartialFrom(codedInputStream,extensionRegistryLite);
            }catch(InvalidProtocolBufferException e){
                // The fields read before the failure are taken from the exception. The finally
                // block merges them, so the Builder keeps partial data even though the exception
                // is still thrown.
                userRange=(UserRange)e.getUnfinishedMessage();
                throw e.unwrapIOException();
            }finally{
                // merge whatever was parsed, also when parsing stopped part-way
                if(userRange!=null){
                    mergeFrom(userRange);
                }
            }
            return this;
        }
    }

    /**
     * Lists the allowed values of the rule field. UNRECOGNIZED (-1) stands for any wire number
     * outside 0 to 4 and has no number of its own.
     */
    public enum Rule implements ProtocolMessageEnum{
        EVERYBODY(0),
        CONTACTS(1),
        NOBODY(2),
        GROUPS_AND_CONTACTS(3),
        NON_CONTACTS(4),
        UNRECOGNIZED(-1);

        public static final int CONTACTS_VALUE=1;
        public static final int EVERYBODY_VALUE=0;
        public static final int GROUPS_AND_CONTACTS_VALUE=3;
        public static final int NOBODY_VALUE=2;
        public static final int NON_CONTACTS_VALUE=4;
        /**
         * Holds values() in declaration order. valueOf(EnumValueDescriptor) indexes it by
         * descriptor index.
         */
        private static final Rule[] VALUES;
        private static final Internal.EnumLiteMap<Rule> internalValueMap;
        private final int value;

        static{
            // This lookup table lets the protobuf runtime turn numbers into constants through
            // forNumber.
            internalValueMap=new Internal.EnumLiteMap<Rule>(){
                @Override
                public Rule findValueByNumber(int i){
                    return Rule.forNumber(i);
                }
            };
            VALUES=values();
        }

        Rule(int value){
            this.value=value;
        }

        /**
         * Returns null for any number outside 0 to 4, for example 5 or -1. Callers such as getRule
         * turn that null into UNRECOGNIZED.
         */
        public static Rule forNumber(int i){
            if(i==0){
                return EVERYBODY;
            }
            if(i==1){
                return CONTACTS;
            }
            if(i==2){
                return NOBODY;
            }
            if(i==3){
                return GROUPS_AND_CONTACTS;
            }
            if(i!=4){
                return null;
            }
            return NON_CONTACTS;
        }

        public static final Descriptors.EnumDescriptor getDescriptor(){
            return (Descriptors.EnumDescriptor)UserRange.getDescriptor().getEnumTypes().get(0);
        }

        public static Internal.EnumLiteMap<Rule> internalGetValueMap(){
            return internalValueMap;
        }

        @Deprecated
        public static Rule valueOf(int i){
            return forNumber(i);
        }

        @Override
        public final Descriptors.EnumDescriptor getDescriptorForType(){
            return getDescriptor();
        }

        @Override
        public final int getNumber(){
            // UNRECOGNIZED has no wire number, so asking for one throws rather than returning -1.
            if(this!=UNRECOGNIZED){
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }

        @Override
        public final Descriptors.EnumValueDescriptor getValueDescriptor(){
            // The descriptor's value is looked up by this constant's ordinal, so the descriptor's
            // value order has to match the declaration order.
            return (Descriptors.EnumValueDescriptor)getDescriptor().getValues().get(ordinal());
        }

        public static Rule valueOf(Descriptors.EnumValueDescriptor enumValueDescriptor){
            // A descriptor from another enum type is rejected. Index -1 maps to UNRECOGNIZED, and
            // any other index selects VALUES at that position.
            if(enumValueDescriptor.getType()==getDescriptor()){
                if(enumValueDescriptor.getIndex()==-1){
                    return UNRECOGNIZED;
                }
                return VALUES[enumValueDescriptor.getIndex()];
            }
            throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
        }
    }

    public static UserRange.Builder newBuilder(UserRange userRange){
        // Starts from an empty Builder and copies the given message into it through the typed
        // mergeFrom.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(userRange);
    }

    public static UserRange parseFrom(ByteBuffer byteBuffer,ExtensionRegistryLite extensionRegistryLite)throws InvalidProtocolBufferException{
        return PARSER.parseFrom(byteBuffer,extensionRegistryLite);
    }

    public static UserRange parseDelimitedFrom(InputStream inputStream,ExtensionRegistryLite extensionRegistryLite)throws IOException{
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER,inputStream,extensionRegistryLite);
    }

    public static UserRange parseFrom(ByteString byteString)throws InvalidProtocolBufferException{
        return PARSER.parseFrom(byteString);
    }

    public static UserRange parseFrom(ByteString byteString,ExtensionRegistryLite extensionRegistryLite)throws InvalidProtocolBufferException{
        return PARSER.parseFrom(byteString,extensionRegistryLite);
    }

    public static UserRange parseFrom(byte[] bytes)throws InvalidProtocolBufferException{
        return PARSER.parseFrom(bytes);
    }

    public static UserRange parseFrom(byte[] bytes,ExtensionRegistryLite extensionRegistryLite)throws InvalidProtocolBufferException{
        return PARSER.parseFrom(bytes,extensionRegistryLite);
    }

    public static UserRange parseFrom(InputStream inputStream)throws IOException{
        // The IOException thrown here is the I/O error itself, unwrapped from
        // InvalidProtocolBufferException, rather than the protocol exception.
        return GeneratedMessageV3.parseWithIOException(PARSER,inputStream);
    }

    public static UserRange parseFrom(InputStream inputStream,ExtensionRegistryLite extensionRegistryLite)throws IOException{
        return GeneratedMessageV3.parseWithIOException(PARSER,inputStream,extensionRegistryLite);
    }

    public static UserRange parseFrom(CodedInputStream codedInputStream)throws IOException{
        return GeneratedMessageV3.parseWithIOException(PARSER,codedInputStream);
    }

    public static UserRange parseFrom(CodedInputStream codedInputStream,ExtensionRegistryLite extensionRegistryLite)throws IOException{
        return GeneratedMessageV3.parseWithIOException(PARSER,codedInputStream,extensionRegistryLite);
    }

    @Override
    public UserRange getDefaultInstanceForType(){
        return DEFAULT_INSTANCE;
    }

    @Override
    public Builder newBuilderForType(){
        return newBuilder();
    }

    @Override
    protected Builder newBuilderForType(com.google.protobuf.GeneratedMessageV3.BuilderParent builderParent){
        // The parent is notified through onChanged when this Builder changes, which is how a
        // Builder nested inside another one reports edits upward.
        return new Builder(builderParent);
    }

    @Override
    public Builder toBuilder(){
        // The default instance gets a fresh Builder without a merge. Any other message is copied
        // in, and its immutable lists are shared with the new Builder until the first edit copies
        // them.
        if(this==DEFAULT_INSTANCE){
            return new Builder();
        }
        return new Builder().mergeFrom(this);
    }
}
