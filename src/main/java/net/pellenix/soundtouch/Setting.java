package net.pellenix.soundtouch;

/**
 *  Enumerators for the setting ID's recognized by SetSetting() & GetSetting() functions.
 */
public enum Setting {

    /* Enable/disable anti-alias filter in pitch transposer (0 = disable) */
    USE_AA_FILTER(0),

    /* Pitch transposer anti-alias filter length (8 .. 128 taps, default = 32) */
    AA_FILTER_LENGTH(1),

    /* Enable/disable quick seeking algorithm in tempo changer routine
       (enabling quick seeking lowers CPU utilization but causes a minor sound
        quality compromising) */
    USE_QUICKSEEK(2),

    /* Time-stretch algorithm single processing sequence length in milliseconds. This determines
       to how long sequences the original sound is chopped in the time-stretch algorithm. */
    SEQUENCE_MS(3),

    /* Time-stretch algorithm seeking window length in milliseconds for algorithm that finds the
       best possible overlapping location. This determines from how wide window the algorithm
       may look for an optimal joining location when mixing the sound sequences back together. */
    SEEKWINDOW_MS(4),

    /* Time-stretch algorithm overlap length in milliseconds. When the chopped sound sequences
       are mixed back together, to form a continuous sound stream, this parameter defines over
       how long period the two consecutive sequences are let to overlap each other. */
    OVERLAP_MS(5),


    /* Call "getSetting" with this ID to query nominal average processing sequence
       size in samples. This value tells approcimate value how many input samples
       SoundTouch needs to gather before it does DSP processing run for the sample batch.

       Notices:
       - This is read-only parameter, i.e. getSetting ignores the 'value' parameter.
       - Returned value is approximate average, actual processing batches may vary
         +- 25% around the returned value.
       - When SoundTouch is used for time-stretch ratios that differ notably from value
         1.0, I.e. when SoundTouch is NOT used as pure pitch shifter, this nominal batch
         size may be used to estimate average output batch size. For example, if nominal
         input batch length is 4250 samples and average time-stretch ratio is 0.9, one
         may expect to receive approximately 4250 * 0.9 = 3825 output samples per batch. */
    NOMINAL_INPUT_SEQUENCE(6),

    /* Call "getSetting" with this ID to query nominal average processing output size in
       samples. This value tells approcimate value how many output samples SoundTouch
       outputs once it does DSP processing run for a batch of input samples.

       Kind of like getSetting(SETTING_NOMINAL_INPUT_SEQUENCE), except that output amount
       depends on the current tempo setting whereas for input side the value varies only
       on SoundTouch algorithmic settings (SEQUENCE_MS, SEEKWINDOW_MS & OVERLAP_MS above)
       and doesn't change after SoundTouch object creation.

       Notices:
       - This is read-only parameter, i.e. getSetting ignores the 'value' parameter.
       - Returned value is approximate average, actual processing batches may vary
         +- 25% around the returned value.
       - If SoundTouch is used for pure pitch shifting, i.e. the tempo does not change,
         one may expect on average obtain equal amounts of input and output samples, i.e.
         this value equals to SETTING_NOMINAL_INPUT_SEQUENCE. */
    NOMINAL_OUTPUT_SEQUENCE(7),

    /* Initial pipeline latency, in samples. The output from the pipeline starts exactly after
       specified initial latency samples have been fed into the pipeline. */
    INITIAL_LATENCY(8);


    /**
     * The ids run 0 to 8 in declaration order and must match the ids SoundTouch expects. A new
     * constant needs its SoundTouch id, not simply the next number.
     */
    private final int value;
    /**
     * Each constant takes its id explicitly, so reordering the constants does not change what they
     * send.
     */
    Setting(int value){
        this.value = value;
    }

    /**
     * Pass this value, not ordinal(), to setting calls. The two agree only while the constants
     * stay in their current order.
     */
    public final int getValue() {
        return value;
    }
}
