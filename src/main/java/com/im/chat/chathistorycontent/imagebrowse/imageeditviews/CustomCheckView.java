/*
 * A LinearLayout that inflates a layout holding an icon, a label and a clickable root, and keeps
 * one boolean checked state that it shows by swapping the icon between an "on" and an "off"
 * drawable, each with its own tint value. A tap on the root flips the state and then reports the
 * new value to the single registered listener. The public setters change the state and the icon
 * from any thread by running the change on the main looper, but they never call the listener.
 * Every constructor inflates and binds the views before anything else can use them.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageeditviews;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.im.R;
import com.im.common.util.ViewUtils;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class CustomCheckView extends LinearLayout {

	public interface CheckedChangeListener{
		void onCheckedChanged(boolean checked);
	}

	@BindView(R.id.check_image)
	ImageView mCheckIcon;

	@BindView(R.id.check_rootlayout)
	RelativeLayout mRootLayout;

	@BindView(R.id.check_text)
	TextView mCheckText;

	/**
	 * Written by the click handler and by the main-thread setters; the click handler reads it
	 * right after toggling, to pass the new value on.
	 */
	private volatile boolean checked = false;

	private CheckedChangeListener checkedChangeListener;

	public CustomCheckView(Context context) {
		super(context);
		initView();
	}

	/**
	 * Flips the state and redraws the icon to match; the listener is not called here, so
	 * programmatic toggles stay silent.
	 */
	private void toggleChecked(){
		checked = !checked;
		if(checked){
			ViewUtils.setImageTint(mCheckIcon,-1);
			mCheckIcon.setImageResource(R.drawable.picture_original_check_on);
		} else {
			ViewUtils.setImageTint(mCheckIcon,Integer.MAX_VALUE);
			mCheckIcon.setImageResource(R.drawable.picture_original_check_off);
		}
	}

	/**
	 * Assigns the given state and redraws even when the value is unchanged, so calling it twice
	 * with true is harmless.
	 */
	private void applyChecked(boolean check){
		checked = check;
		if(checked){
			ViewUtils.setImageTint(mCheckIcon,-1);
			mCheckIcon.setImageResource(R.drawable.picture_original_check_on);
		} else {
			ViewUtils.setImageTint(mCheckIcon,Integer.MAX_VALUE);
			mCheckIcon.setImageResource(R.drawable.picture_original_check_off);
		}
	}

	private void initView(){
		// With attachToRoot true, inflate returns this view, so the bind below finds the child ids
		// inside this layout.
		View v = LayoutInflater.from(getContext()).inflate(R.layout.custom_check_layout,this,true);
		ButterKnife.bind(v);

		// This must follow the bind, since mRootLayout stays null until ButterKnife fills it.
		mRootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleChecked();
				// With no listener set, a tap still toggles the icon; only the notification is
				// skipped.
				if(checkedChangeListener != null){
					checkedChangeListener.onCheckedChanged(checked);
				}
			}
		});
	}

	public void setCheckedChangeListener(CheckedChangeListener listener){
		this.checkedChangeListener = listener;
	}

	/**
	 * 在主线程切换checkBox
	 */
	public void toggleCheckedOnMainThread(){
		// Equal loopers mean the caller is already on the main thread, so the toggle runs at once;
		// otherwise it is posted and happens later.
		if(Looper.getMainLooper() == Looper.myLooper()){
			toggleChecked();
		} else {
			BaseAndroidUtilities.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					toggleChecked();
				}
			});
		}
	}

	/**
	 * check is final so the posted Runnable can capture it; like the toggle, this never notifies
	 * the listener.
	 */
	public void setCheckedOnMainThread(final boolean check){
		if(Looper.getMainLooper() == Looper.myLooper()){
			applyChecked(check);
		} else {
			BaseAndroidUtilities.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					applyChecked(check);
				}
			});
		}
	}

	public void setTextRes(int resId){
		mCheckText.setText(resId);
	}

	/**
	 * Used when inflated from XML; it runs the same inflate-and-bind as the one-argument
	 * constructor.
	 */
	public CustomCheckView(Context this_context, @Nullable AttributeSet attrs) {
		super(this_context, attrs);
		initView();
	}

	public CustomCheckView(Context this_context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(this_context, attrs, defStyleAttr);
		initView();
	}
}
