/*
 * Turns touches on the record button into a press-and-hold gesture. A down schedules onLongPress
 * after 100 ms, and moves after that report horizontal and vertical offsets. An upward drag of
 * CANCEL_THRESHOLD_PX arms a cancel, and lifting the finger either sends or cancels. A down is
 * refused when SlowSendManager.canSend returns true for the conversation's read time.
 */
package com.im.chat.chatwindow.helper.input.audiorecord;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.zenlenix.database.Conversation;
import com.im.chat.chatwindow.widgets.panels.input.VoiceRecordView;
import com.im.chat.chatwindow.widgets.panels.input.slowsend.SlowSendManager;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.recent.ConversationRouter;
import com.im.main.CurrentUser;
import com.lorrotor.utilities.BaseAndroidUtilities;

/**
 * 触摸事件监听器，用于处理语音录音按钮的触摸事件。
 * 该类主要用于在语音录音按钮上处理长按开始录音、滑动取消录音等操作。
 */
public class VoiceRecordTouchListener implements View.OnTouchListener {

	/**
	 * 触摸回调接口，用于处理语音录音过程中的各种事件。
	 */
	public interface TouchCallback {

		/**
		 * 触摸事件长按时调用，表示开始录音。
		 */
		void onLongPress();

		/**
		 * 滑动手势开始或继续时调用，用于处理滑动手势的起始偏移量。
		 *
		 * @param offsetX 水平方向上的起始偏移量。
		 */
		void onHorizontalDrag(float offsetX);

		/**
		 * 在长按开始录音的状态下用户滑动手势进行偏移时调用。
		 * 如果在指定阈值内，可以发出取消提示。
		 *
		 * @param offsetY 垂直方向上的偏移量。
		 */
		void onVerticalDrag(float offsetY);

		/**
		 * 当录音取消阈值被触发时调用，通常用于显示或更新取消提示。
		 */
		void onCancelArmed();

		/**
		 * 用户松开手指或长按后移开手指时调用，表示取消录音操作。
		 */
		void onCancel();

		/**
		 * 用户松开手指后确认录音完成并发送录音消息时调用。
		 */
		void onSend();

		String getDialogId();
	}

	// 静态常量定义了取消录音的触发阈值，通过dp单位转换为像素值。
	public static final int CANCEL_THRESHOLD_PX = BaseAndroidUtilities.dp(100);
	private int longPressDelayMs = 100;
	private float downX = 0;
	private float downY = 0;
	private boolean longPressed = false;
	private boolean slideCancelled = false;
	private float lastDeltaX = 0f;

	/**
	 * Read time looked up once in the constructor. It stays -1 when there is no callback or no
	 * conversation, which turns off the slow-send check on down.
	 */
	private long lastMessageTime=-1L;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable longPressTask = new Runnable() {
		@Override
		public void run() {
			// Guard so onLongPress fires at most once per press.
			if (!longPressed) {
				longPressed = true;
				if (callback != null) {
					callback.onLongPress();
				}
			}
		}
	};

	private TouchCallback callback;

	public VoiceRecordTouchListener(TouchCallback callback) {
		this.callback = callback;
		if(this.callback!=null) {
			Conversation conversationId = ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(this.callback.getDialogId(), false);
			if(conversationId!=null){
				lastMessageTime=conversationId.getReadTime();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// Returning false here means no long press is scheduled for this touch.
				if(lastMessageTime>0L && SlowSendManager.getInstance(CurrentUser.getUserId()).canSend(lastMessageTime,this.callback.getDialogId(), 1, MsgTypeEnum.audio)){
					return false;
				}
				downX = event.getX();
				downY = event.getY();
				longPressed = false;
				slideCancelled = false;
				// A pending long press from an earlier touch is cancelled before a new one is
				// scheduled.
				handler.removeCallbacks(longPressTask);
				handler.postDelayed(longPressTask, longPressDelayMs);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (longPressed) {
					float dx = event.getX() - downX;
					lastDeltaX = dx;
					if (callback != null) {
						callback.onHorizontalDrag(dx);
					}
					float dy = event.getY() - downY;
					// Includes the view's current translation, so a button already moved up counts
					// toward the threshold; dy is negative when moving up.
					dy = v.getTranslationY() + dy;
					// An upward offset of at least CANCEL_THRESHOLD_PX arms the cancel once, and
					// that event returns false; after arming, onVerticalDrag is no longer
					// reported.
					if (-1 * dy >= CANCEL_THRESHOLD_PX) {
						if (callback != null) {
							if (!slideCancelled) {
								callback.onCancelArmed();
								slideCancelled = true;
								return false;
							}
						}
					} else {
						if (callback != null) {
							if (!slideCancelled) {
								callback.onVerticalDrag(dy);
							}
						}
					}
					return true;
				} else {
					// 如果还没有触发长按操作，直接返回true，忽略滑动事件
					return true;
				}
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				// A release after an armed upward cancel, or before the long press fired, goes to
				// the else branch and cancels. Otherwise a leftward drag of at least
				// VoiceRecordView.cancelThreshold cancels, and anything else sends.
				if (longPressed && !slideCancelled) {
					if (-1 * lastDeltaX >= VoiceRecordView.cancelThreshold) {
						if (callback != null) {
						    callback.onCancel();
						    return true;
						}
					}
					if (callback != null) {
						callback.onSend();
					}
					return true;
				} else {
					if (callback != null) {
						callback.onCancel();
						// Removing the pending task stops a short tap from starting recording
						// after the finger is up.
						handler.removeCallbacks(longPressTask);
						return true;
					}
				}
			}
		}

		return true;
	}

}
