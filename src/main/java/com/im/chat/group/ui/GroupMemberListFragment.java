/*
 * Hosts the group member RecyclerView together with an add-member container and a tip shown while
 * the list is hidden. Each visibility setter stores a flag and, once the views exist, applies it
 * at once. onCreateView applies whatever flags were stored earlier, so callers may set them before
 * or after the view is built. The adapter and the view-created listener must be supplied through
 * setAdapterAndListener before onCreateView runs, because that is the only place the adapter is
 * attached and the listener is fired.
 */
package com.im.chat.group.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.group.adapter.GroupMemberAdapter2;

public class GroupMemberListFragment extends Fragment {

    private RecyclerView memberList;

    /**
     * 添加成员容器
     */
    private ViewGroup addMemberContainer;

    /**
     * 列表不可见提示
     */
    private TextView memberInvisibleTip;

    /**
     * 适配器
     */
    private GroupMemberAdapter2 adapter;

    /**
     * 是否可见
     */
    private boolean addMemberVisible;

    /**
     * 列表是否可见
     */
    private boolean memberListVisible;

    /**
     * 提示是否可见
     */
    private boolean invisibleTipVisible;

    /**
     * id资源
     */
    private int invisibleTipTextRes = R.string.group_member_list_tip;

    /**
     * Fired at the end of onCreateView, after every child view is configured, so it can use
     * getAddMemberContainer, getMemberList and getAdapter.
     */
    private OnViewCreatedListener viewCreatedListener;

    public static GroupMemberListFragment newInstance() {
        GroupMemberListFragment fragment = new GroupMemberListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Null until onCreateView has run.
     */
    public ViewGroup getAddMemberContainer() {
        return addMemberContainer;
    }

    /**
     * Only stores both values. If called after onCreateView, this code does not attach the new
     * adapter to the list or fire the listener until the view is created again.
     */
    public void setAdapterAndListener(GroupMemberAdapter2 adapter, OnViewCreatedListener onViewCreatedListener) {
        this.adapter = adapter;
        viewCreatedListener = onViewCreatedListener;
    }

    /**
     * 是否可见
     *
     * @return 是否可见
     */
    public boolean isAddMemberVisible() {
        return addMemberVisible;
    }

    /**
     * 设置添加成员可见
     *
     * @param addMemberVisible 是否可见
     */
    public void setAddMemberVisible(boolean addMemberVisible) {
        this.addMemberVisible = addMemberVisible;
        if (addMemberContainer == null) {
            return;
        }
        addMemberContainer.setVisibility(addMemberVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The flag is kept for onCreateView. Once the view exists, the visibility is also applied
     * straight to the list.
     */
    public void setMemberListVisible(boolean gridViewVisible) {
        this.memberListVisible = gridViewVisible;
        if (memberList == null) {
            return;
        }
        memberList.setVisibility(gridViewVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * isForAction picks the text: true gives group_member_list_tip and false gives
     * group_member_list_tip_admin. Text and visibility are stored even when there is no view yet,
     * and onCreateView applies them later.
     */
    public void setInvisibleTipState(boolean visible, boolean isForAction) {
        invisibleTipTextRes = isForAction ? R.string.group_member_list_tip : R.string.group_member_list_tip_admin;
        invisibleTipVisible = visible;
        if (memberInvisibleTip == null) {
            return;
        }
        memberInvisibleTip.setVisibility(visible ? View.VISIBLE : View.GONE);
        memberInvisibleTip.setText(invisibleTipTextRes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_info_member_list, container, false);
        memberList =  view.findViewById(R.id.rv_members);
        addMemberContainer =  view.findViewById(R.id.vg_add_member);
        memberInvisibleTip =  view.findViewById(R.id.tv_member_invisible_tip);

        // Applies the flags and tip text stored by the setters, which may have been called before
        // the view existed.
        addMemberContainer.setVisibility(addMemberVisible ? View.VISIBLE : View.GONE);
        memberInvisibleTip.setVisibility(invisibleTipVisible ? View.VISIBLE : View.GONE);
        memberInvisibleTip.setText(invisibleTipTextRes);

        memberList.setAdapter(adapter);
        // Removes item change animations, and setHasFixedSize tells the list that adapter changes
        // do not alter its own size.
        memberList.setItemAnimator(null);
        memberList.setHasFixedSize(true);
        memberList.setVisibility(memberListVisible ? View.VISIBLE : View.GONE);

        if (viewCreatedListener != null) {
            viewCreatedListener.onViewCreated();
        }
        return view;
    }

    public GroupMemberAdapter2 getAdapter() {
        return adapter;
    }

    /**
     * Null until onCreateView has run, so callers must wait for the view-created callback.
     */
    public RecyclerView getMemberList() {
        return memberList;
    }

    public interface OnViewCreatedListener {
        void onViewCreated();
    }
}
