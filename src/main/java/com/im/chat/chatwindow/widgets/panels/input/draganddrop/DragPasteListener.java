/*
 * Turns a view into a drop target that accepts dragged clip data, highlights the view during the
 * drag and hands parsed content to a DropCallback. onDrag swaps the view's background across drag
 * phases, saving the original at start and restoring it at the end. On drop it asks for drag
 * permissions, then parses the clip with ClipboardHelper.
 */
package com.im.chat.chatwindow.widgets.panels.input.draganddrop;

import android.app.Activity;
import android.content.ClipData;
import android.graphics.drawable.Drawable;
import android.view.DragEvent;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.view.DragAndDropPermissionsCompat;

import com.im.R;
import com.im.chat.chatwindow.widgets.panels.input.ClipboardHelper;

public class DragPasteListener implements View.OnDragListener {
    private static final int DRAG_TAG_HOVER = 0x99BBBBBB;
    private static final int DRAG_TAG_ACTIVE = 0xAA999999;

    private DropCallback callback;
    protected Activity activity;

    public interface DropCallback{
        void onDrop(ClipboardHelper.ClipResult result);
    }

    private Drawable savedBackground;

    /**
     * True when any item carries a URI; null clip data counts as having none.
     */
    private static boolean hasUris(ClipData clipData){
        if(clipData == null)
            return false;
        for(int i = 0; i < clipData.getItemCount(); i++){
            if(clipData.getItemAt(i).getUri() != null)
                return true;
        }
        return false;
    }

    public DragPasteListener(Activity activity,DropCallback callback){
        this.callback = callback;
        this.activity = activity;
    }

    private boolean handleDrop(View v, DragEvent event){
        ClipData clipData = event.getClipData();

        // Grants access to content URIs carried by the drag. A null result means no permission,
        // and a drop carrying URIs is rejected.
        DragAndDropPermissionsCompat dndPermissions = ActivityCompat.requestDragAndDropPermissions(activity, event);

        // Drops that carry no URIs, such as plain text, still go ahead without the permission
        // object.
        if(dndPermissions == null && hasUris(clipData))
            return false;

        // A null parse result rejects the drop and the callback is not called; the returned flag
        // becomes the drop result reported to the drag source.
        ClipboardHelper.ClipResult clipResult = ClipboardHelper.parseClipData(clipData);
        if(clipResult != null) {
            this.callback.onDrop(clipResult);
            return true;
        }else
            return false;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        switch (event.getAction()){
            // Returning true registers interest in the rest of this drag; the current background
            // is kept so ACTION_DRAG_ENDED can put it back.
            case DragEvent.ACTION_DRAG_STARTED:
                this.savedBackground = v.getBackground();
                v.setBackgroundResource(R.drawable.bg_dragpaste_edit_active);
                return true;
            case DragEvent.ACTION_DRAG_ENTERED:
                v.setBackgroundResource(R.drawable.bg_dragpaste_edit_hover);
                return true;
            case DragEvent.ACTION_DRAG_LOCATION:
                return true;
            // Leaving the view falls back to the active look rather than the saved one, because
            // the drag is still in progress.
            case DragEvent.ACTION_DRAG_EXITED:
                v.setBackgroundResource(R.drawable.bg_dragpaste_edit_active);
                return true;
            case DragEvent.ACTION_DROP:
                return handleDrop(v, event);
            // Runs whether or not a drop happened, so the original background is restored in every
            // case.
            case DragEvent.ACTION_DRAG_ENDED:
                v.setBackground(this.savedBackground);
                return true;
            default:
                return false;
        }
    }
}
