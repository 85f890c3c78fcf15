/*
 * Builds audio and music playlists around a current AudioPlayItem: pages of up to about 25 music
 * files before or after it, or the single next voice message. Conversations that resolve to a
 * group of type 1 query the server around the item's id and fall back to a local cache scan on a
 * network error; every other conversation is scanned locally on a worker thread. Combined inner
 * messages are ordered against regular ones by comparing their combined message id with the other
 * side's server id. A static cache keeps server-fetched voice messages for one dialog and session,
 * pruned by event bus events, while download state and music tags are copied onto items.
 */
package com.im.common.audio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import app.audio.playback.AudioPlayController;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.chat.chathistorycontent.manager.MusicInfo;
import com.im.chat.combined.CombinedMsgManager;
import com.im.chat.group.model.IMTeam;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.imMsgCenter.EventManage.MessageEventData;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.imMsgCenter.MessageQuery;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.RecentConversationKt;
import com.im.common.audio.beans.AudioPlayItem;
import com.im.common.media.ImageLoader;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;

import im.chat.SearchMessageReq;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Handles pagination and local preparation for audio playback items.
 */
public class AudioHelper {

	/**
	 * Also the subscriber key for the event bus, so subscribe and unsubscribe must keep using the
	 * same value.
	 */
	private static final String TAG = "AudioHelper";
	/**
	 * Built when the class loads, and its constructor subscribes to the event bus at that moment,
	 * so listening starts before any audio is played.
	 */
	private static final AudioMessageCache messageCache = new AudioMessageCache();
	/**
	 * Short-circuit order makes a null item or null message return false instead of throwing; a
	 * TTL of zero or below also gives false.
	 */
	public static boolean hasValidTtl(AudioPlayItem item) {
		return item != null && item.getMsg() != null && item.getMsg().getTtl() > 0;
	}

	/**
	 * Relies on hasValidTtl running first so the getMsg() calls below never see a null message.
	 */
	public static boolean isReceivedAudio(AudioPlayItem item) {
		return hasValidTtl(item)
				&& item.isAudio()
				&& !item.getMsg().isSendBySelf(item.getMsg().userId);
	}

	/**
	 * Empties the cache and unsubscribes; a later setMessages subscribes again because reset
	 * leaves dialogId empty.
	 */
	public static void clearMessageCache() {
		messageCache.release();
	}

	/**
	 * API level 23 is Android M.
	 */
	public static boolean isAndroidMOrLater() {
		return Build.VERSION.SDK_INT >= 23;
	}

	/**
	 * Copies the stored download record onto the item. Returns false and leaves the item untouched
	 * for a null item or a record that belongs to another file id; returns true otherwise,
	 * including when no record exists.
	 */
	public static boolean updateDownloadState(long sessionId, AudioPlayItem item) {
		if (item == null) {
			return false;
		}
		DownloadTask record = FileTranslateHelper.getMessageFileRecord(item.getMsg(), item.getFileId());
		if (record == null) {
			// No record means nothing downloaded yet: status 0, and the item still counts as
			// updated.
			item.setDownloadStatus(0);
			return true;
		}
		if (!TextUtils.equals(item.getFileId(), record.getFileId())) {
			return false;
		}
		item.setPath(record.getSavePath());
		// Encrypted records are forced to status 3 whatever their own state is. Status must be set
		// before isDownloadSuccess is read on the next line.
		item.setDownloadStatus(record.isEncrypted() ? 3 : record.getState());
		// A finished download shows full progress; otherwise the record's speed value is stored as
		// the progress.
		item.setProgress(item.isDownloadSuccess() ? 1.0f : record.getSpeed());
		// Only a finished music download has a local path whose tags can be read.
		if (item.isMusic() && item.isDownloadSuccess()) {
			loadMusicInfo(sessionId, item);
		}
		return true;
	}

	/**
	 * True only when the conversation resolves, is a group chat, and the fetched group has type 1;
	 * these conversations use server queries instead of local scans.
	 */
	private static boolean isGroupConversation(String conversationId) {
		Conversation conv = RecentConversationKt.resolveConversation(conversationId, CurrentUser.getUserId());
		if (conv != null && conv.isGroupChat()) {
			IMTeam team = GroupManager.getInstance().getGroupWithOption(CurrentUser.getUserId(), conv.getReadTime(), true);
			return team != null && team.getGroupType() == 1;
		}
		return false;
	}


