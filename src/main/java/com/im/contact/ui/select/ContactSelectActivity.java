/*
 * Hosts the contact picker screen. start() hands launching to Starter. onCreate reads the
 * SelectOption back through Starter, sets up the toolbar and title, and adds a
 * ContactSelectFragment built for the current user id. The fragment's result callback passes the
 * chosen contacts to Starter.sendSelectResult. Starter is also called at creation to register a
 * finish receiver, and again from onDestroy.
 */
package com.im.contact.ui.select;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.im.R;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;

import java.util.List;

public class ContactSelectActivity extends BaseUI {
    
    /**
     * Read once, when the activity object is built, and passed as the account id to the fragment.
     */
    private final long accountId7 = CurrentUser.getUserId();
    
    /**
     * 回传选择结果。
     *
     * @param selected 选择结果
     */

    //MARK: private methods -----------------
    
    private void returnSelection(List<ContactBean> selected) {
        Starter.sendSelectResult(selected, this);
    }
    
    //MARK: public methods ------------------
    
    public static void start(Context context, SelectOption option, @Nullable SelectInterrupter interrupter) {
        Starter.launch(context, option, interrupter);
    }
    // MARK: lifecycle ---------------------
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_contacts_select_2);
        Starter.registerFinishReceiver(this);
        // 获取选项
        SelectOption option = Starter.getSelectOption(this);
        // A screen opened without an option fails here rather than building a picker with no
        // settings.
        if (option == null) {
            throw new IllegalArgumentException("option must not be null");
        }
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
        setTitle(option.title);
        
        // 添加选择器 Fragment
        ContactSelectFragment fragment = ContactSelectFragment.newInstance(accountId7, option);
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.add(R.id.contactSelectFragment, fragment);
        beginTransaction.commit();
        fragment.setOnResultCallback(this::returnSelection);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Starter.notifySelectDestroyed(this);
    }
    
}
