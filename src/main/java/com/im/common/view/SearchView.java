/*
 * Search entry bar: a tap anywhere on it opens GlobalSearchActivity scoped to a dialog id, then
 * asks the host activity to go back. A separate download button is shown or hidden as
 * ManualDownloadManager reports. The host is the context itself when it implements MainCallbacks.
 * The download listener is added on attach and removed on detach, for the account read at
 * construction.
 */
package com.im.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.connection.ManagerRegistry;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.im.R;
import com.im.common.filetransfer.manual.ManualDownloadManager;
import com.im.common.view.tintview.TintImageView;
import com.im.main.CurrentUser;
import com.im.main.MainCallbacks;
import com.im.search.glob.GlobalSearchActivity;

/**
 * 打开搜索页面
 */
public class SearchView extends FrameLayout {
	/**
	 * Read once at construction; 0 in the layout editor, where there is no current user.
	 */
	long accountId = isInEditMode() ? 0 : CurrentUser.getUserId();
	private MainCallbacks conversationHost;
	String placeholderText;

	TextView searchLabel;
	String dialogId;
	TintImageView downloadButton;
	/**
	 * Kept in a field so that detach removes the same instance that attach added.
	 */
	ManualDownloadManager.StateListener downloadListener;

	public SearchView(Context context) {
		this(context, null);
	}

	public SearchView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SearchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (context instanceof MainCallbacks) {
			conversationHost = (MainCallbacks) context;
		}
		LayoutInflater.from(context).inflate(R.layout.search_view_layout, this);
		searchLabel = findViewById(R.id.searchView);
		setOnClickListener(this::onSearchClicked);
		readAttributes(attrs);

		if (!TextUtils.isEmpty(placeholderText)) {
			this.searchLabel.setText(placeholderText);
		}

		downloadButton = findViewById(R.id.downloadView);
		downloadButton.setOnClickListener(this::onDownloadClicked);
		downloadListener = visible -> postDownloadVisible(visible);
	}

	/**
	 * Does nothing when the context is not a MainCallbacks host.
	 */
	private void hideHostPanel() {
		if (conversationHost == null) {
			return;
		}
		conversationHost.isFolderShowing();
		conversationHost.handleBack(false);
	}

	/**
	 * Reads the placeholder from the layout attributes. A failure is logged and leaves the
	 * placeholder null, and the array is recycled in every case.
	 */
	private void readAttributes(@Nullable AttributeSet attrs) {
		TypedArray typedArray = null;
		try {
			typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SearchView);
			this.placeholderText = typedArray.getString(14);
		} catch (Exception e) {
			LogUtils.logException(e);
		} finally {
			if (typedArray != null) {
				typedArray.recycle();
			}
		}
	}

	private void onSearchClicked(View view) {
		// Taps that NoDoubleClickUtils reports as a double click are ignored, so a quick second
		// tap opens no second search screen.
		if (NoDoubleClickUtils.isDoubleClick()) {
			return;
		}
		GlobalSearchActivity.start(getContext(), "", getDialogId());
		hideHostPanel();
	}

	/**
	 * An id set through setDialogId wins; otherwise the host's current conversation supplies it,
	 * and with neither the result is an empty string.
	 */
	private String getDialogId() {
		if (!TextUtils.isEmpty(dialogId)) {
			return dialogId;
		}
		if (conversationHost != null) {
			Conversation conversation = conversationHost.getMainPresenter().getConversation();
			if (conversation != null) {
				return conversation.getDialogId();
			}
		}
		return "";
	}

	public void setDialogId(String dialogId) {
		this.dialogId = dialogId;
	}

	private void onDownloadClicked(View view) {
		GlobalSearchActivity.startWithIndex(getContext(), "", "", 7);
	}

	@Override
	protected void onAttachedToWindow() {
		if (!isInEditMode()) {
			ManagerRegistry.getManualDownloadManager(accountId).addStateListener(downloadListener);
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (!isInEditMode()) {
			ManagerRegistry.getManualDownloadManager(accountId).removeStateListener(downloadListener);
		}
		super.onDetachedFromWindow();
	}

	private void setDownloadVisible(boolean visible) {
		downloadButton.setVisibility(visible ? VISIBLE : GONE);
	}

	/**
	 * The listener callback only posts the change, so the visibility is set from downloadButton's
	 * message queue.
	 */
	private void postDownloadVisible(boolean visible){
		downloadButton.post(() -> setDownloadVisible(visible));
	}
}
