/*
 * Supplies the parts of chat notifications: per-account, per-session notification IDs,
 * conversation titles and avatars, Android O channels keyed by nickname, and lock-screen
 * visibility, and posts notifications through notifySafely. IDs live in one shared concurrent map
 * keyed by the user id concatenated with the session id, and nextNotifyId checks that map to avoid
 * handing out an ID already in use. The title and avatar loaders are callback based: they resolve
 * topic conversations to their root and fall back to string resources or a generated
 * AvatarDrawable. Each channel getter creates its channel only when the id is absent, so an
 * existing channel keeps the settings it was first created with.
 */
package com.im.common.notice.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.message.constant.MsgDirectionEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationUtils;
import com.im.chat.recent.RecentConversationKt;
import com.im.common.media.HeadImageHelper;
import com.im.common.media.HeadImageManager;
import com.im.common.media.ImageLoader;
import com.im.common.media.file.FilePathUtils;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.notice.NoticeConstants;
import com.im.common.notice.bean.MessageNoticeBean;
import com.im.common.notice.bean.NoticeBuilder;
import com.im.common.util.BitmapUtil;
import com.im.common.widget.imageview.AvatarDrawable;
import com.im.main.CurrentUser;
import com.im.permission.AndroidMPermissionHelper;
import com.im.permission.PermissionOptions;
import com.im.setting.notification.AppNotificationManager;
import com.im.setting.notification.model.AppRingtone;
import com.im.setting.notification.model.MessageNoticeSetting;
import com.im.setting.screenlock.LockManager;
import com.im.setting.screenlock.ScreenLock;
import com.im.user.uinfo.UserAccountManager;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;
import com.lorrotor.utilities.ImageUtilities;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 工具类
 */
public class NotificationHelper {

    /**
     * nextNotifyId skips this value, so it is never issued from the counter.
     */
    public static final int RESERVED_NOTIFY_ID = 9527;

    /**
     * Counter shared by all callers; it starts at 10000, so the first ID issued is 10001.
     */
    private static final AtomicInteger notifyIdCounter = new AtomicInteger(
            10000
    );

    /**
     * Maps the key userId + sessionId to its notification ID; concurrent because it is read and
     * written from callbacks on different threads.
     */
    private static final Map<String, Integer> notifyIdMap = new ConcurrentHashMap<String, Integer>(
    );

    /**
     * The key is the decimal user id followed by the session id, e.g. 42 and "abc" give "42abc";
     * an existing entry is overwritten.
     */
    public static void putNotifyId(long userId, String sessionId, int notifyId) {
        String key = userId + sessionId;

        notifyIdMap.put(key, notifyId);
    }

    public static void removeNotifyId(long userId, String sessionId) {
        String key = userId + sessionId;

        notifyIdMap.remove(key);
    }

    public static void clearNotifyIds() {
        notifyIdMap.clear();
    }

    /**
     * Returns the stored ID for the session, creating a deterministic one on first use so later
     * calls for the same session reuse it.
     */
    public static Integer getNotifyId(long userId, String sessionId) {
        String key = userId + sessionId;
        Map<String, Integer> map = notifyIdMap;
        Integer notifyId = map.get(key);
        // The fallback ID is the key's String.hashCode, so the same user and session always map to
        // the same number, even after clearNotifyIds.
        if (notifyId == null) {
            notifyId = key.hashCode();
            map.put(key, notifyId);
        }
        putNotifyId(userId, sessionId, notifyId);
        return notifyId;
    }

    /**
     * Hands out increasing IDs. It retries recursively until the value is neither mapped to a
     * session nor the reserved ID.
     */
    public static int nextNotifyId() {
        AtomicInteger counter = notifyIdCounter;
        int notifyId = counter.incrementAndGet();
        // At this fixed ceiling the counter is reset to 0, so the following call returns 1; the
        // ceiling value itself is still returned if it is free.
        if (notifyId == 2147473647) {
            counter.set(0);
        }
        // 跳过已被占用的ID和保留ID
        if (!notifyIdMap.containsValue(notifyId) && notifyId != RESERVED_NOTIFY_ID) {
            return notifyId;
        }
        // Each retry advances the counter once more, so consecutive occupied values are skipped
        // one by one.
        return nextNotifyId();
    }