	/**
	 * Casts the attachment to FileAttachment without a check, so every message passed in must
	 * carry one; the extension decides support.
	 */
	private static boolean isAudioFile(DefaultImplMessage message) {
		String ext = ((FileAttachment) message.getAttachment()).getExtension();
		return FileOpenUtil.isSupportedType(ext, FileOpenUtil.CHECK_SP_TYPE.CHECK_SP_AUDIO);
	}

	/**
	 * Keeps top-level messages of the given type. A message holding a decrypted child list is
	 * skipped whole, and its children are never inspected.
	 */
	private static List<DefaultImplMessage> filterByMsgType(MessageQuery.QueryResult result, int msgType) {
		List<DefaultImplMessage> all = result.getFilteredMessages();
		List<DefaultImplMessage> filtered = new ArrayList<>();
		for (DefaultImplMessage msg : all) {
			if (msg.childDecryptedConvertedPair != null && msg.childDecryptedConvertedPair.first != null) {
				continue;
			}
			if (msg.getMsgTypeEnum().getValue() == msgType) {
				filtered.add(msg);
			}
		}
		return filtered;
	}

	/**
	 * Unlike filterByMsgType, expands each child list and tests every child, so music inside
	 * bundles can join the page. Output follows the result's order, with children in place of
	 * their parent.
	 */
	private static List<DefaultImplMessage> collectRelatedAudio(DefaultImplMessage msg, boolean before, MessageQuery.QueryResult result) {
		List<DefaultImplMessage> all = result.getFilteredMessages();
		List<DefaultImplMessage> filtered = new ArrayList<>();
		for (DefaultImplMessage item : all) {
			if (item.childDecryptedConvertedPair != null && item.childDecryptedConvertedPair.first != null) {
				List<DefaultImplMessage> children = (List<DefaultImplMessage>) item.childDecryptedConvertedPair.first;
				for (DefaultImplMessage child : children) {
					if (isRelatedAudio(msg, before, child)) {
						filtered.add(child);
					}
				}
			} else if (isRelatedAudio(msg, before, item)) {
				filtered.add(item);
			}
		}
		return filtered;
	}

	/**
	 * Keys of items already in the playlist, used for constant-time duplicate checks.
	 */
	private static Set<String> collectUniqueKeys(List<AudioPlayItem> items) {
		Set<String> keys = new HashSet<>();
		for (AudioPlayItem item : items) {
			keys.add(item.getUniqueKey());
		}
		return keys;
	}

	/**
	 * A null message delivers null, which callers read as no next audio. Download state is filled
	 * in on the calling thread before delivery.
	 */
	private static void buildPlayItem(long sessionId, DefaultImplMessage message,
									  CallbackUtils.Callback2<AudioPlayItem> callback) {
		if (message == null) {
			CallbackUtils.call(callback, null);
			return;
		}
		AudioPlayItem item = new AudioPlayItem(message);
		updateDownloadState(sessionId, item);
		CallbackUtils.call(callback, item);
	}

	/**
	 * Turns loaded messages into new items, skipping those whose key is already in existingItems
	 * and those whose extension is not a supported audio type. Null or empty input gives an empty
	 * list. Keys come only from existingItems, so a message repeated within messages itself is
	 * added twice; existingItems must be non-null when messages is not empty.
	 */
	public static List<AudioPlayItem> createPlayItems(long sessionId, List<AudioPlayItem> existingItems,
													  List<DefaultImplMessage> messages) {
		List<AudioPlayItem> items = new ArrayList<>();
		if (messages == null || messages.isEmpty()) {
			return items;
		}
		Set<String> uniqueKeys = collectUniqueKeys(existingItems);
		for (DefaultImplMessage msg : messages) {
			if (uniqueKeys.contains(msg.getUniqueKey())) {
				continue;
			}
			if (!isAudioFile(msg)) {
				continue;
			}
			AudioPlayItem item = new AudioPlayItem(msg);
			updateDownloadState(sessionId, item);
			items.add(item);
		}
		return items;
	}

