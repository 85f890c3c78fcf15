/*
 * Shows a popup list of notebook actions at the top end of the window, built from the MenuItem2
 * entries that the caller passes to setItems. A RecyclerView adapter turns each entry into a
 * header row or a clickable icon-and-title row, chosen by the entry's viewType. Tapping a content
 * row sends its adapter position to the OnMenuItemClickListener. The overview row first flips its
 * stored preference and redraws itself. Callers set the items before updatePosition, because the
 * window width is measured from their titles.
 */
package com.im.notebook.ui.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.BaseDialog;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.main.CurrentUser;
import com.im.notebook.utils.NotePrefs;
import com.im.setting.manager.SettingManager;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.ArrayList;
import java.util.List;

public class NotebookMenuDialog extends BaseDialog {

    /**
     * One menu row: a header carries only a title string resource, while a content row also
     * carries an icon drawable and an action id that the view holders check.
     */
    public static class MenuItem2 {

        public static final int ID_EDIT = 1;
        public static final int ID_SHARE = 2;
        public static final int ID_PASSWORD = 3;
        public static final int ID_DISABLE = 4;
        public static final int ID_SORT_BY = 5;
        public static final int ID_OFFLINE = 6;
        public static final int ID_OVERVIEW = 7;
        public static final int ID_CLOSE_OFFLINE = 8;
        public static final int ID_SETTINGS = 9;
        public static final int ID_SORT_MODIFIED = 10;
        public static final int ID_SORT_CREATED = 11;
        public static final int ID_SORT_TITLE = 12;
        public static final int ID_INFO = 13;
        public static final int ID_DELETED = 14;
        public static final int ID_EXPORT = 15;
        public static final int ID_DELETE = 16;

        /**
         * View types returned by getItemViewType; onCreateViewHolder inflates any value other than
         * TYPE_HEAD as a content row.
         */
        public static final int TYPE_HEAD = 1;
        public static final int TYPE_CONTENT = 2;

        public int viewType;
        public int titleRes;
        public int iconRes;

        public int actionId;

        public static MenuItem2 createTitleItem() {
            return new MenuItem2(R.string.note_title_action, NotebookMenuDialog.MenuItem2.TYPE_HEAD);
        }

        public static MenuItem2 createPreviewItem() {
            return new MenuItem2(R.string.note_preview, NotebookMenuDialog.MenuItem2.TYPE_HEAD);
        }

        public static MenuItem2 createEditItem() {
            return new MenuItem2(R.string.note_edit,
                    R.drawable.note_input_edit, ID_EDIT, NotebookMenuDialog.MenuItem2.TYPE_CONTENT);
        }

        public static MenuItem2 createSyncItem() {
            return new MenuItem2(R.string.note_sync,
                    R.drawable.note_sync,ID_SHARE, NotebookMenuDialog.MenuItem2.TYPE_CONTENT);
        }

        public static MenuItem2 createShareItem() {
            return new MenuItem2(R.string.note_share_book,
                    R.drawable.note_select_share,ID_SHARE, NotebookMenuDialog.MenuItem2.TYPE_CONTENT);
        }

        public static MenuItem2 createPasswordItem() {
            return new MenuItem2(R.string.note_pwd,
                    R.drawable.note_pop_menu_lock, ID_PASSWORD, NotebookMenuDialog.MenuItem2.TYPE_CONTENT);
        }

        public static MenuItem2 createDisableItem() {
            return new MenuItem2(R.string.note_disable,
                    R.drawable.note_pop_menu_disable, ID_DISABLE, NotebookMenuDialog.MenuItem2.TYPE_CONTENT);
        }

        public static MenuItem2 createSortByItem() {
            return new MenuItem2(R.string.note_sort_by, NotebookMenuDialog.MenuItem2.TYPE_HEAD);
        }

        public static MenuItem2 createOfflineItem() {
            return new MenuItem2(R.string.note_offline,
                    R.drawable.note_offline, ID_OFFLINE, NotebookMenuDialog.MenuItem2.TYPE_CONTENT);
        }

        public static MenuItem2 createCloseOfflineItem() {
            return new MenuItem2(R.string.note_menu_close_offline,
                    R.drawable.note_offline, ID_CLOSE_OFFLINE, NotebookMenuDialog.MenuItem2.TYPE_CONTENT);
        }

        public static MenuItem2 createExportItem() {
            return new MenuItem2(R.string.note_menu_export,
                    R.drawable.note_export, ID_EXPORT, NotebookMenuDialog.MenuItem2.TYPE_CONTENT);
        }

        public static MenuItem2 createInfoItem() {
            return new MenuItem2(R.string.note_menu_info,
                    R.drawable.icon_info, ID_INFO, NotebookMenuDialog.MenuItem2.TYPE_CONTENT);
        }

        public static MenuItem2 createSettingsItem() {
            return new MenuItem2(R.string.settings,
                    R.drawable.common_setting, ID_SETTINGS, NotebookMenuDialog.MenuItem2.TYPE_CONTENT);
        }

        public static MenuItem2 createOverviewItem() {
            return new MenuItem2(R.string.note_show_overview,
                    R.drawable.local_file_selector, ID_OVERVIEW, NotebookMenuDialog.MenuItem2.TYPE_CONTENT);
        }

