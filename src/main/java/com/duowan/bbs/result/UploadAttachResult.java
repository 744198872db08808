/*
 * Reports one step of an attachment upload: the image and path lists with an index, plus either
 * the response with an allUploaded flag or an exception. It has no isSuccess, so callers test
 * error or response directly.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.ImageItem;
import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.UploadAttachVar;

import java.util.ArrayList;

public class UploadAttachResult {
    public final ArrayList<ImageItem> images;
    public final ArrayList<String> paths;
    public final int index;
    public final boolean allUploaded;
    public final Rsp<UploadAttachVar> response;
    public final Exception error;

    public UploadAttachResult(final ArrayList<ImageItem> images, final ArrayList<String> paths, final int index,
            final boolean allUploaded,
            final Rsp<UploadAttachVar> response) {
        this.images = images;
        this.paths = paths;
        this.index = index;
        this.allUploaded = allUploaded;
        this.response = response;
        this.error = null;
    }

    public UploadAttachResult(final ArrayList<ImageItem> images, final ArrayList<String> paths, final int index,
            final Exception error) {
        this.images = images;
        this.paths = paths;
        this.index = index;
        // The failure constructor forces allUploaded to false, so an errored result never reports
        // everything as uploaded.
        this.allUploaded = false;
        this.response = null;
        this.error = error;
    }
}
