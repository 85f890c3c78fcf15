package com.im.chat.chathistorycontent.imagebrowse.ocr.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Shows the text recognized in an image in an OcrResultView at the bottom of the screen. The
 * dialog closes once the panel has been hidden.
 */
public class OcrResultDialog extends Dialog {

    private final OcrResultView resultView;
    private String imagePath;
    private String resultText;

    public OcrResultDialog(Context context) {
        super(context);
        resultView = new OcrResultView(context);
        setContentView(resultView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        resultView.setListener(new OcrResultView.HeightListener() {
            @Override
            public void onHeightChanged(int height) {
            }

            @Override
            public void onHidden() {
                dismiss();
            }
        });
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** The image the text came from and the recognized text, shown on show(). */
    public void setResult(String imagePath, String resultText) {
        this.imagePath = imagePath;
        this.resultText = resultText;
    }

    @Override
    public void show() {
        super.show();
        resultView.showResult(resultText);
    }
}
