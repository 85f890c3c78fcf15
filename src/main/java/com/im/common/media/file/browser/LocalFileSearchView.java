/*
 * Adds a search bar to a parent layout and filters the list given by setFiles by file name as the
 * user types. Each text change stamps lastInputTime. A nonempty keyword is lowercased and posted
 * on the main thread after a 300 ms delay as a SearchTask carrying that stamp, replacing any
 * search still waiting. The task filters through TaskRunner and drops its result if the stamp has
 * moved on or the bar is hidden, so only the newest keyword reaches SearchCallback. setVisible
 * drives the suspended flag that gates all of this.
 */
package com.im.common.media.file.browser;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenlenix.utils.KeyboardUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;

import java.util.ArrayList;
import java.util.List;

public class LocalFileSearchView {
    private final String TAG = LocalFileSearchView.class.getSimpleName();
    private List<LocalFile> files = new ArrayList<>();
    private ViewGroup parent;
    private View rootView;
    private EditText searchEditText;
    private ImageView cancelButton;
    private SearchCallback listener;
    private Handler handler;
    /**
     * The search that is posted but has not yet run, kept so the next keystroke can cancel it.
     */
    private SearchTask pendingSearch;
    /**
     * Time of the latest text change. Each SearchTask compares its own copy against it to tell
     * whether it is still current. It is volatile because it is read inside TaskRunner callbacks.
     */
    private volatile long lastInputTime = 0L;
    /**
     * True while the bar is hidden; text changes and arriving results are ignored then.
     */
    private volatile boolean suspended;

    public LocalFileSearchView(ViewGroup parent, int index, SearchCallback listener) {
        // With a null parent nothing is built and every view field stays null.
        if (parent == null) return;
        this.parent = parent;
        this.rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_file_searchview,parent,false);
        // Hiding runs before listener is assigned, so this first hide sets suspended without
        // telling the callback.
        setVisible(false);
        this.listener = listener;
        this.handler = new Handler(Looper.getMainLooper());
        parent.addView(rootView, index);
        bindViews();
    }

    private void scheduleSearch(String keyword) {
        // Removing the previous task first makes this a debounce: typing a, ab, abc within 300 ms
        // runs only the abc search.
        handler.removeCallbacks(pendingSearch);
        pendingSearch = new SearchTask(keyword,lastInputTime);
        handler.postDelayed(pendingSearch,300);
    }

    private void bindViews() {
        searchEditText = rootView.findViewById(R.id.searchView);
        cancelButton = rootView.findViewById(R.id.iv_cancel_search);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (suspended) return;
                String key = s.toString();
                lastInputTime = System.currentTimeMillis();
                // An empty keyword is answered at once with null instead of a search. A task still
                // waiting will later see a newer stamp and drop its result.
                if (TextUtils.isEmpty(key)) {
                    LogUtils.debug(TAG, "notify result for key is null");
                    if (listener != null) {
                        listener.onResult4(null);
                    }
                }else {
                    //搜索本地
                    key = key.toLowerCase();
                    // The keyword is lowercased to match the lowercased names in SearchTask, so
                    // typing Doc finds report.DOCX.
                    scheduleSearch(key);
                }
            }
        });
        // Clearing runs before hiding, so the empty text reaches the listener as a null result
        // while the bar is not yet suspended. In the reverse order the suspended check would
        // swallow it.
        cancelButton.setOnClickListener(v -> {
            // clear
            searchEditText.setText("");
            setVisible(false);
        });
    }

    public boolean hasKeyword() {
        return !TextUtils.isEmpty(searchEditText.getText().toString());
    }

    public boolean isVisible() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    public void setFiles(List<LocalFile> files) {
        // The list is kept by reference and read when each search runs, not when it is scheduled.
        this.files = files;
    }

    public void setVisible(boolean visible) {
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            searchEditText.requestFocus();
            searchEditText.setFocusable(true);
            searchEditText.setFocusableInTouchMode(true);
            KeyboardUtils.showSoftInput(searchEditText);
            suspended = false;
        }else {
            // Suspending here stops pending or running searches from delivering results to a
            // hidden bar.
            suspended = true;
            KeyboardUtils.hideSoftInput(searchEditText);
        }
        if (listener != null) {
            listener.onVisibilityChanged(visible);
        }
    }

    /**
     * Captures the keyword and the input stamp at scheduling time; both stay fixed for the task's
     * life.
     */
    class SearchTask implements Runnable {
        private String keyword;
        private long queryTime;

        public SearchTask(String keyword,long queryTime) {
            this.keyword = keyword;
            this.queryTime = queryTime;
        }

        @Override
        public void run() {
            // The filtering is handed to TaskRunner: run builds the list and onResult delivers it.
            TaskRunner.runTask(true, new TaskRunner.TaskCallback(1) {
                @Override
                public Object run(Object param) throws InterruptedException {
                    if (suspended) return null;
                    // Skips the scan when newer input arrived during the 300 ms wait.
                    if (queryTime != lastInputTime) return null;
                    List<LocalFile> ret = new ArrayList<>();
                    // Linear scan that keeps list order; null or empty names never match.
                    for(int i = 0; i < files.size(); i ++) {
                        LocalFile f = files.get(i);
                        if (!TextUtils.isEmpty(f.getName()) && f.getName().toLowerCase().contains(keyword)) {
                            ret.add(f);
                        }
                    }
                    return ret;
                }

                @Override
                public void onResult(Object result) {
                    if (suspended) return;
                    // Checked again because input may change while the scan runs.
                    if (queryTime != lastInputTime) {
                        LogUtils.debug(TAG, " current search result invalid");
                        return;
                    }
                    // Null comes from the early exits in run.
                    if (result == null) return;
                    LogUtils.debug(TAG, "notify result for key:" + keyword);
                    List<LocalFile> data = (List<LocalFile>) result;
                    if (listener != null) {
                        listener.onResult4(data);
                    }
                }

                @Override
                public void onInterrupted(Object param) {

                }
            });
        }
    }

    /**
     * onResult4 receives null when the keyword is cleared and a possibly empty list of matches
     * otherwise. onVisibilityChanged follows every setVisible call made after construction.
     */
    public interface SearchCallback {
        void onResult4(List<LocalFile> r);
        void onVisibilityChanged(boolean visible);
    }
}
