/*
 * Base callback for one TCP request, carrying its sequence number, user and timing. onReqStart
 * shows an optional loading dialog, which can be made cancellable, and stamps the start time. A
 * packet with cmd 0 is parsed by the subclass's parseFromPB on a background task and delivered
 * through onSuccess. Any other cmd shows an error toast and reaches onError, and a thrown error
 * reaches onException. Each dispatch skips the callback once the user has cancelled, runs it on
 * the main thread or a new worker thread as set by setMainThreadReq, and always dismisses the
 * dialog it showed.
 */
package com.im.common.network.tcp;

import android.app.Activity;
import android.content.DialogInterface;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.common.CustomException.BadTimeRequestException;
import com.im.common.CustomException.InvalidProtocolBufferException2;
import com.im.common.CustomException.ThreadInterruptedException;
import com.im.common.pbManageCenter.Packet;

/**
 * tcp请求事件回调
 */
public abstract class TcpReqObserver<T> {


    public Activity            activity;
    public boolean             isShowLoadDialog;         //是否显示加载中对话框
    public int                 reqSeq;                   //请求序号
    public Object[]            extraDataArray;           //额外数据
    private boolean            showErrorToast;           //是否弹出错误提示
    private boolean            needCancelLogic;          //是否需要添加取消逻辑,即待请求结束前,允许用户取消加载中对话框(如果这个值为false,则加载中对话框为默认的,不允许取消)

    //********************* 以下为内部调度成员 **********************
    public        long    startReqMillis;     //请求开始时间戳(毫秒)
    public        long    realReqStartMillis; //每次实质性去请求网络时的时间戳(毫秒)
    public        long    userId;             //用户ID
    private       boolean isMainThreadReq;    //是否回调到主线程(默认为false)
    /**
     * Volatile because the dialog's cancel listener sets it on the main thread, while the dispatch
     * methods read it on whatever thread delivers the response.
     */
    private volatile boolean hasCanceld;        //是否已经被取消

    public boolean allowRepeatReq() {
        return false; //默认情况下，不允许重复请求
    }

    /**
     * 重复请求时,是否回调响应结果到观察者中(true:回调  false:不回调)
     */
    public boolean repeatRespWhenRepeatReq() {
        return true; //默认情况下,重复请求会回调响应结果
    }

    /**
     * 是否不弹出请求错误提示
     */
    public boolean notToastReqErr(Throwable e) {
        if (e instanceof BadTimeRequestException) {
            return true;
        }
        return false;
    }

    /**
     * 当服务器返回错误码时
     *
     * @param code:错误码
     * @param packet:返回包
     */
    public void onError(int code, Packet packet) {
    }

    /**
     * 特殊码处理
     */
    public void onSpecial(int os, byte[] extra) {
    }

    /**
     * 当请求发生异常时
     *
     * @param showToast ： 是否显示错误toast
     */
    public void onException(Throwable e, boolean showToast) {
        // A toast needs three things: showErrorToast enabled through its setter (false by
        // default), notToastReqErr returning false, and the caller passing showToast true.
        if (showErrorToast && !notToastReqErr(e)) {
            if (showToast) {
                PopTipUtils.showShortToastRes(R.string.net_err);
            }
        }
    }

    /**
     * 当用户取消时
     */
    public void onCanceled() {
    }


