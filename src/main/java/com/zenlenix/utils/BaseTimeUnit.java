/*
 * Converts durations between eight units, nanoseconds through weeks, with one enum constant per
 * unit that overrides every conversion method. Conversions to a finer unit multiply through
 * scaleSaturated, which clamps to Long.MAX_VALUE or Long.MIN_VALUE instead of overflowing.
 * Conversions to a coarser unit divide and truncate toward zero. convert reads a
 * java.util.concurrent.TimeUnit value by asking that TimeUnit for this constant's unit. timedWait,
 * timedJoin and sleep split a timeout into whole milliseconds (toMillis) plus leftover nanoseconds
 * (excessNanos), the two-argument form that Object.wait, Thread.join and Thread.sleep take.
 * toString gives a fixed symbol for ns, us and ms and an app string resource for seconds and
 * longer.
 */
package com.zenlenix.utils;

import com.zenlenix.BaseApplication;
import com.zenlenix.R;

import java.util.concurrent.TimeUnit;

/**
 * duplicate of jdk TimeUnit
 */
public enum BaseTimeUnit {
    /**
     * Base unit: toNanos returns the value unchanged and every coarser conversion divides by that
     * unit's nanosecond count, e.g. toMillis(2_500_000) = 2_500_000 / 1_000_000 = 2.
     */
    NANOSECONDS {
        @Override
        public long convert(long d, TimeUnit u) {
            return u.toNanos(d);
        }

        // The value is already in nanoseconds, so the leftover is d minus m whole milliseconds
        // expressed in nanoseconds: d = 2_500_000 and m = 2 give 500_000. When m is d's truncated
        // millisecond count the result stays below 1_000_000, so the int cast keeps it.
        @Override
        int excessNanos(long d, long m) {
            return (int) (d - (m * NANOS_PER_MILLISECOND));
        }

        @Override
        public long toNanos(long d) {
            return d;
        }

        @Override
        public long toMicros(long d) {
            // NANOS_PER_NANOSECOND is 1, so this divides by 1000 and truncates: 999 ns gives 0 us.
            return d / (NANOS_PER_MICROSECOND / NANOS_PER_NANOSECOND);
        }

        @Override
        public long toMillis(long d) {
            return d / (NANOS_PER_MILLISECOND / NANOS_PER_NANOSECOND);
        }

        @Override
        public long toSeconds(long d) {
            return d / (NANOS_PER_SECOND / NANOS_PER_NANOSECOND);
        }

        @Override
        public long toMinutes(long d) {
            return d / (NANOS_PER_MINUTE / NANOS_PER_NANOSECOND);
        }

        @Override
        public long toHours(long d) {
            return d / (NANOS_PER_HOUR / NANOS_PER_NANOSECOND);
        }

        @Override
        public long toDays(long d) {
            return d / (NANOS_PER_DAY / NANOS_PER_NANOSECOND);
        }

        @Override
        public String toString() {
            return "ns";
        }
    },
    MICROSECONDS {
        @Override
        public long convert(long d, TimeUnit u) {
            return u.toMicros(d);
        }

        // Scales d to nanoseconds and subtracts m milliseconds in nanoseconds: d = 1500 us and m =
        // 1 give 1_500_000 - 1_000_000 = 500_000 ns.
        @Override
        int excessNanos(long d, long m) {
            return (int) ((d * NANOS_PER_MICROSECOND) - (m * NANOS_PER_MILLISECOND));
        }

        // Multiplies by 1000. Inputs above MAX / 1000 saturate to Long.MAX_VALUE, and inputs below
        // its negative saturate to Long.MIN_VALUE.
        @Override
        public long toNanos(long d) {
            return scaleSaturated(d, NANOS_PER_MICROSECOND / NANOS_PER_NANOSECOND, MAX / NANOS_PER_MICROSECOND);
        }

        @Override
        public long toMicros(long d) {
            return d;
        }

        @Override
        public long toMillis(long d) {
            return d / (NANOS_PER_MILLISECOND / NANOS_PER_MICROSECOND);
        }

        @Override
        public long toSeconds(long d) {
            return d / (NANOS_PER_SECOND / NANOS_PER_MICROSECOND);
        }

        @Override
        public long toMinutes(long d) {
            return d / (NANOS_PER_MINUTE / NANOS_PER_MICROSECOND);
        }

        @Override
        public long toHours(long d) {
            return d / (NANOS_PER_HOUR / NANOS_PER_MICROSECOND);
        }

        @Override
        public long toDays(long d) {
            return d / (NANOS_PER_DAY / NANOS_PER_MICROSECOND);
        }

        @Override
        public String toString() {
            return "us";
        }
    },
    /**
     * Finest unit with no sub-millisecond remainder. From here up, excessNanos is 0, and the wait,
     * join and sleep helpers pass the whole timeout as milliseconds, e.g. SECONDS.sleep(2) sleeps
     * 2000 ms and 0 ns.
     */
    MILLISECONDS {
        @Override
        public long convert(long d, TimeUnit u) {
            return u.toMillis(d);
        }

        @Override
        int excessNanos(long d, long m) {
            return 0;
        }

        @Override
        public long toNanos(long d) {
            return scaleSaturated(d, NANOS_PER_MILLISECOND / NANOS_PER_NANOSECOND, MAX / (NANOS_PER_MILLISECOND / NANOS_PER_NANOSECOND));
        }

        @Override
        public long toMicros(long d) {
            // Multiplier 1000 with limit MAX / 1000, about 9.22e15 ms; a larger input returns
            // Long.MAX_VALUE rather than wrapping negative.
            return scaleSaturated(d, NANOS_PER_MILLISECOND / NANOS_PER_MICROSECOND, MAX / (NANOS_PER_MILLISECOND / NANOS_PER_MICROSECOND));
        }

        @Override
        public long toMillis(long d) {
            return d;
        }

        @Override
        public long toSeconds(long d) {
            return d / (NANOS_PER_SECOND / NANOS_PER_MILLISECOND);
        }

        @Override
        public long toMinutes(long d) {
            return d / (NANOS_PER_MINUTE / NANOS_PER_MILLISECOND);
        }

        @Override
        public long toHours(long d) {
            return d / (NANOS_PER_HOUR / NANOS_PER_MILLISECOND);
        }

        @Override
        public long toDays(long d) {
            return d / (NANOS_PER_DAY / NANOS_PER_MILLISECOND);
        }

        // Divides by 604_800_000 milliseconds per week and truncates: 1_000_000_000 ms gives 1
        // week.
        public long toWeeks(long d) {
            return d/ (NANOS_PER_WEEK / NANOS_PER_MILLISECOND);
        }

        @Override
        public String toString() {
            return "ms";
        }
    },
    /**
     * toString for this constant and every coarser one returns a string resource read through
     * BaseApplication.getInstance() rather than a fixed symbol.
     */
    SECONDS {
        @Override
        public long convert(long d, TimeUnit u) {
            return u.toSeconds(d);
        }

        @Override
        int excessNanos(long d, long m) {
            return 0;
        }

        @Override
        public long toNanos(long d) {
            return scaleSaturated(d, NANOS_PER_SECOND / NANOS_PER_NANOSECOND, MAX / (NANOS_PER_SECOND / NANOS_PER_NANOSECOND));
        }

        @Override
        public long toMicros(long d) {
            return scaleSaturated(d, NANOS_PER_SECOND / NANOS_PER_MICROSECOND, MAX / (NANOS_PER_SECOND / NANOS_PER_MICROSECOND));
        }

        @Override
        public long toMillis(long d) {
            // Example: toMillis(5) = 5000; inputs above MAX / 1000 return Long.MAX_VALUE.
            return scaleSaturated(d, NANOS_PER_SECOND / NANOS_PER_MILLISECOND, MAX / (NANOS_PER_SECOND / NANOS_PER_MILLISECOND));
        }

        @Override
        public long toSeconds(long d) {
            return d;
        }

        @Override
        public long toMinutes(long d) {
            // Divides by 60 and truncates toward zero: 119 s gives 1 minute and -119 s gives -1.
            return d / (NANOS_PER_MINUTE / NANOS_PER_SECOND);
        }

        @Override
        public long toHours(long d) {
            return d / (NANOS_PER_HOUR / NANOS_PER_SECOND);
        }

        @Override
        public long toDays(long d) {
            return d / (NANOS_PER_DAY / NANOS_PER_SECOND);
        }

        public long toWeeks(long d) {
            return d / (NANOS_PER_WEEK / NANOS_PER_SECOND);
        }

        @Override
        public String toString() {
            return BaseApplication.getInstance().getString(R.string.base_time_s);
        }
    },
    MINUTES {
        @Override
        public long convert(long d, TimeUnit u) {
            return u.toMinutes(d);
        }

        @Override
        int excessNanos(long d, long m) {
            return 0;
        }

        @Override
        public long toNanos(long d) {
            return scaleSaturated(d, NANOS_PER_MINUTE / NANOS_PER_NANOSECOND, MAX / (NANOS_PER_MINUTE / NANOS_PER_NANOSECOND));
        }

        @Override
        public long toMicros(long d) {
            return scaleSaturated(d, NANOS_PER_MINUTE / NANOS_PER_MICROSECOND, MAX / (NANOS_PER_MINUTE / NANOS_PER_MICROSECOND));
        }

        @Override
        public long toMillis(long d) {
            return scaleSaturated(d, NANOS_PER_MINUTE / NANOS_PER_MILLISECOND, MAX / (NANOS_PER_MINUTE / NANOS_PER_MILLISECOND));
        }

        @Override
        public long toSeconds(long d) {
            // Multiplies by 60 seconds per minute, clamping once the input passes MAX / 60.
            return scaleSaturated(d, NANOS_PER_MINUTE / NANOS_PER_SECOND, MAX / (NANOS_PER_MINUTE / NANOS_PER_SECOND));
        }

        @Override
        public long toMinutes(long d) {
            return d;
        }

        @Override
        public long toHours(long d) {
            return d / (NANOS_PER_HOUR / NANOS_PER_MINUTE);
        }

        @Override
        public long toDays(long d) {
            return d / (NANOS_PER_DAY / NANOS_PER_MINUTE);
        }

        public long toWeeks(long d) {
            return d / (NANOS_PER_WEEK / NANOS_PER_MINUTE);
        }

        @Override
        public String toString() {
            return BaseApplication.getInstance().getString(R.string.base_time_min);
        }
    },
    HOURS {
        @Override
        public long convert(long d, TimeUnit u) {
            return u.toHours(d);
        }

        @Override
        int excessNanos(long d, long m) {
            return 0;
        }

        @Override
        public long toNanos(long d) {
            return scaleSaturated(d, NANOS_PER_HOUR / NANOS_PER_NANOSECOND, MAX / (NANOS_PER_HOUR / NANOS_PER_NANOSECOND));
        }

        @Override
        public long toMicros(long d) {
            return scaleSaturated(d, NANOS_PER_HOUR / NANOS_PER_MICROSECOND, MAX / (NANOS_PER_HOUR / NANOS_PER_MICROSECOND));
        }

        @Override
        public long toMillis(long d) {
            return scaleSaturated(d, NANOS_PER_HOUR / NANOS_PER_MILLISECOND, MAX / (NANOS_PER_HOUR / NANOS_PER_MILLISECOND));
        }

        @Override
        public long toSeconds(long d) {
            return scaleSaturated(d, NANOS_PER_HOUR / NANOS_PER_SECOND, MAX / (NANOS_PER_HOUR / NANOS_PER_SECOND));
        }

        @Override
        public long toMinutes(long d) {
            return scaleSaturated(d, NANOS_PER_HOUR / NANOS_PER_MINUTE, MAX / (NANOS_PER_HOUR / NANOS_PER_MINUTE));
        }

        @Override
        public long toHours(long d) {
            return d;
        }

        @Override
        public long toDays(long d) {
            // Divides by 24 hours per day, so 47 h gives 1 day.
            return d / (NANOS_PER_DAY / NANOS_PER_HOUR);
        }

        public long toWeeks(long d) {
            return d / (NANOS_PER_WEEK / NANOS_PER_HOUR);
        }

        @Override
        public String toString() {
            return BaseApplication.getInstance().getString(R.string.base_time_hour);
        }
    },
    DAYS {
        @Override
        public long convert(long d, TimeUnit u) {
            return u.toDays(d);
        }

        @Override
        int excessNanos(long d, long m) {
            return 0;
        }

        @Override
        public long toNanos(long d) {
            return scaleSaturated(d, NANOS_PER_DAY / NANOS_PER_NANOSECOND, MAX / (NANOS_PER_DAY / NANOS_PER_NANOSECOND));
        }

        @Override
        public long toMicros(long d) {
            return scaleSaturated(d, NANOS_PER_DAY / NANOS_PER_MICROSECOND, MAX / (NANOS_PER_DAY / NANOS_PER_MICROSECOND));
        }

        @Override
        public long toMillis(long d) {
            return scaleSaturated(d, NANOS_PER_DAY / NANOS_PER_MILLISECOND, MAX / (NANOS_PER_DAY / NANOS_PER_MILLISECOND));
        }

        @Override
        public long toSeconds(long d) {
            return scaleSaturated(d, NANOS_PER_DAY / NANOS_PER_SECOND, MAX / (NANOS_PER_DAY / NANOS_PER_SECOND));
        }

        @Override
        public long toMinutes(long d) {
            return scaleSaturated(d, NANOS_PER_DAY / NANOS_PER_MINUTE, MAX / (NANOS_PER_DAY / NANOS_PER_MINUTE));
        }

        @Override
        public long toHours(long d) {
            // Multiplies by 24, with the saturation limit MAX / 24.
            return scaleSaturated(d, NANOS_PER_DAY / NANOS_PER_HOUR, MAX / (NANOS_PER_DAY / NANOS_PER_HOUR));
        }

        @Override
        public long toDays(long d) {
            return d;
        }

        public long toWeeks(long d) {
            return d / (NANOS_PER_WEEK / NANOS_PER_DAY);
        }

        @Override
        public String toString() {
            return BaseApplication.getInstance().getString(R.string.base_time_day);
        }
    },
    /**
     * Has no java.util.concurrent.TimeUnit counterpart, so its convert goes through days.
     */
    WEEKS {
        @Override
        public long convert(long d, TimeUnit u) {
            // Asks the source unit for days and divides by 7: 20 days gives 2 weeks, and the
            // remaining 6 days are dropped.
            return u.toDays(d) / (NANOS_PER_WEEK / NANOS_PER_DAY);
        }

        @Override
        int excessNanos(long d, long m) {
            return 0;
        }

        @Override
        public long toNanos(long d) {
            return scaleSaturated(d, NANOS_PER_WEEK / NANOS_PER_NANOSECOND, MAX / (NANOS_PER_WEEK / NANOS_PER_NANOSECOND));
        }

        @Override
        public long toMicros(long d) {
            return scaleSaturated(d, NANOS_PER_WEEK / NANOS_PER_MICROSECOND, MAX / (NANOS_PER_WEEK / NANOS_PER_MICROSECOND));
        }

        @Override
        public long toMillis(long d) {
            return scaleSaturated(d, NANOS_PER_WEEK / NANOS_PER_MILLISECOND, MAX / (NANOS_PER_WEEK / NANOS_PER_MILLISECOND));
        }

        @Override
        public long toSeconds(long d) {
            return scaleSaturated(d, NANOS_PER_WEEK / NANOS_PER_SECOND, MAX / (NANOS_PER_WEEK / NANOS_PER_SECOND));
        }

        @Override
        public long toMinutes(long d) {
            return scaleSaturated(d, NANOS_PER_WEEK / NANOS_PER_MINUTE, MAX / (NANOS_PER_WEEK / NANOS_PER_MINUTE));
        }

        @Override
        public long toHours(long d) {
            return scaleSaturated(d, NANOS_PER_WEEK / NANOS_PER_HOUR, MAX / (NANOS_PER_WEEK / NANOS_PER_HOUR));
        }

        @Override
        public long toDays(long d) {
            // 7 days per week; inputs above MAX / 7 saturate.
            return scaleSaturated(d, NANOS_PER_WEEK / NANOS_PER_DAY, MAX / (NANOS_PER_WEEK / NANOS_PER_DAY));
        }

        public long toWeeks(long d) {
            return d;
        }

        @Override
        public String toString() {
            return BaseApplication.getInstance().getString(R.string.base_time_week);
        }
    };

