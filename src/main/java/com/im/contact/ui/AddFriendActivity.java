/*
 * Screen offering three ways to add a friend: the search row opens the search screen, the QR icon
 * shows a dialog with the current user's own code, and the scan row starts the scanner for a
 * result. A successful scan closes this screen. onCreate inflates the layout, wires clicks, sets
 * the title bar, then fills in the texts.
 */
package com.im.contact.ui;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlenix.utils.StringUtils2;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.qrcode.ScanCodeActivity;
import com.im.common.util.ViewUtils;
import com.im.common.widget.dialog.QrCodeDialog;
import com.im.user.uinfo.UserAccountManager2;

/*
 添加好友
 */
public class AddFriendActivity extends BaseUI {
    private TextView idTextView;
    private TextView scanTextView;
    /**
     * Ties the scanner launch to its branch in onActivityResult.
     */
    private static final int REQUEST_SCAN_CODE = 0x220;


    private void initViews() {
        idTextView = (TextView) findViewById(R.id.tv_id);
        scanTextView = (TextView) findViewById(R.id.tv_scan);
        // One listener serves all three views and branches on the clicked view's id.
        DebouncedClickListener<Object> clickerListener = new DebouncedClickListener<Object>() {
            @Override
            protected void onSafeClick(View v) {
                int id = v.getId();
                if (id == R.id.ll_search) {
                    AddSearchFriendActivity.start(AddFriendActivity.this, null);
                } else if (id == R.id.iv_qrcode) {
                    // The dialog is filled from the current account: its numeric id as the group
                    // id, its nick as the name and its app id as the handle.
                    new QrCodeDialog.Builder(AddFriendActivity.this)
                            .setGroupId(String.valueOf(UserAccountManager2.getInstance().getUserId4()))
                            .setName(UserAccountManager2.getInstance().getNick2())
                            .setHandle(UserAccountManager2.getInstance().getAppId2())
                            .show();
                } else if (id == R.id.ll_scan) {
                    // The result comes back to onActivityResult under REQUEST_SCAN_CODE.
                    ScanCodeActivity.launchForResult(AddFriendActivity.this, false, REQUEST_SCAN_CODE);
                }
            }
        };
        findViewById(R.id.ll_search).setOnClickListener(clickerListener);
        findViewById(R.id.iv_qrcode).setOnClickListener(clickerListener);
        findViewById(R.id.ll_scan).setOnClickListener(clickerListener);
    }

    private void initData() {
        // The hint resource is a format string whose placeholder receives the app name; ll_search
        // is cast to TextView so the text goes onto that view.
        String formatHint = StringUtils2.getStringResource(R.string.search_hint_add_friend);
        String appName = StringUtils2.getStringResource(R.string.app_name);
        ((TextView) findViewById(R.id.ll_search)).setText(String.format(formatHint, appName));

        ViewUtils.setFakeBold(scanTextView);
        String id = UserAccountManager2.getInstance().getCurrentAppId();
        // 我的二维码
        String myQrCode = String.format(StringUtils2.getStringResource(R.string.contact_my_qrcode), StringUtils2.getStringResource(R.string.app_name));
        // The formatted label and the id are joined with no separator added.
        String myCurrentId = myQrCode + id;
        idTextView.setText(myCurrentId);
    }

    public static void start(Context context) {
        startWithOptions(context, null);
    }

    @SuppressLint("ObsoleteSdkInt")
    public static void startWithOptions(Context context, ActivityOptions options) {
        android.content.Intent intent = new android.content.Intent();
        intent.setClass(context, AddFriendActivity.class);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (options != null) {
            context.startActivity(intent, options.toBundle());
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        setUseAppearance(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the screen stays open.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 扫描二维码/条形码
            case REQUEST_SCAN_CODE:
                // A successful scan ends this screen.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_friend_activity);
        // initViews must run before initData, which uses idTextView and scanTextView assigned
        // there; reversed, initData would dereference null fields.
        initViews();
        TitleBarBuilder titleLayoutBuilder = new DefaultTitleBarBuilder();
        titleLayoutBuilder.titleRes = R.string.add_buddy;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, titleLayoutBuilder);
        initData();
    }
}
