/*
 * Shows a QR code that another device scans to link this one as a device of an existing account.
 * Each refresh sends an auth-with-token request and encodes the returned link token as a QR
 * bitmap. A weak-referenced handler re-runs the refresh on a timer, and TCP reconnects also
 * trigger it. Event-bus notifications drive the rest of the flow. Notification 22 opens a
 * confirmation screen, whose OK result refreshes the code. Notification 21 carries encrypted link
 * data, which is decrypted, turned into keys and sent as a link-device request. A successful reply
 * is saved before the main screen opens and a finish event closes this one. Subscriptions are
 * added on resume, guarded by `listening`, and removed on destroy, while `resumed3` limits
 * refreshing to the foreground.
 */
package com.im.user.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.DialogKeyStore;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.util.GroupLogUtil;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.signal.SignalManager;
import com.im.common.CustomException.ResponseException;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.qrcode.QrCodeUtil;
import com.im.common.string.StringUtils2;
import com.im.main.MainActivity;
import com.im.user.PrepareLinkHelper;
import com.im.user.uinfo.UserInfo;
import com.im.user.uinfo.UserInfoManager2;
import com.im.user.uinfo.util.UserSessionHelper;

import app.crypto.KeyPairBundle;
import app.crypto.RegisteredIdentity;
import app.user.callback.UserCallbacks;
import settings.AccountSettings;

import im.AuthResp;
import im.DialogKey;
import im.User;
import im.account.LinkDeviceReq;
import im.account.LinkDeviceResp;
import im.account.PrepareLinkData;
import im.notif.DeviceLinkPreparedNotif;
import im.notif.LinkTokenScannedNotif;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.whispersystems.libsignal.InvalidKeyException;

public class LoginFromPhoneActivity extends NotCareFontActivity {

	/**
	 * Request code for the user-handling screen opened when a scan is reported; onActivityResult
	 * refreshes the QR only when this code returns with RESULT_OK.
	 */
	private static final int REQUEST_USER_HANDLE = 1000;

	/**
	 * Delay before the next refresh after a failed token request or an empty token: 60,000 ms,
	 * i.e. 60 seconds.
	 */
	private static final int QR_RETRY_DELAY_MS = 60_000;

	/**
	 * Delay before the automatic refresh after a successful reply: 297,000 ms, i.e. 297 seconds.
	 * Both delays post MSG_REFRESH_QR after removing any pending copy, so only one refresh is ever
	 * queued.
	 */
	private static final int QR_REFRESH_DELAY_MS = 297_000;
	private static final int MSG_REFRESH_QR = 1;
	/**
	 * Holds the activity only weakly, so a queued delayed refresh does not keep a destroyed screen
	 * alive; onDestroy sets it to null, which is why every use checks for null first.
	 */
	private ActivityHandler handler = new ActivityHandler(LoginFromPhoneActivity.this);

	private static final String TAG = "APP_USER_DEBUG_TAG_" + LoginFromPhoneActivity.class.getSimpleName();
	private String fullPhone;
	private String areaCode;
	/**
	 * One key shared by every subscription from this screen, so each unsubscribe call matches on
	 * topic plus this key.
	 */
	private static final String LISTENER_KEY = EventBus.makeKey(LoginFromPhoneActivity.class, "registerEventObserver");

	/**
	 * Token from the latest successful auth reply; it is both encoded in the QR and sent back in
	 * LinkDeviceReq, so a refresh before linking replaces the token that will be submitted.
	 */
	private String linkToken;
	/**
	 * Makes registerEventHandlers add its four subscriptions only once and lets
	 * unregisterEventObserver skip work when nothing is registered.
	 */
	private boolean listening;
	private ImageView qrImageView;
	private View qrLayout;
	/**
	 * Set once any QR bitmap has been shown; after that, failures keep the old image and no longer
	 * show the retry controls.
	 */
	private boolean qrLoaded;
	private View retryIcon;
	private View retryText;
	/**
	 * True while a token request is in flight; dismissing the loading dialog in that state closes
	 * the screen.
	 */
	private boolean waitingForLogin;
	/**
	 * Set by any failed token request and cleared by a successful one; a manual tap retries only
	 * when this is true and no QR has loaded.
	 */
	private boolean qrExpired;
	private String email;
	/**
	 * True only between onResume and onPause.
	 */
	private boolean resumed3;


