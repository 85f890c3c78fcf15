/*
 * Butter Knife binding that finds the required MarkdownView by id under a root view and stores it
 * in the activity's mMdView. unbind clears both references.
 */
package com.im.notebook.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.notebook.ui.view.MarkdownView;

public class NoteEditActivity_ViewBinding implements Unbinder {
  private NoteEditActivity activity;

  @UiThread
  public NoteEditActivity_ViewBinding(NoteEditActivity target) {
    // Uses the window's decor view as the search root.
    this(target, target.getWindow().getDecorView());
  }
  
  @UiThread
  public NoteEditActivity_ViewBinding(NoteEditActivity target, View source) {
    this.activity = target;
    target.mMdView = Utils.<MarkdownView>findRequiredViewAsType(source, R.id.note_edit_mdeditview, "field \'mMdView\'", MarkdownView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoteEditActivity activity = this.activity;
    // A second unbind throws, because the first one clears the activity reference.
    if (activity == null)
      throw new IllegalStateException("Bindings already cleared."); 
    this.activity = null;
    activity.mMdView = null;
  }
}
