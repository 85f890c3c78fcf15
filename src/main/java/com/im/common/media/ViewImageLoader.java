/*
 * Plays an animated image into an ImageView by streaming its frames on a background thread and
 * posting each frame to the main thread. display() binds a view to a LoadRequest stored in two
 * maps, one keyed by the view's hashCode and one keyed by url, a dash and that hashCode. If the
 * view is attached, loading starts after a 100 ms delay. Attach and detach events restart or stop
 * the request, and each frame checks both maps so that frames for a view rebound to another url
 * are dropped.
 */
package com.im.common.media;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ViewImageLoader {

    private static ViewImageLoader instance;

    /**
     * Maps a view's hashCode to its current request. Each view has at most one entry, which is
     * replaced when display() is called with another url.
     */
    private Map<Integer, LoadRequest> viewRequests = new ConcurrentHashMap<>();
    /**
     * Keyed by url + separator + view hashCode, e.g. "a.gif-1234". The frame thread rebuilds the
     * same key from the hash it carries.
     */
    private Map<String, LoadRequest> urlRequests = new ConcurrentHashMap<>();

    private final String separator = "-";
    /**
     * Delay before loading starts; repeated schedule calls within it collapse into one load.
     */
    private final long refreshDelay = 100;
    /**
     * Floor for the sleep between frames: a 10 ms frame delay sleeps 40 ms, while a 100 ms delay
     * sleeps 100 ms.
     */
    private final long minDelay = 40;

    /**
     * Taken from the first view passed to display() and used to build every frame drawable.
     */
    private Resources resources;

    public static ViewImageLoader getInstance() {
        if (instance == null) {
            synchronized (ViewImageLoader.class) {
                if (instance == null) {
                    instance = new ViewImageLoader();
                }
            }
        }
        return instance;
    }

    private ViewImageLoader() {
    }

    /**
     * onStart is called when a load thread starts and onFinish on each onLoop report. onError
     * covers bad display() arguments, a stopped request or a stream error.
     */
    public interface LoadListener {
        void onStart(String image_url, Object tag);

        void onFinish(String image_url, Object tag);

        void onError(String image_url, String error, Object tag);
    }

    private void onRequestDone(LoadRequest request) {
        // Intentionally empty.
    }

    /**
     * Only RefreshTask calls this, and it runs on the main-looper handler, so onStart is called on
     * the main thread. Any previous thread is flagged stopped and its path cleared, which makes it
     * exit before streaming or at its next frame check. The view hash given to the new thread
     * comes back as argv so the callbacks can rebuild this key.
     */
    private void startLoad(LoadRequest request) {
        if (request == null || request.imageView == null) {
            return;
        }
        String key = request.url + separator + request.imageView.hashCode();
        request.drawableTask.key = key;
        if (request.loadThread != null) {
            request.loadThread.path = null;
            request.loadThread.stopped = true;
        }
        request.loadThread = new BitmapLoadThread();
        request.loadThread.path = request.url;
        request.loadThread.hash = request.imageView.hashCode();
        request.loadThread.start();
        if (request.listener != null) {
            request.listener.onStart(request.url, request.tag);
        }
    }

    private void scheduleRefresh(LoadRequest request, View view) {
        if (request == null || view == null) {
            return;
        }
        if (request.handler == null) {
            request.handler = new Handler(Looper.getMainLooper());
        }
        if (request.refreshTask == null) {
            request.refreshTask = new RefreshTask();
        }
        String key = request.url + separator + view.hashCode();
        request.refreshTask.key = key;
        // Removing before posting keeps only the latest refresh pending, so display() and an
        // attach event in quick succession start a single load.
        request.handler.removeCallbacks(request.refreshTask);
        request.handler.postDelayed(request.refreshTask, refreshDelay);
    }

    public void display(String url, ImageView console, Object tag, LoadListener listener) {
        if (url == null || console == null || console.getResources() == null) {
            if (listener != null) {
                listener.onError(url, "para empty", tag);
            }
            return;
        }

        String url_ = new String(url);

        if (resources == null) {
            resources = console.getResources();
        }

        LoadRequest request = viewRequests.get(console.hashCode());
        // A request still bound to another url is fully torn down first, so the view never plays
        // two images.
        if (request != null && request.url != null && !request.url.equals(url_)) {
            stopRequest(request.url, console);
            if (request.attachListener != null) {
                console.removeOnAttachStateChangeListener(request.attachListener);
            }
            String key = request.url + separator + console.hashCode();
            urlRequests.remove(key);
            viewRequests.remove(console.hashCode());
        }

        String key = url_ + separator + console.hashCode();

        request = urlRequests.get(key);

        if (request == null) {
            request = new LoadRequest();
            urlRequests.put(key, request);
        }
        else if (request.loadThread != null && request.loadThread.stopped) {
            // A stopped thread for this same url and view makes the call fail with "play stop
            // requesting" without rebinding. stopRequest clears loadThread, so requests stopped
            // through it do not reach this branch.
            if (listener != null) {
                listener.onError(url_, "play stop requesting", tag);
            }
            return;
        }

        viewRequests.put(console.hashCode(), request);

        request.url = url_;
        if (request.attachListener == null) {
            request.attachListener = new AttachStateListener();
        }
        request.listener = listener;
        request.tag = tag;

        // Removing before adding keeps the listener registered only once, even when display() is
        // called repeatedly for the same view.
        console.removeOnAttachStateChangeListener(request.attachListener);
        console.addOnAttachStateChangeListener(request.attachListener);
        // A null window token means the view is detached, so loading waits for
        // onViewAttachedToWindow.
        if (console.getWindowToken() != null) {
            request.imageView = console;
            scheduleRefresh(request, console);
        }
    }

    /**
     * Unlike stopRequest, this drops both map entries and the attach listener, so later attach
     * events and frames find no request.
     */
    public void cancelView(View view) {
        if (view == null) {
            return;
        }
        LoadRequest request = viewRequests.remove(view.hashCode());
        if (request != null) {
            stopRequest(request.url, view);
            if (request.attachListener != null) {
                view.removeOnAttachStateChangeListener(request.attachListener);
            }
            String key = request.url + separator + view.hashCode();
            urlRequests.remove(key);
        }
    }

    /**
     * Stops the request without removing it from the maps, so a later attach can restart it. Task
     * keys are cleared as well as the callbacks removed, so any run that still happens returns on
     * its null key.
     */
    public void stopRequest(String image_url, View view) {
        if (image_url == null || view == null) {
            return;
        }
        String key = image_url + separator + view.hashCode();
        LoadRequest request = urlRequests.get(key);
        if (request == null) {
            return;
        }
        if (request.loadThread != null) {
            request.loadThread.path = null;
            request.loadThread.stopped = true;
            request.loadThread = null;
        }
        if (request.handler != null && request.refreshTask != null) {
            request.refreshTask.key = null;
            request.handler.removeCallbacks(request.refreshTask);
        }
        if (request.mainHandler != null && request.drawableTask != null) {
            request.drawableTask.key = null;
            request.drawableTask.drawable = null;
            request.mainHandler.removeCallbacks(request.drawableTask);
        }
    }

    /**
     * One request exists per url and view pair. handler is created lazily by scheduleRefresh,
     * while mainHandler and drawableTask exist from construction because the frame thread posts
     * through them.
     */
    private class LoadRequest {
        private String url;
        private ImageView imageView;
        private LoadListener listener;
        private Object tag;
        private AttachStateListener attachListener;
        private BitmapLoadThread loadThread;
        private Handler handler;
        private Handler mainHandler = new Handler(Looper.getMainLooper());
        private RefreshTask refreshTask;
        private DrawableSetTask drawableTask = new DrawableSetTask();
        private boolean loaded = false;

        /**
         * Returns false only when tag is a List whose first element is Boolean false, e.g. a tag
         * of [false]. Any other tag, including null, gives true.
         */
        public boolean canShow() {
            if (tag instanceof List && ((List) tag).get(0) instanceof Boolean && !((boolean) ((List) tag).get(0))) {
                return false;
            }
            return true;
        }
    }

    /**
     * One instance per request is reused for every frame, so queued runs show whichever drawable
     * was stored last. If the view is gone, it flags the thread stopped and drops the drawable.
     */
    private class DrawableSetTask implements Runnable {
        private Drawable drawable;
        private String key;

        @Override
        public void run() {
            if (key == null || drawable == null) {
                return;
            }
            LoadRequest request = urlRequests.get(key);
            if (request != null && request.imageView != null) {
                request.imageView.setImageDrawable(drawable);
            }
            else {
                if (request != null && request.loadThread != null) {
                    request.loadThread.stopped = true;
                }
                drawable = null;
            }
        }
    }

    private class RefreshTask implements Runnable {
        private String key;

        @Override
        public void run() {
            if (key == null) {
                return;
            }
            // The request is looked up when the task runs, so a request removed since scheduling
            // yields null and startLoad returns.
            LoadRequest request = urlRequests.get(key);
            startLoad(request);
        }
    }

    private class BitmapLoadThread extends Thread {
        private String path;
        private int hash;
        /**
         * Written by other threads and read by the worker between frames; volatile makes those
         * writes visible to it.
         */
        private volatile boolean stopped;

        @Override
        public void run() {
            // path is read once into a local, so clearing it later does not affect a stream
            // already begun.
            String loadPath = path;
            if (loadPath == null) {
                onRequestDone(null);
                return;
            }

            GifUtils.streamFrames(loadPath, hash, new GifUtils.GifListener() {
                @Override
                public boolean onFrame(String image_url, Bitmap gif_map, int image_width, int image_height, int delay_mills, Object argv) {
                    // Frames are refused with false when the thread is stopped or when the frame,
                    // url, size or argv is invalid.
                    if (stopped || gif_map == null || image_url == null || argv == null || image_width <= 0 || image_height <= 0 || !(argv instanceof Integer)) {
                        onRequestDone(null);
                        return false;
                    }
                    String key = image_url + separator + (int) argv;
                    LoadRequest request = urlRequests.get(key);

                    if (stopped || request == null || request.imageView == null) {
                        onRequestDone(request);
                        return false;
                    }
                    // The view must still be bound to this url; if display() moved it to another
                    // image, this stale thread gives up.
                    LoadRequest exist = viewRequests.get(request.imageView.hashCode());
                    if (exist == null || exist.url == null || !exist.url.equals(image_url)) {
                        onRequestDone(request);
                        return false;
                    }
                    Drawable drawable = new BitmapDrawable(resources, gif_map);
                    drawable.setBounds(0, 0, image_width, image_height);
                    // The drawable is stored before posting, so the main thread sets the newest
                    // frame even if an earlier post has not yet run.
                    request.drawableTask.drawable = drawable;
                    request.mainHandler.post(request.drawableTask);

                    try {
                        if (delay_mills < minDelay) {
                            Thread.sleep(minDelay);
                        }
                        else {
                            Thread.sleep(delay_mills);
                        }
                    }
                    catch (Exception e) {
                    }

                    // Checked again after sleeping, because stopRequest or a new load may have
                    // flagged this thread in the meantime.
                    if (stopped) {
                        onRequestDone(request);
                        return false;
                    }
                    return true;
                }

                @Override
                public boolean onLoop(String image_url, Object argv) {
                    String key = image_url + separator + (int) argv;
                    LoadRequest request = urlRequests.get(key);
                    if (request != null && request.listener != null) {
                        request.listener.onFinish(image_url, request.tag);
                    }
                    // loaded lets the attach listener skip restarting a play-once request. A tag
                    // like [false] makes this callback return false at its first call.
                    if (request != null) {
                        request.loaded = true;
                    }
                    if (stopped || (request != null && !request.canShow())) {
                        onRequestDone(request);
                        return false;
                    }
                    return true;
                }

                @Override
                public void onError(String image_url, String e, Object argv) {
                    String key = image_url + separator + (int) argv;
                    LoadRequest request = urlRequests.get(key);
                    if (request != null && request.listener != null) {
                        request.listener.onError(image_url, e, request.tag);
                    }
                }
            });
        }
    }

    private class AttachStateListener implements View.OnAttachStateChangeListener {

        @Override
        public void onViewAttachedToWindow(View view) {
            LoadRequest exist = viewRequests.get(view.hashCode());
            if (exist == null) {
                return;
            }
            // A request is restarted on attach unless it has already reported a loop and its tag
            // disallows showing, so play-once images are not replayed.
            if (!exist.loaded || exist.canShow()) {
                exist.imageView = (ImageView) view;
                scheduleRefresh(exist, view);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            LoadRequest exist = viewRequests.get(view.hashCode());
            if (exist == null) {
                return;
            }
            // Clearing imageView makes queued DrawableSetTask runs stop the thread. The maps keep
            // the request, so reattaching can restart it.
            exist.imageView = null;
            stopRequest(exist.url, view);
        }
    }
}
