/*
 * Defines an immutable protocol-buffer message that carries an int version, three repeated string
 * fields, three repeated lists of a nested TCPServer message (address, port, peername), one string
 * seed and a string-to-string map, plus a mutable Builder for each message type. Bytes come in
 * through PARSER, whose private constructor reads tags into fresh lists and freezes them. Edits go
 * through a Builder, whose buildPartial hands its lists to a new message. Builder and message
 * share lists copy-on-write: a set bit in the builder's bitField0_ marks a list the builder owns,
 * and a clear bit forces a copy before any mutation. toBuilder and mergeFrom carry a message back
 * into a builder.
 */
package im;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.OneofDescriptor;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.LazyStringList;
import com.google.protobuf.MapEntry;
import com.google.protobuf.MapField;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolStringList;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.WireFormat.FieldType;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Instances are read-only once constructed: each list is either a shared empty constant or wrapped
 * unmodifiable, and the map field is either null (read as empty) or filled by the parser or by
 * Builder.buildPartial. The field-number constants below match the tags the parser switches on,
 * where tag = field number × 8 + wire type; for example gateways is 3 × 8 + 2 = 26 and version is
 * 1 × 8 + 0 = 8.
 */
public final class ServerConfig extends GeneratedMessageV3 implements ServerConfigOrBuilder {
    public static final int DAILY_HOST_SEED_FIELD_NUMBER = 5;
    public static final int DNS_CACHE_FIELD_NUMBER = 6;
    public static final int GATEWAYS_FIELD_NUMBER = 3;
    public static final int GATEWAYS_V2_FIELD_NUMBER = 8;
    public static final int PRIMARY_HOSTS_FIELD_NUMBER = 2;
    public static final int SECONDARY_GATEWAYS_FIELD_NUMBER = 9;
    public static final int SECONDARY_HOSTS_FIELD_NUMBER = 4;
    public static final int SECONDARY_IPS_FIELD_NUMBER = 7;
    public static final int VERSION_FIELD_NUMBER = 1;
    private static final long serialVersionUID = 0;
    /**
     * Shared all-defaults instance, assigned in the static block at the end of the class.
     * mergeFrom compares against it by identity to skip merging, and newBuilder starts from it.
     */
    private static final ServerConfig DEFAULT_INSTANCE;
    private static final Parser<ServerConfig> PARSER;
    private int bitField0_;
    /**
     * Holds either a String or a ByteString for the same text; the two getters convert on demand
     * and cache the converted form back into this field.
     */
    private volatile Object dailyHostSeed_;
    /**
     * Stays null when no field-6 entry was parsed; every reader goes through internalGetDnsCache,
     * which substitutes a shared empty map field.
     */
    private MapField<String, String> dnsCache_;
    private List<TCPServer> gateways_;
    private List<TCPServer> gatewaysV2_;
    /**
     * Memo for isInitialized: -1 means not yet computed and 1 means true; the shown code never
     * stores any other value.
     */
    private byte memoizedIsInitialized;
    /**
     * Each element may be held as a String or as a ByteString; writeTo and getSerializedSize read
     * the raw form through getRaw, so no conversion is needed.
     */
    private LazyStringList primaryHosts_;
    private List<TCPServer> secondaryGateways_;
    private LazyStringList secondaryHosts_;
    private LazyStringList secondaryIps_;
    private int version_;

    /**
     * Read-only view shared by TCPServer and TCPServer.Builder, so code that only reads fields can
     * accept either of them, as the OrBuilder list getters do.
     */
    public interface TCPServerOrBuilder extends MessageOrBuilder {
        String getAddress();

        ByteString getAddressBytes();

        String getPeername();

        ByteString getPeernameBytes();

        int getPort();
    }

    /**
     * Holder class: the JVM initializes it on first access, so the map-entry prototype is built
     * from its descriptor only when dnsCache is first touched.
     */
    private static final class DnsCacheDefaults {
        static final MapEntry<String, String> defaultEntry;

        static {
            // Prototype entry with a string key and a string value, both defaulting to the empty
            // string. It seeds new map fields, parses incoming entries, sizes entries and
            // serializes them.
            defaultEntry = MapEntry.newDefaultInstance(DeviceMessageDescriptors.internal_static_im_ServerConfig_DnsCacheEntry_descriptor, FieldType.STRING, "", FieldType.STRING, "");
        }

        private DnsCacheDefaults() {
        }
    }

    /**
     * Mutable builder for ServerConfig. Each repeated TCPServer field lives either in its plain
     * list or, once a field builder is requested, in a RepeatedFieldBuilderV3, never in both at
     * once, because the accessor that creates the field builder sets the plain list to null. Every
     * accessor below checks which of the two forms is active.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements ServerConfigOrBuilder {
        /**
         * Ownership flags: 2 primaryHosts, 4 gateways, 8 secondaryHosts, 64 secondaryIps, 128
         * gatewaysV2, 256 secondaryGateways. A set bit means the list is a private mutable copy. A
         * clear bit means the list may be shared with a built message or be an empty constant, so
         * it has to be copied before it is changed.
         */
        private int bitField0_;
        private Object dailyHostSeed_;
        private MapField<String, String> dnsCache_;
        /**
         * Non-null only after getGatewaysFieldBuilder runs; from then on gateways_ is null and
         * every gateways operation goes through this object.
         */
        private RepeatedFieldBuilderV3<TCPServer, TCPServer.Builder, TCPServerOrBuilder> gatewaysBuilder_;
        private List<TCPServer> gatewaysV2_;
        private RepeatedFieldBuilderV3<TCPServer, TCPServer.Builder, TCPServerOrBuilder> gatewaysV2Builder_;
        private List<TCPServer> gateways_;
        private LazyStringList primaryHosts_;
        private List<TCPServer> secondaryGateways_;
        private RepeatedFieldBuilderV3<TCPServer, TCPServer.Builder, TCPServerOrBuilder> secondaryGatewaysBuilder_;
        private LazyStringList secondaryHosts_;
        private LazyStringList secondaryIps_;
        private int version_;

        /**
         * Copies the current list at most once per ownership period. Example: after buildPartial
         * clears bit 4, the next addGateways copies the list first, so the message just built
         * keeps its own elements; later adds skip the copy while bit 4 stays set.
         */
        private void ensureGatewaysIsMutable() {
            if ((this.bitField0_ & 4) != 4) {
                this.gateways_ = new ArrayList<>(this.gateways_);
                this.bitField0_ |= 4;
            }
        }

        private void ensureGatewaysV2IsMutable() {
            if ((this.bitField0_ & 128) != 128) {
                this.gatewaysV2_ = new ArrayList<>(this.gatewaysV2_);
                this.bitField0_ |= 128;
            }
        }

        /**
         * Same copy-on-first-write rule for strings; the LazyStringArrayList copy keeps each
         * element in its raw String or ByteString form.
         */
        private void ensurePrimaryHostsIsMutable() {
            if ((this.bitField0_ & 2) != 2) {
                this.primaryHosts_ = new LazyStringArrayList(this.primaryHosts_);
                this.bitField0_ |= 2;
            }
        }

        private void ensureSecondaryGatewaysIsMutable() {
            if ((this.bitField0_ & 256) != 256) {
                this.secondaryGateways_ = new ArrayList<>(this.secondaryGateways_);
                this.bitField0_ |= 256;
            }
        }

        private void ensureSecondaryHostsIsMutable() {
            if ((this.bitField0_ & 8) != 8) {
                this.secondaryHosts_ = new LazyStringArrayList(this.secondaryHosts_);
                this.bitField0_ |= 8;
            }
        }

        private void ensureSecondaryIpsIsMutable() {
            if ((this.bitField0_ & 64) != 64) {
                this.secondaryIps_ = new LazyStringArrayList(this.secondaryIps_);
                this.bitField0_ |= 64;
            }
        }

        public static final Descriptor getDescriptor() {
            return DeviceMessageDescriptors.internal_static_im_ServerConfig_descriptor;
        }

        /**
         * Switches gateways into field-builder mode. Whether bit 4 is set is passed along, so the
         * field builder knows if it may mutate the list or must copy it first.
         * getParentForChildren links nested builder edits back to this builder's change
         * notification.
         */
        private RepeatedFieldBuilderV3<TCPServer, TCPServer.Builder, TCPServerOrBuilder> getGatewaysFieldBuilder() {
            if (this.gatewaysBuilder_ == null) {
                this.gatewaysBuilder_ = new RepeatedFieldBuilderV3<>(this.gateways_, (this.bitField0_ & 4) == 4, getParentForChildren(), isClean());
                // Dropping the list reference enforces the single-owner rule; any code that still
                // read gateways_ after this point would get null.
                this.gateways_ = null;
            }
            return this.gatewaysBuilder_;
        }

        private RepeatedFieldBuilderV3<TCPServer, TCPServer.Builder, TCPServerOrBuilder> getGatewaysV2FieldBuilder() {
            if (this.gatewaysV2Builder_ == null) {
                this.gatewaysV2Builder_ = new RepeatedFieldBuilderV3<>(this.gatewaysV2_, (this.bitField0_ & 128) == 128, getParentForChildren(), isClean());
                this.gatewaysV2_ = null;
            }
            return this.gatewaysV2Builder_;
        }

        private RepeatedFieldBuilderV3<TCPServer, TCPServer.Builder, TCPServerOrBuilder> getSecondaryGatewaysFieldBuilder() {
            if (this.secondaryGatewaysBuilder_ == null) {
                this.secondaryGatewaysBuilder_ = new RepeatedFieldBuilderV3<>(this.secondaryGateways_, (this.bitField0_ & 256) == 256, getParentForChildren(), isClean());
                this.secondaryGateways_ = null;
            }
            return this.secondaryGatewaysBuilder_;
        }

        /**
         * Read path only: a never-created map reads as a shared empty map field, so a read
         * allocates nothing and marks nothing changed.
         */
        private MapField<String, String> internalGetDnsCache() {
            if (this.dnsCache_ == null) {
                return MapField.emptyMapField(DnsCacheDefaults.defaultEntry);
            }
            return this.dnsCache_;
        }

        /**
         * Write path: it fires onChanged first, creates the map field lazily, and copies it when
         * it is immutable, which buildPartial makes it. Example: after build(), putDnsCache copies
         * the map, so the built message keeps its entries.
         */
        private MapField<String, String> internalGetMutableDnsCache() {
            onChanged();
            if (this.dnsCache_ == null) {
                this.dnsCache_ = MapField.newMapField(DnsCacheDefaults.defaultEntry);
            }
            if (!this.dnsCache_.isMutable()) {
                this.dnsCache_ = this.dnsCache_.copy();
            }
            return this.dnsCache_;
        }

