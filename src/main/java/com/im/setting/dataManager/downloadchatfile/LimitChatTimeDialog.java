/*
 * Dialog for choosing which chats to include (all, private or group) and how far back in time.
 * bindEvents wires the radio group to selectedChatType and sets up the section slider with the
 * current time index. It then checks the preset type's radio button and shows the matching time
 * label. The left button reports cancel; the right reports the chosen type and index. Presets from
 * setSelection count only if set before bindEvents runs, and createContentView must run first
 * because it fills the bound views.
 */
package com.im.setting.dataManager.downloadchatfile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.im.R;
import com.im.main.MyApplication;

public class LimitChatTimeDialog extends BaseSettingDialog {

    @BindView(R.id.rb_private)
    RadioButton rbPrivate;
    @BindView(R.id.rb_group)
    RadioButton rbGroup;
    @BindView(R.id.rb_all)
    RadioButton rbAll;
    @BindView(R.id.rg_type)
    RadioGroup rgType;
    @BindView(R.id.tv_time)
    TextView tvTime;
    /**
     * The slider's dot index, 0 to 4, is also the index into timeLabels.
     */
    @BindView(R.id.csv_view)
    CommonSectionView csvView;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_right)
    TextView tvRight;
    private View contentView;
    private Context context;
    public enum CHAT_TYPE {
        TYPE_ALL, TYPE_PRIVATE, TYPE_GROUP
    }

    ;

    /*默认全部*/
    private CHAT_TYPE defaultChatType = CHAT_TYPE.TYPE_ALL;


    private CHAT_TYPE selectedChatType = defaultChatType;

    public static int lastSelectedIndex = 1;
    /**
     * Four segments give five dots, one per entry in timeLabels.
     */
    private int maxSection = 4;
    private int selectedTimeIndex = 0;
    /**
     * Resolved once from the application context when the dialog object is created.
     */
    private String[] timeLabels = {MyApplication.getInstance4().getString(R.string.setting_data_chat_one_day),
            MyApplication.getInstance4().getString(R.string.setting_data_chat_one_week),
            MyApplication.getInstance4().getString(R.string.setting_data_chat_one_month),
            MyApplication.getInstance4().getString(R.string.setting_data_chat_one_year),
            MyApplication.getInstance4().getString(R.string.setting_data_chat_one_all)};


    private ConfirmListener listener;


    interface ConfirmListener {
        void onConfirm(CHAT_TYPE type, int selectIndex);

        void onCancel();
    }


    public LimitChatTimeDialog(@NonNull Context context, ConfirmListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    private void setupSectionView() {
        csvView.setSectionRange(selectedTimeIndex, maxSection);
        csvView.setListener(new CommonSectionView.SectionListener() {
            @Override
            public void onSectionSelected(int index) {
                LimitChatTimeDialog.this.selectedTimeIndex = index;
                // Updates the shown label while the slider moves; the stored index is what
                // onConfirm reports later.
                LimitChatTimeDialog.this.tvTime.setText(timeLabels[selectedTimeIndex]);
            }
        });
    }


    /**
     * The index must lie in 0 to 4, because bindEvents uses it directly on timeLabels.
     */
    public void setSelection(CHAT_TYPE type, int selectedTimeIndex) {
        this.selectedChatType = type;
        this.selectedTimeIndex = selectedTimeIndex;
    }

    @Override
    protected boolean isBackBlocked() {
        // Back behaves like the cancel button: the dialog closes and the listener gets onCancel.
        dismiss();
        if (listener != null) {
            listener.onCancel();
        }
        return true;
    }

    @Override
    protected View createContentView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.data_settings_limit_con_dialog, null);
        // Fills the @BindView fields from the inflated layout; every method that touches those
        // fields depends on this having run.
        ButterKnife.bind(this, contentView);
        return contentView;
    }

    @Override
    protected void refreshSelection() {

    }

    @Override
    protected void bindEvents() {
        // Registered before the setChecked calls below, so checking the preset button also fires
        // this listener and writes the same type again.
        rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_all:
                        selectedChatType = CHAT_TYPE.TYPE_ALL;
                        break;
                    case R.id.rb_private:
                        selectedChatType = CHAT_TYPE.TYPE_PRIVATE;
                        break;
                    case R.id.rb_group:
                        selectedChatType = CHAT_TYPE.TYPE_GROUP;
                        break;
                }
            }
        });
        // Both buttons dismiss the dialog before calling back.
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // Reports the last slider index, or the preset one if the slider was never
                    // touched.
                    listener.onConfirm(selectedChatType, selectedTimeIndex);
                }
            }
        });

        setupSectionView();
        switch (selectedChatType) {
            case TYPE_ALL:
                rbAll.setChecked(true);
                rbPrivate.setChecked(false);
                rbGroup.setChecked(false);
                break;
            case TYPE_PRIVATE:
                rbAll.setChecked(false);
                rbPrivate.setChecked(true);
                rbGroup.setChecked(false);
                break;
            case TYPE_GROUP:
                rbAll.setChecked(false);
                rbPrivate.setChecked(false);
                rbGroup.setChecked(true);
                break;

        }
        tvTime.setText(timeLabels[selectedTimeIndex]);
    }

}
