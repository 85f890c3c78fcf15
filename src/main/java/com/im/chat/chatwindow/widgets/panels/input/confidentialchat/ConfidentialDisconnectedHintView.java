/*
 * A RelativeLayout hint that inflates its own layout into itself in every constructor and binds
 * the root and close views with ButterKnife. Tapping the close icon hides the whole view, and
 * tapping the root calls onRootClick.
 */
package com.im.chat.chatwindow.widgets.panels.input.confidentialchat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.im.R;

public class ConfidentialDisconnectedHintView extends RelativeLayout {

    @BindView(R.id.root_layout)
    RelativeLayout mRoot;
    @BindView(R.id.icon_close)
    ImageView mClose;

    public ConfidentialDisconnectedHintView(Context context) {
        super(context);
        initView();
    }

    public ConfidentialDisconnectedHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ConfidentialDisconnectedHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflating with this as the parent attaches the layout's children here and returns this view,
     * so binding it fills mRoot and mClose.
     */
    private void initView() {
        View inflate = LayoutInflater.from(getContext()).
                inflate(R.layout.layout_confidential_disconnected_hint_view, this);
        ButterKnife.bind(inflate);
    }

    /**
     * Both bound views route here, and the clicked view's id picks the action.
     */
    @OnClick({R.id.root_layout, R.id.icon_close})
    protected void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.root_layout:
                onRootClick();
                break;
            case R.id.icon_close:
                // GONE also removes the hint from layout, so the surrounding views close the space
                // it took.
                setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    private void onRootClick() {
    }
}