        /**
         * alwaysUseFieldBuilders is a static GeneratedMessageV3 switch; when it is on, every
         * repeated message field starts in field-builder mode right from construction.
         */
        private void maybeForceBuilderInitialization() {
            if (ServerConfig.alwaysUseFieldBuilders) {
                getGatewaysFieldBuilder();
                getGatewaysV2FieldBuilder();
                getSecondaryGatewaysFieldBuilder();
            }
        }

        /**
         * Appends in iteration order. AbstractMessageLite.Builder.addAll rejects null elements
         * with NullPointerException; in field-builder mode the field builder does the appending.
         */
        public Builder addAllGateways(Iterable<? extends TCPServer> values) {
            if (this.gatewaysBuilder_ == null) {
                ensureGatewaysIsMutable();
                AbstractMessageLite.Builder.addAll(values, this.gateways_);
                onChanged();
            } else {
                this.gatewaysBuilder_.addAllMessages(values);
            }
            return this;
        }

        public Builder addAllGatewaysV2(Iterable<? extends TCPServer> values) {
            if (this.gatewaysV2Builder_ == null) {
                ensureGatewaysV2IsMutable();
                AbstractMessageLite.Builder.addAll(values, this.gatewaysV2_);
                onChanged();
            } else {
                this.gatewaysV2Builder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * The list is made owned before addAll writes into it; a null element is rejected by
         * addAll.
         */
        public Builder addAllPrimaryHosts(Iterable<String> values) {
            ensurePrimaryHostsIsMutable();
            AbstractMessageLite.Builder.addAll(values, this.primaryHosts_);
            onChanged();
            return this;
        }

        public Builder addAllSecondaryGateways(Iterable<? extends TCPServer> values) {
            if (this.secondaryGatewaysBuilder_ == null) {
                ensureSecondaryGatewaysIsMutable();
                AbstractMessageLite.Builder.addAll(values, this.secondaryGateways_);
                onChanged();
            } else {
                this.secondaryGatewaysBuilder_.addAllMessages(values);
            }
            return this;
        }

        public Builder addAllSecondaryHosts(Iterable<String> values) {
            ensureSecondaryHostsIsMutable();
            AbstractMessageLite.Builder.addAll(values, this.secondaryHosts_);
            onChanged();
            return this;
        }

        public Builder addAllSecondaryIps(Iterable<String> values) {
            ensureSecondaryIpsIsMutable();
            AbstractMessageLite.Builder.addAll(values, this.secondaryIps_);
            onChanged();
            return this;
        }

        /**
         * In plain-list mode the null check has to happen here, before the list is copied and
         * changed; in field-builder mode RepeatedFieldBuilderV3.addMessage does its own checking.
         */
        public Builder addGateways(TCPServer value) {
            if (this.gatewaysBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureGatewaysIsMutable();
                this.gateways_.add(value);
                onChanged();
            } else {
                this.gatewaysBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * Appends a default TCPServer and returns its live nested builder; later edits to it show
         * up in this builder. The call puts gateways into field-builder mode.
         */
        public TCPServer.Builder addGatewaysBuilder() {
            return (TCPServer.Builder) getGatewaysFieldBuilder().addBuilder(TCPServer.getDefaultInstance());
        }

        public Builder addGatewaysV2(TCPServer value) {
            if (this.gatewaysV2Builder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureGatewaysV2IsMutable();
                this.gatewaysV2_.add(value);
                onChanged();
            } else {
                this.gatewaysV2Builder_.addMessage(value);
            }
            return this;
        }

        public TCPServer.Builder addGatewaysV2Builder() {
            return (TCPServer.Builder) getGatewaysV2FieldBuilder().addBuilder(TCPServer.getDefaultInstance());
        }

        public Builder addPrimaryHosts(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensurePrimaryHostsIsMutable();
            this.primaryHosts_.add(value);
            onChanged();
            return this;
        }

        /**
         * checkByteStringIsUtf8 throws before the list is touched, so a rejected value leaves the
         * list unchanged. An accepted value is stored as a ByteString and turned into a String
         * only when it is read.
         */
        public Builder addPrimaryHostsBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            AbstractMessageLite.checkByteStringIsUtf8(value);
            ensurePrimaryHostsIsMutable();
            this.primaryHosts_.add(value);
            onChanged();
            return this;
        }

        public Builder addSecondaryGateways(TCPServer value) {
            if (this.secondaryGatewaysBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureSecondaryGatewaysIsMutable();
                this.secondaryGateways_.add(value);
                onChanged();
            } else {
                this.secondaryGatewaysBuilder_.addMessage(value);
            }
            return this;
        }

        public TCPServer.Builder addSecondaryGatewaysBuilder() {
            return (TCPServer.Builder) getSecondaryGatewaysFieldBuilder().addBuilder(TCPServer.getDefaultInstance());
        }

        public Builder addSecondaryHosts(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureSecondaryHostsIsMutable();
            this.secondaryHosts_.add(value);
            onChanged();
            return this;
        }

        public Builder addSecondaryHostsBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            AbstractMessageLite.checkByteStringIsUtf8(value);
            ensureSecondaryHostsIsMutable();
            this.secondaryHosts_.add(value);
            onChanged();
            return this;
        }

        public Builder addSecondaryIps(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureSecondaryIpsIsMutable();
            this.secondaryIps_.add(value);
            onChanged();
            return this;
        }

        public Builder addSecondaryIpsBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            AbstractMessageLite.checkByteStringIsUtf8(value);
            ensureSecondaryIpsIsMutable();
            this.secondaryIps_.add(value);
            onChanged();
            return this;
        }

        /**
         * Inserts a default element at index and shifts later elements up by one; an index greater
         * than the count throws.
         */
        public TCPServer.Builder addGatewaysBuilder(int index) {
            return (TCPServer.Builder) getGatewaysFieldBuilder().addBuilder(index, TCPServer.getDefaultInstance());
        }

        public TCPServer.Builder addGatewaysV2Builder(int index) {
            return (TCPServer.Builder) getGatewaysV2FieldBuilder().addBuilder(index, TCPServer.getDefaultInstance());
        }

        public TCPServer.Builder addSecondaryGatewaysBuilder(int index) {
            return (TCPServer.Builder) getSecondaryGatewaysFieldBuilder().addBuilder(index, TCPServer.getDefaultInstance());
        }

        /**
         * Resets to the default instance's value, which is the empty string, and an empty seed is
         * left out of serialization.
         */
        public Builder clearDailyHostSeed() {
            this.dailyHostSeed_ = ServerConfig.getDefaultInstance().getDailyHostSeed();
            onChanged();
            return this;
        }

        /**
         * Goes through the mutable accessor so that a map shared with a built message is copied
         * before it is cleared, instead of the message's map being emptied.
         */
        public Builder clearDnsCache() {
            internalGetMutableDnsCache().getMutableMap().clear();
            return this;
        }

        /**
         * Falls back to the shared empty list and clears bit 4 (-5 is ~4), so the next add copies
         * the list instead of writing into Collections.emptyList, which would throw.
         */
        public Builder clearGateways() {
            if (this.gatewaysBuilder_ == null) {
                this.gateways_ = Collections.emptyList();
                this.bitField0_ &= -5;
                onChanged();
            } else {
                this.gatewaysBuilder_.clear();
            }
            return this;
        }

        public Builder clearGatewaysV2() {
            if (this.gatewaysV2Builder_ == null) {
                this.gatewaysV2_ = Collections.emptyList();
                this.bitField0_ &= -129;
                onChanged();
            } else {
                this.gatewaysV2Builder_.clear();
            }
            return this;
        }

        /**
         * -3 is ~2: ownership of primaryHosts_ is dropped along with its contents, and the next
         * add copies the empty constant.
         */
        public Builder clearPrimaryHosts() {
            this.primaryHosts_ = LazyStringArrayList.EMPTY;
            this.bitField0_ &= -3;
            onChanged();
            return this;
        }

        public Builder clearSecondaryGateways() {
            if (this.secondaryGatewaysBuilder_ == null) {
                this.secondaryGateways_ = Collections.emptyList();
                this.bitField0_ &= -257;
                onChanged();
            } else {
                this.secondaryGatewaysBuilder_.clear();
            }
            return this;
        }

        public Builder clearSecondaryHosts() {
            this.secondaryHosts_ = LazyStringArrayList.EMPTY;
            this.bitField0_ &= -9;
            onChanged();
            return this;
        }

        public Builder clearSecondaryIps() {
            this.secondaryIps_ = LazyStringArrayList.EMPTY;
            this.bitField0_ &= -65;
            onChanged();
            return this;
        }

        public Builder clearVersion() {
            this.version_ = 0;
            onChanged();
            return this;
        }

        /**
         * A null key throws NullPointerException rather than returning false.
         */
        public boolean containsDnsCache(String key) {
            if (key != null) {
                return internalGetDnsCache().getMap().containsKey(key);
            }
            throw new NullPointerException();
        }

        /**
         * When the seed is held as bytes, the first call decodes it as UTF-8 and keeps the String,
         * so repeated calls do not decode again.
         */
        public String getDailyHostSeed() {
            Object ref = this.dailyHostSeed_;
            if (ref instanceof String) {
                return (String) ref;
            }
            String s = ((ByteString) ref).toStringUtf8();
            this.dailyHostSeed_ = s;
            return s;
        }

        /**
         * The inverse caching: a String is encoded to UTF-8 once and the ByteString is kept for
         * later byte reads and writes.
         */
        public ByteString getDailyHostSeedBytes() {
            Object ref = this.dailyHostSeed_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.dailyHostSeed_ = b;
            return b;
        }

        public Descriptor getDescriptorForType() {
            return DeviceMessageDescriptors.internal_static_im_ServerConfig_descriptor;
        }

        /**
         * Kept as an alias of getDnsCacheMap and returns the same map.
         */
        @Deprecated
        public Map<String, String> getDnsCache() {
            return getDnsCacheMap();
        }

        public int getDnsCacheCount() {
            return internalGetDnsCache().getMap().size();
        }

        public Map<String, String> getDnsCacheMap() {
            return internalGetDnsCache().getMap();
        }

        /**
         * containsKey separates a missing key from a present one; stored values are never null
         * because putDnsCache rejects null values.
         */
        public String getDnsCacheOrDefault(String key, String defaultValue) {
            if (key != null) {
                Map<String, String> map = internalGetDnsCache().getMap();
                if (map.containsKey(key)) {
                    return map.get(key);
                }
                return defaultValue;
            }
            throw new NullPointerException();
        }

        /**
         * An absent key throws IllegalArgumentException instead of returning a default.
         */
        public String getDnsCacheOrThrow(String key) {
            if (key == null) {
                throw new NullPointerException();
            }
            Map<String, String> map = internalGetDnsCache().getMap();
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new IllegalArgumentException();
        }

        public TCPServer getGateways(int index) {
            if (this.gatewaysBuilder_ == null) {
                return this.gateways_.get(index);
            }
            return this.gatewaysBuilder_.getMessage(index);
        }

        public TCPServer.Builder getGatewaysBuilder(int index) {
            return (TCPServer.Builder) getGatewaysFieldBuilder().getBuilder(index);
        }

        public List<TCPServer.Builder> getGatewaysBuilderList() {
            return getGatewaysFieldBuilder().getBuilderList();
        }

        public int getGatewaysCount() {
            if (this.gatewaysBuilder_ == null) {
                return this.gateways_.size();
            }
            return this.gatewaysBuilder_.getCount();
        }

        /**
         * Read-only to the caller; changes must go through this builder's add, set and remove
         * methods.
         */
        public List<TCPServer> getGatewaysList() {
            if (this.gatewaysBuilder_ == null) {
                return Collections.unmodifiableList(this.gateways_);
            }
            return this.gatewaysBuilder_.getMessageList();
        }

        public TCPServerOrBuilder getGatewaysOrBuilder(int index) {
            if (this.gatewaysBuilder_ == null) {
                return this.gateways_.get(index);
            }
            return this.gatewaysBuilder_.getMessageOrBuilder(index);
        }

        /**
         * In field-builder mode the elements may be live nested builders rather than built
         * messages, which is why the element type is the OrBuilder interface.
         */
        public List<? extends TCPServerOrBuilder> getGatewaysOrBuilderList() {
            if (this.gatewaysBuilder_ != null) {
                return this.gatewaysBuilder_.getMessageOrBuilderList();
            }
            return Collections.unmodifiableList(this.gateways_);
        }

        public TCPServer getGatewaysV2(int index) {
            if (this.gatewaysV2Builder_ == null) {
                return this.gatewaysV2_.get(index);
            }
            return this.gatewaysV2Builder_.getMessage(index);
        }

        public TCPServer.Builder getGatewaysV2Builder(int index) {
            return (TCPServer.Builder) getGatewaysV2FieldBuilder().getBuilder(index);
        }

        public List<TCPServer.Builder> getGatewaysV2BuilderList() {
            return getGatewaysV2FieldBuilder().getBuilderList();
        }

        public int getGatewaysV2Count() {
            if (this.gatewaysV2Builder_ == null) {
                return this.gatewaysV2_.size();
            }
            return this.gatewaysV2Builder_.getCount();
        }

        public List<TCPServer> getGatewaysV2List() {
            if (this.gatewaysV2Builder_ == null) {
                return Collections.unmodifiableList(this.gatewaysV2_);
            }
            return this.gatewaysV2Builder_.getMessageList();
        }

        public TCPServerOrBuilder getGatewaysV2OrBuilder(int index) {
            if (this.gatewaysV2Builder_ == null) {
                return this.gatewaysV2_.get(index);
            }
            return this.gatewaysV2Builder_.getMessageOrBuilder(index);
        }

        public List<? extends TCPServerOrBuilder> getGatewaysV2OrBuilderList() {
            if (this.gatewaysV2Builder_ != null) {
                return this.gatewaysV2Builder_.getMessageOrBuilderList();
            }
            return Collections.unmodifiableList(this.gatewaysV2_);
        }

        /**
         * Returns the builder's own mutable map; the change notification fires once on this call,
         * and later edits to the map are written straight into this builder.
         */
        @Deprecated
        public Map<String, String> getMutableDnsCache() {
            return internalGetMutableDnsCache().getMutableMap();
        }

        public String getPrimaryHosts(int index) {
            return this.primaryHosts_.get(index);
        }

        public ByteString getPrimaryHostsBytes(int index) {
            return this.primaryHosts_.getByteString(index);
        }

        public int getPrimaryHostsCount() {
            return this.primaryHosts_.size();
        }

        public TCPServer getSecondaryGateways(int index) {
            if (this.secondaryGatewaysBuilder_ == null) {
                return this.secondaryGateways_.get(index);
            }
            return this.secondaryGatewaysBuilder_.getMessage(index);
        }

        public TCPServer.Builder getSecondaryGatewaysBuilder(int index) {
            return (TCPServer.Builder) getSecondaryGatewaysFieldBuilder().getBuilder(index);
        }

        public List<TCPServer.Builder> getSecondaryGatewaysBuilderList() {
            return getSecondaryGatewaysFieldBuilder().getBuilderList();
        }

        public int getSecondaryGatewaysCount() {
            if (this.secondaryGatewaysBuilder_ == null) {
                return this.secondaryGateways_.size();
            }
            return this.secondaryGatewaysBuilder_.getCount();
        }

        public List<TCPServer> getSecondaryGatewaysList() {
            if (this.secondaryGatewaysBuilder_ == null) {
                return Collections.unmodifiableList(this.secondaryGateways_);
            }
            return this.secondaryGatewaysBuilder_.getMessageList();
        }

        public TCPServerOrBuilder getSecondaryGatewaysOrBuilder(int index) {
            if (this.secondaryGatewaysBuilder_ == null) {
                return this.secondaryGateways_.get(index);
            }
            return this.secondaryGatewaysBuilder_.getMessageOrBuilder(index);
        }

        public List<? extends TCPServerOrBuilder> getSecondaryGatewaysOrBuilderList() {
            if (this.secondaryGatewaysBuilder_ != null) {
                return this.secondaryGatewaysBuilder_.getMessageOrBuilderList();
            }
            return Collections.unmodifiableList(this.secondaryGateways_);
        }

        public String getSecondaryHosts(int index) {
            return this.secondaryHosts_.get(index);
        }

        public ByteString getSecondaryHostsBytes(int index) {
            return this.secondaryHosts_.getByteString(index);
        }

        public int getSecondaryHostsCount() {
            return this.secondaryHosts_.size();
        }

        public String getSecondaryIps(int index) {
            return this.secondaryIps_.get(index);
        }

        public ByteString getSecondaryIpsBytes(int index) {
            return this.secondaryIps_.getByteString(index);
        }

        public int getSecondaryIpsCount() {
            return this.secondaryIps_.size();
        }

        public int getVersion() {
            return this.version_;
        }

        /**
         * Reflection table for this message type; ensureFieldAccessorsInitialized binds the
         * descriptor's fields to these classes before the table is used.
         */
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return DeviceMessageDescriptors.internal_static_im_ServerConfig_fieldAccessorTable.ensureFieldAccessorsInitialized(ServerConfig.class, Builder.class);
        }

