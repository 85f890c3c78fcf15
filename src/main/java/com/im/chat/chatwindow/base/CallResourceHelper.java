/*
 * Maps small integer codes to Android drawable and string resources for call records and transfer
 * states, all held in one lazily created shared instance. initDefaults fills the tint,
 * status-icon, call-icon and call-text tables, and getCallIcon and getCallText only read those
 * tables, so they depend on initDefaults having run first. getTransferIcon needs no setup because
 * it picks its drawable from a fixed chain of comparisons. The int constants serve as table
 * indexes: B and C choose the row of callIcons, D through K choose the column and the callTexts
 * slot, and g, h, i, j and l index statusIcons.
 */
package com.im.chat.chatwindow.base;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;

public class CallResourceHelper {

    public final static int e = -2;
    public final static int f = -1;
    /**
     * 发送中
     */
    public final static int g = 0;
    /**
     * 发送出错
     */
    public final static int h = 1;
    /**
     * 已发送
     */
    public final static int i = 2;
    /**
     * 已读
     */
    public final static int j = 3;
    public final static int k = 4;
    public final static int l = 5;
    public final static int m = 6;
    public final static int n = 7;
    public final static int o = 0;
    public final static int p = 1;
    public final static int q = 2;
    public final static int s = 0;
    public final static int t = 1;
    public final static int u = 2;

    public final static int v = 0;
    public final static int w = 1;
    public final static int x = 2;

    public final static int y = 3;

    public final static int z = 4;

    public final static int A = 5;

    public final static int B = 0;

    public final static int C = 1;

    /**
     * 呼入
     */
    public final static int D = 0;
    /**
     * 呼出
     */
    public final static int E = 1;
    /**
     * 未接
     */
    public final static int F = 2;
    /**
     * 对方无应答
     */
    public final static int G = 3;
    /**
     * 对方占线
     */
    public final static int H = 4;
    /**
     * 自己取消
     */
    public final static int I = 5;
    /**
     * 拒绝(别人)
     */
    public final static int J = 6;
    /**
     * 拒绝(自己)
     */
    public final static int K = 7;

    /**
     * Three ARGB colors written by initDefaults; the 0xff top byte of the first two makes them
     * fully opaque.
     */
    private int[] tintColors = new int[3];
    @DrawableRes
    private int[] statusIcons = new int[6];
    /**
     * Two rows of eight drawable ids: the row is 0 or 1 (B or C) and the column is 0 to 7 (D to
     * K). Until initDefaults runs, every entry is 0, which is never a valid resource id, so
     * lookups fail.
     */
    @DrawableRes
    private int[][] callIcons = new int[2][8];
    @StringRes
    private int[] callTexts = new int[8];

    private static CallResourceHelper instance;

    private CallResourceHelper() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards; its tables
     * stay empty until initDefaults is called on it.
     */
    public static CallResourceHelper getInstance() {
        if (instance == null) {
            instance = new CallResourceHelper();
        }
        return instance;
    }

    /**
     * Falls back to the application context when none is given. isVideo must be 0 or 1 and type 0
     * to 7, or the array lookup throws; for example, isVideo 1 with type 5 (C, I) yields
     * video_call_cancel once initDefaults has run.
     */
    public Drawable getCallIcon(Context context, int isVideo, int type) {
        if (context == null) {
            context = ApplicationUtil.getContext();
        }
        return context.getResources().getDrawable(callIcons[isVideo][type]);
    }

    /**
     * Has no null fallback, so context must be non-null; type 0 to 7 picks from callTexts, for
     * example 4 (H) gives macall_call_busy.
     */
    public String getCallText(Context context, int type) {
        return context.getResources().getString(callTexts[type]);
    }

    /**
     * Statuses 0 to 7 each map to one fixed drawable, for example 5 gives common_refresh; any
     * other value returns null, so callers must handle a missing icon.
     */
    public Drawable getTransferIcon(int status, Context context) {
        if (status == 0) {
            return context.getResources().getDrawable(R.drawable.common_cancel);
        } else if (status == 1) {
            return context.getResources().getDrawable(R.drawable.msg_round_file_s);
        } else if (status == 2) {
            return context.getResources().getDrawable(R.drawable.common_msg_load);
        } else if (status == 3) {
            return context.getResources().getDrawable(R.drawable.common_pause);
        } else if (status == 4) {
            return context.getResources().getDrawable(R.drawable.common_play);
        } else if (status == 5) {
            return context.getResources().getDrawable(R.drawable.common_refresh);
        } else if (status == 6) {
            return context.getResources().getDrawable(R.drawable.common_audio_default);
        } else if (status == 7) {
            return context.getResources().getDrawable(R.drawable.not_support);
        }
        return null;
    }

    /**
     * Must run before getCallIcon or getCallText. Assigning through the named constants keeps rows
     * and columns aligned with the index values callers pass; statusIcons slot 4 is not assigned
     * and stays 0.
     */
    public void initDefaults(Context context) {
        tintColors[0] = 0xffcfead6;
        tintColors[1] = 0xffffffff;
        tintColors[2] = 0x00000000; // transparent

        statusIcons[g] = R.drawable.sending;
        statusIcons[i] = R.drawable.common_msg_send;
        statusIcons[j] = R.drawable.common_msg_read;
        statusIcons[h] = R.drawable.send_fail;
        statusIcons[l] = 0xffffffff;

        callIcons[B][D] = R.drawable.voice_call;
        callIcons[B][E] = R.drawable.voice_call;
        callIcons[B][F] = R.drawable.voice_call_error;
        callIcons[B][G] = R.drawable.voice_call_error;
        callIcons[B][H] = R.drawable.voice_call_error;
        callIcons[B][I] = R.drawable.voice_call_cancel;
        callIcons[B][J] = R.drawable.voice_call_error;
        callIcons[B][K] = R.drawable.voice_call_error;

        // The video row mirrors the voice row column for column, using the video_ drawables.
        callIcons[C][D] = R.drawable.video_call;
        callIcons[C][E] = R.drawable.video_call;
        callIcons[C][F] = R.drawable.video_call_error;
        callIcons[C][G] = R.drawable.video_call_error;
        callIcons[C][H] = R.drawable.video_call_error;
        callIcons[C][I] = R.drawable.video_call_cancel;
        callIcons[C][J] = R.drawable.video_call_error;
        callIcons[C][K] = R.drawable.video_call_error;

        // Each of the eight codes D to K gets its own string, so unlike the icons no two codes
        // share a text.
        callTexts[D] = R.string.macall_call_in;
        callTexts[E] = R.string.macall_call_out;
        callTexts[F] = R.string.macall_call_missed;
        callTexts[G] = R.string.macall_call_timeout;
        callTexts[H] = R.string.macall_call_busy;
        callTexts[I] = R.string.macall_call_cancel;
        callTexts[J] = R.string.macall_call_declined_in;
        callTexts[K] = R.string.macall_call_declined_out;
    }
}
