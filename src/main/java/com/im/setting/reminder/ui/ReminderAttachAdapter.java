/*
 * Shows a swipe-to-delete list of attachments, each a ChatContentItem. Its message type,
 * thumbnail, upload task and local paths decide the icon, the size and name text, and which
 * download, progress, uploading and play controls are visible. Each row built by
 * onCreateViewHolder is a SwipeLayout wrapping the inflated file layout and a red delete button,
 * and all rows share one SwipeManager. Taps on delete, cancel-upload and some opens are reported
 * by bound position to AttachActionListener. Finished files are opened and music is played here,
 * using one MediaPlayer whose row is recorded in playPos and whose play or pause icon follows each
 * item's pending flag.
 */
package com.im.setting.reminder.ui;

import android.Manifest;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseActivity;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.message.ImMessageUtils;
import com.im.common.audio.focus.AudioFocusHandler;
import com.im.common.audio.focus.AudioFocusManager;
import com.im.common.audio.focus.FocusRequest;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;
import com.im.common.widget.SwipeLayout;
import com.im.common.widget.SwipeManager;
import com.im.common.widget.imageview.RectangleImageView;
import com.im.main.CurrentUser;
import com.im.model.message.ImContentData;
import com.im.permission.AndroidMPermissionHelper;
import com.im.setting.manager.SettingManager;

