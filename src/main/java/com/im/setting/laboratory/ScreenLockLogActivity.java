/*
 * Lists the screen-lock log entries. onCreate sets the title, prepares the empty view and the
 * RecyclerView with its adapter, and only then calls loadLogs, because the load callback writes to
 * both mEmptyView and adapter. loadLogs reads ScreenLock's logs on a TaskRunner background thread
 * and hands the result to the UI thread.
 */
package com.im.setting.laboratory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.chatwindow.list.WrapContentLinearLayoutManager;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.view.EmptyView;
import com.im.setting.adapter.ScreenLockLogAdapter;
import com.im.setting.screenlock.ScreenLock;

import java.util.List;

public class ScreenLockLogActivity extends BaseUI {

    private EmptyView mEmptyView;
    private ScreenLockLogAdapter adapter;

    /**
     * 加载锁屏日志
     */
    private void loadLogs() {
        // The read runs off the UI thread; the view updates are posted back with runOnUiThread
        // because views may only be touched on the main thread.
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                // 异步加载数据
                List allLogs = ScreenLock.getInstanceForUid().getLogs();
                ScreenLockLogActivity.this.runOnUiThread(() -> showLogs(allLogs));
            }

            // A null or empty result reveals the empty view and leaves the adapter as it was; any
            // other result replaces the adapter's data.
            private void showLogs(List data) {
                if (data == null || data.isEmpty()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    adapter.setLogs(data);
                }
            }
        }.start();
    }

    /**
     * 初始化空状态View
     */
    private void initEmptyView() {
        mEmptyView = (EmptyView) findViewById(R.id.mEmptyView);
        mEmptyView.setIconRes(R.drawable.no_result);
        mEmptyView.setTitleRes(R.string.no_results);
    }

    /**
     * 初始化列表
     */
    private void initList() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));

        // The adapter starts without data; loadLogs fills it through setLogs once the background
        // read finishes.
        adapter = new ScreenLockLogAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    public static void start(Activity context) {
        Intent intent = new Intent(context, ScreenLockLogActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_locklog);
        TitleBarBuilder builder = new DefaultTitleBarBuilder();
        builder.titleRes = R.string.screen_lock_log;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, builder);

        initEmptyView();
        initList();

        // 加载数据
        loadLogs();
    }
}
