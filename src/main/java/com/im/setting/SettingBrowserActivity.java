/*
 * Shows the installed browsers from BrowserRepository as a list and lets the user pick the one
 * that links open in, with a divider between rows. BrowserAdapter marks the row equal to the
 * browser setting's selected browser and remembers its position in selectedPosition while binding.
 * The click handler compares the tapped row with that remembered row, stores the new choice
 * through SettingManager, and redraws only the two affected rows, or reloads the whole list when
 * the selection is refused. Any accepted click sets RESULT_OK for the caller.
 */
package com.im.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.widget.adapter.BaseQuickAdapter;
import com.im.common.widget.adapter.BaseViewHolder;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.im.setting.browser.BrowserInfo;
import com.im.setting.browser.BrowserRepository;
import com.im.setting.manager.SettingManager;

import java.util.List;

public class SettingBrowserActivity extends BaseUI {

    /**
     * Read once when the activity is constructed, so the adapter and the click handler both use
     * the same account's SettingManager.
     */
    private final long accountId9 = CurrentUser.getUserId();

    /**
     * Started for a result because the activity calls setResult(RESULT_OK) only after a click on a
     * browser other than the selected one; otherwise the caller gets the default result.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SettingBrowserActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_browser);
        TitleBarBuilder titleBarBuilder = new DefaultTitleBarBuilder();
        titleBarBuilder.titleRes = R.string.link_open_in;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, titleBarBuilder);
        RecyclerView webBrowserRecyclerView = findViewById(R.id.webBrowserRecyclerView);
        // Without an item animator, notifyItemChanged on the old and new rows redraws them in
        // place without the default change cross-fade.
        webBrowserRecyclerView.setItemAnimator(null);
        webBrowserRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        List<BrowserInfo> browsers = BrowserRepository.getBrowsers();
        BrowserAdapter browserAdapter = new BrowserAdapter(browsers, SettingManager.getInstance(accountId9));
        browserAdapter.setOnItemClickListener((adapter, view, position) -> onBrowserItemClick(browserAdapter, adapter, view, position));
        webBrowserRecyclerView.setAdapter(browserAdapter);
        // Draws a 1 px line along the top edge of each visible row except adapter position 0,
        // indented from the left by dividerInset, so lines sit only between rows.
        webBrowserRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            final int dividerInset = getResources().getDimensionPixelSize(R.dimen.dp_16);

            {
                paint.setColor(getResources().getColor(R.color.color_4dcccccc_4dffffff));
                paint.setStrokeWidth(1);
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    if (parent.getChildAdapterPosition(child) == 0) {
                        continue;
                    }
                    c.drawLine(child.getLeft() + dividerInset, child.getTop(), child.getRight(), child.getTop(), paint);
                }
            }
        });
    }

    /**
     * selectedPosition is whatever row convert last bound as selected, so the click is ignored
     * when the tapped item is null or equal to that row's item.
     */
    private void onBrowserItemClick(BrowserAdapter browserAdapter, @NonNull BaseQuickAdapter helper, View itemView, int position) {
        BrowserInfo item = browserAdapter.getItem(position);
        BrowserInfo selectedItem = browserAdapter.getItem(browserAdapter.selectedPosition);
        if (item == null || item.equals(selectedItem)) {
            return;
        }
        SettingManager settingManager = SettingManager.getInstance(accountId9);
        // When selectBrowser accepts the item, redrawing the old row clears its check mark and
        // redrawing the tapped row lets convert set the mark and update selectedPosition. When it
        // refuses, the setting is reset and the list is reloaded from the repository.
        if (settingManager.getBrowserSetting().selectBrowser(item)) {
            browserAdapter.notifyItemChanged(browserAdapter.selectedPosition);
            browserAdapter.notifyItemChanged(position);
        } else {
            settingManager.getBrowserSetting().resetBrowser();
            browserAdapter.setNewData(BrowserRepository.getBrowsers());
        }
        setResult(Activity.RESULT_OK);
    }

    private static class BrowserAdapter extends BaseQuickAdapter<BrowserInfo, BaseViewHolder> {

        private final int iconPadding = MyApplication.getInstance4().getResources().getDimensionPixelSize(R.dimen.dp_4);
        private final SettingManager settingManager;
        /**
         * Stays 0 until a selected row is bound, so with no matching browser a click is compared
         * against the first item.
         */
        private int selectedPosition;

        public BrowserAdapter(@Nullable List<BrowserInfo> data, SettingManager settingManager) {
            super(R.layout.item_setting_browser, data);
            this.settingManager = settingManager;
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, @NonNull BrowserInfo item) {
            helper.setText(R.id.browserName, item.getName());
            ImageView browserIcon = helper.getView(R.id.browserIcon);
            // Rows are recycled, so each branch sets background, padding and tint explicitly; a
            // real app icon clears all three, while the default icon gets a tinted vector on a
            // background with iconPadding on every side.
            if (item.getIcon() != null) {
                browserIcon.setImageDrawable(item.getIcon());
                browserIcon.setBackground(null);
                browserIcon.setPadding(0, 0, 0, 0);
                browserIcon.setImageTintList(null);
            } else {
                browserIcon.setImageTintList(ColorStateList.valueOf(browserIcon.getResources().getColor(R.color.tint_browser_icon)));
                browserIcon.setImageResource(R.drawable.svg_setting_browser_default);
                browserIcon.setBackgroundResource(R.drawable.bg_setting_browser_icon);
                browserIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            }
            // Selection is recomputed from the setting on every bind rather than stored per item,
            // which is why notifyItemChanged alone is enough to move the check mark.
            boolean selected = settingManager.getBrowserSetting().getSelectedBrowser().equals(item);
            if (selected) {
                selectedPosition = helper.getAbsoluteAdapterPosition();
            }
            helper.getView(R.id.browserSelected).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }

    }



}
