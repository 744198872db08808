/*
 * Pairs a display label with a URL, both stored as given.
 */
package com.duowan.vhuya.c;

public class VideoSource {

    private String label;
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
