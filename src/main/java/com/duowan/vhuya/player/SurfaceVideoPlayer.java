/*
 * Binds VideoPlayer to a SurfaceView. Surface callbacks drive the base player's setup, size
 * tracking and teardown, and the sizes worked out by the base layout logic are written back into
 * the view's layout params. The screen stays on for as long as the surface exists.
 */
package com.duowan.vhuya.player;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.vhuya.util.ApiLevel;

public class SurfaceVideoPlayer extends VideoPlayer implements SurfaceHolder.Callback, VideoPlayer.LayoutListener {

    private SurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder = null;

    public SurfaceVideoPlayer(Context context) {
        super(context);

        // Registering as layout listener lets the base updateLayout call applyLayout here.
        setLayoutListener(this);
        surfaceView = new SurfaceView(context);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    public View getView() {
        return surfaceView;
    }

    @Override
    public void onLayoutChanged(int width, int height, int videoWidth, int videoHeight) {
        applyLayout(width, height, videoWidth, videoHeight);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        setSurfaceSize(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        holder.setKeepScreenOn(true);
        // The keep-on flag is set before super.surfaceCreated attaches the surface or creates the
        // MediaPlayer.
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        holder.setKeepScreenOn(false);
        onSurfaceDestroyed();
    }

    @Override
    public void applyLayout(int scaledWidth, int scaledHeight, int videoWidth, int videoHeight) {
        if (surfaceView != null) {
            // Before Ice Cream Sandwich the holder buffer is also fixed at the video size.
            // getLayoutParams returns null until the view has a parent, so the view must be
            // attached before any layout arrives.
            if (!ApiLevel.isIcsSupported()) {
                surfaceHolder.setFixedSize(videoWidth, videoHeight);
            }
            ViewGroup.LayoutParams layout = surfaceView.getLayoutParams();
            layout.width = scaledWidth;
            layout.height = scaledHeight;
            surfaceView.setLayoutParams(layout);
            surfaceView.invalidate();
        }
    }

}