	/**
	 * Only music files qualify. When both messages are inner or both are regular, server ids are
	 * compared; when they are mixed, the inner one is represented by its combined message id.
	 * Example: msg is inner with combined id 500, item is regular with server id 480, before is
	 * true, so 480 < 500 gives true.
	 */
	private static boolean isRelatedAudio(DefaultImplMessage msg, boolean before, DefaultImplMessage item) {
		if (!item.isMusicFile()) {
			return false;
		}
		if (before) {
			if (msg.isCombinedInnerMessage() == item.isCombinedInnerMessage()) {
				return item.getMsgServerId() < msg.getMsgServerId();
			}
			if (msg.isCombinedInnerMessage()) {
				return item.getMsgServerId() < msg.getCombinedMsgId();
			}
			return item.getCombinedMsgId() < msg.getMsgServerId();
		}
		if (msg.isCombinedInnerMessage() == item.isCombinedInnerMessage()) {
			return item.getMsgServerId() > msg.getMsgServerId();
		}
		if (msg.isCombinedInnerMessage()) {
			return item.getMsgServerId() > msg.getCombinedMsgId();
		}
		return item.getCombinedMsgId() > msg.getMsgServerId();
	}

	/**
	 * Null item answers (false, empty); schedule data answers (true, empty), a success with
	 * nothing to add. The callback may run on a worker thread or on the query's callback thread.
	 */
	public static void loadNextMusicList(long sessionId, AudioPlayItem item,
										 CallbackUtils.BiCallback<Boolean, List<DefaultImplMessage>> callback) {
		if (item == null) {
			CallbackUtils.callBi(callback, false, new ArrayList<>());
			return;
		}
		if (item.getMsg().isScheduleData()) {
			CallbackUtils.callBi(callback, true, new ArrayList<>());
			return;
		}
		if (isGroupConversation(item.getDialog())) {
			queryAudioMessages(sessionId, item, true, result -> onNextRangeLoaded(sessionId, item, callback, result));
		} else {
			fetchNextMusicLocal(sessionId, item, callback);
		}
	}

	/**
	 * Anchors the window on the bundle's combined id for inner items so the bundle itself falls
	 * inside it; forward asks for 25 messages after the anchor, otherwise 25 before.
	 */
	private static void queryAudioMessages(long sessionId, AudioPlayItem item, boolean forward,
										   CallbackUtils.Callback2<MessageQuery.QueryResult> callback) {
		MessageQuery.QueryParam param = new MessageQuery.QueryParam()
				.setDialogId(item.getDialog())
				.addFilters(SearchMessageReq.Filter.AUDIO);
		if (item.getMsg().isCombinedInnerMessage()) {
			param.setOrdered(true);
		}
			long targetId = item.getMsg().isCombinedInnerMessage()
					? item.getMsg().getCombinedMsgId()
					: item.getMsg().getMsgServerId();
		if (forward) {
			param.setTargetMessageId((int) targetId).setCountAfter(25);
		} else {
			param.setTargetMessageId((int) targetId).setCountBefore(25);
		}
		// The raw result is relayed unchanged; filtering happens in the range handlers.
		MsgManager.getInstance(sessionId).querySuperGroupMessages(param, result -> deliverResult(callback, result));
	}

