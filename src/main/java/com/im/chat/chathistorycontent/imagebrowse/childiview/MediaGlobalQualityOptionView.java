/*
 * A compound view that shows the current media quality label with an arrow and a popup of four
 * options. The options are indexed 0 small, 1 medium, 2 large and 3 origin. Tapping the label
 * points the arrow up, shows the popup, and starts estimating each option's size for the
 * listener's media list on a TaskRunner task. Choosing an option dismisses the popup, which turns
 * the arrow back down, stores the index, updates the label and notifies the listener. The listener
 * must be set before the label is tapped, because loadQualitySizes calls it without a null check.
 */
package com.im.chat.chathistorycontent.imagebrowse.childiview;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.PopupWindowCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.util.ImageSizeEstimator;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.manager.SettingManager;
import com.lorrotor.ApplicationLoader;

import java.util.List;

public class MediaGlobalQualityOptionView extends LinearLayout {

    /**
     * Filled in by ButterKnife.bind in initViews. Both fields are null until that call.
     */
    @BindView(R.id.quality_text)
    TextView mCurQualityView;

    @BindView(R.id.indicator_arrow)
    ImageView mArrowView;

    private PopupWindow popupWindow;
    private Drawable popupBackground;

    /**
     * These four fields are assigned in createPopup. setTextColor and setOptionClickListeners
     * assume they are already set.
     */
    TextView mediumText;
    TextView smallText;
    TextView originText;
    TextView largeText;

    private QualityListener listener;
    /**
     * Starts at 1 (medium). It only changes through an option click, setQualityIndex or
     * setSelectedOption.
     */
    private int qualityIndex = 1;

    public interface QualityListener {
        /**
         * Called on the click path before the background task starts. The returned list is then
         * handed to that task.
         */
        public List<VideoImageBean> getVideoList();
        public void onQualitySelected(int quality);
    }

    public MediaGlobalQualityOptionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MediaGlobalQualityOptionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public MediaGlobalQualityOptionView(Context context) {
        super(context);
        initViews();
    }
    /**
     * Maps 0 to 3 to the "select" label strings. Any other index falls back to
     * image_edit_quality_small.
     */
    private int qualityLabel(int index){
        switch (index){
            case 0:
                return R.string.image_edit_quality_slect_small;
            case 1:
                return R.string.image_edit_quality_slect_medium;
            case 2:
                return R.string.image_edit_quality_slect_large;
            case 3:
                return R.string.image_edit_quality_slect_origin;
            default:
                return R.string.image_edit_quality_small;
        }
    }