    /**
     * Nanosecond counts per unit. Every conversion divides one count by another to get its factor,
     * e.g. NANOS_PER_HOUR / NANOS_PER_MINUTE = 60. The largest count, NANOS_PER_WEEK =
     * 604_800_000_000_000, still fits in a long.
     */
    static final long NANOS_PER_NANOSECOND = 1L;
    static final long NANOS_PER_MICROSECOND = 1000L;
    static final long NANOS_PER_MILLISECOND = 1000L * NANOS_PER_MICROSECOND;
    static final long NANOS_PER_SECOND = 1000L * NANOS_PER_MILLISECOND;
    static final long NANOS_PER_MINUTE = 60L * NANOS_PER_SECOND;
    static final long NANOS_PER_HOUR = 60L * NANOS_PER_MINUTE;
    static final long NANOS_PER_DAY = 24L * NANOS_PER_HOUR;
    static final long NANOS_PER_WEEK = 7 * NANOS_PER_DAY;
    /**
     * Every scaleSaturated limit is derived from this bound: MAX divided by the multiplier is the
     * largest input whose product still fits.
     */
    static final long MAX = Long.MAX_VALUE;


    /**
     * Returns the value times multiplier. It returns Long.MAX_VALUE when the value exceeds
     * overflower and Long.MIN_VALUE when it is below -overflower. Callers pass MAX / multiplier as
     * overflower so the product cannot overflow; e.g. SECONDS.toNanos uses multiplier
     * 1_000_000_000 and clamps any input above 9_223_372_036.
     */
    static long scaleSaturated(long unsatisfactory, long multiplier, long overflower) {
        if (unsatisfactory > overflower) {
            return Long.MAX_VALUE;
        }
        if (unsatisfactory < -overflower) {
            return Long.MIN_VALUE;
        }
        return unsatisfactory * multiplier;
    }

