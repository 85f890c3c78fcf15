package com.lorrotor.utilities;

/** Settings for caching decoded animation frames. */
public class BitmapsCache {

    /** How cached frames are stored: the compression quality of each frame, 0 to 100. */
    public static class CacheOptions {
        public int compressQuality = 100;
    }
}
