/*
 * A RelativeLayout that inflates a keyword form, lets the user type a keyword name and pick its
 * category, then saves it through QuickReplyMan on a background thread. setup has to run before
 * any tap, because the close handler and the save callback both call the listener field, which
 * stays null until then; setup also fills the title, name and category label through
 * populateFields. The category id is shared state: it starts as "default_category", and setup, the
 * edited keyword's own category or the picker can replace it. saveKeyword copies it into the
 * keyword. The Done button is clickable only while the name field holds text.
 */
package com.im.chat.qiuckreply.customui;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.database.RowQRKeyword;
import com.zenlenix.database.RowQRCategory;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.TaskRunner;
import com.zenlenix.utils.KeyboardUtils;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.qiuckreply.engine.QuickReplyMan;
import com.im.chat.qiuckreply.engine.ReplyInputFilter;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.manager.SettingManager;

/**
 * 快捷回复添加、编辑关键词布局
 */
public class QRKeywordEditView extends RelativeLayout {

    @BindView(R.id.qr_keywordedit_title)
    RelativeLayout                                mTitleLayout;
    @BindView(R.id.qr_add_keyword_title_close)
    ImageView                                     mCloseView;
    @BindView(R.id.qr_add_keyword_title_name)
    TextView                                      mOperateNameView;
    @BindView(R.id.qr_add_keyword_title_done)
    TextView                                      mDoneView;
    @BindView(R.id.qr_new_keyword_name_edit)
    EditText                                      mNameEdit;
    @BindView(R.id.qr_add_keyword_group_container)
    RelativeLayout                                mGroupContainer;
    @BindView(R.id.qr_add_keyword_groupname_textview)
    TextView                                      mGroupNameView;
    @BindView(R.id.qr_add_keyword_groupname_arrow)
    ImageView                                     mGroupNameArrow;
    /**
     * Null means add mode. saveKeyword creates the row on the first save and reuses that same
     * object after a failed attempt.
     */
    private                                       RowQRKeyword                                keyword;
    private                                       String                                      groupId = "default_category";
    private                                       KeywordEditListener                         listener;

    public QRKeywordEditView(Context context) {
        super(context);
        initViews();
    }

