/*
 * Supplies the pages of a ViewPager that browses a list of image and video beans, building one
 * content view per bean and sharing a single mask view across all of them. The constructor
 * registers this adapter as the mask's browse callback, and each page it creates gets the same
 * mask. When the pager reports a new primary page, setPrimaryItem notifies the outgoing and
 * incoming content views, points the mask at the new view, pushes the mask's loop and speed
 * settings to it, schedules progress updates and binds a click that toggles the mask.
 * currentPosition remembers the last primary position, so repeat calls for the same page do
 * nothing until resetCurrentPosition sets it back to -1.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediabrowser;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.zenlenix.utils.LogUtils;
import com.im.chat.chathistorycontent.bean.VideoImageBean;

import java.util.List;

public class MediaBrowserAdapter extends PagerAdapter {
    private final String TAG = MediaBrowserAdapter.class.getSimpleName();
    private List<VideoImageBean> beanList;
    private MsgBrowseMaskView maskView;
    private MsgBrowseContentView contentView;//当前资源视图

    /**
     * -1 means no primary page yet; positions are never negative, so the next setPrimaryItem after
     * a reset always runs its body.
     */
    private int currentPosition = -1;//当前匹配的位置

    public MediaBrowserAdapter(List<VideoImageBean> beanList,MsgBrowseMaskView maskView){
        this.beanList = beanList;
        this.maskView = maskView;
        // Gives the mask a back reference to this adapter; the same mask is handed to every page
        // built in instantiateItem.
        maskView.browseCallback = this;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        //将键与Object匹配的View移除掉
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return beanList!=null?beanList.size():0;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
            MsgBrowseContentView view = (MsgBrowseContentView)object;
            // Matches the page's bean by equals against the current list, so after a data change a
            // page whose bean is still present moves to its new index, while a page with no bean
            // or a removed bean gets POSITION_NONE and is dropped by the pager.
            for(int i = 0; i< beanList.size();i++){
            if(view.videoImageBean!=null
                    && view.videoImageBean.equals(beanList.get(i))){
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        //首先判空
        if(beanList == null){
            return null;
        }
        // Positions past the end of the list return null and add no view.
        if(position>=beanList.size()){
            return null;
        }

        LogUtils.debug(TAG,"instantiateItem position:"+position);
        VideoImageBean bean = beanList.get(position);


        MsgBrowseContentView childView = null;
        // Only the image and video file types get a view; any other type leaves childView null, so
        // nothing is added to the container and null is returned.
        if(bean.getFileType() == VideoImageBean.TYPE_IMAGE){
            childView = new MsgBrowseImageView(container.getContext());
        }else if(bean.getFileType() == VideoImageBean.TYPE_VIDEO){
            childView = new MsgBrowseVideoView(container.getContext());
        }
        //item不为null
        if(childView !=null) {
            // A bean marked as deleted on the server switches the view to its not-exist state
            // before its data is set.
            if (bean.isDeletedFromServer()) {//已删除
                childView.showNotExistView();
            }
            childView.maskView = maskView;
            childView.setData(bean);
            childView.setClickable(true);
            //将当前布局加载到ViewGroup中
            container.addView(childView);
        }
        return childView;
    }

    /**
     * 判断当前View的Object是否相等
     */
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key object, so identity is the
        // match.
        return view==object;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The pager calls this many times for the same page; the position check makes the switch
        // run once per change.
        if(currentPosition !=position){
             MsgBrowseContentView newContentView = (MsgBrowseContentView)object;
             // Lifecycle calls run only when the view object changes: the outgoing view gets
             // onStart and the incoming one gets onPlay.
             if(contentView !=newContentView){
                 if(contentView !=null){
                     contentView.onStart();
                 }
                 newContentView.onPlay();
             }
            currentPosition = position;
            contentView = newContentView;
            maskView.contentView = newContentView;
            // currentPosition was just set to position, so this only checks that position lies
            // inside the list.
            if(position<beanList.size() && currentPosition>=0){
                contentView.onScaleChanged(maskView.getIsLoopPlayEnable(),maskView.getVideoSpeed());
                maskView.scheduleProgressUpdate();
            }
            // Rebinds on every switch so taps on the current view toggle the mask.
            bindClickListener();
        }
    }

    public void resetCurrentPosition() {
        //清除当前匹配的位置
        currentPosition = -1;
    }

    /**
     * 视图区域点击
     */
    private void bindClickListener() {
        contentView.setOnClickListener(view -> onContentClick(view));
    }
    private void onContentClick(View view) {
        maskView.toggleVisibility();
    }
}