	/**
	 * 刷新二维码
	 */
	private void refreshTokenQrcode() {

		// Timer or reconnect triggers that arrive while paused are dropped here; onResume starts a
		// fresh request anyway.
		if (!resumed3) {
			return;
		}

		retryText.setVisibility(View.GONE);
		retryIcon.setVisibility(View.GONE);
		// Tapping stays disabled while a request is pending; showRetryButton re-enables it.
		qrLayout.setEnabled(false);

		waitingForLogin = true;
		// Avoids stacking a second loading dialog; the dismiss callback closes the screen only if
		// the request is still pending.
		if (dialog == null || !dialog.isShowing()) {
			PopTipUtils.showLoadingDialog(this::onLoadingDialogDismiss);
		}

		ReqManager.getInstance(-1L).authWithToken(null, false,
				new TcpReqObserver<AuthResp>(false) {

					@Override
					public AuthResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
						return AuthResp.parseFrom(packet.getContent());
					}

					@Override
					public void onSuccess(AuthResp resp) {
						PopTipUtils.hideLoadingDialog();

						waitingForLogin = false;

						// The reply is applied to the request manager before the token is read, so
						// even a reply with an empty token is still handled and stored.
						ReqManager.getInstance(-1L).handleAuthResp(resp);

						//保存用户密匙
						UserInfoManager2.getInstance().setAuthResp(resp);

						qrExpired = false;

						linkToken = resp.getLinkToken();

						// An empty token takes the exception path, which shows a toast, marks the
						// QR expired and, if connected, schedules a retry after 60 seconds.
						if (TextUtils.isEmpty(linkToken)) {
							onException(new IllegalArgumentException("token is null"), false);
							return;
						}

						Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo);

						// The token is wrapped by AccountSettings.buildQrContent and drawn at the
						// qr_code_size dimension together with the logo bitmap.
						Bitmap qrcodeBmp = QrCodeUtil.createQrCodeWithLogo(new AccountSettings().buildQrContent(linkToken, false),
								getResources().getDimensionPixelSize(R.dimen.qr_code_size), logo, 0.0F);

						// If the bitmap could not be built, the screen and qrLoaded stay
						// unchanged, but the refresh below is still scheduled.
						if (qrcodeBmp != null && qrImageView != null) {
							qrLoaded = true;
							qrImageView.setImageBitmap(qrcodeBmp);
						}
						// Schedules the next refresh only while the TCP link is up; when it is
						// down, the TCP-CONNECTED event triggers the refresh instead.
						if (TcpClient.getInstance(-1L).getConnectState() == TcpClient.ConnectState.connected && handler != null) {
							handler.removeMessages(MSG_REFRESH_QR);
							handler.sendEmptyMessageDelayed(MSG_REFRESH_QR, QR_REFRESH_DELAY_MS);
						}
					}

					@Override
					public void onError(int errorCode, Packet packet) {
						PopTipUtils.hideLoadingDialog();

						waitingForLogin = false;

						// The shown text comes from the packet's cmd read as an im.Error number;
						// errorCode is only logged.
						String errorMessage = UserSessionHelper.getErrorMessageByError(im.Error.forNumber(packet.getCmd()));
						PopTipUtils.showShortToast(errorMessage);

						LogUtils.error(TAG, "refreshTokenQrcode onError error " + errorCode + " " + errorMessage);

						qrExpired = true;
						// Retry controls appear only before the first QR; once a code is shown it
						// stays and the timed retry does the work.
						if (!qrLoaded && qrImageView != null) {
							showRetryButton();
						}

						if (TcpClient.getInstance(-1L).getConnectState() == TcpClient.ConnectState.connected && handler != null) {
							handler.removeMessages(MSG_REFRESH_QR);
							handler.sendEmptyMessageDelayed(MSG_REFRESH_QR, QR_RETRY_DELAY_MS);
						}
					}

					@Override
					public void onException(Throwable throwable, boolean isConvertToNetError) {
						PopTipUtils.hideLoadingDialog();

						waitingForLogin = false;

						// Builds the text from the throwable via getNetErrorMessage, unlike
						// onError, which maps a server error number.
						String errorMessage = UserSessionHelper.getNetErrorMessage(LoginFromPhoneActivity.this, throwable);

						PopTipUtils.showShortToast(errorMessage);

						LogUtils.error(TAG, "refreshTokenQrcode onException error " + errorMessage);
						qrExpired = true;

						if (!qrLoaded && qrImageView != null) {
							showRetryButton();
						}

						if (TcpClient.getInstance(-1L).getConnectState() == TcpClient.ConnectState.connected && handler != null) {
							handler.removeMessages(MSG_REFRESH_QR);
							handler.sendEmptyMessageDelayed(MSG_REFRESH_QR, QR_RETRY_DELAY_MS);
						}
					}
				});
	}


	//实时监听互踢
	private void registerLoginFinishObserver() {
		// 构造事件回调处理对象
		EventBus.EventCallback eventListener = new EventBus.EventCallback() {

			@Override
			public void onEvent(EventBus.Event event) {
				// Any exception while handling is caught and logged, so it never propagates into
				// the event bus.
				try {
					// String.valueOf turns a null target into the text "null", so the emptiness
					// check below catches only an empty target.
					String eventType = String.valueOf(event.target);

					if (TextUtils.isEmpty(eventType)) {
						LogUtils.error(TAG, "push onEvent normal error eventType == null");
						return;
					}

					LogUtils.error(TAG, "observer event " + eventType);


					switch (eventType) {
						// saveInfo posts this event after a successful link, so this screen closes
						// once the main screen has been started.
						case "USER_ALREADY_LOGINED_NEED_FINISH":
							GroupLogUtil.log(TAG, "==== push onEvent KUserAlreadyLoginedNeedFinish ====" + "USER_ALREADY_LOGINED_NEED_FINISH");
							finish();
							break;
						default:
							LogUtils.debug(TAG, "not support normal msg " + eventType);
					}

				} catch (Exception exception) {
					LogUtils.error(TAG, "onEvent normal error " + exception.getMessage());
				}
			}

			@Override
			public void onObserverException(String errorMessage) {
				LogUtils.error(TAG, "onObserverException normal error " + errorMessage);
			}
		};

		// 注册完成通知的监听
		EventBus.getInstance().subscribe("USER_ALREADY_LOGINED_NEED_FINISH", LISTENER_KEY, false, eventListener);
	}

	/**
	 * Final step of linking: persists the user, dialog keys, identity, key pair, area code, phone
	 * and email gathered in dealLinkData, along with the device id and key versions from the
	 * reply.
	 */
	private void saveInfo(final LinkDeviceResp resp, final List<DialogKeyStore> dialogKeyStores, final RegisteredIdentity identity,
			final KeyPairBundle keyPairBundle, final PrepareLinkData data) {
		if (resp == null || !resp.hasUser()) {
			PopTipUtils.showShortToastRes(R.string.chat_unknown_error);
			return;
		}
		LogUtils.debug(TAG, "start execute saveInfo method");

		/* 保存信息 */
		UserSessionHelper.saveAccountDataDefaultFlags(resp.getUser(), dialogKeyStores, identity, keyPairBundle, data, areaCode, fullPhone, email,
				resp.getDeviceId(), resp.getSkeyVer(), data.getIkeyVer(), null, false, new UserCallbacks.ActionCallback() {
					@Override
					public void onSuccess() {
						dismissWaitDialogAsync();
						// When dbErrorDialogShowing is set, neither the main screen is started nor
						// the finish event posted, so this screen stays open.
						if (dbErrorDialogShowing) {
							return;
						}

						//登录成功进入主页面
						MainActivity.startMainAfterLogin(LoginFromPhoneActivity.this);
						// Posted under the new user's id; this screen's own subscriber for the
						// topic then calls finish().
						AppEventPoster.postNamedEvent(resp.getUser().getUserId(), "USER_ALREADY_LOGINED_NEED_FINISH", null);
					}

					@Override
					public void onError(ResponseException error) {
						dismissWaitDialogAsync();
						PopTipUtils.showShortToast(UserSessionHelper.getErrorMessage(error));
					}
				});

	}

	/**
	 * Builds LinkDeviceReq from the prepared data, the key pair's public key and signature bytes,
	 * and the current linkToken, then sends it; a successful reply goes on to saveInfo.
	 */
	private void submitLinkDevice(PrepareLinkData data, final List<DialogKeyStore> dialogKeyStores, final RegisteredIdentity identity,
			final KeyPairBundle keyPairBundle) {
		if (data == null || TextUtils.isEmpty(data.getLinkCode())) {
			PopTipUtils.showShortToastRes(R.string.bind_data_error_retry);
			return;
		}
		LinkDeviceReq req = LinkDeviceReq.newBuilder().setLinkCode(data.getLinkCode()).setInviterDeviceId(data.getInviterDeviceId())
				.setOffset(data.getOffset()).setSkeyPk(ByteString.copyFrom(keyPairBundle.getPublicKey())).setSkeySign(ByteString.copyFrom(keyPairBundle.getBytes()))
				.setUserId(data.getUserId()).setLinkToken(linkToken).build();

		// Connectivity is checked only after the request is built; when disconnected, nothing is
		// sent and the wait dialog is closed.
		if (TcpClient.getInstance(-1L).getConnectState() != TcpClient.ConnectState.connected) {
			dismissWaitDialogAsync();
			PopTipUtils.showShortToastRes(R.string.appuser_neterror_retry_again_later);
			return;
		}
		LogUtils.debug(TAG, "start execute submit method");

		ReqManager.getInstance(-1L).linkDevice(req,
				new TcpReqObserver<LinkDeviceResp>(true) {
					@Override
					public void onSuccess(LinkDeviceResp result) {
						saveInfo(result, dialogKeyStores, identity, keyPairBundle, data);
					}

					@Override
					public LinkDeviceResp parseFromPB(Packet packet) {
						LogUtils.debug(TAG, "execute bind success");
						LinkDeviceResp linkDeviceResp = null;
						try {
							linkDeviceResp = LinkDeviceResp.parseFrom(packet.getContent());
						} catch (Exception e) {
							dismissWaitDialogAsync();
							LogUtils.logException(e);
						}

						return linkDeviceResp;
					}


					@Override
					public void onError(int errorCode, Packet packet) {

						dismissWaitDialogAsync();
						String errorMessage = UserSessionHelper.getErrorMessageByError(im.Error.forNumber(packet.getCmd()));
						LogUtils.error(TAG, "submit onError error " + errorCode + " " + errorMessage);
						PopTipUtils.showShortToast(errorMessage);
					}

					@Override
					public void onException(Throwable throwable, boolean isNetError) {
						dismissWaitDialogAsync();
						// An empty localized message falls back to the generic net_err string.
						String errorMessage = throwable.getLocalizedMessage();
						LogUtils.error(TAG, "submit onException error " + errorMessage);
						PopTipUtils.showShortToast(TextUtils.isEmpty(errorMessage) ? getString(R.string.net_err) : errorMessage);
					}
				});

	}

	/**
	 * Removes the four subscriptions added by registerEventHandlers; it is called only from
	 * onDestroy, so the listeners stay active while the screen is paused.
	 */
	private void unregisterEventObserver() {
		if (!listening) {
			return;
		}

		// 销毁监听事件
		EventBus.getInstance().unsubscribe("TCP_NTF_RS_21", LISTENER_KEY);
		EventBus.getInstance().unsubscribe("TCP_NTF_RS_22", LISTENER_KEY);
		EventBus.getInstance().unsubscribe("TCP_NTF_RS_23", LISTENER_KEY);
		EventBus.getInstance().unsubscribe("TCP-CONNECTED", LISTENER_KEY);

		listening = false;
	}

	private void unregisterLoginFinishObserver() {
		// Counterpart of registerLoginFinishObserver, called from onDestroy.
		EventBus.getInstance().unsubscribe("USER_ALREADY_LOGINED_NEED_FINISH", LISTENER_KEY);
	}

	/**
	 * Turns decrypted link data into an identity, a key pair, dialog key stores and contact
	 * fields, then hands them to submitLinkDevice.
	 */
	private void dealLinkData(final PrepareLinkData data) {
		final RegisteredIdentity identity;
		try {
			// Invalid identity key bytes abort the link with a data-error toast.
			identity = new RegisteredIdentity(data.getIkeyPair().toByteArray(), data.getIkeyVer());
		} catch (InvalidKeyException e) {
			dismissWaitDialogAsync();
			LogUtils.error(TAG + "--", "LoginFromPhoneActivity->dealLinkData: " + e.getMessage());
			PopTipUtils.showShortToastRes(R.string.group_data_error);
			return;
		}

		// Reset on each call so a previous link attempt's phone values do not carry over; email is
		// only overwritten when the new data has one.
		fullPhone = "";
		areaCode = "";

		LogUtils.debug(TAG, "start execute dealLinkData");

		if (!TextUtils.isEmpty(data.getPhone())) {
			String phone = data.getPhone();
			// The phone arrives as area code and number joined by "_". For example, "44_123" gives
			// areaCode "44" and fullPhone buildFullPhone("44", "123"); a value without "_" leaves
			// both empty.
			String[] split = phone.split("_");
			if (split.length > 1) {
				areaCode = split[0];
				fullPhone = StringUtils2.buildFullPhone(areaCode, split[1]);
			}
		}

		if (!TextUtils.isEmpty(data.getEmail())) {
			email = data.getEmail();
		}

		//检测手机号是否注册过了
		boolean hasLogin = UserSessionHelper.isPhoneRegistered(fullPhone, areaCode);
		// An account already registered on this device is not linked again; the screen just
		// closes.
		if (hasLogin) {
			PopTipUtils.showShortToastRes(R.string.account_already_login);
			finish();
			return;
		}

		// Derives the signing key pair from the identity; a null bundle, or a missing public key
		// or signature bytes, aborts the link.
		final KeyPairBundle keyPairBundle = SignalManager.convertKeyParams(identity);
		if (keyPairBundle == null || keyPairBundle.getPublicKey() == null || keyPairBundle.getBytes() == null) {
			dismissWaitDialogAsync();
			LogUtils.error(TAG, "signPreKey is null");
			PopTipUtils.showShortToastRes(R.string.group_data_error);
			return;
		}

		final List<DialogKeyStore> dialogKeyStores = new ArrayList<>();
		// One store per dialog key, with the name taken from the dialog id and updatedAt taken
		// from the key version.
		for (DialogKey key : data.getDialogKeysList()) {
			byte[] keyData = key.getKey().toByteArray();
			DialogKeyStore dialogKeyStore = new DialogKeyStore();
			dialogKeyStore.setName(key.getDialogId());
			dialogKeyStore.setUpdatedAt(key.getKeyVer());
			dialogKeyStore.setKeyData(keyData);
			dialogKeyStores.add(dialogKeyStore);
		}


		/*提交绑定设备*/
		submitLinkDevice(data, dialogKeyStores, identity, keyPairBundle);
	}


	private void registerEventHandlers() {
		if (listening) {
			return;
		}
		listening = true;

		// 构造事件回调处理对象
		EventBus.EventCallback eventListener = new EventBus.EventCallback() {
			@Override
			public void onEvent(EventBus.Event event) {
				// A reconnect carries no packet and only triggers a QR refresh, which is ignored
				// while paused.
				if (event.target.equals("TCP-CONNECTED")) {
					refreshTokenQrcode();
					return;
				}

				String eventType = String.valueOf(event.target);
				Object obj = event.payload;

				// Every other topic must carry a Packet, otherwise a bind failure toast is shown.
				if (!(obj instanceof Packet)) {
					LogUtils.error(TAG, "bind_fail registerEventObserver event.eventContent not MsgProtocol");
					PopTipUtils.showShortToastRes(R.string.bind_fail);
					return;
				}
				Packet msg = (Packet) obj;

				// The notification number comes from the topic suffix, e.g. "TCP_NTF_RS_21"
				// becomes 21.
				if (eventType.startsWith("TCP_NTF_RS_")) {
					eventType = eventType.substring("TCP_NTF_RS_".length());
					int type = Integer.parseInt(eventType);
					LogUtils.debug(TAG, "receiver message type:" + type);
					if (TextUtils.isEmpty(eventType)) {
						LogUtils.error(TAG, "bind_fail onEvent error eventType == null");
						PopTipUtils.showShortToastRes(R.string.bind_fail);
						return;
					}

					switch (type) {
						// Link prepared: the cipher is decrypted with the current session key by
						// PrepareLinkHelper, and the result goes to dealLinkData.
						case 21:
							LogUtils.debug(TAG, "onEvent get DEVICE_LINK_PREPARED_VALUE");
							dismissLoadingDialog();
							try {
								DeviceLinkPreparedNotif deviceLinkPreparedNotif = DeviceLinkPreparedNotif.parseFrom(msg.getContent());
								if (deviceLinkPreparedNotif == null || deviceLinkPreparedNotif.getCipher() == null) {
									dismissWaitDialogAsync();
									LogUtils.error(TAG, "bind_fail onEvent error get DEVICE_LINK_PREPARED_VALUE and data error");
									PopTipUtils.showShortToastRes(R.string.bind_fail);
									return;
								}

								PrepareLinkHelper.parsePrepareLinkData(deviceLinkPreparedNotif.getByFile(),
										deviceLinkPreparedNotif.getCipher().toByteArray(),
										AccountSettings.session.getKey().getBytes(), new CallbackUtils.CodeResultCallback<PrepareLinkData>() {
											@Override
											public void onError(int error) {
												dismissWaitDialogAsync();
												LogUtils.error(TAG,
														"bind_fail onEvent error get DEVICE_LINK_PREPARED_VALUE and data error, errorCode:" + error);
												PopTipUtils.showShortToastRes(R.string.bind_fail);
											}

											@Override
											public void onResult(PrepareLinkData data) {
												dealLinkData(data);
											}
										});
							} catch (Exception exception) {
								dismissWaitDialogAsync();
								LogUtils.error(TAG, "bind_fail DEVICE_LINK_PREPARED_VALUE exception " + exception.getMessage());
								PopTipUtils.showShortToastRes(R.string.bind_fail);
								LogUtils.logException(exception);
							}
							break;
						// Token scanned: opens UserHandleActivity with the scanning user's info
						// and flag 2, then cancels all pending handler work so no refresh replaces
						// the code while the user decides.
						case 22:
							LogUtils.debug(TAG, "onEvent get LINK_TOKEN_SCANNED_VALUE");
							try {
								LinkTokenScannedNotif linkTokenScannedNotif = LinkTokenScannedNotif.parseFrom(msg.getContent());
								if (linkTokenScannedNotif == null || !linkTokenScannedNotif.hasUserInfo()) {
									LogUtils.error(TAG, "onEvent get LINK_TOKEN_SCANNED_VALUE error,data parse failed");
									return;
								}
								User userInfo = linkTokenScannedNotif.getUserInfo();
								UserInfo info = new UserInfo();
								info.updateByUser(userInfo);

								UserHandleActivity.startWithFlag(LoginFromPhoneActivity.this, 2, info,
										REQUEST_USER_HANDLE);

								if (handler != null) {
									handler.removeMessages(MSG_REFRESH_QR);
									// Passing null clears every queued message and callback,
									// including the refresh message removed above.
									handler.removeCallbacksAndMessages(null);
								}
							} catch (Exception exception) {
								LogUtils.logException(exception);
							}
							break;
						// Notification 23 just closes the screen.
						case 23:
							finish();
							break;
						default:
							LogUtils.debug(TAG, "bind_fail not support group msg " + eventType);
							PopTipUtils.showShortToastRes(R.string.bind_fail);
					}
				} else {
					LogUtils.error(TAG, "bind_fail registerEventObserver event.eventContent not MsgProtocol type error");
					PopTipUtils.showShortToastRes(R.string.bind_fail);
				}
			}

			@Override
			public void onObserverException(String errorMessage) {
				PopTipUtils.showShortToast(errorMessage);
			}
		};

		// 注册完成通知的监听
		EventBus.getInstance().subscribe("TCP_NTF_RS_21", LISTENER_KEY, true, eventListener);
		EventBus.getInstance().subscribe("TCP_NTF_RS_22", LISTENER_KEY, true, eventListener);
		EventBus.getInstance().subscribe("TCP_NTF_RS_23", LISTENER_KEY, true, eventListener);
		// All four subscriptions share LISTENER_KEY, matching the calls in
		// unregisterEventObserver.
		EventBus.getInstance().subscribe("TCP-CONNECTED", LISTENER_KEY, false, eventListener);
	}


	/**
	 * Shows the retry icon and text and enables tapping, but the tap handler only acts when no QR
	 * has loaded and the last request failed.
	 */
	private void showRetryButton() {
		retryIcon.setVisibility(View.VISIBLE);
		retryText.setVisibility(View.VISIBLE);
		qrLayout.setEnabled(true);
	}

	private void initViews() {
		qrLayout = findViewById(R.id.layout_qr_code);
		qrImageView = findViewById(R.id.iv_qrcode);
		retryIcon = findViewById(R.id.icon_retry);
		retryText = findViewById(R.id.text_retry);
		qrLayout.setEnabled(false);
		qrLayout.setOnClickListener(new DebouncedClickListener() {
			@Override
			protected void onSafeClick(View v) {
				// A manual retry first clears any queued timer, so the tap and a scheduled refresh
				// do not both fire.
				if (!qrLoaded && qrExpired) {
					if (handler != null) {
						handler.removeMessages(MSG_REFRESH_QR);
					}
					refreshTokenQrcode();
				}
			}
		});

		findView(R.id.login_code).setOnClickListener(this::onLoginCodeClick);
		findView(R.id.btn_close).setOnClickListener(this::onCloseClick);

		View spaceView = findViewById(R.id.empty_view);

		View contentView = findViewById(com.zenlenix.R.id.container);
		// One-shot listener: after the first layout it caps the spacer at dp_90 and then removes
		// itself. For example, a spacer measured at 400 px with dp_90 resolving to 270 px is set
		// to 270 px, while a 200 px spacer is left alone.
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int spaceHeight = spaceView.getMeasuredHeight();
				int targetHeight = getResources().getDimensionPixelSize(R.dimen.dp_90);

				if (spaceHeight > targetHeight) {
					ViewGroup.LayoutParams layoutParams = spaceView.getLayoutParams();

					layoutParams.height = targetHeight;

					spaceView.setLayoutParams(layoutParams);
				}

				contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	@SuppressWarnings("unused")
	private void onLoginCodeClick(View view) {
		finish();
	}

	@SuppressWarnings("unused")
	private void onCloseClick(View view) {
		finish();
	}

	/**
	 * Once a reply has arrived, waitingForLogin is false, so dismissing the dialog no longer
	 * closes the screen.
	 */
	private void onLoadingDialogDismiss(DialogInterface dialog) {
		if (waitingForLogin) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_USER_HANDLE) {
				refreshTokenQrcode();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_qrcode_login);
		initViews();
		registerLoginFinishObserver();
	}

	@Override
	protected void onDestroy() {
		UserSessionHelper.clearPendingCallback();
		if (handler != null) {
			handler.removeMessages(MSG_REFRESH_QR);
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		Dialog loadingDialog = dialog;
		if (loadingDialog != null)
			loadingDialog.dismiss();

		unregisterEventObserver();
		unregisterLoginFinishObserver();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the foreground flag is cleared; subscriptions stay, so notifications are still
		// handled while paused.
		resumed3 = false;
	}


	@Override
	protected void onResume() {
		// The handlers are registered before the flag is set, and the refresh runs after it,
		// because refreshTokenQrcode returns early while resumed3 is false.
		registerEventHandlers();// 注册事件分发器
		super.onResume();
		resumed3 = true;
		refreshTokenQrcode();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Static with a weak reference, so queued messages are dropped once the activity is collected
	 * or finishing.
	 */
	private static class ActivityHandler extends Handler {
		WeakReference<LoginFromPhoneActivity> activityRef;

		ActivityHandler(LoginFromPhoneActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activityRef == null || activityRef.get() == null) {
				return;
			}
			LoginFromPhoneActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}

			// MSG_REFRESH_QR is the only message acted on; any other what value is ignored.
			if (msg.what == MSG_REFRESH_QR) {
				activity.refreshTokenQrcode();
			}
		}
	}
}
