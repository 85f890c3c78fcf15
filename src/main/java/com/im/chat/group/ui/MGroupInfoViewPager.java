/*
 * A ViewPager whose touch handling a listener can veto. For each event, in both the intercept and
 * the touch paths, the listener is asked first. If it returns true, the pager returns false and
 * skips its own handling. With no listener set, it behaves as a plain ViewPager.
 */
package com.im.chat.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class MGroupInfoViewPager extends ViewPager {

	public MGroupInfoViewPager(@NonNull Context context) {
		super(context);
	}
	public MGroupInfoViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	private InterceptListener interceptListener;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (interceptListener != null) {
			boolean intercept = interceptListener.onIntercept(ev);
			// Returning false here leaves the gesture with the child under the touch instead of
			// letting the pager take it for paging.
			if (intercept) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (interceptListener != null) {
			boolean intercept = interceptListener.onIntercept(ev);
			if (intercept) {
				return false;
			}
		}
		return super.onTouchEvent(ev);
	}

	public void setInterceptListener(InterceptListener interceptListener) {
		this.interceptListener = interceptListener;
	}

	public interface InterceptListener {
		public boolean onIntercept(MotionEvent ev);
	}
}
