/*
 * Passes each edit of a folder-name field to its holder: after every change the new text goes to
 * the holder's static title-change handler, while the before and during callbacks go to a shared
 * helper.
 */
package com.im.setting;

import android.text.Editable;

import com.zenlenix.TextChangeWatcher;
import com.zenlenix.TextWatcherHelper;

public final class FolderNameWatcher implements TextChangeWatcher {
    public final NewOrEditFolderActivity.FolderNameHolder owner;

    public FolderNameWatcher(NewOrEditFolderActivity.FolderNameHolder folderNameHolder) {
        this.owner = folderNameHolder;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // The handler is static, so the holder is passed in explicitly along with the edited text.
        NewOrEditFolderActivity.FolderNameHolder.notifyTitleChanged(this.owner, s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        TextWatcherHelper.onBeforeTextChanged(this, s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        TextWatcherHelper.onTextChangedHelper(this, s, start, before, count);
    }
}
