/*
 * Binds NoteCameraActivity's camera field to the view with id note_cameraview and clears it on
 * unbind. The one-argument constructor searches the activity's window decor view.
 */
package com.im.notebook.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.chatwindow.widgets.panels.input.camera.CameraView;

public class NoteCameraActivity_ViewBinding implements Unbinder {
  private NoteCameraActivity target;

  @UiThread
  public NoteCameraActivity_ViewBinding(NoteCameraActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NoteCameraActivity_ViewBinding(NoteCameraActivity target, View source) {
    this.target = target;

    // Throws if the view is absent or is not a CameraView.
    target.mCameraView = Utils.findRequiredViewAsType(source, R.id.note_cameraview, "field 'mCameraView'", CameraView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoteCameraActivity target = this.target;
    // A second unbind call throws, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCameraView = null;
  }
}