	/**
	 * Builds the title synchronously; the paint only measures text at the 16dp size, for
	 * ellipsizing.
	 */
	public static String getConversationTitle(Conversation conversation) {
		long userId = conversation.getUserId();

		TextPaint paint = new TextPaint();
		paint.setTextSize(ApplicationUtil.getDimension2(R.dimen.dp_16));
		// Topic conversations show the root conversation's name, cut to the dp_120 width with a
		// trailing ellipsis, followed by the topic's own name in parentheses.
		if (conversation.isTopicConversation()) {
			String topName = ConversationUtils.getDisplayNameWithBlock(RecentConversationKt.resolveRootConversation(conversation));
			topName = TextUtils.ellipsize(topName, paint, ApplicationUtil.getDimension2(R.dimen.dp_120), TextUtils.TruncateAt.END) + "(" + RecentConversationKt.getConversationName(conversation) + ")";
			return topName;
		}

		String name = ConversationUtils.getDisplayNameWithBlock(conversation);
		// When no display name resolves, a generic group or one-to-one label is used and, with
		// several accounts, the account nickname is appended.
		if (TextUtils.isEmpty(name)) {
			name = ApplicationUtil.getResources2().getString(conversation.isGroupChat() ? R.string.contact_type_group : R.string.contact_type_p2p);
			name = appendNickname(userId, name);
		}

		return name;
	}

	/**
	 * Asynchronous form of getConversationTitle; the callback gets the result once the display
	 * name has loaded.
	 */
	public static void loadConversationTitle(Conversation conversation, CallbackUtils.Callback2<String> title) {
		long userId = conversation.getUserId();

		TextPaint paint = new TextPaint();
		paint.setTextSize(ApplicationUtil.getDimension2(R.dimen.dp_16));
		if (conversation.isTopicConversation()) {
			// The root name here is ellipsized to dp_100 rather than dp_120 before the topic name
			// is appended.
			ConversationUtils.loadDisplayNameWithBlock(RecentConversationKt.resolveRootConversation(conversation), topName -> {
				topName = TextUtils.ellipsize(topName, paint, ApplicationUtil.getDimension2(R.dimen.dp_100), TextUtils.TruncateAt.END) + "(" + RecentConversationKt.getConversationName(conversation) + ")";
				CallbackUtils.call(title, topName);
			});
			return;
		}

		ConversationUtils.loadDisplayNameWithBlock(conversation, name -> {
			if (TextUtils.isEmpty(name)) {
				String _name = ApplicationUtil.getResources2().getString(conversation.isGroupChat() ? R.string.contact_type_group : R.string.contact_type_p2p);
				_name = appendNickname(userId, _name);
				name = _name;
			}

			CallbackUtils.call(title, name);
		});
	}

