/*
 * Builds a collapsible panel of label/value rows describing a media file, then expands or
 * collapses it by animating its own height. show() fills the rows once, through populateDetails(),
 * which picks image, video/audio or fallback handling from the format string. The image path reads
 * EXIF data, the video/audio path reads retriever metadata, and both write into the shared
 * detailItems array that createRow() turns into rows. populateDetails() also sets expandedHeight
 * from the row count, and that value is the target of the show() and hide() animations.
 */
package com.im.common.media.file.browser;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TimeUtils;
import com.im.R;
import com.im.common.location.LocationUtils;
import com.im.main.MyApplication;

import app.util.ScreenUtil;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The expand and collapse animations cast this view's layout params to LinearLayout.LayoutParams,
 * so an instance must be placed inside a LinearLayout.
 */
public class FileDetailExpandView extends FrameLayout {
    private Context context;
    //展开视图的自身控件
    private FileDetailExpandView selfView;
    /**
     * Each constructor passes its context to bindContext(), so the row-building code always has a
     * context to create views with.
     */
    public FileDetailExpandView(@NonNull Context context) {
        super(context);
        bindContext(context);
    }

    public FileDetailExpandView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        bindContext(context);
    }

    public FileDetailExpandView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindContext(context);
    }

    //详情项
    public class DetailItem {
        /**
         * A row definition: label is fixed when the array is built, and value stays null until a
         * metadata reader or the detail fallback fills it.
         */
        public DetailItem(String label, String value) {
            this.label = label;
            this.value = value;
        }

        public String label;
        public String value;

    }

    /**
     * Positions into detailItems, so each index must match the order of the array entries below
     * (resolution first, has-audio last at 18).
     */
    private final int indexImageResolution = 0;
    private final int indexImageOrientation = 1;
    private final int indexImageAperture = 2;
    private final int indexImageTime = 3;
    private final int indexImageFlash = 4;
    private final int indexImageFocalLength = 5;
    private final int indexImageMake = 6;
    private final int indexImageModel = 7;
    private final int indexImageBalance = 8;
    //经度
    private final int indexImageLongitude = 9;
    //纬度
    private final int indexImageLatitude = 10;
    //地址位置
    private final int indexImageAddress = 11;
    private final int indexVideoResolution = 12;
    private final int indexVideoDuration = 13;
    private final int indexVideoBitrate = 14;
    private final int indexVideoTime = 15;
    private final int indexVideoMime = 16;
    private final int indexVideoTrackNumber = 17;
    private final int indexVideoHasAudio = 18;
    /**
     * Equals the number of entries in detailItems (19), but no method here reads it.
     */
    private final int indexCount = 19;
    /**
     * Duration in milliseconds, shared by the expand and collapse animators.
     */
    private final int animationDuration = 300;
    /**
     * Target height in pixels for the expand animation. It starts at dpToPx(200) and is replaced
     * by rowCount × rowHeight once populateDetails() runs, so calling hide() before show()
     * animates from the initial value.
     */
    private int expandedHeight = ScreenUtil.dpToPx(200);
    /**
     * Fixed height of every row, used both as the row layout height and as the multiplier for
     * expandedHeight.
     */
    private final int rowHeight = ScreenUtil.dpToPx(30);
    /**
     * One shared table of rows in index order. Metadata readers write only the value fields, and
     * populateDetails() shows a row only when both its label and value are non-empty.
     */
    private final DetailItem[] detailItems = new DetailItem[]{
            new DetailItem(MyApplication.getInstance4().getString(R.string.file_detail_image_resolution), null),
            new DetailItem(MyApplication.getInstance4().getString(R.string.file_detail_image_orientation), null),
            new DetailItem(MyApplication.getInstance4().getString(R.string.file_detail_image_aperture), null),
            new DetailItem(MyApplication.getInstance4().getString(R.string.file_detail_image_time), null),
            new DetailItem(MyApplication.getInstance4().getString(R.string.file_detail_image_flash), null),
            new DetailItem(MyApplication.getInstance4().getString(R.string.file_detail_image_focal_length), null),
            new DetailItem(MyApplication.getInstance4().getString(R.string.file_detail_image_make), null),
            new DetailItem(MyApplication.getInstance4().getString(R.string.file_detail_image_model), null),
            new DetailItem(MyApplication.getInstance4().getString(R.string.file_detail_image_balance), null),
            new DetailItem(MyApplication.getInstance4().getString(R.string.file_detail_image_longitude), null),
            new DetailItem(MyApplication.getInstance4().getString(R.string.file_detail_image_latitude), null),
            new DetailItem(MyApplication.getInstance4().getString(R.string.file_detail_image_address), null),
            new DetailItem(MyApplication.getInstance4().getString(R.string.file_detail_audio_video_resolution), null),
            new DetailItem(MyApplication.getInstance4().getString(R.string.file_detail_audio_video_duration), null),
            new DetailItem(MyApplication.getInstance4().getString(R.string.file_detail_audio_video_bitrate), null),
            new DetailItem(MyApplication.getInstance4().getString(R.string.file_detail_audio_video_time), null),
            new DetailItem(MyApplication.getInstance4().getString(R.string.file_detail_audio_video_mime), null),
            new DetailItem(MyApplication.getInstance4().getString(R.string.file_detail_audio_video_track_number), null),
            new DetailItem(MyApplication.getInstance4().getString(R.string.file_detail_audio_video_has_audio), null)
    };
    //标记是否尚未填充数据
    private boolean detailsPending = true;
    /**
     * The resolution string becomes exactly this marker when both width and height came back as
     * empty strings, so either reader treats it as "no resolution".
     */
    private final String emptyMarker = "X";
    /**
     * 地址栏位控件（用于延迟调用后刷新）
     */
    private TextView addressView = null;
    private final String tag = FileDetailExpandView.class.getSimpleName();

    /**
     * Converts a retriever date such as "yyyyMMdd'T'HHmmss.SSS" from UTC into local "yyyy-MM-dd
     * HH:mm:ss". It returns null for empty input or an unparsable string (the parse error is
     * logged), so callers must accept a null result.
     */
    private String formatDateTime(String detailTime) {
        if (TextUtils.isEmpty(detailTime)) return null;
        DateFormat inputFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSS");
        // The source timestamp is read as UTC and printed in the device default zone. For example,
        // 10:30:00 UTC becomes 18:30:00 on a device set to UTC+8.
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = inputFormat.parse(detailTime);
        } catch (ParseException ex) {
            LogUtils.logException(ex);
        }
        // Reached with null only after a logged ParseException.
        if (date == null) return null;
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        outputFormat.setTimeZone(TimeZone.getDefault());
        return outputFormat.format(date.getTime());
    }

    /**
     * Builds one vertical layout of rows and adds it to this view. The format string picks the
     * branch: if it contains "image", the file's EXIF data is read; if it contains "video" or
     * "audio", retriever metadata is read; anything else uses only the detail object. When the
     * file is missing, the image and video branches fall back to the detail's ratio and duration.
     * Each branch ends by setting expandedHeight from the rows actually added.
     */
    private void populateDetails(String formatString, String filePath, FileInfoDetail detail) {
        final LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                //每项的高度
                rowHeight);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        // With no format string, no rows are added, so expandedHeight becomes 0 and the expand
        // animation has nothing to grow to.
        if (TextUtils.isEmpty(formatString)) {
            expandedHeight = mainLayout.getChildCount() * rowHeight;
            addView(mainLayout);
            return;
        }

        // A plain substring test, so any format containing "image" (for example "image/png") takes
        // this branch, and image is checked before video or audio.
        if (formatString.contains("image")) {
            File imageFile = new File(filePath);
            if (imageFile.exists() && imageFile.isFile()) {
                //读取图片Exif信息
                readImageExif(filePath);
                // Scans the whole table rather than only the image indices. readImageExif() writes
                // only image entries, so the video entries are still null and get skipped.
                for (int i = 0; i < detailItems.length; i++) {
                    if (TextUtils.isEmpty(detailItems[i].label) || TextUtils.isEmpty(detailItems[i].value))
                        continue;
                    mainLayout.addView(createRow(detailItems[i]), layoutParams);
                }
            } else {
                // Without a local file, only the resolution row can be shown, and only when the
                // detail carries a ratio. An empty ratio still produces a row.
                if (detail != null && detail.getFileRatio() != null) {
                    detailItems[indexImageResolution].value = detail.getFileRatio();
                    mainLayout.addView(createRow(detailItems[indexImageResolution]), layoutParams);
                }
            }
        } else if (formatString.contains("video") || formatString.contains("audio")) {
            //对视频音频类型，采用MediaMetadataRetriever读取
            File videoFile = new File(filePath);
            if (videoFile.exists() && videoFile.isFile()) {
                readVideoMetadata(filePath);
                // The video reader also fills the image orientation entry, so that row can appear
                // among the video rows.
                for (int i = 0; i < detailItems.length; i++) {
                    if (TextUtils.isEmpty(detailItems[i].label) || TextUtils.isEmpty(detailItems[i].value))
                        continue;
                    mainLayout.addView(createRow(detailItems[i]), layoutParams);
                }
            } else {
                // The duration here is shown as stored in the detail, unformatted, unlike the
                // fallback branch below, which formats it as seconds.
                if (detail != null) {
                    //文件不存在时取详情中的时长
                    if (detail.getFileDuration() != null) {
                        detailItems[indexVideoDuration].value = detail.getFileDuration();
                        mainLayout.addView(createRow(detailItems[indexVideoDuration]), layoutParams);
                    }
                    //文件不存在时取详情中的分辨率
                    if (detail.getFileRatio() != null) {
                        detailItems[indexVideoResolution].value = detail.getFileRatio();
                        mainLayout.addView(createRow(detailItems[indexVideoResolution]), layoutParams);
                    }
                }
            }
        } else {
            if (detail != null) {
                if (!TextUtils.isEmpty(detail.getFileDuration())) {
                    // The detail's duration is treated as whole seconds and turned into
                    // milliseconds before formatting; for example, "95" becomes 95000 ms. A
                    // non-numeric value throws NumberFormatException out of this method.
                    detailItems[indexVideoDuration].value =
                            TimeUtils.formatClockOrOneSecond(Long.parseLong(detail.getFileDuration()) * 1000, false, true);
                    mainLayout.addView(createRow(detailItems[indexVideoDuration]), layoutParams);
                }

                if (!TextUtils.isEmpty(detail.getFileRatio())) {
                    try {
                        detailItems[indexImageResolution].value = detail.getFileRatio();
                    } catch (Exception e) {
                        LogUtils.debug(tag, e.getLocalizedMessage());
                    }
                    mainLayout.addView(createRow(detailItems[indexImageResolution]), layoutParams);
                }
            }

        }
        // For example, three visible rows give an expanded height of 3 × rowHeight pixels.
        expandedHeight = mainLayout.getChildCount() * rowHeight;
        addView(mainLayout);
    }

    /**
     * Builds one horizontal row: a single-line label, 100dp wide, and a value text with a 15dp
     * left pad that is cut off with an ellipsis at the end. Both use 12sp text in the main title
     * color.
     */
    private LinearLayout createRow(DetailItem item) {
        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView labelView = new TextView(context);
        labelView.setText(item.label);
        labelView.setTextColor(context.getResources().getColor(R.color.title_font_main));
        labelView.setTextSize(12);
        labelView.setSingleLine();
        labelView.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.dpToPx(100), ViewGroup.LayoutParams.MATCH_PARENT));

        TextView valueView = new TextView(context);
        valueView.setText(item.value);
        valueView.setTextColor(context.getResources().getColor(R.color.title_font_main));
        valueView.setTextSize(12);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        //如果是地址栏位则记录当前View，方便后续获取或异步设置地址信息
        if (item.label.equals(context.getString(R.string.file_detail_image_address))) {
            // Keeps a reference to the address value view so the reverse-geocode callback can
            // replace its text after the rows are built. The callback checks for null because no
            // address row may exist.
            addressView = valueView;
        }

        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        valueView.setPadding(ScreenUtil.dpToPx(15), 0, 0, 0);
        valueView.setLayoutParams(valueParams);

        rowLayout.addView(labelView);
        rowLayout.addView(valueView);

        return rowLayout;
    }

    /**
     * Reads video or audio properties through MediaMetadataRetriever into the video entries, and
     * also into the image orientation entry. If any step throws (a bad data source or a
     * non-numeric field), the empty catch drops the remaining steps, and the fields already
     * written keep their values.
     */
    private void readVideoMetadata(String path) {
        //读取视频文件本身参数
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            // The album value is read but discarded.
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);

            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // A missing width or height gives text such as "nullX720", which the check below
            // clears.
            detailItems[indexVideoResolution].value = width + "X" + height;

            String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (!TextUtils.isEmpty(rotationStr)) {
                // A rotation of 90 or 270 means the stored frame is sideways, so the label becomes
                // portrait and the resolution is flipped to height × width. For example, 1920 ×
                // 1080 with rotation 90 shows as "1080X1920".
                if (rotationStr.equals("90") || rotationStr.equals("270")) {
                    rotationStr = MyApplication.getInstance4().getString(R.string.file_detail_orientation_portrait);
                    detailItems[indexVideoResolution].value = height + "X" + width;
                } else if (rotationStr.equals("0") || rotationStr.equals("180")) {
                    rotationStr = MyApplication.getInstance4().getString(R.string.file_detail_orientation_landscape);
                }
            }
            // This runs after the rotation swap, so a value containing "null" is cleared in either
            // order. Any other rotation string is kept as the raw number in the orientation row.
            if (detailItems[indexVideoResolution].value.equals(emptyMarker)
                    || detailItems[indexVideoResolution].value.contains("null")) {
                detailItems[indexVideoResolution].value = null;
            }
            detailItems[indexImageOrientation].value = rotationStr;

            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            detailItems[indexVideoDuration].value = durationStr;
            durationStr = detailItems[indexVideoDuration].value;

            if (!TextUtils.isEmpty(durationStr)) {
                // The retriever reports duration in milliseconds, which is passed straight to the
                // formatter, unlike the seconds-based fallback in populateDetails().
                detailItems[indexVideoDuration].value = TimeUtils.formatClockOrOneSecond(Long.parseLong(durationStr), false, true);
            }

            detailItems[indexVideoBitrate].value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            String bitsStr = detailItems[indexVideoBitrate].value;
            if (!TextUtils.isEmpty(bitsStr)) {
                long bits = Long.parseLong(bitsStr);
                // The bitrate is divided by 1024 and printed with two decimals; for example,
                // "2048000" becomes "2000.00". The result has no unit suffix.
                detailItems[indexVideoBitrate].value = String.format("%.2f", bits / 1024f);
            }

            detailItems[indexVideoTime].value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
            if (!TextUtils.isEmpty(detailItems[indexVideoTime].value)) {
                // formatDateTime() may return null here, and that null then hides the time row.
                detailItems[indexVideoTime].value = formatDateTime(detailItems[indexVideoTime].value);
                //视频创建时间如果是1904年则清空
                if (!TextUtils.isEmpty(detailItems[indexVideoTime].value)) {
                    // A creation date on that fixed day is treated as an unset container timestamp
                    // and dropped, so no time row is shown.
                    if (detailItems[indexVideoTime].value.contains("1904-01-01")) {
                        detailItems[indexVideoTime].value = null;
                    }
                }
            }
            detailItems[indexVideoMime].value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            detailItems[indexVideoTrackNumber].value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS);
        } catch (Exception ex) {
        } finally {
            // The retriever is released even after a failure. The IOException that release()
            // declares is logged rather than rethrown.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (IOException ex) {
                    LogUtils.logException(ex);
                }
            }
        }
    }

    /**
     * Fills the image entries from EXIF. When EXIF has no usable resolution, it only decodes the
     * bitmap bounds for width and height and skips every other tag. Any exception, such as a bad
     * path or a non-numeric orientation, ends the method silently, and the entries written so far
     * keep their values.
     */
    private void readImageExif(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag gives text such as "nullX480". That, the "X" marker or "0X0" all count
            // as no resolution and are cleared below.
            detailItems[indexImageResolution].value = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH) + "X" + exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            if (detailItems[indexImageResolution].value.equals(emptyMarker)
                    || detailItems[indexImageResolution].value.equals("0X0")
                    || detailItems[indexImageResolution].value.contains("null")) {
                detailItems[indexImageResolution].value = null;
            }

            // inJustDecodeBounds reads only the header dimensions without allocating pixels. If
            // decoding fails, outWidth and outHeight are -1, which gives "-1X-1".
            if (TextUtils.isEmpty(detailItems[indexImageResolution].value)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int width = options.outWidth;
                int height = options.outHeight;
                detailItems[indexImageResolution].value = width + "X" + height;
            } else {
                detailItems[indexImageOrientation].value = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                if (!TextUtils.isEmpty(detailItems[indexImageOrientation].value)) {
                    int orientation = Integer.parseInt(detailItems[indexImageOrientation].value);
                    int rotation = 0;
                    // Only the three pure rotations are mapped. Any other orientation value,
                    // including the mirrored ones, leaves rotation at 0 and is labeled landscape.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotation = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotation = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotation = 270;
                            break;
                    }
                    String rotationStr = null;
                    // As with video, a 90 or 270 rotation swaps the EXIF width and length so the
                    // resolution reads as the image appears upright.
                    if (rotation == 90 || rotation == 270) {
                        rotationStr = MyApplication.getInstance4().getString(R.string.file_detail_orientation_portrait);
                        detailItems[indexImageResolution].value = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH) + "X" + exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                    } else if (rotation == 0 || rotation == 180) {
                        rotationStr = MyApplication.getInstance4().getString(R.string.file_detail_orientation_landscape);
                    }
                    if (!TextUtils.isEmpty(rotationStr)) {
                        detailItems[indexImageOrientation].value = rotationStr;
                    } else {
                        detailItems[indexImageOrientation].value = String.valueOf(rotation);
                    }
                }
                // These tags are stored as the raw EXIF strings, with no unit conversion.
                detailItems[indexImageAperture].value = exif.getAttribute(ExifInterface.TAG_APERTURE_VALUE);
                detailItems[indexImageTime].value = exif.getAttribute(ExifInterface.TAG_DATETIME);
                detailItems[indexImageFlash].value = exif.getAttribute(ExifInterface.TAG_FLASH);
                detailItems[indexImageFocalLength].value = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
                detailItems[indexImageMake].value = exif.getAttribute(ExifInterface.TAG_MAKE);
                detailItems[indexImageModel].value = exif.getAttribute(ExifInterface.TAG_MODEL);
                detailItems[indexImageBalance].value = exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
                detailItems[indexImageLongitude].value = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                detailItems[indexImageLatitude].value = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                //清空经纬度，因此下面的地址查询不会执行
                detailItems[indexImageLongitude].value = "";
                detailItems[indexImageLatitude].value = "";

                if (!TextUtils.isEmpty(detailItems[indexImageLongitude].value) && !TextUtils.isEmpty(detailItems[indexImageLatitude].value)) {
                    //先初始化地址栏位的原始值为解析中
                    detailItems[indexImageAddress].value = context.getString(R.string.file_detail_image_address_parsing);
                    //将经度、纬度信息解析为数值，并异步查询地址
                    double longitude = LocationUtils.dmsToDegrees(detailItems[indexImageLongitude].value);
                    double latitude = LocationUtils.dmsToDegrees(detailItems[indexImageLatitude].value);
                    // This request is reached only when both coordinates are non-empty. It fills
                    // the address row with "parsing" text first, and the callback later replaces
                    // that text through addressView.
                    LocationUtils.reverseGeocode(context, latitude, longitude, 0L, new LocationUtils.AddressCallback() {
                        @Override
                        public void onSuccess(LocationUtils.LocationInfo info) {
                            // A successful lookup with an empty address line shows the
                            // parse-failure text, while onFailure leaves the "parsing" text in
                            // place.
                            if (!TextUtils.isEmpty(info.addressLine)) {
                                //如果查询成功且结果不为空则直接设置地址信息
                                if (addressView != null) {
                                    addressView.setText(info.addressLine);
                                }
                            } else {
                                //查询成功但地址信息为空则设置地址解析失败
                                if (addressView != null) {
                                    addressView.setText(context.getString(R.string.file_detail_image_address_parse_fail));
                                }
                            }
                        }

                        @Override
                        public void onFailure(LocationUtils.LocationInfo info, Exception e) {
                            //查询失败则不动作
                        }
                    });
                }

                // Converts EXIF "yyyy:MM:dd HH:mm:ss" into "yyyy-MM-dd HH:mm:ss" with no time-zone
                // shift. If parsing throws, the outer catch leaves the raw EXIF string, because
                // this is the final step.
                if (!TextUtils.isEmpty(detailItems[indexImageTime].value)) {
                    DateFormat inputFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                    SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date inputTime = inputFormat.parse(detailItems[indexImageTime].value);
                    String outputTime = outputFormat.format(inputTime);
                    if (!TextUtils.isEmpty(outputTime)) {
                        detailItems[indexImageTime].value = outputTime;
                    }
                }

            }
        } catch (Exception ex) {
        }
    }

    /**
     * selfView is the same object as this, and the animator listeners use it to resize and show or
     * hide the panel.
     */
    private void bindContext(Context context) {
        this.context = context;
        selfView = this;
    }

    /**
     * Fills the rows only on the first call, using detailsPending, so later calls ignore new
     * arguments and reuse the first content and height. The animated path grows the layout height
     * from 0 to expandedHeight. The plain path only makes the view visible and leaves its height
     * as it was.
     */
    public void show(String formatString, String filePath, boolean animation, FileInfoDetail detail) {
        if (animation) {
            if (detailsPending) {
                //首次打开该视图时加载数据
                populateDetails(formatString, filePath, detail);
                detailsPending = false;
            }
            // The animation target is read after populateDetails() has run, so the first expansion
            // uses the real row count.
            ValueAnimator animator = ValueAnimator.ofInt(0, expandedHeight);
            animator.setDuration(animationDuration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    // Each frame writes the animated value into the height of the LinearLayout
                    // params, which is why the parent must be a LinearLayout.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) selfView.getLayoutParams();
                    params.height = value;
                    selfView.setLayoutParams(params);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The view becomes visible only when the animation starts, so it grows from
                    // height 0 instead of appearing at full size.
                    selfView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            animator.start();
        } else {
            if (detailsPending) {
                //首次打开该视图时加载数据
                populateDetails(formatString, filePath, detail);
                detailsPending = false;
            }

            setVisibility(View.VISIBLE);
        }
    }

    /**
     * The animated path shrinks the height from expandedHeight to 0 and sets GONE only when the
     * animation ends. The plain path sets GONE at once and leaves the layout height unchanged.
     */
    public void hide(boolean animation) {
        if (animation) {

            ValueAnimator animator = ValueAnimator.ofInt(expandedHeight, 0);
            animator.setDuration(animationDuration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) selfView.getLayoutParams();
                    params.height = value;
                    selfView.setLayoutParams(params);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hiding after the height reaches 0 keeps the panel from vanishing before the
                    // collapse is visible.
                    selfView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            animator.start();
        } else {
            setVisibility(View.GONE);
        }
    }
}
