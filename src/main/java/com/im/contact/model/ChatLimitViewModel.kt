/*
 * Holds a message-count limit and a day count that the user is editing, and exposes both to data
 * binding, while the companion object turns those two numbers into display text. Each setter
 * changes its value only when it differs, then notifies its own bindable property and the changed
 * flag. The changed flag compares the current values against the ones passed to the constructor.
 * The formatters pick units, plurals and resource strings so that a length and a day count can be
 * shown alone or combined.
 */
package com.im.contact.model

import androidx.annotation.PluralsRes
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.zenlenix.database.Conversation
import com.im.R
import com.im.common.ktx.getPluralStringWithArgs
import com.im.common.ktx.getStringWithArgs
import com.im.main.MyApplication
import im.DialogMessageLimit
import java.math.BigDecimal
import java.text.DecimalFormat

class ChatLimitViewModel(initialLength: Int, initialDays: Int) : BaseObservable() {

  private var currentLength: Int = initialLength
  private var currentDays: Int = initialDays
  private val initialLength: Int = initialLength
  private val initialDays: Int = initialDays

  /**
   * Custom mode starts on when the initial length is nonzero and not one of the preset levels, so
   * 5000 starts as a preset while 250 starts as custom.
   */
  private var custom: Boolean = initialLength != ZERO_LENGTH && !lengthLevels.contains(initialLength)

  val isChanged: Boolean
    /**
     * Compares against the constructor values, so moving both values back to them makes this false
     * again.
     */
    @Bindable get() = currentLength != initialLength || currentDays != initialDays

  // The numbers passed to notifyPropertyChanged are generated data binding property ids.
  fun setCustom(value: Boolean) {
    // The early return avoids notifying binding and resetting the length when the flag does not
    // change.
    if (custom == value) {
      return
    }
    custom = value
    notifyPropertyChanged(13)
    // Switching into custom mode sets the length to the range minimum of 10, so the offset starts
    // at 0; switching out leaves the length as it was.
    if (custom) {
      setLength(lengthRange.first)
      notifyPropertyChanged(14)
    }
  }

  /**
   * Takes an offset from the range minimum: 0 gives a length of 10 and 990 gives 1000.
   */
  fun setLengthAboveMinimum(value: Int) {
    setLength(value + lengthRange.first)
  }

  fun setDays(value: Int) {
    if (currentDays == value) {
      return
    }
    currentDays = value
    notifyPropertyChanged(15)
    // Also refreshes isChanged, which depends on both the day count and the length.
    notifyPropertyChanged(59)
  }

  fun setLength(value: Int) {
    if (currentLength == value) {
      return
    }
    currentLength = value
    notifyPropertyChanged(28)
    notifyPropertyChanged(59)
  }

  val isCustom: Boolean
    @Bindable get() = custom

  val lengthAboveMinimum: Int
    @Bindable get() = currentLength - lengthRange.first

  val days: Int
    @Bindable get() = currentDays

  val length: Int
    @Bindable get() = currentLength