	/**
	 * For an inner item, later siblings from the same bundle are taken first, then the scan
	 * continues after the bundle's own id.
	 */
	private static void fetchNextMusicLocal(long sessionId, AudioPlayItem item,
											CallbackUtils.BiCallback<Boolean, List<DefaultImplMessage>> callback) {
		new TaskRunner.ThreadTask() {
			@Override
			public void run() {
				long mid;
				List<DefaultImplMessage> list = new ArrayList<>();
				if (item.getMsg().isCombinedInnerMessage()) {
					List<DefaultImplMessage> collected = CombinedMsgManager.getInstance(sessionId).queryMessages(
							item.getDialog(),
							item.getMsg().getCombinedMsgUuid(),
							Arrays.asList(MsgTypeEnum.file.getValue()),
							true, false);
					for (DefaultImplMessage msg : collected) {
						if (msg.getMsgServerId() > item.getMsg().getMsgServerId()) {
							list.add(msg);
						}
					}
					mid = item.getMsg().getCombinedMsgId();
				} else {
					mid = item.getMsg().getMsgServerId();
				}
				// Each pass reads a page of 25 file messages after mid. A combined message adds
				// all of its file children at once, so the list can pass 25. The break below only
				// leaves the for loop, and the while condition then ends the scan.
				while (list.size() < 25) {
					List<Integer> msgTypeEnums = new ArrayList<>();
					msgTypeEnums.add(MsgTypeEnum.file.getValue());
					List<DefaultImplMessage> messages = ImMessageCache.getInstance(sessionId).queryVisibleMsgs(
							item.getDialog(), msgTypeEnums, false, true, false,
							mid, 0L, 25, false, true);
					// An empty page means the cache has nothing later, so the scan stops short of
					// 25.
					if (messages.size() == 0) {
						break;
					}
					for (DefaultImplMessage msg : messages) {
						if (msg.getMsgTypeEnum() == MsgTypeEnum.combined) {
							List<DefaultImplMessage> collected = CombinedMsgManager.getInstance(sessionId).queryMessages(
									item.getDialog(),
									msg.getUuid(),
									Arrays.asList(MsgTypeEnum.file.getValue()),
									true, false);
							list.addAll(collected);
						} else {
							list.add(msg);
						}
						if (list.size() >= 25) {
							break;
						}
						// Moves the lower bound to the newest id seen so the next page starts
						// after it.
						mid = Math.max(mid, msg.getMsgServerId());
					}
				}
				LogUtils.debug(TAG, "loadMusicNextFromLocal:" + list.size());
				// Local scans always report success, even with an empty list.
				CallbackUtils.callBi(callback, true, list);
			}
		}.start();
	}

	/**
	 * On a network error the local scan takes over; otherwise music after the item is kept and
	 * result.isSuccess() is passed on, so other failures report false.
	 */
	private static void onNextRangeLoaded(long sessionId, AudioPlayItem item,
										  CallbackUtils.BiCallback<Boolean, List<DefaultImplMessage>> callback,
										  MessageQuery.QueryResult result) {
		if (result.isNetError()) {
			fetchNextMusicLocal(sessionId, item, callback);
		} else {
			List<DefaultImplMessage> filtered = collectRelatedAudio(item.getMsg(), false, result);
			CallbackUtils.callBi(callback, result.isSuccess(), filtered);
		}
	}

	/**
	 * Same entry rules as loadNextMusicList, but collects messages earlier than the item.
	 */
	public static void loadPreviousMusicList(long sessionId, AudioPlayItem item,
											 CallbackUtils.BiCallback<Boolean, List<DefaultImplMessage>> callback) {
		if (item == null) {
			CallbackUtils.callBi(callback, false, new ArrayList<>());
			return;
		}
		if (item.getMsg().isScheduleData()) {
			CallbackUtils.callBi(callback, true, new ArrayList<>());
			return;
		}
		if (isGroupConversation(item.getDialog())) {
			queryAudioMessages(sessionId, item, false, result -> onPreviousRangeLoaded(sessionId, item, callback, result));
		} else {
			fetchPreviousMusicLocal(sessionId, item, callback);
		}
	}

	/**
	 * Mirror of fetchNextMusicLocal: earlier siblings first, then pages read in descending order
	 * below mid.
	 */
	private static void fetchPreviousMusicLocal(long sessionId, AudioPlayItem item,
												CallbackUtils.BiCallback<Boolean, List<DefaultImplMessage>> callback) {
		new TaskRunner.ThreadTask() {
			@Override
			public void run() {
				long mid;
				List<DefaultImplMessage> list = new ArrayList<>();
				if (item.getMsg().isCombinedInnerMessage()) {
					List<DefaultImplMessage> collected = CombinedMsgManager.getInstance(sessionId).queryMessages(
							item.getDialog(),
							item.getMsg().getCombinedMsgUuid(),
							Arrays.asList(MsgTypeEnum.file.getValue()),
							true, false);
					for (DefaultImplMessage msg : collected) {
						if (msg.getMsgServerId() < item.getMsg().getMsgServerId()) {
							list.add(msg);
						}
					}
					mid = item.getMsg().getCombinedMsgId();
				} else {
					mid = item.getMsg().getMsgServerId();
				}
				while (list.size() < 25) {
					List<Integer> msgTypeEnums = new ArrayList<>();
					msgTypeEnums.add(MsgTypeEnum.file.getValue());
					List<DefaultImplMessage> messages = ImMessageCache.getInstance(sessionId).queryMsgsDesc(
							item.getDialog(), msgTypeEnums, true, false,
							mid, 0L, 25, false, true);
					if (messages.size() == 0) {
						break;
					}
					for (DefaultImplMessage msg : messages) {
						if (msg.getMsgTypeEnum() == MsgTypeEnum.combined) {
							List<DefaultImplMessage> collected = CombinedMsgManager.getInstance(sessionId).queryMessages(
									item.getDialog(),
									msg.getUuid(),
									Arrays.asList(MsgTypeEnum.file.getValue()),
									true, false);
							list.addAll(collected);
						} else {
							list.add(msg);
						}
						if (list.size() >= 25) {
							break;
						}
						// Keeps the smallest id so each page moves further back in time.
						mid = Math.min(mid, msg.getMsgServerId());
					}
				}
				LogUtils.debug(TAG, "loadMusicPreviousFromLocal:" + list.size());
				CallbackUtils.callBi(callback, true, list);
			}
		}.start();
	}

