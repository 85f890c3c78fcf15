/*
 * Bottom sheet dialog that lists text menu entries in a vertical RecyclerView. Both constructors
 * build the list and its adapter at once; setMenus then replaces the entries and refreshes the
 * rows. A row click dismisses the dialog first and then reports the row index and its BottomMenu
 * to the listener, if one is set. The last row gets extra height and top padding and a visible
 * divider, while every other row is reset to the spacing taken from its inflated layout.
 */
package com.im.notebook.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.R;

import com.zenlenix.utils.ApplicationUtil;
import com.im.common.dialog.BottomDialog;
import com.im.common.view.EmojiAppCompatTextView;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class NoteCommonBottomDialog extends BottomDialog {

    private MenuAdapter menuAdapter;
    private OnItemClickListener itemClickListener;
    /**
     * Shared by the adapter and every holder; setMenus copies entries into this list instead of
     * keeping the caller's list.
     */
    private List<BottomMenu> menus = new ArrayList<>();

    public NoteCommonBottomDialog(@NonNull Context context) {
        super(context);
        initView();
    }

    public NoteCommonBottomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    private void initView() {
        RecyclerView recyclerView = new RecyclerView(getContext());
        setContentView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        menuAdapter = new MenuAdapter();
        recyclerView.setAdapter(menuAdapter);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setMenus(List<BottomMenu> menus) {
        this.menus.clear();
        this.menus.addAll(menus);
        menuAdapter.notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int index, BottomMenu bottomMenu);
    }

    public static class BottomMenu {
        public static final int MENU_TYPE_1 = 1;
        public static final int MENU_TYPE_2 = 2;
        public static final int MENU_TYPE_3 = 3;
        public static final int MENU_TYPE_4 = 4;
        public static final int MENU_TYPE_5 = 5;
        public static final int MENU_TYPE_6 = 6;
        public static final int MENU_TYPE_7 = 7;
        public static final int MENU_TYPE_8 = 8;
        public static final int MENU_TYPE_9 = 9;
        public static final int MENU_TYPE_10 = 10;
        public static final int MENU_TYPE_11 = 11;
        public static final int MENU_TYPE_12 = 12;
        public static final int MENU_TYPE_13 = 13;
        public static final int MENU_TYPE_14 = 14;


        @Retention(RetentionPolicy.SOURCE)
        @interface MenuType {
        }

        public String title;

        public int textColor;
        public int textStyle; //标题样式  1: 小标题 ；0 普通

        /**
         * The title resource is resolved to a string right away, so a BottomMenu holds only plain
         * text.
         */
        public BottomMenu(int titleRes, int textColor, int style) {
            this(ApplicationUtil.getResString(titleRes), textColor, style);
        }

        public BottomMenu(String title, int textColor, int style) {
            this.title = title;
            this.textColor = textColor;
            this.textStyle = style;
        }
    }

    public class MenuAdapter extends RecyclerView.Adapter<MenuHolder> {

        @Override
        public void onBindViewHolder(@NonNull MenuHolder viewHolder, int position) {
            viewHolder.bind(position);
        }

        @NonNull
        @Override
        public MenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are inflated with no parent, so the root's layout params from the XML are not
            // applied.
            return new MenuHolder(LayoutInflater.from(parent.getContext()).inflate(com.im.R.layout.note_bottom_menu_item, null));
        }

        @Override
        public int getItemCount() {
            return menus.size();
        }
    }

    private class MenuHolder extends RecyclerView.ViewHolder {

        EmojiAppCompatTextView titleView;
        View divider;
        /**
         * Sizes captured from the freshly inflated row so non-last rows can be restored after a
         * holder was reused for the last row.
         */
        private final int baseTitleHeight;
        private final int basePaddingLeft, basePaddingTop, basePaddingRight, basePaddingBottom;

        public MenuHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            divider = itemView.findViewById(com.dorlalor.im.R.id.line);
            baseTitleHeight = titleView.getLayoutParams().height;
            basePaddingLeft = itemView.getPaddingLeft();
            basePaddingTop = itemView.getPaddingTop();
            basePaddingRight = itemView.getPaddingRight();
            basePaddingBottom = itemView.getPaddingBottom();
            itemView.setOnClickListener(view->onClick(view));
        }

        private void onClick(View view) {
            // The dialog is dismissed before the callback runs; the index comes from the tag that
            // bind stores on the row.
            dismiss();
            Integer position = (Integer) view.getTag();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, menus.get(position));
            }
        }

        public void bind(int position) {
            itemView.setTag(position);
            titleView.setText(menus.get(position).title);
            // Style 1 uses 14sp text; any other value uses 18sp.
            if (menus.get(position).textStyle == 1) {
                titleView.setTextSize(14);
            } else  {
                titleView.setTextSize(18);
            }

            titleView.setTextColor(menus.get(position).textColor);
            // Both branches set height and padding because holders are reused: a row once bound as
            // last would otherwise keep its extra height, top padding and divider.
            boolean isLast = position == menus.size() - 1;
            divider.setVisibility(isLast ? View.VISIBLE : View.GONE);
            ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
            if (isLast) {
                itemView.setPadding(0, BaseAndroidUtilities.dp(8.0F), 0, 0);
                layoutParams.height = baseTitleHeight + BaseAndroidUtilities.dp(16.0F);
            } else {
                itemView.setPadding(basePaddingLeft, basePaddingTop, basePaddingRight, basePaddingBottom);
                layoutParams.height = baseTitleHeight;
            }
            titleView.setLayoutParams(layoutParams);
        }
    }
}
