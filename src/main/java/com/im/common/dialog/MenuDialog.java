/*
 * Builds a dimmed, full-width dialog with a transparent background entirely in code. It stacks an
 * optional rounded header card (icon, one-line title and subtitle) above an optional rounded menu
 * from AnchorListMenu. The layout is built in the constructor, so both parts exist before show.
 * update() later adds, refreshes in place or removes each part, using the generated view ids saved
 * in createHeader to reach the header's children. A tap on the root's empty area dismisses the
 * dialog; the header consumes its own touches, so taps on it never reach that listener.
 */
package com.im.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.util.ScreenUtils;
import com.im.common.view.AnchorListMenu;
import com.im.common.view.AnchorListMenu.MenuItem2;
import com.im.common.view.EmojiAppCompatTextView;

import java.util.List;

public class MenuDialog extends Dialog {
    private final String tag = MenuDialog.class.getSimpleName();
    private AnchorListMenu menuView;
    private ViewGroup root;
    private Header header;
    private ViewGroup headerView;
    private List<MenuItem2> menuItems;

    /**
     * These ids are generated at runtime in createHeader and are used by update to find the
     * header's children.
     */
    @IdRes
    private int headerIconId;
    @IdRes
    private int headerTitleId;
    @IdRes
    private int headerSubtitleId;

    public MenuDialog(@NonNull Context context, @NonNull Header header, @NonNull List<MenuItem2> menuItems) {
        super(context);
        this.header = header;
        this.menuItems = menuItems;
        setupLayout(context);
    }

    private void setupLayout(Context context) {
        LinearLayout root = new LinearLayout(context);
        // Only horizontal padding (8dp on each side) is applied to the root.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.dp_8);
        root.setPadding(padding, 0, padding, 0);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (header != null) {
            // header
            headerView = createHeader(context, header);
            root.addView(headerView);
        }

        // A null or empty list builds no menu here.
        if (menuItems != null && !menuItems.isEmpty()) {
            // menu
            menuView = createMenu(context, menuItems);
            root.addView(menuView.getView());
        }


        this.root = root;


        // The window is set up after the content view, so the root fills the full display width,
        // the rest of the screen is dimmed to 0.7 and the corners show through the transparent
        // background.
        setContentView(this.root);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(ScreenUtils.getDisplayWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setDimAmount(0.7f);
        getWindow().setBackgroundDrawableResource(R.color.transparent);


        // The root is clickable, so taps on its padding or any area not covered by the header or
        // menu dismiss the dialog, with debouncing.
        this.root.setClickable(true);
        this.root.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The menu gets a fixed 250dp width and a rounded 8dp background. This edits the view's
     * existing layout params, so AnchorListMenu's view must already have them.
     */
    private AnchorListMenu createMenu(Context context, List<MenuItem2> menuItems) {
        AnchorListMenu menu = new AnchorListMenu(context, menuItems, R.color.dialog_item_menu_bg_separator);
        View view = menu.getView();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = context.getResources().getDimensionPixelSize(R.dimen.dp_250);
        GradientDrawable menuBg = new GradientDrawable();
        menuBg.setShape(GradientDrawable.RECTANGLE);
        menuBg.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.dp_8));
        menuBg.setColor(context.getResources().getColor(R.color.dialog_item_menu_bg));
        view.setBackground(menuBg);
        view.setLayoutParams(params);

        return menu;
    }

