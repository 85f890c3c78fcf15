/*
 * Text button that toggles a multiple-selection mode, showing the cancel label while the mode is
 * on and the multiple-selection label while it is off. A debounced click flips the mode and
 * notifies the SelectModeListener, while setInSelectMode sets the mode and label without
 * notifying. Labels come from string resources and can be replaced with setLabels.
 */
package com.im.chat.chatwindow.widgets.panels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.view.tintview.TintTextView;

public class SelectText extends TintTextView {
    /**
     * Starts false, but the label is set only by a toggle or by setInSelectMode, so the text stays
     * as inflated until then.
     */
    private volatile boolean inSelectMode = false;
    public String cancelText;
    public String multipleSelectionText;
    private SelectModeListener listener;
    public void setInSelectMode( boolean inSelectMode ){
        this.inSelectMode = inSelectMode;
        setText(this.inSelectMode ? cancelText : multipleSelectionText);
    }

    public void setListener(SelectModeListener listener){
        this.listener = listener;
    }

    public SelectText(Context context) {
        super(context);
        initView();
    }

    private void initView(){
        cancelText = getResources().getString(R.string.cancel);
        multipleSelectionText = getResources().getString(R.string.multiple_selection);
        setTextTint(true);
        setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Without a listener the click changes nothing, neither the mode nor the label.
                if(listener != null){
                    inSelectMode = !inSelectMode;
                    SelectText.this.setText(inSelectMode ? cancelText : multipleSelectionText );
                    listener.onStateChanged(inSelectMode);
                }
            }
        });
    }

    public SelectText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SelectText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public interface SelectModeListener{
        public void onStateChanged(boolean inSelectMode);
    }

    /**
     * New labels take effect on the next toggle or setInSelectMode call; the text already shown is
     * not refreshed.
     */
    public void setLabels(String cancelText, String multipleSelectionText) {
        this.cancelText = cancelText;
        this.multipleSelectionText = multipleSelectionText;
    }
}
