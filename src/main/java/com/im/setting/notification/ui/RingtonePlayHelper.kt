/*
 * Previews one ringtone at a time for a lifecycle owner. Each play call stops and drops the
 * current Ringtone before starting the new one. The owner's pause or destroy also stops playback,
 * and destroy removes the observer. Failures in the platform ringtone calls are logged, not
 * thrown.
 */
package com.im.setting.notification.ui

import android.media.AudioAttributes
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.zenlenix.utils.LogUtils
import com.im.common.ktx.Subject
import com.im.setting.notification.model.AppRingtone
import com.lorrotor.ApplicationLoader

class RingtonePlayHelper(lifecycleOwner: LifecycleOwner) : LifecycleEventObserver {
	private var ringtone: Ringtone? = null

	init {
		lifecycleOwner.lifecycle.addObserver(this)
	}

	private fun stopPlayback() {
		try {
			if (ringtone?.isPlaying == true)
				ringtone?.stop()
		} catch (t: Exception) {
			LogUtils.errorWithThrowable(
				"BF109",
				Subject() + "failed when stop playing previous ringtone",
				t
			)
		} finally {
			// Runs even when stop throws, so the next play starts from a cleared field.
			ringtone = null
		}
	}


	/**
	 * 播放选择的铃声
	 */
	fun play(appRingtone: AppRingtone) {
		try {
			stopPlayback()
			val r = appRingtone.ringtoneUri
			// An empty Uri plays nothing, but the previous ringtone has still been stopped.
			if (r != Uri.EMPTY) {
				ringtone = RingtoneManager.getRingtone(ApplicationLoader.getContext(), r)
				ringtone?.setAudioAttributes(
					AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build()
				)
				ringtone?.play()
			}
		} catch (t: Exception) {
			LogUtils.errorWithThrowable("BF109", Subject() + "play selected ringtone failed", t)
		}
	}

	override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
		if (event == Lifecycle.Event.ON_DESTROY) {
			source.lifecycle.removeObserver(this)
			stopPlayback()
		} else if (event == Lifecycle.Event.ON_PAUSE) {
			stopPlayback()
		}
	}
}
