/*
 * Wraps a CaptionView, placing it at the bottom center with side margins from the dp_16 dimension,
 * and passes height limits, caption text with its entities, and the position listener straight
 * through to it.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediabrowser.childview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.model.message.ImContentData;

import java.util.List;

public class MediaCaptionView extends FrameLayout {
    private CaptionView captionView;

    public MediaCaptionView(Context context) {
        super(context);
        initView();
    }

    private void initView(){
        captionView = new CaptionView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Bottom gravity keeps the caption anchored to the lower edge while its height animates.
        params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
        params.leftMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_16);
        params.rightMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_16);
        addView(captionView,params);
    }


    public void setHeightLimits(int maxHeight,int lineCount){
        captionView.setHeightLimits(maxHeight,lineCount);
    }

    /**
     * fromId becomes CaptionView's messageId, which is stored in each video-position span.
     */
    public void setCaption(String text, List<ImContentData.InnerTextEntity> innerEntities, long fromId){
        captionView.setCaption(text,innerEntities,fromId);
    }
    public void setListener(CaptionView.OnPositionClickListener listener) {
        this.captionView.setListener(listener);
    }

    public MediaCaptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MediaCaptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
