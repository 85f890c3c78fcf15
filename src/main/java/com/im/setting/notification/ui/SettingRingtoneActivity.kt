/*
 * Hosts a CustomRingtoneFragment for choosing the sound of one notification setting, which is
 * identified by a type, a reference id and an at-sound flag passed in the launching intent. start
 * builds that intent and launches the activity for a result. onCreate reads the extras, wires the
 * fragment's chosen and loaded callbacks to AppNotificationManager, then adds the fragment if it
 * is not already attached. finish returns the fragment's current ringtone title as the result.
 */
package com.im.setting.notification.ui

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.zenlenix.database.RowNotificationSetting
import com.im.R
import com.im.common.activity.BaseUI
import com.im.common.ktx.setupTitleBar
import com.im.main.CurrentUser
import com.im.setting.notification.AppNotificationManager
import com.im.setting.notification.RequestResult
import com.im.setting.notification.model.AppRingtone
import java.io.Serializable

class SettingRingtoneActivity : BaseUI() {
    private lateinit var requestType: RowNotificationSetting.Type
    private var refId: Long = 0L
    /**
     * The user id is read from CurrentUser once, when the activity is constructed.
     */
    private val uid: Long = CurrentUser.getUserId()

    /**
     * After recreation, the fragment manager's restored instance is reused; a new fragment is
     * created only when none is found in the container.
     */
    private val fragment: CustomRingtoneFragment by lazy { supportFragmentManager.findFragmentById(R.id.settingRingtoneFragmentContainer) as? CustomRingtoneFragment ?: CustomRingtoneFragment() }

    override fun finish() {
        val ringtone = this.fragment.currentRingtone()

        // With no current ringtone no result is set, so the caller receives the activity's default
        // cancelled result.
        if (ringtone != null) {
            val data = Intent().apply {
                putExtra("SoundTitle", ringtone.title)
            }
            this.setResult(Activity.RESULT_OK, data)
        }

        super.finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_ringtone)
        this.setupTitleBar(R.string.setting_sound)
        val intent = this.intent
        val serializableExtra =
            if (Build.VERSION.SDK_INT >= 33)
                // API 33 and above use the typed lookup; older versions use the untyped call and a
                // safe cast, which yields null for a wrong type.
                intent.getSerializableExtra(EXTRA_RINGTONE_TYPE, RowNotificationSetting.Type::class.java)
            else
            intent.getSerializableExtra(EXTRA_RINGTONE_TYPE) as? RowNotificationSetting.Type

        // A missing or wrongly typed extra falls back to PrivateDefault.
        requestType = serializableExtra
            ?: RowNotificationSetting.Type.PrivateDefault
        // A missing reference id defaults to 0.
        refId = getIntent().getLongExtra(EXTRA_REF_ID, 0L)
        val atSound = getIntent().getBooleanExtra(EXTRA_IS_AT_SOUND, false)

        val fragment = fragment
        // Each choice obtains the setting for the type and reference id, sets the tone with the
        // at-sound flag, and saves it through the manager.
        fragment.onRingtoneChosen { ringtone: AppRingtone ->

            val setting = AppNotificationManager.getInstance(uid).obtainNotificationSetting(requestType, refId)
            setting.setTone(atSound, ringtone, true)
            AppNotificationManager.getInstance(uid).setNotificationSetting(
                requestType, setting
            ) { requestResult: RequestResult ->
                if (!requestResult.isDataResult() && (requestResult !is RequestResult.FailedResult || !(requestResult as RequestResult.FailedResult).netError)) {
                    requestResult.show()
                }
            }

        }
        // Once the list loads, the stored tone for the same type, reference id and flag is applied
        // so the current choice is marked.
        fragment.onRingtoneLoaded {
            applyRingtone(
                AppNotificationManager.getInstance(uid).obtainNotificationSetting(requestType, refId)
                    .getTone(atSound)
            )
        }
        // The type is set before the fragment is added, so it is already present when the fragment
        // attaches.
        fragment.setSettingType(requestType)
        // The isAdded check keeps a restored fragment from being added a second time.
        if (!fragment.isAdded) supportFragmentManager.beginTransaction().add(R.id.settingRingtoneFragmentContainer, fragment).commit()
    }

    companion object {
        const val EXTRA_RINGTONE_TYPE = "ringtoneType"
        const val EXTRA_REF_ID = "refId"
        private const val EXTRA_IS_AT_SOUND = "isAtSound"

        @JvmStatic
        @JvmOverloads
        fun start(
            activity: Activity,
            type: RowNotificationSetting.Type,
            isAtSound: Boolean,
            requestCode: Int,
            refId: Long = 0L
        ) {
            val intent = Intent(activity, SettingRingtoneActivity::class.java).apply {
                // The cast selects the Serializable overload of putExtra, which matches the
                // getSerializableExtra reads in onCreate.
                putExtra(EXTRA_RINGTONE_TYPE, type as Serializable)
                putExtra(EXTRA_REF_ID, refId)
                putExtra(EXTRA_IS_AT_SOUND, isAtSound)
            }
            // The request code comes back to the caller with the result that finish sets.
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
