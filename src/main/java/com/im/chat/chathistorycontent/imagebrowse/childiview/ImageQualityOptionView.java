/*
 * Shows the chosen image quality as a label with an arrow and, when tapped, opens a popup of four
 * options above that label. Index 0 to 3 stands for small, medium, large and original, starting at
 * 1. A tap rebuilds the option texts from the current media bean before the popup opens; choosing
 * an option through the listener from setListener dismisses the popup, stores the index, notifies
 * the caller and relabels the view. The arrow points up while the popup is open and the dismiss
 * listener turns it back.
 */
package com.im.chat.chathistorycontent.imagebrowse.childiview;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.widget.PopupWindowCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.util.ImageSizeEstimator;
import com.im.chat.group.callback.DebouncedClickListener;

import java.util.List;

public class ImageQualityOptionView extends LinearLayout {

    private List<String> qualityOptions;

    private VideoImageBean mediaBean;

    public interface QualityListener {
        void onQualitySelected(int qualityIndex);
    }

    @BindView(R.id.quality_text)
    TextView mCurQualityView;
    @BindView(R.id.indicator_arrow)
    ImageView mArrow;

    /**
     * Selected index in 0 to 3; changed only by setSelectedOption and option clicks.
     */
    private int qualityIndex = 1;

    private Drawable popupBackground;
    TextView optionSmallView;
    TextView optionMediumView;
    TextView optionLargeView;
    TextView optionOriginView;

    private PopupWindow popupWindow;


    public ImageQualityOptionView(Context context) {
        super(context);
        initViews();
    }

    public ImageQualityOptionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ImageQualityOptionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Maps an index to the label shown on the view; anything outside 0 to 3 falls back to a
     * separate small-quality string.
     */
    private int qualityTextResId(int option) {
        switch (option) {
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

    private void initPopup(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.image_edit_quality_menu, null);
        optionSmallView = view.findViewById(R.id.tv_quality_small);
        optionMediumView = view.findViewById(R.id.tv_quality_medium);
        optionLargeView = view.findViewById(R.id.tv_quality_large);
        optionOriginView = view.findViewById(R.id.tv_quality_origin);
        popupBackground = view.getBackground();
        popupWindow = new PopupWindow(view,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a tap outside or Back close the popup, which runs
        // the dismiss listener below.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mArrow.setImageResource(R.drawable.media_quality_down_arrow_white);
            }
        });
    }

    private void initViews() {
        // Inflating with attachToRoot true returns this view itself, so ButterKnife binds the
        // fields against this view.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.image_quality_layout, this, true);
        ButterKnife.bind(contentView);

        this.setClickable(true);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt on every tap to reflect the bean last passed to setMediaBean; with a
                // null or short list the option views keep their previous texts.
                qualityOptions = ImageSizeEstimator.buildQualityLabelsForBean(getContext(),mediaBean);
                if (qualityOptions != null && qualityOptions.size()>=4){
                    optionSmallView.setText(qualityOptions.get(0));
                    optionMediumView.setText(qualityOptions.get(1));
                    optionLargeView.setText(qualityOptions.get(2));
                    optionOriginView.setText(qualityOptions.get(3));

                }
                showPopup();
            }
        });
        initPopup(getContext());
    }

    private int measureSpecFor(int rawMeasureSpec) {
        // WRAP_CONTENT becomes UNSPECIFIED so the content measures at its natural size; any other
        // value is treated as an exact size.
        int mode = rawMeasureSpec == WindowManager.LayoutParams.WRAP_CONTENT
                ? MeasureSpec.UNSPECIFIED
                : MeasureSpec.EXACTLY;
        int size = View.MeasureSpec.getSize(rawMeasureSpec);
        return MeasureSpec.makeMeasureSpec(size, mode);
    }

    public int getQualityIndex() {
        return qualityIndex;
    }

    public void showPopup() {
        // Measured by hand because the content has no size before it is shown, and the offsets
        // need its width and height.
        popupWindow.getContentView().measure(
                measureSpecFor(popupWindow.getWidth()),
                measureSpecFor(popupWindow.getHeight()));
        // Shifts the popup left by half its width from the anchor's left edge; a 200px wide popup
        // gives -100.
        int xOffset = popupWindow.getContentView().getMeasuredWidth()/2 * -1;
        // Lifts the popup from below the anchor to above it with a 10dp gap: a 160px popup, 40px
        // anchor and 30px gap give -230.
        float yOffset = -1.0f * (popupWindow.getContentView().getMeasuredHeight()
                + mCurQualityView.getHeight()
                + ApplicationUtil.getDimension2(R.dimen.dp_10));

        PopupWindowCompat.showAsDropDown(popupWindow,
                mCurQualityView,
                xOffset /* x offset */,
                (int)yOffset /* y offset */,
                Gravity.TOP);
        mArrow.setImageResource(R.drawable.media_quality_up_arrow_white);
    }

    public void setListener(QualityListener listener) {
        DebouncedClickListener optionListener = new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Dismissing first also runs the dismiss listener, which resets the arrow.
                popupWindow.dismiss();
                // An id matching none of the four options leaves qualityIndex and the listener
                // untouched, and the label is rewritten from the current index.
                switch (v.getId()) {
                    case R.id.tv_quality_small:
                        qualityIndex = 0;
                        listener.onQualitySelected(0);
                        break;

                    case R.id.tv_quality_medium:
                        qualityIndex = 1;
                        listener.onQualitySelected(1);
                        break;

                    case R.id.tv_quality_large:
                        qualityIndex = 2;
                        listener.onQualitySelected(2);
                        break;

                    case R.id.tv_quality_origin:
                        qualityIndex = 3;
                        listener.onQualitySelected(3);
                        break;
                }

                mCurQualityView.setText(qualityTextResId(qualityIndex));
            }
        };

        // One listener shared by all four options; until setListener is called, tapping an option
        // neither dismisses the popup nor changes the selection.
        optionSmallView.setOnClickListener(optionListener);
        optionMediumView.setOnClickListener(optionListener);
        optionLargeView.setOnClickListener(optionListener);
        optionOriginView.setOnClickListener(optionListener);
    }

    public void setMediaBean(VideoImageBean mediaBean) {
        this.mediaBean = mediaBean;
    }

    public void setPopBgColor(@ColorRes int bgColor) {
        // Tints the popup's own background with SRC_ATOP, keeping its shape while the color covers
        // its pixels.
        this.popupBackground.setColorFilter(getResources().getColor(bgColor), PorterDuff.Mode.SRC_ATOP);
        popupWindow.getContentView().setBackground(popupBackground);
    }

    public void setSelectedOption(int option) {
        // Out-of-range values are ignored; the listener is not notified, so this only syncs the
        // displayed label.
        if (option < 0 || option > 3) {
            return;
        }

        qualityIndex = option;
        mCurQualityView.setText(qualityTextResId(qualityIndex));
    }

    public void setTextColor(@ColorRes int color) {
        optionSmallView.setTextColor(getResources().getColor(color));
        optionMediumView.setTextColor(getResources().getColor(color));
        optionLargeView.setTextColor(getResources().getColor(color));
        optionOriginView.setTextColor(getResources().getColor(color));
    }
}
