/*
 * Shows a blurred popup over a tapped group-chat avatar, with the enlarged avatar in the centre
 * and a short action menu beneath it. createCenterProxy supplies a CenterWidget that sizes and
 * loads the avatar. setupContent adds rows, each built from an InterMenuType constant that
 * provides its label, tinted icon and click listener. Every row click reports to the
 * AvatarActionListener and then dismisses the dialog. Which rows appear depends on group
 * permission checks, on whether the group is missing or anonymous, and on whether the message
 * belongs to a combined view.
 */
package com.im.chat.chatwindow;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.AppFileUtils;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.im.R;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.others.UserObject;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.list.menu.BlurMenuDialog;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.model.IMTeam;
import com.im.common.glide.GlideUtils;
import com.im.common.util.ChatViewUtilities;
import com.im.common.widget.imageview.AvatarDrawable;
import com.im.common.widget.imageview.RectangleImageView;
import com.im.contact.GroupManager;

/**
 * avatar dialog
 * Mainly used for @ in the group, jump to the personal profile page, etc.
 */
public class AvatarDialog extends BlurMenuDialog {

    protected final AvatarDialog.AvatarActionListener actionListener;
    protected final UserObject userObject;
    private final View anchorView;
    private final MessageItemModel messageList;
    /**
     * Set in createCenterProxy so the dialog keeps its own reference to the proxy it handed out.
     */
    private CenterWidget centerWidget;

    public AvatarDialog(@NonNull Context context, @NonNull View animView,
                        @NonNull View anchorView, @NonNull MessageItemModel model,
                        @NonNull UserObject userObject,
                        @NonNull UiMode.Direct direct,
                        @NonNull AvatarDialog.AvatarActionListener actionListener) {
        super(context, animView, direct, false, true);
        this.anchorView = anchorView;
        this.messageList = model;
        this.userObject = userObject;
        this.actionListener = actionListener;
    }

    /**
     * Turns a menu constant into the label, icon and listener that the base class's default row
     * takes. getActivity() serves as the context, and userObject matters only for the MENTION
     * label.
     */
    private void addMenuItem(@NonNull AvatarDialog.AvatarMenuItem menuItem) {
        addDefaultMenuItem(
                menuItem.getString(getActivity(), userObject),
                menuItem.getDrawable(getActivity()),
                menuItem.getClickListener(this)
        );
    }

    @Override
    @NonNull
    protected BlurMenuDialog.CenterProxy<?> createCenterProxy() {
        // Also stores the new widget in centerWidget before returning it.
        return centerWidget = new  AvatarDialog.CenterWidget(getActivity(), anchorView);
    }

    /**
     * Example for a normal member of a non-anonymous group outside a combined view, with no
     * private-mode match: the rows are PROFILE, SEND_MSG, MENTION, SEARCH. With a missing or
     * anonymous group outside a combined view, only PROFILE and SEARCH appear. In a combined view
     * of such a group, PROFILE and SEND_MSG appear.
     */
    @Override
    protected void setupContent() {
        // Non-group messages, or messages with an empty session id, get no menu rows at all.
        if (!messageList.isGroup() || TextUtils.isEmpty(messageList.getContent().getSessionId())) {
            return;
        }

        // Falls back to the message sender's id when userObject is null.
        int target = (userObject != null) ? userObject.getUserId(): messageList.getFromUserIdL();
        // True when the viewer is creator or manager, or when either private-mode check matches
        // the target. A true result leaves out the PROFILE and SEND_MSG rows.
        boolean isEnabledProfile = GroupPermissionManager.getInstance().isCreatorOrManagerInGroup(
                messageList.getAccountId(), (int)messageList.getSessionId()
        ) || GroupPermissionManager.getInstance().isMemberPrivateModeIgnoreRole(
                messageList.getAccountId(), (int)messageList.getSessionId(), target
        ) || GroupPermissionManager.getInstance().isMemberPrivateMode(
                messageList.getAccountId(), (int)messageList.getSessionId(), target);

        if (!isEnabledProfile) {
            addMenuItem(InterMenuType.PROFILE);
        }

        IMTeam team = messageList.isGroup() ? GroupManager.getInstance().getGroup(
                messageList.getAccountId(), messageList.getGroupIdL()) : null;
        // A group that cannot be found is treated like an anonymous one. Outside a combined view
        // this ends with SEARCH as the only further row.
        if ((team == null || team.isAnonymous()) && !messageList.isForCombined()) {
            addMenuItem(InterMenuType.SEARCH);
            return;
        }

        if (!isEnabledProfile) {
            addMenuItem(InterMenuType.SEND_MSG);
        }

        // Combined views never get MENTION or SEARCH here.
        if (!messageList.isForCombined()) {
            addMenuItem(InterMenuType.MENTION);
            addMenuItem(InterMenuType.SEARCH);
        }
    }

