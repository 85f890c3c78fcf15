/*
 * Shows the encryption key agreement for a chat with one contact, so the two users can compare it.
 * loadKey fetches the agreement bytes for the contact from SignalManager behind a loading dialog,
 * and on success showKey renders them as four emoji, an encoded string, and a QR code built from a
 * QRCode protobuf. The values set there (key, code, aliceUid, bobUid, qrBitmap) are then used by
 * the share and scan buttons. Sharing writes the QR image to a JPEG file and sends it with the key
 * text in groups of four. Scanning passes the same values to ValidateScanActivity.
 */
package com.im.contact.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.dorlalor.im.R;
import com.google.protobuf.ByteString;
import com.im.chat.signal.SignalException;
import com.im.chat.signal.SignalManager;
import com.im.common.activity.BaseUI;
import com.im.common.media.file.FilePathUtils;
import com.im.common.qrcode.QrCodeUtil;
import com.im.common.qrcode.ValidateScanActivity;
import com.im.common.util.ShareUtils;
import com.im.common.view.BoldTextView;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.contact.utils.ContactUtils;
import com.im.contact.utils.CryptoUtils;
import com.im.contact.view.CustomTextView;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;

import im.QRCode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class EncryptionKeyActivity extends BaseUI {
    BoldTextView titleText;
    EmojiAppCompatTextView subtitleText;
    ImageView qrImage;
    EmojiAppCompatTextView emojiText;
    CustomTextView keyText;

    private String key;
    private String contactName;
    private long  contactId;
    private String code;
    private Bitmap qrBitmap;
    private long aliceUid;
    private long bobUid;

    private void initViews(){
        titleText = findViewById(R.id.tv_title);
        subtitleText = findViewById(com.im.R.id.tv_sub_title);
        qrImage = findViewById(com.im.R.id.iv_qrcode);
        emojiText = findViewById(R.id.tv_emoji);
        keyText = findViewById(com.im.R.id.tv_key);
        findViewById(R.id.iv_back).setOnClickListener(this::onClick);
        findViewById(com.im.R.id.fl_share).setOnClickListener(this::onClick);
        findViewById(com.im.R.id.btn_scan).setOnClickListener(this::onClick);
    }

    /** Shows the emoji and text form of the key and its QR code. */
    private void showKey(byte[] data){
        String[] log = CryptoUtils.toEmojis(data);
        // The emoji line is set only when CryptoUtils.toEmojis returns exactly four entries; any
        // other count leaves that view as it was.
        if (log.length == 4){
            String emoji = log[0] + " " + log[1] + " " + log[2] + " " + log[3];
            this.emojiText.setText(emoji);
        }
        key = CryptoUtils.encodeToString(data);
        keyText.setText(key);

        aliceUid = CurrentUser.getUserId();
        bobUid = contactId;
        // Orders the pair so the smaller id is always alice, whichever of the two users opens the
        // screen: with self 7 and contact 3, aliceUid is 3 and bobUid is 7.
        if (aliceUid > bobUid){
            aliceUid = contactId;
            bobUid = CurrentUser.getUserId();
        }
        QRCode.SecurityCode security = QRCode.SecurityCode.newBuilder()
                .setAliceUid((int) aliceUid)
                .setBobUid((int) bobUid)
                .setAgreement(ByteString.copyFrom(data))
                .build();
        QRCode qr = QRCode.newBuilder()
                .setSecurityCode(security)
                .build();
        code = CryptoUtils.encodeToString(qr.toByteArray());

        // A fixed prefix is put before the encoded protobuf, and that whole string is both drawn
        // as a 260-pixel QR code and kept in code for the scan screen.
        code = "E04A" + code;
        qrBitmap = QrCodeUtil.createQrCodeWithLogo(code, 260, null, 0);
        qrImage.setImageBitmap(qrBitmap);
    }

    private void loadKey(){
        contactName = getIntent().getStringExtra("data");
        contactId = getIntent().getLongExtra("contact_id", 0);
        if (!TextUtils.isEmpty(contactName)) {
            subtitleText.setText(String.format(getString(com.im.R.string.key_validate_users), contactName));
        }
        // The loading dialog is dismissed on success, on error and on a thrown exception, so every
        // path closes it.
        PopTipUtils.showDefaultLoadingDialog();
        try {
            SignalManager.getInstance(CurrentUser.getUserId()).fetchDeviceKeyBundle((int) contactId, new SignalManager.BytesCallback(){
                @Override
                public void onSuccess(byte[] result) {
                    if(ContactUtils.isActivityGone(EncryptionKeyActivity.this)) {
                        return;
                    }
                    PopTipUtils.dismissLoadingDialogAsync();
                    showKey(result);
                }

                @Override
                public void onError(SignalException e) {
                    if(ContactUtils.isActivityGone(EncryptionKeyActivity.this)) {
                        return;
                    }
                    PopTipUtils.dismissLoadingDialogAsync();
                    // Error code 11 is shown as a network error; every other error, including a
                    // null exception, shows the generic validation-failed toast.
                    if (e!=null && e.errorCode == 11){
                        PopTipUtils.showShortToast(ApplicationUtil.getResString(com.im.R.string.contact_request_net_error));
                    } else {
                        PopTipUtils.showShortToast(ApplicationUtil.getResString(com.im.R.string.key_validate_failed));
                    }
                }
            });
        }
        catch (Exception e) {
            LogUtils.logException(e);
            PopTipUtils.dismissLoadingDialogAsync();
            PopTipUtils.showShortToast(ApplicationUtil.getResString(com.im.R.string.key_validate_failed));
        }
    }

    public static void start(Context context, String contactName, long contactId){
        // Opening this screen for the user's own id does nothing.
        if (contactId == CurrentUser.getUserId()){
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, EncryptionKeyActivity.class);
        intent.putExtra("data", contactName);
        intent.putExtra("contact_id", contactId);
        context.startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The status bar colour is set to opaque white before the base context is attached.
        setStatusBarColor(0xffffffff);
        super.attachBaseContext(newBase);
    }

    public void onClick(View view){
        if (view.getId() == R.id.iv_back){
            finish();
        } else if (view.getId() == com.im.R.id.fl_share){
            // Until a key has loaded, key is null and sharing does nothing.
            if (key == null) {
                return;
            }
            //保存二维码
            List<String> imgPaths = null;
            try {
                // Any earlier image is deleted and replaced. If writing fails, imgPaths stays null
                // and only the text is shared.
                File imageFile = new File(FilePathUtils.getOrCreateTypeDir(3, CurrentUser.getUserId()), "securedImage.jpg");
                if (imageFile.exists()) {
                    imageFile.delete();
                }
                try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                    qrBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
                imgPaths = new ArrayList<>();
                imgPaths.add(imageFile.getAbsolutePath());
            } catch (Exception e){
                LogUtils.logException(e);
            }
            // Starts with a line break, then groups the key in fours: four spaces after every
            // fourth char and a new line after every sixteenth. A 32-char key becomes two lines,
            // each made of four groups.
            StringBuilder sb = new StringBuilder("\n");
            for (int i = 0; i < key.length(); i ++){
                sb.append(key.charAt(i));
                if (i == 0){
                    continue;
                }
                if ((i + 1) % 16 == 0){
                    sb.append("\n");
                } else if ((i + 1) % 4 == 0){
                    sb.append("    ");
                }
            }
            ShareUtils.shareMultipleFiles(this, imgPaths, String.format(getResources()
                            .getString(com.im.R.string.encrypt_key_certification),
                    MyApplication.getInstance4().getAppName(), sb), "*/*");
        } else if (view.getId() == com.im.R.id.btn_scan){
            // If the key has not loaded yet, key and code are passed as null and both uids as 0.
            ValidateScanActivity.start(view.getContext(), contactName, key, code, aliceUid, bobUid);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.im.R.layout.layout_encryption_key);
        initViews();
        loadKey();
    }
}
