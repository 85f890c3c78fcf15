/*
 * Extends ListView with a header row for pull-to-refresh and a footer row for load-more, both
 * inflated from one layout. The view installs the only real AbsListView scroll listener and fans
 * its calls out to a list. One entry in that list fires onRefresh or onLoadMore when scrolling
 * stops at the top or the bottom while state is RESET. state and currentMode pick whose first
 * child is shown as the busy indicator. Callers must call reset or finishRefresh to return to
 * RESET, or no further refresh fires. While the user pulls at the top, the header's top padding
 * grows by half the drag distance.
 */
package com.im.common.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.im.R;

import java.util.ArrayList;
import java.util.List;

public class AutoRefreshListView extends ListView{
	/**
	 * REFRESHING blocks the scroll listener from firing another refresh.
	 */
	private State state;
	/**
	 * mode limits which directions may fire (START: pull-down only, END: load-more only, BOTH:
	 * either); currentMode records which one is running and picks the indicator.
	 */
	private Mode mode = Mode.START, currentMode = Mode.START;
	
	private ViewGroup headerView;
	private ViewGroup footerView;
	private OnRefreshListener refreshListener;
	
	/**
	 * Top of the visible child at index getHeaderViewsCount() when a refresh fires, used by
	 * finishRefresh to restore the offset.
	 */
	private int savedTop;
	
	/* 刷新状态 */
	public static enum State{
		REFRESHING, RESET
	}
	
	public static enum Mode{
		START, END, BOTH
	}
	
	public static interface OnRefreshListener{
		void onRefresh();
		void onLoadMore();
	}
	
	private final List<OnScrollListener> scrollListeners =  new ArrayList<OnScrollListener>();

	public AutoRefreshListView(Context context) {
		super(context);
		
		this.init(context);
	}
	
