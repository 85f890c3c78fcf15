/*
 * A LinearLayout holding an image-quality option view and a face-blur CustomCheckView, forwarding
 * each one's changes to one OptionChangeListener. During setup it inflates and binds the two
 * views, wires their callbacks, builds a show animator and a hide animator, then selects quality
 * option 1. The show animator fades the checkbox in and slides both views into place. The hide
 * animator fades and slides only the checkbox, then marks it GONE and restores its alpha and
 * offset. animateCheckBox cancels whichever animator is running the other way before starting its
 * own, so the two never drive the checkbox at once.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageeditviews;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.childiview.ImageQualityOptionView;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class ImageEditOptionCheckBoxContainer extends LinearLayout {

	@BindView(R.id.original_quality_option_view)
	ImageQualityOptionView mQualityView;

	@BindView(R.id.face_blur_checkbox)
	CustomCheckView mFaceBlurChecker;

	public interface OptionChangeListener {
		void onFaceBlurChanged(boolean isChecked);
		void onMediaQualitySelected(int option);
	}

	private OptionChangeListener listener;

	/**
	 * Built once in buildAnimators and reused for every show and hide; both need the bound views
	 * to exist.
	 */
	private AnimatorSet showAnimator;
	private AnimatorSet hideAnimator;

	/**
	 * Converted from dp to pixels once per class; the animators slide by half of it, 48 dp.
	 */
	public static final int SLIDE_DISTANCE = BaseAndroidUtilities.dp2(96.0F);
	public static final int ITEM_SPACING = BaseAndroidUtilities.dp2(12.0F);

	public ImageEditOptionCheckBoxContainer(Context context) {
		super(context);
		initViews();
	}

	private void initViews(){
		View v = LayoutInflater.from(getContext())
				.inflate(R.layout.image_edit_checkbox_layout,this,true);
		ButterKnife.bind(v);

		mFaceBlurChecker.setTextRes(R.string.blur_face);
		// Forwards only taps on the checkbox, since setFaceBlurChecked goes through the silent
		// setter.
		mFaceBlurChecker.setCheckedChangeListener(new CustomCheckView.CheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean checked) {
				if(listener != null){
					listener.onFaceBlurChanged(checked);
				}
			}
		});


		mQualityView.setListener(new ImageQualityOptionView.QualityListener() {
			@Override
			public void onQualitySelected(int option) {
				if(listener != null){
					listener.onMediaQualitySelected(option);
				}
			}
		});

		mQualityView.setPopBgColor(R.color.image_quality_option_bg_color);
		mQualityView.setTextColor(R.color.white_final);

		// Must run after the bind, because the ObjectAnimators capture mFaceBlurChecker and
		// mQualityView as their targets.
		buildAnimators();

		// Defaults the quality view to option 1 until a caller chooses another with
		// setInitMediaQuality.
		setInitMediaQuality(1);

	}

	private void buildAnimators(){
		showAnimator = new AnimatorSet();
		// Alpha climbs through the keyframes 0, 0.1, 0.3, 0.6, 1, spread across the 200 ms
		// duration.
		Animator alpha = ObjectAnimator.ofFloat(mFaceBlurChecker,"alpha",0f,0.1f,0.3f,0.6f,1f);

		// Both views start half of SLIDE_DISTANCE to the right and slide back to their laid-out
		// position at 0.
		ObjectAnimator translationX = ObjectAnimator.ofFloat(mFaceBlurChecker,"translationX",SLIDE_DISTANCE/2f,0f);
		ObjectAnimator translationX2 = ObjectAnimator.ofFloat(mQualityView,"translationX",SLIDE_DISTANCE/2f,0f);

		alpha.setInterpolator(new AccelerateInterpolator());

		showAnimator.playTogether(alpha,translationX,translationX2);
		showAnimator.setDuration(200);
		showAnimator.setInterpolator(new DecelerateInterpolator());
		showAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});


		hideAnimator = new AnimatorSet();

		// The hide animation moves only the checkbox; the quality view keeps its place.
		ObjectAnimator alpha2 = ObjectAnimator.ofFloat(mFaceBlurChecker,"alpha",1f,0f);
		ObjectAnimator translationX3 = ObjectAnimator.ofFloat(mFaceBlurChecker,"translationX",0f,SLIDE_DISTANCE/2f);

		hideAnimator.playTogether(alpha2,translationX3);
		hideAnimator.setDuration(200);
		hideAnimator.setInterpolator(new DecelerateInterpolator());
		hideAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			// When hiding ends, the checkbox is removed from layout and its alpha and offset are
			// put back to 1 and 0, so a later show without animation is not left transparent or
			// shifted.
			@Override
			public void onAnimationEnd(Animator animation) {
				mFaceBlurChecker.setVisibility(GONE);
				mFaceBlurChecker.setAlpha(1f);
				mFaceBlurChecker.setTranslationX(0f);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				// Cancelling a hide runs the same reset, so the checkbox ends up GONE even when
				// the hide is stopped partway.
				mFaceBlurChecker.setVisibility(GONE);
				mFaceBlurChecker.setAlpha(1f);
				mFaceBlurChecker.setTranslationX(0f);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
	}

	public void setListener(OptionChangeListener listener){
		this.listener = listener;
	}

	public void animateCheckBox(boolean show, boolean needAnim){
		if(needAnim){
			if(show){
				// The cancel comes before the VISIBLE below, because the hide's cancel handler
				// sets GONE and would otherwise undo it.
				if(hideAnimator.isRunning()){
					hideAnimator.cancel();
				}
				// A show already in progress is left alone; otherwise the fade-in restarts from
				// alpha 0, even if the checkbox is already visible.
				if(!showAnimator.isRunning()){
					mFaceBlurChecker.setVisibility(VISIBLE);
					showAnimator.start();
				}
			} else {
				if(showAnimator.isRunning()){
					// A cancelled show leaves alpha and offset mid-way; the hide animator starts
					// from its own fixed values of 1 and 0.
					showAnimator.cancel();
				}
				if(!hideAnimator.isRunning()){
					hideAnimator.start();
				}
			}
		} else {
			if(showAnimator.isRunning()){
				showAnimator.cancel();
			}
			if(hideAnimator.isRunning()){
				hideAnimator.cancel();
			}

			// Visibility is set after both cancels, since cancelling the hide has just set GONE.
			mFaceBlurChecker.setVisibility(show ? VISIBLE : GONE);

		}

	}

	public void setFaceBlurChecked(boolean isChecked){
		// Goes through the silent setter, so this does not call onFaceBlurChanged.
		mFaceBlurChecker.setCheckedOnMainThread(isChecked);
	}

	public void setInitMediaQuality(int mediaQuality){
		mQualityView.setSelectedOption(mediaQuality);
	}

	public void setMediaBean(VideoImageBean videoImageBean){
		mQualityView.setMediaBean(videoImageBean);
	}

	public ImageEditOptionCheckBoxContainer(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public ImageEditOptionCheckBoxContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}


}
