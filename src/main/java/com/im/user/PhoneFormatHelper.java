/*
 * Formats phone numbers by country. A lazily created singleton loads the country list on a
 * background thread, looks up the pattern for the requested country, and passes it to one shared
 * PhoneNumberFormatter that inserts the spaces. The country code and pattern are cached, so the
 * lookup runs again only when the country changes or formatReady is false. getFormatOffset reads
 * the result of the most recent format call, so it belongs after formatPhone or formatAndCode.
 */
package com.im.user;

import android.text.TextUtils;

import com.zenlenix.utils.LogUtils;
import com.im.common.media.file.FileUtil;
import com.im.common.string.StringUtils2;

import java.util.List;

public class PhoneFormatHelper {

    private boolean formatReady;
    /**
     * The loader thread writes this field and callers read it, so it is volatile to make the
     * assignment visible to them. It stays null until that thread finishes.
     */
    private volatile List<AccountInfo> mCountryFormatEntities;
    private String mCountryCode;
    private PhoneNumberFormatter phoneFormatter;

    /**
     * Returns the fourth value of the entity whose first value equals the country number for
     * mCountryCode, or null. An unloaded or empty list sets formatReady to false, so the next
     * format call retries the lookup. A loaded list with no match still sets it to true, so that
     * country is not searched again.
     */
    private String findCountryFormat() {
        if (mCountryFormatEntities != null && !mCountryFormatEntities.isEmpty()) {
            formatReady = true;
            for (AccountInfo entity : mCountryFormatEntities) {
                String countryNo = entity.getFirstValue();
                if (TextUtils.equals(countryNo, StringUtils2.getCountryNumber(mCountryCode))) {
                    return entity.getFourthValue();
                }
            }
        } else {
            formatReady = false;
            LogUtils.error(PhoneNumberFormatter.TAG, "PhoneFormatHelper getFormat error,mCountryFormatEntities is null");
        }

        return null;
    }

    /**
     * INSTANCE is built on the first getInstance call, and JVM class initialization runs that
     * creation only once.
     */
    private static final class SingletonHolder {
        private static final PhoneFormatHelper INSTANCE = new PhoneFormatHelper();
    }

    public static PhoneFormatHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }


    private void loadFormatFile() {
        if (mCountryFormatEntities != null && !mCountryFormatEntities.isEmpty()) {
            return;
        }
        LogUtils.debug(PhoneNumberFormatter.TAG, "start readFormatFile");
        Thread mThread = new Thread() {
            @Override
            public void run() {
                super.run();
                mCountryFormatEntities = FileUtil.loadCountries();
            }
        };
        mThread.start();
    }

    private PhoneFormatHelper() {
        LogUtils.debug(PhoneNumberFormatter.TAG, "PhoneFormatHelper constructor call");
        loadFormatFile();
        phoneFormatter = new PhoneNumberFormatter();
    }

    public void release() {

    }

    public int getFormatOffset(String origin, int currentPosition) {
        return phoneFormatter.countSpaceOffset(origin, currentPosition);
    }

    public String formatPhone(String countryCode, String phone) {
        if (!TextUtils.equals(mCountryCode, countryCode) || !formatReady) {
            mCountryCode = countryCode;
            phoneFormatter.calculateFormatIndex(findCountryFormat());
        }
        // removeIfSame is true here, so "" comes back when no pattern is set or the text equals
        // the last result. Example: a call made while the list is still loading gets a null
        // pattern, an empty index list and "", and a later call sees formatReady false and looks
        // up again.
        return phoneFormatter.formatPhone(phone, true);
    }

    public String formatAndCode(String countryCode, String phone) {
        LogUtils.debug(PhoneNumberFormatter.TAG, "start formatAndCode countryCode = " + countryCode + " phone = " + phone);
        if (!TextUtils.equals(mCountryCode, countryCode) || !formatReady) {
            mCountryCode = countryCode;
            phoneFormatter.calculateFormatIndex(findCountryFormat());
        }
        // removeIfSame is false here, so the phone comes back unchanged instead of "" when it
        // cannot or need not be reformatted. The normalized code and a space are always put in
        // front.
        String result = StringUtils2.normalizeCountryCode(countryCode) + " " + phoneFormatter.formatPhone(phone, false);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return phone;
    }
}
