/*
 * Shows a tappable flash selector whose choices come from the delegate's supported modes, and
 * applies the chosen mode through the same delegate. setViewByFlag rebuilds it from the shared
 * flags. It removes the child views and switches the flash off, then fills the shared items list
 * with either flash modes or torch modes, which the adapter reads. Tapping the shown icon moves
 * flashIndex or torchIndex to the next item, wrapping to the start, then applies that mode and
 * scrolls to it.
 */
package com.im.chat.chatwindow.widgets.panels.input.camera;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.helper.input.ShortDelayInputHelper;

import java.util.ArrayList;
import java.util.List;

public class FlashView extends FrameLayout {
    public interface FlashDelegate {
        boolean setFlashMode(String mode, boolean frontCamera);
        List<String> getFlashModes();
    }
    private FlashDelegate delegate;
    private CameraView.ViewStateFlags flagHelper;
    /**
     * Filled by both setup methods and read by the adapter; once a build finishes with entries,
     * index 0 holds the off mode.
     */
    private List<FlashItem> items = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * These indexes survive rebuilds, so the last chosen flash or torch mode is reapplied while it
     * is still in range. The click handler keeps each one within 0..items.size()-1.
     */
    private int flashIndex = 0;
    private int torchIndex = 0;

    public FlashView(Context context) {
        super(context);
    }

    public FlashView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FlashView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Pairs a Camera.Parameters flash mode string with the icon shown for it.
     */
    public class FlashItem {
        private String mode;
        private Drawable icon;

        private FlashItem(String mode, Drawable icon) {
            this.mode = mode;
            this.icon = icon;
        }
    }

    /**
     * Builds [off, auto, on] from whichever of auto and on the delegate lists, keeping that order;
     * with neither, or with no modes at all, items stays empty and no selector is added. Example:
     * if only on is listed, the list is [off, on]; a saved flashIndex of 2 is then out of range
     * and falls back to 0, so the flash starts off.
     */
    private void setupFlashModes() {
        if (delegate == null) {
            return;
        }
        items.clear();
        List<String> modes = delegate.getFlashModes();
        if (modes == null || modes.isEmpty()) {
            return;
        }
        if (modes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
            items.add(new FlashItem(Camera.Parameters.FLASH_MODE_AUTO,
                    ContextCompat.getDrawable(getContext(), R.drawable.cameraview_flash_auto)));
        }
        if (modes.contains(Camera.Parameters.FLASH_MODE_ON)) {
            items.add(new FlashItem(Camera.Parameters.FLASH_MODE_ON,
                    ContextCompat.getDrawable(getContext(), R.drawable.cameraview_flash_on)));
        }
        if (items.isEmpty()) {
            return;
        }
        items.add(0, new FlashItem(Camera.Parameters.FLASH_MODE_OFF,
                ContextCompat.getDrawable(getContext(), R.drawable.cameraview_flash_off)));

        // A new RecyclerView is made on each build, after setViewByFlag has removed the previous
        // one. The user cannot scroll it vertically, so only scrollToPosition moves it.
        recyclerView = new RecyclerView(getContext());
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.setAdapter(new FlashAdapter());
        addView(recyclerView);
        if (flashIndex >= items.size()) {
            flashIndex = 0;
        }
        recyclerView.scrollToPosition(flashIndex);
        // Reapplying the remembered mode keeps the camera's flash setting matched to the icon in
        // view.
        delegate.setFlashMode(items.get(flashIndex).mode, false);
    }

    /**
     * Same build for torch: the list is [off, torch] when the delegate lists torch, and stays
     * empty otherwise.
     */
    private void setupTorchModes() {
        if (delegate == null) {
            return;
        }
        items.clear();
        List<String> modes = delegate.getFlashModes();
        if (modes == null || modes.isEmpty()) {
            return;
        }
        if (modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            items.add(new FlashItem(Camera.Parameters.FLASH_MODE_TORCH,
                    ContextCompat.getDrawable(getContext(), R.drawable.cameraview_flash_on)));
        }
        if (items.isEmpty()) {
            return;
        }
        items.add(0, new FlashItem(Camera.Parameters.FLASH_MODE_OFF,
                ContextCompat.getDrawable(getContext(), R.drawable.cameraview_flash_off)));

        recyclerView = new RecyclerView(getContext());
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.setAdapter(new FlashAdapter());
        addView(recyclerView);
        recyclerView.scrollToPosition(torchIndex);
        delegate.setFlashMode(items.get(torchIndex).mode, false);
    }

    private void setFlashOff(boolean tempForce) {
        if (delegate == null) {
            return;
        }
        delegate.setFlashMode(Camera.Parameters.FLASH_MODE_OFF, tempForce);
    }

    public void setDelegate(FlashDelegate delegate) {
        this.delegate = delegate;
    }

    public void setFlagHelper(CameraView.ViewStateFlags flagHelper) {
        this.flagHelper = flagHelper;
    }

    /**
     * Flag 512 always clears the selector and turns the flash off with a false second argument. It
     * then rebuilds only when 16 is also set: flash modes under 64, otherwise torch modes under
     * 128. Flag 32768 clears the selector, turns the flash off with true and builds nothing. With
     * neither flag, the current selector is kept.
     */
    public void setViewByFlag(Object... args) {
        if (flagHelper.hadNoPreviousFlags()) return;
        if (flagHelper.hasFlag(512)) {
            removeAllViews();
            setFlashOff(false);
            if (flagHelper.hasFlag(16)) {
                if (flagHelper.hasFlag(64)) {
                    setupFlashModes();
                } else if (flagHelper.hasFlag(128)) {
                    setupTorchModes();
                }
            }
        } else if (flagHelper.hasFlag(32768)) {
            removeAllViews();
            setFlashOff(true);
        }
    }

    private class FlashAdapter extends RecyclerView.Adapter<FlashAdapter.FlashViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull FlashAdapter.FlashViewHolder holder, int position) {
            Drawable item = items.get(position).icon;
            holder.imageView.setImageDrawable(item);
            // The flags at tap time decide which index moves: 64 cycles flashIndex, otherwise 128
            // cycles torchIndex, and with neither the tap does nothing. Example: with [off, auto,
            // on], taps go from 0 to 1 to 2 and back to 0.
            holder.imageView.setOnClickListener(new ShortDelayInputHelper() {
                @Override
                public void onThrottledClick(View v) {
                    if (flagHelper.hasFlag(64)) {
                        flashIndex += 1;
                        if (flashIndex >= items.size()) {
                            flashIndex = 0;
                        }
                        if (delegate != null) {
                            delegate.setFlashMode(items.get(flashIndex).mode, false);
                        }
                        recyclerView.scrollToPosition(flashIndex);
                    } else if (flagHelper.hasFlag(128)) {
                        torchIndex += 1;
                        if (torchIndex >= items.size()) {
                            torchIndex = 0;
                        }
                        if (delegate != null) {
                            delegate.setFlashMode(items.get(torchIndex).mode, false);
                        }
                        recyclerView.scrollToPosition(torchIndex);
                    }
                }
            });
        }

        @NonNull
        @Override
        public FlashAdapter.FlashViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            return new FlashViewHolder(imageView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class FlashViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;

            public FlashViewHolder(ImageView imageView) {
                super(imageView);
                this.imageView = imageView;
            }
        }
    }
}
