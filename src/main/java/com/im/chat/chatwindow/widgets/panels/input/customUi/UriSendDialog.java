/*
 * Shows a bottom-anchored dialog that hosts a UriSendView and relays that view's callbacks to a
 * caller-supplied SendCallback. show must run first. It stores the callback, builds the view and
 * binds it with this object as its listener, sizes the window to the full display width and
 * installs back handling. When the view asks to send, the dialog is dismissed before the items
 * reach SendCallback.onSend. Dialog id and input mode queries are answered by the same callback.
 */
package com.im.chat.chatwindow.widgets.panels.input.customUi;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.appcompat.app.AlertDialog;

import com.zenlenix.database.Conversation;
import com.im.R;
import com.im.chat.chatwindow.widgets.panels.input.ClipboardHelper;
import com.im.common.util.ScreenUtils;

import app.item.Item;

import java.util.List;

public class UriSendDialog implements UriSendView.SendCallback {
    private Dialog dialog;
    private UriSendView sendView;
    
    /**
     * Implemented by the caller of show; getInputMode is what answers the view's getChatType
     * query.
     */
    public interface SendCallback {
        void onSend(List<ClipboardHelper.ClipItem> clipItems, Item items);
        String getDialogId();
        int getInputMode();
    }
    
    /**
     * Set by show; every forwarding method reads it, so none of them may run before show.
     */
    private SendCallback callback;
    
    public void show(Context context, Conversation conversation, List<String> whiteList, 
                      ClipboardHelper.ClipResult clipResult, CharSequence imBean, SendCallback callback) {
        this.callback = callback;
        this.sendView = new UriSendView(context);
        this.sendView.bindData(conversation, whiteList, clipResult, imBean, this);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.BottomDialogStyle);
        builder.setView(this.sendView);
        
        this.dialog = builder.create();
        Window window = this.dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(sendView);
        
        // Full display width, wrap-content height and a zero y offset under bottom gravity keep
        // the dialog flush with the bottom edge and spanning the screen.
        WindowManager.LayoutParams params = window.getAttributes();
        params.y = 0;
        params.width = ScreenUtils.getDisplayWidth(dialog.getContext());
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        // On API 33 and later, back gestures arrive through the dispatcher, so a callback is
        // registered at overlay priority. The view gets the first chance to consume back, and only
        // when it declines is the dialog dismissed.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            OnBackInvokedCallback backCallback = new OnBackInvokedCallback() {
                @Override
                public void onBackInvoked() {
                    if(sendView.handleBackPressed()){
                        return;
                    }
                    dismiss();
                }
            };
            this.dialog.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY,backCallback);
            // Removes the back callback when the dialog closes, so it stays registered only while
            // the dialog is open.
            this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    UriSendDialog.this.dialog.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback);
                }
            });
        }else{
            // Older versions route back through key events. Returning the view's result consumes
            // back when the view handled it, and false lets the dialog's default back handling
            // close it.
            this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_BACK)
                        return sendView.handleBackPressed();
                    
                    return false;
                }
            });
        }
        this.dialog.show();
    }
    
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    
    @Override
    public void onCancel() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    
    public void onBackPressed() {
        dismiss();
    }

    /**
     * Dismisses before forwarding, so the dialog is already closing when the caller handles the
     * send.
     */
    @Override
    public void sendFiles(List<ClipboardHelper.ClipItem> clipItems, Item items) {
        if (dialog != null) {
            dialog.dismiss();
        }
        callback.onSend(clipItems,items);
    }
    
    @Override
    public String getDialogId() {
        return callback.getDialogId();
    }
    
    @Override
    public int getChatType() {
        return callback.getInputMode();
    }
}
