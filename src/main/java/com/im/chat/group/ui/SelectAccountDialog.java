/*
 * Shows a bottom account chooser built entirely in code: a rounded white card with a title and a
 * RecyclerView of accounts, with one tick marking the selected row. It works as one step of a
 * GroupJoinByLinkDialog picker. Tapping a row hands that account to the picker through
 * updateUserInfo, closes this dialog and shows the picker again. The accountSelected flag, set on
 * a row tap, tells the dismiss listener whether it still has to reshow the picker, so the picker
 * comes back once whichever way this dialog closes.
 */
package com.im.chat.group.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.common.view.tintview.TintImageView;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;
import com.im.user.uinfo.UserAccountManager;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectAccountDialog extends Dialog {

    private static final String TAG = "t";
    private final long groupId;
    private final long currentUserId;
    private int selectedIndex;
    /**
     * The dialog to return to on every close; it also receives the chosen account.
     */
    private GroupJoinByLinkDialog picker;
    /**
     * Built once in setupLayout; row positions and selectedIndex index into it.
     */
    private List<UserInfo> accounts = new ArrayList<>();
    /**
     * Stays false unless a row is tapped; read by the dismiss listener.
     */
    private boolean accountSelected;

    public SelectAccountDialog(@NonNull Context context, long groupId, @NonNull GroupJoinByLinkDialog groupJoinByLinkDialog) {
        super(context);
        currentUserId = CurrentUser.getUserId();
        picker = groupJoinByLinkDialog;
        this.groupId = groupId;
        setupLayout(context);
    }

    private void setupLayout(Context context) {
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing without a choice, such as by back press or a tap outside, reshows the
                // picker. After a row tap, the click handler has already shown it.
                if (!accountSelected) {
                    picker.show();
                }
            }
        });
        List<UserInfo> accountList = UserAccountManager.getInstance().getAccounts();
        // Position 0 always holds the cached user info from UserAccountManager2. The loop then
        // appends each account from UserAccountManager except the one whose id equals
        // currentUserId.
        accounts.add(UserAccountManager2.getInstance().getCachedUserInfo());
        for (UserInfo userInfo : accountList) {
            if (userInfo.getUserId() == currentUserId) {
                continue;
            }
            accounts.add(userInfo);
        }
        LinearLayout llRoot = new LinearLayout(context);
        llRoot.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // The root carries the white background with dp_16 rounded corners. The window background
        // is made transparent below so those corners show.
        gradientDrawable.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.dp_16));
        gradientDrawable.setColor(context.getResources().getColor(R.color.white));
        llRoot.setBackground(gradientDrawable);

        TextView textView = new TextView(context);
        textView.setText(R.string.select_account);
        textView.setAllCaps(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.sp_14));
        textView.setTextColor(context.getResources().getColor(R.color.prompt_text));
        ViewGroup.MarginLayoutParams textParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = textParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_8);
        textParams.leftMargin = textParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_16);
        llRoot.addView(textView, textParams);

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        AccountAdapter accountAdapter = new AccountAdapter();
        recyclerView.setAdapter(accountAdapter);
        llRoot.addView(recyclerView, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(llRoot);
        // The window sits at the bottom, lifted by a vertical margin of 0.01 of the screen height,
        // and is dp_8 narrower than the display on each side. For a 1080 px wide display where
        // dp_8 is 24 px, the width is 1032 px.
        getWindow().getAttributes().verticalMargin = 0.01f;
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(getContext().getResources().getDisplayMetrics().widthPixels - context.getResources().getDimensionPixelSize(R.dimen.dp_8) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(R.color.transparent);

        // Marks the first account whose user id equals groupId. If none matches, selectedIndex
        // keeps its default 0, so the first row is ticked.
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).getUserId() == groupId) {
                selectedIndex = i;
                // Rebinds the rows so the tick reflects the matched index.
                accountAdapter.notifyDataSetChanged();
                break;
            }
        }
    }



    public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountViewHolder> {

        /**
         * On API 23 and later, which setLayerGravity needs, rows other than the last get a
         * LayerDrawable whose only layer is a gray strip dp_1 high pinned to the bottom, acting as
         * a divider. The last row, and every row on older APIs, get a plain white background. With
         * three accounts, rows 0 and 1 get the divider and row 2 does not.
         */
        private Drawable createItemBackground(int position) {
            if (position != accounts.size() - 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(getContext().getResources().getColor(R.color.back_gray_normal));
                gradientDrawable.setSize(100, getContext().getResources().getDimensionPixelSize(R.dimen.dp_1));

                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {gradientDrawable});
                layerDrawable.setLayerGravity(0, Gravity.BOTTOM);
                return layerDrawable;
            }
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(getContext().getResources().getColor(R.color.white));
            return gradientDrawable;
        }

        @Override
        public void onBindViewHolder(@NonNull AccountViewHolder holder, int position) {
            UserInfo userInfo = accounts.get(position);
            holder.itemView.setBackground(createItemBackground(position));



            holder.avatar.loadLoginAvatar(false, userInfo);
            holder.nameView.setText(userInfo.getNick());

            // INVISIBLE rather than GONE keeps the tick's space, so the name in every row has the
            // same width.
            holder.selectIcon.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public int getItemCount() {
            return accounts.size();
        }

        @NonNull
        @Override
        public AccountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are built in code, and each child gets an id so AccountViewHolder can find it
            // with findViewById.
            Resources resources = parent.getContext().getResources();
            LinearLayout llRoot = new LinearLayout(parent.getContext());
            llRoot.setOrientation(LinearLayout.HORIZONTAL);
            llRoot.setGravity(Gravity.CENTER_VERTICAL);
            ViewGroup.MarginLayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = resources.getDimensionPixelSize(R.dimen.dp_16);
            llRoot.setPadding(0, resources.getDimensionPixelSize(R.dimen.dp_12), 0, resources.getDimensionPixelSize(R.dimen.dp_16));
            llRoot.setLayoutParams(layoutParams);

            HeadImageView headImageView = new HeadImageView(parent.getContext());
            headImageView.setImageResource(R.drawable.im_avatar_default);
            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.dp_32), resources.getDimensionPixelSize(R.dimen.dp_32));
            headImageView.setLayoutParams(imageLayoutParams);
            headImageView.setId(R.id.hiv_user);
            llRoot.addView(headImageView);

            EmojiAppCompatTextView textView = new EmojiAppCompatTextView(parent.getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp_16));
            textView.setTextColor(resources.getColor(R.color.title_font_main));
            textView.setId(com.zenlenix.R.id.tv_name);
            // Zero width with weight 1 lets the name take all the space between avatar and tick,
            // which pushes the tick to the right end.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = params.rightMargin = resources.getDimensionPixelSize(R.dimen.dp_16);
            params.weight = 1;
            textView.setLayoutParams(params);
            llRoot.addView(textView);

            TintImageView selectImageView = new TintImageView(parent.getContext());
            selectImageView.setId(R.id.select_iv);
            selectImageView.setImageResource(R.drawable.language_selected);
            LinearLayout.LayoutParams selectImageParams = new LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.dp_16), resources.getDimensionPixelSize(R.dimen.dp_16));
            selectImageParams.rightMargin = resources.getDimensionPixelSize(R.dimen.dp_16);
            selectImageView.setLayoutParams(selectImageParams);
            llRoot.addView(selectImageView);


            AccountViewHolder viewHolder = new AccountViewHolder(llRoot);
            return viewHolder;
        }

        class AccountViewHolder extends RecyclerView.ViewHolder {

            private HeadImageView avatar;
            private ImageView selectIcon;
            private TextView nameView;

            public AccountViewHolder(@NonNull View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.hiv_user);
                selectIcon = itemView.findViewById(R.id.select_iv);
                nameView = itemView.findViewById(com.zenlenix.R.id.tv_name);
                itemView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        // The tapped position becomes the selection, and its account is passed to
                        // the picker. accountSelected is set before dismiss so the dismiss
                        // listener does not show the picker a second time.
                        selectedIndex = getBindingAdapterPosition();
                        UserInfo userInfo = accounts.get(selectedIndex);
                        picker.updateUserInfo(userInfo);
                        accountSelected = true;
                        dismiss();
                        picker.show();
                    }
                });
            }
        }
    }
}
