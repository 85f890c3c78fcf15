package com.im.main;

import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.event.EventActionManager;
import com.zenlenix.utils.event.EventHandler;
import com.im.R;
import com.im.chat.recent.ConversationHelper;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.folder.FolderCallbacks;
import com.im.chat.recent.folder.FolderMainFragment;
import com.im.chat.recent.folder.FolderManager;
import com.im.chat.recent.folder.FolderMenu;
import com.im.chat.recent.folder.FolderMenuListenerUtils;
import com.im.chat.recent.unread.UnreadCallbacks;
import com.im.chat.recent.unread.UnreadManager;
import com.im.common.adapter.BaseRecyclerAdapter;
import app.hint.DividerHolder;
import com.im.common.adapter.BaseViewHolder2;
import com.im.common.adapter.MultiItem;
import com.im.common.adapter.SimpleViewHolder;
import com.im.common.util.ViewUtils;
import com.im.common.widget.TipDialog;
import com.im.setting.SettingFolderListActivity;
import com.im.setting.appearance.OnColorChangedListener;
import com.im.setting.manager.SettingManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup menu above the folder tab. It holds a "read all" entry and an edit or add-folder entry.
 * When more than one folder exists it also holds a divider and one row per folder. It follows
 * folder refreshes while attached to a window.
 */
public class FolderMenuDialog2 extends TipDialog implements FolderCallbacks.FolderMenuCallback {

    private RecyclerView recyclerView;
    private final BaseRecyclerAdapter adapter;
    private final EventActionManager.Observer eventSubscriber;
    /**
     * Resolved once, at construction, for the user current at that moment. The folder rows add and
     * remove their listeners on this same manager.
     */
    private final FolderManager recentManager = ConversationHelper.getFolderManager(CurrentUser.getUserId());
    private final FolderMainFragment folderListener;
    /**
     * Action ids stored in MenuItemData.type. invokeItemClick compares against them, so they must
     * stay distinct.
     */
    private static final int ACTION_READ_ALL = 0;
    private static final int ACTION_EDIT = 1;
    private static final int DIVIDER_HEIGHT = ApplicationUtil.getDimensionInt(R.dimen.dp_1);
    private static final int MARGIN_HORIZONTAL = ApplicationUtil.getDimensionInt(R.dimen.common_margin_left_right);

    public FolderMenuDialog2(View anchor, FolderMainFragment listener) {
        super(anchor);
        setCancelable(true);
        adapter = createAdapter();
        this.folderListener = listener;
        // Dismisses on the "action_main_close_dialog" event. The isShowing check keeps dismiss
        // from reaching a dialog that is not on screen. The subscription is released in
        // onDetachedFromWindow.
        this.eventSubscriber = new EventActionManager.Observer(Long.MIN_VALUE)
                .addHandler("action_main_close_dialog", new EventHandler(true) {

                    @Override
                    protected void handle(EventActionManager.Event event) {
                        if (FolderMenuDialog2.this.isShowing()) {
                            FolderMenuDialog2.this.dismiss();
                        }
                    }

                })
                .register();
    }

    /**
     * View types stored in each MultiItem. Both onCreateViewHolder and invokeItemClick dispatch on
     * them, so a new type needs handling in both.
     */
    private static final int TYPE_MENU = 0;
    private static final int TYPE_DIVIDER = 1;
    private static final int TYPE_FOLDER = 2;

