/*
 * Edit text that handles pasting of rich chat text itself on devices where RomUtils says so. The
 * clip's HTML part is read as Base64-encoded UTF-8 JSON holding a list of text entities; only when
 * that parses to a non-empty list is the plain text turned into emoji spans and spliced over the
 * current selection. In any other case the paste goes to the default handling.
 */
package com.im.common.view;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.zenlenix.utils.GsonUtils;
import com.google.common.reflect.TypeToken;
import com.im.chat.chatwindow.helper.input.audiorecord.RomUtils;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.model.message.ImContentData;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class CustomEmojiEditText extends AppCompatEditText {

    public CustomEmojiEditText(@NonNull Context context) {
        super(context);
    }

    public CustomEmojiEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEmojiEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 拷贝粘贴富文本特殊处理
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste && RomUtils.shouldHandleRichPaste()) {
            ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboardManager.getPrimaryClip();
            List<ImContentData.InnerTextEntity> textEntities = null;
            //获取粘贴的内容
            if (clip != null && 1 == clip.getItemCount() && clip.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
                try {
                    // Any decode or parse failure leaves textEntities null, which sends the paste
                    // to the default handling instead of failing.
                    String htmlText = new String(Base64.decode(clip.getItemAt(0).getHtmlText(), Base64.NO_WRAP), StandardCharsets.UTF_8);
                    textEntities = GsonUtils.fromJsonType(htmlText,
                            new TypeToken<List<ImContentData.InnerTextEntity>>() {
                            }.getType());
                } catch (Exception e) {
                    textEntities = null;
                }
            }
            // The entity list only decides whether the rich path runs; the pasted content itself
            // comes from the clip's plain text.
            if (textEntities != null && !textEntities.isEmpty()) {
                if (clip.getItemCount() > 0) {
                    CharSequence pasteText = EmojiUtils2.replaceEmoji(clip.getItemAt(0).getText(),
                            this.getPaint(), true);
                    // A null emoji conversion consumes the paste without changing the text.
                    if (pasteText == null)
                        return true;
                    if (pasteText instanceof Spannable) {
                        final CharSequence text = this.getText();
                        if (text != null && text.length() >= 0) {
                            // Keeps the text before and after the selection: for text abcd with
                            // selection 1 to 3 and paste X, the result is aXd.
                            final CharSequence sequence1 = text.subSequence(0, this.getSelectionStart());
                            final CharSequence sequence3 = text.subSequence(this.getSelectionEnd(), text.length());
                            SpannableStringBuilder builder = new SpannableStringBuilder(sequence1);
                            builder.append(pasteText);
                            builder.append(sequence3);
                            this.setText(builder);

                            // The cursor goes to the end of the whole text, not just after the
                            // pasted part.
                            this.setSelection(this.getText().length());
                        }
                        return true;
                    }
                }
            }
        }
        // Reached for every other menu item, when rich paste is off or no entities parsed, and
        // when the pasted text is not Spannable.
        return super.onTextContextMenuItem(id);
    }

}
