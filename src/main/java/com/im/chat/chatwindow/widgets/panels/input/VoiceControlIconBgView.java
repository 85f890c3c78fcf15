/*
 * A voice-control icon that tints an image child with the user's theme colour or with
 * color_day_ff5454. For video messages it also animates an audio visualizer over the image.
 * setupIcon has to run before setImageResource or setDefaultIcon, because it creates the image
 * child they use. In video mode a Timer sends random levels to the visualizer every 10 ms, onDraw
 * paints it, and the timer is cancelled when the view is detached.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.lorrotor.components.AudioVisualizerDrawable;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.RandomUtils;

public class VoiceControlIconBgView extends RelativeLayout {
   private ImageView imageView;
   private AudioVisualizerDrawable visualizer;
   private Timer timer;

   public VoiceControlIconBgView(Context context) {
      super(context);
      setupView();
   }

   private void setupView() {
      // A layout group skips onDraw unless setWillNotDraw(false) is set, and the visualizer is
      // painted in onDraw.
      setClickable(false);
      setWillNotDraw(false);
   }

   public void setDefaultIcon() {
      setImageResource(R.drawable.input_panle_voice_controll_icon_bg_green);
   }

   public VoiceControlIconBgView(Context context, AttributeSet attrs) {
      super(context, attrs);
      setupView();
   }

   public void setupIcon(boolean videoMessage) {
      // Each call adds a new ImageView child. For video messages the child fills the view inset by
      // dp_4 on every side; otherwise it fills the view edge to edge.
      imageView = new ImageView(getContext());

      setImageResource(R.drawable.input_panle_voice_controll_icon_bg_green);

      ViewGroup.MarginLayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      int margin = videoMessage ? ApplicationUtil.getDimensionInt(R.dimen.dp_4) : 0;
      p.setMargins(margin, margin, margin, margin);
      addView(imageView, p);

      if (videoMessage) {

         // The visualizer is sized from dp_22, coloured with the user's theme colour, and told
         // this view is its parent.
         visualizer = new AudioVisualizerDrawable(ApplicationUtil.getDimensionInt(R.dimen.dp_22));
         visualizer.setColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
         visualizer.setParentView(this);

         // Feeds random waveform values to animate the visualizer.
         timer = new Timer();
         // Starts with no delay and repeats every 10 ms on the Timer's own background thread, so
         // setWaveform runs off the main thread. Each tick sends eight random levels between 0 and
         // 1.
         timer.schedule(new TimerTask() {
            @Override
            public void run() {
               float[] waveform = new float[]{
                       RandomUtils.nextFloat(0, 1),
                       RandomUtils.nextFloat(0, 1),
                       RandomUtils.nextFloat(0, 1),
                       RandomUtils.nextFloat(0, 1),
                       RandomUtils.nextFloat(0, 1),
                       RandomUtils.nextFloat(0, 1),
                       RandomUtils.nextFloat(0, 1),
                       RandomUtils.nextFloat(0, 1),
               };

               visualizer.setWaveform(true, true, waveform);
            }
         }, 0, 10);
      } else {
         // Without video, the image child is tinted with the theme colour and no visualizer or
         // timer is created.
         ColorStateList colorStateList = ColorStateList.valueOf(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
         imageView.setImageTintList(colorStateList);
      }
   }

   @Override
   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();

      // The timer exists only after setupIcon ran in video mode.
      if (timer != null) {
         timer.cancel();
      }
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      if (visualizer != null) {
         // Both centre coordinates are half the measured height. For example, a view 48 px tall
         // draws the visualizer around (24, 24).
         visualizer.draw(canvas, this.getMeasuredHeight() / 2, this.getMeasuredHeight() / 2, true);
      }
   }

   /**
    * The resource id only chooses the tint. The green background id gives the theme colour, and
    * any other id gives color_day_ff5454. A drawable is loaded only when the image has none, and
    * it is always the green resource.
    */
   public void setImageResource(int resourceId) {
      if (imageView.getDrawable() == null) {
         imageView.setImageResource(R.drawable.input_panle_voice_controll_icon_bg_green);
      }
      imageView.getDrawable().setTint(resourceId == R.drawable.input_panle_voice_controll_icon_bg_green ? SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor()
              : ApplicationUtil.getColor(
              R.color.color_day_ff5454));
   }

   public VoiceControlIconBgView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      setupView();
   }
}
