/*
 * Lists the voice-changer options in a fixed order, each holding the string resource id of its
 * display name; that order sets ordinal() and values(), starting with Normal.
 */
package com.im.setting.laboratory;

import androidx.annotation.StringRes;

import com.im.R;

public enum VoiceTuning {
    Normal(R.string.voice_change_sound_normal),
    Loli(R.string.voice_change_sound_loli),
    Uncle(R.string.voice_change_sound_uncle),
    Funny(R.string.voice_changer_sound_funny),
    Minions(R.string.voice_changer_sound_minions),
    Slow(R.string.voice_changer_sound_slow),
    Monster(R.string.voice_changer_sound_monster),
    HeavyMachinery(R.string.voice_changer_sound_heavymachinery),
    Fast(R.string.voice_changer_sound_fast),
    ;

    @StringRes
    public final int nameRes;

    VoiceTuning(int nameRes) {
        this.nameRes = nameRes;
    }
}
