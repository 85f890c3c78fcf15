/*
 * Supplies ViewPager pages for a list of image and video beans. item_image_browse is inflated once
 * per bean, and the image and video views are cached on the bean, so later instantiations reattach
 * the same page. Each page is tagged with its message uuid, which getItemPosition uses to find the
 * page's new index after the list changes. Inflation wires the shared gesture view, image control
 * and video controls into each page, so setControlPanel and setImageControl only affect pages
 * inflated afterwards. setPrimaryItem tracks the visible page and bean, which the delete overlay
 * checks.
 */
package com.im.chat.chathistorycontent.imagebrowse;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.childiview.DeleteContentView;

import java.util.List;

public class ImageBrowsePagerAdapter extends PagerAdapter {

    private List<VideoImageBean> beans;
    /**
     * Pool key given a size of 3 in the constructor through TaskRunner.setPoolSize.
     */
    private final String thumbTag = ImageBrowsePagerAdapter.class.getSimpleName() + "_thumb_tp";
    private final String logTag = ImageBrowsePagerAdapter.class.getSimpleName();
    private VideoImageBean currentBean;
    private View currentView;
    private VideoControlPanel controlPanel;
    private VPGestureView gestureView;
    private BrowseMediaAlbumBackHolder videoControl;
    private BrowseBackViewHolder imageControl;

    //文件初次打开的位置及消息Uuid
    private int initialPosition = -1;
    /**
     * The uuid of the initially opened message, used so that only that video gets its texture view
     * on first inflation. It is null when the initial bean has no message.
     */
    private String initialMsgUuid = null;
    /**
     * beans must be non-null and initialPosition a valid index, because beans.get is called on it
     * directly; otherwise the constructor throws.
     */
    public ImageBrowsePagerAdapter(List<VideoImageBean> beans, int initialPosition, VPGestureView gestureView, BrowseBackViewHolder imageControl
    , BrowseMediaAlbumBackHolder videoControl){
        TaskRunner.setPoolSize(thumbTag, 3);
        this.beans = beans;
        this.initialPosition = initialPosition;
        if (beans.get(initialPosition).getMsg() != null){
            this.initialMsgUuid = beans.get(initialPosition).getMsg().getUuid();
        }
        this.gestureView = gestureView;
        this.imageControl = imageControl;

        this.videoControl = videoControl;
    }

    /**
     * Acts only for the bean that setPrimaryItem last made current. It hides both media views and
     * lays a full-size DeleteContentView over the page. The overlay is clickable and
     * long-clickable, so taps and long presses stop there. The view must contain both image_view
     * and video_view.
     */
    public void showDeletedOverlay(View view, VideoImageBean bean){
        if (view != null && view instanceof ViewGroup && bean != null){
            if (bean.equals(currentBean)) {
                //当前项才显示
                View deleteView = new DeleteContentView(view.getContext());
                PlayImageView imageView = view.findViewById(R.id.image_view);
                imageView.setVisibility(View.GONE);
                PlayVideoView videoView = view.findViewById(R.id.video_view);
                videoView.setVisibility(View.GONE);
                MarginLayoutParams marginLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
                        , FrameLayout.LayoutParams.MATCH_PARENT);
                ((FrameLayout.LayoutParams) marginLayoutParams).gravity = Gravity.CENTER;
                deleteView.setClickable(true);
                deleteView.setLongClickable(true);
                ((ViewGroup) view).addView(deleteView, marginLayoutParams);
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the page. The bean still holds its image and video views, so
        // instantiateItem can reattach the same page later.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        if (beans == null){
            return 0;
        }
        return beans.size();
    }

