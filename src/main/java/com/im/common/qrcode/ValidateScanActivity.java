/*
 * Checks an encryption key with a contact: the screen shows a QR code drawn from the passed-in
 * content and scans the other device's code with a ZBarView. Each scan result is uppercased and
 * judged in order. A security code for the same two user ids with a different key shows failure,
 * an exact match with the stored content shows success, and anything else shows a dismissable
 * invalid banner while scanning continues. Success and failure both stop the camera and replace
 * the scanner with a result panel. onCreate must bind views before readIntent, which fills the QR
 * image and subtitle.
 */
package com.im.common.qrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenlenix.utils.LogUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.common.activity.BaseUI;
import com.im.common.qrcode.core.QRCodeView;
import com.im.common.qrcode.zbar.ZBarView;
import com.im.common.util.ShareUtils;
import com.im.common.view.BoldTextView;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.contact.utils.CryptoUtils;
import com.im.permission.AndroidMPermissionHelper;
import com.im.setting.appearance.AppearanceHelper;

import im.QRCode;

public class ValidateScanActivity extends BaseUI implements QRCodeView.ScanDelegate {
    private FrameLayout topFrame, resultFrame, shareFrame;
    private static final String TARGET_USERNAME_EXTRA_KEY = "EXTRA_TARGET_USERNAME";
    private static final String TARGET_KEY_EXTRA_KEY = "EXTRA_TARGET_KEY";
    private static final String QRCODE_EXTRA_KEY = "EXTRA_QRCODE";
    private static final String ALICE_UID_EXTRA_KEY = "aliceUid";
    private static final String BOB_UID_EXTRA_KEY = "bobUid";


    /**
     * Filled from the intent in readIntent. start refuses to launch unless the username, key and
     * content are non-empty and both uids are non-zero.
     */
    private String targetKey = null;
    private String targetUsername = null;
    private String qrcodeContent = null;

    private EmojiAppCompatTextView tipsText, invalidText;
    private BoldTextView resultText;
    private ImageView backImage, resultImage, qrcodeImage, cancelImage;
    private TextView titleText, subTitle;
    private LinearLayout invalidLayout, tipsLayout, container;
    private ZBarView scanView;
    private final String TAG = ValidateScanActivity.class.getSimpleName();
    private long aliceUid, bobUid;

    /**
     * With an empty or null arg the resource string is used as is; otherwise it is treated as a
     * format string and filled with arg.
     */
    private String getTipText(int id, String arg) {
        return TextUtils.isEmpty(arg) ? getString(id) : String.format(getString(id), arg);
    }