        /**
         * Reflective map access keyed by field number; only field 6 is a map here, and any other
         * number throws.
         */
        protected MapField internalGetMapField(int number) {
            switch (number) {
                case 6:
                    return internalGetDnsCache();
                default:
                    throw new RuntimeException("Invalid map field number: " + number);
            }
        }

        protected MapField internalGetMutableMapField(int number) {
            switch (number) {
                case 6:
                    return internalGetMutableDnsCache();
                default:
                    throw new RuntimeException("Invalid map field number: " + number);
            }
        }

        /**
         * There are no required fields, so this always returns true and build() never throws for a
         * missing field.
         */
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Adds every pair into the owned map; a key already present takes the new value.
         */
        public Builder putAllDnsCache(Map<String, String> values) {
            internalGetMutableDnsCache().getMutableMap().putAll(values);
            return this;
        }

        /**
         * Both arguments are checked before any change, so a rejected call leaves the map
         * untouched; an existing key is replaced.
         */
        public Builder putDnsCache(String key, String value) {
            if (key == null) {
                throw new NullPointerException();
            } else if (value == null) {
                throw new NullPointerException();
            } else {
                internalGetMutableDnsCache().getMutableMap().put(key, value);
                return this;
            }
        }

        /**
         * Removing a key that is not present changes nothing in the map, but the change
         * notification still fires and a shared map is still copied.
         */
        public Builder removeDnsCache(String key) {
            if (key != null) {
                internalGetMutableDnsCache().getMutableMap().remove(key);
                return this;
            }
            throw new NullPointerException();
        }

        /**
         * Removes the element at index and shifts later ones down; an out-of-range index throws
         * from the underlying list.
         */
        public Builder removeGateways(int index) {
            if (this.gatewaysBuilder_ == null) {
                ensureGatewaysIsMutable();
                this.gateways_.remove(index);
                onChanged();
            } else {
                this.gatewaysBuilder_.remove(index);
            }
            return this;
        }

        public Builder removeGatewaysV2(int index) {
            if (this.gatewaysV2Builder_ == null) {
                ensureGatewaysV2IsMutable();
                this.gatewaysV2_.remove(index);
                onChanged();
            } else {
                this.gatewaysV2Builder_.remove(index);
            }
            return this;
        }

        public Builder removeSecondaryGateways(int index) {
            if (this.secondaryGatewaysBuilder_ == null) {
                ensureSecondaryGatewaysIsMutable();
                this.secondaryGateways_.remove(index);
                onChanged();
            } else {
                this.secondaryGatewaysBuilder_.remove(index);
            }
            return this;
        }

        /**
         * Replaces the whole seed; a null value throws before anything changes.
         */
        public Builder setDailyHostSeed(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.dailyHostSeed_ = value;
            onChanged();
            return this;
        }

