/*
 * Helper screen with transparent status and navigation bars that gets the location service
 * switched on for one user. Each onResume checks the service through that user's
 * LocationUploadManager: while it is off, a non-cancellable dialog offers the system location
 * settings, and once it is on, for example after the user returns from settings, the screen posts
 * an ACTION_LOCATION_DONE event with the user id and operate type and finishes.
 * LocationUploadManager's subscriber then restarts its permission and fetch flow.
 */
package com.im.common.location;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.StatusBarUtils;
import com.zenlenix.utils.StringUtils2;
import com.im.R;
import com.im.common.dialog.CommonDialog;
import com.lorrotor.ApplicationLoader;

public class LocationServiceRequestActivity extends AppCompatActivity {

  public static final String ACTION_LOCATION_DONE = "location_service_request_done";
  private static final String EXTRA_TYPE_KEY = "perate_type";
  private static final String EXTRA_USER_ID_KEY = "perate_userId";
  private int operateType;
  public static int TYPE_FETCH = 1;
  public static int TYPE_SETTINGS_PROMPT = 2;

  public static int TYPE_RETRY = 3;

  private long userId = -1;

  /**
   * Event payload: type is the operate type from the intent, and code is always TYPE_FETCH as
   * posted here.
   */
  public static class OperateInfo {
    int type;
    int code;

    public OperateInfo(int type, int code) {
      this.type = type;
      this.code = code;
    }
  }

  private void handleRequest() {
    // Requires userId > 0, since getInstance returns null for other ids.
    LocationUploadManager mgr = LocationUploadManager.getInstance(userId);
    boolean enabled = mgr.isLocationEnabled();
    if (!enabled) { //定位服务没有打开，显示提示系统设置界面
      showEnableLocationDialog();
    } else {
      // 发送通知给LocationUploadManager开始定位
      EventBus.Event event = new EventBus.Event(userId);
      event.target = ACTION_LOCATION_DONE;
      // The timestamp suffix makes each posted topic distinct.
      event.topic = ACTION_LOCATION_DONE + System.currentTimeMillis();
      event.payload = new OperateInfo(operateType, TYPE_FETCH);
      EventBus.getInstance().post(event);
      finish();
    }
  }

  /**
   * 打开系统的定位设置界面
   */
  private void openLocationSettings() {
    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
  }

  /**
   * 显示启用定位服务的提示对话框
   */
  private void showEnableLocationDialog() {
    new CommonDialog.Builder(this)
            .setCancelable(false)
            .setMessageText(String.format(StringUtils2.getStringResource(R.string.locate_service_open_hint), StringUtils2.getStringResource(R.string.app_name)))
            .setRightColor(getResources().getColor(R.color.brand))
            .setRightButtonAction(R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                openLocationSettings();
              }
            })
            .setLeftButtonText(null, null).show();
  }

  /**
   * Starts from the application context, so Android requires FLAG_ACTIVITY_NEW_TASK.
   */
  public static void start(long userId, int operateType) {
    Intent intent = new Intent(ApplicationLoader.getContext(), LocationServiceRequestActivity.class);
    intent.putExtra(EXTRA_TYPE_KEY, operateType);
    intent.putExtra(EXTRA_USER_ID_KEY, userId);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    ApplicationLoader.getContext().startActivity(intent);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    StatusBarUtils.setWindowStatusBarColor(getWindow(), ContextCompat.getColor(this, R.color.transparent));
    StatusBarUtils.setNavigationBarColor2(this, ContextCompat.getColor(this, R.color.transparent));

    Intent intent = getIntent();
    // Missing extras fall back to type 1 and user -1.
    operateType = intent.getIntExtra(EXTRA_TYPE_KEY, 1);
    userId = intent.getLongExtra(EXTRA_USER_ID_KEY, -1);
  }

  @Override
  protected void onResume() {
    super.onResume();
    handleRequest();
  }
}
