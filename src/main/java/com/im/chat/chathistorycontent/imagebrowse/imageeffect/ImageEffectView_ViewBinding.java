/*
 * Binds five child views of an ImageEffectView to its fields by resource id and clears them again
 * on unbind. The constructor looks each view up under the source view, and findRequiredViewAsType
 * fails at once if a view is missing or has another type. After unbind the fields are null, so the
 * view must not touch them until it is bound again.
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
import com.im.chat.chathistorycontent.imagebrowse.imageeditviews.ImageEditHeadView;

public class ImageEffectView_ViewBinding implements Unbinder {
  private ImageEffectView target;

  @UiThread
  public ImageEffectView_ViewBinding(ImageEffectView target) {
    // The target view itself is the root searched for the child views.
    this(target, target);
  }

  @UiThread
  public ImageEffectView_ViewBinding(ImageEffectView target, View source) {
    this.target = target;

    target.mHeadView = Utils.findRequiredViewAsType(source, R.id.image_edit_head_view, "field 'mHeadView'", ImageEditHeadView.class);
    target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.image_effect_root, "field 'mRootLayout'", RelativeLayout.class);
    target.mSeekbar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'mSeekbar'", SeekBar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.image_effect_rv, "field 'mRecyclerView'", RecyclerView.class);
    target.mBottomLayout = Utils.findRequiredViewAsType(source, R.id.image_effect_ll, "field 'mBottomLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageEffectView target = this.target;
    // The first unbind sets target to null, so any second call throws here instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeadView = null;
    target.mRootLayout = null;
    target.mSeekbar = null;
    target.mRecyclerView = null;
    target.mBottomLayout = null;
  }
}
