/*
 * Hosts the note editor page in a WebView and runs a two-way bridge between that page and native
 * code. Page JavaScript calls methods on the JsEngine object exposed as "appCom". Most of those
 * methods parse a JSON argument and forward it to the IDelegate set through setDelegate or to the
 * AttachManager singleton. Native code calls into the page by building javascript: URLs for
 * app.jsInterfaceProvider, always on the UI thread. Calls that want an answer store an IJsCallback
 * under a uuid in a shared map, which handleJsCallback resolves and clears when the page replies.
 * setDelegate should be called before the page loads, since several bridge and client callbacks
 * use mDelegate without a null check.
 */
package com.im.notebook.webcom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.print.PrintDocumentAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ClientCertRequest;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.GsonUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.MLifecycleOwner;
import com.zenlenix.utils.PopTipUtils;
import com.google.gson.Gson;
import com.im.R;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.chat.chathistorycontent.manager.FileTypeUtils;
import com.im.common.media.file.FileUtil;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.string.StringUtils2;
import com.im.main.CurrentUser;
import com.im.notebook.pdf.PdfExporter;
import com.im.notebook.ui.AudioPlayActivity;
import com.im.notebook.webcom.entity.BaseAttachEntity;
import com.im.notebook.webcom.entity.WebNoteAttachEntity;
import com.im.notebook.webcom.entity.WebNoteEntity;
import com.im.notebook.webcom.param.WebInitParam;
import com.im.notebook.webcom.param.WebParams;
import com.im.notebook.webcom.param.WebRequestCharSizeParam;
import com.im.notebook.webcom.param.WebRequestUploadFileParam;
import com.im.notebook.webcom.param.WebRequestUploadMediaParam;
import com.im.setting.manager.SettingManager;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description: note的Webview
 */
@SuppressLint("SetJavaScriptEnabled")
public class NoteWebView extends WebView implements IComDelegate {
    private final String TAG = getClass().getSimpleName();

    /**
     * Bridge object exposed to page JavaScript; it also builds and sends every native-to-page
     * event call.
     */
    private JsEngine mJsEngine;

    /**
     * Page function that receives replies sent by sendResult2Js, keyed by the uuid the page
     * supplied.
     */
    private final static String JS_CALLBACK_NAME = "app.handleNativeCallback";
    private final static String CALL_JS_PREFIX = "javascript:";
    /**
     * Prefix for native-to-page event calls; doCallJsMethod appends the handler name and
     * arguments, as in javascript:app.jsInterfaceProvider("getNote").
     */
    private final static String CALL_JS_EVENT_PREFIX = CALL_JS_PREFIX + "app.jsInterfaceProvider";

    /**
     * Asset path of the bootstrap script that tryLoadCommunicatorJs formats and injects, e.g.
     * mdeditor/communicator.js with Android's '/' separator.
     */
    private final String mCommunicatorJSFile = "mdeditor" + File.separator + "communicator.js";

    private WebSettings mWebSettings;

    private IDelegate mDelegate;

    /**
     * Lifecycle that gates the back-press callback; it is started and stopped with window
     * attachment on API 33 and above.
     */
    private MLifecycleOwner lifecycleOwner;

    /**
     * Every constructor ends in initWebView, so settings, clients, back handling and the bridge
     * are set up however the view is created or inflated.
     */
    public NoteWebView(Context context) {
        super(context);
        initWebView();
    }

