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
import com.facebook.common.b.i;
import com.facebook.drawee.d.k;
import com.facebook.drawee.d.r;
import com.facebook.imagepipeline.memory.aa;
import com.facebook.imagepipeline.memory.y;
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
    com.facebook.samples.a.a_2 gestureHandler;
    int position;
    String url;
    boolean isCurrentPage;
    private ImageGalleryPageFragment.BackPressListener backListener;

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
        position = getArguments().getInt("position");
        url = getArguments().getString("url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R2.LayoutRes.image_gallery_page, container, false);

        gestureHandler = com.facebook.samples.a.a_2.a(getContext());
        gestureHandler.a(new com.facebook.samples.a.a_2.a_3() {
            @Override
            public boolean a() {
                if (backListener != null) backListener.onBack();
                else getActivity().onBackPressed();
                return true;
            }

            @Override
            public boolean b() {
                String[] items = new String[1];
                items[0] = getResources().getString(R2.StringRes.save);

                new ListPopupMenu(getActivity(), items, new ListPopupMenu.OnMenuItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        saveImage(url);
                    }
                }, null).show();
                return true;
            }
        });

        imageView = (ZoomableDraweeView) view.findViewById(R2.id.image_gallery_page_image);
        com.facebook.drawee.e.a_2 hierarchy = new com.facebook.drawee.e.b_2(getResources())
                .e(r.b_2.c_3).d(new k()).t();
        imageView.setHierarchy(hierarchy);
        imageView.setZoomableController(new com.facebook.samples.zoomable.a_2(com.facebook.samples.a.c.a()) {
            @Override
            public boolean a(MotionEvent motionEvent) {
                //先将触摸事件传给gestureHandler, 再交给ZoomableDraweeView自行处理
                gestureHandler.a(motionEvent);
                super.a(motionEvent);
                return true;
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        EventBus.getDefault().registerSticky(this);

        loadImage(url);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ImageGalleryActivity.PageSelectedEvent event) {
        isCurrentPage = event.position == position;
    }

    public void onEventMainThread(ImageGalleryActivity.OriginRequestEvent event) {
        if (event.position == position && isThumbnail(url)) {
            loadImage(toOriginalUrl(url));
        }
    }

    public void onEventMainThread(ImageSaveResultEvent event) {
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
        this.url = url;
        com.facebook.drawee.a.a.c builder = com.facebook.drawee.a.a.a_2.a()
                .a(true).a(imageView.getController());
        if (!isThumbnail(url)) {
            builder.c(com.facebook.imagepipeline.l.b_2.a(Uri.parse(url + ".thumb.jpg")));
        }
        builder.b(com.facebook.imagepipeline.l.c.a(Uri.parse(this.url))
                    .a(new com.facebook.imagepipeline.d.d(4096, 4096))
                    .l()
        );
        builder.a(imageLoadListener);
        imageView.setController(builder.i());
        if (!isThumbnail(url)) {
            EventBus.getDefault().post(new ImageGalleryActivity.ImageReplacedEvent(position));
        }
    }

    public static boolean isThumbnail(String url) {
        return url.endsWith(".thumb.jpg");
    }

    public static String toOriginalUrl(String url) {
        return isThumbnail(url) ? url.substring(0, url.length() - ".thumb.jpg".length()) : url;
    }

    public static void saveImage(String url) { new ImageSaver().download(url); }

    static class ImageSaver {
        void download(final String url) {
            com.facebook.drawee.a.a.a_2.c()
                    .c(com.facebook.imagepipeline.l.b_2.a(Uri.parse(url)), null)
                    .a(new com.facebook.d.b_2<com.facebook.common.h.a_2<y>>() {
                        @Override
                        protected void a(com.facebook.d.c<com.facebook.common.h.a_2<y>> dataSource) {
                            if (dataSource.b()) {
                                final com.facebook.common.h.a_2<y> ref = dataSource.d();
                                if (ref != null) {
                                    final y buffer = ref.a();
                                    if (buffer != null) {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    saveToGallery(url, buffer);
                                                } finally {
                                                    com.facebook.common.h.a_2.c(ref);
                                                }
                                            }
                                        }).start();
                                    }
                                }
                            }
                        }

                        @Override
                        protected void b(com.facebook.d.c<com.facebook.common.h.a_2<y>> dataSource) {
                            EventBus.getDefault().post(new ImageSaveResultEvent(false, url, null));
                        }
                    }, com.facebook.common.b.i.b());
        }

        void saveToGallery(String url, y buffer) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                EventBus.getDefault().post(new ImageSaveResultEvent(false, url, null));
                return;
            }

            String appName = AppContext.getInstance().getResources().getString(AppContext.getInstance().getApplicationInfo().labelRes);
            File mediaStorageDir = new File(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appName);
            if (!mediaStorageDir.mkdirs() && !mediaStorageDir.isDirectory()) {
                EventBus.getDefault().post(new ImageSaveResultEvent(false, url, null));
                return;
            }

            String filename = new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + url.substring(url.lastIndexOf("."));
            File toFile = new File(mediaStorageDir, filename);

            if (!writeToFile(buffer, toFile)) {
                EventBus.getDefault().post(new ImageSaveResultEvent(false, url, null));
                return;
            }

            MediaScannerConnection.scanFile(AppContext.getInstance(),
                    new String[]{toFile.toString()}, null, null);
            EventBus.getDefault().post(new ImageSaveResultEvent(true, url, mediaStorageDir.getAbsolutePath()));
        }

        boolean writeToFile(y buffer, File file) {
            boolean ret = false;

            InputStream is = null;
            BufferedOutputStream bos = null;
            try {
                is = new aa(buffer);
                bos = new BufferedOutputStream(new FileOutputStream(file));

                byte[] data = new byte[8192];
                int count;
                while ((count = is.read(data, 0, data.length)) != -1) {
                    bos.write(data, 0, count);
                }
                bos.close();
                is.close();

                ret = true;
            } catch (IOException e) {
                file.delete();
            } finally {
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
        final String savedPath;
        final String url;

        public ImageSaveResultEvent(boolean success, String url, String savedPath) {
            this.success = success;
            this.savedPath = savedPath;
            this.url = url;
        }
    }

    com.facebook.drawee.c.d imageLoadListener = new com.facebook.drawee.c.c<com.facebook.imagepipeline.h.f>() {
        @Override
        public void a(String id, com.facebook.imagepipeline.h.f imageInfo, Animatable animatable) {
            // once the thumbnail is shown, switch to the original if it is already in the disk cache
            if (isThumbnail(url)) {
                com.facebook.drawee.a.a.a_2.c().f(Uri.parse(toOriginalUrl(url)))
                        .a(new com.facebook.d.b_2<Boolean>() {
                            @Override
                            protected void a(com.facebook.d.c<Boolean> dataSource) {
                                if (dataSource.b() && dataSource.d()) {
                                    loadImage(toOriginalUrl(url));
                                }
                            }

                            @Override
                            protected void b(com.facebook.d.c<Boolean> dataSource) { }
                        }, i.b());
            }
        }
    };
}
