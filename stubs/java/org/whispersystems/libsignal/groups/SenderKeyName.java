// Stand-in for the modified libsignal the app was written against: the fork's sender key name,
// one per dialog (group id) and dialog key version, instead of 2.8.1's (group id, sender address).
package org.whispersystems.libsignal.groups;

public class SenderKeyName {
    private final String groupId;
    private final long version;

    public SenderKeyName(String groupId, long version) {
        this.groupId = groupId;
        this.version = version;
    }

    public String getGroupId() {
        return groupId;
    }

    public long getVersion() {
        return version;
    }

    public String serialize() {
        return groupId + "::" + version;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SenderKeyName && serialize().equals(((SenderKeyName) other).serialize());
    }

    @Override
    public int hashCode() {
        return serialize().hashCode();
    }
}