  companion object ChatLimitFormatter {
    const val ZERO_LENGTH = 0
    const val ZERO_DAYS = 0

    val dayLevels: List<Int>
      get() = DAY_LEVELS

    val lengthLevels: List<Int>
      get() = LENGTH_LEVELS

    val lengthRange: IntRange
      get() = LENGTH_RANGE

    @JvmStatic
    fun formatDuration(days: Int): CharSequence {
      // Picks the largest whole unit using 365-day years and 30-day months, truncating: 400 gives
      // 1 year, 60 gives 2 months, 10 gives 1 week, and 0 uses the forever string.
      return when {
        days == ZERO_DAYS -> getStringWithArgs(R.string.str_mute_forever)
        days >= 365 -> formatPlural(R.plurals.general_year, days / 365)
        days >= 30 -> formatPlural(R.plurals.setting_months, days / 30)
        days >= 7 -> formatPlural(R.plurals.general_week, days / 7)
        else -> formatPlural(R.plurals.general_days, days)
      }
    }

    @JvmStatic
    fun formatLength(length: Int): String {
      // Negative lengths show the custom label instead of a count, and positive ones show the
      // grouped count followed by the message word, so 5000 gives 5,000 and then that word.
      return when {
        length == ZERO_LENGTH -> getStringWithArgs(R.string.none)
        length < ZERO_LENGTH -> getStringWithArgs(R.string.setting_data_custom)
        else -> formatMessageCount(length)
      }
    }

    @JvmStatic
    fun formatLengthShort(length: Int): String {
      return when {
        length == ZERO_LENGTH -> getStringWithArgs(R.string.none)
        length < ZERO_LENGTH -> getStringWithArgs(R.string.setting_data_custom)
        else -> formatCompactCount(length)
      }
    }

    @JvmStatic
    fun formatNumber(number: Int): CharSequence {
      return NUMBER_FORMAT.format(BigDecimal(number))
    }

    @JvmStatic
    fun formatOverview(length: Int, days: Int): String {
      // With no day count only the length part is shown, and with no length only the duration, so
      // the combined overview string is used only when both are set.
      if (days == ZERO_DAYS) {
        return if (length == ZERO_LENGTH) getStringWithArgs(R.string.none) else formatLength(length)
      }
      if (length == ZERO_LENGTH) {
        return formatDuration(days).toString()
      }

      var durationValue = days
      // Unlike formatDuration there is no week unit here, and months need more than 30 days: 180
      // gives 6 with the month unit, while 20 stays 20 with the day unit.
      val durationUnitRes = when {
        days >= 365 -> {
          durationValue = days / 365
          R.string.year_y
        }
        days > 30 -> {
          durationValue = days / 30
          R.string.months_m
        }
        else -> R.string.days_d
      }

      return getStringWithArgs(
        R.string.nt_chat_length_overview,
        formatNumber(length),
        durationValue,
        getStringWithArgs(durationUnitRes)
      )
    }

    @JvmStatic
    fun formatConversationLimit(conversation: Conversation?): String {
      // The conversation's skipCount is passed as the length and its topicCount as the days; a
      // null conversation shows the none string.
      return conversation?.let { formatOverview(it.skipCount, it.topicCount) }
        ?: getStringWithArgs(R.string.none)
    }

    @JvmStatic
    fun formatDialogLimit(limit: DialogMessageLimit?): String {
      return limit?.let { formatOverview(it.length, it.days) }
        ?: getStringWithArgs(R.string.none)
    }

    private fun formatPlural(@PluralsRes pluralsRes: Int, quantity: Int): CharSequence {
      val context = MyApplication.getInstance4()
      // The months plural gets the quantity as a number argument, while the other plurals get it
      // as a string.
      return if (pluralsRes == R.plurals.setting_months) {
        context.getPluralStringWithArgs(pluralsRes, quantity, quantity)
      } else {
        context.getPluralStringWithArgs(pluralsRes, quantity, quantity.toString())
      }
    }

    private fun formatMessageCount(length: Int): String {
      return String.format(
        "%s %s",
        formatNumber(length),
        getStringWithArgs(R.string.search_message)
      )
    }

    private fun formatCompactCount(length: Int): String {
      // Thousands are truncated, not rounded: 1999 gives 1k and 999 stays 999.
      if (length < 1000) {
        return length.toString()
      }
      return String.format("%dk", length / 1000)
    }

    /**
     * Preset lengths, largest first; any other nonzero initial length counts as custom.
     */
    private val LENGTH_LEVELS = listOf(
      1000000,
      100000,
      5000,
      1000,
      100
    )

    private val DAY_LEVELS = listOf(
      365,
      180,
      30,
      7,
      1
    )

    private val LENGTH_RANGE = 10..1000000

    /**
     * Groups digits in threes with the default locale's symbols, so 1000000 gives 1,000,000 in an
     * English locale.
     */
    private val NUMBER_FORMAT = DecimalFormat(",###,###")
  }
}
