/*
 * Builds and shows a bottom-sheet action menu for one chat message and routes each chosen action
 * to a SwipeMenuListener. showMenu walks the fixed menuLabels array by index: 0 copy link, 1 show
 * message, 2 forward, 3 delete, 4 multiple selection, 5 cancel. It hides rows according to its
 * flags and finally forces the sheet fully open. menuEnabled is read only while rows are built, so
 * setMenuEnabled must be called before showMenu. When it is false, the copy and forward rows are
 * greyed with a restricted suffix and get no click handler. Delete dismisses this menu and opens a
 * DeleteMessageDialog whose choice reaches the listener.
 */
package com.im.chat.chathistorycontent.swipeItem;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.im.R;
import com.im.common.dialog.BottomDialog;
import com.im.main.MyApplication;

/**
 * Uses the context and dialog fields inherited from BaseActionDialog.
 */
public class MessageSwipeMenu extends BaseActionDialog {

    public static final int MODE_TEXT = 1;

    public static final int MODE_MEDIA = 2;

    /**
     * Labels are resolved once, when the instance is created. showMenu attaches handlers by array
     * position, so reordering these entries changes which action each row fires.
     */
    private String[] menuLabels = {
            MyApplication.getInstance4().getBaseContext().getResources().getString(R.string.media_copy_link),
            MyApplication.getInstance4().getBaseContext().getResources().getString(R.string.media_show_message),
            MyApplication.getInstance4().getBaseContext().getResources().getString(R.string.media_forward),
            MyApplication.getInstance4().getBaseContext().getResources().getString(R.string.media_delete),
            MyApplication.getInstance4().getBaseContext().getResources().getString(R.string.multiple_selection),
            MyApplication.getInstance4().getBaseContext().getResources().getString(R.string.cancel)
    };

    private SwipeMenuListener listener;
    private String text;

    /**
     * Defaults to enabled. Changing it affects only menus built afterwards, not one already on
     * screen.
     */
    private boolean menuEnabled = true;

    public MessageSwipeMenu(Context context, SwipeMenuListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Menu rows are plain TextViews given the base class's button style in the main title colour.
     */
    private View createTitleView(String text) {
        TextView tv = new TextView(context);
        styleButton(tv, text, R.color.title_font_main);
        return tv;
    }

    /**
     * The hint shows the message text in at most two lines, ellipsized at the end, with a bottom
     * margin separating it from the copy row.
     */
    private View createHintView(String text) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_14));
        tv.setTextColor(ContextCompat.getColor(context, R.color.prompt_text));
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        tv.setMaxLines(2);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        int m16 = context.getResources().getDimensionPixelOffset(R.dimen.dp_16);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, m16);
        tv.setLayoutParams(lp);
        return tv;
    }

    /**
     * Unlike the other row handlers, this one leaves the dialog open after notifying the listener.
     */
    private void onCopyClick(View view) {
        if (listener != null) {
            listener.onCopyLink();
        }
    }

    public void setMenuEnabled(boolean enabled) {
        this.menuEnabled = enabled;
    }

    /**
     * hideForward or isForwardBlocked hides forward, showDelete and showMultiSelect control their
     * rows, and showDeleteForSelf and showDeleteForAll are only passed on to the delete dialog.
     * Hidden rows are set to GONE but stay in the layout with their listeners.
     */
    public void showMenu(int mode, String text, boolean showDeleteForSelf, boolean hideForward, boolean isForwardBlocked, boolean showDeleteForAll, boolean showMultiSelect, boolean showDelete) {
        this.text = text;

        // Every call creates a new BottomDialog and replaces the reference in the inherited dialog
        // field.
        dialog = new BottomDialog(context);

        NestedScrollView scrollView = new NestedScrollView(context);
        LinearLayout menuLayout = new LinearLayout(context);
        menuLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;

        for (int i = 0; i < menuLabels.length; i++) {
            // Index 0 is added only in MODE_TEXT. MODE_MEDIA, or any other mode, produces neither
            // the hint nor the copy row.
            if (i == 0) {
                if (mode == MODE_TEXT) {
                    if (!TextUtils.isEmpty(text)) {
                        menuLayout.addView(createHintView(text));
                    }
                    View tv = createTitleView(menuLabels[i]);
                    // createTitleView always returns a TextView, so only menuEnabled decides
                    // whether the row is restyled with the restricted suffix and muted colour.
                    if (tv instanceof TextView && !menuEnabled) {
                        TextView t = (TextView) tv;
                        styleButton(t, t.getText() + context.getString(R.string.msg_menu_restricted), R.color.color_66333333_66ffffff);
                    }
                    if (menuEnabled) {
                        tv.setOnClickListener(MessageSwipeMenu.this::onCopyClick);
                    }
                    menuLayout.addView(tv, buttonParams);
                }
            } else {
                // The divider goes just before the last label, separating cancel from the action
                // rows.
                if (i == menuLabels.length - 1) {
                    menuLayout.addView(createDivider());
                }
                View tv = createTitleView(menuLabels[i]);
                menuLayout.addView(tv, buttonParams);

                if (i == 1) {
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With a null listener the click does nothing, not even dismissing the
                            // sheet.
                            if (listener != null) {
                                listener.onShowMessage();
                                dismissDialog();
                            }
                        }
                    });
                } else if (i == 2) {
                    if (hideForward || isForwardBlocked) {
                        tv.setVisibility(View.GONE);
                    }
                    // A disabled forward row is restyled and left without a click handler. This
                    // styling is applied even when the row was hidden above.
                    if (tv instanceof TextView && !menuEnabled) {
                        TextView t = (TextView) tv;
                        styleButton(t, t.getText() + context.getString(R.string.msg_menu_restricted), R.color.color_66333333_66ffffff);
                    } else {
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onForward();
                                    dismissDialog();
                                }
                            }
                        });
                    }
                } else if (i == 3) {
                    if (!showDelete) {
                        tv.setVisibility(View.GONE);
                    }
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                // The menu is dismissed before the delete dialog opens. onDelete
                                // runs later, only when a choice is made there, carrying its
                                // deleteForAll flag.
                                dismissDialog();

                                DeleteMessageDialog deleteDialog = new DeleteMessageDialog(context);
                                deleteDialog.showDeleteOptions(new DeleteMessageDialog.DeleteListener() {
                                    @Override
                                    public void onChoice(boolean deleteForAll) {
                                        listener.onDelete(deleteForAll);
                                    }
                                }, showDeleteForSelf, showDeleteForAll);
                            }
                        }
                    });
                } else if (i == 4) {
                    if (!showMultiSelect) {
                        tv.setVisibility(View.GONE);
                    }
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onMultiSelect();
                                dismissDialog();
                            }
                        }
                    });
                } else if (i == 5) {
                    // Cancel only dismisses, so it works even when no listener was given.
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissDialog();
                        }
                    });
                }
            }
        }

        int padding = context.getResources().getDimensionPixelOffset(R.dimen.dp_8);
        menuLayout.setPadding(0, padding, 0, padding);

        scrollView.addView(menuLayout);
        dialog.setContentView(scrollView);
        dialog.show();

        // This must run after show(), once the scroll view has been placed in the sheet container.
        // Expanding fully keeps a long menu from opening half-collapsed.
        BottomSheetBehavior.from((View) scrollView.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
    }

}