    private BaseRecyclerAdapter createAdapter() {
        return new BaseRecyclerAdapter<MultiItem>() {

            @NonNull
            @Override
            public BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                if (viewType == TYPE_MENU) {
                    return new SimpleViewHolder<MultiItem<MenuItemData>>(ViewUtils.inflateView(R.layout.session_menu_item, parent),
                            true) {

                        TextView nameView;
                        ImageView iconView;

                        @Override
                        public void bindData(int position, MultiItem<MenuItemData> data) {
                            nameView.setText(data.getData().getText());
                            iconView.setImageResource(data.getData().getIconRes());
                        }

                        @Override
                        public void initView(View view) {
                            nameView = view.findViewById(com.dorlalor.im.R.id.name);
                            iconView = view.findViewById(com.zenlenix.R.id.image);
                        }
                    };
                }
                if (TYPE_DIVIDER == viewType) {
                    return new DividerHolder(parent, DIVIDER_HEIGHT, MARGIN_HORIZONTAL, MARGIN_HORIZONTAL);
                }
                if (TYPE_FOLDER == viewType) {
                    return new FolderItemHolder(parent);
                }
                return null;
            }

            // Every click ends with dismiss, whatever row was tapped; divider rows run no action
            // first.
            @Override
            public void invokeItemClick(int position, View view, MultiItem multiItem) {
                if (multiItem.getItemType() == TYPE_MENU) {
                    MenuItemData menuItemData = (MenuItemData) multiItem.getData();
                    if (menuItemData.getType() == ACTION_READ_ALL) {
                        //标记全部已读
                        ConversationRouter.getConversationStore(CurrentUser.getUserId()).markAllRead(false);
                    } else if (ACTION_EDIT == menuItemData.getType()) {
                        //进入编辑
                        SettingFolderListActivity.start(view.getContext());
                    }
                } else if (TYPE_FOLDER == multiItem.getItemType()) {
                    // Hands the chosen folder to the fragment that owns the folder list.
                    folderListener.scrollToFolder((FolderMenu) multiItem.getData());
                }
                FolderMenuDialog2.this.dismiss();
            }
        };
    }

    /**
     * Builds rows in display order. Example: three folders with "All" selected gives read-all,
     * edit, divider, then the two other folders. A null list, or one with zero or one folder,
     * gives read-all and "add folder" only. Both second entries use ACTION_EDIT and open the same
     * settings screen.
     */
    private List<MultiItem> buildMenuItems() {
        List<MultiItem> data = new ArrayList<>();
        data.add(new MultiItem<>(TYPE_MENU, new MenuItemData(ACTION_READ_ALL, ApplicationUtil.getResString(R.string.folder_read_all), R.drawable.folder_menu_unread)));
        List<FolderMenu> folders = ConversationHelper.getFolderManager(CurrentUser.getUserId()).getAllFolders();
        if (folders != null && folders.size() > 1) {
            data.add(new MultiItem<>(TYPE_MENU, new MenuItemData(ACTION_EDIT, ApplicationUtil.getResString(R.string.edit_folders), R.drawable.folder_menu_edit)));
            if (folders.size() > 0) {
                data.add(new MultiItem<>(TYPE_DIVIDER, ""));
                for (FolderMenu folder : folders) {
                    // The "All" folder is skipped only while it is the selected one. Any other
                    // selected folder still appears, marked selected by its holder.
                    if (TextUtils.equals(folderListener.getSelectedItemId(), "All") && folder.isAllFolder()) {
                        continue;
                    }
                    data.add(new MultiItem<>(TYPE_FOLDER, folder));
                }
            }
        } else {
            data.add(new MultiItem<>(TYPE_MENU, new MenuItemData(ACTION_EDIT, ApplicationUtil.getResString(R.string.add_folder), R.drawable.folder_menu_edit)));
        }
        return data;
    }

    @Override
    public Point getAnchorPoint() {
        // Anchors at the content's bottom-left corner. Before layout the view's height is 0, so
        // the point sits at the top.
        return new Point(0, contentView.getHeight());
    }

    @Override
    public RelativeLayout.LayoutParams createContentLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getPopupWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Shifts the content right by a third of the anchor width, e.g. a 300px anchor gives a
        // 100px margin. The content sits above the target image.
        params.leftMargin = anchorRect.width() / 3;
        params.bottomMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_8);
        params.topMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_100);
        params.addRule(RelativeLayout.ABOVE, targetImage.getId());
        return params;
    }

    @Override
    public View createContentView() {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setBackgroundResource(R.drawable.bg_dialog_common);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Rows are filled here once; onMenuDismissed rebuilds them from the current folder list.
        adapter.appendData(buildMenuItems());
        return recyclerView;
    }

    @Override
    public RelativeLayout.LayoutParams createTargetLayoutParams() {
        // The target copies the anchor's size, is pinned to the parent's bottom, and takes its
        // horizontal offset from calcAnchorX.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(anchorRect.width(), anchorRect.height());
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.leftMargin = calcAnchorX();
        return params;
    }

    @Override
    public void onMenuShown() {
        // setMenuEnabled toggles this same registration.
        FolderMenuListenerUtils.registerMenuListener(this);
    }

    @Override
    public void setMenuEnabled(boolean enabled) {
        FolderMenuListenerUtils.setMenuListenerEnabled(this, enabled);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow; both must change together.
        recentManager.getRefresher().addListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recentManager.getRefresher().removeListener(this);
        // Releases the close-event subscription taken in the constructor.
        eventSubscriber.unregister();
    }

    @Override
    public void onMenuDismissed() {
        // Rebuilds rows after dismissal so the next showing reflects folder changes and the
        // current selection.
        adapter.setData2(buildMenuItems());
    }

    /**
     * One folder row. Listener registration follows attach and detach of the view, so every add in
     * onAttached needs a matching remove in onDetached.
     */
    private class FolderItemHolder extends SimpleViewHolder<MultiItem<FolderMenu>> implements FolderCallbacks.FolderItemCallback, OnColorChangedListener {

        TextView nameView;
        ImageView iconView;
        TextView unreadView;

        public FolderItemHolder(ViewGroup parent) {
            super(ViewUtils.inflateView(R.layout.session_menu_item, parent), true);
        }

        /**
         * Kept in a field so add and remove get the same instance. A new lambda at removal would
         * not match the registered one.
         */
        private final UnreadCallbacks.UnreadListener unreadListener = count -> onUnreadChanged(count);

        private void onUnreadChanged(int count) {
            refreshUnread();
        }

        private void refreshName() {
            String name;
            if (data.getData().isAllFolder()) {
                // With 3 or fewer folders the "All" label uses folder_all, with more it uses
                // common_all.
                name = ApplicationUtil.getResString(ConversationHelper.getFolderManager(stamp).getFolderCount() <= 3 ? R.string.folder_all : R.string.common_all);
            } else {
                name = data.getData().getTitle();
            }
            // The snooze folder shows its badge text in the name, since refreshUnread always hides
            // its count view.
            if (data.getData().isSnoozeMenu()) {
                name += " " + data.getData().getBadgeText(false);
            }
            nameView.setText(name);
        }

        @Override
        public void onAttached() {
            recentManager.getRefresher().addListener(this);
            // Only the "All" folder follows the global unread count. The same condition must guard
            // the removal in onDetached.
            if (data.getData().isAllFolder()) {
                UnreadManager.getInstance(stamp).addCountListener(unreadListener);
            }
            SettingManager.getInstance(stamp).addRefreshColorThemeListener(this, true);
        }

        @Override
        public void onDetached() {
            recentManager.getRefresher().removeListener(this);
            if (data.getData().isAllFolder()) {
                UnreadManager.getInstance(stamp).removeCountListener(unreadListener);
            }
            SettingManager.getInstance(stamp).removeRefreshColorThemeListener(this);
        }

        @Override
        public void refreshItem() {
            refreshName();
            refreshUnread();
            iconView.setImageResource(data.getData().getFolder().getIconDrawableRes());
            // Selected when the ids match. getFolderId must not return null here, since equals is
            // called on it.
            itemView.setSelected(data.getData().getFolderId().equals(folderListener.getSelectedItemId()));
        }

        @Override
        public void onColorChanged(int color) {
            // The "All" badge always takes the theme color. Other folders take edit_prompt_text
            // when isFolderTabEnabled and the theme color otherwise; their selected state is the
            // opposite of that flag.
            if (data.getData().isAllFolder()) {
                ViewUtils.setBackgroundTint(unreadView, color);
            } else {
                unreadView.setSelected(!data.getData().isFolderTabEnabled());
                ViewUtils.setBackgroundTint(unreadView, data.getData().isFolderTabEnabled() ? ApplicationUtil.getColorWithContext(R.color.edit_prompt_text, getContext4()) : color);
            }
        }

        @Override
        public void bindData(int position, MultiItem<FolderMenu> data) {
            refreshItem();
        }

        @Override
        public String getKey() {
            return data.getData().getFolderId();
        }

        @Override
        public void refreshUnread() {
            int count = data.getData().getShownCount();
            // Hidden for counts of zero or below and always for the snooze folder. Counts of 10 or
            // more get dp_6 side padding so the wider text fits; single digits get none.
            unreadView.setVisibility(count <= 0 || data.getData().isSnoozeMenu() ? View.GONE : View.VISIBLE);
            int padding = count < 10 ? 0 : ApplicationUtil.getDimensionInt(R.dimen.dp_6);
            unreadView.setPadding(padding, 0, padding, 0);
            unreadView.setText(data.getData().getBadgeText(true));
            // The tint is reapplied after each count change, since it depends on the folder's
            // state as well as the theme.
            onColorChanged(SettingManager.getInstance(stamp).getThemeColor());
        }

        @Override
        public void initView(View view) {
            nameView = view.findViewById(com.dorlalor.im.R.id.name);
            iconView = view.findViewById(com.zenlenix.R.id.image);
            unreadView = view.findViewById(R.id.unread_count);
        }
    }

    /**
     * Row model for the fixed menu entries. type is ACTION_READ_ALL or ACTION_EDIT, and iconRes is
     * a drawable resource id.
     */
    public static class MenuItemData {
        int type;
        String text;
        int iconRes;

        public MenuItemData(int type, String text, int iconRes) {
            this.type = type;
            this.text = text;
            this.iconRes = iconRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getType() {
            return type;
        }

        public String getText() {
            return text;
        }
    }


}
