/*
 * Cuts long message text into chunks and moves a cut point past an emoji when it would split one.
 * split and splitWithSizes work synchronously. splitAsync runs split on a named TaskRunner queue
 * and hands either the chunks or an interruption to a SplitCallback.
 */
package com.im.chat.chatwindow.helper.input;

import com.zenlenix.utils.TaskRunner;
import com.im.chat.chatwindow.helper.input.ait.AitHelper;
import com.im.chat.chatwindow.helper.input.msg.MsgTextHelper;
import com.im.chat.emot.emoji.EmojiUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *    可能被分割的点
 *    1，文字中间
 *    2，emoji 中间
 *    3，@username 中间
 */
public class TextSplitter {
    public static final int DEFAULT_FIRST_CHUNK = 4 * 1024;
    public static final int DEFAULT_CHUNK = 1 * 1024;
    private static final String TASK_NAME = "c";

    static {
        // One worker for this task name means queued splits run one after another.
        TaskRunner.setPoolSize(TASK_NAME, 1);
    }

    private static String trimEnd(String text) {
        if (text == null) {
            return null;
        }
        int lastIdx = text.length() ;
        for ( ; (lastIdx > 0) && text.charAt(lastIdx-1) <= ' '; lastIdx-- );
        return ((lastIdx > 0) ? text.substring(0, lastIdx ) : "");
    }

    private static String trimStart(String text) {
        if (text == null) {
            return null;
        }
        int lastIdx = text.length(), fstIdx = 0;
        for ( ; (fstIdx < lastIdx) && text.charAt(fstIdx) <= ' '; fstIdx++ );
        return ((fstIdx > 0) ? text.substring(fstIdx, lastIdx ) : text);
    }

    public static void splitAsync(CharSequence source, SplitCallback callback) {
        // The source and callback ride on extraData1 and extraData2 of the task, and each callback
        // method checks the callback for null before using it.
        TaskRunner.TaskCallback task = new TaskRunner.TaskCallback(null) {
            @Override
            public void onInterrupted(Object result) {
                if (extraData2 != null) {
                    ((SplitCallback) extraData2).onInterrupted2();
                }
            }

            @Override
            public void onResult(Object result) {
                if (extraData2 != null) {
                    ((SplitCallback) extraData2).onSuccess((List<CharSequence>) result);
                }
            }

            @Override
            public Object run(Object data) throws InterruptedException {
                return split((CharSequence) extraData1);
            }
        };
        task.extraData1 = source;
        task.extraData2 = callback;
        TaskRunner.execute(TASK_NAME, task);
    }

    public static List<CharSequence> splitWithSizes(CharSequence source, int firstChunk, int chunk) {
        if (source == null) {
            return null;
        }
        // Null or empty input returns null rather than an empty list. Text that trims to nothing
        // gives an empty list, since the loop never runs.
        if (source.length() <= 0) {
            return null;
        }
        return trimAndSplit(MsgTextHelper.trim(source), firstChunk, chunk);
    }

    public static List<CharSequence> split(CharSequence source) {
        // Uses the 4096 size for every chunk, the first one included.
        return splitWithSizes(source, DEFAULT_FIRST_CHUNK, DEFAULT_FIRST_CHUNK);
    }

    // 可能被分割的点
    // 1，文字中间
    // 2，emoji 中间
    // 3，@username 中间
    private static List<CharSequence> trimAndSplit(CharSequence source, int firstChunk, int chunk) {
        // The first chunk takes up to firstChunk characters and later ones up to chunk characters;
        // the last is cut at the text end. Example with 4096 for both and 10000 characters: cuts
        // fall at 4096 and 8192, leaving a final chunk of 1808, unless an emoji moves a cut.
        int start = 0, end;
        final int length = source.length();
        List<CharSequence> result = new ArrayList<>();
        while (start < length) {
            end = start + (start == 0 ? firstChunk : chunk);
            if (end > length) {
                end = length;
            } else {
                // trim emoji
                int emojiEnd = EmojiUtils2.findEmojiEnd(source, end);
                // A positive result moves the cut to the end of the emoji at that point, making
                // this chunk slightly longer; the next chunk starts there.
                if (emojiEnd > 0) end = emojiEnd;
                // trim @username
                AitHelper.removeAitAt(source, end);
            }

            result.add(source.subSequence(start, end));
            start = end;
        }

        return result;
    }


    public interface SplitCallback {
        void onSuccess(List<CharSequence> result);

        void onInterrupted2();
    }
}