    /**
     * onAit is the callback for the MENTION row.
     */
    public interface AvatarActionListener {

        void onOpenProfile();

        void onSendMsg();

        void onAit();

        void onSearch();
    }

    /**
     * Contract for one avatar menu row. The dialog is passed in so a listener can reach
     * actionListener and dismiss it.
     */
    interface AvatarMenuItem {

        Drawable getDrawable(@NonNull Context context);

        Drawable getIcon(@NonNull Context context, @DrawableRes int icon, int color);

        CharSequence getString(@NonNull Context context, @NonNull UserObject userObject);

        View.OnClickListener getClickListener(@NonNull AvatarDialog dialog);
    }

    /**
     * Each constant supplies its own icon, label and click action. getIcon is shared by all of
     * them, and each click notifies the listener first and then dismisses.
     */
    private enum InterMenuType implements AvatarDialog.AvatarMenuItem {

        PROFILE {

            @Override
            public Drawable getDrawable(@NonNull Context context) {
                return getIcon(context, R.drawable.menu_open_profile,
                        ContextCompat.getColor(context, R.color.title_font_main));
            }

            @Override
            public CharSequence getString(@NonNull Context context, @NonNull UserObject userObject) {
                return context.getString(R.string.open_profile);
            }

            @Override
            public View.OnClickListener getClickListener(@NonNull AvatarDialog dialog) {
                return view -> openProfile(dialog, view);
            }

            private static void openProfile(AvatarDialog dialog, View view) {
                dialog.actionListener.onOpenProfile();
                dialog.dismiss();
            }

        },

        SEND_MSG {

            @Override
            public Drawable getDrawable(@NonNull Context context) {
                return getIcon(context, R.drawable.menu_send_message,
                        ContextCompat.getColor(context, R.color.title_font_main));
            }

            @Override
            public CharSequence getString(@NonNull Context context, @NonNull UserObject userObject) {
                return context.getString(R.string.contact_send_msg);
            }

            @Override
            public View.OnClickListener getClickListener(@NonNull AvatarDialog dialog) {
                return view -> sendMessage(dialog, view);
            }

            private static void sendMessage(AvatarDialog dialog, View view) {
                dialog.actionListener.onSendMsg();
                dialog.dismiss();
            }

        },


        MENTION {

            @Override
            public Drawable getDrawable(@NonNull Context context) {
                // This icon colour comes from ChatThemeUtils rather than the passed context,
                // unlike the other rows.
                return getIcon(context, R.drawable.menu_mention, ChatThemeUtils
                        .getColor(R.color.title_font_main));
            }

            @Override
            public CharSequence getString(@NonNull Context context, @NonNull UserObject userObject) {
                // The name is blanked when it equals the user id as text. For example, id 1001
                // with name "1001" yields the label "@". Emoji spans are sized with a 16sp paint.
                String name = !TextUtils.equals(userObject.getName(), userObject.getUserId() + "") ? userObject.getName().toString() : "";
                TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                paint.setTextSize(BaseLayout.getSp16());

                return EmojiUtils2.applyEmojiSpans(new SpannableString("@" + name), paint);
            }

            @Override
            public View.OnClickListener getClickListener(@NonNull AvatarDialog dialog) {
                return view -> mention(dialog, view);
            }

            private static void mention(AvatarDialog dialog, View view) {
                dialog.actionListener.onAit();
                dialog.dismiss();
            }

        },


        SEARCH {

            @Override
            public Drawable getDrawable(@NonNull Context context) {
                return getIcon(context, R.drawable.menu_search,
                        ContextCompat.getColor(context, R.color.title_font_main));
            }

            @Override
            public CharSequence getString(@NonNull Context context, @NonNull UserObject userObject) {
                return context.getString(R.string.session_mesaage_search);
            }

            @Override
            public View.OnClickListener getClickListener(@NonNull AvatarDialog dialog) {
                return view -> search(dialog, view);
            }

            private static void search(AvatarDialog dialog, View view) {
                dialog.actionListener.onSearch();
                dialog.dismiss();
            }

        };