	/**
	 * Same as onNextRangeLoaded, but keeps music earlier than the item.
	 */
	private static void onPreviousRangeLoaded(long sessionId, AudioPlayItem item,
											  CallbackUtils.BiCallback<Boolean, List<DefaultImplMessage>> callback,
											  MessageQuery.QueryResult result) {
		if (result.isNetError()) {
			fetchPreviousMusicLocal(sessionId, item, callback);
		} else {
			List<DefaultImplMessage> filtered = collectRelatedAudio(item.getMsg(), true, result);
			CallbackUtils.callBi(callback, result.isSuccess(), filtered);
		}
	}

	/**
	 * Finds one voice message after the item. Null item or schedule data delivers null. Regular
	 * messages in a type 1 group use the cache, then a server query of 25 voice messages after the
	 * item; everything else scans locally.
	 */
	public static void loadNextAudio(long sessionId, AudioPlayItem item, CallbackUtils.Callback2<AudioPlayItem> callback) {
		if (item == null || item.getMsg().isScheduleData()) {
			CallbackUtils.call(callback, null);
			return;
		}
		if (isGroupConversation(item.getDialog()) && !item.getMsg().isCombinedInnerMessage()) {
			// A session change resets the cache so messages from another session are never served.
			messageCache.setSessionId(sessionId);
			DefaultImplMessage cached = messageCache.findNextMessage(item.getMsg());
			// A cache hit answers without any network call.
			if (cached != null) {
				buildPlayItem(sessionId, cached, callback);
				LogUtils.debug(TAG, "loadNextAudio from cache:" + item.getMsg().getMsgServerId() + "|" + cached.getMsgServerId());
				return;
			}
			long targetId = item.getMsg().isCombinedInnerMessage()
					? item.getMsg().getCombinedMsgId()
					: item.getMsg().getMsgServerId();
			MessageQuery.QueryParam param = new MessageQuery.QueryParam()
					.setDialogId(item.getDialog())
					.setTargetMessageId((int) targetId)
					.setCountAfter(25)
					.addFilters(SearchMessageReq.Filter.VOICE);
			if (item.getMsg().isCombinedInnerMessage()) {
				param.setOrdered(true);
			}
			MsgManager.getInstance(sessionId).querySuperGroupMessages(param, result -> onNextAudioFromServer(sessionId, item, callback, result));
		} else {
			fetchNextAudioLocal(sessionId, item, callback);
		}
	}

