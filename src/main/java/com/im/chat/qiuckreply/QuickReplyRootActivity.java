/*
 * Shows quick-reply keywords as one swipeable page per category, with a tab strip above the pager,
 * a search entry, an add-keyword action and a toolbar toggle for edit mode. Categories come from
 * QuickReplyMan through an initial query and through a listener registered in onCreate and removed
 * in onDestroy. Both paths end in populateCategories, which rebuilds every page on the main
 * thread. The categories list and the adapter's view map share one order, so a pager index maps to
 * a category. The tab layout owns edit mode, and that mode is copied into each keyword page and
 * into the pager's and window's swipe settings.
 */
package com.im.chat.qiuckreply;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.database.RowQRCategory;
import com.zenlenix.database.RowQRKeyword;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.KeyboardUtils;
import com.im.R;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.qiuckreply.customui.CategoryListDialog;
import com.im.chat.qiuckreply.customui.KeywordEditDialog;
import com.im.chat.qiuckreply.customui.QRKeywordListView;
import com.im.chat.qiuckreply.customui.QRTabLayout;
import com.im.chat.qiuckreply.customui.QRViewPager;
import com.im.chat.qiuckreply.engine.QRTargetDialogInfo;
import com.im.chat.qiuckreply.engine.QuickReplyMan;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.util.ViewUtils;
import com.im.common.view.tintview.TintTextView;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.manager.SettingManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class QuickReplyRootActivity extends BaseUI {
    /**
     * Number of pages kept attached on each side of the current one, so nearby category lists are
     * not rebuilt while swiping.
     */
    private static final int PAGE_LIMIT = 5;
    @BindView(R.id.qr_search_edit)
     TextView mSearchView;
    @BindView(R.id.qr_viewpager)
    QRViewPager mViewPager;
    @BindView(R.id.qr_add_keyword_view)
    TintTextView mAddKeywordView;
    @BindView(R.id.qr_tablayout)
    QRTabLayout mTabLayout;
    @BindView(R.id.qr_category_edit_icon)
    ImageView mCategoryEditIcon;


    /**
     * Categories in page order: pager index i shows the list for categories.get(i). The whole list
     * is replaced, never edited here.
     */
    private List<RowQRCategory> categories = new ArrayList<>();
    private KeywordPagerAdapter adapter;
    /**
     * Dialog the chosen reply targets; read from the launching intent and handed to each keyword
     * page and to the search screen.
     */
    private QRTargetDialogInfo targetDialogInfo;
    /**
     * Kept so the same instance can be unregistered in onDestroy.
     */
    private QuickReplyMan.CategoryListener keywordListener;

    /**
     * Launches the screen; the extra key must match the one readIntent reads back.
     */
    public static void start(Context context,QRTargetDialogInfo targetDialogInfo) {
        Intent intent = new Intent();
        intent.setClass(context, QuickReplyRootActivity.class);
        intent.putExtra("extra_target_dialog_info", targetDialogInfo);
        context.startActivity(intent);
    }

    /**
     * Rebuilds all pages from the given list on the main thread, so callbacks from any thread may
     * call it. A null list becomes empty and leaves zero pages. New pages take the tab layout's
     * current edit mode, so a reload during editing keeps them in edit mode.
     */
    private void populateCategories(List<RowQRCategory> category) {
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                // Assigned in the same runnable as the adapter's map, so instantiateItem sees the
                // two in step.
                categories = category == null ? new ArrayList<>() : category;
                LinkedHashMap<String, QRKeywordListView> kws = new LinkedHashMap<>();
                QRKeywordListView keywordView;
                for (RowQRCategory i : categories) {
                    keywordView = new QRKeywordListView(mViewPager.getContext());
                    keywordView.setTargetDialogInfo(targetDialogInfo);
                    keywordView.setEditMode(mTabLayout.isEditMode());
                    keywordView.setCategoryId(i.getCategoryId());
                    // Keyed by category id in insertion order. If two categories share an id, the
                    // later view replaces the earlier one, and the adapter then reports fewer
                    // pages than categories holds.
                    kws.put(i.categoryId, keywordView);
                }
                // setKeywordViews calls notifyDataSetChanged, and POSITION_NONE from
                // getItemPosition makes the pager drop every old page and instantiate the new
                // views.
                adapter.setKeywordViews(kws);
                // The tab layout gets the list as passed, which may be null, while categories
                // holds the empty-list substitute.
                mTabLayout.setData(category);
            }
        });
    }


    /**
     * Requires at least one category, because the pager's current index is used directly as an
     * index into categories.
     */
    private String getCurrentCategoryId() {
        return categories.get(mViewPager.getCurrentItem()).getCategoryId();
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            targetDialogInfo = (QRTargetDialogInfo) intent.getSerializableExtra("extra_target_dialog_info");
        }
    }

    /**
     * Queries the categories once, then listens for later changes; either path ends in
     * populateCategories.
     */
    private void registerKeywordListener() {
        reloadCategories();
        keywordListener = new QuickReplyMan.CategoryListener() {
            @Override
            public void onCategorySaved(RowQRCategory category) {
                // A null saved category triggers no reload.
                if (category != null)
                    reloadCategories();
            }

            @Override
            public void onCategoryDeleted(RowQRCategory category) {
                reloadCategories();
            }

            @Override
            public void onCategoriesChanged(List<RowQRCategory> categories) {
                // The pushed list is stored directly and the pages are rebuilt from it.
                QuickReplyRootActivity.this.categories = categories;
                populateCategories(QuickReplyRootActivity.this.categories);
            }
        };
        QuickReplyMan.getInstance(accountId).addCategoryListener(keywordListener);
    }

    /**
     * Uses the bound views, so it runs after ButterKnife.bind. It also creates the adapter that
     * populateCategories writes into, so it must run before the first reload.
     */
    private void initViews() {

        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
        TextView tv = (TextView) getToolbar().findViewById(R.id.tv_toolbar_title);
        ViewUtils.setFakeBold(tv);
        tv.setText(R.string.chat_quick_reply_select);
        // The right toolbar text is the Edit/Done toggle, and toggleEditMode rewrites its label.
        TintTextView updateView = (TintTextView) getToolbar().findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        updateView.setPadding(updateView.getPaddingLeft(), 0, BaseLayout.getDp10(), 0);
        updateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp_17));
        updateView.setText(R.string.common_edit);
        updateView.setOnClickListener(new DebouncedClickListener<Object>() {
            @Override
            protected void onSafeClick(View view) {
                toggleEditMode();
            }
        });

        // In dark mode the category edit icon is tinted white.
        if(SettingManager.getInstance(accountId).isDarkMode(getResources()))
            mCategoryEditIcon.setColorFilter(Color.WHITE);

        // Quantity 1 selects the singular form of the add-keyword label.
        mAddKeywordView.setText(getResources().getQuantityString(R.plurals.quick_reply_add_keywords, 1));
        mAddKeywordView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The new keyword goes under the category of the page shown now.
                new KeywordEditDialog(mAddKeywordView.getContext(),
                        getCurrentCategoryId(),
                        new KeywordEditDialog.KeywordListener() {
                            @Override
                            public void onKeywordSaved(final RowQRKeyword keyword) {
                            }
                        }).show();
            }
        });
        AppearanceHelper.setTextScale(mAddKeywordView, 1f);

        mCategoryEditIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                showCategoryEditDialog();
            }
        });
        adapter = new KeywordPagerAdapter();
        mViewPager.setAdapter(adapter);
        mViewPager.setOffscreenPageLimit(PAGE_LIMIT);
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        mTabLayout.setViewPager(mViewPager);
        mTabLayout.setTabListener(new QRTabLayout.TabListener() {
            @Override
            public void onMoveComplete() {
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onEditModeChanged(boolean enable) {

                // While editing, both pager scrolling and the activity's swipe gesture are off;
                // both come back when editing ends.
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        mViewPager.setScrollable(!enable);
                        setSwipeable(!enable);
                    }
                });
            }

        });
        mSearchView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Search receives the same target dialog info.
                QuickReplySearchActivity.start(QuickReplyRootActivity.this,targetDialogInfo);
            }
        });
    }


    private void showCategoryEditDialog() {

        new CategoryListDialog(QuickReplyRootActivity.this,
                true, null,
                new CategoryListDialog.CategoryPickListener() {
                    @Override
                    public void onPicked(RowQRCategory category) {
                    }
                }).show();
    }

    /**
     * Fetches categories asynchronously; a failed query leaves the current pages unchanged.
     */
    private void reloadCategories() {
        QuickReplyMan.getInstance(CurrentUser.getUserId()).
                queryCategories(new QuickReplyMan.ListCallback<RowQRCategory>() {
                    @Override
                    public void onFailed() {

                    }

                    @Override
                    public void onSuccess(List<RowQRCategory> categories) {
                        populateCategories(categories);
                    }
                });
    }

    /**
     * Applies the mode to each category that has a view in the adapter's map; categories without
     * one are skipped.
     */
    private void setEditMode(boolean enable) {
        for (RowQRCategory category : categories) {
            QRKeywordListView view = adapter.getKeywordView(category.getCategoryId());
            if (null != view)
                view.setEditMode(enable);
        }
    }

    /**
     * Flips the mode read from the tab layout. Entering edit mode sets the label to Done and shows
     * the category edit icon; leaving it reverts both. The tab layout is updated before the pages,
     * and it is also the source populateCategories reads for new pages.
     */
    private void toggleEditMode() {
        final boolean enable = !mTabLayout.isEditMode();
        ((TintTextView) getToolbar().findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview)).setText(enable ? R.string.done : R.string.common_edit);
        mCategoryEditIcon.setVisibility(enable ? View.VISIBLE : View.GONE);

        mTabLayout.setEditMode(enable);
        setEditMode(enable);
    }

    @Override
    public void finish() {
        KeyboardUtils.hideKeyboard(getWindow());
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode and closes the screen only when not editing.
        if(mTabLayout.isEditMode())
            toggleEditMode();
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The target info is read before the views are built, since the pages and the search
        // action use it.
        readIntent(getIntent());
        setContentView(R.layout.activity_quick_reply_root);
        ButterKnife.bind(this);
        setSwipeable(true);
        initViews();

        // Runs after initViews so the adapter exists when the first category result arrives.
        registerKeywordListener();
    }

    @Override
    protected void onDestroy() {
        KeyboardUtils.hideKeyboard(getWindow());
        // Unregisters the listener added in registerKeywordListener under the same accountId.
        QuickReplyMan.getInstance(accountId).removeCategoryListener(keywordListener);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only updates the stored target info; existing pages keep the value they were given until
        // the next rebuild.
        readIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Pager adapter over pre-built keyword views keyed by category id; page order comes from
     * categories.
     */
    private class KeywordPagerAdapter extends PagerAdapter {
        LinkedHashMap<String, QRKeywordListView> keywordViews = new LinkedHashMap<>();

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Every page counts as changed, so notifyDataSetChanged removes and recreates all
            // pages. This is needed because each reload supplies new view instances.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return keywordViews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public @NonNull
        Object instantiateItem(@NonNull ViewGroup container, int position) {
            if (keywordViews.size() > position) {
                // The map is keyed by id, so the view is found through the category at the same
                // position; this relies on both holding the same order.
                View view = keywordViews.get(categories.get(position).categoryId);
                container.addView(view);
                return view;
            } else
                return super.instantiateItem(container, position);
        }

        public QRKeywordListView getKeywordView(String categoryId) {
            return !TextUtils.isEmpty(categoryId) && null != keywordViews ? keywordViews.get(categoryId): null;
        }

        public void setKeywordViews(LinkedHashMap<String, QRKeywordListView> kvs) {
            // A null map yields zero pages.
            keywordViews = kvs == null ? new LinkedHashMap<>() : kvs;
            notifyDataSetChanged();
        }
    }
}
