/*
 * Provides an abstract base for an item view that is built from a layout and tied to a
 * MessageManager adapter. The owner injects context, adapter, fragment and position through the
 * setters, then calls createView, which inflates getLayoutId() and runs initViews. Subclasses fill
 * the view in bindData. isEmpty, isFirst and isLast answer from the stored position and the
 * adapter, so the adapter must be set before they are called. The show, hide and destroy callbacks
 * do nothing unless a subclass overrides them.
 */
package com.im.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class AdapterItemView implements PageLifecycle {
    protected Context context;
    protected MessageManager adapter;
    protected Fragment fragment;
    protected View rootView;
    protected int position;

    /**
     * 定义此视图对应的布局资源。
     *
     * @return 布局资源的ID。
     */
    protected abstract int getLayoutId();

    /**
     * 初始化视图内容，例如设置控件监听器等。
     */
    protected abstract void initViews();

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    public void onDestroyView() {

    }

    /**
     * 绑定数据到视图。
     *
     * @param data 要绑定的数据。
     */
    protected abstract void bindData(Object data);

    /**
     * 查找视图控件。
     */
    protected <T extends View> T findView(int id) {
        // Valid only after createView has set rootView; before that rootView is null.
        return rootView.findViewById(id);
    }

    protected MessageManager getAdapter() {
        return adapter;
    }

    /**
     * Must run before findView or any bound view access, because rootView is assigned here and
     * initViews usually calls findView.
     */
    public View createView(LayoutInflater inflater) {
        // 根据布局ID创建视图并返回
        rootView = inflater.inflate(getLayoutId(), null);
        // 初始化视图组件
        initViews();
        // The view is inflated with a null root, so layout_* attributes on the layout's root
        // element are not applied until a parent adds it with its own params.
        return rootView;
    }

    /**
     * 委托适配器判断数据是否为空。
     */
    protected boolean isEmpty() {
        // Requires setAdapter to have been called; adapter starts as null.
        return adapter.isDataEmpty();
    }

    protected void setAdapter(MessageManager adapter) {
        this.adapter = adapter;
    }

    protected void setContext(Context context) {
        this.context = context;
    }

    protected void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
    /**
     * 设置位置
     *
     * @param position 位置
     */
    protected void setPosition(int position) {
        this.position = position;
    }

    public boolean isFirst() {
        // position defaults to 0, so isFirst is true until setPosition is called.
        return position == 0;
    }

    public boolean isLast() {
        // Example: with getCount() 5, only position 4 is last; with an empty adapter the target is
        // -1, so no position counts as last.
        return position == adapter.getCount() - 1;
    }

}
