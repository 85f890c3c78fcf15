/*
 * Stores the saved blurred image's path on the editor as blurFilePath, then reports that path and
 * blurredBitmap to the waiting FaceBlurCallback; save failures are passed straight through.
 */
package com.im.chat.chatwindow.widgets.panels.input;

class BlurPathCallback implements ImageEditViewForCapture.ImagePathCallback {
    final FaceDetectCallback faceCallback;

    BlurPathCallback(FaceDetectCallback callback) {
        this.faceCallback = callback;
    }

    @Override
    public void onPathSaved(String saveFilePath) {
       faceCallback.owner.blurFilePath = saveFilePath;
        faceCallback.callback.onBlurred(faceCallback.owner.blurFilePath, faceCallback.owner.blurredBitmap);
    }

    @Override
    public void onFailed(Exception e) {
        faceCallback.callback.onFailed(e);
    }
}
