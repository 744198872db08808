/*
 * Carousel entry data; url is the UrlModel whose clickUrlMode opens the target.
 */
package com.duowan.api.comm;

public class CarouselModel {
    public String channelId;

    public String title;

    public String subtitle;

    public String pictureUrl;

    public String articleUrl;

    public UrlModel url;
}
