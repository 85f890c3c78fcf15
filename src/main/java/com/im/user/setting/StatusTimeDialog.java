/*
 * Shows a centred dialog for choosing how long a status lasts. A four-column TagView offers half
 * an hour, one hour, four hours, the rest of today, three days and never, plus a custom entry
 * whose end time comes from a DatePicker unless hideCustom is set. Selecting a tag stores it in
 * selectedStatus and enables the picker only for the custom entry. Confirm copies the picker's
 * date into a custom entry and hands the chosen StatusEntity to the OnSaveListener before closing.
 */
package com.im.user.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zenlenix.BaseDialog;
import com.im.R;
import com.im.common.util.ChatViewUtilities;
import com.im.common.widget.TagView;
import com.im.main.CurrentUser;
import com.im.search.chat.calendar.DateUtils2;
import com.im.setting.manager.SettingManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StatusTimeDialog
    extends BaseDialog
{
    private DatePicker datePicker;
    private boolean hideCustom;
    /**
     * Whether the previous selection was the custom entry, so the custom styling is undone only
     * when leaving it.
     */
    private boolean lastCustomTime;
    private OnSaveListener saveListener;
    /**
     * Entry handed to the save listener; set by onStatusSelected.
     */
    private StatusEntity selectedStatus;
    private TextView customContent;

    public interface OnSaveListener
    {
        void onSave(StatusEntity statusEntity);
    }

    public StatusTimeDialog(@NonNull Context context)
    {
        this(context, false);
    }

    public StatusTimeDialog(@NonNull Context context, boolean hideCustom)
    {
        this(context, R.style.Dialog);
        // hideCustom is set after the chained constructor returns, but it is read only later in
        // onCreate, so the value takes effect.
        this.hideCustom = hideCustom;
    }

    public StatusTimeDialog(@NonNull Context context, int themeResId)
    {
        // This constructor leaves hideCustom false.
        super(context, themeResId);
    }

    private void onCancelClick(View view)
    {
        dismiss();
    }

    private void onConfirmClick(View view)
    {
        StatusEntity status = this.selectedStatus;
        // For a custom entry the picker's current calendar is copied in at confirm time, so the
        // saved end time matches the picker even if no change event fired. The listener is
        // optional, and the dialog closes either way.
        if (status.isCustomTime) {
            status.setCalendar(this.datePicker.getCheckCalendar());
        }

        OnSaveListener listener = this.saveListener;
        if (listener != null)
        {
            listener.onSave(this.selectedStatus);
        }

        dismiss();
    }

    private void onDateChanged(Calendar calendar)
    {
        // The label always follows the picker, but the entry receives the date only while the
        // custom tag is selected.
        String dateText = DateUtils2.formatDateOrTime(calendar);
        this.customContent.setText(dateText);

        StatusEntity status = this.selectedStatus;
        if (status.isCustomTime) {
            status.setCalendar(calendar);
        }
    }

    private List<StatusEntity> buildStatusList()
    {
        // Capacity 7 fits the six presets plus the custom entry.
        ArrayList<StatusEntity> statuses = new ArrayList<>(7);
        StatusEntity entity = new StatusEntity(getContext().getString(R.string.half_hour), DateUtils2.getHalfHourMillis());

        statuses.add(entity);
        entity = new StatusEntity(getContext().getString(R.string.one_hour), DateUtils2.getHourMillis());
        statuses.add(entity);
        entity = new StatusEntity(getContext().getString(R.string.four_hour), DateUtils2.getFourHourMillis());
        statuses.add(entity);
        entity = new StatusEntity(getContext().getString(R.string.today), DateUtils2.getEndOfTodayMillis());
        statuses.add(entity);
        entity = new StatusEntity(getContext().getString(R.string.three_day), DateUtils2.getThreeDayMillis());
        statuses.add(entity);
        entity = new StatusEntity(getContext().getString(R.string.never), StatusEntity.getNever());
        statuses.add(entity);

        if (!this.hideCustom)
        {
            // The custom entry starts with the same "never" value as the never preset, and it is
            // left out when hideCustom is set.
            entity = new StatusEntity(getContext().getString(R.string.setting_data_custom), StatusEntity.getNever(), true);
            statuses.add(entity);
        }

        return statuses;
    }

    private void onStatusSelected(StatusEntity status)
    {
        this.selectedStatus = status;
        // Switching to custom tints the label with the user's theme colour, shows the picker's
        // date and enables choosing. Leaving custom restores the grey colour and disables the
        // picker, while moves between presets change neither. For example, custom then one hour
        // restyles the views, but one hour then today does nothing.
        if (status.isCustomTime)
        {
            this.customContent.setTextColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
            String dateText = DateUtils2.formatDateOrTime(this.datePicker.getCheckCalendar());
            this.customContent.setText(dateText);
            this.datePicker.setChooseEnable(true);
        }
        else if (this.lastCustomTime)
        {
            this.customContent.setTextColor(ContextCompat.getColor(getContext(), R.color.macall_state_text));
            this.datePicker.setChooseEnable(false);
        }

        this.lastCustomTime = status.isCustomTime;
    }

    private void initViews()
    {
        findViewById(R.id.btn_left).setOnClickListener(view -> StatusTimeDialog.this.onCancelClick(view));
        findViewById(R.id.btn_right).setOnClickListener(view -> StatusTimeDialog.this.onConfirmClick(view));
        this.customContent = (TextView) findViewById(R.id.custom_content);
        this.datePicker = (DatePicker) findViewById(R.id.date_picker);
        View customTitle = findViewById(R.id.custom_title);
        TagView tagView = (TagView) findViewById(R.id.tag_view);
        // With all seven entries, four per row gives one full row and a second row of three.
        int spanCount = 4;
        tagView.setDataWithColumns(buildStatusList(), spanCount);
        tagView.setOnCheckChangeListener((TagView.OnCheckChangeListener<StatusEntity>) entity -> StatusTimeDialog.this.onStatusSelected(entity));
        // Marks the first entry, half an hour, as the initial choice after the listener is
        // attached.
        tagView.setCheck(0);
        if (this.hideCustom)
        {
            this.datePicker.setVisibility(View.GONE);
            this.customContent.setVisibility(View.GONE);
            customTitle.setVisibility(View.GONE);
        }
        else
        {
            // The picker stays disabled until the custom tag is chosen.
            this.datePicker.setChooseEnable(false);
            this.datePicker.setOnDataChangeListener(calendar -> StatusTimeDialog.this.onDateChanged(calendar));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null)
        {
            window.setGravity(Gravity.CENTER);
        }

        setContentView(R.layout.dialog_time);
        if (window != null)
        {
            // The width is 90% of the display, so a 1080 px display gives 972 px; the height wraps
            // the content.
            int width = (int) (ChatViewUtilities.getDisplayWidth(getContext()) * 0.9);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Runs after setContentView because it looks up views in the inflated layout.
        initViews();
    }

    public void setOnSaveListener(OnSaveListener saveListener)
    {
        this.saveListener = saveListener;
    }
}
