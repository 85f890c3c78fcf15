/*
 * Shows a centered dialog, 90% of the display width, that stacks one text row for each entity with
 * non-empty content, with thin indented dividers between rows. The Builder holds the list and a
 * click listener. apply stores the Builder, but it fills the container only once the layout
 * exists, so a dialog made by create() gets its rows in onCreate through bindViews. Tapping a row
 * passes its entity to the listener and then dismisses.
 */
package com.im.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zenlenix.BaseDialog;
import com.im.R;
import com.im.common.util.ScreenUtils;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.List;

public class EntityListDialog<T extends ItemBaseEntity> extends BaseDialog {
    private LinearLayout container;
    private Builder builder;

    public EntityListDialog(@NonNull Context context) {
        this(context, R.style.Dialog);
    }

    public EntityListDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
    protected EntityListDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    public interface OnItemClickListener<T extends ItemBaseEntity> {
        void onClick(View view, T item);
    }

    /**
     * The listener is optional, but the dialog is dismissed on every row tap.
     */
    private void onItemClick(View view, T item) {
        if (builder != null && builder.listener != null) {
            builder.listener.onClick(view, item);
        }
        dismiss();
    }

    public static class Builder<T extends ItemBaseEntity> {
        private List<T> items;
        private Context context;
        private OnItemClickListener<T> listener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Only the Builder is recorded here; rows are built in onCreate, because the container
         * does not exist yet.
         */
        public EntityListDialog create() {
            EntityListDialog dialog = new EntityListDialog(context);
            dialog.apply(this);
            return dialog;
        }

        public Builder setItems(List<T> items) {
            this.items = items;
            return this;
        }

        public Builder setListener(OnItemClickListener<T> listener) {
            this.listener = listener;
            return this;
        }

        public void show8() {
            create().show();
        }
    }

    private void onEntityClick(ItemBaseEntity item, View v) {
        onItemClick(v, (T) item);
    }

    /**
     * A null or empty list leaves the container untouched.
     */
    private void apply(Builder builder) {
        this.builder = builder;
        if (container != null && builder.items != null && !builder.items.isEmpty()) {
            populate(builder.items);
        }
    }

    /**
     * Rows are rebuilt from scratch. Null entries and entries with empty content are skipped.
     */
    private void populate(List<T> items) {
        container.removeAllViews();
        final int size = items.size();
        for (int i = 0; i < size; i++) {
            T t = items.get(i);
            if (t == null || TextUtils.isEmpty(t.getContent())) continue;
            // Dividers go only between kept rows. For example, contents "A", "" and "B" give A,
            // divider, B.
            if (container.getChildCount() > 0) {
                container.addView(createDivider(), createDividerParams());
            }
            container.addView(createItemView(t));
        }
    }

    private View createItemView(T t) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.title_font_main));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        textView.setGravity(Gravity.CENTER);
        // 16dp padding on all four sides.
        final int padding =  BaseAndroidUtilities.dp(16f);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(t.getContent());

        textView.setOnClickListener((v) -> onEntityClick(t, v));
        return textView;
    }

    private View createDivider() {
        View view = new View(getContext());
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_ffcccccc_ff606266));
        return view;
    }

    private LinearLayout.LayoutParams createDividerParams() {
        int height = getContext().getResources().getDimensionPixelSize(R.dimen.split_size);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        // The divider spans the width but starts 13dp from the left edge.
        params.leftMargin = BaseAndroidUtilities.dp(13f);
        return params;
    }

    private void bindViews() {
        container = findViewById(R.id.content_container);

        if (builder != null) {
            apply(builder);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }

        setContentView(R.layout.dialog_item);

        // The width is 90% of the display width; for example, a 1080px display gives 972px, and
        // the height wraps the content.
        if (window != null) {
            window.setLayout((int) (ScreenUtils.getDisplayWidth(getContext()) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        bindViews();
    }
}
