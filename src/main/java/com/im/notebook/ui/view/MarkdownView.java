/*
 * Hosts a NoteWebView that loads the bundled markdown editor page and acts as its delegate,
 * supplying the note content, the id and the start-up parameters. bind() stores the content, id,
 * mode and page listener that the delegate methods hand back to the page. The view stays hidden
 * until the page reports it has loaded. The mode decides whether keyboard changes are forwarded to
 * the page, and a render-complete callback or a late setExportTask runs the pending export task.
 * destroy() tears the web view down on the main thread, after which the web-view calls guarded by
 * a null check do nothing.
 */
package com.im.notebook.ui.view;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.GsonUtils;
import com.zenlenix.utils.LogUtils;
import app.util.ScreenUtil;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.main.CurrentUser;
import com.im.notebook.utils.NoteBookConst;
import com.im.notebook.utils.NoteSettings;
import com.im.notebook.webcom.ExportRunnable;
import com.im.notebook.webcom.IJsCallback;
import com.im.notebook.webcom.NoteWebView;
import com.im.notebook.webcom.WebUtil;
import com.im.notebook.webcom.param.WebInitParam;
import com.im.notebook.webcom.param.WebParams;
import com.im.setting.dataManager.downloadchatfile.KeyboardHelper;
import com.im.setting.manager.SettingManager;
import com.lorrotor.components.OnKeyboardListener;

import com.im.BuildConfig;

import app.connection.ManagerRegistry;

public class MarkdownView extends RelativeLayout implements NoteWebView.IDelegate {
    private static final String SAVE_TP_KEY = "NOTE_SAVE_TP";

    static {
        // The task pool under this key is limited to one thread, so tasks submitted with this key
        // run one after another.
        TaskRunner.setPoolSize(SAVE_TP_KEY, 1);
    }

    public static final int MODE_NONE = 0;
    public static final int MODE_EDIT = 1;
    public static final int MODE_SPLIT = 2;
    public static final int MODE_PREVIEW = 3;
    /**
     * Set to 1 while the screen is locked, otherwise to the current user id. It selects the
     * SettingManager and NoteSettings instance used for theme and appearance.
     */
    private final long startFlags;
    @BindView(R.id.markdown_js_webview)
    NoteWebView mWebview;

    private int mode = MODE_EDIT;
    private WebInitParam webInitParams;
    private String content;
    private String noteId;
    /**
     * Set in the synchronized onRenderComplete and read in the synchronized setExportTask.
     * Whichever of render completion and task arrival comes second therefore runs cancelExport.
     */
    private volatile boolean renderComplete = false;
    private ExportRunnable exportTask;
    private PageListener pageListener;
    private KeyboardHelper keyboardListener;

