/*
 * Contact settings screen: launch packs a contact and a group id into the intent and starts it for
 * result, onCreate hosts a ContactSettingFragment built from those extras, and onActivityResult
 * passes successful results on to its fragments.
 */
package com.im.contact.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.im.R;
import com.im.common.activity.BaseUI;
import com.im.common.ktx.ContextExtKt;
import com.im.contact.model.ContactBean;

/**
 * 联系人设置页面
 */
public class ContactSettingActivity extends BaseUI {

    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_GROUP_ID = "group_id";

    public static final int REQUEST_CODE = 0x2001;

    /**
     * @param bean          传递的联系人
     * @param groupId       分组 id
     */
    public static void launch(Activity context, ContactBean bean, long groupId, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, ContactSettingActivity.class);
        intent.putExtra(ContactSettingActivity.EXTRA_DATA, bean);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other non-OK results are not forwarded.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Every attached fragment gets the result whatever the request code, so each must filter
        // it itself.
        for (Fragment frag : this.getSupportFragmentManager().getFragments()) {
            frag.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_setting);
        ContextExtKt.configureToolBar(this, R.string.contact_setting);

        ContactSettingFragment setting = ContactSettingFragment.newInstance((ContactBean) getIntent().getSerializableExtra(EXTRA_DATA),
                getIntent().getLongExtra(EXTRA_GROUP_ID, -1));
        // A fragment is built on each create but only added on first creation; after recreation
        // the manager's restored fragment is kept.
        if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(com.zenlenix.R.id.container, setting).commit();
    }
}