    @Override
    public int getItemPosition(Object object) {
        View view = (View) object;
        // Finds the bean whose message uuid equals the page tag. A page with no tag, or whose
        // message is gone from the list, gets POSITION_NONE, which makes ViewPager destroy and
        // re-instantiate it. Example: after the bean at index 2 is removed, the page that was at
        // index 3 reports 2.
        for (int i = 0 ; i< beans.size();i++){
            if (beans.get(i).getMsg() != null && view.getTag() != null
                    && beans.get(i).getMsg().getUuid().equals(view.getTag())){
                return i;
            }
        }
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = null;
        // A position past the end of the list adds nothing and returns null.
        if (beans.size() > position){
            VideoImageBean bean = beans.get(position);
            // File type 1 reuses the bean's cached video view and type 2 its cached image view. The
            // page root holding a cached view is added back without any of the setup below.
            if (bean.getFileType() == VideoImageBean.TYPE_VIDEO){
                view = bean.getVideoView();
            }else if (bean.getFileType() == VideoImageBean.TYPE_IMAGE){
                view = bean.getImageView();
            }
            // Walks up from a cached child view to the page root, stopping just below the
            // container or at a view whose parent is not a View. Example: a cached video view
            // inside a detached page root stops at that root, which is then re-added whole.
            while (view != null && view.getParent() instanceof View && view.getParent() != container){
                view = (View) view.getParent();
            }
            // A new page is built only when the bean has no cached view of its own type.
            if (view == null){
                LogUtils.debug(logTag, "view is null create");
                view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_image_browse,
                        container, false);
                // The tag is the message uuid that getItemPosition matches; beans without a
                // message stay untagged.
                if (bean.getMsg() != null){
                    view.setTag(bean.getMsg().getUuid());
                }
                PlayImageView imageView = view.findViewById(R.id.image_view);
                //手势视图
                imageView.setVpGestureView(gestureView);
                //图片/动图操作视图
                imageView.setImageControlView(imageControl);

                PlayVideoView videoView = view.findViewById(R.id.video_view);
                videoView.setVpGestureView(gestureView);
                //视频控制面板
                videoView.setVideoControlPanel(controlPanel);
                videoView.setVideoControlView(videoControl);
                // Both views are cached on the bean whatever its type, so later calls find them.
                bean.setVideoView(videoView);
                bean.setImageView(imageView);
                if (bean.getFileType() == VideoImageBean.TYPE_VIDEO){
                    imageView.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setVideoImageBean(bean);

                    // The initial video shows its texture view only once, because initialPosition
                    // drops to -1 after a match and re-inflating that position does not repeat it.
                    // When there is no initial uuid or the bean has no message, it matches instead
                    // on source type 5 while the shared browse mode is 3.
                    if (position == initialPosition){
                        if (!TextUtils.isEmpty(initialMsgUuid) && bean.getMsg() != null){
                            //判断是否为初次打开的消息
                            if (initialMsgUuid.equals(bean.getMsg().getUuid())){
                                videoView.showTextureView();
                                initialPosition = -1;
                            }
                        }else
                        if (bean.getSourceType() == 5 &&
                                ImageBrowseState.getInstance().getCurrentMode() == 3){
                            videoView.showTextureView();
                            initialPosition = -1;
                        }
                    }
                    // Picture-in-picture beans get the texture view on every inflation, whatever
                    // their position.
                    if (bean.isFromPipVideo()){
                        //画中画播放
                        videoView.showTextureView();
                    }
                }else {
                    videoView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setMediaBean(bean);
                }
                // A deleted bean gets the overlay here only if it is already the current bean.
                if (bean.isDeletedFromServer()) {
                    showDeletedOverlay(view,bean);
                }
            }
            container.addView(view);
        }

        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Records the visible page and its bean for getCurrentBean, getCurrentView and the delete
        // overlay check.
        currentView = (View) object;
        currentBean = beans.get(position);
    }

    public VideoImageBean getCurrentBean() {
        return currentBean;
    }

    public View getCurrentView() {
        return currentView;
    }
    public BrowseBackViewHolder getImageControl() {
        return imageControl;
    }

    public void setImageControl(BrowseBackViewHolder imageControl) {
        this.imageControl = imageControl;
    }
    /**
     * Only pages inflated after this call receive the panel; cached pages keep the panel they were
     * built with.
     */
    public void setControlPanel(VideoControlPanel controlPanel) {
        this.controlPanel = controlPanel;
    }
}
