/*
 * Holds the flag values of one media sample and shares instances through a static cache.
 * getInstance packs all seven arguments into a numeric key and returns the cached object for that
 * key, or builds and stores a new one. Getters read the fields; setters change them on the shared
 * object.
 */
package media.mp4;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Instances are cached and shared per combination of flag values.
 */
public class SampleFlags implements com.mp4parser.streaming.SampleExtension {
    public static Map<Long, SampleFlags> cache = Collections.synchronizedMap(new HashMap<Long, SampleFlags>());
    private byte paddingValue;
    private byte dependsOn;
    private byte redundancy;
    private byte dependedOn;
    private byte degradationPriority;
    private boolean nonSync;
    private int flagsIndex;

    public static SampleFlags getInstance(byte paddingValue, byte dependsOn, byte redundancy, byte dependedOn, byte degradationPriority, boolean nonSync, int flagsIndex) {
        // Each field is shifted to its own offset: padding at 0, dependsOn at 2, redundancy at 4,
        // dependedOn at 6, priority at 8, flagsIndex at 11, nonSync at 27. Example: dependsOn 1,
        // dependedOn 2, nonSync true, rest 0 gives 4 + 128 + 134217728 = 134217860.
        long key = (long) ((dependsOn << 2)
                + paddingValue
                + (redundancy << 4)
                + (dependedOn << 6))
                + (degradationPriority << 8)
                + (flagsIndex << 11)
                + ((nonSync ? 1 : 0) << 27);
        SampleFlags sampleFlags = cache.get(key);
        // On a miss the new object is stored, so later calls with the same key return this same
        // instance.
        if (sampleFlags == null) {
            sampleFlags = new SampleFlags();
            sampleFlags.paddingValue = paddingValue;
            sampleFlags.dependsOn = dependsOn;
            sampleFlags.redundancy = redundancy;
            sampleFlags.dependedOn = dependedOn;
            sampleFlags.degradationPriority = degradationPriority;
            sampleFlags.nonSync = nonSync;
            sampleFlags.flagsIndex = flagsIndex;
            cache.put(key, sampleFlags);
        }
        return sampleFlags;
    }

    public byte getPaddingValue() {
        return paddingValue;
    }

    public int getFlagsIndex() {
        return flagsIndex;
    }

    public byte getDependsOn() {
        return dependsOn;
    }

    public byte getIsDependedOn() {
        return dependedOn;
    }

    public byte getRedundancy() {
        return redundancy;
    }

    public byte getDegradationPriority() {
        return degradationPriority;
    }

    public boolean isNonSync() {
        return nonSync;
    }

    public boolean isSync() {
        return !nonSync;
    }

    /**
     * Setters change the shared cached instance in place for every holder, and the cache entry
     * stays under the key computed from the original values.
     */
    public void setPaddingValue(byte paddingValue) {
        this.paddingValue = paddingValue;
    }

    public void setFlagsIndex(int flagsIndex) {
        this.flagsIndex = flagsIndex;
    }

    public void setDependsOn(byte dependsOn) {
        this.dependsOn = dependsOn;
    }

    public void setDependedOn(byte dependedOn) {
        this.dependedOn = dependedOn;
    }

    public void setRedundancy(byte redundancy) {
        this.redundancy = redundancy;
    }

    public void setNonSync(boolean nonSync) {
        this.nonSync = nonSync;
    }

    public void setDegradationPriority(byte degradationPriority) {
        this.degradationPriority = degradationPriority;
    }
}
