/*
 * A title bar widget that inflates a layout holding one TextView and sets its text from a numeric
 * mode. setTitleType picks a string resource for each mode, and mode 7 reads the keyword stored by
 * setQRKeyword, so that setter has to run first. getLeftOffset and getTextLayout expose the
 * title's position and laid-out text so other code can place or redraw it.
 */
package com.im.chat.chatwindow.widgets.title;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.database.RowQRKeyword;
import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.im.R;

public class ChatSimpleTitleView extends FrameLayout {

    @BindView(R.id.title_view)
    TextView mTitleText;
    private RowQRKeyword qrKeyword;

    public ChatSimpleTitleView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ChatSimpleTitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChatSimpleTitleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * inflate with this as root returns this view, so binding rootView fills this view's own
     * fields; every constructor calls this, so mTitleText is set before any public method runs.
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(R.layout.layout_replies_title, this);
        ButterKnife.bind(rootView);
    }

    /**
     * Gives the x where the title text starts: the left edge plus the left compound drawable's
     * width and padding, e.g. left 40, drawable 24, padding 8 gives 72; with no left drawable it
     * is just getLeft().
     */
    public int getLeftOffset() {
        int paddingOffset = 0;
        Drawable[] compoundDrawables = mTitleText.getCompoundDrawables();
        if (compoundDrawables[0] != null) {
            int padding = mTitleText.getCompoundDrawablePadding();
            paddingOffset = padding + mTitleText.getCompoundDrawables()[0].getIntrinsicWidth();
        }

        return getLeft() + paddingOffset;
    }

    public TextLayoutBuilder getTextLayout() {
        // Reads the text from the title's current Layout, so the title must already be laid out,
        // since getLayout() returns null before that.
        return new TextLayoutBuilder().setTextSize((int) mTitleText.getTextSize()).setText(mTitleText.getLayout().getText()).setTextColor(mTitleText.getTextColors()).setWidth(mTitleText.getMeasuredWidth(), 2);
    }

    public String getTitle() {
        return mTitleText.getText().toString();
    }

    public void setQRKeyword(RowQRKeyword keyword) {
        qrKeyword = keyword;
    }

    /**
     * Modes not listed leave the current text untouched; 2 and 5 share one string.
     */
    public void setTitleType(int mode) {
        switch (mode) {
            case 1: // scheduled messages
                mTitleText.setText(R.string.message_send_schedulled);
                break;
            case 3: // chat history
                mTitleText.setText(R.string.chat_history);
                break;
            case 2:
            case 5: // replies
                mTitleText.setText(R.string.chat_title_replies);
                break;
            case 7: // keyword title
                // Falls back to an empty title when no keyword was set.
                mTitleText.setText(qrKeyword != null ? qrKeyword.getName() : "");
                break;
        }
    }
}
