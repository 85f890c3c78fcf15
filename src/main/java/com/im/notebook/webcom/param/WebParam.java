/*
 * Holds a progress record whose package-private fields only its constructor sets.
 */
package com.im.notebook.webcom.param;

public class WebParam {

    public static class UploadDownloadProgress {
        String id;
        float progress;

        public UploadDownloadProgress(String id, float progress) {
            this.id = id;
            this.progress = progress;
        }
    }


}