	/**
	 * Runs on a worker thread, so the callback does too. Inner items search their own bundle;
	 * regular items ask the local cache for the first voice message after the item's server id.
	 */
	private static void fetchNextAudioLocal(long sessionId, AudioPlayItem item, CallbackUtils.Callback2<AudioPlayItem> callback) {
		new TaskRunner.ThreadTask() {
			@Override
			public void run() {
				if (item.getMsg().isCombinedInnerMessage()) {
					List<Integer> types = new ArrayList<>();
					types.add(MsgTypeEnum.audio.getValue());
					List<DefaultImplMessage> collected = CombinedMsgManager.getInstance(sessionId).queryMessages(
							item.getDialog(),
							item.getMsg().getCombinedMsgUuid(),
							types,
							false, false);
					for (DefaultImplMessage msg : collected) {
						if (msg.getMsgServerId() > item.getMsg().getMsgServerId()) {
							// Returns on the first sibling with a larger server id, so the choice
							// depends on the order queryMessages gives back.
							buildPlayItem(sessionId, msg, callback);
							LogUtils.debug(TAG, "loadNextAudio from local:" + item.getMsg().getMsgServerId() + "|" + msg.getMsgServerId());
							return;
						}
					}
					buildPlayItem(sessionId, null, callback);
					LogUtils.debug(TAG, "loadNextAudio from local:" + item.getMsg().getMsgServerId() + "|null");
					return;
				}
				DefaultImplMessage msg = ImMessageCache.getInstance(sessionId).getFirstAudioMsg(
						item.getDialog(), item.getMsg().getMsgServerId(), 0L);
				buildPlayItem(sessionId, msg, callback);
				LogUtils.debug(TAG, "loadNextAudio from local:" + item.getMsg().getMsgServerId() + "|" +
						(msg == null ? "null" : msg.getMsgServerId()));
			}
		}.start();
	}

	/**
	 * The server page is reduced to top-level voice messages; a network error falls back to the
	 * local scan and an empty page delivers null.
	 */
	private static void onNextAudioFromServer(long sessionId, AudioPlayItem item,
											  CallbackUtils.Callback2<AudioPlayItem> callback,
											  MessageQuery.QueryResult result) {
		List<DefaultImplMessage> filtered = filterByMsgType(result, MsgTypeEnum.audio.getValue());
		if (result.isNetError()) {
			fetchNextAudioLocal(sessionId, item, callback);
		} else if (filtered == null || filtered.size() == 0) {
			CallbackUtils.call(callback, null);
			LogUtils.debug(TAG, "loadNextAudio from net:" + item.getMsg().getMsgServerId() + "|null");
		} else {
			// The cache re-sorts with its own comparator, so this sort and reverse only decide the
			// order in which downloads are started below.
			Collections.sort(filtered);
			Collections.reverse(filtered);
			for (DefaultImplMessage msg : filtered) {
				// Starts downloading every fetched voice message ahead of playback.
				FileTranslateHelper.downloadData(msg);
			}
			// Merges into the cache, or replaces its contents when the page belongs to another
			// dialog.
			messageCache.setMessages(filtered);
			DefaultImplMessage nextMsg = messageCache.findNextMessage(item.getMsg());
			buildPlayItem(sessionId, nextMsg, callback);
			LogUtils.debug(TAG, "loadNextAudio from net:" + item.getMsg().getMsgServerId() + "|" +
					(nextMsg == null ? "null" : nextMsg.getMsgServerId()));
		}
	}

	private static void deliverResult(CallbackUtils.Callback2<MessageQuery.QueryResult> callback, MessageQuery.QueryResult result) {
		CallbackUtils.call(callback, result);
	}

	/**
	 * Holds voice messages for one dialog in one session, sorted oldest first, with uniqueKeys
	 * kept in step for duplicate checks. Hidden-message and list-group events remove entries. All
	 * changes hold the instance monitor, either through synchronized methods or synchronized
	 * blocks.
	 */
	private static class AudioMessageCache implements EventBus.EventCallback {

		/**
		 * Events whose session differs from this value are ignored; it starts at 0.
		 */
		private long sessionId;
		List<DefaultImplMessage> messages = new ArrayList<>();
		Set<String> uniqueKeys = new HashSet<>();
		/**
		 * Empty after reset; setMessages reads an empty value as the sign to subscribe again.
		 */
		private String dialogId;

		public AudioMessageCache() {
			registerListeners();
		}

		/**
		 * Mixed pairs use the inner message's combined id. Example: o1 regular with server id 120,
		 * o2 inner with combined id 100, giving 20, so o1 sorts after o2.
		 */
		private static int compareByServerId(DefaultImplMessage o1, DefaultImplMessage o2) {
			boolean b = o2.isCombinedInnerMessage() == o1.isCombinedInnerMessage();
			long id1, id2;
			if (b) {
				id1 = o1.getMsgServerId();
				id2 = o2.getMsgServerId();
			} else if (o2.isCombinedInnerMessage()) {
				id1 = o1.getMsgServerId();
				id2 = o2.getCombinedMsgId();
			} else {
				id1 = o1.getCombinedMsgId();
				id2 = o2.getMsgServerId();
			}
			return (int) (id1 - id2);
		}