        /**
         * The UTF-8 check throws before assignment; the bytes are kept as is and turned into a
         * String only when read.
         */
        public Builder setDailyHostSeedBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.dailyHostSeed_ = value;
            onChanged();
            return this;
        }

        /**
         * Replaces an existing element; index must be below the current count.
         */
        public Builder setGateways(int index, TCPServer value) {
            if (this.gatewaysBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureGatewaysIsMutable();
                this.gateways_.set(index, value);
                onChanged();
            } else {
                this.gatewaysBuilder_.setMessage(index, value);
            }
            return this;
        }

        public Builder setGatewaysV2(int index, TCPServer value) {
            if (this.gatewaysV2Builder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureGatewaysV2IsMutable();
                this.gatewaysV2_.set(index, value);
                onChanged();
            } else {
                this.gatewaysV2Builder_.setMessage(index, value);
            }
            return this;
        }

        public Builder setPrimaryHosts(int index, String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensurePrimaryHostsIsMutable();
            this.primaryHosts_.set(index, value);
            onChanged();
            return this;
        }

        public Builder setSecondaryGateways(int index, TCPServer value) {
            if (this.secondaryGatewaysBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureSecondaryGatewaysIsMutable();
                this.secondaryGateways_.set(index, value);
                onChanged();
            } else {
                this.secondaryGatewaysBuilder_.setMessage(index, value);
            }
            return this;
        }

        public Builder setSecondaryHosts(int index, String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureSecondaryHostsIsMutable();
            this.secondaryHosts_.set(index, value);
            onChanged();
            return this;
        }

        public Builder setSecondaryIps(int index, String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureSecondaryIpsIsMutable();
            this.secondaryIps_.set(index, value);
            onChanged();
            return this;
        }

        /**
         * No range check: any int is accepted, but 0 cannot be told apart from unset once
         * serialized, because writeTo leaves out a zero version.
         */
        public Builder setVersion(int value) {
            this.version_ = value;
            onChanged();
            return this;
        }

        public Builder addGateways(int index, TCPServer value) {
            if (this.gatewaysBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureGatewaysIsMutable();
                this.gateways_.add(index, value);
                onChanged();
            } else {
                this.gatewaysBuilder_.addMessage(index, value);
            }
            return this;
        }

        /**
         * The builder is built at the time of the call, so later edits to builderForValue are not
         * seen here. TCPServer.build never throws, because its isInitialized always returns true.
         */
        public Builder addGateways(TCPServer.Builder builderForValue) {
            if (this.gatewaysBuilder_ == null) {
                ensureGatewaysIsMutable();
                this.gateways_.add(builderForValue.build());
                onChanged();
            } else {
                this.gatewaysBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        public Builder addGateways(int index, TCPServer.Builder builderForValue) {
            if (this.gatewaysBuilder_ == null) {
                ensureGatewaysIsMutable();
                this.gateways_.add(index, builderForValue.build());
                onChanged();
            } else {
                this.gatewaysBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        public Builder addGatewaysV2(int index, TCPServer value) {
            if (this.gatewaysV2Builder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureGatewaysV2IsMutable();
                this.gatewaysV2_.add(index, value);
                onChanged();
            } else {
                this.gatewaysV2Builder_.addMessage(index, value);
            }
            return this;
        }

        public Builder addGatewaysV2(TCPServer.Builder builderForValue) {
            if (this.gatewaysV2Builder_ == null) {
                ensureGatewaysV2IsMutable();
                this.gatewaysV2_.add(builderForValue.build());
                onChanged();
            } else {
                this.gatewaysV2Builder_.addMessage(builderForValue.build());
            }
            return this;
        }

        public Builder addGatewaysV2(int index, TCPServer.Builder builderForValue) {
            if (this.gatewaysV2Builder_ == null) {
                ensureGatewaysV2IsMutable();
                this.gatewaysV2_.add(index, builderForValue.build());
                onChanged();
            } else {
                this.gatewaysV2Builder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        public Builder addSecondaryGateways(int index, TCPServer value) {
            if (this.secondaryGatewaysBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureSecondaryGatewaysIsMutable();
                this.secondaryGateways_.add(index, value);
                onChanged();
            } else {
                this.secondaryGatewaysBuilder_.addMessage(index, value);
            }
            return this;
        }

        public Builder addSecondaryGateways(TCPServer.Builder builderForValue) {
            if (this.secondaryGatewaysBuilder_ == null) {
                ensureSecondaryGatewaysIsMutable();
                this.secondaryGateways_.add(builderForValue.build());
                onChanged();
            } else {
                this.secondaryGatewaysBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        public Builder addSecondaryGateways(int index, TCPServer.Builder builderForValue) {
            if (this.secondaryGatewaysBuilder_ == null) {
                ensureSecondaryGatewaysIsMutable();
                this.secondaryGateways_.add(index, builderForValue.build());
                onChanged();
            } else {
                this.secondaryGatewaysBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        public Builder setGateways(int index, TCPServer.Builder builderForValue) {
            if (this.gatewaysBuilder_ == null) {
                ensureGatewaysIsMutable();
                this.gateways_.set(index, builderForValue.build());
                onChanged();
            } else {
                this.gatewaysBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        public Builder setGatewaysV2(int index, TCPServer.Builder builderForValue) {
            if (this.gatewaysV2Builder_ == null) {
                ensureGatewaysV2IsMutable();
                this.gatewaysV2_.set(index, builderForValue.build());
                onChanged();
            } else {
                this.gatewaysV2Builder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        public Builder setSecondaryGateways(int index, TCPServer.Builder builderForValue) {
            if (this.secondaryGatewaysBuilder_ == null) {
                ensureSecondaryGatewaysIsMutable();
                this.secondaryGateways_.set(index, builderForValue.build());
                onChanged();
            } else {
                this.secondaryGatewaysBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * Delegates to the base class's proto3 variant for setting unknown fields.
         */
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.setUnknownFieldsProto3(unknownFields);
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.mergeUnknownFields(unknownFields);
        }

        /**
         * Begins with shared empty constants and all ownership bits clear, so the first mutation
         * of each list makes its own copy.
         */
        private Builder() {
            this.primaryHosts_ = LazyStringArrayList.EMPTY;
            this.gateways_ = Collections.emptyList();
            this.secondaryHosts_ = LazyStringArrayList.EMPTY;
            this.dailyHostSeed_ = "";
            this.secondaryIps_ = LazyStringArrayList.EMPTY;
            this.gatewaysV2_ = Collections.emptyList();
            this.secondaryGateways_ = Collections.emptyList();
            maybeForceBuilderInitialization();
        }

        /**
         * Nested-builder form: the parent is told about changes, so an enclosing builder sees
         * edits made here.
         */
        private Builder(BuilderParent parent) {
            super(parent);
            this.primaryHosts_ = LazyStringArrayList.EMPTY;
            this.gateways_ = Collections.emptyList();
            this.secondaryHosts_ = LazyStringArrayList.EMPTY;
            this.dailyHostSeed_ = "";
            this.secondaryIps_ = LazyStringArrayList.EMPTY;
            this.gatewaysV2_ = Collections.emptyList();
            this.secondaryGateways_ = Collections.emptyList();
            maybeForceBuilderInitialization();
        }

        /**
         * Resets every field to its default. Lists in field-builder mode are cleared in place, so
         * that mode stays in effect.
         */
        public Builder clear() {
            super.clear();
            this.version_ = 0;
            this.primaryHosts_ = LazyStringArrayList.EMPTY;
            this.bitField0_ &= -3;
            if (this.gatewaysBuilder_ == null) {
                this.gateways_ = Collections.emptyList();
                this.bitField0_ &= -5;
            } else {
                this.gatewaysBuilder_.clear();
            }
            this.secondaryHosts_ = LazyStringArrayList.EMPTY;
            this.bitField0_ &= -9;
            this.dailyHostSeed_ = "";
            // This creates an empty map field when none existed, which buildPartial then makes
            // immutable.
            internalGetMutableDnsCache().clear();
            this.secondaryIps_ = LazyStringArrayList.EMPTY;
            this.bitField0_ &= -65;
            if (this.gatewaysV2Builder_ == null) {
                this.gatewaysV2_ = Collections.emptyList();
                this.bitField0_ &= -129;
            } else {
                this.gatewaysV2Builder_.clear();
            }
            if (this.secondaryGatewaysBuilder_ == null) {
                this.secondaryGateways_ = Collections.emptyList();
                this.bitField0_ &= -257;
            } else {
                this.secondaryGatewaysBuilder_.clear();
            }
            return this;
        }

        public ServerConfig getDefaultInstanceForType() {
            return ServerConfig.getDefaultInstance();
        }

        public ServerConfig build() {
            ServerConfig result = buildPartial();
            if (!result.isInitialized()) {
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * Hands the builder's lists to the result without copying. An owned list is frozen and its
         * bit cleared, so the builder now shares it and copies before its next edit. Example:
         * addPrimaryHosts("a") sets bit 2; buildPartial freezes ["a"] and clears the bit;
         * addPrimaryHosts("b") copies first, and the message still holds ["a"].
         */
        public ServerConfig buildPartial() {
            ServerConfig result = new ServerConfig(this);
            result.version_ = this.version_;
            if ((this.bitField0_ & 2) == 2) {
                this.primaryHosts_ = this.primaryHosts_.getUnmodifiableView();
                this.bitField0_ &= -3;
            }
            result.primaryHosts_ = this.primaryHosts_;
            if (this.gatewaysBuilder_ == null) {
                if ((this.bitField0_ & 4) == 4) {
                    this.gateways_ = Collections.unmodifiableList(this.gateways_);
                    this.bitField0_ &= -5;
                }
                result.gateways_ = this.gateways_;
            } else {
                result.gateways_ = this.gatewaysBuilder_.build();
            }
            if ((this.bitField0_ & 8) == 8) {
                this.secondaryHosts_ = this.secondaryHosts_.getUnmodifiableView();
                this.bitField0_ &= -9;
            }
            result.secondaryHosts_ = this.secondaryHosts_;
            result.dailyHostSeed_ = this.dailyHostSeed_;
            // This may be the shared empty map field when no map was ever created; either way it
            // is made immutable, so later builder writes copy it first.
            result.dnsCache_ = internalGetDnsCache();
            result.dnsCache_.makeImmutable();
            if ((this.bitField0_ & 64) == 64) {
                this.secondaryIps_ = this.secondaryIps_.getUnmodifiableView();
                this.bitField0_ &= -65;
            }
            result.secondaryIps_ = this.secondaryIps_;
            if (this.gatewaysV2Builder_ == null) {
                if ((this.bitField0_ & 128) == 128) {
                    this.gatewaysV2_ = Collections.unmodifiableList(this.gatewaysV2_);
                    this.bitField0_ &= -129;
                }
                result.gatewaysV2_ = this.gatewaysV2_;
            } else {
                result.gatewaysV2_ = this.gatewaysV2Builder_.build();
            }
            if (this.secondaryGatewaysBuilder_ == null) {
                if ((this.bitField0_ & 256) == 256) {
                    this.secondaryGateways_ = Collections.unmodifiableList(this.secondaryGateways_);
                    this.bitField0_ &= -257;
                }
                result.secondaryGateways_ = this.secondaryGateways_;
            } else {
                result.secondaryGateways_ = this.secondaryGatewaysBuilder_.build();
            }
            result.bitField0_ = 0;
            // Tells a parent-linked builder that this state has been built, so the next change
            // notifies the parent again.
            onBuilt();
            return result;
        }

        public Builder clone() {
            return (Builder) super.clone();
        }

        public Builder setField(FieldDescriptor field, Object value) {
            return (Builder) super.setField(field, value);
        }

        public Builder clearField(FieldDescriptor field) {
            return (Builder) super.clearField(field);
        }

        public Builder clearOneof(OneofDescriptor oneof) {
            return (Builder) super.clearOneof(oneof);
        }

        public Builder setRepeatedField(FieldDescriptor field, int index, Object value) {
            return (Builder) super.setRepeatedField(field, index, value);
        }

        public Builder addRepeatedField(FieldDescriptor field, Object value) {
            return (Builder) super.addRepeatedField(field, value);
        }

        /**
         * Fast path for the same type; other message types are merged reflectively field by field
         * through the descriptors.
         */
        public Builder mergeFrom(Message other) {
            if (other instanceof ServerConfig) {
                return mergeFrom((ServerConfig) other);
            }
            super.mergeFrom(other);
            return this;
        }

        /**
         * Merge rules: non-zero and non-empty scalars overwrite, repeated fields append, map keys
         * from other overwrite matching keys here, and unknown fields merge. Because zero and
         * empty values are skipped, a merge can never reset version to 0 or the seed to "".
         */
        public Builder mergeFrom(ServerConfig other) {
            // An identity check only: a different but empty message still goes through the full
            // merge, with the same result.
            if (other == ServerConfig.getDefaultInstance()) {
                return this;
            }
            if (other.getVersion() != 0) {
                setVersion(other.getVersion());
            }
            if (!other.primaryHosts_.isEmpty()) {
                // When this list is empty, other's frozen list is adopted by reference and the
                // ownership bit is cleared, so a later edit copies it and other is never modified.
                if (this.primaryHosts_.isEmpty()) {
                    this.primaryHosts_ = other.primaryHosts_;
                    this.bitField0_ &= -3;
                } else {
                    ensurePrimaryHostsIsMutable();
                    this.primaryHosts_.addAll(other.primaryHosts_);
                }
                onChanged();
            }
            if (this.gatewaysBuilder_ == null) {
                if (!other.gateways_.isEmpty()) {
                    if (this.gateways_.isEmpty()) {
                        this.gateways_ = other.gateways_;
                        this.bitField0_ &= -5;
                    } else {
                        ensureGatewaysIsMutable();
                        this.gateways_.addAll(other.gateways_);
                    }
                    onChanged();
                }
            } else if (!other.gateways_.isEmpty()) {
                // An empty field builder is thrown away in favour of adopting other's list by
                // reference; dispose detaches it from this builder first.
                if (this.gatewaysBuilder_.isEmpty()) {
                    this.gatewaysBuilder_.dispose();
                    this.gatewaysBuilder_ = null;
                    this.gateways_ = other.gateways_;
                    this.bitField0_ &= -5;
                    // A rebuilt field builder starts from other's list with bit 4 clear, so it
                    // copies that list before changing it.
                    this.gatewaysBuilder_ = ServerConfig.alwaysUseFieldBuilders ? getGatewaysFieldBuilder() : null;
                } else {
                    this.gatewaysBuilder_.addAllMessages(other.gateways_);
                }
            }
            if (!other.secondaryHosts_.isEmpty()) {
                if (this.secondaryHosts_.isEmpty()) {
                    this.secondaryHosts_ = other.secondaryHosts_;
                    this.bitField0_ &= -9;
                } else {
                    ensureSecondaryHostsIsMutable();
                    this.secondaryHosts_.addAll(other.secondaryHosts_);
                }
                onChanged();
            }
            // The emptiness test goes through the String getter, but the raw field is copied, so a
            // ByteString form carries over without being decoded.
            if (!other.getDailyHostSeed().isEmpty()) {
                this.dailyHostSeed_ = other.dailyHostSeed_;
                onChanged();
            }
            // Entries from other are written into this map, so on a duplicate key other's value
            // wins.
            internalGetMutableDnsCache().mergeFrom(other.internalGetDnsCache());
            if (!other.secondaryIps_.isEmpty()) {
                if (this.secondaryIps_.isEmpty()) {
                    this.secondaryIps_ = other.secondaryIps_;
                    this.bitField0_ &= -65;
                } else {
                    ensureSecondaryIpsIsMutable();
                    this.secondaryIps_.addAll(other.secondaryIps_);
                }
                onChanged();
            }
            if (this.gatewaysV2Builder_ == null) {
                if (!other.gatewaysV2_.isEmpty()) {
                    if (this.gatewaysV2_.isEmpty()) {
                        this.gatewaysV2_ = other.gatewaysV2_;
                        this.bitField0_ &= -129;
                    } else {
                        ensureGatewaysV2IsMutable();
                        this.gatewaysV2_.addAll(other.gatewaysV2_);
                    }
                    onChanged();
                }
            } else if (!other.gatewaysV2_.isEmpty()) {
                if (this.gatewaysV2Builder_.isEmpty()) {
                    this.gatewaysV2Builder_.dispose();
                    this.gatewaysV2Builder_ = null;
                    this.gatewaysV2_ = other.gatewaysV2_;
                    this.bitField0_ &= -129;
                    this.gatewaysV2Builder_ = ServerConfig.alwaysUseFieldBuilders ? getGatewaysV2FieldBuilder() : null;
                } else {
                    this.gatewaysV2Builder_.addAllMessages(other.gatewaysV2_);
                }
            }
            if (this.secondaryGatewaysBuilder_ == null) {
                if (!other.secondaryGateways_.isEmpty()) {
                    if (this.secondaryGateways_.isEmpty()) {
                        this.secondaryGateways_ = other.secondaryGateways_;
                        this.bitField0_ &= -257;
                    } else {
                        ensureSecondaryGatewaysIsMutable();
                        this.secondaryGateways_.addAll(other.secondaryGateways_);
                    }
                    onChanged();
                }
            } else if (!other.secondaryGateways_.isEmpty()) {
                if (this.secondaryGatewaysBuilder_.isEmpty()) {
                    this.secondaryGatewaysBuilder_.dispose();
                    this.secondaryGatewaysBuilder_ = null;
                    this.secondaryGateways_ = other.secondaryGateways_;
                    this.bitField0_ &= -257;
                    this.secondaryGatewaysBuilder_ = ServerConfig.alwaysUseFieldBuilders ? getSecondaryGatewaysFieldBuilder() : null;
                } else {
                    this.secondaryGatewaysBuilder_.addAllMessages(other.secondaryGateways_);
                }
            }
            mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        /**
         * Parses into a separate message and then merges it, so repeated fields append to what the
         * builder already holds instead of replacing it.
         */
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            ServerConfig parsedMessage = null;
            try {
                parsedMessage = ServerConfig.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // keep whatever was read before the failure
                parsedMessage = (ServerConfig) e.getUnfinishedMessage();
                // The finally block still merges the partial message before this exception leaves;
                // unwrapIOException rethrows the underlying IOException when the parse failure
                // wrapped one.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Returns a read-only view; changes go through this builder's string methods.
         */
        public ProtocolStringList getPrimaryHostsList() {
            return this.primaryHosts_.getUnmodifiableView();
        }

        public ProtocolStringList getSecondaryHostsList() {
            return this.secondaryHosts_.getUnmodifiableView();
        }

        public ProtocolStringList getSecondaryIpsList() {
            return this.secondaryIps_.getUnmodifiableView();
        }
    }

    /**
     * Immutable nested message with address (field 1), port (field 2) and peername (field 3),
     * using the same lazy String/ByteString caching, default-skipping serialization and builder
     * pattern as the outer message.
     */
    public static final class TCPServer extends GeneratedMessageV3 implements TCPServerOrBuilder {
        public static final int ADDRESS_FIELD_NUMBER = 1;
        public static final int PEERNAME_FIELD_NUMBER = 3;
        public static final int PORT_FIELD_NUMBER = 2;
        private static final long serialVersionUID = 0;
        /**
         * Initialized by the field initializer before PARSER, so the all-defaults instance exists
         * before any parse can run.
         */
        private static final TCPServer DEFAULT_INSTANCE = new TCPServer();
        /**
         * parsePartialFrom hands off to the parsing constructor; the library's parseFrom methods
         * wrap it and also check isInitialized, which always passes here.
         */
        private static final Parser<TCPServer> PARSER = new AbstractParser<TCPServer>() {
            public TCPServer parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new TCPServer(input, extensionRegistry);
            }
        };
        private volatile Object address_;
        private byte memoizedIsInitialized;
        private volatile Object peername_;
        private int port_;

        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements TCPServerOrBuilder {
            private Object address_;
            private Object peername_;
            private int port_;

            public static final Descriptor getDescriptor() {
                return DeviceMessageDescriptors.internal_static_im_ServerConfig_TCPServer_descriptor;
            }

            private void maybeForceBuilderInitialization() {
                // no nested message fields, so there is nothing to force-initialize
                boolean forceFieldBuilders = TCPServer.alwaysUseFieldBuilders;
            }

            /**
             * Resets to the default instance's empty address, which writeTo then leaves out.
             */
            public Builder clearAddress() {
                this.address_ = TCPServer.getDefaultInstance().getAddress();
                onChanged();
                return this;
            }

            public Builder clearPeername() {
                this.peername_ = TCPServer.getDefaultInstance().getPeername();
                onChanged();
                return this;
            }

            public Builder clearPort() {
                this.port_ = 0;
                onChanged();
                return this;
            }

            /**
             * Decodes a ByteString form once and keeps the String result for later calls.
             */
            public String getAddress() {
                Object ref = this.address_;
                if (ref instanceof String) {
                    return (String) ref;
                }
                String s = ((ByteString) ref).toStringUtf8();
                this.address_ = s;
                return s;
            }

            public ByteString getAddressBytes() {
                Object ref = this.address_;
                if (!(ref instanceof String)) {
                    return (ByteString) ref;
                }
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.address_ = b;
                return b;
            }

            public Descriptor getDescriptorForType() {
                return DeviceMessageDescriptors.internal_static_im_ServerConfig_TCPServer_descriptor;
            }

            public String getPeername() {
                Object ref = this.peername_;
                if (ref instanceof String) {
                    return (String) ref;
                }
                String s = ((ByteString) ref).toStringUtf8();
                this.peername_ = s;
                return s;
            }

            public ByteString getPeernameBytes() {
                Object ref = this.peername_;
                if (!(ref instanceof String)) {
                    return (ByteString) ref;
                }
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.peername_ = b;
                return b;
            }

            public int getPort() {
                return this.port_;
            }

            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return DeviceMessageDescriptors.internal_static_im_ServerConfig_TCPServer_fieldAccessorTable.ensureFieldAccessorsInitialized(TCPServer.class, Builder.class);
            }

            public final boolean isInitialized() {
                return true;
            }

            /**
             * A null value throws NullPointerException before assignment; an empty string means
             * the same as unset on the wire.
             */
            public Builder setAddress(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.address_ = value;
                onChanged();
                return this;
            }

            /**
             * The UTF-8 check throws on invalid bytes before any assignment takes place.
             */
            public Builder setAddressBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                AbstractMessageLite.checkByteStringIsUtf8(value);
                this.address_ = value;
                onChanged();
                return this;
            }

            public Builder setPeername(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.peername_ = value;
                onChanged();
                return this;
            }

            public Builder setPeernameBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                AbstractMessageLite.checkByteStringIsUtf8(value);
                this.peername_ = value;
                onChanged();
                return this;
            }

            public Builder setPort(int value) {
                this.port_ = value;
                onChanged();
                return this;
            }

            private Builder() {
                this.address_ = "";
                this.peername_ = "";
                maybeForceBuilderInitialization();
            }

            private Builder(BuilderParent parent) {
                super(parent);
                this.address_ = "";
                this.peername_ = "";
                maybeForceBuilderInitialization();
            }

            /**
             * Resets all three fields to their defaults: empty strings and port 0.
             */
            public Builder clear() {
                super.clear();
                this.address_ = "";
                this.port_ = 0;
                this.peername_ = "";
                return this;
            }

            public TCPServer getDefaultInstanceForType() {
                return TCPServer.getDefaultInstance();
            }

            public TCPServer build() {
                TCPServer result = buildPartial();
                if (!result.isInitialized()) {
                    throw AbstractMessage.Builder.newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies references straight across; Strings and ByteStrings are immutable, so the
             * builder and the result can share them.
             */
            public TCPServer buildPartial() {
                TCPServer result = new TCPServer(this);
                result.address_ = this.address_;
                result.port_ = this.port_;
                result.peername_ = this.peername_;
                onBuilt();
                return result;
            }

            public Builder clone() {
                return (Builder) super.clone();
            }

            public Builder setField(FieldDescriptor field, Object value) {
                return (Builder) super.setField(field, value);
            }

            public Builder clearField(FieldDescriptor field) {
                return (Builder) super.clearField(field);
            }

            public Builder clearOneof(OneofDescriptor oneof) {
                return (Builder) super.clearOneof(oneof);
            }

            public Builder setRepeatedField(FieldDescriptor field, int index, Object value) {
                return (Builder) super.setRepeatedField(field, index, value);
            }

            public Builder addRepeatedField(FieldDescriptor field, Object value) {
                return (Builder) super.addRepeatedField(field, value);
            }

            public Builder mergeFrom(Message other) {
                if (other instanceof TCPServer) {
                    return mergeFrom((TCPServer) other);
                }
                super.mergeFrom(other);
                return this;
            }

            /**
             * Only non-default values overwrite: an empty address or peername and port 0 from
             * other leave the current values as they are.
             */
            public Builder mergeFrom(TCPServer other) {
                if (other == TCPServer.getDefaultInstance()) {
                    return this;
                }
                if (!other.getAddress().isEmpty()) {
                    this.address_ = other.address_;
                    onChanged();
                }
                if (other.getPort() != 0) {
                    setPort(other.getPort());
                }
                if (!other.getPeername().isEmpty()) {
                    this.peername_ = other.peername_;
                    onChanged();
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.setUnknownFieldsProto3(unknownFields);
            }

            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.mergeUnknownFields(unknownFields);
            }

            /**
             * Like the outer builder, it parses into a separate message and merges it, keeping any
             * partial result when parsing fails.
             */
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                TCPServer parsedMessage = null;
                try {
                    parsedMessage = TCPServer.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    // keep whatever was read before the failure
                    parsedMessage = (TCPServer) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }
        }

        public static TCPServer getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final Descriptor getDescriptor() {
            return DeviceMessageDescriptors.internal_static_im_ServerConfig_TCPServer_descriptor;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * Reads a varint length prefix followed by that many bytes; the library returns null when
         * the stream ends before the first byte.
         */
        public static TCPServer parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static TCPServer parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Parser<TCPServer> parser() {
            return PARSER;
        }

        /**
         * Value equality over the three fields and the unknown fields; a non-TCPServer argument
         * goes to the base class comparison.
         */
        public boolean equals(Object obj) {
            boolean result = true;
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof TCPServer)) {
                return super.equals(obj);
            }
            TCPServer other = (TCPServer) obj;
            // Reading through the getters means a String form and a ByteString form holding the
            // same text compare equal.
            if (!(getAddress().equals(other.getAddress()) && getPort() == other.getPort() && getPeername().equals(other.getPeername()) && this.unknownFields.equals(other.unknownFields))) {
                result = false;
            }
            return result;
        }

        /**
         * The field is volatile and either cached form encodes the same text, so concurrent
         * readers see one of the two forms of an equal value.
         */
        public String getAddress() {
            Object ref = this.address_;
            if (ref instanceof String) {
                return (String) ref;
            }
            String s = ((ByteString) ref).toStringUtf8();
            this.address_ = s;
            return s;
        }

        public ByteString getAddressBytes() {
            Object ref = this.address_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.address_ = b;
            return b;
        }

        public Parser<TCPServer> getParserForType() {
            return PARSER;
        }

        public String getPeername() {
            Object ref = this.peername_;
            if (ref instanceof String) {
                return (String) ref;
            }
            String s = ((ByteString) ref).toStringUtf8();
            this.peername_ = s;
            return s;
        }

        public ByteString getPeernameBytes() {
            Object ref = this.peername_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.peername_ = b;
            return b;
        }

        public int getPort() {
            return this.port_;
        }

        /**
         * Computed once and memoized in memoizedSize, where -1 means not yet computed; this is
         * valid only because the message never changes. Example: an 8-character address adds 1 tag
         * + 1 length + 8 = 10 bytes and port 443 adds 1 tag + 2 varint bytes = 3, so the total is
         * 13 with an empty peername and no unknown fields.
         */
        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            // Only the first field can start from zero, so this assigns the size instead of adding
            // to it.
            if (!getAddressBytes().isEmpty()) {
                size = 0 + GeneratedMessageV3.computeStringSize(1, this.address_);
            }
            if (this.port_ != 0) {
                size += CodedOutputStream.computeInt32Size(2, this.port_);
            }
            if (!getPeernameBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(3, this.peername_);
            }
            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        /**
         * Memoized in memoizedHashCode, where 0 means not computed, so a hash that really comes
         * out as 0 is worked out again on every call. Every field is folded in, default or not, as
         * (h × 37 + field number) × 53 + value hash, and the unknown fields come last with × 29.
         */
        public int hashCode() {
            int i = this.memoizedHashCode;
            if (i != 0) {
                return i;
            }
            i = 779 + getDescriptor().hashCode();
            i = (i * 37 + 1) * 53 + getAddress().hashCode();
            i = (i * 37 + 2) * 53 + getPort();
            i = (i * 37 + 3) * 53 + getPeername().hashCode();
            i = i * 29 + this.unknownFields.hashCode();
            this.memoizedHashCode = i;
            return i;
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return DeviceMessageDescriptors.internal_static_im_ServerConfig_TCPServer_fieldAccessorTable.ensureFieldAccessorsInitialized(TCPServer.class, Builder.class);
        }

        /**
         * Never stores 0, so after the first call this always returns true.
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

        /**
         * Writes the fields in field-number order and leaves out defaults (empty strings, port 0);
         * the output has to match getSerializedSize byte for byte, because serializers size their
         * buffer from that value.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            if (!getAddressBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 1, this.address_);
            }
            // int32 is written as a sign-extended varint, so a negative port takes 10 bytes plus
            // its tag; computeInt32Size counts it the same way.
            if (this.port_ != 0) {
                output.writeInt32(2, this.port_);
            }
            if (!getPeernameBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 3, this.peername_);
            }
            this.unknownFields.writeTo(output);
        }

        /**
         * Starts from a fresh builder and merges the prototype, so default-valued fields in the
         * prototype are left at their defaults.
         */
        public static Builder newBuilder(TCPServer prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public static TCPServer parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        private TCPServer() {
            this.memoizedIsInitialized = -1;
            this.address_ = "";
            this.port_ = 0;
            this.peername_ = "";
        }

        /**
         * Reads tags until the end of input. Tag 10 is field 1 length-delimited (1 × 8 + 2), 16 is
         * field 2 varint (2 × 8 + 0) and 26 is field 3 length-delimited (3 × 8 + 2). When a field
         * appears more than once the last value wins, and readStringRequireUtf8 throws on invalid
         * UTF-8.
         */
        private TCPServer(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            // The this() call has already set the defaults; a null registry is rejected before any
            // byte is read.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;
            while (!done) {
                try {
                    try {
                        // readTag returns 0 at the end of the input, which is how the loop
                        // normally ends.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                this.address_ = input.readStringRequireUtf8();
                                break;
                            case 16:
                                this.port_ = input.readInt32();
                                break;
                            case 26:
                                this.peername_ = input.readStringRequireUtf8();
                                break;
                            default:
                                // Tags not listed above are kept in unknownFields so they are
                                // written back out; a false return (an end-group tag) stops the
                                // parse.
                                if (parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                                    break;
                                }
                                done = true;
                                break;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Attaches this partly filled object to the exception, so a caller such as
                        // Builder.mergeFrom can keep the fields read before the failure.
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e2) {
                        throw new InvalidProtocolBufferException(e2).setUnfinishedMessage(this);
                    }
                } catch (Throwable th) {
                    // Unknown fields are built even on failure, so the partial message attached to
                    // the exception is complete enough to merge and read.
                    this.unknownFields = unknownFields.build();
                    makeExtensionsImmutable();
                    throw th;
                }
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }

        /**
         * Used by buildPartial: the base constructor takes unknown fields from the builder, and
         * the caller then assigns the field values.
         */
        private TCPServer(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        public static TCPServer parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static TCPServer parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public TCPServer getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        /**
         * The default instance gets a plain new builder, since merging it would change nothing.
         */
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
        }

        public static TCPServer parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static TCPServer parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        protected Builder newBuilderForType(BuilderParent parent) {
            return new Builder(parent);
        }

        public static TCPServer parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TCPServer parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static TCPServer parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static TCPServer parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static TCPServer parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }
    }

    /**
     * Returns the shared all-defaults message set up in the static block.
     */
    public static ServerConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final Descriptor getDescriptor() {
        return DeviceMessageDescriptors.internal_static_im_ServerConfig_descriptor;
    }

    /**
     * A message with no parsed or built map reads as an empty map field.
     */
    private MapField<String, String> internalGetDnsCache() {
        if (this.dnsCache_ == null) {
            return MapField.emptyMapField(DnsCacheDefaults.defaultEntry);
        }
        return this.dnsCache_;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static ServerConfig parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static ServerConfig parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Parser<ServerConfig> parser() {
        return PARSER;
    }

    public boolean containsDnsCache(String key) {
        if (key != null) {
            return internalGetDnsCache().getMap().containsKey(key);
        }
        throw new NullPointerException();
    }

    /**
     * Compares all nine fields in field-number order plus the unknown fields; lists must match
     * element by element in order, while the map is compared by contents regardless of order.
     */
    public boolean equals(Object obj) {
        boolean result = true;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ServerConfig)) {
            return super.equals(obj);
        }
        ServerConfig other = (ServerConfig) obj;
        if (!(getVersion() == other.getVersion() && getPrimaryHostsList().equals(other.getPrimaryHostsList()) && getGatewaysList().equals(other.getGatewaysList()) && getSecondaryHostsList().equals(other.getSecondaryHostsList()) && getDailyHostSeed().equals(other.getDailyHostSeed()) && internalGetDnsCache().equals(other.internalGetDnsCache()) && getSecondaryIpsList().equals(other.getSecondaryIpsList()) && getGatewaysV2List().equals(other.getGatewaysV2List()) && getSecondaryGatewaysList().equals(other.getSecondaryGatewaysList()) && this.unknownFields.equals(other.unknownFields))) {
            result = false;
        }
        return result;
    }

    /**
     * Decodes the ByteString form once and caches the String in the volatile field.
     */
    public String getDailyHostSeed() {
        Object ref = this.dailyHostSeed_;
        if (ref instanceof String) {
            return (String) ref;
        }
        String s = ((ByteString) ref).toStringUtf8();
        this.dailyHostSeed_ = s;
        return s;
    }

    public ByteString getDailyHostSeedBytes() {
        Object ref = this.dailyHostSeed_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString b = ByteString.copyFromUtf8((String) ref);
        this.dailyHostSeed_ = b;
        return b;
    }

    @Deprecated
    public Map<String, String> getDnsCache() {
        return getDnsCacheMap();
    }

    public int getDnsCacheCount() {
        return internalGetDnsCache().getMap().size();
    }

    public Map<String, String> getDnsCacheMap() {
        return internalGetDnsCache().getMap();
    }

    /**
     * Same lookup as in the builder; values are never null, so containsKey and get agree.
     */
    public String getDnsCacheOrDefault(String key, String defaultValue) {
        if (key != null) {
            Map<String, String> map = internalGetDnsCache().getMap();
            if (map.containsKey(key)) {
                return map.get(key);
            }
            return defaultValue;
        }
        throw new NullPointerException();
    }

    /**
     * IllegalArgumentException marks an absent key; a null key is rejected first with
     * NullPointerException.
     */
    public String getDnsCacheOrThrow(String key) {
        if (key == null) {
            throw new NullPointerException();
        }
        Map<String, String> map = internalGetDnsCache().getMap();
        if (map.containsKey(key)) {
            return map.get(key);
        }
        throw new IllegalArgumentException();
    }

    public TCPServer getGateways(int index) {
        return this.gateways_.get(index);
    }

    public int getGatewaysCount() {
        return this.gateways_.size();
    }

    /**
     * Returned directly without wrapping; it is already unmodifiable or an empty constant, whether
     * it came from the parser or from buildPartial.
     */
    public List<TCPServer> getGatewaysList() {
        return this.gateways_;
    }

    public TCPServerOrBuilder getGatewaysOrBuilder(int index) {
        return this.gateways_.get(index);
    }

    public List<? extends TCPServerOrBuilder> getGatewaysOrBuilderList() {
        return this.gateways_;
    }

    public TCPServer getGatewaysV2(int index) {
        return this.gatewaysV2_.get(index);
    }

    public int getGatewaysV2Count() {
        return this.gatewaysV2_.size();
    }

    public List<TCPServer> getGatewaysV2List() {
        return this.gatewaysV2_;
    }

    public TCPServerOrBuilder getGatewaysV2OrBuilder(int index) {
        return this.gatewaysV2_.get(index);
    }

    public List<? extends TCPServerOrBuilder> getGatewaysV2OrBuilderList() {
        return this.gatewaysV2_;
    }

    public Parser<ServerConfig> getParserForType() {
        return PARSER;
    }

    public String getPrimaryHosts(int index) {
        return this.primaryHosts_.get(index);
    }

    public ByteString getPrimaryHostsBytes(int index) {
        return this.primaryHosts_.getByteString(index);
    }

    public int getPrimaryHostsCount() {
        return this.primaryHosts_.size();
    }

    public TCPServer getSecondaryGateways(int index) {
        return this.secondaryGateways_.get(index);
    }

    public int getSecondaryGatewaysCount() {
        return this.secondaryGateways_.size();
    }

    public List<TCPServer> getSecondaryGatewaysList() {
        return this.secondaryGateways_;
    }

    public TCPServerOrBuilder getSecondaryGatewaysOrBuilder(int index) {
        return this.secondaryGateways_.get(index);
    }

    public List<? extends TCPServerOrBuilder> getSecondaryGatewaysOrBuilderList() {
        return this.secondaryGateways_;
    }

    public String getSecondaryHosts(int index) {
        return this.secondaryHosts_.get(index);
    }

    public ByteString getSecondaryHostsBytes(int index) {
        return this.secondaryHosts_.getByteString(index);
    }

    public int getSecondaryHostsCount() {
        return this.secondaryHosts_.size();
    }

    public String getSecondaryIps(int index) {
        return this.secondaryIps_.get(index);
    }

    public ByteString getSecondaryIpsBytes(int index) {
        return this.secondaryIps_.getByteString(index);
    }

    public int getSecondaryIpsCount() {
        return this.secondaryIps_.size();
    }

    /**
     * Memoized like TCPServer's size and sums the same fields writeTo emits. Repeated strings are
     * sized without tags in a loop, and one tag byte per element is then added, since field
     * numbers 2, 4 and 7 give tags 18, 34 and 58, each of which fits in one byte.
     */
    public int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        // Example: version 300 costs 1 tag byte plus 2 varint bytes, 3 in total; a negative
        // version costs 1 + 10 = 11.
        if (this.version_ != 0) {
            size = 0 + CodedOutputStream.computeInt32Size(1, this.version_);
        }
        int dataSize = 0;
        // Example: ["ab", "cde"] gives dataSize (1 + 2) + (1 + 3) = 7, and the next line adds 2
        // tag bytes for a total of 9.
        for (int i = 0; i < this.primaryHosts_.size(); i++) {
            dataSize += GeneratedMessageV3.computeStringSizeNoTag(this.primaryHosts_.getRaw(i));
        }
        // The × 1 is the tag size per element for field 2.
        size = (size + dataSize) + (getPrimaryHostsList().size() * 1);
        for (int i2 = 0; i2 < this.gateways_.size(); i2++) {
            size += CodedOutputStream.computeMessageSize(3, this.gateways_.get(i2));
        }
        dataSize = 0;
        for (int i3 = 0; i3 < this.secondaryHosts_.size(); i3++) {
            dataSize += GeneratedMessageV3.computeStringSizeNoTag(this.secondaryHosts_.getRaw(i3));
        }
        size = (size + dataSize) + (getSecondaryHostsList().size() * 1);
        if (!getDailyHostSeedBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(5, this.dailyHostSeed_);
        }
        // Each map pair is rebuilt as a MapEntry just to be sized. Example: key "a" and value "b"
        // give an entry body of (1 + 1 + 1) × 2 = 6, and the outer tag and length add 2 more, for
        // 8.
        for (Map.Entry<String, String> entry : internalGetDnsCache().getMap().entrySet()) {
            size += CodedOutputStream.computeMessageSize(6, DnsCacheDefaults.defaultEntry.newBuilderForType().setKey(entry.getKey()).setValue(entry.getValue()).build());
        }
        dataSize = 0;
        for (int i4 = 0; i4 < this.secondaryIps_.size(); i4++) {
            dataSize += GeneratedMessageV3.computeStringSizeNoTag(this.secondaryIps_.getRaw(i4));
        }
        size = (size + dataSize) + (getSecondaryIpsList().size() * 1);
        // computeMessageSize adds tag and length to each TCPServer's own memoized size.
        for (int i5 = 0; i5 < this.gatewaysV2_.size(); i5++) {
            size += CodedOutputStream.computeMessageSize(8, this.gatewaysV2_.get(i5));
        }
        for (int i6 = 0; i6 < this.secondaryGateways_.size(); i6++) {
            size += CodedOutputStream.computeMessageSize(9, this.secondaryGateways_.get(i6));
        }
        // Unknown fields kept by the parser are counted so the size matches what writeTo emits.
        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    public int getVersion() {
        return this.version_;
    }

    /**
     * Version and seed are always folded in, while repeated fields and the map are folded in only
     * when non-empty, using the same (h × 37 + number) × 53 mixing as TCPServer; equal messages
     * therefore hash the same.
     */
    public int hashCode() {
        int i = this.memoizedHashCode;
        if (i != 0) {
            return i;
        }
        i = ((779 + getDescriptor().hashCode()) * 37 + 1) * 53 + getVersion();
        if (getPrimaryHostsCount() > 0) {
            i = (i * 37 + 2) * 53 + getPrimaryHostsList().hashCode();
        }
        if (getGatewaysCount() > 0) {
            i = (i * 37 + 3) * 53 + getGatewaysList().hashCode();
        }
        if (getSecondaryHostsCount() > 0) {
            i = (i * 37 + 4) * 53 + getSecondaryHostsList().hashCode();
        }
        // The seed is mixed in even when it is empty, unlike the repeated fields around it.
        i = (i * 37 + 5) * 53 + getDailyHostSeed().hashCode();
        if (!internalGetDnsCache().getMap().isEmpty()) {
            i = (i * 37 + 6) * 53 + internalGetDnsCache().hashCode();
        }
        if (getSecondaryIpsCount() > 0) {
            i = (i * 37 + 7) * 53 + getSecondaryIpsList().hashCode();
        }
        if (getGatewaysV2Count() > 0) {
            i = (i * 37 + 8) * 53 + getGatewaysV2List().hashCode();
        }
        if (getSecondaryGatewaysCount() > 0) {
            i = (i * 37 + 9) * 53 + getSecondaryGatewaysList().hashCode();
        }
        // Memoizing works because the message is immutable; a result of 0 is never stored as
        // computed.
        i = i * 29 + this.unknownFields.hashCode();
        this.memoizedHashCode = i;
        return i;
    }

    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return DeviceMessageDescriptors.internal_static_im_ServerConfig_fieldAccessorTable.ensureFieldAccessorsInitialized(ServerConfig.class, Builder.class);
    }

    /**
     * Reflective map access by field number, as in the builder; only 6 is valid.
     */
    protected MapField internalGetMapField(int number) {
        switch (number) {
            case 6:
                return internalGetDnsCache();
            default:
                throw new RuntimeException("Invalid map field number: " + number);
        }
    }

    /**
     * Never stores 0, so once evaluated this returns true.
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

    /**
     * Used by buildPartial; the field values are assigned by the caller after the base constructor
     * copies the builder's unknown fields.
     */
    private ServerConfig(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
    }

    public static ServerConfig parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static ServerConfig parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ServerConfig parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    static {
        // The no-arg constructor yields all defaults with a null map field; PARSER is assigned
        // next, in the same class initialization.
        DEFAULT_INSTANCE = new ServerConfig();
        // Each parse creates a new message through the private parsing constructor.
        PARSER = new AbstractParser<ServerConfig>() {
            public ServerConfig parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new ServerConfig(input, extensionRegistry);
            }
        };
    }

    public ServerConfig getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * The default instance needs no merge; any other instance is merged into a fresh builder that
     * adopts its frozen lists by reference.
     */
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Writes the fields in field-number order, and every repeated element carries its own tag. A
     * zero version and an empty seed are left out. The byte count must match getSerializedSize,
     * because serializers such as toByteArray allocate exactly that many bytes.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        if (this.version_ != 0) {
            output.writeInt32(1, this.version_);
        }
        // getRaw passes the stored String or ByteString through unchanged, and writeString encodes
        // whichever form it receives.
        for (int i = 0; i < this.primaryHosts_.size(); i++) {
            GeneratedMessageV3.writeString(output, 2, this.primaryHosts_.getRaw(i));
        }
        for (int i = 0; i < this.gateways_.size(); i++) {
            output.writeMessage(3, this.gateways_.get(i));
        }
        for (int i = 0; i < this.secondaryHosts_.size(); i++) {
            GeneratedMessageV3.writeString(output, 4, this.secondaryHosts_.getRaw(i));
        }
        // Converting to bytes here caches the ByteString, which the next line then writes.
        if (!getDailyHostSeedBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 5, this.dailyHostSeed_);
        }
        // Each pair goes out as its own field-6 entry message, matching the per-entry sizing in
        // getSerializedSize.
        GeneratedMessageV3.serializeStringMapTo(output, internalGetDnsCache(), DnsCacheDefaults.defaultEntry, 6);
        for (int i = 0; i < this.secondaryIps_.size(); i++) {
            GeneratedMessageV3.writeString(output, 7, this.secondaryIps_.getRaw(i));
        }
        for (int i = 0; i < this.gatewaysV2_.size(); i++) {
            output.writeMessage(8, this.gatewaysV2_.get(i));
        }
        for (int i = 0; i < this.secondaryGateways_.size(); i++) {
            output.writeMessage(9, this.secondaryGateways_.get(i));
        }
        // Unknown fields go last and are written back exactly as the parser stored them.
        this.unknownFields.writeTo(output);
    }

    /**
     * Fields of the prototype are merged into a fresh builder, with default values skipped.
     */
    public static Builder newBuilder(ServerConfig prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static ServerConfig parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Returned directly; the list is a frozen view or the empty constant, so callers cannot change
     * it.
     */
    public ProtocolStringList getPrimaryHostsList() {
        return this.primaryHosts_;
    }

    public ProtocolStringList getSecondaryHostsList() {
        return this.secondaryHosts_;
    }

    public ProtocolStringList getSecondaryIpsList() {
        return this.secondaryIps_;
    }

    /**
     * Every list starts as a shared empty constant and dnsCache_ stays null until something fills
     * it.
     */
    private ServerConfig() {
        this.memoizedIsInitialized = -1;
        this.version_ = 0;
        this.primaryHosts_ = LazyStringArrayList.EMPTY;
        this.gateways_ = Collections.emptyList();
        this.secondaryHosts_ = LazyStringArrayList.EMPTY;
        this.dailyHostSeed_ = "";
        this.secondaryIps_ = LazyStringArrayList.EMPTY;
        this.gatewaysV2_ = Collections.emptyList();
        this.secondaryGateways_ = Collections.emptyList();
    }

    public static ServerConfig parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    protected Builder newBuilderForType(BuilderParent parent) {
        return new Builder(parent);
    }

    public static ServerConfig parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ServerConfig parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static ServerConfig parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static ServerConfig parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static ServerConfig parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    private ServerConfig(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Local ownership flags for the parse: a set bit means the field's list has already been
        // replaced by a fresh mutable list. Bit 32 tracks the map, which has no matching flag in
        // the builder.
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        boolean done = false;
        while (!done) {
            try {
                try {
                    // The loop runs once per field occurrence, and repeated fields gain one
                    // element per matching tag.
                    int tag = input.readTag();
                    switch (tag) {
                        // Tag 0 is what readTag reports at the end of the input.
                        case 0:
                            done = true;
                            break;
                        // Varint field 1; if the field occurs more than once, the last value is
                        // kept.
                        case 8:
                            this.version_ = input.readInt32();
                            break;
                        case 18: {
                            String s = input.readStringRequireUtf8();
                            // The first element swaps the empty constant for a new list, and later
                            // elements reuse it.
                            if ((mutable_bitField0_ & 2) != 2) {
                                this.primaryHosts_ = new LazyStringArrayList();
                                mutable_bitField0_ |= 2;
                            }
                            this.primaryHosts_.add(s);
                            break;
                        }
                        case 26:
                            // Each element is a length-delimited TCPServer parsed with the same
                            // registry.
                            if ((mutable_bitField0_ & 4) != 4) {
                                this.gateways_ = new ArrayList<>();
                                mutable_bitField0_ |= 4;
                            }
                            this.gateways_.add(input.readMessage(TCPServer.parser(), extensionRegistry));
                            break;
                        case 34: {
                            String s = input.readStringRequireUtf8();
                            if ((mutable_bitField0_ & 8) != 8) {
                                this.secondaryHosts_ = new LazyStringArrayList();
                                mutable_bitField0_ |= 8;
                            }
                            this.secondaryHosts_.add(s);
                            break;
                        }
                        // Field 5 as a UTF-8-checked string; the last occurrence wins.
                        case 42:
                            this.dailyHostSeed_ = input.readStringRequireUtf8();
                            break;
                        // The map field is created on the first entry; each entry is parsed as its
                        // own small message, and a repeated key keeps the later value because put
                        // overwrites.
                        case 50:
                            if ((mutable_bitField0_ & 32) != 32) {
                                this.dnsCache_ = MapField.newMapField(DnsCacheDefaults.defaultEntry);
                                mutable_bitField0_ |= 32;
                            }
                            // The entry parser expects the key as entry field 1 and the value as
                            // entry field 2, with both defaulting to "" when missing.
                            MapEntry<String, String> dnsCacheEntry = input.readMessage(DnsCacheDefaults.defaultEntry.getParserForType(), extensionRegistry);
                            this.dnsCache_.getMutableMap().put(dnsCacheEntry.getKey(), dnsCacheEntry.getValue());
                            break;
                        case 58: {
                            String s = input.readStringRequireUtf8();
                            if ((mutable_bitField0_ & 64) != 64) {
                                this.secondaryIps_ = new LazyStringArrayList();
                                mutable_bitField0_ |= 64;
                            }
                            this.secondaryIps_.add(s);
                            break;
                        }
                        case 66:
                            if ((mutable_bitField0_ & 128) != 128) {
                                this.gatewaysV2_ = new ArrayList<>();
                                mutable_bitField0_ |= 128;
                            }
                            this.gatewaysV2_.add(input.readMessage(TCPServer.parser(), extensionRegistry));
                            break;
                        case 74:
                            if ((mutable_bitField0_ & 256) != 256) {
                                this.secondaryGateways_ = new ArrayList<>();
                                mutable_bitField0_ |= 256;
                            }
                            this.secondaryGateways_.add(input.readMessage(TCPServer.parser(), extensionRegistry));
                            break;
                        // Tags for fields not listed here, or with an unexpected wire type, end up
                        // in unknownFields.
                        default:
                            // A false return means an end-group tag was read, which ends the loop.
                            if (parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                                break;
                            }
                            done = true;
                            break;
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Attaches this partial object so callers can recover the fields read before
                    // the failure.
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e2) {
                    // Other I/O failures are wrapped so the parser always throws
                    // InvalidProtocolBufferException.
                    throw new InvalidProtocolBufferException(e2).setUnfinishedMessage(this);
                }
            } catch (Throwable th) {
                // On failure the lists are frozen just as on success, so the partial message
                // attached to the exception is read-only like a complete one.
                if ((mutable_bitField0_ & 2) == 2) {
                    this.primaryHosts_ = this.primaryHosts_.getUnmodifiableView();
                }
                if ((mutable_bitField0_ & 4) == 4) {
                    this.gateways_ = Collections.unmodifiableList(this.gateways_);
                }
                if ((mutable_bitField0_ & 8) == 8) {
                    this.secondaryHosts_ = this.secondaryHosts_.getUnmodifiableView();
                }
                if ((mutable_bitField0_ & 64) == 64) {
                    this.secondaryIps_ = this.secondaryIps_.getUnmodifiableView();
                }
                if ((mutable_bitField0_ & 128) == 128) {
                    this.gatewaysV2_ = Collections.unmodifiableList(this.gatewaysV2_);
                }
                if ((mutable_bitField0_ & 256) == 256) {
                    this.secondaryGateways_ = Collections.unmodifiableList(this.secondaryGateways_);
                }
                // Unknown fields collected so far are kept before the exception is rethrown.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
                throw th;
            }
        }
        // Freezes only the lists this parse allocated; fields that never appeared keep their
        // shared empty constants.
        if ((mutable_bitField0_ & 2) == 2) {
            this.primaryHosts_ = this.primaryHosts_.getUnmodifiableView();
        }
        if ((mutable_bitField0_ & 4) == 4) {
            this.gateways_ = Collections.unmodifiableList(this.gateways_);
        }
        if ((mutable_bitField0_ & 8) == 8) {
            this.secondaryHosts_ = this.secondaryHosts_.getUnmodifiableView();
        }
        if ((mutable_bitField0_ & 64) == 64) {
            this.secondaryIps_ = this.secondaryIps_.getUnmodifiableView();
        }
        if ((mutable_bitField0_ & 128) == 128) {
            this.gatewaysV2_ = Collections.unmodifiableList(this.gatewaysV2_);
        }
        if ((mutable_bitField0_ & 256) == 256) {
            this.secondaryGateways_ = Collections.unmodifiableList(this.secondaryGateways_);
        }
        // Unknown fields are built only after all tags are read, so every skipped field is kept
        // for re-serialization.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
    }
}
