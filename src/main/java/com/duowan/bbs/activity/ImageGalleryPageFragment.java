/*
 * Shows one zoomable gallery image with Fresco, swaps a thumbnail for its original on request or
 * when the original is already in disk cache, and saves images to the public Pictures folder.
 * newInstance stores the position and url as arguments, and onAttach reads them back. onCreateView
 * wires the gestures: a tap closes the gallery and a long press offers save. onViewCreated
 * registers for sticky events and starts the first load through loadImage, the single load path,
 * which replaces the Drawee controller and, for a non-thumbnail, asks the activity to rewrite its
 * list entry. ImageSaver fetches the encoded bytes, writes them on a worker thread and reports
 * through ImageSaveResultEvent, which each live page with the matching url shows as a toast.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R2;
import com.duowan.bbs.widget.ToastHelper;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.samples.gestures.GestureHandler;
import com.facebook.samples.gestures.TransformGestureDetector;
import com.facebook.samples.zoomable.DefaultZoomableController;
import com.facebook.samples.zoomable.ZoomableDraweeView;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageGalleryPageFragment extends android.support.v4.app.Fragment {
    ZoomableDraweeView imageView;
    GestureHandler gestureHandler;
    /**
     * Index in the activity's URL list; every page-specific event is matched against it.
     */
    int position;
    /**
     * The page's current URL; loadImage overwrites it, so after an upgrade it holds the original
     * instead of the thumbnail.
     */
    String url;
    /**
     * Set from the sticky PageSelectedEvent.
     */
    boolean isCurrentPage;
    private ImageGalleryPageFragment.BackPressListener backListener;

    /**
     * Optional; when set, a tap calls it instead of the activity's back handling.
     */
    public void setBackListener(BackPressListener backListener) {
        this.backListener = backListener;
    }

    public interface BackPressListener {
        void onBack();
    }

    public static ImageGalleryPageFragment newInstance(int position, String url) {
        ImageGalleryPageFragment fragment = new ImageGalleryPageFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read here rather than kept from newInstance, so the values also return when the fragment
        // is recreated from its saved arguments.
        position = getArguments().getInt("position");
        url = getArguments().getString("url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R2.LayoutRes.image_gallery_page, container, false);

        gestureHandler = GestureHandler.newInstance(getContext());
        gestureHandler.setClickListener(new GestureHandler.ClickListener() {
            @Override
            public boolean onClick() {
                // A tap closes through the listener or through the activity's back path, which in
                // ImageGalleryActivity also plays the exit animation.
                if (backListener != null) backListener.onBack();
                else getActivity().onBackPressed();
                return true;
            }

            @Override
            public boolean onLongClick() {
                // The menu has a single entry, so any selection saves.
                String[] items = new String[1];
                items[0] = getResources().getString(R2.StringRes.save);

                new ListPopupMenu(getActivity(), items, new ListPopupMenu.OnMenuItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        // Uses the fragment's url field at selection time, so an upgraded page
                        // saves the original; the parameter named position shadows the field here.
                        saveImage(url);
                    }
                }, null).show();
                return true;
            }
        });

        imageView = (ZoomableDraweeView) view.findViewById(R2.id.image_gallery_page_image);
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).setProgressBarImage(new ProgressBarDrawable()).build();
        imageView.setHierarchy(hierarchy);
        // DefaultZoomableController handles pinch and pan, and this override also feeds each touch
        // to gestureHandler for tap and long press.
        imageView.setZoomableController(new DefaultZoomableController(TransformGestureDetector.newInstance()) {
            @Override
            public boolean onTouchEvent(MotionEvent motionEvent) {
                //先将触摸事件传给gestureHandler, 再交给ZoomableDraweeView自行处理
                gestureHandler.onTouchEvent(motionEvent);
                super.onTouchEvent(motionEvent);
                // Always reporting the event as handled keeps the view receiving the rest of the
                // gesture.
                return true;
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Sticky registration delivers the last PageSelectedEvent at once, so a page built after
        // the selection still sets isCurrentPage.
        EventBus.getDefault().registerSticky(this);

        // loadImage needs imageView, so it has to follow onCreateView.
        loadImage(url);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registration in onViewCreated, so views the pager has destroyed stop
        // handling events.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ImageGalleryActivity.PageSelectedEvent event) {
        isCurrentPage = event.position == position;
    }

    public void onEventMainThread(ImageGalleryActivity.OriginRequestEvent event) {
        // The isThumbnail check makes a repeated request for a page that is already upgraded do
        // nothing.
        if (event.position == position && isThumbnail(url)) {
            loadImage(toOriginalUrl(url));
        }
    }

    public void onEventMainThread(ImageSaveResultEvent event) {
        // Every live page receives each result, and only the page showing the saved url shows a
        // toast; saves started by the activity match because its list entry equals this url once
        // rewritten.
        if (event.url.equals(url)) {
            if (event.success) {
                ToastHelper.makeText(getActivity(), getString(R2.StringRes.image_gallery_saved_to, event.savedPath), Toast.LENGTH_SHORT).show();
            } else {
                ToastHelper.makeText(getActivity(), getString(R2.StringRes.image_gallery_save_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // --------------------------------------------功能函数-------------------------------------------

    void loadImage(final String url) {
        // Stored first because the load listener and later events read the field, not the
        // parameter.
        this.url = url;
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setTapToRetryEnabled(true).setOldController(imageView.getController());
        if (!isThumbnail(url)) {
            // For an original "a.jpg" the low-res request is "a.jpg.thumb.jpg", which is shown
            // until the full image arrives.
            builder.setLowResImageRequest(ImageRequest.fromUri(Uri.parse(url + ".thumb.jpg")));
        }
        builder.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.url))
                    .setResizeOptions(new ResizeOptions(4096, 4096))
                    .build()
        );
        builder.setControllerListener(imageLoadListener);
        imageView.setController(builder.build());
        if (!isThumbnail(url)) {
            // Also posted on the first load of a non-thumbnail; the activity then leaves that
            // entry unchanged.
            EventBus.getDefault().post(new ImageGalleryActivity.ImageReplacedEvent(position));
        }
    }

    public static boolean isThumbnail(String url) {
        // Thumbnails are recognised only by this exact, case-sensitive suffix.
        return url.endsWith(".thumb.jpg");
    }

    public static String toOriginalUrl(String url) {
        // "x/a.jpg.thumb.jpg" loses its 10-character suffix and becomes "x/a.jpg"; other URLs are
        // returned unchanged.
        return isThumbnail(url) ? url.substring(0, url.length() - ".thumb.jpg".length()) : url;
    }

    /**
     * Static, so the activity can save by URL without a fragment; each call uses a new ImageSaver.
     */
    public static void saveImage(String url) { new ImageSaver().download(url); }

    static class ImageSaver {
        void download(final String url) {
            // fetchEncodedImage returns the undecoded file bytes, so the saved file keeps the
            // server's format.
            Fresco.getImagePipeline()
                    .fetchEncodedImage(ImageRequest.fromUri(Uri.parse(url)), null)
                    .subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
                        @Override
                        protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                            // Only a finished result is used; intermediate results are ignored.
                            if (dataSource.isFinished()) {
                                final CloseableReference<PooledByteBuffer> ref = dataSource.getResult();
                                if (ref != null) {
                                    final PooledByteBuffer buffer = ref.get();
                                    if (buffer != null) {
                                        // The write runs on its own thread, not on the UI thread
                                        // that delivers this callback, and ref stays open until
                                        // the write ends so the pooled buffer is still valid while
                                        // it is read.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    saveToGallery(url, buffer);
                                                } finally {
                                                    // Closed in finally so the pooled memory goes back
                                                    // to Fresco even if writing throws.
                                                    CloseableReference.closeSafely(ref);
                                                }
                                            }
                                        }).start();
                                    }
                                }
                            }
                        }

                        @Override
                        protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                            EventBus.getDefault().post(new ImageSaveResultEvent(false, url, null));
                        }
                    }, UiThreadImmediateExecutorService.getInstance());
        }

        void saveToGallery(String url, PooledByteBuffer buffer) {
            // Without mounted external storage the save fails at once.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                EventBus.getDefault().post(new ImageSaveResultEvent(false, url, null));
                return;
            }

            // Images are saved under Pictures, in a folder named after the app's label.
            String appName = AppContext.getInstance().getResources().getString(AppContext.getInstance().getApplicationInfo().labelRes);
            File mediaStorageDir = new File(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appName);
            // mkdirs returns false when the folder already exists, so isDirectory separates that
            // case from a real failure.
            if (!mediaStorageDir.mkdirs() && !mediaStorageDir.isDirectory()) {
                EventBus.getDefault().post(new ImageSaveResultEvent(false, url, null));
                return;
            }

            String lastSegment = Uri.parse(url).getLastPathSegment();
            // The extension comes from the URL's last segment: "a.thumb.jpg" gives ".jpg", and a
            // segment without a dot gives none.
            String ext = lastSegment != null && lastSegment.lastIndexOf('.') >= 0 ? lastSegment.substring(lastSegment.lastIndexOf('.')) : "";
            // The name is the local time to the second plus that extension, so two saves in the
            // same second with the same extension get the same name.
            String filename = new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + ext;
            File toFile = new File(mediaStorageDir, filename);

            // When the write fails, writeToFile has already tried to delete the partial file.
            if (!writeToFile(buffer, toFile)) {
                EventBus.getDefault().post(new ImageSaveResultEvent(false, url, null));
                return;
            }

            // The media scan makes the new file appear in gallery apps.
            MediaScannerConnection.scanFile(AppContext.getInstance(),
                    new String[]{toFile.toString()}, null, null);
            // Reports the folder rather than the file, and the toast shows that path.
            EventBus.getDefault().post(new ImageSaveResultEvent(true, url, mediaStorageDir.getAbsolutePath()));
        }

        boolean writeToFile(PooledByteBuffer buffer, File file) {
            boolean ret = false;

            InputStream is = null;
            BufferedOutputStream bos = null;
            try {
                is = new PooledByteBufferInputStream(buffer);
                bos = new BufferedOutputStream(new FileOutputStream(file));

                // Copies in 8 KB chunks until read returns -1.
                byte[] data = new byte[8192];
                int count;
                while ((count = is.read(data, 0, data.length)) != -1) {
                    bos.write(data, 0, count);
                }
                // Closing here flushes the buffered output before success is recorded, so a flush
                // error goes to the catch and counts as a failure.
                bos.close();
                is.close();

                ret = true;
            } catch (IOException e) {
                // Tries to remove the partly written file so a failed save leaves nothing behind.
                file.delete();
            } finally {
                // Closes the streams that were left open when an exception stopped the copy;
                // errors from close are ignored.
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                    }
                }

                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
            return ret;
        }
    }

    static class ImageSaveResultEvent {
        final boolean success;
        /**
         * Folder path on success, null on failure.
         */
        final String savedPath;
        final String url;

        public ImageSaveResultEvent(boolean success, String url, String savedPath) {
            this.success = success;
            this.savedPath = savedPath;
            this.url = url;
        }
    }

    /**
     * A field, so every controller built by loadImage shares one listener that reads the current
     * url field.
     */
    ControllerListener<ImageInfo> imageLoadListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            // once the thumbnail is shown, switch to the original if it is already in the disk cache
            if (isThumbnail(url)) {
                // If the original is cached, loadImage switches to it and posts the rewrite for
                // the activity's list; a non-thumbnail load never enters this branch again.
                Fresco.getImagePipeline().isInDiskCache(Uri.parse(toOriginalUrl(url)))
                        .subscribe(new BaseDataSubscriber<Boolean>() {
                            @Override
                            protected void onNewResultImpl(DataSource<Boolean> dataSource) {
                                // A false or unfinished result leaves the thumbnail shown, and the
                                // origin button remains the way to upgrade.
                                if (dataSource.isFinished() && dataSource.getResult()) {
                                    loadImage(toOriginalUrl(url));
                                }
                            }

                            @Override
                            protected void onFailureImpl(DataSource<Boolean> dataSource) { }
                        }, UiThreadImmediateExecutorService.getInstance());
            }
        }
    };
}
