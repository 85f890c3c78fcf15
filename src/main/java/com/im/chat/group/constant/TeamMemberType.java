/*
 * Maps member roles to codes 0 to 3 in ascending order Apply, Normal, Manager, Owner. typeOfValue
 * scans values() and returns Normal, not Apply, for an unmatched code such as 4.
 */
package com.im.chat.group.constant;

public enum TeamMemberType {
    Apply(0),
    Normal(1),
    Manager(2),
    Owner(3);

    private int value = 0;

    private TeamMemberType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public static TeamMemberType typeOfValue(int value) {
        TeamMemberType[] types = values();
        int count = types.length;

        for(int index = 0; index < count; ++index) {
            TeamMemberType e = types[index];
            if (e.getValue() == value) {
                return e;
            }
        }

        return Normal;
    }
}
