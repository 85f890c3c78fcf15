/*
 * ButterKnife binding that LimitFileTypeDialog reaches through ButterKnife.bind(this, rootView).
 * The two-argument constructor finds the twelve views under rootView and stores them in the
 * dialog's package-private fields, failing if any view is missing or of another type. unbind sets
 * all twelve back to null and may run only once.
 */
package com.im.setting.dataManager.downloadchatfile;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.childiview.CheckCircleView;

public class LimitFileTypeDialog_ViewBinding implements Unbinder {
  private LimitFileTypeDialog target;

  @UiThread
  public LimitFileTypeDialog_ViewBinding(LimitFileTypeDialog target) {
    // Looks views up in the window's decor view instead of a given root, so the dialog's content
    // must be installed first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LimitFileTypeDialog_ViewBinding(LimitFileTypeDialog target, View source) {
    // target is stored so that unbind can clear the same dialog later.
    this.target = target;

    target.csvView = Utils.findRequiredViewAsType(source, R.id.csv_view, "field 'csvView'", CommonSectionView.class);
    target.tvLeft = Utils.findRequiredViewAsType(source, R.id.tv_left, "field 'tvLeft'", TextView.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.ivPhotoSelect = Utils.findRequiredViewAsType(source, R.id.iv_photo_select, "field 'ivPhotoSelect'", CheckCircleView.class);
    target.llPhoto = Utils.findRequiredViewAsType(source, R.id.ll_photo, "field 'llPhoto'", LinearLayout.class);
    target.ivVideoSelect = Utils.findRequiredViewAsType(source, R.id.iv_video_select, "field 'ivVideoSelect'", CheckCircleView.class);
    target.llVideo = Utils.findRequiredViewAsType(source, R.id.ll_video, "field 'llVideo'", LinearLayout.class);
    target.ivDocsSelect = Utils.findRequiredViewAsType(source, R.id.iv_docs_select, "field 'ivDocsSelect'", CheckCircleView.class);
    target.llDocs = Utils.findRequiredViewAsType(source, R.id.ll_docs, "field 'llDocs'", LinearLayout.class);
    target.ivAudioSelect = Utils.findRequiredViewAsType(source, R.id.iv_audio_select, "field 'ivAudioSelect'", CheckCircleView.class);
    target.llAudio = Utils.findRequiredViewAsType(source, R.id.ll_audio, "field 'llAudio'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LimitFileTypeDialog target = this.target;
    // A second call throws IllegalStateException because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the dialog's view fields are null, so refreshSelection or the toggle handlers
    // would fail if run again.
    target.csvView = null;
    target.tvLeft = null;
    target.tvRight = null;
    target.tvTime = null;
    target.ivPhotoSelect = null;
    target.llPhoto = null;
    target.ivVideoSelect = null;
    target.llVideo = null;
    target.ivDocsSelect = null;
    target.llDocs = null;
    target.ivAudioSelect = null;
    target.llAudio = null;
  }
}
