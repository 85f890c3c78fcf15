/*
 * Builds a hint panel in code: a vertical LinearLayout with the media-browse menu background and
 * dp_13 padding on every side. It holds a FastwardIconAnimView above a white TextView, both
 * wrap-content and centred horizontally. Callers choose forward or backward arrows through
 * setViewType, which is passed to the icon view, and set a caption with setInfoText.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediabrowse1;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;

public class FastWardAnimView extends LinearLayout {

    private FastwardIconAnimView iconView;
    private TextView textView;
    public FastWardAnimView(Context context) {
        super(context);
        initView();
    }

    public FastWardAnimView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FastWardAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        setBackgroundResource(R.drawable.bg_media_browse_menu);
        int padding = ApplicationUtil.getDimensionInt(R.dimen.dp_13);
        setPadding(padding,padding,padding,padding);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        iconView = new FastwardIconAnimView(getContext());
        textView = new TextView(getContext());
        // The one-argument setTextSize uses scaled pixels, so 12 follows the user's font scale.
        textView.setTextSize(12);
        textView.setTextColor(getResources().getColor(R.color.white_final));
        // Wrap-content lets the icon view fall back to its own default size whenever the layout
        // measures it with AT_MOST specs.
        LinearLayout.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lp2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(iconView, lp);
        addView(textView, lp2);
    }

    public void setInfoText(String text){
        // A null text is ignored, and the previous caption stays.
        if(textView != null && text != null)
            textView.setText(text);
    }

    public void setViewType(int type){
        if(iconView != null)
            iconView.setViewType(type);
    }
}
