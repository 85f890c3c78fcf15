/*
 * Indicator that lists items of an integer and string pair, showing the string as each item's
 * title. It supplies BaseIndicator with the target view id, an adapter inflating indicatior_item,
 * and holders that show selection through the title's selected state, a divider line and a text
 * colour blended by selection progress.
 */
package com.im.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.common.view.tintview.TintSelectTextView;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.im.setting.utils.ColorUtils;

public class DefaultIndicator extends BaseIndicator<Pair<Integer, String>> {

    public DefaultIndicator(Context context) {
        super(context);
    }

    public DefaultIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getIndicatorTarget() {
        return R.id.target_view;
    }

    @Override
    public BaseIndicator<Pair<Integer, String>>.ItemAdapter<Pair<Integer, String>> getDataAdapter() {
        return new DefaultItemAdapter();
    }

    class DefaultItemAdapter extends ItemAdapter<Pair<Integer, String>> {

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DefaultItemHolder(inflate(R.layout.indicatior_item, parent));
        }

    }

    class DefaultItemHolder extends ItemHolder<Pair<Integer, String>> {
        TintSelectTextView title;
        View divider;

        DefaultItemHolder(View view) {
            super(view);
        }

        @Override
        public void findViews(View itemView) {
            title = itemView.findViewById(com.zenlenix.R.id.tv_name);
            divider = itemView.findViewById(com.dorlalor.im.R.id.line);
        }

        @Override
        public void refreshSelectState() {
            // Selection compares the holder's data with getSelect() by reference, not by equality.
            boolean selected = getSelect() == data;
            title.setSelected(selected);
            // The divider shows only for the selected item and only while isIndicatorShown() is
            // false.
            boolean show = selected && !isIndicatorShown();
            divider.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onSelectProgress(float progress) {
            // Mixes the user's theme colour with the prompt text colour by progress, so the title
            // colour moves between the two as progress changes.
            int color = ColorUtils.blendColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor(), ApplicationUtil.getColor(R.color.prompt_text), progress);
            title.setBaseTextColor(color);
        }

        @Override
        public void bindData(int positon, Pair<Integer, String> items) {
            // Only the string half of the pair is shown; the integer is not read here.
            title.setText(items.second);
            refreshSelectState();
        }

    }
}
