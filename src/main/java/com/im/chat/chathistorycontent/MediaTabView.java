/*
 * A five-tab strip with a sliding indicator for the media history screen. Tab clicks from
 * MediaTabLayout arrive as positions 0-4 and are forwarded to TabSelectListener unchanged. Code
 * selects a tab with the 1-based selectTab, which checks the matching tab and moves the indicator.
 * The initial selection is posted because the indicator is sized from its own measured width.
 */
package com.im.chat.chathistorycontent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chathistorycontent.sharemedia.MediaTabLayout;
import com.im.chat.chatwindow.widgets.panels.input.IndicatorView;

public class MediaTabView extends FrameLayout {

    private TabSelectListener delegate;
    @BindView(R.id.media_tab_layout)
    MediaTabLayout mediaTabLayout;
    @BindView(R.id.indicator_view)
    IndicatorView indicatorView;

    public MediaTabView(@NonNull Context context) {
        super(context);
        initView();
    }

    public MediaTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MediaTabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.activity_chat_tab, this);
        ButterKnife.bind(this);
        mediaTabLayout.setDelegate((position) -> onTabSelected(position));
        indicatorView.setRadius(ApplicationUtil.getDimensionInt(R.dimen.dp_2));
        //初始化指示器
        this.post(() -> positionIndicatorFirst());
        this.post(() -> positionIndicatorSecond());
    }

    private void onTabSelected(int position) {
        if (delegate != null) {
            // Only positions 0-4 reach the listener; any other position is ignored.
            switch (position) {
                case 0:
                    delegate.onTabIndexChanged(0);
                    break;
                case 1:
                    delegate.onTabIndexChanged(1);
                    break;
                case 2:
                    delegate.onTabIndexChanged(2);
                    break;
                case 3:
                    delegate.onTabIndexChanged(3);
                    break;
                case 4:
                    delegate.onTabIndexChanged(4);
                    break;
            }
        }
    }

    private void positionIndicatorFirst() {
        moveIndicator(1);
    }

    private void positionIndicatorSecond() {
        selectTab(1);
    }

    private void moveIndicator(int position) {
        // The width is split into five equal slots; for example, 500px gives 100px per slot. The
        // indicator is 3dp tall and placed at the given slot.
        indicatorView.updateIndicator(indicatorView.getWidth() / 5, ApplicationUtil.getDimensionInt(R.dimen.dp_3), position);
    }

    /**
     * position代币频道的类型,用于移动指示器定位在第几个item
     */
    public void selectTab(int position) {
        // Positions are 1-based here: 1 checks tab 0 and 5 checks tab 4, while the indicator
        // receives the same 1-based value. Positions outside 1-5 change nothing.
        switch (position) {
            case 1:
                mediaTabLayout.setCheckStatus(0);
               moveIndicator(position);
                break;
            case 2:
                mediaTabLayout.setCheckStatus(1);
                moveIndicator(position);
                break;
            case 3:
                mediaTabLayout.setCheckStatus(2);
               moveIndicator(position);
                break;
            case 4:
                mediaTabLayout.setCheckStatus(3);
                moveIndicator(position);
                break;
            case 5:
                mediaTabLayout.setCheckStatus(4);
                 moveIndicator(position);
                break;
        }
    }

    public void setDelegate(TabSelectListener delegate) {
        this.delegate = delegate;
    }

    interface TabSelectListener {
        void onTabIndexChanged(int type);
    }
}
