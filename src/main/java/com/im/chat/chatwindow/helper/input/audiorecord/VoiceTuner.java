/*
 * Turns the voice-changer type stored in user settings into a fixed set of calls on a SoundTouch
 * instance. applyVoiceTuning first checks the per-user feature flag, then asks EffectFactory for
 * the effect matching the stored type and lets that effect configure the SoundTouch given to the
 * constructor. Every effect is stateless and makes exactly three calls with constant arguments, so
 * applying one only changes that SoundTouch.
 */
package com.im.chat.chatwindow.helper.input.audiorecord;

import com.im.setting.laboratory.UserFeatures;
import com.im.user.uinfo.UserSpManager;

import im.feature.Feature;

import net.pellenix.soundtouch.SoundTouch;

public class VoiceTuner {

    /**
     * 无变声
     */
    public static final int MODE_0 = 0;
    /**
     * Types 1 to 8 each pick one effect in EffectFactory.create; for example MODE_1 selects
     * ChipmunkEffect and MODE_8 selects PitchUpEffect.
     */
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;
    public static final int MODE_5 = 5;
    public static final int MODE_6 = 6;
    public static final int MODE_7 = 7;
    public static final int MODE_8 = 8;

    /**
     * Used only to look up the feature flag; the voice type itself is read from UserSpManager
     * without it.
     */
    private final long userId;
    /**
     * Supplied by the caller and configured in place by whichever effect is chosen.
     */
    private final SoundTouch soundTouch;

    public VoiceTuner(long userId, SoundTouch soundTouch) {
        this.userId = userId;
        this.soundTouch = soundTouch;
    }

    /**
     * 按用户设置的变声类型配置 SoundTouch
     *
     * @return {@code true} 已应用变声效果，{@code false} 未开启变声功能或无对应效果
     */
    public boolean applyVoiceTuning() {
        if (UserFeatures.forUser(userId).isEnabled(Feature.VOICE_TUNING)) {
            int type = UserSpManager.getInstance().getChatVoiceChangerType();
            EffectFactory factory = new EffectFactory();
            // A null effect means type 0 or an unknown value, which leaves soundTouch untouched
            // and makes the method return false.
            VoiceEffect effect = factory.create(type);
            if (effect != null) {
                effect.apply(soundTouch);
                return true;
            }
        }
        return false;
    }

    private static class PitchUpEffect extends VoiceEffect {

        @Override
        void apply(SoundTouch soundTouch) {
            soundTouch.n(1.0);
            soundTouch.w(3.0);
            soundTouch.r(1.0);
        }
    }

    private static class SoftPitchDownEffect extends VoiceEffect {

        @Override
        void apply(SoundTouch soundTouch) {
            // Same call pattern as DeepPitchDownEffect, differing only in the first argument: -0.5
            // here against -1.0 there.
            soundTouch.o(-0.5);
            soundTouch.w(1.0);
            soundTouch.r(1.0);
        }
    }

    private static class DeepPitchDownEffect extends VoiceEffect {

        @Override
        void apply(SoundTouch soundTouch) {
            soundTouch.o(-1.0);
            soundTouch.w(1.0);
            soundTouch.r(1.0);
        }
    }

    private static class SlowTempoEffect extends VoiceEffect {

        @Override
        void apply(SoundTouch soundTouch) {
            soundTouch.n(1.0);
            soundTouch.x(-50.0);
            soundTouch.r(1.0);
        }
    }

    private static class FastRateEffect extends VoiceEffect {

        @Override
        void apply(SoundTouch soundTouch) {
            // Matches ChipmunkEffect on q(8) and w(1.0) but ends with s(100.0) instead of r(1.0).
            soundTouch.q(8);
            soundTouch.w(1.0);
            soundTouch.s(100.0);
        }
    }

    private static class HighRateEffect extends VoiceEffect {

        @Override
        void apply(SoundTouch soundTouch) {
            // Unlike the other effects, passes 0 to q and 2.0 to r.
            soundTouch.q(0);
            soundTouch.w(1.0);
            soundTouch.r(2.0);
        }
    }

    private static class LowerPitchEffect extends VoiceEffect {

        @Override
        void apply(SoundTouch soundTouch) {
            soundTouch.n(0.8);
            soundTouch.w(1.0);
            soundTouch.r(1.0);
        }
    }

    private static class ChipmunkEffect extends VoiceEffect {

        @Override
        void apply(SoundTouch soundTouch) {
            soundTouch.q(8);
            soundTouch.w(1.0);
            soundTouch.r(1.0);
        }
    }

    /**
     * 音效，子类实现应用音效的具体方法
     */
    private static abstract class VoiceEffect {

        /**
         * 对指定的 SoundTouch 对象应用音效
         *
         * @param soundTouch SoundTouch 对象
         */
        abstract void apply(SoundTouch soundTouch);
    }

    private static class EffectFactory {

        public VoiceEffect create(int type) {
            VoiceEffect effect = null;
            switch (type) {
                case MODE_8:
                    effect = new PitchUpEffect();
                    break;
                case MODE_7:
                    effect = new SoftPitchDownEffect();
                    break;
                case MODE_6:
                    effect = new DeepPitchDownEffect();
                    break;
                case MODE_5:
                    effect = new SlowTempoEffect();
                    break;
                case MODE_4:
                    effect = new FastRateEffect();
                    break;
                case MODE_3:
                    effect = new HighRateEffect();
                    break;
                case MODE_2:
                    effect = new LowerPitchEffect();
                    break;
                case MODE_1:
                    effect = new ChipmunkEffect();
                    break;
                // MODE_0 and every value outside 1 to 8 land here and leave effect null.
                case MODE_0:
                default:
                    break;
            }
            return effect;
        }
    }
}
