/*
 * Bean for a version lookup response: a success boolean plus one DataBean with the id, version,
 * build and force flag. It does not extend ServerData_common, so it carries no err or flag fields.
 */
package com.im.model.ServerData;

/**
 * 获取版本号
 */
public class ServerData_getAppVersion {

    private DataBean data;
    private boolean succ;

    public DataBean getData() {
        return data;
    }

    public boolean isSucc() {
        return succ;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setSucc(boolean succ) {
        this.succ = succ;
    }

    public static class DataBean {

        private String  id;
        private String  version;
        /**
         * Build is kept as a String here, unlike the int buildNumber in
         * ServerData_getAppVersionDetail.
         */
        private String  build;
        private boolean force;

        public String getBuild() {
            return build;
        }

        public String getId() {
            return id;
        }

        public String getVersion() {
            return version;
        }

        public boolean isForce() {
            return force;
        }

        public void setBuild(String build) {
            this.build = build;
        }

        public void setForce(boolean force) {
            this.force = force;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
