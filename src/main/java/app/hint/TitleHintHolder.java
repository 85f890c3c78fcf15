/*
 * View holder that shows one title string from a multi-item list; the inflated layout's root must
 * be a TextView, because bind casts itemView to one.
 */
package app.hint;

import android.view.ViewGroup;
import android.widget.TextView;

import com.im.R;
import com.im.common.adapter.MultiItem;
import com.im.common.adapter.SimpleViewHolder;
import com.im.common.util.ViewUtils;

/**
 * 标题提示布局
 */
public class TitleHintHolder extends SimpleViewHolder<MultiItem<String>> {
    public TitleHintHolder(ViewGroup parent) {
        super(ViewUtils.inflateView(R.layout.title_hint_layout, parent), false);
    }

    @Override
    public void bind(int position, MultiItem<String> item) {
        ((TextView) itemView).setText(item.getData());
    }
}
