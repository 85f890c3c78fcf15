/*
 * Shows one row of a privacy settings list. The row has a fixed title for its list type and a
 * count taken from a UserRange. A tap reports the list type and the current count to the listener.
 * updateCount may be called again later to refresh the count shown.
 */
package com.im.setting.privacy.ui;

import android.view.View;
import android.widget.TextView;

import com.zenlenix.CallbackUtils;
import com.im.R;
import com.im.setting.privacy.PrivacyRangeHelper;
import com.im.setting.privacy.PrivacySetting;

import im.user.UserRange;

import javax.annotation.Nullable;

import kotlin.Pair;

class PrivacyItem {
    @PrivacySetting.ListType int listType;
    View view;
    TextView messageTextView;
    TextView countTextView;
    /**
     * Receives (listType, count) on each click of the row.
     */
    CallbackUtils.BiCallback<Integer, Integer> listener;
    int count;



    public PrivacyItem(View view, @PrivacySetting.ListType int listType,
                       UserRange range,
                       CallbackUtils.BiCallback<Integer, Integer> listener) {
        this.listType = listType;
        this.listener = listener;
        this.view = view;
        messageTextView = (TextView) view.findViewById(R.id.message_tv);
        countTextView = (TextView) view.findViewById(R.id.count_tv);

        messageTextView.setText(PrivacySetting.getListTypeTitle(listType));
        view.setOnClickListener(this::onItemClick);

        // Runs once here, so count already holds a value before the first click.
        updateCount(range);
    }

    private void onItemClick(View view) {
        listener.accept(getListType(), count);
    }

    public int getListType() {
        return listType;
    }

    /**
     * ruleCounts gives a pair of (count, display text), and a null count becomes 0. With a count
     * of 0 the row shows the "add" string and the text is ignored; with a count of 3 it shows the
     * pair's text as given.
     */
    public void updateCount(@Nullable UserRange range) {
        Pair<Integer, String> pair = PrivacyRangeHelper.ruleCounts(range, listType);
        count = pair.getFirst() != null ? pair.getFirst() : 0;

        if (count == 0) {
            countTextView.setText(countTextView.getContext().getString(R.string.add));
        } else {
            countTextView.setText(pair.getSecond(), TextView.BufferType.NORMAL);
        }
    }

    public void setViewVisibility(int viewVisibility) {
        view.setVisibility(viewVisibility);
    }

}
