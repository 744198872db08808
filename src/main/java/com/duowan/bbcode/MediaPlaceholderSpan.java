package com.duowan.bbcode;

import android.content.Context;
import android.text.style.ImageSpan;

/**
 * Stands for a video that has no cover: shows the given drawable (BBCodeView's video picture).
 */
class MediaPlaceholderSpan extends ImageSpan {

    public MediaPlaceholderSpan(Context context, int resourceId) {
        super(context, resourceId);
    }
}
