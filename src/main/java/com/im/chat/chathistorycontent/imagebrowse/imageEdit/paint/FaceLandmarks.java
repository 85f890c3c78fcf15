/*
 * Maps face-detector landmarks from bitmap pixels into display coordinates and derives a face
 * frame from them. The eyes give the center, eye distance, roll angle, face radius and a point
 * above the eyes. The mouth corners give a mouth center and a point below it. Everything is
 * computed once in the constructor, and the getters only read the stored results, so fields whose
 * landmarks were not found stay null or zero.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.DisplaySize;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.FloatPoint;

public class FaceLandmarks {
    private FloatPoint center;

    private float rollAngle;
    private float eyeDistance;
    private float faceRadius;

    private FloatPoint topPoint;
    private FloatPoint bottomPoint;
    private FloatPoint mouthCenter;

    /**
     * isSwap swaps the bitmap's width and height during scaling, for images shown rotated by a
     * quarter turn. Landmarks of other types are ignored, and a later landmark of the same type
     * overwrites an earlier one.
     */
    public FaceLandmarks(Face face, Bitmap bmp, DisplaySize displaySize, boolean isSwap) {
        FloatPoint L_eye = null;
        FloatPoint R_eye = null;
        FloatPoint M_left = null;
        FloatPoint M_right = null;
        for (Landmark landmark : face.getLandmarks()) {
            PointF point = landmark.getPosition();
            switch (landmark.getType()) {
                case Landmark.LEFT_EYE:
                    L_eye = normalizePoint(point, bmp, displaySize, isSwap);
                    break;
                case Landmark.RIGHT_EYE:
                    R_eye = normalizePoint(point, bmp, displaySize, isSwap);
                    break;
                case Landmark.LEFT_MOUTH:
                    M_left = normalizePoint(point, bmp, displaySize, isSwap);
                    break;
                case Landmark.RIGHT_MOUTH:
                    M_right = normalizePoint(point, bmp, displaySize, isSwap);
                    break;
            }
        }
        // Both eyes are needed. Without them, center and topPoint stay null and rollAngle and
        // eyeDistance stay 0.
        if (L_eye != null && R_eye != null) {
            center = new FloatPoint(L_eye.x * 0.5f + R_eye.x * 0.5f, L_eye.y * 0.5f + R_eye.y * 0.5f);
            float eyeOffsetX = R_eye.x - L_eye.x;
            float eyeOffsetY = R_eye.y - L_eye.y;
            eyeDistance = (float) Math.hypot(eyeOffsetX, eyeOffsetY);
            // Adding π shifts atan2's (-π, π] range to (0°, 360°]. For example, with R_eye 40 px
            // to the right of L_eye, dx=40 and dy=0, so atan2 gives 0 and the roll is 180°. With
            // R_eye 40 px to the left, the roll is 360°.
            rollAngle = (float) Math.toDegrees(Math.atan2(eyeOffsetY, eyeOffsetX) + Math.PI);
            faceRadius = 2.35f * eyeDistance;
            float topDistance = 0.8f * eyeDistance;
            // Rotating the roll by -90° points perpendicular to the eye line. With a roll of 360°
            // this is 270°, giving cos 0 and sin -1, so topPoint is 0.8·eyeDistance above the
            // center (screen y grows downward).
            float pointAngle = (float) Math.toRadians(rollAngle - 90);
            topPoint = new FloatPoint(center.x + topDistance * (float) Math.cos(pointAngle), center.y + topDistance * (float) Math.sin(pointAngle));
        }
        if (M_left != null && M_right != null) {
            mouthCenter = new FloatPoint(M_left.x * 0.5f + M_right.x * 0.5f, M_left.y * 0.5f + M_right.y * 0.5f);
            // This uses +90°, the opposite side from topPoint, so the point lands below the mouth.
            // If the eyes were missing, rollAngle and eyeDistance are 0 and bottomPoint equals
            // mouthCenter.
            float pointAngle = (float) Math.toRadians(rollAngle + 90);
            float bottomDistance = 0.7f * eyeDistance;
            bottomPoint = new FloatPoint(mouthCenter.x + bottomDistance * (float) Math.cos(pointAngle), mouthCenter.y + bottomDistance * (float) Math.sin(pointAngle));
        }
    }

    /**
     * Scales linearly from bitmap size to display size. For example, a 1000×500 bitmap shown at
     * 500×250 maps (200,100) to (100,50).
     */
    private FloatPoint normalizePoint(PointF point, Bitmap bmp, DisplaySize displaySize, boolean isSwap) {
        float bw = isSwap ? bmp.getHeight() : bmp.getWidth();
        float bh = isSwap ? bmp.getWidth() : bmp.getHeight();

        float cw = displaySize.width;
        float ch = displaySize.height;

        return new FloatPoint(cw * point.x / bw, ch * point.y / bh);
    }

    public float getRollAngle() {
        return rollAngle;
    }

    //位置 0:top, 1:center; 2:mouth-center; 3:bottom
    public FloatPoint getPoint(int position) {
        switch (position) {
            case 0:
                return topPoint;
            case 1:
                return center;
            case 2:
                return mouthCenter;
            case 3:
                return bottomPoint;
        }
        return null;
    }

    /**
     * Position 1 (the center) gets the eye distance, and every other position gets the face
     * radius, which is 2.35 times the eye distance.
     */
    public float getSize(int position) {
        if (position == 1) {
            return eyeDistance;
        }

        return faceRadius;
    }

    /**
     * This is true only when both eyes were detected, which is also the case in which topPoint and
     * the angle-based sizes are valid.
     */
    public boolean hasCenter() {
        return center != null;
    }
}
