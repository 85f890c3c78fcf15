/*
 * Runs one voice-message recording at a time. startRecording picks a random .aac file in the
 * session's directory and unmutes the microphone; prepareRecorder then creates the empty file and
 * starts a VoiceRecorder whose events are passed on to the VoiceRecordCallback. Progress is
 * handled on the main thread, where passing MAX_DURATION_MS stops the recording. Completion stores
 * the duration and waveform, which sendVoiceMessage later packs into a BinaryItem, rejecting clips
 * under MIN_DURATION_MS. state and durationMs are written both by the synchronized control methods
 * and by recorder callbacks.
 */
package com.im.chat.chatwindow.helper.input.audiorecord;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.zenlenix.BaseApplication;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.common.media.file.FilePathUtils;

import app.item.BinaryItem;
import app.item.Item;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * 录音管理类，负责录音的控制和管理
 */
public class VoiceRecordManager {

	public static final int STATE_IDLE = 0; // 录音状态常量，表示空闲状态
	public static final int STATE_RECORDING = 1; // 录音状态常量，表示录音中状态
	public static final long MAX_DURATION_MS = 10 * 60 * 1000; // 最大录音时长限制，10分钟
	public static final long MIN_DURATION_MS = 500; // 最小录音时长限制，500毫秒

	/**
	 * Set to RECORDING by startRecording and again by the recorder's onStarted; returns to IDLE on
	 * stop, cancel, release, error or finish.
	 */
	private volatile int state = STATE_IDLE; // 当前录音状态，默认为空闲状态
	private String outputPath; // 录音文件输出路径
	private VoiceRecorder recorder; // 录音器实例，负责具体的录音操作
	private VoiceRecordCallback callback; // 录音回调接口实例，用于处理录音事件
	private final Handler mainHandler = new Handler(Looper.getMainLooper()); // UI线程的 Handler，用于处理UI更新
	private volatile long durationMs = 0; // 录音持续时间（毫秒）
	/**
	 * Waveform from the last onData; sent as the message payload by sendVoiceMessage.
	 */
	private byte[] lastAudioData;
	/**
	 * Conversation id used to choose the output directory; must be set before startRecording.
	 */
	private long sessionId=0;
	private static final VoiceRecordManager sharedInstance=null;

	/**
	 * 录音相关回调接口定义
	 */
	public interface VoiceRecordCallback {
		void onProgress(long elapsedMs); // 录音进度回调，elapsedMs表示已录制的时间（毫秒）

		void onRecordFinished(String outputPath, long durationMs,byte[] lastAudioData); // 录音完成回调，outputPath为录音文件路径，durationMs为录音时长

		void onMaxDurationReached(String outputPath, long durationMs,byte[] lastAudioData); // 达到最大录音时长回调，outputPath为录音文件路径，durationMs为录音时长

		void onAborted(); // 录音中断回调

		void sendMsg(MessageSender.SendItem sendItem);
	}

	/**
	 * 异步删除输出的录音文件
	 */
	private void deleteOutputFileAsync() {
		if (outputPath != null) {
			// The path is copied, so a later recording that changes outputPath cannot redirect
			// this delete.
			final String path = outputPath;
			new Thread() {
				@Override
				public void run() {
					super.run();
					File f = new File(path);
					if (f.exists() && f.isFile()) {
						try {
							f.delete(); // 删除录音文件
						} catch (Exception e) {
							LogUtils.logException(e); // 输出异常堆栈
						}
					}
				}
			}.start();
		}
	}