		/**
		 * Matches inner messages by combined id and regular ones by server id; each removed key is
		 * dropped too so the two collections stay in step.
		 */
		private void removeByServerIds(List<Long> messageIds) {
			if (messageIds == null || messageIds.size() == 0) {
				return;
			}
			synchronized (this) {
				HashSet<Long> idSet = new HashSet<>();
				idSet.addAll(messageIds);
				Iterator<DefaultImplMessage> iterator = messages.iterator();
				while (iterator.hasNext()) {
					DefaultImplMessage next = iterator.next();
					if (next.isCombinedInnerMessage() && idSet.contains(next.getCombinedMsgId()) ||
							!next.isCombinedInnerMessage() && idSet.contains(next.getMsgServerId())) {
						iterator.remove();
						uniqueKeys.remove(next.getUniqueKey());
					}
				}
			}
		}

		/**
		 * Same as removeByServerIds, matching by combined uuid for inner messages and by uuid
		 * otherwise.
		 */
		private void removeByUuids(List<String> uuidList) {
			if (uuidList == null || uuidList.size() == 0) {
				return;
			}
			synchronized (this) {
				HashSet<String> idSet = new HashSet<>();
				idSet.addAll(uuidList);
				Iterator<DefaultImplMessage> iterator = messages.iterator();
				while (iterator.hasNext()) {
					DefaultImplMessage next = iterator.next();
					if (next.isCombinedInnerMessage() && idSet.contains(next.getCombinedMsgUuid()) ||
							!next.isCombinedInnerMessage() && idSet.contains(next.getUuid())) {
						iterator.remove();
						uniqueKeys.remove(next.getUniqueKey());
					}
				}
			}
		}

		private void registerListeners() {
			EventBus.getInstance().subscribe(MessageEventData.ListGroup.class.getName(), TAG, true, this);
			EventBus.getInstance().subscribe(MessageEventData.MessageIdList.class.getName(), TAG, true, this);
		}

		private void unregisterListeners() {
			EventBus.getInstance().unsubscribe(MessageEventData.ListGroup.class.getName(), TAG);
			EventBus.getInstance().unsubscribe(MessageEventData.MessageIdList.class.getName(), TAG);
		}

		/**
		 * Null or empty input is ignored. The first message's dialog decides the cache's dialog; a
		 * different one clears everything first, so all inputs are expected to share it. New
		 * messages are added without duplicates, and then the whole list is sorted.
		 */
		public synchronized void setMessages(List<DefaultImplMessage> inputList) {
			if (inputList == null || inputList.size() == 0) {
				return;
			}
			if (TextUtils.isEmpty(dialogId)) {
				registerListeners();
			}
			if (!TextUtils.equals(dialogId, inputList.get(0).getDialogId())) {
				reset();
				dialogId = inputList.get(0).getDialogId();
			}
			for (DefaultImplMessage msg : inputList) {
				if (uniqueKeys.contains(msg.getUniqueKey())) {
					continue;
				}
				messages.add(msg);
				uniqueKeys.add(msg.getUniqueKey());
			}
			Collections.sort(messages, (o1, o2) -> {
				return compareByServerId(o1, o2);
			});
		}

		/**
		 * Clears data only; listeners stay subscribed until release.
		 */
		public synchronized void reset() {
			dialogId = "";
			messages.clear();
			uniqueKeys.clear();
		}

		/**
		 * Returns the first cached message later than current, using the same mixed-id rule as
		 * isRelatedAudio; correct only because the list is kept sorted oldest first. Returns null
		 * when none is later.
		 */
		public synchronized DefaultImplMessage findNextMessage(DefaultImplMessage current) {
			for (DefaultImplMessage msg : messages) {
				if (current.isCombinedInnerMessage() == msg.isCombinedInnerMessage() && msg.getMsgServerId() > current.getMsgServerId()
						|| current.isCombinedInnerMessage() && !msg.isCombinedInnerMessage() && msg.getMsgServerId() > current.getCombinedMsgId()
						|| msg.isCombinedInnerMessage() && !current.isCombinedInnerMessage() && msg.getCombinedMsgId() > current.getMsgServerId()) {
					return msg;
				}
			}
			return null;
		}

