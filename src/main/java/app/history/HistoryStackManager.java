/*
 * Keeps a per-user in-memory list of history stacks and saves it as JSON in user-scoped
 * preferences. Public calls that change the list post their work to a background thread and return
 * at once. Restoring copies the list in the background, then reopens a dialog on the main thread.
 * Stack id 2 also drives two preference keys: the currently open dialog and the last opened one. A
 * user id of zero or below turns most operations into no-ops.
 */
package app.history;

import android.app.Activity;
import android.text.TextUtils;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.GsonUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PrefsUtils;
import com.im.chat.group.activity.GroupInfoActivity;
import com.im.chat.recent.ConversationRouter;
import com.im.common.activity.BaseUI;
import com.im.contact.ui.usercard.UsercardActivity;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.im.user.uinfo.UserSpManager;

import java.util.ArrayList;
import java.util.Iterator;

public class HistoryStackManager {
    private static final String TAG = "HistoryStackManager";

    public static final String KEY_TASK_HISTORY = "task_history";
    public static final String KEY_OPEN_CURRENT_DIALOG = "open_current_dialog";
    public static final String KEY_LAST_OPEN_CURRENT_DIALOG = "last_open_current_dialog";

    private ArrayList<HistoryStack> stacks;
    private final long userId;

    private boolean ready;

    public HistoryStackManager(long userId) {
        this.userId = userId;

        // stacks stays null until this background task runs; later list changes are also posted to
        // the background and read the list there.
        ApplicationUtil.postToBg(this::loadStacks);
    }

    public HistoryStack getStack(int stackId) {
        return null;
    }

    private void removeStack(int stackId) {
        LogUtils.debug(TAG, "removeStack:" + stackId);
        removeStackOfType(stackId);

        if (stackId == 2) {
            // Removing the id 2 stack also blanks the open-dialog key but keeps the last-opened
            // key.
            PrefsUtils.put(getSaveKey(KEY_OPEN_CURRENT_DIALOG), "");
        }

        saveStacks();
    }

    public void removeStackAsync(int stackId) {
        // A non-positive id, such as the placeholder manager from getHistoryManager, makes this
        // return without doing anything.
        if (userId <= 0) return;

        ApplicationUtil.postToBg(() -> removeStack(stackId));
    }

    private static void notifyConversationFromStack(Activity activity, HistoryStack stack, Conversation conversation) {
        if (conversation == null) return;
        if (activity instanceof BaseUI) {
            ((BaseUI) activity).openConversationWithAnchor(conversation, stack.getSaveData());
        }
    }


    public Conversation getLastOpenDialog() {
        // Reads the last opened dialog id and queries its conversation; a missing or empty id
        // gives null. This method does not check the user id.
        String lastDialogId = PrefsUtils.get(getSaveKey(KEY_LAST_OPEN_CURRENT_DIALOG), String.class);
        if (!TextUtils.isEmpty(lastDialogId)) {
            return ConversationRouter.getInstance(userId).queryConversation(lastDialogId, false);
        }
        return null;
    }

    private synchronized void removeStackOfType(int stackId) {
        int idx = findStackIndex(stackId);
        // Removes only the first entry with this id; addStack keeps at most one entry per id.
        if (idx != -1) stacks.remove(idx);
    }

    private void openStack(Activity activity, HistoryStack stack) {
        if (userId <= 0) return;

        int stackId = stack.getStackId();
        switch (stackId) {
            case 1:
                UsercardActivity.restoreFromStack(activity, stack.getSaveData());
                break;

            case 3:
                GroupInfoActivity.start(activity, stack.getSaveData());
                break;

            case 2:
                if (stack.getSaveData() != null) {
                    String dialogId = (String) stack.getSaveData().get("dialog_id");
                    if (TextUtils.isEmpty(dialogId)) return;

                    ConversationRouter.getInstance(userId).loadSummary(dialogId, false, conversation -> notifyConversationFromStack(activity, stack, conversation));
                }
                break;
        }
    }

    private void saveStacks() {
        // Writes the whole list as one JSON string under the task history key, replacing the
        // previous value.
        PrefsUtils.put(getSaveKey(KEY_TASK_HISTORY), GsonUtils.toJson(stacks));

    }

    public static void saveMainTableIndex(int index) {
        LogUtils.debug(TAG, "setMainTableIndex:" + index);

        // Stored in the settings of the currently logged-in user, not of this manager's user id.
        SettingManager.getInstance(CurrentUser.getUserId()).getStorage().putInt("SETTING_MAIN_TABLE_INDEX", index);
    }

    private int findStackIndex(int stackId) {
        // Returns -1 when the list is null, empty or has no entry with this id; removeStackOfType
        // treats that as nothing to remove.
        if (stacks == null || stacks.size() == 0) return -1;

        for (int i = 0; i < stacks.size(); i++) {
            if (stackId == stacks.get(i).getStackId()) {
                return i;
            }
        }

        return -1;
    }

