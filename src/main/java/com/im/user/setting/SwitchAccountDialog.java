/*
 * Bottom dialog asking the user to confirm an account switch. The switch button runs the listener
 * set through setSwitchListener and closes the dialog, while the cancel button only closes it.
 * Touches outside do not dismiss it.
 */
package com.im.user.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.im.R;
import com.im.common.dialog.BottomDialog;
import com.im.user.uinfo.UserSpManager;

public class SwitchAccountDialog extends BottomDialog {

    private View.OnClickListener switchListener;

    public SwitchAccountDialog(@NonNull Context context) {
        super(context);
    }

    public SwitchAccountDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SwitchAccountDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * The listener runs first, then the dialog closes even when no listener was set.
     */
    private void onSwitchClick(View view){
        if (switchListener!=null) {
            switchListener.onClick(view);
        }
        dismiss();
    }

    private void onCancelClick(View view){
        dismiss();
    }
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_switch_account_tip);
        TextView title = findViewById(butterknife.R.id.title);
        // The title is the switch_account string followed by a question mark.
        title.setText(getContext().getResources().getString(R.string.switch_account) + "?");
        findViewById(R.id.btn_switch).setOnClickListener(this::onSwitchClick);
        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
        // Every dismissal, from either button or otherwise, sets the switching-account flag in
        // UserSpManager to true.
        setOnDismissListener((dialog)->{
            UserSpManager.getInstance().setSwitchingAccount(true);
        });
        setCanceledOnTouchOutside(false);
    }

    public void setSwitchListener(View.OnClickListener switchListener) {
        this.switchListener = switchListener;
    }
}