    private void createPopup(Context context){
        // Inflated without a parent, so the popup's size comes from the WRAP_CONTENT values passed
        // to PopupWindow.
        View to_edit_view = LayoutInflater.from(context).inflate(R.layout.image_edit_quality_menu,null);
        smallText = to_edit_view.findViewById(R.id.tv_quality_small);
        mediumText = to_edit_view.findViewById(R.id.tv_quality_medium);
        largeText = to_edit_view.findViewById(R.id.tv_quality_large);
        originText = to_edit_view.findViewById(R.id.tv_quality_origin);

        // Must run after the four findViewById calls, because it attaches listeners to those
        // views.
        setOptionClickListeners();

        // The layout's own background is kept so setPopBgColor can tint it later and set it back.
        popupBackground = to_edit_view.getBackground();
        popupWindow = new PopupWindow(to_edit_view, LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // Focusable plus outside-touchable lets a tap outside close the popup, and that close runs
        // the dismiss listener below.
        popupWindow.setOutsideTouchable(true);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //设置图片向下箭头
                mArrowView.setImageResource(R.drawable.media_quality_down_arrow);
            }
        });

        // Dark mode is read once, when the popup is built. Switching theme afterwards does not
        // re-tint an existing popup.
        final boolean darkTheme = SettingManager.getInstance(CurrentUser.getUserId()).isDarkMode(getResources());
        if (darkTheme ) {
            setPopBgColor(R.color.image_quality_option_bg_color);
        }
    }

    private void initViews(){

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true, inflate returns this view itself. Binding it therefore fills
        // this instance's fields.
        View movieService = inflater.inflate(R.layout.media_global_quality_layout, this, true);

        ButterKnife.bind(movieService);

        mCurQualityView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置图片向上箭头
                mArrowView.setImageResource(R.drawable.media_quality_up_arrow);
                //展示屏幕文字列表
                showQualityPopup();
                // The popup is shown first. Its rows show the "calculating" text until the
                // estimate finishes.
                loadQualitySizes();

            }
        });

        createPopup(getContext());

    }



    /**
     * Converts a PopupWindow size into a MeasureSpec. WRAP_CONTENT becomes UNSPECIFIED, and any
     * other value, such as 300, becomes EXACTLY 300. This popup was created with WRAP_CONTENT for
     * both sides, so both specs here are UNSPECIFIED.
     */
    private int toMeasureSpec(int dimen){
        int mode = MeasureSpec.EXACTLY;
        if(dimen == LayoutParams.WRAP_CONTENT)
            mode = MeasureSpec.UNSPECIFIED;
        return MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(dimen), mode);
    }

    /** 显示默认占位标签 */
    private void showDefaultLabels() {
        String res = ApplicationLoader.getContext().getResources().getString(R.string.image_edit_quality_small);
        String small = String.format(res, "0");
        res = ApplicationLoader.getContext().getResources().getString(R.string.image_edit_quality_medium);
        String medium = String.format(res, "0");
        res = ApplicationLoader.getContext().getResources().getString(R.string.image_edit_quality_large);
        String large = String.format(res, "0");
        res = ApplicationLoader.getContext().getResources().getString(R.string.image_edit_quality_origin);
        String origin = String.format(res, "0");
        try {
            int cut = small.indexOf(" ");
            if (cut < 0) {
                cut = small.indexOf("(");
            }
            smallText.setText(small.substring(0, cut));
            mediumText.setText(medium.substring(0, medium.indexOf(" ")));
            largeText.setText(large.substring(0, large.indexOf(" ")));
            originText.setText(origin.substring(0, origin.indexOf(" ")));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * A null or empty list shows the default labels at once. Otherwise every row shows the
     * calculating text while labels are built in the task. A result with fewer than four entries
     * falls back to the defaults, and an interruption leaves the calculating text in place.
     */
    private void loadQualitySizes() {
        final List<VideoImageBean> videos = listener.getVideoList();
        if (videos != null && videos.size() > 0) {
            String calculating = ApplicationLoader.getContext().getResources().getString(R.string.image_edit_quality_calculating);
            String res = ApplicationLoader.getContext().getResources().getString(R.string.image_edit_quality_small);
            String small = String.format(res, calculating);
            res = ApplicationLoader.getContext().getResources().getString(R.string.image_edit_quality_medium);
            String medium = String.format(res, calculating);
            res = ApplicationLoader.getContext().getResources().getString(R.string.image_edit_quality_large);
            String large = String.format(res, calculating);
            res = ApplicationLoader.getContext().getResources().getString(R.string.image_edit_quality_origin);
            String origin = String.format(res, calculating);
            smallText.setText(small);
            mediumText.setText(medium);
            largeText.setText(large);
            originText.setText(origin);
            TaskRunner.execute(true, new TaskRunner.TaskCallback(null) {
                @Override
                public Object run(Object data) throws InterruptedException {
                    // Receives the list captured on the click path, not a fresh call to
                    // getVideoList.
                    return ImageSizeEstimator.buildQualityLabelsForBeans(MediaGlobalQualityOptionView.this.getContext(), videos);
                }

                @Override
                public void onResult(Object arg) {
                    List<CharSequence> data = (List<CharSequence>) arg;
                    // Entries 0 to 3 are placed in the same small, medium, large, origin order as
                    // qualityIndex.
                    if (data != null && data.size() >= 4) {
                        smallText.setText(data.get(0));
                        mediumText.setText(data.get(1));
                        largeText.setText(data.get(2));
                        originText.setText(data.get(3));
                    } else {
                        showDefaultLabels();
                    }
                }

                @Override
                public void onInterrupted(Object error) {}
            });
        } else {
            showDefaultLabels();
        }
    }

    public int getQualityIndex(){
        return qualityIndex;
    }

    public void setOptionClickListeners() {
        // One debounced listener is shared by all four rows and tells them apart by view id.
        DebouncedClickListener click = new DebouncedClickListener() {
            @Override protected void onSafeClick(View v) {
                // Dismissing first triggers the dismiss listener, which points the arrow back down
                // before the selection is applied.
                popupWindow.dismiss();
                switch (v.getId()) {
                    case R.id.tv_quality_small:
                        qualityIndex = 0;
                        break;
                    case R.id.tv_quality_medium:
                        qualityIndex = 1;
                        break;
                    case R.id.tv_quality_large:
                        qualityIndex = 2;
                        break;
                    case R.id.tv_quality_origin:
                        qualityIndex = 3;
                        break;
                }
                mCurQualityView.setText(qualityLabel(qualityIndex));
                if (listener != null) {
                    listener.onQualitySelected(qualityIndex);
                }
            }
        };
        smallText.setOnClickListener(click);
        mediumText.setOnClickListener(click);
        largeText.setOnClickListener(click);
        originText.setOnClickListener(click);
    }

    public void showQualityPopup(){
        // The content is measured here because it has not been laid out yet, and the offsets below
        // need its measured height.
        popupWindow.getContentView().measure(toMeasureSpec(popupWindow.getWidth()), toMeasureSpec(popupWindow.getHeight()));
        // The x offset is minus half the content height, clamped to no less than minus dp_53.
        // Example: a height of 200 gives -100; a height of 300 gives -150, which the clamp raises
        // to -dp_53 when that value is larger.
        int xMarginOff = popupWindow.getContentView().getMeasuredHeight()/2*-1;
        int marginOffsys = (int) (ApplicationUtil.getDimension2(R.dimen.dp_53)*-1);
        if(xMarginOff<marginOffsys){
            xMarginOff = marginOffsys;
        }
        // Shifts the popup up by its own height plus the label height, minus dp_10, so it opens
        // above the label rather than below it. Example: a content height of 200, a label height
        // of 40 and a dp_10 of 25 give a y offset of -215.
        float prop = popupWindow.getContentView().getMeasuredHeight() + mCurQualityView.getHeight() - ApplicationUtil.getDimension2(R.dimen.dp_10);
        int xMarginY = (int) (-1 * prop);
        PopupWindowCompat.showAsDropDown(popupWindow, mCurQualityView, xMarginOff,xMarginY, Gravity.TOP);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppearanceHelper.applyFontScale(this,1.0F, null,true);
    }

    public void setListener(QualityListener l) {
        listener = l;
    }

    /**
     * Needs the background captured in createPopup. The tint is applied with SRC_ATOP, then the
     * drawable is set back on the content view.
     */
    public void setPopBgColor(int resColor){
        popupBackground.setColorFilter(getResources().getColor(resColor), PorterDuff.Mode.SRC_ATOP);

        popupWindow.getContentView().setBackground(popupBackground);

    }

    public void setTextColor(int resColor){
        int tc = getResources().getColor(resColor);
        smallText.setTextColor(tc);
        mediumText.setTextColor(tc);
        largeText.setTextColor(tc);
        originText.setTextColor(tc);

    }

    /**
     * Ignores values outside 0 to 3. The listener is not notified.
     */
    public void setQualityIndex(int qi){
        if(qi>=0 && qi<=3) {
            qualityIndex = qi;
            mCurQualityView.setText(qualityLabel(qualityIndex));
        }
    }

    /**
     * Differs from setQualityIndex only in skipping the label refresh when the index is already
     * selected. It also does not notify the listener.
     */
    public void setSelectedOption(int option_index){
        if(option_index>=0 && option_index<=3 && qualityIndex!= option_index) {
            qualityIndex = option_index;
            mCurQualityView.setText(qualityLabel(qualityIndex));
        }
    }


}