    /**
     * Besides building the view, this makes the dialog cancelable.
     */
    private ViewGroup createHeader(Context context, Header header) {
        Resources resources = context.getResources();

        int margin = resources.getDimensionPixelSize(R.dimen.dp_16);
        // 外层容器
        ConstraintLayout headerView = new ConstraintLayout(context);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = resources.getDimensionPixelSize(R.dimen.dp_8);
        headerView.setLayoutParams(params);
        setCancelable(true);

        GradientDrawable headerRoundBg = new GradientDrawable();
        headerRoundBg.setShape(GradientDrawable.RECTANGLE);
        headerRoundBg.setCornerRadius(resources.getDimensionPixelSize(R.dimen.dp_16));
        headerRoundBg.setColor(context.getResources().getColor(R.color.white));
        headerView.setBackground(headerRoundBg);
        int padding = resources.getDimensionPixelSize(R.dimen.dp_12);
        int hPadding = resources.getDimensionPixelSize(R.dimen.dp_8);
        headerView.setPadding(hPadding, padding, hPadding, padding);


        // 图标
        View icon = new View(context);
        // Generated ids let the ConstraintSet refer to each child, and they are stored for update.
        icon.setId(View.generateViewId());
        headerIconId = icon.getId();
        icon.setBackground(header.getIcon());
        int size = resources.getDimensionPixelSize(R.dimen.dp_32);
        ConstraintLayout.LayoutParams iconParams = new ConstraintLayout.LayoutParams(size, size);
        icon.setLayoutParams(iconParams);
        headerView.addView(icon);


        // 主标题
        EmojiAppCompatTextView title = new EmojiAppCompatTextView(context);
        title.setId(View.generateViewId());
        headerTitleId = title.getId();
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp_16));
        title.setTextColor(resources.getColor(R.color.title_font_main));
        title.setText(header.getTitle());
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        // MATCH_CONSTRAINT lets the title fill the space from 16dp right of the icon to the right
        // edge, and long titles are cut with an ellipsis.
        ConstraintLayout.LayoutParams titleParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT);
        title.setLayoutParams(titleParams);
        headerView.addView(title);


        // 副标题
        TextView subtitle = new TextView(context);
        subtitle.setId(View.generateViewId());
        headerSubtitleId = subtitle.getId();
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp_14));
        subtitle.setTextColor(resources.getColor(R.color.prompt_text));
        subtitle.setText(header.getSubtitle());
        ConstraintLayout.LayoutParams subParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subtitle.setLayoutParams(subParams);
        headerView.addView(subtitle);


        // clone copies the children's current params before the connections are added.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(headerView);

        // 图标约束
        constraintSet.connect(icon.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP);
        constraintSet.connect(icon.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
        constraintSet.connect(icon.getId(), ConstraintSet.LEFT, 0, ConstraintSet.LEFT);

        // 标题约束
        constraintSet.connect(title.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP);
        constraintSet.connect(title.getId(), ConstraintSet.LEFT, icon.getId(), ConstraintSet.RIGHT, margin);
        constraintSet.connect(title.getId(), ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT);

        // 副标题约束
        constraintSet.connect(subtitle.getId(), ConstraintSet.TOP, title.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(subtitle.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
        constraintSet.connect(subtitle.getId(), ConstraintSet.LEFT, title.getId(), ConstraintSet.LEFT);
        constraintSet.connect(subtitle.getId(), ConstraintSet.RIGHT, title.getId(), ConstraintSet.RIGHT);

        constraintSet.applyTo(headerView);
        headerView.setClickable(true);
        // Returning true consumes every touch on the header, so taps on it never reach the root's
        // dismiss listener.
        headerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        return headerView;
    }

    /**
     * A null argument removes that part, and a non-null one creates it or updates it in place. A
     * part created here is appended to the end of the root, so a re-created header ends up below
     * an existing menu.
     */
    public void update(Header header, List<MenuItem2> menuItems) {
        if (header == null) {
            if (headerView != null) {
                root.removeView(headerView);
                headerView = null;
            }
        } else {
            if (headerView == null) {
                // header
                headerView = createHeader(getContext(), header);
                root.addView(headerView);
            } else {
                // The header views are reused, and only the icon, title and subtitle change.
                headerView.findViewById(headerIconId).setBackground(header.getIcon());
                ((TextView)headerView.findViewById(headerTitleId)).setText(header.getTitle());
                ((TextView)headerView.findViewById(headerSubtitleId)).setText(header.getSubtitle());
            }
        }

        // Unlike the constructor, a non-null but empty list still creates or keeps a menu.
        if (menuItems == null) {
            if (menuView != null) {
                root.removeView(menuView.getView());
                menuView = null;
            }
        } else {
            if (menuView == null) {
                // menu
                menuView = createMenu(getContext(), menuItems);
                root.addView(menuView.getView());
            } else {
                menuView.setItems(menuItems);
            }
        }
    }

    /**
     * Does nothing when the dialog has no menu.
     */
    public void setMenuBackground(@NonNull Drawable background) {
        if (menuView != null) {
            menuView.getView().setBackground(background);
        }
    }



    /**
     * Holds the header content; its values are read when the header is built or updated.
     */
    public static class Header {
        private Drawable icon;
        private String title;
        private String subtitle;

        public Header(Drawable icon, String title, String subtitle) {
            this.icon = icon;
            this.title = title;
            this.subtitle = subtitle;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }
    }
}