    //每次发起请求时使用
    public void onReqStart() {
        // The dialog work is posted to the main thread, so startReqMillis below is set on the
        // calling thread, possibly before the dialog appears.
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (isShowLoadDialog) {
                    if (needCancelLogic) {
                        PopTipUtils.showLoadingDialog(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Set before anything else so that any dispatch running afterwards
                                // drops its callback; cancellation uses reqSeq and userId, so both
                                // must already be set.
                                hasCanceld = true;
                                //需要取消请求
                                ReqManager.getInstance(userId).cancelRequest(reqSeq);

                                // onCanceled is delivered on the same kind of thread as the other
                                // callbacks.
                                if (isMainThreadReq) {
                                    ApplicationUtil.runOnMain(() -> notifyCanceled());
                                } else {
                                    new TaskRunner.ThreadTask() {
                                        @Override
                                        public void run() {
                                            onCanceled();
                                        }
                                    }.start();
                                }
                            }

                            private void notifyCanceled() {
                                onCanceled();
                            }
                        });
                    } else {
                        PopTipUtils.showDefaultLoadingDialog();
                    }

                }
            }
        });
        startReqMillis = System.currentTimeMillis(); //设置开始请求的时间戳
    }

    //请求发送成功时回调
    public void onSendRequestSuccess() {
    }

    //请求成功后会返回这个包
    public void onResponse(Packet cmd) {
        // cmd 0 is success; any other value, such as 401 or 429, is handled as a server error
        // code.
        if (cmd.getCmd() == 0) {
            // The parse error is returned as an InvalidProtocolBufferException2 object rather than
            // thrown, so onResult can tell it apart from a parsed result.
            new TaskRunner.TaskCallback(cmd) {

                @Override
                public Object run(Object input) throws InterruptedException {
                    Packet packet = (Packet) input;
                    try {
                        return parseFromPB(packet);
                    } catch (InvalidProtocolBufferException e) {
                        return new InvalidProtocolBufferException2();
                    }
                }

                @Override
                public void onInterrupted(Object result) {
                    dispatchException(new ThreadInterruptedException(), false);
                }

                @Override
                public void onResult(Object result) {
                    // A null parse result, as with a Void type, still counts as success.
                    if (result != null && result instanceof InvalidProtocolBufferException2) {
                        dispatchException((InvalidProtocolBufferException2) result, false);
                    } else {
                        dispatchSuccess((T) result);
                    }
                }

            }.setTag("parseFromRespPBthreadPoolTag").start();
        } else {
            //1.分发一个特殊错误
            commonHandleError(cmd.getCmd(), cmd);
            //2.分发一个公共错误码
            dispatchError(cmd.getCmd(), cmd);
        }
    }

    //请求网络错误会返回这个错误
    public void onResponse(Throwable e) {

        // The toast flag is true only when ReqManager classifies the throwable as a network
        // exception.
        boolean showToast = ReqManager.getInstance(userId).isNetworkException(e);
        dispatchException(e, showToast);
    }

    //请求发生错误
    private void commonHandleError(int cmd, Packet packet) {
        if (showErrorToast) {
            PopTipUtils.showShortToastRes(getErrorResourceId(cmd));
        }
        // A 401 is also broadcast as "TCP-UNAUTHORIZED"; that topic lacks the notification prefix,
        // so only the subscriber check in TcpNotifier applies.
        if (cmd == 401) {
            TcpNotifier.notifyNtf(userId, "TCP-UNAUTHORIZED", packet);
        }
    }

    // 根据不同错误码 展示不同的提示消息
    private int getErrorResourceId(int code) {
        // Only 429 has its own message; every other code falls back to the generic failure text.
        switch (code) {
        case 429:
            return R.string.str_too_many_requests;
        }


        return R.string.str_option_fail;
    }



    //在非主线程中解析PB
    public abstract T parseFromPB(Packet pb) throws InvalidProtocolBufferException;

    //返回解析后的结果
    public abstract void onSuccess(T result);

    /**
     * This defaults to false, so callbacks run on a freshly started background thread unless a
     * subclass turns it on.
     */
    protected void setMainThreadReq(boolean isMainThreadReq) {
        this.isMainThreadReq = isMainThreadReq;
    }

    public void dispatchSendRequestSuccess() {
        if (isMainThreadReq) { //执行主线程代码
            ApplicationUtil.runOnMain(() -> onSendRequestSuccess());
        } else { //执行子线程代码
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    onSendRequestSuccess();
                }
            }.start();
        }
    }

    /**
     * This method, dispatchException and dispatchSuccess share one pattern: they call the callback
     * only when not cancelled, yet dismiss the dialog even after a cancel.
     */
    private void dispatchError(final int cmd, final Packet packet) {
        //已取消则不再回调
        if (!hasCanceld) {
            if (isMainThreadReq) { //执行主线程代码
                ApplicationUtil.runOnMain(() -> onError(cmd, packet));
            } else { //执行子线程代码
                new TaskRunner.ThreadTask() {
                    @Override
                    public void run() {
                        onError(cmd, packet);
                    }
                }.start();
            }
        }
        //任何状态下都关闭loading dialog
        if (isShowLoadDialog) {
            ApplicationUtil.runOnMain(() -> PopTipUtils.dismissLoadingDialogAsync());
        }
    }

    private void dispatchException(final Throwable e, boolean showToast) {
        //已取消则不再回调
        if (!hasCanceld) {
            if (isMainThreadReq) { //执行主线程代码
                ApplicationUtil.runOnMain(() -> onException(e, showToast));
            } else { //执行子线程代码
                new TaskRunner.ThreadTask() {
                    @Override
                    public void run() {
                        onException(e, showToast);
                    }
                }.start();
            }
        }

        //任何状态下都关闭loading dialog
        if (isShowLoadDialog) {
            ApplicationUtil.runOnMain(() -> PopTipUtils.dismissLoadingDialogAsync());
        }
    }

    private void dispatchSuccess(final T result) {
        //已取消则不再回调
        if (!hasCanceld) {
            if (isMainThreadReq) { //执行主线程代码
                ApplicationUtil.runOnMain(() -> onSuccess(result));
            } else { //执行子线程代码
                new TaskRunner.ThreadTask() {
                    @Override
                    public void run() {
                        onSuccess(result);
                    }
                }.start();
            }
        }
        //任何状态下都关闭loading dialog
        if (isShowLoadDialog) {
            ApplicationUtil.runOnMain(() -> PopTipUtils.dismissLoadingDialogAsync());
        }
    }

    /**
     * activity stays null here, and showErrorToast and needCancelLogic stay false until their
     * setters are called.
     */
    public TcpReqObserver(boolean isShowLoadDialog, Object... extraDataArray) {
        this.isShowLoadDialog = isShowLoadDialog;
        this.extraDataArray = extraDataArray;
    }

    public TcpReqObserver(Activity activity, boolean isShowLoadDialog, Object... extraDataArray) {
        this(isShowLoadDialog, extraDataArray);
        this.activity = activity;
    }

    /**
     * Returns this for chaining, e.g. observer.setShowErrorToast(true).setNeedCancelLogic(true).
     */
    public TcpReqObserver<T> setShowErrorToast(boolean showErrorToast) {
        this.showErrorToast = showErrorToast;
        return this;
    }

    public TcpReqObserver<T> setNeedCancelLogic(boolean needCancelLogic) {
        this.needCancelLogic = needCancelLogic;
        return this;
    }

}
