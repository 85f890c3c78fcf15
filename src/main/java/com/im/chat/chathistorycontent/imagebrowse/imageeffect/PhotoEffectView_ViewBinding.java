/*
 * Binds four child views of a PhotoEffectView to its annotated fields by resource id and clears
 * them again on unbind. A missing view or one of the wrong type makes the constructor fail at
 * lookup.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageeffect;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class PhotoEffectView_ViewBinding implements Unbinder {
  private PhotoEffectView target;

  @UiThread
  public PhotoEffectView_ViewBinding(PhotoEffectView target) {
    // The target view itself is the root searched for the child views.
    this(target, target);
  }

  @UiThread
  public PhotoEffectView_ViewBinding(PhotoEffectView target, View source) {
    this.target = target;

    target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.image_effect_root, "field 'mRootLayout'", RelativeLayout.class);
    target.mSeekbar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'mSeekbar'", SeekBar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.image_effect_rv, "field 'mRecyclerView'", RecyclerView.class);
    target.mBottomLayout = Utils.findRequiredViewAsType(source, R.id.image_effect_ll, "field 'mBottomLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoEffectView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping target first makes any later unbind throw instead of clearing twice.
    this.target = null;

    // After this the view must not use these fields until it is bound again.
    target.mRootLayout = null;
    target.mSeekbar = null;
    target.mRecyclerView = null;
    target.mBottomLayout = null;
  }
}