	public AutoRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.init(context);
	}
	
	public AutoRefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		this.init(context);
	}
	
	private void init(Context context){
		this.addHeaderAndFooter(context);
		
		/**
		 * 只在内部使用listener，这样外部就可以注册listener来复写scrollStateChanged和scrolling方法
		 * */
		super.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				for (OnScrollListener listener : scrollListeners) {
					listener.onScrollStateChanged(view, scrollState);
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				for (OnScrollListener listener : scrollListeners) {
					listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				
			}
		});
		this.addInternalScrollListener();
		
		this.state = State.RESET;
	}
	
	private void addHeaderAndFooter(Context context) {
		headerView = (ViewGroup) View.inflate(context,
				R.layout.im_listview_refresh, null);
		// The third argument, false, makes the header and the footer unselectable.
		this.addHeaderView(headerView, null, false);
		
		this.footerView = (ViewGroup) View.inflate(context,
				R.layout.im_listview_refresh, null);
		this.addFooterView(footerView, null, false);
	}
	
	private void addInternalScrollListener(){
		this.addOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Acts only once scrolling has stopped and no refresh is running.
				if (scrollState != OnScrollListener.SCROLL_STATE_IDLE 
						|| state != State.RESET) return;
				
				// The header is still visible and there is at least one item that is not a header,
				// e.g. one header with first visible 0 and count 5.
				boolean startRefresh = getFirstVisiblePosition() < getHeaderViewsCount()
						&& getCount() > getHeaderViewsCount();
				
				if (startRefresh) {
					/* 刷新 */
					triggerRefresh(true);
				} else {
					// True once the last position, the footer, is on screen.
					boolean endRefresh = getLastVisiblePosition() >= getCount() - 1;
					if (endRefresh) {
						/* 加载更多 */
						triggerRefresh(false);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
			}
		});
	}
	
	/**
	 * 触发刷新动作
	 * */
	private void triggerRefresh(boolean isStartRefresh){
		// With no listener set, the state and the indicators stay unchanged.
		if (this.refreshListener == null) return;
		
		// Recorded before the listener runs, since the listener may change the adapter data.
		View refreshingChild = this.getChildAt(getHeaderViewsCount());
		if (refreshingChild !=null) {
			this.savedTop = refreshingChild.getTop();
		}
		
		// A start refresh that is blocked by pullDownEnabled or by mode END falls through to
		// load-more when that is allowed.
		if (isStartRefresh && pullDownEnabled && this.mode != Mode.END) {
			this.currentMode = Mode.START;
			this.state = State.REFRESHING;
			this.refreshListener.onRefresh();
		} else if (pullUpEnabled && this.mode != Mode.START) {
			this.currentMode = Mode.END;
			this.state = State.REFRESHING;
			this.refreshListener.onLoadMore();
		}
		// Runs even when neither branch fired, updating the indicator for the current state.
		this.updateIndicator();
	}
	
	public void setOnRefreshListener(OnRefreshListener listener){
		this.refreshListener = listener;
	}
	
	private ViewGroup getRefreshView(){
		switch (this.currentMode) {
		case END:
			return this.footerView;
		default:
			return this.headerView;
		}
	}
	
	//################### 下拉Pull down ##################
	/* 标识是否允许在Listview中下拉、上拉 */
	private boolean pullDownEnabled = true, pullUpEnabled = true;
	/* 标识是否正在下拉 */
	private boolean isPulling = false;
	/* 开始下拉的Y坐标 */
	private int touchStartY = 0;
	
	/**
	 * Starts a pull only while pull-down is allowed and the first visible position is at most the
	 * header count, and records the start Y once per gesture.
	 */
	private void recordPullStart(MotionEvent event) {
		/* 判断Listview是否已经滚动到头部 */
		if (!this.pullDownEnabled) return;
		
		final int firstVisibleItem = getFirstVisiblePosition();
		boolean pullStartable = firstVisibleItem <= getHeaderViewsCount();
		
		if (pullStartable && !this.isPulling) {
			this.isPulling = true;
			this.touchStartY = (int) event.getY();
		}
	}
	
	/**
	 * 重置isPulling
	 * */
	private void resetPull(){
		if (this.isPulling) {
			// Collapses the stretched header back to zero padding when the finger lifts or the
			// gesture is cancelled.
			this.headerView.setPadding(0, 0, 0, 0);
		}
		this.isPulling = false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return handleTouch(event);
	}

	private boolean handleTouch(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			/* 记录下拉起点 */
			recordPullStart(event);
			break;
		case MotionEvent.ACTION_MOVE:
			movePull(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			this.resetPull();
			break;
		}
		// Always handed on to ListView so normal scrolling keeps working.
		return super.onTouchEvent(event); 
	}

	private void movePull(MotionEvent event) {
		// Lets a pull begin partway through a drag, once the list reaches the top.
		this.recordPullStart(event);
		
		if (!this.isPulling) return;
		
		/* 计算padding值：手指移动距离的一半，产生拉拽效果 */
		final int topPadding = Math.max((int) (event.getY() - this.touchStartY), 0) / 2;
		this.headerView.setPadding(0, topPadding, 0, 0);
	}
	//####################################################
	
	public void addOnScrollListener(OnScrollListener listener){
		this.scrollListeners.add(listener);
	}
	
	public void removeOnScrollListener(OnScrollListener listener){
		this.scrollListeners.remove(listener);
	}
	
	/**
	 * In START mode, when count equals headers + firstVisiblePosition + footers, pull-down stays
	 * enabled only if firstVisiblePosition == visibleItemCount; otherwise it needs
	 * firstVisiblePosition > 0. In other modes pull-up needs firstVisiblePosition > 0.
	 */
	private void updateEnabled(int firstVisiblePosition, int visibleItemCount) {
		if (this.currentMode == Mode.START) {
			if (getCount() == getHeaderViewsCount() + firstVisiblePosition + getFooterViewsCount()) {
				this.pullDownEnabled = firstVisiblePosition == visibleItemCount;
			} else {
				this.pullDownEnabled = firstVisiblePosition > 0;
			}
		} else {
			this.pullUpEnabled = firstVisiblePosition > 0;
		}
		
		this.updateIndicator();
	}
	
	private void updateIndicator(){
		// REFRESHING shows the first child of the active header or footer. RESET hides the
		// header's first child as INVISIBLE, keeping its space, while pull-down is enabled and as
		// GONE otherwise, and always hides the footer's child as GONE.
		switch (this.state) {
		case REFRESHING: {
			/* 刷新 */
			View progressBar = this.getRefreshView().getChildAt(0);
			progressBar.setVisibility(View.VISIBLE);
			break;
		}
		case RESET: {
			/* 重置 */
			if (this.currentMode == Mode.START) {
				View progressBar = this.headerView.getChildAt(0);
				progressBar.setVisibility(this.pullDownEnabled ? View.INVISIBLE : View.GONE);
			} else {
				View progressBar = this.footerView.getChildAt(0);
				progressBar.setVisibility(View.GONE);
			}
		}
		}
	}

	/**
	 * 重置刷新状态，但不改变滚动位置
	 * */
	public void reset(){
		// Leaves the scroll position and the enable flags as they are.
		this.state = State.RESET;
		
		this.updateIndicator();
	}
	
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// External listeners must go through addOnScrollListener, since replacing the internal one
		// would stop the auto refresh.
		throw new UnsupportedOperationException("Use addOnScrollListener instead!");
	}
	
	public void setMode(Mode mode) {
		this.mode = mode;
	}
	
	public void beginRefresh(Mode mode){
		// Sets state only; it neither calls the refresh listener nor updates the indicator.
		this.state = State.REFRESHING;
		this.currentMode = mode;
	}
	
	public void finishRefresh(int firstVisiblePosition, int visibleItemCount, boolean scrollToTop){
		// Returns to RESET and recomputes the enable flags, which also updates the indicator.
		this.state = State.RESET;
		
		this.updateEnabled(firstVisiblePosition, visibleItemCount);
		
		if (!scrollToTop) return;
		
		if (this.currentMode == Mode.START) {
			// Restores the row at firstVisiblePosition past the headers, keeping the saved offset
			// while pull-down is still enabled and snapping to 0 otherwise.
			this.setSelectionFromTop(firstVisiblePosition + this.getHeaderViewsCount(), this.pullDownEnabled ? this.savedTop : 0);
		}
	}
}
