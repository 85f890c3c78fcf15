/*
 * Implements the settings API by sending one TCP request per call through the ReqManager instance
 * for the given gid and turning the observer's outcome into the caller's callback. Each request is
 * answered asynchronously in an anonymous observer: onSuccess with the parsed reply, onError with
 * a server code, or onException with a canceled flag. Each method picks its own mapping for these,
 * such as a boolean, an error tip, a numeric code or a null result. The class keeps no state
 * beyond its log tag, so calls do not depend on each other. getLastSeenSettings adds a second
 * stage that loads unknown contacts before reporting, and updatePrivacySetting builds a request
 * carrying one field chosen by a numeric type.
 */
package com.im.setting;

import android.util.Pair;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.common.network.tcp.ProtoTcpReqObserver2;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.contact.ContactManager;
import com.im.contact.ContactNotifier;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.im.model.ServerData.ErrorUtils;
import com.im.setting.bean.ListDevices;
import com.im.setting.manager.SettingDisplayUtil;

import im.DialogMessageLimit;
import im.user.DeleteTimer;
import im.user.GetVerificationSettingResp;
import im.user.LastSeenSetting;
import im.user.ListDevicesResp;
import im.user.ListLastSeenSettingsResp;
import im.user.ListPrivacySettingsResp;
import im.user.UnlinkDevicesReq;
import im.user.UpdatePrivacySettingReq;
import im.user.UserRange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrivacySettingRepository implements PrivacySettingsApi {

    private final String tag = PrivacySettingRepository.class.getSimpleName();

    @Override
    public void setPrivacyOption(long gid, int optionId, CallbackUtils.Callback2<Boolean> done) {
        ReqManager.getInstance(gid).updateDeleteTimer(optionId, new ProtoTcpReqObserver2<Void>() {
            @Override
            public void onSuccess(Void data) {
                CallbackUtils.call(done, true);
            }

            @Override
            public void onError(int code, Packet packet) {
                CallbackUtils.call(done, false);
            }

            @Override
            public void onException(Throwable e, boolean canceled) {
                CallbackUtils.call(done, false);
            }
        });
    }

    @Override
    public void setNotifyOption(long gid, int type, boolean webClient, CallbackUtils.VoidCallback done) {
        ReqManager.getInstance(gid).unlinkDevices(Arrays.asList(type), null, new TcpReqObserver(webClient) {
            @Override
            public Object parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                // The reply body is not parsed, so onSuccess would receive null.
                return null;
            }

            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onError(int code, Packet packet) {

            }

            @Override
            public void onException(Throwable e, boolean canceled) {

            }

            @Override
            public void onSendRequestSuccess() {
                done.run2();
            }
        });
    }

    @Override
    public void setSearchable(long gid, boolean webClient, CallbackUtils.BiCallback<Boolean, Object> done) {
        ReqManager.getInstance(gid).fetchVerificationSetting(new ProtoTcpReqObserver2<GetVerificationSettingResp>(webClient) {
            @Override
            public void onSuccess(GetVerificationSettingResp resp) {
                if (done != null) {
                    done.accept(true, resp);
                }
            }

            @Override
            public void onError(int code, Packet packet) {
                if (done != null) {
                    done.accept(false, ErrorUtils.getErrorTipStrRes(code));
                }
            }

            @Override
            public void onException(Throwable e, boolean canceled) {
                if (done != null) {
                    // Only a canceled request gets the network error text; any other exception
                    // passes an empty string rather than null.
                    String content = canceled ? ApplicationUtil.getResString(R.string.contact_request_net_error) : "";
                    done.accept(false, content);
                }
            }
        });
    }

    @Override
    public void setTags(long gid, List<Integer> tags, String encryptTags, CallbackUtils.BiCallback<Boolean, Integer> done) {
        ReqManager.getInstance(gid).unlinkDevices(tags, encryptTags, new ProtoTcpReqObserver2<UnlinkDevicesReq>(true) {
            @Override
            public void onSuccess(UnlinkDevicesReq resp) {
                if (done != null) {
                    done.accept(true, 0);
                }
            }

            @Override
            public void onError(int code, Packet packet) {
                if (done != null) {
                    done.accept(false, code);
                }
            }

            @Override
            public void onException(Throwable e, boolean canceled) {
                if (done != null) {
                    done.accept(false, 1);
                }
            }
        });
    }


    @Override
    public void setLastSeen(long gid, boolean webClient, int type, LastSeenSetting option, CallbackUtils.BiCallback<Boolean, String> done) {
        // Success and exceptions reach done with a null message; error codes reach done with the
        // error tip text, and the base observer's error toast is turned off.
        ReqManager.getInstance(gid).setLastSeenForUser(type, option, new ProtoTcpReqObserver2<Void>(webClient) {
            @Override
            public void onSuccess(Void resp) {
                if (done != null) {
                    done.accept(true, null);
                }
            }

            @Override
            public void onError(int code, Packet packet) {
                if (done != null) {
                    done.accept(false, ErrorUtils.getErrorTipStrRes(code));
                }
            }

            @Override
            public void onException(Throwable e, boolean canceled) {
                if (done != null) {
                    done.accept(false, null);
                }
            }
        }.setShowErrorToast(false));
    }


    @Override
    public void listDevices(long gid, boolean webClient, CallbackUtils.Callback2<ListDevices> callback2) {
        ReqManager.getInstance(gid).listLoginDevices(new ProtoTcpReqObserver2<ListDevicesResp>(webClient) {
            @Override
            public void onSuccess(ListDevicesResp resp) {
                // If building or delivering the result throws, the exception is only logged and
                // callback2 gets no further call, so the caller receives no answer for that
                // request.
                try {
                    ListDevices listDevices = new ListDevices();
                    listDevices.setDevices(resp.getDevicesList());
                    listDevices.setSealedDevices(resp.getSealedDevicesList());
                    listDevices.setDeleteTimer(resp.getDeleteTimerValue());
                    listDevices.setDeviceNumberLimit(resp.getDeviceNumberLimit());
                    CallbackUtils.call(callback2, listDevices);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

            }

            @Override
            public void onError(int code, Packet packet) {
                // The caller is told first. A toast is then shown only when SettingDisplayUtil
                // gives a rate-limit message for the code; other codes show nothing here.
                CallbackUtils.call(callback2, null);

                String message = SettingDisplayUtil.getRateLimitMessage(code);
                if (message != null) {
                    PopTipUtils.showShortToast(message);
                }
            }

            @Override
            public void onException(Throwable e, boolean canceled) {
                CallbackUtils.call(callback2, null);
            }
        });
    }

    @Override
    public void getPrivacySettings(long gid, CallbackUtils.Callback2<ListPrivacySettingsResp> callback2) {
        ReqManager.getInstance(gid).fetchPrivacySettings(new ProtoTcpReqObserver2<ListPrivacySettingsResp>() {
            @Override
            public void onSuccess(ListPrivacySettingsResp resp) {
                if (callback2 != null) {
                    callback2.onCallBack(resp);
                }
            }

            @Override
            public void onError(int code, Packet packet) {
                String message = SettingDisplayUtil.getRateLimitMessage(code);
                if (message != null) {
                    PopTipUtils.showShortToast(message);
                }
            }
        }.setShowErrorToast(true));
    }

    @Override
    public void getLastSeenSettings(long gid, boolean webClient, int restrictionId, boolean getResp,
            CallbackUtils.BiCallback<Boolean, ListLastSeenSettingsResp> done) {
        List<Integer> ids = new ArrayList<>();
        if (restrictionId != -1) {
            ids.add(restrictionId);
        }
        ReqManager.getInstance(gid).listLastSeenSettings(ids, getResp, new ProtoTcpReqObserver2<Pair<ListLastSeenSettingsResp, List<Integer>>>(webClient) {

            @Override
            public Pair<ListLastSeenSettingsResp, List<Integer>> parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                // parseFromPB runs before onSuccess and produces its argument, so the contact
                // lookups below happen while the reply is parsed.
                ListLastSeenSettingsResp resp = ListLastSeenSettingsResp.parseFrom(packet.getContent());
                // Collect uids that are not known locally, so they can be loaded before reporting the result
                List<Integer> ids = new ArrayList<>();
                if (resp != null && resp.getEntriesCount() > 0) {
                    for (ListLastSeenSettingsResp.SettingEntry settingEntry : resp.getEntriesList()) {
                        // A uid is queued only when both the in-memory lookup and the database
                        // lookup return null; contacts found by either are not loaded again.
                        if (ContactManager.getInstance(gid).getContactByUserId(settingEntry.getUid()) == null
                                && ContactManager.getInstance(gid).getContactWithDbRead(settingEntry.getUid()) == null) {
                            ids.add(settingEntry.getUid());
                        }
                    }
                }
                // Pairs the response with the missing uids so onSuccess can decide whether to load
                // contacts first; the list is empty when every uid is known.
                return Pair.create(resp, ids);
            }

            @Override
            public void onSuccess(Pair<ListLastSeenSettingsResp, List<Integer>> pair) {
                if (done != null) {
                    // A null response still counts as success: done gets (true, null) without any
                    // contact loading.
                    if (pair != null && pair.first != null) {
                        if (pair.second != null && !pair.second.isEmpty()) {
                            // When uids are missing, done is answered from onResult or onError of
                            // the contact load instead of here, which is why the branch returns
                            // right after starting it.
                            ContactManager.getInstance(gid).loadContactsByIds(
                                    CurrentUser.getUserId(), pair.second, null, webClient, new ContactManager.ContactBatchCallback() {
                                @Override
                                public void onComplete(Object o) {
                                    // onComplete and onCanceled only broadcast a contact update
                                    // and do not call done themselves.
                                    ContactNotifier.onContactUpdated(this);
                                }

                                @Override
                                public void onResult(List<ContactBean> list, Object o) {
                                    done.accept(true, pair.first);
                                }

                                @Override
                                public void onError(String s, Object o) {
                                    done.accept(false, null);
                                }

                                @Override
                                public void onCanceled() {
                                    ContactNotifier.onContactUpdated(this);
                                }
                            });
                            return;
                        }
                        // Every uid in the reply is already known locally, so the response is
                        // reported at once.
                        done.accept(true, pair.first);
                    } else {
                        done.accept(true, null);
                    }
                }
            }
        }.setShowErrorToast(true));
    }

    @Override
    public <T> void updatePrivacySetting(long gid, int type, T value, boolean showLoading,
            CallbackUtils.BiCallback<Boolean, String> done) {
        UpdatePrivacySettingReq req = null;
        if (type == 1) { //最近看见
            req = UpdatePrivacySettingReq.newBuilder()
                    .setLastseen((UserRange) value).build();
        } else if (type == 4) { //阅后即焚
            req = UpdatePrivacySettingReq.newBuilder()
                    .setDeleteTimer(DeleteTimer.forNumber((Integer) value)).build();
        } else if (type == 5) {//通过手机号搜索我
            req = UpdatePrivacySettingReq.newBuilder()
                    .setFindMeByPhone((Boolean) value).build();
        } else if (type == 6) {//通过ID搜索我
            req = UpdatePrivacySettingReq.newBuilder()
                    .setFindMeById((Boolean) value).build();
        } else if (type == 7) {//允许陌生人聊天
            req = UpdatePrivacySettingReq.newBuilder()
                    .setEnableStrangerChat((Boolean) value).build();
        } else if (type == 8) {//在所有聊天中显示安全提醒
            req = UpdatePrivacySettingReq.newBuilder()
                    .setEnableSecurityNotif((Boolean) value).build();
        } else if (type == 2) {//通话
            req = UpdatePrivacySettingReq.newBuilder()
                    .setCall((UserRange) value).build();
        } else if (type == 9) {//转发我的消息
            req = UpdatePrivacySettingReq.newBuilder()
                    .setForwardMyMessage((UserRange) value).build();
        } else if (type == 10) {//查看资料照片
            //0:真实头像，1:备用头像
            if (value instanceof Pair) {
                // The Pair's first element selects which photo field is set. A first element other
                // than 0 or 1, or a value that is not a Pair, leaves req null, so nothing is sent.
                Pair<Integer, UserRange> pair = (Pair<Integer, UserRange>) value;
                int picAvatarType = pair.first;
                UserRange item = pair.second;
                if (picAvatarType == 0) {
                    //真实头像
                    req = UpdatePrivacySettingReq.newBuilder()
                            .setShowRealPhoto(item).build();
                } else if (picAvatarType == 1) {
                    //备用头像
                    req = UpdatePrivacySettingReq.newBuilder()
                            .setShowAlternativePhoto(item).build();
                }
            }
        } else if (type == 11) {//在线状态
            req = UpdatePrivacySettingReq.newBuilder()
                    .setShowUserStatus((UserRange) value).build();
        } else if (type == 12) {//收到新消息时自动取消存档聊天
            req = UpdatePrivacySettingReq.newBuilder()
                    .setAutoUnarchiveDialog((Boolean) value).build();
        } else if (type == 13) {//自动添加联系人
            req = UpdatePrivacySettingReq.newBuilder()
                    .setAutoAcceptContact((Boolean) value).build();
        } else if (type == 14) {//接收新消息数量限制
            req = UpdatePrivacySettingReq.newBuilder()
                    .setNewChatMessageLimit((DialogMessageLimit) value).build();
        } else if (type == 15) {//收到新消息时，自动取消存档静音聊天
            req = UpdatePrivacySettingReq.newBuilder()
                    .setAutoUnarchiveMutedDialog((Boolean) value).build();
        } else if (type == 16) {//自动取消存档文件夹中的聊天
            req = UpdatePrivacySettingReq.newBuilder()
                    .setAutoUnarchiveDialogInFolder((Boolean) value).build();
        }

        // Every handled type yields exactly one field set in the request, so the server receives
        // one changed setting per call.
        if (req != null) {
            ReqManager.getInstance(gid).updatePrivacySetting(req, new ProtoTcpReqObserver2<Void>() {
                @Override
                public void onSuccess(Void data) {
                    if (done != null) {
                        done.accept(true, null);
                    }
                }

                @Override
                public void onError(int errorCode, Packet packet) {
                    if (done != null) {
                        // A server error gives done false with the error tip for that code.
                        done.accept(false, ErrorUtils.getErrorTipStrRes(errorCode));
                    }
                }

                @Override
                public void onException(Throwable throwable, boolean canceled) {
                    if (done != null) {
                        // Only a canceled request gets the network-unavailable text; any other
                        // exception passes null.
                        done.accept(false,
                                canceled ? MyApplication.getAppInstance().getString(R.string.network_is_not_available) : null);
                    }
                }
            });
        }
    }

    @Override
    public void setSettingInt(long gid, int type, int value, CallbackUtils.Callback2<Boolean> done) {
        ReqManager.getInstance(gid).updateDevicePermission(type, value, new ProtoTcpReqObserver2<Void>() {
            @Override
            public void onSuccess(Void data) {
                CallbackUtils.call(done, true);
            }

            @Override
            public void onError(int code, Packet packet) {
                CallbackUtils.call(done, false);
            }

            @Override
            public void onException(Throwable e, boolean canceled) {
                CallbackUtils.call(done, false);
            }
        });
    }
}