    public static HistoryStackManager getHistoryManager(long userId) {
        // A non-positive id gets a fresh manager with id 0 whose guarded methods return at once;
        // otherwise the user's shared manager comes from the conversation store.
        if (userId <= 0) return new HistoryStackManager(0);
        return ConversationRouter.getConversationStore(userId).getHistoryStackManager();
    }

    private String getSaveKey(String key) {
        return UserSpManager.userKey(userId, key);
    }

    public static int getMainTableIndex() {
        // Defaults to 0 when nothing has been stored.
        int index = SettingManager.getInstance(CurrentUser.getUserId()).getStorage().getInt("SETTING_MAIN_TABLE_INDEX", 0);
        LogUtils.debug(TAG, "getMainTableIndex:" + index);
        return index;
    }

    private ArrayList<HistoryStack> createStackList() {
        return new ArrayList<>();
    }

    private void addStack(HistoryStack stack) {
        // Removing any entry with the same id first keeps one entry per id and moves the new one
        // to the end.
        removeStackOfType(stack.getStackId());

        // keep only the two most recent stacks
        stacks.add(stack);
        // Example: with [1, 2], pushing 3 gives [1, 2, 3] and then [2, 3]; pushing 2 again gives
        // [3] and then [3, 2].
        if (stacks.size() > 2) stacks.remove(0);

        if (stack.getStackId() == 2) {
            // For id 2 the stack's data object is written to both the open-dialog and the
            // last-opened-dialog keys.
            PrefsUtils.put(getSaveKey(KEY_OPEN_CURRENT_DIALOG), stack.getData());
            PrefsUtils.put(getSaveKey(KEY_LAST_OPEN_CURRENT_DIALOG), stack.getData());
        }

        saveStacks();
    }

    public void pushStack(HistoryStack stack) {
        if (stack == null) return;

        if (userId <= 0) return;

        // The remove, add, trim and save all run later on a background thread, not before this
        // method returns.
        ApplicationUtil.postToBg(() -> addStack(stack));
    }

    private void clearAllStack() {
        LogUtils.debug(TAG, "clearAllStack");

        stacks.clear();
        // The last-opened key is left as it is; resetStacks blanks it separately.
        PrefsUtils.put(getSaveKey(KEY_OPEN_CURRENT_DIALOG), "");
        saveStacks();
    }

    public void clearStacks() {
        if (userId <= 0) return;


        ApplicationUtil.postToBg(this::clearAllStack);
    }

    public void resetStacks() {
        if (userId <= 0) return;

        if (!CurrentUser.isLoggedIn()) {
            // The main tab index goes back to 0 only when nobody is logged in.
            saveMainTableIndex(0);
        }

        clearStacks();
        // This write runs at once on the calling thread, while the clearing posted by clearStacks
        // runs later.
        PrefsUtils.put(getSaveKey(KEY_LAST_OPEN_CURRENT_DIALOG), "");
    }


    public String getOpenCurrentDialog() {
        if (userId <= 0) return "";

        String dialogId = PrefsUtils.get(getSaveKey(KEY_OPEN_CURRENT_DIALOG), String.class);
        LogUtils.debug(TAG, "getOpenCurrentDialog:" + dialogId);
        // Returns an empty string rather than null, both for a non-positive user id and for a
        // missing value.
        return TextUtils.isEmpty(dialogId) ? "" : dialogId;
    }

    private static void notifyBaseUi(Activity activity, HistoryStack stack, Conversation conversation) {
        if (conversation == null) return;
        if (activity instanceof BaseUI) {
            ((BaseUI) activity).openConversationWithAnchor(conversation, stack.getSaveData());
        }
    }

    private void reopenLastDialog(Activity activity, ArrayList stacks) {
        if (activity.isFinishing()) {
            return;
        }

        if (stacks == null || stacks.size() <= 0) return;

        Iterator<HistoryStack> iter = stacks.iterator();
        while (iter.hasNext()) {
            HistoryStack stack = iter.next();
            // Only the first id 2 entry counts: a missing map or dialog id ends the search;
            // otherwise the summary loads asynchronously and notifyBaseUi opens it on a BaseUI
            // activity, doing nothing when the conversation is null.
            if (2 == stack.getStackId()) {
                if (stack.getSaveData() == null) return;
                String dialogId = (String) stack.getSaveData().get("dialog_id");
                if (TextUtils.isEmpty(dialogId)) return;

                ConversationRouter.getInstance(userId).loadSummary(dialogId, false, conversation -> notifyBaseUi(activity, stack, conversation));
                return;
            }
        }
    }


    private void restoreStacksAsync(Activity activity) {
        // The snapshot is taken on the background thread, so the main-thread task works on its own
        // list whatever later adds or removals do.
        ArrayList stackList = new ArrayList(stacks);
        ApplicationUtil.postToMain(() -> reopenLastDialog(activity, stackList));
    }

    public void restoreStacks(Activity activity) {
        if (userId <= 0) return;

        ApplicationUtil.postToBg(() -> restoreStacksAsync(activity));
    }

    private void loadStacks() {
        // Creates the in-memory list on the background thread.
        stacks = createStackList();
        if (stacks == null) {
            stacks = new ArrayList<>();
        }
    }

    public void onActivityResumed(Activity activity) {
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