    BaseTimeUnit() {
    }

    /**
     * Gives the nanoseconds left after m whole milliseconds of duration d in this unit. Every
     * constant from MILLISECONDS up returns 0. The result becomes the nanos argument of wait, join
     * and sleep, which accept only 0 to 999_999.
     */
    abstract int excessNanos(long d, long m);

    /**
     * Every one of the eight constants overrides this and the to* methods below, so these throwing
     * bodies are not reached through any constant.
     */
    public long convert(long sourceDuration, TimeUnit sourceUnit) {
        throw new AbstractMethodError();
    }

    public long toNanos(long duration) {
        throw new AbstractMethodError();
    }

    public long toMicros(long duration) {
        throw new AbstractMethodError();
    }

    public long toMillis(long duration) {
        throw new AbstractMethodError();
    }

    public long toSeconds(long duration) {
        throw new AbstractMethodError();
    }

    public long toMinutes(long duration) {
        throw new AbstractMethodError();
    }

    public long toHours(long duration) {
        throw new AbstractMethodError();
    }

    public long toDays(long duration) {
        throw new AbstractMethodError();
    }

    /**
     * A zero or negative timeout does nothing, because wait(0, 0) would wait without limit.
     * Otherwise it waits toMillis whole milliseconds plus excessNanos; Object.wait requires the
     * caller to hold obj's monitor or throws IllegalMonitorStateException.
     */
    public void timedWait(Object obj, long timeout) throws InterruptedException {
        if (timeout > 0) {
            long ms = toMillis(timeout);
            int ns = excessNanos(timeout, ms);
            obj.wait(ms, ns);
        }
    }

    /**
     * Uses the same split as timedWait, e.g. NANOSECONDS with 2_500_000 joins for 2 ms and 500_000
     * ns. A non-positive timeout returns at once instead of giving the unbounded wait of join(0).
     */
    public void timedJoin(Thread thread, long timeout) throws InterruptedException {
        if (timeout > 0) {
            long ms = toMillis(timeout);
            int ns = excessNanos(timeout, ms);
            thread.join(ms, ns);
        }
    }

    /**
     * MICROSECONDS.sleep(1500) sleeps 1 ms and 500_000 ns; a non-positive timeout returns without
     * sleeping.
     */
    public void sleep(long timeout) throws InterruptedException {
        if (timeout > 0) {
            long ms = toMillis(timeout);
            int ns = excessNanos(timeout, ms);
            Thread.sleep(ms, ns);
        }
    }
}
