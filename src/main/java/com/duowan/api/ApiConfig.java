/*
 * Holds the server host, API version and every endpoint URL in one place. Each endpoint is baseUrl
 * plus a route passed to index.php, and all of them are computed once when the class initializes.
 */
package com.duowan.api;

public class ApiConfig {

    /**
     * This flag is not final, so host, apiVersion and everything built from them are read once at
     * class initialization; changing debug afterwards changes none of them.
     */
    public static boolean debug=false;

    // in the domain of the cookies that LoginManager syncs (.gamesite.example), as the login cookie tells the user
    public final static String host = debug ? "apps.webdev.example" : "apps.gamesite.example";

    /**
     * Chosen by the same flag as host, so the debug host always pairs with its own version number.
     */
    public final static int apiVersion = debug ? 33 : 31;

    /**
     * Plain HTTP; since each endpoint already carries its route as the r query parameter, any
     * further parameters must be appended with an ampersand.
     */
    public final static String baseUrl = "http://" + host + "/";

    public final static String imgApi = baseUrl
            + "index.php?r=app/Img";

    public final static String channelApi =  baseUrl + "index.php?r=app/Channel";

    public final static String newsApi =  baseUrl + "index.php?r=news/news";

    public final static String videosApi =  baseUrl + "index.php?r=news/videos";

    public final static String newsByTagApi = baseUrl + "index.php?r=news/ByTag";

    public final static String videoDetailApi = baseUrl + "index.php?r=news/VideoDetail";

    public final static String newsTypeApi = baseUrl + "index.php?r=news/Type";

    public final static String picInfoApi = baseUrl + "index.php?r=comment/PicInfo";

    public final static String picCodeApi = baseUrl + "index.php?r=news/Piccode";

    public final static String appCodeApi = baseUrl + "index.php?r=news/appcode";

    public final static String commentInfoApi = baseUrl + "index.php?r=comment/info";

    public final static String commentListApi = baseUrl + "index.php?r=comment/comment";

    public final static String commentAddApi = baseUrl + "index.php?r=comment/add";

    public final static String commentSupportApi = baseUrl + "index.php?r=comment/support";

    public final static String commentReplyApi = baseUrl + "index.php?r=comment/reply";

    public final static String userInfoApi = baseUrl + "index.php?r=user/info";

    public final static String userMsgApi = baseUrl + "index.php?r=user/msg";

    public final static String changeNickApi = baseUrl + "index.php?r=user/changeNick";

    public final static String vchannelUpdateApi = baseUrl + "index.php?r=vchannel/Update";

    public final static String bindAppUserApi = baseUrl + "index.php?r=user/Bindappuser";

    public final static String crApi = baseUrl + "index.php?r=app/Cr";

}