	/**
	 * Drops the notification entirely while the current user's screen lock is in incognito mode.
	 */
	public static void notifySafely(NotificationManager manager, int id, Notification n) {
		if (ScreenLock.getInstanceForUid(CurrentUser.getUserId()).isIncognitoMode()) {
			return;
		}

		// From Android 13 the POST_NOTIFICATIONS permission is requested first. The notification
		// is posted only on grant and discarded on denial.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			AndroidMPermissionHelper.dispatchRequest(new PermissionOptions(ApplicationUtil.getContext(), false, false, new AndroidMPermissionHelper.PermissionCallback() {
				@Override
				public void onGranted(boolean all_granted) {
					try {
						manager.notify(id, n);
					} catch (Exception e) {
						LogUtils.logException(e);
					}
				}

				@Override
				public void onDenied() {

				}
			}), Manifest.permission.POST_NOTIFICATIONS);
		} else {
			// Exceptions from notify are logged rather than thrown to the caller.
			try {
				manager.notify(id, n);
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.O)
	public static String getDefaultChannelId(NotificationManager manager) {
		// One fixed channel id with default importance, shared by every caller regardless of
		// account.
		String id = "hello";
		NotificationChannel channel = manager.getNotificationChannel(id);
		if (channel == null) {
			channel = new NotificationChannel(id, "Channel human readable title",
					NotificationManager.IMPORTANCE_DEFAULT);
			manager.createNotificationChannel(channel);
		}


		return channel.getId();
	}

	/**
	 * Channel id is the nickname plus "_public_v1"; created with high importance, lights, a 250 ms
	 * vibration pattern and public lock-screen visibility.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public static String getPublicChannelId(NotificationManager manager, String nickname) {
		String id = nickname + "_public_v1";
		NotificationChannel channel = manager.getNotificationChannel(id);

		// Settings apply only when the channel is first created; an existing channel with this id
		// is returned as it is.
		if (channel == null) {
			channel = new NotificationChannel(id, getChannelName(id), NotificationManager.IMPORTANCE_HIGH);
			channel.setShowBadge(true);
			channel.enableLights(true);
			channel.setLightColor(Color.GREEN);
			channel.enableVibration(true);
			channel.setVibrationPattern(new long[]{0, 250, 250, 250});
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			manager.createNotificationChannel(channel);
		}

		return channel.getId();
	}

	/**
	 * The "_private_v1" suffix makes getChannelName add the do-not-disturb marker, and ":mute" is
	 * appended to the name. The channel has no sound, lights or vibration, and private lock-screen
	 * visibility.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public static String getMuteChannelId(NotificationManager manager, String nickname) {
		String id = nickname + "_private_v1";
		NotificationChannel channel = manager.getNotificationChannel(id);

		if (channel == null) {
			// The name is derived from the full channel id, not the bare nickname.
			channel = new NotificationChannel(id, getChannelName(id) + ":mute", NotificationManager.IMPORTANCE_HIGH);
			channel.setShowBadge(true);
			channel.enableLights(false);
			channel.setLightColor(Color.GREEN);
			channel.enableVibration(false);
			channel.setSound(null, null);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			manager.createNotificationChannel(channel);
		}

		return channel.getId();
	}

	/**
	 * Returns one channel per nickname and ringtone pair, so each tone a user selects gets its own
	 * channel.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public static NotificationChannel getRingtoneChannel(NotificationManager manager, String nickname, MessageNoticeSetting setting) {
		Uri sound = null;
		String ringName = "default";
		if (setting != null) {

			AppRingtone tone = setting.getTone();
			// A null setting or a NoneTone leaves sound null and the label "default", so the
			// channel is created without a sound.
			if (!(tone instanceof AppRingtone.NoneTone)) {
				sound = tone.getRingtoneUri();
				ringName = tone.getChannelName();
			}
		}
		String soundName = sound != null ? sound.toString() : "";
		// The id is the nickname followed by the ringtone URI string. With no sound it is the bare
		// nickname, which is distinct from the _public_v1, _private_v1 and _low ids.
		String id = nickname + soundName;
		NotificationChannel channel = manager.getNotificationChannel(id);

		// A channel found under this id keeps its original sound and vibration; the tone only
		// affects newly created channels.
		if (channel == null) {
			channel = new NotificationChannel(id, getChannelName(id) + ":" + ringName, NotificationManager.IMPORTANCE_HIGH);
			channel.setShowBadge(true);
			channel.enableLights(true);
			channel.setLightColor(Color.GREEN);
			channel.enableVibration(true);
			channel.setVibrationPattern(new long[]{0, 250, 250, 250});
			channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
			channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			manager.createNotificationChannel(channel);
		}

		return channel;
	}

	/**
	 * Low-importance variant with no sound, lights or vibration; its name gets the suffix ":low".
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public static String getLowChannelId(NotificationManager manager, String nickname) {
		String id = nickname + "_low";
		NotificationChannel channel = manager.getNotificationChannel(id);
		if (channel == null) {
			channel = new NotificationChannel(id, getChannelName(id) + ":" + "low", NotificationManager.IMPORTANCE_LOW);
			channel.setShowBadge(true);
			channel.enableLights(false);
			channel.setLightColor(Color.GREEN);
			channel.enableVibration(false);
			channel.setSound(null, null);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			manager.createNotificationChannel(channel);
		}

		return channel.getId();
	}

	/**
	 * Receives a channel id and picks a user-visible name from its prefix; an empty id gives an
	 * empty name.
	 */
	private static String getChannelName(String nickname) {
		if (TextUtils.isEmpty(nickname)) {
			return "";
		}
		String name = "";
		// Group and user prefixes go through buildChannelTitle, the save-file prefix gets a fixed
		// name, and any other id gets the generic notice name.
		if (nickname.startsWith(NoticeConstants.GROUP_CHANNEL_ID)) {
			name = buildChannelTitle(nickname, R.string.notice_group_message_name);
		} else if (nickname.startsWith(NoticeConstants.USER_CHANNEL_ID)) {
			name = buildChannelTitle(nickname, R.string.notice_user_message_name);
		} else if (nickname.startsWith(NoticeConstants.SAVE_FILE_CHANNEL_ID)) {
			name = ApplicationUtil.getResString(R.string.notice_save_file_name);
		} else {
			name = ApplicationUtil.getResString(R.string.notice_name);
		}
		return name;
	}

	/**
	 * 多账号时通知栏显示昵称以便区分
	 */
	public static String appendNickname(long userId, String name) {
		// With one account or none, the name is returned unchanged; otherwise it becomes e.g.
		// "Group -> nick" for the owning account.
		if (UserAccountManager.getInstance().getAccountCount() <= 1) {
			return name;
		}
		UserInfo userInfo = UserAccountManager2.getInstance().getUserInfoById(userId);
		if (userInfo == null) {
			return name;
		} else {
			String userName = userInfo.getNick();
			return name + " -> " + userName;
		}
	}

	/**
	 * The parameter holds a channel id; the title is the type label from typeRes, plus a marker in
	 * parentheses for private ids.
	 */
	private static String buildChannelTitle(String nickname, int typeRes) {
		StringBuilder title = new StringBuilder(ApplicationUtil.getResString(typeRes));
		// Only ids ending exactly in "_private_v1" get the do-not-disturb marker.
		if (nickname.endsWith("_private_v1")) {
			title.append("(").append(ApplicationUtil.getResString(R.string.setting_not_disturb)).append(")");
		}

		return title.toString();
	}

	/**
	 * Returns the "self" tip string unless several accounts exist and the user's info can be
	 * found, in which case the account nickname is returned.
	 */
	public static String getDisplayName(long userId) {
		if (UserAccountManager.getInstance().getAccountCount() <= 1) {
			return ApplicationUtil.getResString(R.string.str_tip_self);
		}
		UserInfo userInfo = UserAccountManager2.getInstance().getUserInfoById(userId);
		if (userInfo == null) {
			return ApplicationUtil.getResString(R.string.str_tip_self);
		} else {
			return userInfo.getNick();
		}
	}

	/**
	 * 通知栏是否允许显示通知
	 */
	public static boolean isNotificationEnabled() {
		// Reads the app-level notification switch for the current user only.
		return AppNotificationManager.getInstance(CurrentUser.getUserId()).isNotificationEnabled();
	}

	/**
	 * 屏幕是否锁定
	 */
	public static boolean isScreenLocked() {
		KeyguardManager km = (KeyguardManager) ApplicationUtil.getContext().getSystemService(Context.KEYGUARD_SERVICE);
		boolean isScreenLocked = (km != null && km.isKeyguardLocked());
		return isScreenLocked;
	}

	/**
	 * 锁屏时通知的可见性，取应用锁设置与系统锁屏状态中较严格者
	 */
	public static int getLockscreenVisibility() {
		// When the app lock is inactive the lock setting defaults to 2, so only the system term
		// can lower the result.
		int lockSetting = LockManager.getInstance().shouldLock()
				? ScreenLock.getInstanceForUid(CurrentUser.getUserId()).getNotifyMode() : 2;
		// Gives 1 only when notifications are enabled and the keyguard is showing, e.g. a locked
		// device with app lock off yields min(2, 1) = 1.
		int systemSetting = isNotificationEnabled() && isScreenLocked() ? 1 : 2;
		return Math.min(lockSetting, systemSetting);
	}

	/**
	 * Delivers the conversation's avatar as a Bitmap through the callback, asynchronously except
	 * for self-chat.
	 */
	public static void loadConversationAvatar(Conversation conversation, CallbackUtils.Callback2<Bitmap> callback) {
		long userId = conversation.getUserId();
		// Self-chat uses a bundled drawable and calls back immediately on the caller's thread.
		if (conversation.isSelfChat()) {
			Bitmap bitmap = BitmapFactory.decodeResource(ApplicationUtil.getResources2(), R.drawable.im_contact_self);
			CallbackUtils.call(callback, bitmap);
			return;
		}

		// Topic conversations take the root conversation's avatar; when there is no root the
		// conversation itself is used.
		Conversation target = RecentConversationKt.resolveRootConversation(conversation);
		if (target == null) {
			target = conversation;
		}
		Conversation root = target;

		HeadImageManager.HeadImageCallback imageCallback = new HeadImageManager.HeadImageCallback() {

			@Override
			public void onDrawableReady(Drawable drawable, String key) {
				HeadImageHelper.setHeadDrawable(this, drawable, key);
			}

			@Override
			public void onDrawableLoaded(Drawable drawable, String key) {
				// A missing drawable is replaced by a generated avatar from the root's name,
				// readTime cast to int, and group flag.
				Drawable _drawable = drawable == null ? new AvatarDrawable(root.getDisplayName(), (int) root.getReadTime(), root.isGroupChat()) : drawable;
				// Bitmap conversion and the callback run on the background handler, not on the
				// loader's thread.
				ApplicationUtil.getBgHandler().post(() -> {
					postDrawable(callback, _drawable);
				});
			}

			@Override
			public void onError(int errCode, String message) {
				// Errors fall back to the generated avatar, so the callback is still invoked.
				ApplicationUtil.getBgHandler().post(() -> {
					postAvatarDrawable(root, callback);
				});
			}

			private static void postAvatarDrawable(Conversation target, CallbackUtils.Callback2<Bitmap> callback) {
				CallbackUtils.call(callback, BitmapUtil.drawableToBitmap(new AvatarDrawable(target.getDisplayName(), (int) target.getReadTime(), target.isGroupChat())));
			}

			private static void postDrawable(CallbackUtils.Callback2<Bitmap> callback, Drawable _drawable) {
				CallbackUtils.call(callback, BitmapUtil.drawableToBitmap(_drawable));
			}

		};
		// The loader receives the conversation's userId together with the root's readTime and
		// display name; the group flag comes from the conversation, not the root.
		if (conversation.isGroupChat()) {
			HeadImageManager.getInstance().loadGroupHeadDrawable(userId, (int) target.getReadTime(), target.getDisplayName(), false, imageCallback);
		} else {
			HeadImageManager.getInstance().loadUserHeadDrawable(userId, (int) target.getReadTime(), target.getDisplayName(), imageCallback);
		}
	}

	/**
	 * Same flow as loadConversationAvatar for an arbitrary id. The generated fallback always uses
	 * the group flag true and headUrl as its text.
	 */
	public static void loadHeadImage(long id, int tid, String headUrl, CallbackUtils.Callback2<Bitmap> callback) {

		HeadImageManager.HeadImageCallback imageCallback = new HeadImageManager.HeadImageCallback() {
			@Override
			public void onDrawableReady(Drawable drawable, String key) {
				HeadImageHelper.setHeadDrawable(this, drawable, key);
			}

			@Override
			public void onDrawableLoaded(Drawable drawable, String key) {
				// The fallback AvatarDrawable is built from headUrl and tid, both for a null
				// drawable and in onError.
				Drawable _drawable = drawable == null ? new AvatarDrawable(headUrl, tid, true) : drawable;
				ApplicationUtil.getBgHandler().post(() -> {
					postDrawable(callback, _drawable);
				});
			}

			@Override
			public void onError(int errCode, String message) {
				ApplicationUtil.getBgHandler().post(() -> {
					postAvatarDrawable(headUrl, tid, callback);
				});
			}

			private static void postAvatarDrawable(String headUrl, int tid, CallbackUtils.Callback2<Bitmap> callback) {

				CallbackUtils.call(callback, BitmapUtil.drawableToBitmap(new AvatarDrawable(headUrl, tid, true)));
			}

			private static void postDrawable(CallbackUtils.Callback2<Bitmap> callback, Drawable _drawable) {
				CallbackUtils.call(callback, BitmapUtil.drawableToBitmap(_drawable));
			}

		};
		HeadImageManager.getInstance().loadUserHeadDrawable(id, tid, headUrl, imageCallback);
	}

	/**
	 * Sets a generated avatar as the large icon, using the builder's group key as text and its
	 * progress value as the second argument; an empty group key leaves the icon untouched.
	 */
	public static void applyAvatar(NoticeBuilder builder, boolean isFriend) {
		if (!TextUtils.isEmpty(builder.getGroupKey())) {
			Drawable drawable = new AvatarDrawable(builder.getGroupKey(), builder.getProgress(), isFriend);
			Bitmap bitmap = BitmapUtil.drawableToBitmap(drawable);
			builder.setLargeIcon(bitmap);
		}
	}

	/**
	 * 图片缓存后再处理
	 */
	public static void loadAvatarThenRun(NoticeBuilder builder, final boolean isFriend, CallbackUtils.VoidCallback callback) {

		// The sort key is used as the image source. Success sets the loaded circle bitmap, and
		// failure falls back to applyAvatar.
		if (!TextUtils.isEmpty(builder.getSortKey())) {
			ImageLoader.getInstance().loadCircleForListener(builder.getSortKey(), true, true, null, new ImageLoader.LoadListener() {

				@Override
				public void onSuccess(String id, Bitmap bitmap, Bitmap originBitmap, Object result) {
					builder.setLargeIcon(bitmap);
					// Each branch calls run2 exactly once, so callers can continue building the
					// notification whether or not the image loads.
					callback.run2();
				}

				@Override
				public void onError(String id, String msg, Object result) {
					applyAvatar(builder, isFriend);
					callback.run2();
				}
			});
		} else {
			// No image source: continue at once without a large icon.
			callback.run2();
		}
	}

	/**
	 * True for outgoing messages whose schedule state is zero or greater.
	 */
	public static boolean isScheduledOutgoing(DefaultImplMessage ms) {
		return ms.getScheduleState() >= 0L && ms.getDirectEnum() == MsgDirectionEnum.Out;
	}

	/**
	 * 用系统API强制让任务栏区域收起
	 */
	@SuppressLint("WrongConstant")
	public static void collapseStatusBar(Context context) {
		// Uses the raw service name "statusbar" and reflection, because
		// StatusBarManager.collapsePanels is not public SDK API.
		Object service = context.getSystemService("statusbar");
		if (service == null) {
			return;
		}
		try {
			// Any failure, such as a missing class or method or a security exception, is logged
			// and the panel stays open.
			Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
			Method collapse = statusbarManager.getMethod("collapsePanels");
			collapse.setAccessible(true);
			collapse.invoke(service);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Calls back with a path to show for the image: "" when nothing is downloaded, the original
	 * path for normal images, and a blurred, covered copy for spoilers.
	 */
	public static void loadSpoilerImage(MessageNoticeBean messageNoticeBean, DownloadTask task, CallbackUtils.Callback2<String> callback) {
		// Recorded before work starts so the asynchronous result can be posted back to a matching
		// thread.
		boolean isMainThread = ApplicationUtil.isMainThread();
		// The early results are delivered synchronously on the caller's thread.
		if (task == null || TextUtils.isEmpty(task.getSavePath())) {
			CallbackUtils.call(callback, "");
			return;
		}

		if (!messageNoticeBean.isSpoiler()) {
			CallbackUtils.call(callback, task.getSavePath());
			return;
		}

		// Decoding, blurring and writing the file run on a worker thread.
		new TaskRunner.ThreadTask() {

			@Override
			public void run() {
				try {
					Bitmap bitmap = BitmapFactory.decodeFile(task.getSavePath());
					// The blur uses a fixed limit of 40. The cover pattern is then tiled over the
					// whole bitmap so no detail stays visible.
					bitmap = ImageUtilities.blurWithLimit(bitmap, 40);
					// The output file is named by the bitmap's identity hash code in the current
					// process directory, so repeated calls write new files.
					String blurSavePath = FilePathUtils.getCurrentProcessDir() + bitmap.hashCode();

					Canvas canvas = new Canvas(bitmap);
					Paint paint = new Paint();
					Bitmap patternBitmap = BitmapFactory.decodeResource(ApplicationUtil.getResources2(), R.drawable.spoiler_cover);
					BitmapShader shader = new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
					paint.setShader(shader);
					canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);

					// Written as JPEG at quality 100; try-with-resources closes the stream even
					// when compression throws.
					try (OutputStream os = new FileOutputStream(blurSavePath)) {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
						os.flush();
					}
					CallbackUtils.postCallback(isMainThread, callback, blurSavePath);
				} catch (Exception e) {
					// Any failure, including a file that cannot be decoded, yields "" so the
					// caller treats it as having no image.
					CallbackUtils.postCallback(isMainThread, callback, "");
				}
			}

		}.start();
	}
}