    private void performHaptic() {
        // Only API 27 and above get the long-press haptic; older devices get none.
        if (Build.VERSION.SDK_INT >= 27) {
            getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        if(intent != null) {
            targetUsername = intent.getStringExtra(TARGET_USERNAME_EXTRA_KEY);
            targetKey = intent.getStringExtra(TARGET_KEY_EXTRA_KEY);
            qrcodeContent = intent.getStringExtra(QRCODE_EXTRA_KEY);
            // Missing uids default to 0, a value start never passes.
            aliceUid = intent.getLongExtra(ALICE_UID_EXTRA_KEY, 0L);
            bobUid = intent.getLongExtra(BOB_UID_EXTRA_KEY, 0L);
        }
        // The code bitmap is sized by dp_154. If createQrCode returns null, the image view keeps
        // whatever the layout set.
        int size = (int)getResources().getDimension(R.dimen.dp_154);
        Bitmap bitmap = QrCodeUtil.createQrCode(qrcodeContent, size);
        if(bitmap != null){
            qrcodeImage.setImageBitmap(bitmap);
        }

        // Without a username the subtitle keeps its layout text.
        if(!TextUtils.isEmpty(targetUsername)) {
            String text = getTipText(R.string.key_validate_users, targetUsername);
            subTitle.setText(text);
        }
    }

    private void bindViews() {
        scanView = (ZBarView) findViewById(R.id.zbarview);
        scanView.setDelegate(this);

        qrcodeImage = (ImageView) findViewById(R.id.iv_qrcode);
        topFrame = (FrameLayout) findViewById(R.id.fl_top);
        resultFrame = (FrameLayout) findViewById(R.id.fl_result);
        resultImage = (ImageView) findViewById(R.id.iv_result);
        invalidLayout = (LinearLayout)findViewById(R.id.ll_invalid);
        invalidText = (EmojiAppCompatTextView) findViewById(R.id.tv_invalid);
        cancelImage = (ImageView) findViewById(R.id.iv_cancel);
        tipsLayout = (LinearLayout) findViewById(R.id.ll_tips);
        resultText = (BoldTextView) findViewById(R.id.btv_result);
        tipsText = (EmojiAppCompatTextView) findViewById(R.id.tv_tips);
        backImage = (ImageView) findViewById(com.dorlalor.im.R.id.iv_back);
        titleText = (TextView) findViewById(com.dorlalor.im.R.id.tv_title);
        subTitle = (TextView)findViewById(R.id.tv_sub_title);
        shareFrame = (FrameLayout)findViewById(R.id.fl_share);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValidateScanActivity.this.finish();
            }
        });

        shareFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares targetKey, not the QR content.
                ShareUtils.shareContent(ValidateScanActivity.this, false, targetKey);
            }
        });

        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the invalid banner only; the scanner keeps running.
                invalidLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected boolean allowSwipe(){
        return false;
    }

    // True when the scanned code is a security code for the same two users but with a different key
    private boolean checkSecurityCode(String text) {
        // The text needs the four-character prefix E04A; the remainder is decoded by
        // CryptoUtils.decode and parsed as a QRCode message.
        if (TextUtils.isEmpty(text)) return false;
        if (text.length() < 4) return false;
        if (!"E04A".equals(text.substring(0, 4))) return false;

        String p = text.substring(4);
        try {
            QRCode.SecurityCode sc =
                    QRCode.parseFrom(CryptoUtils.decode(p)).getSecurityCode();
            // The uids must match in the same order, so a code with alice and bob swapped returns
            // false. With equal uids, agreement bytes that encode to anything other than targetKey
            // return true, and an identical key returns false.
            if (sc.getAliceUid() == aliceUid && sc.getBobUid() == bobUid) {
                String pk = CryptoUtils.encode(sc.getAgreement().toByteArray());
                if (!targetKey.equals(pk)) {
                    return true;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // A payload that fails to parse is logged and treated as not being a mismatching
            // security code.
            LogUtils.logException(e);
        }
        return false;
    }

    private boolean isMatchingContent(String code)
    {
        if(TextUtils.isEmpty(code)) return false;
        // The scan arrives uppercased, so this matches only if qrcodeContent equals that
        // uppercased text exactly.
        return qrcodeContent.equals(code);
    }

    public static void start(final Context context, final String targetUsername,
                             final String targetKey, final String qrcode,
                             final long aliceUid, final long bobUid) {
        // Any missing argument makes start return silently, and nothing is shown to the user.
        if (context == null || TextUtils.isEmpty(targetUsername)
                || TextUtils.isEmpty(targetKey) || aliceUid == 0
                || bobUid == 0 || TextUtils.isEmpty(qrcode)) {
            return;
        }

        // The activity opens only after camera permission is granted; denial does nothing.
        AndroidMPermissionHelper.requestPermissions(context, new AndroidMPermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(boolean force) {
                Intent intent = new Intent(context, ValidateScanActivity.class);
                intent.putExtra(TARGET_USERNAME_EXTRA_KEY, targetUsername);
                intent.putExtra(TARGET_KEY_EXTRA_KEY, targetKey);
                intent.putExtra(QRCODE_EXTRA_KEY, qrcode);
                intent.putExtra(ALICE_UID_EXTRA_KEY, aliceUid);
                intent.putExtra(BOB_UID_EXTRA_KEY, bobUid);
                context.startActivity(intent);
            }

            @Override
            public void onDenied() {

            }
        }, "android.permission.CAMERA");
    }

    private void showInvalid() {
        // The camera keeps running, so a later scan can still lead to success or failure.
        invalidLayout.setVisibility(View.VISIBLE);
        invalidText.setText(getTipText(R.string.key_validate_error_tips, targetUsername));
    }

    private void showFailure() {
        topFrame.setBackgroundColor(ContextCompat.getColor(this, R.color.back_gray_normal));
        scanView.setVisibility(View.GONE);
        // Hiding and stopping the scanner ends this attempt; the panel then shows the failed icon,
        // the title and a tip naming the target user.
        scanView.stopCamera();
        resultFrame.setVisibility(View.VISIBLE);
        resultImage.setImageResource(R.drawable.key_validate_fail);
        tipsLayout.setVisibility(View.VISIBLE);
        resultText.setText(getTipText(R.string.key_validate_failed, null));
        tipsText.setText(getTipText(R.string.key_validate_failed_tips, targetUsername));
    }

    private void showSuccess() {
        topFrame.setBackgroundColor(ContextCompat.getColor(this, R.color.back_gray_normal));
        scanView.setVisibility(View.GONE);
        scanView.stopCamera();
        resultFrame.setVisibility(View.VISIBLE);
        resultImage.setImageResource(R.drawable.key_validate_suc);
        tipsLayout.setVisibility(View.VISIBLE);
        resultText.setText(getTipText(R.string.key_validate_success, null));
        tipsText.setText(getTipText(R.string.key_validate_success_tips, null));
        // Haptic feedback marks success only; failure has none.
        performHaptic();
    }

    /**
     * Vibrates for 200 ms. Any exception, such as one from a missing vibrator service, is
     * swallowed.
     */
    private void vibrate2() {
        try {
            Vibrator vibrator = (Vibrator)
                    getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200L);
        } catch (Exception e) {}
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        LogUtils.debug(TAG," scan result:" + result);
        // Empty results are ignored. The security-code check runs before the content match, so a
        // key mismatch is reported even if the content would otherwise match.
        if (!TextUtils.isEmpty(result)) {
            String content = result.toUpperCase();
            if(checkSecurityCode(content)){
                showFailure();
            } else {
                if(isMatchingContent(content)){
                    showSuccess();
                } else {
                    showInvalid();
                }
            }
        }
    }

    @Override
    public void onBrightnessChanged(boolean isDark) {
    }

    @Override
    public void onScanCameraError() {

    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.validate_scan_layout);
        container = (LinearLayout)findViewById(com.dorlalor.im.R.id.fl_container);
        bindViews();
        // readIntent must follow bindViews, since it writes into qrcodeImage and subTitle.
        readIntent();
        AppearanceHelper.applyFontScale(findViewById(R.id.include_encryption_key_title), 1.0f);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the activity goes away, stopSpot runs before destroy.
        scanView.stopSpot();
        scanView.destroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera runs only between onStart and onStop, so it starts again each time the screen
        // becomes visible.
        scanView.startCamera();
        scanView.startSpot();
    }

    @Override
    protected void onStop() {
        super.onStop();
        scanView.stopCamera();
    }
}