	/**
	 * 准备录音器并开始录音
	 *
	 * @param outputPath 录音文件输出路径
	 * @return 是否成功准备并开始录音
	 */
	private boolean prepareRecorder(String outputPath) {
		// A null or empty path fails without creating a recorder.
		if (outputPath != null && outputPath.length() > 0) {
			File output = new File(outputPath);
			File dir = output.getParentFile();

			boolean checkFiles = false;
			// A missing parent directory is created; if mkdirs fails, checkFiles becomes true,
			// meaning failure.
			if (dir == null || (dir.exists() && dir.isDirectory())) {
				checkFiles = false;
			} else {
				checkFiles = !dir.mkdirs();
			}
			if (checkFiles) {
				return false;
			}

			// The file must be new: an existing file, or a createNewFile failure, makes the method
			// return false.
			if (!output.exists() || !output.isFile()) {
				try {
					checkFiles = output.createNewFile();
				} catch (IOException e) {
					LogUtils.logException(e);
					checkFiles = false;
				}
			} else {
				checkFiles = false;
			}

			if (!checkFiles) {
				return false;
			}

			try {
				recorder = new VoiceRecorder(new VoiceRecorder.RecorderCallback() {
					@Override
					public void onStarted() {
						state = STATE_RECORDING; // 设置录音状态为录音中
					}

					@Override
					public void onProgress(final long durationMs) {
						// Posted to the main thread, so durationMs, the limit check and
						// stopRecording run there. For example, the first report above 600000 ms
						// stops recording and reports onMaxDurationReached with a null waveform
						// instead of onProgress.
						ApplicationUtil.runOnMain(new Runnable() {
							@Override
							public void run() {
								VoiceRecordManager.this.durationMs = durationMs; // 更新录音时长
								if (VoiceRecordManager.this.durationMs > MAX_DURATION_MS) { // 检查录音时长是否超过最大限制
									stopRecording(); // 停止录音
									if (callback != null) {
										callback.onMaxDurationReached(VoiceRecordManager.this.outputPath, VoiceRecordManager.this.durationMs, null); // 回调通知已达到最大时长
									}
								} else {
									if (callback != null) {
										callback.onProgress(VoiceRecordManager.this.durationMs); // 回调通知录音进度
									}
								}
							}
						});
					}

					@Override
					public void onData( byte[] waveform, long duration) {
						// Only when a callback is set are the duration and waveform stored and the
						// state reset; without one, state stays as it was.
						if (callback != null) {
							durationMs = duration;
							lastAudioData = waveform;
							callback.onRecordFinished(VoiceRecordManager.this.outputPath, durationMs, waveform); // 回调通知录音完成
							state = STATE_IDLE; // 重置录音状态为空闲
						}
					}

					@Override
					public void onError(int error) {
						if (callback != null) {
							callback.onAborted(); // 回调通知录音中断
						}
						// On error, state returns to idle even when no callback is set.
						state = STATE_IDLE; // 重置录音状态为空闲
					}
				});
				recorder.setOutputPath(outputPath); // 设置录音文件输出路径
				// start() returns false when no output file is set or the underlying recorder
				// throws IOException.
				return recorder.start();
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}
		return false;
	}

	/**
	 * 取消录音
	 */
	public synchronized void cancelRecording() {
		// The callback hears onAborted before the recorder stops; stopRecording(true, true)
		// cancels and deletes the file.
		if (callback != null) {
			callback.onAborted(); // 回调通知录音已取消
		}
		if (recorder != null) {
			recorder.stopRecording(true, true);
			recorder = null;
		}
		state = STATE_IDLE; // 重置录音状态为空闲
	}

	public int getState() {
		return this.state; // 返回当前录音状态
	}

	/**
	 * 设置录音回调接口
	 *
	 * @param callback 录音回调接口实例
	 */
	public void setCallback(VoiceRecordCallback callback) {
		this.callback = callback;
	}

	/**
	 * 发送语音消息
	 * message  语音消息的发送参数
	 */
	public synchronized void sendVoiceMessage(Item message) {
		// Clips of 500 ms or more become a file-path send item carrying the duration in size, the
		// path in name, the message's index and timestamp, and the stored waveform; shorter clips
		// get a toast and their file is removed in the background.
		if (durationMs >= MIN_DURATION_MS) {
			BinaryItem binaryItem=new BinaryItem();
			binaryItem.size=durationMs;
			binaryItem.name=outputPath;
			binaryItem.index=message.index;
			binaryItem.timestamp=message.timestamp;
			binaryItem.data=lastAudioData;
			MessageSender.SendItem sendItem = MessageSender.newFilePathItem(binaryItem);
			if (callback != null) {
				callback.sendMsg(sendItem); // 回调发送语音消息
			}
		} else {
			PopTipUtils.showShortToast(BaseApplication.getInstance().getString(R.string.record_min));// 显示录音时长过短提示
			deleteOutputFileAsync(); // 删除录音文件
		}
	}
	
	/**
	 * 开始录音
	 *
	 */
	public synchronized boolean startRecording() {
		// A call made while recording releases the previous recorder first (cancelled, file kept),
		// so only one recorder exists.
		if (state == STATE_RECORDING) {
			if (recorder != null) {
				releaseRecorder(); // 释放录音器资源
				recorder = null;
			}
		}

		// State is set before preparing; if preparing fails, it is reset to idle below.
		state = STATE_RECORDING; // 设置录音状态为录音中
		String name = UUID.randomUUID().toString() + ".aac"; // 生成录音文件名称
		// The name is a random UUID, so prepareRecorder's new-file check normally passes.
		outputPath = FilePathUtils.getOrCreateTypeDir(0,sessionId)+ name; // 构建录音文件路径
		
		durationMs = 0;

		// 解除麦克风静音
		AudioManager audioManager = ((AudioManager) ApplicationUtil.getContext().getSystemService(Context.AUDIO_SERVICE));
		audioManager.setMicrophoneMute(false);

		boolean result = prepareRecorder(outputPath);
		if (!result) {
			if (recorder != null) {
				recorder.stop(true);
			}
			recorder = null;
			state = STATE_IDLE; // 重置录音状态为空闲
		}
		return result;
	}

	/**
	 * 停止录音
	 */
	public synchronized void stopRecording() {
		if (recorder != null) {
			// stop(false) ends without cancelling and keeps the file, unlike cancelRecording.
			recorder.stop(false);
			recorder = null;
		}
		state = STATE_IDLE; // 重置录音状态为空闲
	}

	/**
	 * 释放录音器资源
	 */
	public void releaseRecorder() {
		// Acts only while recording; the recorder is cancelled but its file is left in place.
		if (state == STATE_RECORDING) {
			if (recorder != null) {
				recorder.stopRecording(true, false);
				recorder = null;
			}
			state = STATE_IDLE; // 重置录音状态为空闲
		}
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}
}
