package com.im.chat.group.model;

/**
 * A group's member counts as the topic title reads them; GroupPeopleNum is the one that is posted.
 */
public interface GroupPeopleNumBean {
    int getGroupId();
}
