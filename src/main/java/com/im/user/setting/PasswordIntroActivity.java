/*
 * Explains adding a password, and its button opens SettingPasswordActivity with flag 15 and then
 * closes this screen. After the first layout pass, a one-shot listener reads the spacer view's
 * measured height and fixes it at three fifths of that height in place of its layout weight.
 */
package com.im.user.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.im.R;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;

public class PasswordIntroActivity extends BaseUI {

    private View emptyView;

    /**
     * Sets the weight to 0 so that the fixed height is used instead of weighted sharing. Integer
     * arithmetic rounds down: a measured height of 1001 px gives 1001*3/5 = 600.
     */
    private void setEmptyHeight(int totalHeight) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) emptyView.getLayoutParams();
        lp.weight = 0;
        lp.height = totalHeight * 3 / 5;
        emptyView.setLayoutParams(lp);
    }

    private void onAddPasswordClick(View v) {
        SettingPasswordActivity.startWithFlag(this, 15);
        // Finishing takes this screen off the back stack, so leaving the password screen does not
        // return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_intro);

        int titleRes = R.string.setting_title_add_pwd;
        TitleBarBuilder titleBar = new DefaultTitleBarBuilder();
        titleBar.titleRes = titleRes;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, titleBar);

        findViewById(R.id.btn_add_pwd).setOnClickListener(this::onAddPasswordClick);

        emptyView = findView(R.id.empty);
        emptyView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int viewTotalHeight = emptyView.getMeasuredHeight();
                setEmptyHeight(viewTotalHeight);
                // The listener is removed after the first call. Otherwise every later layout would
                // measure the already shrunken spacer and cut it to three fifths again.
                emptyView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }
}
