/*
 * Carries the fields of a group push event: the group by dialog id and numeric id, single or
 * multiple target ids, the operator, a type code, a result flag, an optional IMTeam snapshot and
 * an all-admin flag. Each field is set and read on its own, and nothing here ties the type code to
 * which fields are filled. The nested Photo2 is a separate holder for a file id, type and key.
 */
package com.im.chat.group.model;

import java.util.List;

public class GroupPushBean {
    private String dialogId;
    /**
     * The ids are boxed Long, so an absent value stays null, while type and allIsAdmin default to
     * 0 and false.
     */
    private Long groupId;
    private Long targetId;
    private List<Long> targetIds;
    private List<Long> targetUserIds;
    private String fileName;
    /**
     * operatorId and operator are two separate fields with separate setters, and nothing keeps
     * them in step.
     */
    private Long operatorId;
    private Long operator;
    private int type;
    /**
     * Boxed Boolean, so it can be null as well as true or false, and auto-unboxing an unset value
     * throws NullPointerException.
     */
    private Boolean result;
    private IMTeam groupData;
    private boolean allIsAdmin;

    public String getDialogId() {
        return dialogId;
    }

    public IMTeam getGroupData() {
        return groupData;
    }

    public Long getGroupId() {
        return groupId;
    }

    public String getFileName() {
        return fileName;
    }

    public Long getOperator() {
        return operator;
    }

    public Long getOperatorId() {
        return operatorId;
    }

    public Boolean getResult() {
        return result;
    }

    public Long getTargetId() {
        return targetId;
    }

    public List<Long> getTargetIds() {
        return targetIds;
    }

    public List<Long> getTargetUserIds() {
        return targetUserIds;
    }

    public int getType() {
        return type;
    }

    public boolean isAllIsAdmin() {
        return allIsAdmin;
    }

    public void setAllIsAdmin(boolean allIsAdmin) {
        this.allIsAdmin = allIsAdmin;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public void setGroupData(IMTeam groupData) {
        this.groupData = groupData;
    }

    /**
     * Takes a primitive long that is autoboxed, so this setter never stores null even though the
     * field and getter use Long.
     */
    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setOperator(Long operator) {
        this.operator = operator;
    }

    public void setOperatorId(Long operatorId) {
        this.operatorId = operatorId;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    /**
     * Both id lists are stored by reference, not copied.
     */
    public void setTargetIds(List<Long> targetIds) {
        this.targetIds = targetIds;
    }

    public void setTargetUserIds(List<Long> targetUserIds) {
        this.targetUserIds = targetUserIds;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Unset boxed fields print as null, and groupData is rendered through its own toString.
     */
    @Override
    public String toString() {
        return "GroupPushBean{" +
                "dialogId='" + dialogId + '\'' +
                ", groupId=" + groupId +
                ", targetId=" + targetId +
                ", targetIds=" + targetIds +
                ", targetUserIds=" + targetUserIds +
                ", fileName='" + fileName + '\'' +
                ", operatorId=" + operatorId +
                ", operator=" + operator +
                ", type=" + type +
                ", result=" + result +
                ", groupData=" + groupData +
                ", allIsAdmin=" + allIsAdmin +
                '}';
    }

    /**
     * Standalone holder for fid, type and key strings. The outer class has no field of this type,
     * and its toString labels itself Photo.
     */
    public static class Photo2 {
        private String fid;
        private String type;
        private String key;

        public String getFid() {
            return fid;
        }

        public String getKey() {
            return key;
        }

        public String getType() {
            return type;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "Photo{" +
                    "fid='" + fid + '\'' +
                    ", type='" + type + '\'' +
                    ", key='" + key + '\'' +
                    '}';
        }
    }
}
