/*
 * A FrameLayout control bar with cancel, reset and OK buttons, inflated from a layout and wired to
 * one shared click handler that dispatches by view id to a HeadActionListener. Tapping OK while a
 * listener is set disables OK before the callback, so it cannot fire twice. It stays disabled
 * until enableOkButton or resetControls turns it back on. resetControls also hides the reset
 * button, and two setters let callers show or hide reset and OK on their own.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageeditviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.util.Theme;

public class ImageEditHeadView extends FrameLayout{
	private View controlBarView;
	private ImageView cancelButton;
	private TextView resetTextView;
	private ImageView okButton;

	private HeadActionListener listener;

	public ImageEditHeadView(@NonNull Context context) {
		super(context);
		initViews();
	}

	private void initViews(){
		// With attachToRoot true, this returns the head view itself, so the lookups below search
		// its new children.
		controlBarView = LayoutInflater.from(getContext()).inflate(R.layout.image_edit_control_bar,this,true);
		cancelButton = controlBarView.findViewById(R.id.iv_image_edit_cancel);
		resetTextView = controlBarView.findViewById(R.id.tv_image_edit_reset);
		okButton = controlBarView.findViewById(R.id.iv_image_edit_ok);

		// All three buttons get the same ripple background color from Theme.
		cancelButton.setBackground(Theme.createDefaultRipple(0x40ffffff));
		resetTextView.setBackground(Theme.createDefaultRipple(0x40ffffff));
		okButton.setBackground(Theme.createDefaultRipple(0x40ffffff));

		// A single handler instance serves all three buttons; onClick tells them apart by id.
		HeadButtonClickHandler handler = new HeadButtonClickHandler();
		cancelButton.setOnClickListener(handler);
		resetTextView.setOnClickListener(handler);
		okButton.setOnClickListener(handler);
	}

	public void enableOkButton(){
		okButton.setEnabled(true);
	}

	/**
	 * Returns the bar to its starting state: OK enabled again and reset hidden with GONE.
	 */
	public void resetControls(){
		okButton.setEnabled(true);
		setResetVisibility(View.GONE);
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void setResetVisibility(int visibility){
		resetTextView.setVisibility(visibility);
	}

	public void setOkVisibility(int visibility){
		okButton.setVisibility(visibility);
	}

	public void setListener(HeadActionListener listener){
		this.listener = listener;
	}

	public interface HeadActionListener{
		void onCancelClick();
		void onResetClick();
		void onOkClick();
	}

	public ImageEditHeadView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public ImageEditHeadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	public class HeadButtonClickHandler implements OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.iv_image_edit_cancel:
					// Without a listener, every tap is ignored, including the OK disable below.
					if(listener != null){
						listener.onCancelClick();
					}
					break;
				case R.id.iv_image_edit_ok:
					if(listener != null){
						// Disabled before the callback runs, so a second tap during onOkClick is
						// not delivered.
						okButton.setEnabled(false);
						listener.onOkClick();
					}
					break;
				case R.id.tv_image_edit_reset:
					if(listener != null){
						listener.onResetClick();
					}
					break;
			}
		}
	}
}