import chat.ChatContentItem;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ReminderAttachAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String TAG = ReminderAttachAdapter.class.getSimpleName();

    private Context context;

    /**
     * The owner's list is kept by reference, not copied. Changes the owner makes show up in
     * getItemCount and in every click handler, which index it with the holder's bound position.
     */
    private List<ChatContentItem> dataList;

    /**
     * One instance is given to every row's SwipeLayout, so closeCurrent() in the delete handler
     * can collapse whichever row is open.
     */
    private SwipeManager swipeManager = new SwipeManager();

    /**
     * Read once when the adapter is built. It is used for the theme-colour lookups and for
     * starting downloads.
     */
    private final long userId = CurrentUser.getUserId();

    private AttachActionListener listener;

    /**
     * A single player serves the whole list and is null when nothing is loaded. A paused player
     * keeps its position, so playMusicInner resumes it instead of loading the file again.
     */
    private MediaPlayer mediaPlayer;

    /**
     * 记录当前播放的音乐的位置
     */
    private int playPos = -1;

    public ReminderAttachAdapter(@NonNull Context context, @NonNull List<ChatContentItem> dataList, @NonNull AttachActionListener listener) {
        this.context = context;
        this.dataList = dataList;
        this.listener = listener;
    }

    /**
     * Builds the swipe shell used by every row: a white SwipeLayout holding only the delete
     * button. The button is tagged "btnDel" so BaseViewHolder2 can find it without an id. Callers
     * insert the row content at index 0 so it comes before the button.
     */
    private ViewGroup createSwipeContainer(ViewGroup parent) {
        Resources resources = parent.getContext().getResources();
        SwipeLayout swipeLayout = new SwipeLayout(parent.getContext());
        swipeLayout.setBackgroundColor(resources.getColor(R.color.white));
        swipeLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button delButton = new Button(parent.getContext());
        delButton.setBackgroundResource(R.drawable.group_list_red_btn);
        delButton.setPadding(resources.getDimensionPixelSize(R.dimen.dp_12), 0, resources.getDimensionPixelSize(R.dimen.dp_12), 0);
        delButton.setText(R.string.delete);
        // getDimensionPixelSize has already turned the sp dimension into pixels. The size is
        // therefore passed as COMPLEX_UNIT_PX so it is not scaled a second time.
        delButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp_16));
        delButton.setTextColor(resources.getColor(R.color.white));
        delButton.setGravity(Gravity.CENTER);
        delButton.setAllCaps(false);
        delButton.setTag("btnDel");
        swipeLayout.addView(delButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return swipeLayout;
    }

    /**
     * 获取一个圆形化的 Drawable
     *
     * @param bitmap 图片
     * @return 圆形化的 Drawable
     */
    private BitmapDrawable toCircleDrawable(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The output is a square whose side is the shorter side of the input. Example: a 300x200
        // bitmap gives a 200x200 target and a circle centred at (100,100) with radius 100. The
        // shader is not scaled, so the circle shows the top-left 200x200 area of the source.
        int min = Math.min(w, h);
        Bitmap targetBitmap = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        //绘制颜色，相当于背景颜色
        paint.setColor(Color.WHITE);
        // The square is filled white before the circle is drawn, so the corners outside the circle
        // stay white instead of transparent.
        canvas.drawRect(0, 0, min, min, paint);
        BitmapShader shader = new BitmapShader(bitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        canvas.drawCircle(min / 2, min / 2, min / 2, paint);
        return new BitmapDrawable(context.getResources(), targetBitmap);
    }

    /**
     * Builds an image row in code: a 40dp image with 6dp rounded corners tagged "image", plus a
     * label, wrapped in the swipe shell. ImageViewHolder finds the image by that tag.
     */
    private View createItemView(ViewGroup parent) {
        Resources resources = parent.getContext().getResources();
        int padding = resources.getDimensionPixelSize(R.dimen.dp_16);
        LinearLayout rootLayout = new LinearLayout(parent.getContext());
        rootLayout.setPadding(padding, padding, padding, padding);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.setGravity(Gravity.CENTER_VERTICAL);
        rootLayout.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RectangleImageView imageView = new RectangleImageView(parent.getContext());
        imageView.setRadius(resources.getDimensionPixelSize(R.dimen.dp_6));
        imageView.setLayoutParams(new LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.dp_40), resources.getDimensionPixelSize(R.dimen.dp_40)));
        imageView.setTag("image");
        rootLayout.addView(imageView);
        TextView textView = new TextView(parent.getContext());
        textView.setText(R.string.str_image);
        ViewGroup.MarginLayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = resources.getDimensionPixelSize(R.dimen.dp_8);
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(resources.getColor(R.color.title_font_main));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp_16));
        rootLayout.addView(textView);
        ViewGroup vg = (ViewGroup) createSwipeContainer(parent);
        // Index 0 puts the content ahead of the delete button that createSwipeContainer already
        // added.
        vg.addView(rootLayout, 0);
        return vg;
    }


    /**
     * 暂停音乐
     *
     * @return 是否成功暂停
     */
    private boolean pauseMusicInner() {
        // Pauses only when the player is actually playing, and keeps the player and its position
        // so a later playMusicInner resumes from there. It returns false with no UI change when
        // playPos is out of range or nothing is playing.
        if (playPos < 0 || playPos >= dataList.size()) {
            LogUtils.error(TAG, "playMusicInner: playPos == -1 || playPos >= list.size(), playPos: " + playPos);
            return false;
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // Clearing pending and redrawing the row switches its button back to the play icon.
            dataList.get(playPos).setPending(false);
            notifyItemChanged(playPos);
            return true;
        }
        return false;
    }

    /**
     * 播放音乐
     *
     * @param filePath 音乐的路径
     * @return 是否能播放
     */
    private boolean playMusic(String filePath) {
        // Checks the row and the file first, then asks for audio focus. Only when focus is granted
        // does it mark the row pending, redraw it and start playback. The focus handler outlives
        // this call: a focus loss pauses through pauseMusicInner, and any other change resumes the
        // same file through playMusicInner.
        if (playPos < 0 || playPos >= dataList.size()) {
            LogUtils.error(TAG, "playMusic: playPos == -1 || playPos >= list.size(), playPos: " + playPos);
            return false;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            LogUtils.error(TAG, "playMusic: !file.exists(), filePath: " + filePath);
            return false;
        }
        boolean b = AudioFocusManager.requestFocus(new FocusRequest(10), new AudioFocusHandler() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                if (AudioFocusManager.isFocusLoss(focusChange)) {
                    pauseMusicInner();
                } else {
                    playMusicInner(filePath);
                }
            }
        });
        if (b) {
            dataList.get(playPos).setPending(true);
            notifyItemChanged(playPos);
            playMusicInner(filePath);
        }
        return b;
    }

    /**
     * 内部直接操作播放，不经过焦点事件回调
     *
     * @param filePath 音乐的路径
     */
    private void playMusicInner(String filePath) {
        // Returns early while already playing, so a focus-gain callback during playback does
        // nothing. A null player, or one at position 0 or less, is replaced by a new one prepared
        // from filePath. Otherwise the paused player is simply started again at the point where it
        // stopped.
        if (playPos < 0 || playPos >= dataList.size()) {
            LogUtils.error(TAG, "playMusicInner: playPos == -1 || playPos >= list.size(), playPos: " + playPos);
            return;
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            return;
        }
        try {
            if (mediaPlayer == null || mediaPlayer.getCurrentPosition() <= 0) {
                // The old player is released before a new one is created, so at most one player
                // holds decoder resources.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(filePath);
                // prepare() is synchronous: it blocks the calling thread until the file is ready
                // and throws IOException when the source cannot be read.
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // On completion the player is freed, so the next tap loads the file from
                        // the start. The pending flag is cleared on whatever row playPos names at
                        // that moment.
                        mediaPlayer.release();
                        mediaPlayer = null;
                        if (playPos < 0 || playPos >= dataList.size()) {
                            LogUtils.error(TAG, "playMusicInner: onCompletion playPos == -1 || playPos >= list.size(), playPos: " + playPos);
                            return;
                        }
                        dataList.get(playPos).setPending(false);
                        notifyItemChanged(playPos);
                    }
                });
            }
            mediaPlayer.start();
        } catch (IOException e) {
            LogUtils.error(TAG, "playMusicInner: setDataSource exception " + e.getMessage());
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            dataList.get(playPos).setPending(false);
            notifyItemChanged(playPos);
        }
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the message type to a code: "image" 1, "audio" 2, "video" 3, "music" 4, and any
        // other type 0. onCreateViewHolder builds the same FileViewHolder whatever the code is.
        String type = dataList.get(position).getMessageBean().getType();
        switch (type) {
            case "image":
                return 1;
            case "audio":
                return 2;
            case "video":
                return 3;
            case "music":
                return 4;
            default:
                return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders are recycled, so each branch below sets every property it touches, so that no
        // size, radius, background or visibility is carried over from an earlier item.
        ChatContentItem attachData = dataList.get(position);
        ImContentData.DataBean.MessagesBean messagesBean = dataList.get(position).getMessageBean();
        BaseViewHolder2 finalHolder2 = (BaseViewHolder2) holder;
        // Click handlers read this field when tapped, so it must be refreshed on every bind.
        finalHolder2.position = position;
        FileViewHolder finalHolder = (FileViewHolder) holder;
        // The play control starts hidden here and is shown again only for "music" items, in upload
        // state 2 without a fileId or in state 3.
        finalHolder.playContainer.setVisibility(View.GONE);
        // The pending flag picks the pause icon while the row's music is playing and the play icon
        // otherwise.
        finalHolder.playButton.setBackgroundResource(attachData.isPending() ? R.drawable.video_pause_icon : R.drawable.video_play_icon);
        if (messagesBean.getType().equals("music") || messagesBean.getType().equals("audio") || messagesBean.getType().equals("video")) {
            ChatImageUtils.formatMediaTime(messagesBean.getDuration(), false);
            // For music, audio and video, a non-empty thumbnail byte array wins and is drawn full
            // size with 6dp corners over a transparent container.
            if (messagesBean.getThumb_nail() != null && messagesBean.getThumb_nail().length > 0) {
                finalHolder.iconContainer.setBackgroundColor(Color.TRANSPARENT);
                ViewGroup.LayoutParams layoutParams = finalHolder.icon.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                finalHolder.icon.setLayoutParams(layoutParams);
                finalHolder.icon.setRadius(context.getResources().getDimensionPixelSize(R.dimen.dp_6));
                // decodeByteArray returns null for bytes it cannot decode. setImageBitmap(null)
                // then leaves the icon empty.
                Bitmap bit = BitmapFactory.decodeByteArray(messagesBean.getThumb_nail(), 0, messagesBean.getThumb_nail().length);
                finalHolder.icon.setImageBitmap(bit);
            } else {
                // 上传完成或尚无 fileId 时，用本地文件的 path 生成圆形封面
                if (messagesBean.getType().equals("music") &&
                        attachData.getUploadTask() != null &&
                        (attachData.getUploadTask().getState() == 3 || TextUtils.isEmpty(messagesBean.getFileId())) &&
                        attachData.getContentHandler() != null &&
                        !TextUtils.isEmpty(attachData.getContentHandler().coverPic)) {
                    // A cover is used only when all of these hold: the item is music, it has an
                    // upload task in state 3 or no fileId yet, and coverPic is a non-empty path.
                    // decodeFile returns null for a missing or unreadable file, in which case the
                    // container background is cleared.
                    Bitmap cover = BitmapFactory.decodeFile(attachData.getContentHandler().coverPic);
                    finalHolder.iconContainer.setBackground(cover != null ? toCircleDrawable(cover) : null);
                    finalHolder.icon.setImageDrawable(null);
                } else { // 否则显示默认音频图标
                    // Fallback for media without a picture: a theme-coloured oval behind an 18dp
                    // default audio icon with no corner rounding.
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setShape(GradientDrawable.OVAL);
                    drawable.setColor(SettingManager.getInstance(userId).getThemeColor());
                    finalHolder.iconContainer.setBackground(drawable);
                    finalHolder.icon.setImageResource(R.drawable.common_audio_default);
                    ViewGroup.LayoutParams layoutParams = finalHolder.icon.getLayoutParams();
                    layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.dp_18);
                    layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.dp_18);
                    finalHolder.icon.setLayoutParams(layoutParams);
                    finalHolder.icon.setRadius(0);
                }
            }
        } else {
            // Non-media files get a transparent container. Their icon is picked from the file
            // name's extension, with an empty string passed as the default extension.
            finalHolder.iconContainer.setBackgroundColor(Color.TRANSPARENT);
            String extensionName = ImMessageUtils.getFileExtension(messagesBean.getFileName(), "");
            // Only extensions that FileOpenUtil accepts as image or video try to show a real
            // picture. Every other extension goes straight to the file-type icon.
            if (FileOpenUtil.isSupportedType(extensionName, FileOpenUtil.CHECK_SP_TYPE.CHECK_SP_IMAGE) ||
                    FileOpenUtil.isSupportedType(extensionName, FileOpenUtil.CHECK_SP_TYPE.CHECK_SP_VIDEO)) {
                boolean useDefaultIcon = true;
                if (messagesBean.getThumb_nail() != null && messagesBean.getThumb_nail().length > 0) {
                    useDefaultIcon = false;
                    finalHolder.icon.setImageBitmap(BitmapFactory.decodeByteArray(messagesBean.getThumb_nail(), 0, messagesBean.getThumb_nail().length));
                } else {
                    // Without a thumbnail, the downloaded copy recorded for the fileId is decoded.
                    // This happens only if that record has a save path and the file exists and is
                    // readable.
                    DownloadTask fileRecord = FileTranslateHelper.findCurrentUserFileRecord(messagesBean.getFileId());
                    if (fileRecord != null && !TextUtils.isEmpty(fileRecord.getSavePath())) {
                        File file = new File(fileRecord.getSavePath());
                        if (file.exists() && file.canRead()) {
                            Bitmap bit;
                            if ((bit = BitmapFactory.decodeFile(fileRecord.getSavePath())) != null) {
                                finalHolder.icon.setImageBitmap(bit);
                                useDefaultIcon = false;
                            }
                        }
                    }
                }
                // The file-type icon is used if neither the thumbnail nor the saved file produced
                // a bitmap.
                if (useDefaultIcon) {
                    finalHolder.icon.setImageResource(UiMode.getFileIcon(extensionName));
                }
            } else {
                finalHolder.icon.setImageResource(UiMode.getFileIcon(extensionName));
            }
            // The icon is reset to full size with 6dp corners. A recycled holder may still carry
            // the 18dp size and zero radius from the default audio icon branch.
            ViewGroup.LayoutParams layoutParams = finalHolder.icon.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            finalHolder.icon.setLayoutParams(layoutParams);
            finalHolder.icon.setRadius(context.getResources().getDimensionPixelSize(R.dimen.dp_6));
        }
        finalHolder.lengthText.setText(AppFileUtils.formatSizeWithUnit(messagesBean.getSize()));
        finalHolder.nameText.setText(messagesBean.getFileName());
        // Items with no upload task show the download icon and the divider, like states 0, 1 and 4
        // below.
        if (attachData.getUploadTask() == null) {
            finalHolder.progressBar.setVisibility(View.GONE);
            finalHolder.uploadingContainer.setVisibility(View.GONE);
            finalHolder.progressText.setVisibility(View.GONE);
            finalHolder.downloadIcon.setVisibility(View.VISIBLE);
            finalHolder.lineView.setVisibility(View.VISIBLE);
        } else {
            // Each state sets the visibility of the status views it uses. The default branch
            // changes nothing, so in other states those views keep whatever the holder last
            // showed.
            switch (attachData.getUploadTask().getState()) {
                case 0:
                case 1:
                case 4:
                    finalHolder.progressBar.setVisibility(View.GONE);
                    finalHolder.uploadingContainer.setVisibility(View.GONE);
                    finalHolder.progressText.setVisibility(View.GONE);
                    finalHolder.downloadIcon.setVisibility(View.VISIBLE);
                    finalHolder.lineView.setVisibility(View.VISIBLE);
                    break;
                // In state 2, the download icon and divider are hidden. With a fileId, a themed
                // progress bar and percent text are shown. Without one, the uploading container is
                // shown, whose tap reports onCancelUpload, plus the play control for music.
                case 2:
                    finalHolder.downloadIcon.setVisibility(View.GONE);
                    finalHolder.lineView.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(messagesBean.getFileId())) {
                        finalHolder.progressBar.setVisibility(View.VISIBLE);
                        finalHolder.progressText.setVisibility(View.VISIBLE);
                        finalHolder.progressBar.setProgressTintList(ColorStateList.valueOf(SettingManager.getInstance(userId).getThemeColor()));
                        // getSpeed() is scaled by 100 and truncated. Example: 0.375 gives 37, so
                        // the bar is set to 37 and the text reads "37%".
                        int percent = (int) (100 * attachData.getUploadTask().getSpeed());
                        finalHolder.progressBar.setProgress(percent);
                        finalHolder.progressText.setText(percent + "%");
                    } else {
                        if (messagesBean.getType().equals("music")) {
                            finalHolder.playContainer.setVisibility(View.VISIBLE);
                        }
                        finalHolder.uploadingContainer.setVisibility(View.VISIBLE);
                    }
                    break;
                // State 3 hides every status view. Only music rows get the play control back.
                case 3:
                    if (messagesBean.getType().equals("music")) {
                        finalHolder.playContainer.setVisibility(View.VISIBLE);
                    }
                    finalHolder.progressBar.setVisibility(View.GONE);
                    finalHolder.uploadingContainer.setVisibility(View.GONE);
                    finalHolder.progressText.setVisibility(View.GONE);
                    finalHolder.downloadIcon.setVisibility(View.GONE);
                    finalHolder.lineView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each view type gets the same structure: the inflated file layout placed at index 0 of
        // the swipe shell, ahead of the delete button.
        ViewGroup vg = (ViewGroup) createSwipeContainer(parent);
        // attachToRoot is false because the view is added to the swipe shell by hand on the next
        // line, not to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_reminder_attach_file, parent, false);
        vg.addView(view, 0);
        return new FileViewHolder(vg);
    }

    /**
     * Stops and frees the shared player. The owner can call it when the list goes away, and the
     * play button calls it when switching rows so that the next play builds a new player.
     */
    public void release(){
        if (mediaPlayer != null) {
            try {
                // stop() can throw in some player states. The exception is caught so that
                // release() below still runs.
                mediaPlayer.stop();
            } catch (Exception e) {
                LogUtils.error(TAG, "release: " + e.getMessage());
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    class BaseViewHolder2 extends RecyclerView.ViewHolder {

        /**
         * Stays -1 until onBindViewHolder sets it. Every click handler in this holder and its
         * subclasses uses it.
         */
        int position = -1;

        public BaseViewHolder2(@NonNull View itemView) {
            super(itemView);
            ((SwipeLayout) itemView).setSwipeManager(swipeManager);
            itemView.findViewWithTag("btnDel").setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    // The open row is collapsed before the deletion is reported, and the bound
                    // position is passed on.
                    swipeManager.closeCurrent();
                    listener.onDelete(position);
                }
            });
        }
    }

    class ImageViewHolder extends BaseViewHolder2 {

        private ImageView imageView;

        private FileDownloadListener fileListener;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looked up by the "image" tag that createItemView sets.
            this.imageView = (ImageView) itemView.findViewWithTag("image");
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatContentItem attachData = dataList.get(position);
                    ImContentData.DataBean.MessagesBean messagesBean = attachData.getMessageBean();
                    DownloadTask fileRecord = FileTranslateHelper.findCurrentUserFileRecord(messagesBean.getFileId());
                    // A download is started only when no file record exists and this holder has
                    // not yet started one. The listener field doubles as the marker that one is
                    // running. The browser is opened either way.
                    if (fileRecord == null && fileListener == null) {
                        fileListener = new FileDownloadListener() {
                            @Override
                            public void onProgress(DownloadTask fileRecord, long totalSize, long downloadSize, long speed) {

                            }

                            @Override
                            public void onFail(DownloadTask fileRecord, int reason, String error) {

                            }

                            @Override
                            public void onSuccess(DownloadTask fileRecord) {

                            }
                        };
                        FileTranslateHelper.startDownload(userId, null, messagesBean.getFileId(), fileListener);
                    }
                    VideoImageBean videoImageBean = new VideoImageBean();
                    // With a record, the browser shows the saved file. Without one, it gets the
                    // thumbnail as a placeholder, plus the fileId and key to load the image
                    // itself.
                    if (fileRecord != null) {
                        videoImageBean.setFileType(VideoImageBean.TYPE_IMAGE);
                        videoImageBean.setFilePath(fileRecord.getSavePath());
                        videoImageBean.setSourceType(2);
                    } else {
                        videoImageBean.setFileType(VideoImageBean.TYPE_IMAGE);
                        videoImageBean.setSourceType(2);
                        videoImageBean.setPlaceHolderPic(messagesBean.getThumb_nail());
                        videoImageBean.setUserPhotoBean(new VideoImageBean.PhotoUserInfo(-1L, messagesBean.getFileId(), messagesBean.getAesKey()));
                    }
                    // Opens the browser on a one-item list at index 0, with this image view as the
                    // source view.
                    ImageBrowseActivity.startBrowse(context, Arrays.asList(videoImageBean), 0, imageView, null, v1 -> imageView);
                }
            });
        }
    }


    class FileViewHolder extends BaseViewHolder2 {


        private View iconContainer;

        private RectangleImageView icon;

        private View lineView;

        private ImageView downloadIcon;

        private TextView lengthText;

        private TextView nameText;

        private TextView progressText;

        private ProgressBar progressBar;

        /**
         * Tapping this container reports onCancelUpload for the bound position.
         */
        private ViewGroup uploadingContainer;

        /**
         * onBindViewHolder swaps its background between the play and pause icons.
         */
        private View playButton;

        private ViewGroup playContainer;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            this.iconContainer = itemView.findViewById(R.id.vg_icon);
            this.lineView = itemView.findViewById(R.id.view_line);
            this.playButton = itemView.findViewById(R.id.iv_play);
            this.playContainer = (ViewGroup) itemView.findViewById(R.id.vg_play);
            this.icon = (RectangleImageView) itemView.findViewById(R.id.iv_icon);
            this.downloadIcon = (ImageView) itemView.findViewById(R.id.iv_download);
            this.nameText = (TextView) itemView.findViewById(com.zenlenix.R.id.tv_name);
            this.lengthText = (TextView) itemView.findViewById(R.id.tv_length);
            this.progressText = (TextView) itemView.findViewById(R.id.tv_progress);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.pb);
            this.uploadingContainer = (ViewGroup) itemView.findViewById(R.id.vg_uploading);

            // The translucent oval behind the play control does not depend on the item, so it is
            // set once per holder rather than on every bind.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(context.getResources().getColor(R.color.color_10_transparent));
            this.playContainer.setBackground(drawable);

            itemView.findViewById(R.id.vg_content).setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    ChatContentItem attachData = dataList.get(position);
                    ImContentData.DataBean.MessagesBean messagesBean = dataList.get(position).getMessageBean();
                    // Items without an upload task cannot be opened from here. The tap is only
                    // logged.
                    if (attachData.getUploadTask() == null) {
                        LogUtils.error(TAG, "fileholder onNoDoubleClick: error attachData.getFileInfo() == null");
                        return;
                    }
                    // With a fileId, state 3 opens the task's saved file, and any other state is
                    // handed to onItemClick. Without a fileId, the item's local file path is
                    // opened.
                    if (!TextUtils.isEmpty(messagesBean.getFileId())) {
                        if (attachData.getUploadTask().getState() == 3) {
                            FileOpenUtil.openFile(attachData.getUploadTask().getSavePath(), messagesBean.getFileName());
                        } else {
                            listener.onItemClick(position);
                        }
                    } else {
                        FileOpenUtil.openFile(attachData.getFilePath(), messagesBean.getFileName());
                    }
                }
            });

            this.uploadingContainer.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    listener.onCancelUpload(position);
                }
            });

            this.playButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    ChatContentItem attachData = dataList.get(position);
                    ImContentData.DataBean.MessagesBean messagesBean = dataList.get(position).getMessageBean();
                    if (attachData.getUploadTask() == null) {
                        LogUtils.error(TAG, "viewPlay onNoDoubleClick: error attachData.getFileInfo() == null");
                        PopTipUtils.showShortToastRes(R.string.common_data_error);
                        return;
                    }
                    // Items with a fileId may play only in state 3. Items without one play from
                    // their local file in any state.
                    if (!TextUtils.isEmpty(messagesBean.getFileId()) && attachData.getUploadTask().getState() != 3) {
                        LogUtils.error(TAG, "viewPlay onNoDoubleClick: !TextUtils.isEmpty(messagesBean.getFileId()) && attachData.getFileInfo().getFileStatus() != SimpleFileInfo.STATUS_SUCCESS" +
                                ", status: " + attachData.getUploadTask().getState());
                        PopTipUtils.showShortToastRes(R.string.common_data_error);
                        return;
                    }
                    // The task's save path is preferred, with the item's own file path as the
                    // fallback. If both are empty, a data-error toast is shown.
                    String filePath = attachData.getUploadTask().getSavePath();
                    if (TextUtils.isEmpty(filePath)) {
                        filePath = attachData.getFilePath();
                    }
                    if (TextUtils.isEmpty(filePath)) {
                        LogUtils.error(TAG, "onNoDoubleClick: TextUtils.isEmpty(filePath)");
                        PopTipUtils.showShortToastRes(R.string.common_data_error);
                        return;
                    }
                    // A non-pending row starts playback. A pending row, which is the one currently
                    // playing, is paused.
                    if (!attachData.isPending()) {
                        // 暂停其他正在播放的音乐
                        pauseMusicInner();
                        // Switching to a different row frees the old player, so playMusicInner
                        // loads the new file. Tapping the same row again keeps the paused player
                        // so it resumes.
                        if (getOuter().playPos != position) {
                            release();
                        }
                        // playPos must be set before the permission request, because playMusic and
                        // every later playback step read it.
                        getOuter().playPos = position;
                        String path = filePath;

                        // Playback starts only in onGranted. If permission is denied, nothing
                        // plays, but playPos already points at this row.
                        AndroidMPermissionHelper.requestPermissions(ApplicationUtil.getContext(),
                                new AndroidMPermissionHelper.PermissionCallback() {
                                    @Override
                                    public void onGranted(boolean isGoSetting) {
                                        playMusic(path);
                                    }

                                    @Override
                                    public void onDenied() {
                                    }
                                },
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE);
                    } else {
                        // Tapping a playing row pauses it, keeping the position for a later
                        // resume.
                        pauseMusicInner();
                    }
                }
            });
        }

        final ReminderAttachAdapter getOuter() {
            return ReminderAttachAdapter.this;
        }
    }

    /**
     * Every callback receives the position of the holder as last bound. Changing dataList and
     * notifying the adapter is left to the implementer.
     */
    public interface AttachActionListener {

        /**
         * 点击条目打开文件
         *
         * @param pos 位置
         */
        void onItemClick(int pos);

        /**
         * 取消上传
         *
         * @param pos 位置
         */
        void onCancelUpload(int pos);

        /**
         * 删除
         *
         * @param pos 位置
         */
        void onDelete(int pos);
    }

}
