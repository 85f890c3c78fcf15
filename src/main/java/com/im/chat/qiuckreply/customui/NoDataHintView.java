/*
 * Shows an empty-state hint as a title and an info line. Every constructor inflates
 * layout_no_data_hint into this view and binds the two text views, so setHintText works on any
 * instance. A resource id of zero or below leaves the matching text unchanged.
 */
package com.im.chat.qiuckreply.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.im.R;

public class NoDataHintView extends LinearLayout {

    public NoDataHintView(Context context) {
        super(context);
        bindViews();
    }

    @BindView(R.id.no_data_hint_title)
    TextView mTitleView;

    @BindView(R.id.no_data_hint_info)
    TextView mInfoView;

    /**
     * inflate with a root attaches the layout and returns the root, which is this view, so the
     * binding fills this view's fields.
     */
    private void bindViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_no_data_hint, this);
        ButterKnife.bind(view);
    }

    /**
     * Example: setHintText(0, someInfoId) changes only the info line and keeps the title from the
     * layout.
     */
    public void setHintText(int titleId, int infoId) {
        if (titleId > 0) {
            mTitleView.setText(titleId);
        }
        if (infoId > 0) {
            mInfoView.setText(infoId);
        }
    }

    public NoDataHintView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        bindViews();
    }

    public NoDataHintView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindViews();
    }


}