        /**
         * The check icon appears only when the user's stored sort type is 1; otherwise the icon
         * resource is 0, so the row shows no image. The next two factories follow the same pattern
         * with 2 and 3.
         */
        public static MenuItem2 createSortByModifiedItem() {
            boolean selected = NotePrefs.getSortType(CurrentUser.getUserId()) == 1;
            int icon = selected ? R.drawable.sort_selected : 0;
            return new MenuItem2(R.string.note_by_modification_time, icon, ID_SORT_MODIFIED, NotebookMenuDialog.MenuItem2.TYPE_CONTENT);
        }

        public static MenuItem2 createSortByCreateTimeItem() {
            boolean selected = NotePrefs.getSortType(CurrentUser.getUserId()) == 2;
            int icon = selected ? R.drawable.sort_selected : 0;
            return new MenuItem2(R.string.note_by_create_time, icon, ID_SORT_CREATED, NotebookMenuDialog.MenuItem2.TYPE_CONTENT);
        }

        public static MenuItem2 createSortByTitleItem() {
            boolean selected = NotePrefs.getSortType(CurrentUser.getUserId()) == 3;
            int icon = selected ? R.drawable.sort_selected : 0;
            return new MenuItem2(R.string.note_by_title, icon, ID_SORT_TITLE, NotebookMenuDialog.MenuItem2.TYPE_CONTENT);
        }

        /**
         * The deleted-list entries compare against NotePrefs.currentSortType rather than the
         * per-user stored value, so their check mark follows that field as it is when the menu is
         * built.
         */
        public static MenuItem2 createDeletedItem() {
            boolean selected = NotePrefs.currentSortType == 4;
            int icon = selected ? R.drawable.sort_selected : 0;
            return new MenuItem2(R.string.earliest_deleted, icon, ID_DELETED, NotebookMenuDialog.MenuItem2.TYPE_CONTENT);
        }

        /**
         * Marked selected when currentSortType is 1; it carries ID_SORT_MODIFIED as its action id.
         */
        public static MenuItem2 createRecentlyDeletedItem() {
            boolean selected = NotePrefs.currentSortType == 1;
            int icon = selected ? R.drawable.sort_selected : 0;
            return new MenuItem2(R.string.recently_deleted, icon, ID_SORT_MODIFIED, NotebookMenuDialog.MenuItem2.TYPE_CONTENT);
        }

        public static MenuItem2 createDeleteItem() {
            return new MenuItem2(R.string.delete,
                    R.drawable.note_delete, ID_DELETE, NotebookMenuDialog.MenuItem2.TYPE_CONTENT);
        }

        public MenuItem2(int titleRes, int iconRes, int actionId, int type) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.actionId = actionId;
            viewType = type;
        }

