/*
 * Stand-in for the WebRTC Android library (libwebrtc, org.webrtc; native, needs a device). Only the
 * members that the call code uses. No media engine runs here: frames are plain bitmaps.
 */
package org.webrtc;

public class RtpParameters {
    public static class Encoding {
        public String rid;
        public boolean active;
        public Double scaleResolutionDownBy;

        public Encoding(String rid, boolean active, Double scaleResolutionDownBy) {
            this.rid = rid;
            this.active = active;
            this.scaleResolutionDownBy = scaleResolutionDownBy;
        }
    }
}
