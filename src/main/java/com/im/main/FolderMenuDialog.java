/*
 * Folder action menu shown as a tip dialog anchored to a target view. createContentView builds the
 * item list, and the layout params place it below that view. Each item reports an action code
 * through the callback and then dismisses the menu, but removal asks for confirmation first. An
 * observer registered in the constructor dismisses the menu when the close-dialog event arrives,
 * and it is unregistered when the dialog detaches.
 */
package com.im.main;

import android.content.DialogInterface;
import android.graphics.Point;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.event.EventActionManager;
import com.zenlenix.utils.event.EventHandler;
import com.im.R;
import com.im.chat.recent.folder.FolderMenu;
import com.im.common.dialog.CommonDialog;
import com.im.common.util.ViewUtils;
import com.im.common.widget.TipDialog;
import com.im.setting.manager.SettingManager;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class FolderMenuDialog extends TipDialog {

    /**
     * These constants name the callback values, but the handlers below pass the literals 0 to 4
     * directly, so renumbering a constant would not change what they send.
     */
    public static final int EDIT_ACTION = 0;
    public static final int ADD_CHAT_ACTION = 1;
    public static final int REMOVE_ACTION = 2;
    public static final int REORDER_ACTION = 3;
    public static final int READ_ALL_ACTION = 4;
    private final CallbackUtils.Callback2<Integer> callback;
    private final EventActionManager.Observer eventSubscriber;
    private final FolderMenu folder;
    /**
     * Created lazily on the first remove tap and then kept, so later taps reuse the same
     * confirmation dialog.
     */
    private CommonDialog removeDialog;

    @Override
    public int getBackgroundColor() {
        return R.drawable.bg_dialog_common;
    }

    public FolderMenuDialog(View targetImage, FolderMenu folder, CallbackUtils.Callback2<Integer> callback) {
        super(targetImage);
        setCancelable(true);
        this.callback = callback;
        this.folder = folder;
        // The literal key equals the value of MainConstants.ACTION_MAIN_CLOSE_DIALOG. register()
        // runs inside the constructor, so the subscription exists before the dialog is ever shown.
        this.eventSubscriber = new EventActionManager.Observer(Long.MIN_VALUE)
                .addHandler("action_main_close_dialog", new EventHandler(true) {
                    @Override
                    protected void handle(EventActionManager.Event event) {
                        if (FolderMenuDialog.this.isShowing()) {
                            FolderMenuDialog.this.dismiss();
                        }
                    }
                }).register();
    }

    private void onEditClick(View v) {
        // Each item reports its code first and then dismisses, so the callback runs while the
        // dialog still exists.
        this.callback.onCallBack(0);
        dismiss();
    }

    private void onAddChatClick(View v) {
        this.callback.onCallBack(1);
        dismiss();
    }

    private void onReadAllClick(View v) {
        this.callback.onCallBack(4);
        dismiss();
    }

    /**
     * Cancelling the confirmation also dismisses this menu, and no code is reported.
     */
    private void onRemoveCancelled(DialogInterface dialog, int which) {
        dismiss();
    }


    private void onRemoveConfirmed(DialogInterface dialog, int which) {
        // Only this confirmed path reports REMOVE_ACTION's value 2. The menu item itself just
        // opens the confirmation.
        this.callback.onCallBack(2);
        dismiss();
    }

    private void showRemoveDialog(View v) {
        if (this.removeDialog == null) {
            this.removeDialog = new CommonDialog.Builder(getContext())
                    .setMessage(R.string.folder_remove_hint)
                    .setNegativeButton(R.string.cancel, (dialog, which) -> {
                        onRemoveCancelled(dialog, which);
                    })
                    .setNegativeTextColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor())
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        onRemoveConfirmed(dialog, which);
                    })
                    .setPositiveTextColor(ApplicationUtil.getColor(R.color.color_red_ccfa3c55))
                    .build();
        }
        // Prevents showing the same dialog twice when the remove item is tapped again while the
        // confirmation is up.
        if (!this.removeDialog.isShowing()) {
            this.removeDialog.show();
        }
    }

    private void onReorderClick(View v) {
        this.callback.onCallBack(3);
        dismiss();
    }

    @Override
    public Point getAnchorPoint() {
        // Anchors at the horizontal middle of the popup's top edge: a popup 600 px wide gives
        // (300, 0).
        return new Point(getPopupWidth() / 2, 0);
    }

    @Override
    public RelativeLayout.LayoutParams createContentLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getPopupWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = calcPopupX();
        params.topMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_8);
        // Rule 3 is RelativeLayout.BELOW, so the content sits under the target view (found by its
        // id), 8 dp lower, offset from the left by calcPopupX().
        params.addRule(3, this.targetImage.getId());
        return params;
    }

    @Override
    public RelativeLayout.LayoutParams createTargetLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.anchorRect.width(), this.anchorRect.height());
        params.leftMargin = calcAnchorX();
        // Turns the anchor's top into a margin inside this layout by subtracting the status bar
        // height: a top of 300 with a 72 px bar gives 228.
        params.topMargin = this.anchorRect.top - BaseAndroidUtilities.statusBarHeight;
        return params;
    }

    @Override
    public View createContentView() {
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        // Items appear in this order: edit, add chat, optional read all, remove, then reorder. The
        // divider before reorder uses dp_8 instead of the dp_05 used by the others.
        container.addView(new BlurMenuItem(getContext()).setContent(R.string.edit_folder, R.drawable.main_edit, (v) -> {
            this.onEditClick(v);
        }));
        container.addView(ViewUtils.createDividerView(getContext(), ApplicationUtil.getDimensionInt(R.dimen.dp_05)));
        container.addView(new BlurMenuItem(getContext()).setContent(R.string.add_chat, R.drawable.common_action_add, (v) -> {
            this.onAddChatClick(v);
        }));
        // Read all and its divider appear only for an editable folder whose total count is above
        // zero. A count of 0 hides both.
        if (this.folder.getFolder().canEdit() && this.folder.getTotalCount() > 0) {
            container.addView(ViewUtils.createDividerView(getContext(), ApplicationUtil.getDimensionInt(R.dimen.dp_05)));
            container.addView(new BlurMenuItem(getContext()).setContent(R.string.folder_read_all, R.drawable.folder_read_all, (v) -> {
                this.onReadAllClick(v);
            }));
        }
        container.addView(ViewUtils.createDividerView(getContext(), ApplicationUtil.getDimensionInt(R.dimen.dp_05)));
        // Remove uses setup with an explicit text color, unlike the setContent calls used by the
        // other items.
        container.addView(new BlurMenuItem(getContext()).setup(R.string.remove, R.drawable.dialog_delete, ApplicationUtil.getColor(R.color.color_day_ff5454), (v) -> {
            this.showRemoveDialog(v);
        }));
        container.addView(ViewUtils.createDividerView(getContext(), ApplicationUtil.getDimensionInt(R.dimen.dp_8)));
        container.addView(new BlurMenuItem(getContext()).setContent(R.string.reorder_tabs, R.drawable.reorder_tabs, (v) -> {
            this.onReorderClick(v);
        }));
        container.setBackgroundResource(R.drawable.bg_dialog_common);
        return container;
    }

    @Override
    public int getPadding() {
        return ApplicationUtil.getDimensionInt(R.dimen.dp_8);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this call the observer would stay registered and keep a reference to this dialog
        // after it detaches.
        this.eventSubscriber.unregister();
    }
}
