/*
 * News list entry with one public field per response value and no logic of its own. url is a
 * UrlModel used to open the item, atlas is a list of strings, and author_avatar nests an
 * AvatarModel.
 */
package com.duowan.api.comm;

import java.util.ArrayList;

public class NewsModel {

    public String channelId;
    public String id;

    public String title;

    public String subtitle;

    public String author;

    public String publishTime;

    public String pictureUrl;

    public String articleUrl;

    public String digest;

    public String lastUpdateTime;

    public ArrayList<String> atlas;

    public String tagType;

    public String top;

    public String tag;

    public UrlModel url;

    public String showType;

    public AvatarModel author_avatar;

    public String comment;

}
