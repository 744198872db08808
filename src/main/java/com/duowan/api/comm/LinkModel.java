/*
 * Titled link entry whose url is a UrlModel opened through clickUrlMode.
 */
package com.duowan.api.comm;

public class LinkModel {
    public String channelId;
    public String title;
    public String articleUrl;
    public UrlModel url;
}