        /**
         * Header constructor: iconRes and actionId stay 0, so a header never matches ID_OVERVIEW
         * or ID_DELETE during content binding.
         */
        public MenuItem2(int titleRes, int type) {
            this.titleRes = titleRes;
            viewType = type;
        }

    }

    /**
     * Receives the adapter position of the tapped row, not its action id, so the caller looks up
     * the entry in the list it passed to setItems.
     */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(NotebookMenuDialog menuDialog, int position);
    }

    private class HeadViewHolder extends MenuViewHolder {

        AppCompatTextView titleView;

        public HeadViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(butterknife.R.id.title);
        }

        /**
         * Does not call super.bind, so header rows get no tag and no click listener, and tapping
         * them reaches no listener.
         */
        @Override
        protected void bind(int position) {
            titleView.setText(items.get(position).titleRes);
        }
    }

    private class ContentViewHolder extends MenuViewHolder {

        AppCompatImageView iconView;
        AppCompatTextView titleView;
        View dividerView;
        /**
         * Read from the freshly inflated views before any bind changes them, so each bind can
         * restore these defaults.
         */
        ColorStateList defaultIconTint;
        ColorStateList defaultTextColors;

        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(butterknife.R.id.icon);
            titleView = itemView.findViewById(butterknife.R.id.title);
            dividerView = itemView.findViewById(com.dorlalor.im.R.id.line);
            defaultIconTint = iconView.getImageTintList();
            defaultTextColors = titleView.getTextColors();
        }

        @Override
        protected void bind(int position) {
            super.bind(position);
            NotebookMenuDialog.MenuItem2 item = items.get(position);
            iconView.setImageResource(item.iconRes);
            titleView.setText(item.titleRes);
            // Holders are recycled, so every bind first restores the default tint, selection and
            // text color. Without this, a row reused after the delete entry would stay red, and a
            // row reused after the overview entry would keep the theme tint.
            iconView.setImageTintList(defaultIconTint);
            iconView.setSelected(false);
            titleView.setTextColor(defaultTextColors);
            // The overview icon takes the user's theme color, and its selected state mirrors the
            // stored overview flag that onItemClick flips.
            if (item.actionId == NotebookMenuDialog.MenuItem2.ID_OVERVIEW) {
                iconView.setImageTintList(ColorStateList.valueOf(
                        SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor()));
                iconView.setSelected(NotePrefs.isOverview(CurrentUser.getUserId()));
            }

            if (item.actionId == NotebookMenuDialog.MenuItem2.ID_DELETE) {
                iconView.setImageTintList(ColorStateList.valueOf(
                        ApplicationUtil.getColor(R.color.color_day_ff5454)));
                titleView.setTextColor(ApplicationUtil.getColor(R.color.color_day_ff5454));
            }
        }
    }

    private class MenuViewHolder extends RecyclerView.ViewHolder {

        public MenuViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        private void onItemClick(View view) {
            // The tag set in bind holds the position the row was last bound at; it is unboxed to
            // index items.
            Integer position = (Integer) view.getTag();
            NotebookMenuDialog.MenuItem2 item = items.get(position);
            // The overview entry toggles its setting in place before notifying the listener
            if (item.actionId == NotebookMenuDialog.MenuItem2.ID_OVERVIEW) {
                NotePrefs.setOverview(CurrentUser.getUserId(), !NotePrefs.isOverview(CurrentUser.getUserId()));
                // Rebinds only this row, so ContentViewHolder.bind reads the new flag and updates
                // the icon's selected state.
                adapter.notifyItemChanged(position);
            }

            if (menuListener != null) {
                menuListener.onMenuItemClick(NotebookMenuDialog.this, position);
            }
        }

        /**
         * Stores the position on the row view for onItemClick and installs the click handler.
         * ContentViewHolder calls this first, which is what makes content rows clickable.
         */
        protected void bind(int position) {
            itemView.setTag(position);
            itemView.setOnClickListener(this::onItemClick);
        }
    }

    private class MenuAdapter extends RecyclerView.Adapter<MenuViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
            holder.bind(position);
        }

        @NonNull
        @Override
        public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Header rows use their own layout; every other view type falls through to the content
            // layout.
            if (viewType == NotebookMenuDialog.MenuItem2.TYPE_HEAD) {
                return new HeadViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.note_pop_menu_head_item, parent, false));
            }

            return new ContentViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.note_pop_menu_content_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).viewType;
        }
    }

    private LinearLayout rootView;
    private RecyclerView recyclerView;
    /**
     * Starts as an empty list, so the adapter shows nothing until setItems replaces it.
     */
    private List<NotebookMenuDialog.MenuItem2> items;
    private NotebookMenuDialog.MenuAdapter adapter;

    private OnMenuItemClickListener menuListener;

    /**
     * Screen-space bounds of the anchor view, captured once when the dialog is built.
     */
    private Rect anchorRect;

    /**
     * Chains to the themed constructor, which inflates the views, then records where the anchor is
     * visible on screen and keeps the listener. The themed constructor alone leaves menuListener
     * null, so taps there only toggle the overview flag.
     */
    public NotebookMenuDialog(@NonNull Context context, View anchor, OnMenuItemClickListener listener) {
        this(context, R.style.Dialog);
        anchorRect = new Rect();
        anchor.getGlobalVisibleRect(anchorRect);
        menuListener = listener;
    }

    public NotebookMenuDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        items = new ArrayList<>();
        initViews();
    }

    /**
     * Runs inside the constructor, so the list and adapter exist before setItems or updatePosition
     * is called.
     */
    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.note_pop_menu,null);
        setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        ViewGroup.LayoutParams params = view.getLayoutParams();
        rootView = findViewById(R.id.root_view);
        recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new NotebookMenuDialog.MenuAdapter();
        recyclerView.setAdapter(adapter);
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.debug("signal--", "onAttachedToWindow: ");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.debug("signal--", "onDetachedFromWindow: ");
    }

    /**
     * Keeps the given list object itself, not a copy, and redraws every row. Later changes to that
     * list appear only after another notify.
     */
    public void setItems(List<MenuItem2> items) {
        this.items = items;
        adapter.notifyDataSetChanged();
    }
    /**
     * Width is the widest item title measured at 15sp, with a floor of 100dp, plus a fixed 88dp.
     * For example, if dp(100) is 300px and the longest title measures 340px, the width is 340px
     * plus 88dp; if every title is narrower than 300px, the width is 300px plus 88dp.
     */
    public void updatePosition(int left, int top, int right, int bottom) {
        final Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        Paint textPaint = new Paint();
        textPaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.sp_15));
        int width = BaseAndroidUtilities.dp(100);
        for (MenuItem2 item : items) {
            // Header rows are measured too, since every entry has a title resource.
            float measuredWidth = textPaint.measureText(getContext().getResources().getString(item.titleRes));
            if (measuredWidth > width) width = (int) measuredWidth;
        }


        params.width = width + (int) getContext().getResources().getDimension(R.dimen.dp_88);

        // With END gravity, x is measured in from the end edge, so the window sits 16dp from that
        // edge and 44dp below the top.
        params.x = ApplicationUtil.getDimensionInt(R.dimen.dp_16);
        params.y = ApplicationUtil.getDimensionInt(R.dimen.dp_44);
        params.alpha = 1;
        params.gravity = Gravity.TOP | Gravity.END;
        window.setAttributes(params);
    }

}
