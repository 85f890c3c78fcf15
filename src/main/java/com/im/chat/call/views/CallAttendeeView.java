/*
 * Concrete call tile that inflates its layout into the base view, binds each view field the base
 * class uses, and initializes the video renderer right away. A black corner mask is laid over the
 * surface container so video appears with 16dp rounded corners. When the avatar loads, it also
 * tries a full-size image from the avatar's file path and shows it instead of the small head. If
 * there is no such image or it cannot be decoded, it falls back to the small head.
 */
package com.im.chat.call.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.im.R;
import com.im.chat.call.utils.CallEglUtils;
import com.im.common.string.StringUtils2;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class CallAttendeeView extends AbsCallView {
    private ViewGroup surfaceContainer;
    private ImageView fullHeadView;

    public CallAttendeeView(Context context) {
        super(context);
    }

    public CallAttendeeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallAttendeeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // Runs inside the superclass constructor, so the fields set here must not get initializers
        // that would overwrite them afterward.
        super.initView();
        headEnabled = false;
        LayoutInflater.from(getContext()).inflate(R.layout.layout_call_attendee, this);
        surfaceContainer = findViewById(R.id.surface_renderer_container);
        videoRenderer = findViewById(R.id.view_renderer);
        // Initializing the renderer and setting connected here makes showVideo and refreshRenderer
        // skip initRenderer.
        videoRenderer.init(CallEglUtils.getEglBaseContext(), null);
        connected = true;
        nameView = findViewById(com.zenlenix.R.id.tv_name);
        audioLevelView = findViewById(R.id.view_audio_level);
        typingAnimView = findViewById(R.id.view_type_anim);
        typingAnimView.setRepeatCount(-1);
        loadTipView = findViewById(R.id.tv_load_tip);
        maskView = findViewById(R.id.view_mask);
        headView = findViewById(R.id.iv_head);
        fullHeadView = findViewById(R.id.full_head);

        // 添加四角遮罩视图
        CornerMaskView maskView = new CornerMaskView(getContext());
        // Added at the last index so it draws over the renderer. The local name shadows the
        // inherited maskView field, which stays bound to the layout's status mask.
        surfaceContainer.addView(maskView, surfaceContainer.getChildCount(),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }


    // 创建一个四角圆角的 View
    private static class CornerMaskView extends View {
        private final Path outerPath = new Path();
        private final Path innerPath = new Path();
        private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public CornerMaskView(Context context) {
            super(context);
            maskPaint.setColor(0xff000000);  // 遮罩颜色为黑色
            setWillNotDraw(false);          // 确保 View 会被绘制
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // 重置路径
            outerPath.reset();
            innerPath.reset();

            // 外部区域（整个视图）
            outerPath.addRect(0, 0,
                    getMeasuredWidth(), getMeasuredHeight(),
                    Path.Direction.CW);

            // 内部区域（圆角矩形）
            innerPath.addRoundRect(0, 0,
                    getMeasuredWidth(), getMeasuredHeight(),
                    BaseAndroidUtilities.dp(16), BaseAndroidUtilities.dp(16),
                    Path.Direction.CW);

            // 外部区域 - 内部圆角 = 四角圆角效果
            outerPath.op(innerPath, Path.Op.DIFFERENCE);
            // DIFFERENCE leaves only the four corner regions between the full rectangle and the
            // 16dp rounded rectangle. The paths are rebuilt on every draw from the measured size,
            // so they follow any resize.
            outerPath.close();

            // 绘制遮罩
            canvas.drawPath(outerPath, maskPaint);
        }
    }

    @Override
    protected void tryLoadHead2() {
        super.tryLoadHead2();
        // 顺便加载显示全身头像
        try {
            // Reads the file path of the avatar the head view currently holds, after the load
            // started just above.
            String path = headView.getCurrentHeadResourcePath();
            // With no full-body image, the container goes transparent and the small head is shown.
            if (StringUtils2.isEmpty(path)) {
                surfaceContainer.setBackgroundColor(Color.TRANSPARENT);
                headView.setVisibility(VISIBLE);
                fullHeadView.setVisibility(GONE);
                return;
            }

            // Decodes the file at full size on the calling thread; a null result means the file is
            // missing or cannot be decoded.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                headView.setVisibility(VISIBLE);
                fullHeadView.setVisibility(GONE);
                return;
            }
            headView.setVisibility(GONE);
            fullHeadView.setVisibility(VISIBLE);
            fullHeadView.setImageBitmap(bitmap);
        } catch (Exception e) {
            headView.setVisibility(VISIBLE);
            fullHeadView.setVisibility(GONE);
        }

    }
}