    public MarkdownView(Context context) {
        super(context);
        startFlags = ManagerRegistry.INSTANCE.isScreenLocked() ? 1 : CurrentUser.getUserId();
        initView();
    }

    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        startFlags = ManagerRegistry.INSTANCE.isScreenLocked() ? 1 : CurrentUser.getUserId();
        initView();
    }

    public MarkdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        startFlags = ManagerRegistry.INSTANCE.isScreenLocked() ? 1 : CurrentUser.getUserId();
        initView();
    }

    /**
     * Loads a blank page and clears history, then detaches the web view before destroy(). Nulling
     * the field makes goBack, sendContent and touchSave skip their work afterwards.
     */
    private void destroyWebView() {
        mWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        mWebview.clearHistory();
        ((ViewGroup) mWebview.getParent()).removeView(mWebview);
        mWebview.destroy();
        mWebview = null;
        stopKeyboardObserver();
    }

    private void initView() {
        // WebView requires this static switch to be set before any WebView is created, so it must
        // stay ahead of the inflation that builds mWebview.
        WebView.enableSlowWholeDocumentDraw();
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.layout_markdown_edit_layout, this, true);
        ButterKnife.bind(itemView);
        mWebview.setDelegate(this);
        // Kept hidden until onLoadComplete makes it visible.
        setVisibility(View.GONE);
        mWebview.loadUrl("file:///android_asset/mdeditor/index.html");
    }

    /**
     * Any earlier helper is unregistered first, so only one keyboard listener is active. The
     * context must be a BaseActivity because its window is observed. On each change, the current
     * height in dp and the keyboard state are sent to the page as "keyboardChanged".
     */
    private void observeKeyboard() {
        stopKeyboardObserver();
        keyboardListener = new KeyboardHelper(
                new OnKeyboardListener() {
                    @Override
                    public void onKeyboardChange(boolean isKeyboardShowing, int keyboardHeight) {
                        requestLayout();
                        int viewHeight = getHeight();
                        String param = GsonUtils.toJson(new WebParams.KeyBoardChangeParam(
                                ScreenUtil.pxToDp(viewHeight),
                                isKeyboardShowing
                        ));
                        mWebview.callJsMethod("keyboardChanged", param);
                        LogUtils.debug("notebook", "keyboardChanged: " + param);
                    }
                },
                ((BaseActivity) getContext()).getWindow()
        );
        keyboardListener.registerListener();
    }

    private void cancelExport() {
        // The field is read once into a local. The task itself is then run on the main thread.
        ExportRunnable temp = exportTask;
        if (temp != null) {
            ApplicationUtil.runOnMain(temp);
        }
    }

    private void stopKeyboardObserver() {
        if (keyboardListener != null) {
            keyboardListener.unregisterListener();
            keyboardListener = null;
        }
    }

    /**
     * Values outside 1..4 are ignored and the previous mode is kept; for example, setMode(0)
     * leaves MODE_EDIT in place. Only MODE_EDIT observes the keyboard, and every other accepted
     * mode stops the observer.
     */
    private void setMode(int mode) {
        if (mode < MODE_EDIT || mode > 4) return;
        this.mode = mode;
        if (this.mode == MODE_EDIT) {
            observeKeyboard();
        } else {
            stopKeyboardObserver();
        }
    }

    /**
     * Returns true only when the web view had history and took the back step, so callers can fall
     * back to their own back handling.
     */
    public boolean goBack() {
        boolean canGoBack = mWebview != null && mWebview.canGoBack();
        if (canGoBack) {
            mWebview.goBack();
        }
        return canGoBack;
    }

    /**
     * Web view teardown must run on the main thread, so it is done inline there and posted from
     * any other thread.
     */
    public void destroy() {
        if (mWebview != null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                destroyWebView();
            } else {
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        destroyWebView();
                    }
                });
            }
        }
    }

    public synchronized void setExportTask(ExportRunnable task) {
        this.exportTask = task;
        if (renderComplete) {
            cancelExport();
        }
    }

    /**
     * setMode runs before the other fields are stored, and an out-of-range mode keeps the earlier
     * one.
     */
    public void bind(String content, String noteId, int mode, PageListener pageListener) {
        this.content = content;
        setMode(mode);
        this.noteId = noteId;
        this.pageListener = pageListener;
    }

    @Override
    public void fileIdReplaced(String replacedId, String newId) {

    }

    @Override
    public String getNoteContent() {
        return this.content;
    }

    @Override
    public String getNoteId() {
        return this.noteId;
    }

    public NoteWebView getNoteWebView() {
        return this.mWebview;
    }

    /**
     * The parameters are built on the first call and cached, so later changes to the mode, theme
     * or note id are not reflected. The colour drops the alpha byte from the hex string; for
     * example, 0xFF1E88E5 gives "ff1e88e5", which becomes "#1e88e5".
     */
    @Override
    public WebInitParam getWebInitParams() {
        long start = System.currentTimeMillis();
        if (webInitParams == null) {
            webInitParams = new WebInitParam();
            webInitParams.isDebug = BuildConfig.DEBUG;
            int color = SettingManager.getInstance(startFlags).getThemeColor();
            webInitParams.color = "#" + (Integer.toHexString(color).substring(2));
            webInitParams.darkMode = SettingManager.getInstance(startFlags).isDarkMode(null);
            webInitParams.language = WebUtil.getLanguage();
            webInitParams.totalSize = 40960;
            webInitParams.id = noteId;
            webInitParams.viewMode = NoteBookConst.MODE_NAMES.get(mode);
            webInitParams.appearance = NoteSettings.getAppearanceParam(startFlags);
            webInitParams.platform = "phone";
        }
        LogUtils.debug("notebook", "getWebInitParams cost:" + (System.currentTimeMillis() - start));
        return webInitParams;
    }

    public void sendContent(String content) {
        if (mWebview != null) {
            mWebview.sendNoteContent2Web(content);
        }
    }

    public void onPause() {
        mWebview.onPause();
    }

    public void onResume() {
        mWebview.onResume();
    }

    /**
     * The page answers "touchSave" through the JS callback, and only onSaved is called with the
     * returned content.
     */
    public void touchSave(SaveCallback callback) {
        if (mWebview != null) {
            mWebview.callJsMethod("touchSave", GsonUtils.toJson(new WebParams.TouchSaveParam(true)), new IJsCallback() {
                @Override
                public void onCallback(String content) {
                    if (callback != null) {
                        callback.onSaved(content);
                    }
                }
            });
        }
    }

    /**
     * The name sent to the page comes from this.mode after setMode, so a rejected value re-sends
     * the current mode.
     */
    public void changeMode(int mode) {
        setMode(mode);
        mWebview.callJsMethod("viewModeChanged", GsonUtils.toJson(new WebParams.SwitchModeParam(NoteBookConst.MODE_NAMES.get(this.mode))));
    }

    @Override
    public void onCharSizeUpdated(int heightPix, int fontSize) {
        if (pageListener != null) {
            pageListener.onCharSizeUpdated(heightPix, fontSize);
        }
    }

    @Override
    public void onLoadComplete() {
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onPageLoadFinish() {
        if (pageListener != null) {
            pageListener.onPageLoadFinish();
        }
    }

    @Override
    public synchronized void onRenderComplete() {
        renderComplete = true;
        cancelExport();
    }

    @Override
    public void onRenderProcessCrashed() {
        if (mode == 4 && exportTask != null) {
            exportTask.exportFailedByRenderCrash();
        }
    }

    public interface PageListener {
        void onCharSizeUpdated(int heightPix, int fontSize);

        void onPageLoadFinish();
    }

    public interface EditorListener {
        void onReady();

        void onError();

        void onContentChanged(String content);
    }

    public interface SaveCallback {
        void onSaved(String content);

        void onSaveFailed();
    }
}
