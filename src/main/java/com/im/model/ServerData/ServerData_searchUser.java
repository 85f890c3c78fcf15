/*
 * Response bean for a user search. On top of the common err, flag and succ fields, it holds a list
 * of DataBean results, each with a user, description, referer, status string and UserInfo. The raw
 * status string becomes an EStatus only when getStatus is called.
 */
package com.im.model.ServerData;

import im.Photo;
import im.User;

import java.io.Serializable;
import java.util.List;

public class ServerData_searchUser extends ServerData_common implements Serializable {


    /**
     * err :  if api fail
     * data :
     * succ :
     */

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public enum EStatus {
        /**
         * Constant names must match the status strings character for character, since getStatus
         * looks them up by name.
         */
        accepted, refused, pending, expired, read;
    }

    public static class DataBean implements Serializable {

        public User user;
        public String desc;
        public UserReferer referer;
        public String status;
        public UserInfo userInfo;

        /**
         * A null status reads as pending; any other value goes to EStatus.valueOf, which matches
         * names exactly, so "accepted" maps to accepted while "Accepted" or an unknown word throws
         * IllegalArgumentException.
         */
        public EStatus getStatus() {
            if (this.status != null) {
                return EStatus.valueOf(this.status);
            }
            return EStatus.pending;
        }

        public void setStatus(String status) {
            this.status = status;
        }


    }


    public static class UserInfo implements Serializable{
        public Photo photo;
        public long userId;
        public String nick;
    }
    public static class PhotoData implements Serializable{
        private String type;
        private String fid;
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
    }

    public static class UserReferer implements Serializable {
        public String type;
        public String id;


    }

}
