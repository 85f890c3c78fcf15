/*
 * Data-binding adapters for HeadImageView: one picks a group avatar, the current user's own icon
 * or a user avatar from a contact id and group flag, and the other applies a float width attribute
 * to the view's layout params.
 */
package com.im.search;

import android.view.ViewGroup;

import androidx.databinding.BindingAdapter;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;

/**
 * 联系人 DataBindingAdapters
 */

public class ContactBindingAdapters {

    @BindingAdapter(value = {"contactId", "isGroup"})
    public static void bindContactId(HeadImageView view, String contactId, boolean isGroup) {
        if (isGroup) {
            view.loadTeamHeadSimple(contactId, true);
        } else {
            // A contact id that is not a number throws and is logged; control then falls through
            // to the ordinary avatar load.
            try {
                long uid = Long.parseLong(contactId);
                if (uid == CurrentUser.getUserId()) {
                    view.setImageResource(R.drawable.im_contact_self);
                    return;
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            view.loadAvatarByIdOnly(contactId, true);
        }
    }

    @BindingAdapter(value = {"android:layout_width"})
    public static void bindLayoutWidth(HeadImageView view, float width) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The float is truncated toward zero, so 47.9 becomes a width of 47 pixels.
        layoutParams.width = (int) width;
        view.setLayoutParams(layoutParams);
    }
}
