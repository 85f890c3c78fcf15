/*
 * Reduces a message content to a one-line summary. Text content returns its own text, and every
 * other known data case returns a localized label from the given context. Unknown cases are logged
 * and give "".
 */
package com.im.chat.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;
import com.im.R;

import im.content.Content;

/**
 * Class for getting content summaries related to {@link Content}s
 *
 */
public class ContentSummaries {
	private static final String LOG_TAG = "a";

	public static String getContentSummary(@NonNull Content content, @NonNull Context context) {
		// The check keeps a null passed in spite of the annotation from throwing.
		if (content == null) {
			return "";
		}

		switch (content.getDataCase()) {
		case TEXT:
			return content.getText().getText();
		case IMAGE:
			return context.getString(R.string.str_image);
		case STICKER:
			return context.getString(R.string.str_sticker);
		case FILE:
			return context.getString(R.string.str_file);
		case VOICE:
		// Voice and audio share the same label.
		case AUDIO:
			return context.getString(R.string.str_audio);
		case VIDEO:
			return context.getString(R.string.str_video);
		case CARD:
			return context.getString(R.string.str_business_card);
		case SYSTEM_ALERT:
			return context.getString(R.string.str_system_alert);
		case LOCATION:
			return context.getString(R.string.str_location);
		case CALL:
			return context.getString(R.string.str_audio_call);
		case POLL:
			return context.getString(R.string.str_poll);
		// Unknown data cases are logged, then fall out of the switch to the empty result.
		default:
			LogUtils.error(LOG_TAG, "parseContentStr: error unknown data case "
					+ content.getDataCase());
		}

		return "";
	}
}
