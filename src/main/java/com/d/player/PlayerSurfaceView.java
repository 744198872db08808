/*
 * Shows the player's video on a SurfaceView. The holder's create, change and destroy callbacks are
 * forwarded to the inherited surface hooks, and sizes passed to the layout callback, which the
 * constructor registers as this object, are applied to the view.
 */
package com.d.player;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class PlayerSurfaceView extends BasePlayer
        implements SurfaceHolder.Callback, BasePlayer.LayoutCallback
{
    private SurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder = null;

    public PlayerSurfaceView(Context context, Bundle bundle) {
        super(context, bundle);
        setLayoutCallback(this);
        surfaceView = new SurfaceView(context);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    public View getVideoView()
    {
        return this.surfaceView;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The screen stays on only while the surface exists; surfaceDestroyed turns it back off.
        holder.setKeepScreenOn(true);
        onSurfaceCreated(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        onSurfaceChanged(holder.getSurface(), 0, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        holder.setKeepScreenOn(false);
        onSurfaceDestroyed(holder.getSurface());
    }

    @Override
    public void onLayoutChanged(int viewWidth, int viewHeight, int fixedWidth, int fixedHeight) {
        if (this.surfaceView == null)
            return;

        // The fixed buffer size is applied only when isIcsOrLaterDevice is false; otherwise only
        // the view's layout size changes.
        if (!(isIcsOrLaterDevice())) {
            this.surfaceHolder.setFixedSize(fixedWidth, fixedHeight);
        }
        ViewGroup.LayoutParams layoutParams = this.surfaceView.getLayoutParams();
        layoutParams.width = viewWidth;
        layoutParams.height = viewHeight;
        // Gravity is set only for FrameLayout params with a non-zero sizeMode: top-start when
        // horizontalMode is set, centered otherwise.
        if ((layoutParams instanceof FrameLayout.LayoutParams) && (sizeMode != 0)) {
            if (horizontalMode)
                ((FrameLayout.LayoutParams)layoutParams).gravity = Gravity.TOP | Gravity.START;
            else {
                ((FrameLayout.LayoutParams)layoutParams).gravity = Gravity.CENTER;
            }
        }

        // Reassigning the params makes the view request a new layout with the updated size.
        this.surfaceView.setLayoutParams(layoutParams);
        this.surfaceView.invalidate();
    }
}
