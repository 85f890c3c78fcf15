/*
 * Subclass of the WebRTC SurfaceViewRenderer whose init and onLayout overrides pass every argument
 * straight to the parent, so it renders exactly as the library class does.
 */
package com.im.chat.call.views;

import android.content.Context;
import android.util.AttributeSet;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

public class CallSurfaceViewRenderer extends SurfaceViewRenderer {

    public CallSurfaceViewRenderer(Context context) {
        super(context);
    }

    @Override
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        super.init(sharedContext, rendererEvents, configAttributes, drawer);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public CallSurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
