/*
 * Bean for a detailed version response: a success boolean and one DataBean describing a release,
 * with its download link, name, build number, version, release notes, signature, force-upgrade
 * flag and release time. Like ServerData_getAppVersion, it stands alone rather than extending
 * ServerData_common.
 */
package com.im.model.ServerData;

public class ServerData_getAppVersionDetail {

    private DataBean data;
    private boolean  succ;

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

        private String  downloadURL;
        private String  name;
        /**
         * Held as an int, unlike the String build in ServerData_getAppVersion; it reads 0 if never
         * set.
         */
        private int     buildNumber;
        private String  version;
        private String  releaseContent;
        /**
         * Stored as an opaque string; nothing in this class checks it against the download.
         */
        private String  signature;
        /**
         * Counterpart of force in ServerData_getAppVersion under a different name.
         */
        private boolean forceUpgrade;
        /**
         * Kept as a raw String; no parsing or format is applied here.
         */
        private String  releaseTime;

        public int getBuildNumber() {
            return buildNumber;
        }

        public String getDownloadURL() {
            return downloadURL;
        }

        public String getName() {
            return name;
        }

        public String getReleaseContent() {
            return releaseContent;
        }

        public String getReleaseTime() {
            return releaseTime;
        }

        public String getSignature() {
            return signature;
        }

        public String getVersion() {
            return version;
        }

        public boolean isForceUpgrade() {
            return forceUpgrade;
        }

        public void setBuildNumber(int buildNumber) {
            this.buildNumber = buildNumber;
        }

        public void setDownloadURL(String downloadURL) {
            this.downloadURL = downloadURL;
        }

        public void setForceUpgrade(boolean forceUpgrade) {
            this.forceUpgrade = forceUpgrade;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setReleaseContent(String releaseContent) {
            this.releaseContent = releaseContent;
        }

        public void setReleaseTime(String releaseTime) {
            this.releaseTime = releaseTime;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
