/*
 * Hosts a chat length limit editor in one fragment container, picking the fragment from the "type"
 * extra, and guards against leaving with unsaved edits. After the fragment transaction commits,
 * the fragment parses the launch intent into a ChatLimitViewModel. The activity then watches that
 * model to enable the toolbar save button, and to decide whether back or swipe must first show a
 * discard dialog. Saving may pass through a confirm dialog before control returns to the
 * fragment's onAttachActivity.
 */
package com.im.contact.ui.usercard

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.databinding.Observable
import com.zenlenix.utils.PopTipUtils
import com.im.R
import com.im.common.dialog.CommonDialog
import com.im.common.ktx.setRightButtonEnabled
import com.im.common.ktx.setupToolBarWithActions
import com.im.contact.model.ChatLimitViewModel
import com.im.user.login.NotCareFontActivity
import im.DialogMessageLimit

class ChatLengthLimitActivity : NotCareFontActivity() {
	private var chatModel: ChatLimitViewModel? = null
	private var limitDialog: Dialog? = null
	private var discardDialog: Dialog? = null
	/**
	 * TYPE_NEW_GROUP (1360) selects the new-group fragment; any other value, including TYPE_DIALOG
	 * or a missing extra read as 0, selects ChatLengthLimitFragment.
	 */
	private val fragment: UsercardBaseFragment by lazy {
		when(intent?.getIntExtra("type", 0)) {
			TYPE_NEW_GROUP -> ChatLengthLimitNewGroupFragment()
			else -> ChatLengthLimitFragment()
		}
	}
	/**
	 * Keeps the save button's enabled state in step with the model's isChanged value.
	 */
	private val propertyCallback = object : Observable.OnPropertyChangedCallback() {
		override fun onPropertyChanged( sender: Observable?, propertyId: Int) {
			when (propertyId) {
				// binding id of the model's "changed" flag
				59 -> chatModel?.run { setRightButtonEnabled(this@ChatLengthLimitActivity, isChanged) }
			}
		}
	}

	/**
	 * While edits are unsaved, swipe-to-finish is refused and the discard dialog is shown instead.
	 */
	override fun canFinishBySwipe(): Boolean {
		return if (chatModel?.isChanged == true) {
			showDiscardDialog()
			false
		} else super.canFinishBySwipe()
	}

	override fun onBackPressed() {
		if (chatModel?.isChanged == true) {
			// The non-short-circuit or runs both checks every time, so a dialog is dismissed and
			// the fragment still sees the back press; if either consumes it, no discard dialog
			// opens.
			if (dismissDialogs() or fragment.shouldInterceptBack())
				return
			showDiscardDialog()
		} else super.onBackPressed()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_fragment_container)

		setupToolBarWithActions(R.string.limit_chat_tttle, rightTitleRes = R.string.common_save) {
			showSaveDialog()
		}
		// Save starts disabled and only enables once the model reports a change.
		setRightButtonEnabled(this, false)

		supportFragmentManager.beginTransaction()
				.replace(com.zenlenix.R.id.container, fragment).runOnCommit {
					// The model is read only after commit, so the fragment is attached; a null
					// result finishes the activity with a toast.
					chatModel = fragment.parseIntent(intent)
					if (chatModel == null) {
						PopTipUtils.showShortToastRes(R.string.general_fail)
						this@ChatLengthLimitActivity.finish()
					} else chatModel?.addOnPropertyChangedCallback(propertyCallback)
				}.commit()
	}

	override fun onDestroy() {
		super.onDestroy()
		dismissDialogs()
		chatModel?.removeOnPropertyChangedCallback(propertyCallback)
	}

	/**
	 * Uses or rather than ||, so each dialog gets its dismissDialog call even when the first
	 * returns true.
	 */
	private fun dismissDialogs() = limitDialog.dismissDialog() or discardDialog.dismissDialog()

	private fun showSaveDialog() {
		val title = fragment.getTitle()
		// An empty title skips confirmation and saves at once.
		if (TextUtils.isEmpty(title))
			fragment.onAttachActivity(this)
		else {
			// Closes any earlier confirm dialog before the reference is replaced, so repeated taps
			// do not stack dialogs.
			limitDialog?.dismiss()
			val builder = CommonDialog.Builder(this)
					.setTitleRes(R.string.limit_chat_title_lower)
			val text = String.format("%s\n%s", title, getString(R.string.chat_length_limit_tip_02))
			builder.setMessageText(text)

			builder.setRightButtonAction(R.string.common_save) { dl, _ ->
				dl?.dismiss()
				fragment.onAttachActivity(this)
			}
			limitDialog = builder.build()
			limitDialog?.show()
		}
	}

	private fun showDiscardDialog() {
		val builder = CommonDialog.Builder(this)
				.setMessageRes(R.string.folder_discard_hit)

		builder.setRightButtonAction(R.string.confirm_login) { _, _ ->
			super.onBackPressed()
		}
		discardDialog = builder.build()
		discardDialog?.show()
	}

	companion object {
		const val TYPE_NEW_GROUP = 1360
		const val TYPE_DIALOG = 1361
		@JvmStatic
		fun startForResult(ctx: Activity, dialogMessageLimit: DialogMessageLimit, requestCode: Int) {
			startActivityForResultWithType(ctx, dialogMessageLimit, requestCode)
		}

		@JvmStatic
		@JvmOverloads
		fun startByDialogIdType(ctx: Context, dialogId: String, isDialog: Boolean = false) {
			val intent = Intent(ctx, ChatLengthLimitActivity::class.java)
			intent.putExtra("dialog_id", dialogId)
			if (isDialog)
				intent.putExtra("type", TYPE_DIALOG)

			ctx.startActivity(intent)
		}

		@JvmStatic
		fun startGroupForResult(ctx: Activity, dialogMessageLimit: DialogMessageLimit, requestCode: Int) {
			startActivityForResultWithType(ctx, dialogMessageLimit, requestCode, TYPE_NEW_GROUP)
		}

		private fun startActivityForResultWithType(ctx: Activity, dialogMessageLimit: DialogMessageLimit, requestCode: Int, type: Int? = null) {
			val intent = Intent(ctx, ChatLengthLimitActivity::class.java)
			intent.putExtra("data", dialogMessageLimit)
			// A null type leaves the extra unset, which the fragment selector reads as 0.
			type?.let { intent.putExtra("type", it) }
			ctx.startActivityForResult(intent, requestCode)
		}
	}

}
