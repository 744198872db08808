/*
 * Holds an album directory, its first image path and a list of ImageItem, which starts empty
 * rather than null.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class AlbumItem {
    private String albumDir;
    private String firstImagePath;

    public ArrayList<ImageItem> images = new ArrayList<ImageItem>();

    public AlbumItem() {
    }

    public void setAlbumDir(String albumDir) {
        this.albumDir = albumDir;
    }

    public String getAlbumDir() {
        return albumDir;
    }

    /**
     * Returns the text after the last "/", so "/a/DCIM/Camera" gives "Camera"; with no slash,
     * lastIndexOf gives -1 and the whole path is returned.
     */
    public String getAlbumName() {
        return this.albumDir.substring(this.albumDir.lastIndexOf("/") + 1);
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }
}