		public void release() {
			reset();
			unregisterListeners();
		}

		/**
		 * Same session keeps the cache; any new value clears it.
		 */
		public void setSessionId(long sessionId) {
			if (this.sessionId == sessionId) {
				return;
			}
			this.sessionId = sessionId;
			reset();
		}

		@Override
		public void onEvent(EventBus.Event event) throws InterruptedException {
			if (event.delay != sessionId) {
				return;
			}
			if (event.target.equals(MessageEventData.MessageIdList.class.getName())) {
				MessageEventData.MessageIdList msgHide = (MessageEventData.MessageIdList) event.payload;
				if (msgHide == null || msgHide.messageIds == null || msgHide.messageIds.size() == 0) {
					return;
				}
				if (!TextUtils.equals(this.dialogId, msgHide.chatId)) {
					return;
				}
				removeByServerIds(msgHide.messageIds);
			} else if (event.target.equals(MessageEventData.ListGroup.class.getName())) {
				MessageEventData.ListGroup listGroup = (MessageEventData.ListGroup) event.payload;
				if (listGroup == null) {
					return;
				}
				if (TextUtils.equals(this.dialogId, listGroup.groupName)) {
					removeByUuids(listGroup.members);
				}
			}
		}

		@Override
		public void onObserverException(String msg) {

		}
	}

	/**
	 * Runs only while a cover source exists and no bitmap is set. The item travels as the load
	 * tag, and a result whose url no longer matches the item's cover is dropped as stale. The
	 * bitmap is set and the controller notified on a worker thread; load errors are ignored.
	 */
	private static void loadMusicCoverAsync(final AudioPlayItem item) {
		if (!TextUtils.isEmpty(item.getMusicCover()) && item.getMusic_cover() == null) {
			ImageLoader.getInstance().loadImage(item.getMusicCover(), null, -1, -1,
					false, false, false, item, new ImageLoader.LoadListener() {
						@Override
						public void onError(String url, String path, Object tag) {
						}

						@Override
						public void onSuccess(String url, Bitmap img, Bitmap gifFirstFrame, Object tag) {
							if (!TextUtils.isEmpty(url) && img != null) {
								if (!url.equals(((AudioPlayItem) (tag)).getMusicCover())) {
									return;
								}
								final Bitmap cover = img;
								new TaskRunner.ThreadTask() {
									@Override
									public void run() {
										if (cover != null && item != null) {
											item.setMusic_cover(cover);
											AudioPlayController.getInstance().dispatchItemCompleted(item);
										}
									}
								}.setTag(TAG).start();
							}
						}
					});
		}
	}

	/**
	 * Decodes the cover string as a file path on the calling thread, then sets the bitmap and
	 * notifies the controller on a worker thread; a failed decode is only logged.
	 */
	private static void loadMusicCoverFromFile(final AudioPlayItem item) {
		if (!TextUtils.isEmpty(item.getMusicCover()) && item.getMusic_cover() == null) {
			final Bitmap cover = BitmapFactory.decodeFile(item.getMusicCover());
			if (cover != null) {
				new TaskRunner.ThreadTask() {
					@Override
					public void run() {
						if (cover != null && item != null) {
							item.setMusic_cover(cover);
							AudioPlayController.getInstance().dispatchItemCompleted(item);
						}
					}
				}.setTag(TAG).start();
			} else {
				LogUtils.debug(TAG, "loadMusicCoverFromLocal:" + item.getName() + " null");
			}
		}
	}

	/**
	 * Tags are read once per item: the loaded flag is set even when no info comes back, so a
	 * failed read is not retried. The cover decode is attempted on every call but does nothing
	 * once a bitmap exists.
	 */
	private static void loadMusicInfo(long sessionId, AudioPlayItem item) {
		if (!item.isMusicInfoLoaded() && !TextUtils.isEmpty(item.getPath())) {
			MusicInfo musicInfo = FileOpenUtil.getMusicInfo(item.getPath(), true);
			if (musicInfo != null) {
				item.setMusicCover(musicInfo.coverPic);
				item.setSinger(musicInfo.artist);
			}
			LogUtils.debug(TAG, "loadMusicInfo :" + musicInfo);
			item.setMusicInfoLoaded(true);
		}
		loadMusicCoverFromFile(item);
	}

}
