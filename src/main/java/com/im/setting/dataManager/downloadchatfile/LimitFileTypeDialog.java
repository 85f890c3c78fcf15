/*
 * Dialog for choosing which attachment kinds (photo, video, docs, audio) to include and how far
 * back in time to go. State lives in typeSelected, with one flag per FILE_TYPE slot, and in
 * timeIndex, an index into timeLabels. restoreState and setShowPrevious must be called before the
 * dialog is first shown, because BaseSettingDialog.onCreate reads them once through
 * refreshSelection and bindEvents. Confirm requires at least one kind and hands the state to
 * FileTypeCallback.onConfirm; the left button and back both dismiss the dialog and call onCancel.
 */
package com.im.setting.dataManager.downloadchatfile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.childiview.CheckCircleView;
import com.im.main.MyApplication;

public class LimitFileTypeDialog extends BaseSettingDialog {
    @BindView(R.id.csv_view)
    CommonSectionView csvView;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.iv_photo_select)
    CheckCircleView ivPhotoSelect;
    @BindView(R.id.ll_photo)
    LinearLayout llPhoto;
    @BindView(R.id.iv_video_select)
    CheckCircleView ivVideoSelect;
    @BindView(R.id.ll_video)
    LinearLayout llVideo;
    @BindView(R.id.iv_docs_select)
    CheckCircleView ivDocsSelect;
    @BindView(R.id.ll_docs)
    LinearLayout llDocs;
    @BindView(R.id.iv_audio_select)
    CheckCircleView ivAudioSelect;
    @BindView(R.id.ll_audio)
    LinearLayout llAudio;
    private Context context;
    private FileTypeCallback callback;
    private View rootView;

    /**
     * Passed as the second argument of setSectionRange; 4 is the index of the last of the five
     * timeLabels.
     */
    public static int defaultTimeIndex = 4;
    private int initialTimeIndex = 4;
    private int timeIndex = 0;
    /**
     * Resolved once per dialog at construction through the application instance; any selected
     * section index must stay within 0 to 4.
     */
    private String[] timeLabels = {
            MyApplication.getInstance4().getString(R.string.setting_data_chat_one_day),
            MyApplication.getInstance4().getString(R.string.setting_data_chat_one_week),
            MyApplication.getInstance4().getString(R.string.setting_data_chat_one_month),
            MyApplication.getInstance4().getString(R.string.setting_data_chat_one_year),
            MyApplication.getInstance4().getString(R.string.setting_data_chat_one_all)};

    /**
     * Sized from FILE_TYPE, so it has four flags. Photo uses TYPE_MEDIA's slot, video uses index
     * 1, audio uses TYPE_AUDIO's slot and docs uses index 3.
     */
    private boolean[] typeSelected = new boolean[FILE_TYPE.values().length];
    private boolean hasPrevious = false;

    public LimitFileTypeDialog(@NonNull Context context, FileTypeCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected View createContentView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.data_settings_limit_file_type_dialog, null);
        // Binds the @BindView fields against rootView, so they exist before refreshSelection and
        // bindEvents run.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    protected void refreshSelection() {
        ivPhotoSelect.setSelected(typeSelected[FILE_TYPE.TYPE_MEDIA.ordinal()]);
        ivVideoSelect.setSelected(typeSelected[1]);
        ivAudioSelect.setSelected(typeSelected[FILE_TYPE.TYPE_AUDIO.ordinal()]);
        ivDocsSelect.setSelected(typeSelected[3]);
    }

    @Override
    protected void bindEvents() {
        llPhoto.setOnClickListener(this::togglePhoto);
        llVideo.setOnClickListener(this::toggleVideo);
        llAudio.setOnClickListener(this::toggleAudio);
        llDocs.setOnClickListener(this::toggleDocs);

        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no kind chosen, only a toast is shown and the dialog stays open.
                if (isNoneSelected()) {
                    PopTipUtils.showShortToast(getContext().getString(R.string.setting_data_chat_file_select_one));
                } else {
                    dismiss();
                    if (callback != null) {
                        // The callback receives this dialog's own typeSelected array, not a copy.
                        callback.onConfirm(typeSelected, timeIndex);
                    }
                }
            }
        });

        setupTimeSection();
        tvTime.setText(timeLabels[timeIndex]);
        // hasPrevious changes only the left button's label; the button's action is dismiss plus
        // onCancel either way.
        if (hasPrevious) {
            tvLeft.setText(getContext().getString(R.string.setting_data_chat_file_previous));
        } else {
            tvLeft.setText(getContext().getString(R.string.cancel));
        }
    }

    private void setupTimeSection() {
        // Passes the current timeIndex and defaultTimeIndex; each selection then updates timeIndex
        // and the time label together.
        csvView.setSectionRange(timeIndex, defaultTimeIndex);
        csvView.setListener(new CommonSectionView.SectionListener() {
            @Override
            public void onSectionSelected(int selectedIndex) {
                timeIndex = selectedIndex;
                tvTime.setText(timeLabels[timeIndex]);
            }
        });
    }

    private boolean isNoneSelected() {
        for (int i = 0; i < typeSelected.length; i++) {
            if (typeSelected[i]) {
                return false;
            }
        }
        return true;
    }

    private void togglePhoto(View view) {
        // The view is set to the flipped value before the flag itself flips, so the view and the
        // flag end up equal.
        ivPhotoSelect.setSelected(!typeSelected[FILE_TYPE.TYPE_MEDIA.ordinal()]);
        typeSelected[FILE_TYPE.TYPE_MEDIA.ordinal()] = !typeSelected[FILE_TYPE.TYPE_MEDIA.ordinal()];
    }

    private void toggleVideo(View view) {
        ivVideoSelect.setSelected(!typeSelected[1]);
        typeSelected[1] = !typeSelected[1];
    }

    private void toggleAudio(View view) {
        ivAudioSelect.setSelected(!typeSelected[FILE_TYPE.TYPE_AUDIO.ordinal()]);
        typeSelected[FILE_TYPE.TYPE_AUDIO.ordinal()] = !typeSelected[FILE_TYPE.TYPE_AUDIO.ordinal()];
    }

    private void toggleDocs(View view) {
        ivDocsSelect.setSelected(!typeSelected[3]);
        typeSelected[3] = !typeSelected[3];
    }

    public void setShowPrevious(boolean showPrevious) {
        this.hasPrevious = showPrevious;
    }

    /**
     * Copies element by element into the dialog's own array. An array longer than four entries
     * throws ArrayIndexOutOfBoundsException, and a shorter one leaves the remaining flags as they
     * were.
     */
    public void restoreState(boolean[] types, int timeIndex) {
        for (int i = 0; i < types.length; i++) {
            typeSelected[i] = types[i];
        }
        this.timeIndex = timeIndex;
    }

    /**
     * A back press acts like the left button: dismiss, then onCancel, then return true.
     */
    @Override
    protected boolean isBackBlocked() {
        dismiss();
        if (callback != null) callback.onCancel();
        return true;
    }

    /**
     * Only ordinal positions matter here; reordering the constants changes which slots photo and
     * audio use.
     */
    public enum FILE_TYPE {
        TYPE_MEDIA, TYPE_DOCS, TYPE_AUDIO, TYPE_VOICE;
    }

    interface FileTypeCallback {
        void onConfirm(boolean[] typeSelected, int timeIndex);

        void onCancel();
    }
}
