/*
 * Base for note-page fragments: it inflates the layout a subclass names, paints it a fixed
 * background and passes it to initView. On attach the host context must implement
 * FragmentActionListener; the fragment keeps that listener and registers itself with the
 * EventCenter singleton under the subclass's page key. On detach it unregisters with the same key
 * and drops the listener and activity references. Subclasses send FragmentAction codes to the host
 * through notifyAction and override only the note callbacks they need.
 */
package com.dorlalor.im.notebook.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorlalor.baselib.utils.LogUtil;
import com.dorlalor.im.R;
import com.dorlalor.im.note.data.EventCenter;

import java.util.List;

public abstract class BaseFragment extends Fragment implements EventCenter.NoteListener
{
    /**
     * Set in onAttach and cleared in onDetach; while it is null, notifyAction does nothing.
     */
    protected FragmentActionListener listener;
    private Activity hostActivity;

    /**
     * 触发 fragment 与 activity 的交互
     *
     * @param code   见 {@link FragmentAction}
     * @param bundle 设置 fragment 触发请求
     */
    protected void notifyAction(@FragmentAction int code, Bundle bundle)
    {
        if (listener != null)
        {
            listener.notifyAction(code, bundle);
        }
    }

    protected View findView(int id)
    {
        // Searches the host activity's whole view hierarchy, not only this fragment's root.
        // hostActivity is null before onAttach and after onDetach, so calling this then throws
        // NullPointerException.
        return hostActivity.findViewById(id);
    }

    protected void notifyActionSimple(@FragmentAction int code)
    {
        notifyAction(code, null);
    }

    /**
     * 获取 page key，用于注册和注销数据监听
     *
     * @return 页面关键字
     */
    protected abstract String getPageKey();

    /**
     * 设置 content view id
     *
     * @return content view id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化当前页面控件
     *
     * @param view 当前页面的根控件
     */
    protected abstract void initView(View view);

    /**
     * 初始化当前页面数据，<b>只有 {@link #isAdded()} = true 执行</b>
     *
     * @param arg 初始化数据
     */
    protected abstract void initData(Bundle arg);

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // A host that does not implement FragmentActionListener fails the attach with a
        // RuntimeException.
        if (context instanceof FragmentActionListener)
        {
            listener = (FragmentActionListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        // getPageKey must return the same key here and in onDetach, because unregister is matched
        // by that key.
        EventCenter.getInstance().register(getPageKey(), this);
        hostActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogUtil.debug("signal--", "onCreate: ");
    }

    /**
     * Final, so subclasses customise the view only through getLayoutId and initView.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(getLayoutId(), container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.color_ffffffff_ff212121));
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        EventCenter.getInstance().unregister(getPageKey(), this);
        listener = null;
        hostActivity = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
    }

    /**
     * The note callbacks are empty by default, so a subclass overrides only the events it handles.
     */
    @Override
    public void onNoteAdded(NoteModel noteModel)
    {

    }

    @Override
    public void onNoteRemoved(NoteModel model)
    {

    }

    @Override
    public void onNotesLoaded(List<NoteModel> noteModels)
    {

    }

    @Override
    public void onNotesSynced(String filename, List<NoteModel> list)
    {

    }

    @Override
    public void onNotesUpdated(List<NoteModel> list)
    {

    }

    @Override
    public void onNotesRemoved(List<NoteModel> list)
    {

    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void setArguments(@Nullable Bundle args)
    {
        super.setArguments(args);
        // initData runs only when the arguments are non-null and the fragment is already added.
        // Arguments set before attach are stored but not passed to initData here.
        if (getArguments() != null && isAdded()) initData(getArguments());
    }

    Activity getHostActivity()
    {
        return hostActivity;
    }

    /**
     * Action codes 1 to 5, sent to the host through notifyAction and its Bundle.
     */
    @interface FragmentAction
    {
        /**
         * 打开列表页
         */
        int ACTION_OPEN_LIST_PAGE = 1;

        /**
         * 移除当前fragment
         */
        int ACTION_REMOVE_FRAGMENT = 2;

        /**
         * 添加一个fragment
         */
        int ACTION_ADD_FRAGMENT = 3;

        /**
         * 显示ActionBar
         */
        int ACTION_SHOW_ACTIONBAR = 4;

        int ACTION_CHANGE_ACTION_MENU = 5;

    }

    /**
     * Implemented by the host activity and checked in onAttach.
     */
    public interface FragmentActionListener
    {
        /**
         * fragment 向 activity 发起的基本操作
         *
         * @param actionCode fragment 向 activity 发起的基本操作，见 {@link FragmentAction}
         */
        void notifyAction(@FragmentAction int actionCode, Bundle bundle);
    }
}
