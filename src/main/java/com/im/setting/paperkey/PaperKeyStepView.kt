/*
 * Shows a three-step progress indicator for the paper key setup. setStep marks the body step as
 * always reached and, depending on the step number, selects the title, subtitle and footer action
 * views, restyles their number badges and tints the footer text. The error flag is state shared by
 * both style helpers and is read only while setStep runs, so setError must be called before
 * setStep for it to show.
 */
package com.im.setting.paperkey

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zenlenix.utils.ApplicationUtil
import com.im.R
import com.im.common.view.tintview.ShapeDrawables
import com.im.databinding.PaperKeyStepViewBinding
import com.im.main.CurrentUser
import com.im.setting.manager.SettingManager

class PaperKeyStepView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with attachToRoot true, so the layout's views become children of this
     * ConstraintLayout itself.
     */
    var binding: PaperKeyStepViewBinding = PaperKeyStepViewBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Changing this alone restyles nothing; the next setStep call applies it.
     */
    private var error = false

    fun setError(value: Boolean) {
        error = value
    }

    fun isError(): Boolean = error

    /**
     * For example, step 2 gives a filled title badge, an outlined subtitle badge and a
     * theme-tinted footer. Any step other than 1, 2 or 3 only updates the body and leaves the
     * other views as they were.
     */
    fun setStep(step: Int) {
        binding.bodyAction.isSelected = true
        applyStepStyle(binding.bodyText, true)
        when (step) {
            1 -> {
                applyHintTint(binding.footerText, false)
                binding.titleIcon.isSelected = false
                applyStepStyle(binding.titleText, false)
                binding.footerAction.isSelected = false
                binding.subtitleIcon.isSelected = false
                applyStepStyle(binding.subtitleText, false)
            }
            2 -> {
                applyHintTint(binding.footerText, true)
                binding.titleIcon.isSelected = true
                applyStepStyle(binding.titleText, true)
                binding.footerAction.isSelected = false
                binding.subtitleIcon.isSelected = false
                applyStepStyle(binding.subtitleText, false)
            }
            3 -> {
                applyHintTint(binding.footerText, true)
                binding.titleIcon.isSelected = true
                applyStepStyle(binding.titleText, true)
                binding.footerAction.isSelected = true
                binding.subtitleIcon.isSelected = true
                applyStepStyle(binding.subtitleText, true)
            }
        }
    }

    // Step number badge: error marks step 2 in red, otherwise filled when reached, outlined when not
    private fun applyStepStyle(view: TextView, highlight: Boolean) {
        // The colors are looked up again on every call.
        val whiteFinal = ApplicationUtil.getColorWithContext(R.color.white_final, context)
        val promptText = ApplicationUtil.getColorWithContext(R.color.prompt_text, context)
        val dangerColor = ApplicationUtil.getColorWithContext(
            R.color.color_day_ff5454,
            context
        )
        when {
            // Checked before highlight, so an error overrides the reached state, but only for the
            // title badge; other badges ignore the flag.
            error && view == binding.titleText -> {
                view.background = ShapeDrawables.strokedCircle(0, whiteFinal, dangerColor)
                view.setTextColor(whiteFinal)
            }

            highlight -> {
                view.background = ShapeDrawables.circle()
                view.setTextColor(whiteFinal)
            }

            else -> {
                // The unreached style uses a 1dp stroke with the prompt color for both the outline
                // and the text.
                view.background = ShapeDrawables.strokedCircle(
                    ApplicationUtil.getDimensionInt(R.dimen.dp_1),
                    promptText,
                    whiteFinal
                )
                view.setTextColor(promptText)
            }
        }
    }

    private fun applyHintTint(view: TextView, highlight: Boolean) {
        val tint = when {
            // The error check comes first, so the footer turns red even at step 1, where highlight
            // is false.
            error -> ApplicationUtil.getColorWithContext(
                R.color.color_day_ff5454,
                context
            )
            // The theme color is read from the current user's settings on each call.
            highlight -> SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor()
            else -> ApplicationUtil.getColorWithContext(R.color.prompt_text, context)
        }
        view.setTextColor(tint)
    }
}