    public NoteWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initWebView();
    }

    public NoteWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initWebView();
    }

    public NoteWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initWebView();
    }


    /**
     * Configures settings and clients, hooks the back key, then exposes the bridge; it runs once
     * per instance from the constructors.
     */
    private void initWebView() {
        mWebSettings = getSettings();

        mWebSettings.setDefaultTextEncodingName("utf-8");
        // A wide viewport with overview mode lays the page out at its declared width and fits it
        // to the screen; zoom is turned off so the user cannot pinch the editor.
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setSupportZoom(false);
        // DOM storage lets the page use localStorage and sessionStorage.
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        //不显示滚动条
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);

        setWebViewClient(new CustomWebViewClient());
        setWebChromeClient(new CustomWebChromeClient());

        // Dark mode is read for the current user once, when the view is built, so a later setting
        // change does not alter this background.
        boolean darkMode = SettingManager.getInstance(CurrentUser.getUserId()).isDarkMode(null);
        if (darkMode) {
            setBackgroundResource(R.color.white);
        }


        lifecycleOwner = new MLifecycleOwner();
        // The back-key hook needs an OnBackPressedDispatcher, which here only an AppCompatActivity
        // context provides; other contexts just log and keep the default back handling.
        if (getContext() instanceof AppCompatActivity) {
            final OnBackPressedDispatcher backPressedDispatcher = ((AppCompatActivity) getContext()).getOnBackPressedDispatcher();
            // Registering with lifecycleOwner means the callback only receives events while that
            // owner is at least started.
            backPressedDispatcher.addCallback(lifecycleOwner,
                    new OnBackPressedCallback(true) {
                        @Override
                        public void handleOnBackPressed() {
                            // While the page has history, back navigates inside the WebView
                            // instead of leaving the screen.
                            if (canGoBack()) {
                                NoteWebView.this.goBack();
                            } else {
                                // 禁用 BackPress 拦截器
                                setEnabled(false);

                                // 手动触发后退操作
                                backPressedDispatcher.onBackPressed();

                                // 启用 BackPress 拦截器
                                // 这样下一个事件可以再次拦截
                                setEnabled(true);
                            }

                        }
                    }
            );
        } else {
            LogUtils.error(TAG, "!(getContext() instanceof AppCompatActivity) can't hook back key on >= Build.VERSION_CODES.TIRAMISU");
        }


        //注册给js层提供的接口
        registerJsCommunicator();

        // Registers this view with the AttachManager singleton, which the bridge's file operations
        // below call into.
        AttachManager.getInstance().init(this);
    }


    /**
     * addJavascriptInterface only takes effect for pages loaded afterwards, so this runs during
     * construction, before any note page is loaded. "appCom" is the global name the page script
     * calls, e.g. appCom.loadComplete().
     */
    private void registerJsCommunicator() {
        mJsEngine = new JsEngine();
        //提供给html层调用的方法，名字必须和html层的一样
        //注册自定义对象
        addJavascriptInterface(mJsEngine, "appCom");
    }

    /**
     * Fire-and-forget event with no argument; doCallJsMethod then emits only the handler name.
     */
    @Override
    public void callJsMethod(String methodName) {
        mJsEngine.callJsMethod(new CallJsEntity(methodName, null));
    }

    @Override
    public void callJsMethod(String methodName, String jsonStr) {
        mJsEngine.callJsMethod(new CallJsEntity(methodName, jsonStr));
    }

    @Override
    public void callJsMethod(String methodName, String jsonStr, IJsCallback jsCallback) {
        mJsEngine.callJsMethod(new CallJsEntity(methodName, jsonStr, jsCallback));
    }

    @Override
    public void callJsMethod(String methodName, IJsCallback jsCallback) {
        mJsEngine.callJsMethod(new CallJsEntity(methodName, null, jsCallback));
    }

    /**
     * Renders the current page through the print framework into a PDF at finalFilePath; "NotePdf"
     * is the print job's document name.
     */
    public void exportPdf(String noteTitle, String finalFilePath, PdfExporter.ExportCallback exportCallback) {
        PrintDocumentAdapter printDocumentAdapter = createPrintDocumentAdapter("NotePdf");
        PdfExporter.printToPdf(printDocumentAdapter, noteTitle, finalFilePath, exportCallback);
    }

    /**
     * Hands this view to PdfExporter to write a JPEG at finalFilePath; the outcome is reported
     * through callback.
     */
    public void exportAsImage(String noteTitle, String finalFilePath, PdfExporter.ExportCallback callback) {
        PdfExporter.exportWebViewToJpeg(this, noteTitle, finalFilePath, callback);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    protected void onAttachedToWindow() {
        // On API 33 (TIRAMISU) and above, starting the lifecycle on attach and stopping it on
        // detach ties the back-press callback to the view being in a window.
        super.onAttachedToWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            lifecycleOwner.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            lifecycleOwner.stop();
        }
    }

    private class JsEngine {
        /**
         * Pending reply callbacks keyed by uuid. They are written on the UI thread in
         * doCallJsMethod and read or removed on the bridge thread, hence the concurrent map.
         */
        private final ConcurrentHashMap<String, IJsCallback> mCallbackMap = new ConcurrentHashMap<>();

        public JsEngine() {
        }

        @JavascriptInterface
        public String hello(String msg) {
            PopTipUtils.showShortToast(msg);
            //向H5返回数据
            return "JavaResult";
        }

        @JavascriptInterface
        public void getNote(String msg, String uuid) {
            PopTipUtils.showShortToast(msg);
            // Replies to the page's uuid through sendResult2Js with a fixed JSON body.
            sendResult2Js(uuid, "{\"content\":\"java123\", \"fileList\":[\"file1\",\"file2\",\"file3\"]}");
        }

        @JavascriptInterface
        public void loadComplete() {
            // The load and render signals are forwarded only when a delegate is set.
            if (mDelegate != null) {
                mDelegate.onLoadComplete();
            }
        }

        @JavascriptInterface
        public void renderComplete() {
            if (mDelegate != null) {
                mDelegate.onRenderComplete();
            }
        }

        @JavascriptInterface
        public void touchCharSize(String param) {
            // Expects JSON with current and total counts, e.g. {"current":12,"total":500},
            // forwarded as onCharSizeUpdated(12, 500); input that parses to null is ignored.
            WebRequestCharSizeParam charSizeParam = GsonUtils.fromJson(param, WebRequestCharSizeParam.class);
            if (charSizeParam != null) {
                mDelegate.onCharSizeUpdated(charSizeParam.current, charSizeParam.total);
            }
        }

        @JavascriptInterface
        public void touchChooseFile(String param, String uuid) {
            WebRequestUploadFileParam fileParam = GsonUtils.fromJson(param, WebRequestUploadFileParam.class);
            if (fileParam != null) {
                String noteId = fileParam.noteId;
                // When the page omits noteId, the delegate's current note id is used; the page's
                // uuid is passed to WebUtil.openFileChoose together with that id.
                if (TextUtils.isEmpty(noteId)) {
                    noteId = mDelegate.getNoteId();
                }
                WebUtil.openFileChoose(getContext(), noteId, uuid);
            }
        }

        @JavascriptInterface
        public void touchChooseMedia(String param, String uuid) {
            WebRequestUploadMediaParam mediaParam = GsonUtils.fromJson(param, WebRequestUploadMediaParam.class);
            String noteId = mediaParam.noteId;
            // Same note-id fallback as touchChooseFile, applied to the media chooser.
            if (TextUtils.isEmpty(noteId)) {
                noteId = mDelegate.getNoteId();
            }
            WebUtil.openMediaChoose(getContext(), noteId, uuid);
        }

        @JavascriptInterface
        public void deleteFile(String param) {
            // Each file operation here takes JSON carrying an attachment id and passes that id to
            // AttachManager.
            WebParams.FileOperateParam fileParam = GsonUtils.fromJson(param, WebParams.FileOperateParam.class);
            if (fileParam != null) {
                AttachManager.getInstance().deleteFileAttach(fileParam.id);
            }
        }

        @JavascriptInterface
        public void cancelUpload(String param) {
            WebParams.FileOperateParam fileParam = GsonUtils.fromJson(param, WebParams.FileOperateParam.class);
            if (fileParam != null) {
                AttachManager.getInstance().cancelUpload(fileParam.id);
            }
        }

        @JavascriptInterface
        public void download(String param) {
            WebParams.FileOperateParam fileParam = GsonUtils.fromJson(param, WebParams.FileOperateParam.class);
            // Download also needs the note id, which is taken from the delegate rather than from
            // the page.
            AttachManager.getInstance().webDownload(mDelegate.getNoteId(), fileParam.id);
        }

        @JavascriptInterface
        public void cancelDownload(String param) {
            WebParams.FileOperateParam fileParam = GsonUtils.fromJson(param, WebParams.FileOperateParam.class);
            AttachManager.getInstance().webCancelDownload(fileParam.id);
        }

        @JavascriptInterface
        public void openFile(String param) {
            WebParams.FileOperateParam fileParam = GsonUtils.fromJson(param, WebParams.FileOperateParam.class);
            if (fileParam != null) {
                // Nothing happens unless AttachManager knows a local path and that file exists on
                // disk. Audio paths go to AudioPlayActivity; others go to FileOpenUtil with the
                // page-supplied display name.
                String localPath = AttachManager.getInstance().getFilePathWithId(fileParam.id, null, true);
                if (!TextUtils.isEmpty(localPath)) {
                    File file = new File(localPath);
                    if (file.exists()) {
                        if (FileTypeUtils.isMusicPath(localPath)) {
                            AudioPlayActivity.start(getContext(), localPath);
                        } else {
                            FileOpenUtil.openFile(localPath, fileParam.name);
                        }
                    }
                }
            }
        }

        @JavascriptInterface
        public void openLink(String param) {
            WebParams.OPenLinkParam linkParam = GsonUtils.fromJson(param, WebParams.OPenLinkParam.class);
            if (linkParam != null) {
                // Links with an empty url are dropped before reaching WebUtil.openLink.
                if (!TextUtils.isEmpty(linkParam.url)) {
                    WebUtil.openLink(linkParam.url);
                }
            }
        }

        @JavascriptInterface
        public void fileCountChanged(String param) {
            WebParams.FileCountChangedParam fileCountChangedParam = GsonUtils.fromJson(param, WebParams.FileCountChangedParam.class);
        }

        @JavascriptInterface
        public void fileIdReplaced(String param) {
            WebParams.FileIdReplacedParam fileIdReplacedParam = GsonUtils.fromJson(param, WebParams.FileIdReplacedParam.class);
            if (fileIdReplacedParam != null) {
                // Forwarded as (oldID, id) only when the new id is non-empty.
                if (!TextUtils.isEmpty(fileIdReplacedParam.id)) {
                    mDelegate.fileIdReplaced(fileIdReplacedParam.oldID, fileIdReplacedParam.id);
                }
            }
        }

        @JavascriptInterface
        public void ready(String uuid) {
            // Note JSON from the delegate goes back as a "getNote" event via sendNoteContent2Web,
            // not as a uuid reply.
            String noteJson = mDelegate.getNoteContent();

            sendNoteContent2Web(noteJson);
        }

        @JavascriptInterface
        public String initWebParams() {
            // Returned synchronously to the calling script as a JSON string, so the page receives
            // its init parameters as the call's return value.
            WebInitParam webInitParam = mDelegate.getWebInitParams();
            return GsonUtils.toJson(webInitParam);
        }

        /**
         * js回调java层，调用处理返回事件
         * 主要是获取数据
         *
         * @param callbackId 回调的id
         * @param data       返回的数据
         */
        @JavascriptInterface
        public void handleJsCallback(String callbackId, String data) {
            if (TextUtils.isEmpty(callbackId)) {
                return;
            }
            // Runs the callback on the bridge thread, then removes it so each uuid resolves at
            // most once; unknown or already-resolved ids are ignored.
            if (mCallbackMap.containsKey(callbackId)) {
                mCallbackMap.get(callbackId).onCallback(data);
                mCallbackMap.remove(callbackId);
            }
        }

        /**
         * Chosen when the page passes one argument: a JSON string such as
         * {"uuid":"u1","resultDataJsonStr":"..."}, otherwise resolved like the two-argument form.
         */
        @JavascriptInterface
        public void handleJsCallback(String jsonStr) {
            JsCallbackEntity entity = JsCallbackEntity.toObject(jsonStr);
            if (entity != null && mCallbackMap.containsKey(entity.uuid)) {
                mCallbackMap.get(entity.uuid).onCallback(entity.resultDataJsonStr);
                mCallbackMap.remove(entity.uuid);
            }
        }

        /**
         * 在UI线程中调用js
         */
        public void callJsMethod(CallJsEntity jsEntity) {
            if (jsEntity == null) {
                return;
            }

            // loadUrl has to run on the UI thread; calls already on the main looper run at once,
            // and calls from the bridge or worker threads are posted there.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                doCallJsMethod(jsEntity);
            } else {
                BaseAndroidUtilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doCallJsMethod(jsEntity);
                    }
                });
            }

        }

        /**
         * 通过app.jsInterfaceProvider调用js方法，带回调时记录uuid
         */
        private void doCallJsMethod(CallJsEntity jsEntity) {
            //javascript:app.jsInterfaceProvider("显示附件图片","hello",uuid)
            if (jsEntity.getCallbackObj() == null || jsEntity.getUuid() == null) {
                String paramDataJsonStr = jsEntity.getHandlerParamJsonStr();
                // Without a callback, an empty param produces a call with only the handler name.
                if (TextUtils.isEmpty(paramDataJsonStr)) {
                    String script = CALL_JS_EVENT_PREFIX + "(\"" + jsEntity.getHandlerName() + "\")";
                    loadUrl(script);
                    return;
                }

                // Worked case: handler "getNote" with {"a":"b c"} becomes
                // javascript:app.jsInterfaceProvider("getNote",%7B%22a%22%3A%22b%20c%22%7D).
                paramDataJsonStr = encodeParam(paramDataJsonStr);
                String script = CALL_JS_EVENT_PREFIX + "(\"" + jsEntity.getHandlerName() + "\"," + paramDataJsonStr + ")";
                loadUrl(script);
                return;
            }

            // Registered before loadUrl so that a reply arriving quickly still finds its callback.
            // Here the param is URL-encoded before being inlined and the uuid follows as a quoted string.
            mCallbackMap.put(jsEntity.getUuid(), jsEntity.getCallbackObj());
            // E.g. handler "save", param {"x":1} and uuid u1 give
            // javascript:app.jsInterfaceProvider("save",%7B%22x%22%3A1%7D, "u1").
            String script = CALL_JS_EVENT_PREFIX + "(\"" + jsEntity.getHandlerName() + "\"," + encodeParam(jsEntity.getHandlerParamJsonStr()) + ", \"" + jsEntity.getUuid() + "\")";
            loadUrl(script);
        }

        /**
         * 编码转码中文字符和特殊字符
         */
        private String encodeParam(String inputStr) {
            // Empty or null input is returned as is, so callers inline it unchanged.
            if (TextUtils.isEmpty(inputStr)) {
                return inputStr;
            }

            try {
                // URLEncoder applies form encoding, which turns spaces into '+'. Replacing '+'
                // with %20 keeps a space a space under ordinary percent-decoding, e.g. "a b" ->
                // "a+b" -> "a%20b". A literal '+' in the input is already escaped as %2B, so the
                // replace never touches it.
                inputStr = URLEncoder.encode(inputStr, "UTF-8");
                if (inputStr != null) {
                    inputStr = inputStr.replaceAll("\\+", "%20");
                }

                return inputStr;
            } catch (UnsupportedEncodingException e) {
                LogUtils.logException(e);
            }

            // Reached only when UTF-8 is reported unsupported; string concatenation in the callers
            // then inlines the text "null".
            return null;
        }
    }

    /**
     * Client for navigation and resource events; most overrides only defer to the defaults.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            mDelegate.onPageLoadFinish();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            super.onReceivedClientCertRequest(view, request);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Returning true tells WebView that the app handled the renderer's loss, which keeps
            // the app process alive. The delegate is told on the UI thread.
            BaseAndroidUtilities.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDelegate != null) {
                        mDelegate.onRenderProcessCrashed();
                    }
                }
            });
            return true;
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Runs on a WebView worker thread for each resource request.
            String url = request.getUrl().toString();

            //资源拦截
            if (!TextUtils.isEmpty(url) && url.startsWith("app://")) {//拦截自定义响应
                LogUtils.debug("chrom", "shouldInterceptRequest: request url= " + url);
                BaseAttachEntity attachEntity = WebUtil.parseMediaUrl(url);
                if (attachEntity != null) {
                    if (!TextUtils.isEmpty(attachEntity.mLocalPath) && new File(attachEntity.mLocalPath).exists()) {
                        InputStream is = getFileInputStream(attachEntity.mLocalPath);
                        if (is != null) {
                            LogUtils.debug("chrom", "shouldInterceptRequest: url = " + url + ", result path= " + attachEntity.mLocalPath);
                            return new WebResourceResponse(FileUtil.getMimeType(attachEntity.mLocalPath), "utf-8", is);
                        }
                    }
                }

            }

            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // On API 24 and above, the request's URL is routed to the String overload, which also
            // returns the default decision, so no URL load is taken over here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String url = request.getUrl().toString();
                if (!TextUtils.isEmpty(url)) {
                    return shouldOverrideUrlLoading(view, url);
                }
            }

            return super.shouldOverrideUrlLoading(view, request);
        }

        /**
         * Returns null instead of throwing when the file cannot be opened, so
         * shouldInterceptRequest falls back to default handling.
         */
        private InputStream getFileInputStream(String absoluteFilePath) {
            try {
                InputStream is = new FileInputStream(absoluteFilePath);
                return is;
            } catch (Exception e) {
                LogUtils.logException(e);
                return null;
            }
        }
    }

    /**
     * Each of these chrome-client overrides defers to the default behavior.
     */
    private class CustomWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Reads the bootstrap script from assets and evaluates it in the current page. When a delegate
     * exists, String.format fills the script's placeholders with the init params in the order
     * color, darkMode, language, totalSize, id, viewMode, so the asset's format specifiers must
     * follow that order. If formatting throws, the exception is logged and the unformatted script
     * still runs; an empty script is skipped.
     */
    public void tryLoadCommunicatorJs() {
        String result = "";
        //插入初始化js脚本
        if (!TextUtils.isEmpty(mCommunicatorJSFile)) {
            result = WebUtil.readAssetFile(mCommunicatorJSFile);
            if (mDelegate != null) {
                try {
                    WebInitParam initParam = mDelegate.getWebInitParams();
                    result = String.format(result, initParam.color, initParam.darkMode, initParam.language, initParam.totalSize, initParam.id, initParam.viewMode);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
            if (!StringUtils2.isEmpty(result)) {//把js代码当作javascript来执行
                // The script's return value is not used.
                evaluateJavascript(result, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            }
        }
    }

    /**
     * Holds a single delegate; a later call replaces the earlier one.
     */
    public void setDelegate(IDelegate delegate) {
        this.mDelegate = delegate;
    }

    //检查attach文件的实际存在性
    public void sendNoteContent2Web(String noteJson) {
        if (TextUtils.isEmpty(noteJson)) {
            // Empty input becomes an empty JSON object, so the page still receives a getNote
            // event.
            noteJson = "{}";
        } else {
            long begin = System.currentTimeMillis();
            LogUtils.debug("attachexist", "begin exist identity: " + noteJson);
            // Each attachment's exist flag is refreshed from FileTranslateHelper.checkFilesExist:
            // ids present in the result take its value, and ids missing from it get false. E.g.
            // ids [a, b] with result {a: true} give a.exist=true and b.exist=false.
            WebNoteEntity entity = WebUtil.parseNoteEntity(noteJson);
            List<WebNoteAttachEntity> attachFiles = entity.attachFiles;
            if (attachFiles != null && attachFiles.size() > 0) {
                List<String> attachIds = new ArrayList<>();
                for (WebNoteAttachEntity attach : attachFiles) {
                    attachIds.add(attach.id);
                }
                Map<String, Boolean> result = FileTranslateHelper.checkFilesExist(attachIds);
                // A null or empty lookup result leaves the original JSON text unchanged.
                if (result != null && result.size() > 0) {
                    for (WebNoteAttachEntity attach : attachFiles) {
                        Boolean b = result.get(attach.id);
                        if (b != null) {
                            attach.exist = b;
                        } else {
                            attach.exist = false;
                        }
                    }
                    noteJson = new Gson().toJson(entity);
                    LogUtils.debug("attachexist", "Cost:" + (System.currentTimeMillis() - begin) + ", after exist identity: " + noteJson);
                }
            }
        }
        // Goes through callJsMethod, so the JSON is URL-encoded and sent on the UI thread.
        callJsMethod("getNote", noteJson);
    }

    @Override
    public void sendResult2Js(String uuid, String jsonStr) {
        // An empty uuid sends nothing.
        if (TextUtils.isEmpty(uuid)) {
            return;
        }

        // loadUrl must run on the UI thread, so calls made off the main looper are posted via
        // ApplicationUtil.runOnMain.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    loadUrl(buildCallbackScript(uuid, jsonStr));
                }
            });
        } else {
            loadUrl(buildCallbackScript(uuid, jsonStr));
        }
    }

    /**
     * Builds javascript:app.handleNativeCallback(<uuid>, <json>). The uuid becomes a JSON string
     * literal and is then URL-encoded, e.g. abc -> "abc" -> %22abc%22. jsonStr is inlined as is,
     * so it must already be a valid JavaScript expression such as an object literal.
     */
    private String buildCallbackScript(String uuid, String jsonStr) {
        String uuidLiteral = mJsEngine.encodeParam(new Gson().toJson(uuid));
        return CALL_JS_PREFIX + JS_CALLBACK_NAME + "(" + uuidLiteral + ", " + jsonStr + ")";
    }

    /**
     * Host callbacks for page events, data the page asks for, and renderer loss. Methods reached
     * from JsEngine run on the bridge thread, while onPageLoadFinish and onRenderProcessCrashed
     * arrive on the UI thread.
     */
    public static interface IDelegate {
        void onPageLoadFinish();

        void onLoadComplete();

        void onRenderComplete();

        String getNoteId();

        String getNoteContent();

        void onCharSizeUpdated(int current, int total);

        WebInitParam getWebInitParams();

        void onRenderProcessCrashed();

        void fileIdReplaced(String oldId, String newId);
    }
}