    public QRKeywordEditView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public QRKeywordEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * In edit mode the keyword's own categoryId overwrites the group passed to setup. Either
     * setText call fires afterTextChanged, so Done ends up enabled for a non-empty name and
     * disabled for an empty one.
     */
    private void populateFields() {
        if (keyword != null) {
            mOperateNameView.setText(ApplicationUtil.getResString(R.string.quick_reply_edit_keywords));
            mNameEdit.setText(keyword.name);
            groupId = keyword.categoryId;
        } else {
            mOperateNameView.setText(ApplicationUtil.getPluralString(R.plurals.quick_reply_add_keywords, 0));
            mNameEdit.setText("");
        }

        // An empty or null id skips the lookup and leaves the label as inflated. The same happens
        // when getCategory returns null. Only the setText is posted back to the main thread,
        // because views must not be touched from the worker.
        if (!TextUtils.isEmpty(groupId)) {
            // Look up the group name off the main thread, then show it
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    final RowQRCategory category = QuickReplyMan.getInstance(CurrentUser.getUserId()).getCategory(groupId);
                    if (category != null) {
                        ApplicationUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                mGroupNameView.setText(category.name);
                            }
                        });
                    }
                }
            }.start();
        }
    }

    /**
     * Callers may be on any thread: the text watcher runs on the main thread, but onFailed may
     * not. Off the main looper, the change is posted instead of applied directly. Disabled means
     * not clickable and drawn at half opacity.
     */
    private void setDoneEnabled(final boolean enabled) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            mDoneView.setClickable(enabled);
            mDoneView.setAlpha(enabled ? 1 : 0.5f);
        } else {
            ApplicationUtil.postToMain(new Runnable() {
                @Override
                public void run() {
                    mDoneView.setClickable(enabled);
                    mDoneView.setAlpha(enabled ? 1 : 0.5f);
                }
            });
        }
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing this as the root attaches the inflated children to this view and returns it.
        // Binding then fills every @BindView field, so it must come before any code below that
        // uses them.
        ButterKnife.bind(inflater.inflate(R.layout.layout_qr_new_keywords_view, this));

        AppearanceHelper.applyFontScale(mTitleLayout, 1.0F);
        AppearanceHelper.applyFontScale(mGroupContainer, 1.0F);

        // Only the dark theme re-tints the close icon and the group arrow. The light theme keeps
        // the colours from the layout.
        if (SettingManager.getInstance(CurrentUser.getUserId()).isDarkMode(getResources())) {
            mCloseView.setColorFilter(Color.WHITE);
            mGroupNameArrow.setColorFilter(ApplicationUtil.getColor(R.color.color_ff909399_99ffffff));
        }

        DebouncedClickListener listener = new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view) {
                switch (view.getId()) {
                    case R.id.qr_add_keyword_title_close:
                        QRKeywordEditView.this.listener.onCancel();
                        break;
                    case R.id.qr_add_keyword_title_done:
                        // Done is disabled before the save starts so repeated taps cannot queue a
                        // second save. Only onFailed re-enables it. After success the listener
                        // takes over.
                        setDoneEnabled(false);
                        saveKeyword();
                        break;
                    case R.id.qr_add_keyword_group_container:
                        showGroupPicker();
                        break;
                }
            }
        };

        mCloseView.setOnClickListener(listener);
        mDoneView.setOnClickListener(listener);
        mGroupContainer.setOnClickListener(listener);

        mNameEdit.setFilters(new InputFilter[] { new ReplyInputFilter(32, false) });
        mNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed on every edit. For example, deleting the last character leaves length
                // 0, so Done greys out, and typing one character enables it again.
                setDoneEnabled(s != null && s.length() > 0);
            }
        });
    }

    /**
     * The current groupId is passed to the dialog. A pick updates both the stored id and the
     * label, so the next save uses the new category.
     */
    private void showGroupPicker() {
        new CategoryListDialog(getContext(), false, groupId, new CategoryListDialog.CategoryPickListener() {
            @Override
            public void onPicked(RowQRCategory category) {
                groupId = category.categoryId;
                mGroupNameView.setText(category.name);
            }
        }).show();
    }

    /**
     * The name and category are read from the views on the main thread before the worker starts,
     * so the background task only touches the keyword object.
     */
    private void saveKeyword() {
        if (keyword == null) {
            keyword = new RowQRKeyword();
        }
        keyword.name = mNameEdit.getText().toString();
        keyword.categoryId = groupId;
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                QuickReplyMan.getInstance(CurrentUser.getUserId())
                        .saveKeyword(keyword, new QuickReplyMan.ResultCallback<RowQRKeyword>() {
                            @Override
                            public void onSuccess(RowQRKeyword result) {
                                // The saved row from QuickReplyMan is passed on unchanged, and
                                // Done stays disabled, so the listener decides what happens to
                                // this view.
                                listener.onSaved(result);
                            }

                            @Override
                            public void onFailed(boolean show) {
                                // Done is re-enabled only if the field still has text at the
                                // moment of failure. An empty field keeps it disabled.
                                setDoneEnabled(mNameEdit.getText() != null && mNameEdit.getText().length() > 0);
                            }
                        });
            }
        }.setTag("quick_reply_tp_tag").start();
    }

    /**
     * Arguments are stored before populateFields runs because it reads keyword and groupId. A null
     * qrKeyword opens the form in add mode.
     */
    public void setup(RowQRKeyword qrKeyword, String group, KeywordEditListener kwListener) {
        keyword = qrKeyword;
        groupId = group;
        listener = kwListener;
        populateFields();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Focus goes to the name field each time the view is attached, so typing starts there.
        mNameEdit.requestFocus();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The keyboard is hidden when the view leaves the window, so it does not stay open over
        // whatever is shown next.
        KeyboardUtils.hide(mNameEdit);
    }

    /**
     * Receives the outcome of the form. onSaved gets the row returned by the save, and onCancel
     * fires from the close icon.
     */
    public interface KeywordEditListener {
        void onSaved(RowQRKeyword saved);
        void onCancel();
    }
}