        @Override
        public Drawable getIcon(Context context, @DrawableRes int icon, int color) {
            // Tinting is delegated to DrawableTintHelper together with this constant.
            return DrawableTintHelper.getTintedDrawable(this, context, icon, color);
        }
    }

    /**
     * Centre proxy holding one rounded avatar image, laid out as a square inset by a 15-unit
     * margin on each side.
     */
    protected class CenterWidget extends BlurMenuDialog.CenterProxy<View> {

        private RectangleImageView avatarView;


        public CenterWidget(Context context, @NonNull View target) {
            super(context, target);

            avatarView = new RectangleImageView(context);
            avatarView.setCornersDp(19.0F);
            addView(avatarView);

            loadAvatar();
        }

        private void loadAvatar() {
            // Same rule as the mention label: a nickname equal to the user id becomes an empty
            // name for the generated avatar.
            String name = !TextUtils.equals(userObject.getNickName(), userObject.getUserId() + "") ? userObject.getNickName().toString() : "";

            Drawable head = userObject.getHead();
            // A generated AvatarDrawable head is rebuilt from the name and id at this size. A
            // bitmap head is reloaded from its source path with a 400 ms crossfade, but only if
            // the file exists. Any other head type leaves the image empty.
            if (head instanceof AvatarDrawable) {
                Drawable t = new AvatarDrawable(name, userObject.getUserId(), BaseLayout.getDp20(), 19);
                avatarView.setImageDrawable(t);
            } else if (head instanceof BitmapDrawable) {
                if (!AppFileUtils.pathExists(userObject.getSourcePath())) {
                    return;
                }
                GlideUtils.withView(avatarView)
                        .load(userObject.getSourcePath())
                        .transition(DrawableTransitionOptions.withCrossFade(400))
                        .centerCrop()
                        .into(avatarView);
            }
        }

        @Override
        public int getAnimHeight() {
            // Animation starts from the measured height of the tapped anchor view.
            return targetView.getMeasuredHeight();
        }

        @Override
        public int getRealHeight() {
            return ChatViewUtilities.getScreenHeight() - BaseLayout.getDp15() * 2;
        }

        @Override
        public int getRealWidth() {
            // Returns the same value as getRealHeight: screen height minus the 15-unit margin on
            // both sides.
            return ChatViewUtilities.getScreenHeight() - BaseLayout.getDp15() * 2;
        }

        @Override
        public int getAnchorX() {
            return BaseLayout.getDp15();
        }

        @Override
        public int getAnchorY() {
            return 0;
        }

        @Override
        protected void updateProxyBounds() {
            targetView.getLocationOnScreen(location);
            // The rect is a square whose side equals getRealHeight(). Its top is offset by half
            // the difference between screen width and that side (the >> 1 halves it), and its left
            // edge is 0.
            rect.top = (ChatViewUtilities.getScreenWidth() - (ChatViewUtilities.getScreenHeight() - BaseLayout.getDp15() * 2)) >> 1;
            rect.left = 0;
            rect.right = ChatViewUtilities.getScreenHeight();
            rect.bottom = rect.top + (ChatViewUtilities.getScreenHeight() - BaseLayout.getDp15() * 2);
            setAnimType(BlurMenuDialog.AnimType.NORMAL);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Available width minus both margins becomes the square's side. For example, 1080 wide
            // with a 45 margin gives a 990 by 990 avatar and a view measured 1080 by 990.
            int size = getMeasureSize(widthMeasureSpec) - BaseLayout.getDp15() * 2;
            // square avatar
            avatarView.measure(BaseLayout.makeExactSpec(size), BaseLayout.makeExactSpec(size));

            setMeasuredDimension(getMeasureSize(widthMeasureSpec), size);
        }

        /**
         * The horizontal inset matches the margin subtracted in onMeasure, so in the 1080 example
         * the avatar spans x 45 to 1035.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // avatar layout
            avatarView.layout(BaseLayout.getDp15(),
                    0, BaseLayout.getDp15() + avatarView.getMeasuredWidth(), avatarView.getMeasuredHeight()
            );
        }
    }
}
