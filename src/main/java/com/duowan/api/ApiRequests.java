/*
 * Builds and sends the app's HTTP GET calls through one shared Volley queue and reports each
 * outcome. Most methods fill a parameter map, turn it into a query string with buildQueryString
 * (which adds app_id and a default version), choose a Gson result type and an optional cache key,
 * and queue an ApiRequest or DwaddRequest. Success and failure are usually wrapped in the matching
 * event, together with a request object saying what was asked, and posted to the default EventBus,
 * so screens subscribe by event type instead of passing callbacks. loadNewsTypes instead calls a
 * supplied listener, and fetchConfig, fetchAppSplash and submitDeviceInfo post nothing. Cache keys
 * built here start with ApiConfig.apiVersion, and several list calls cache only their first page.
 */
package com.duowan.api;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.duowan.MyApplication;
import com.duowan.api.comm.Rsp;
import com.duowan.api.comm.UrlModel;
import com.duowan.api.event.CheckUpdateEvent;
import com.duowan.api.event.EditNicknameEvent;
import com.duowan.api.event.GetAppSplashEvent;
import com.duowan.api.event.GetCardListEvent;
import com.duowan.api.event.GetChannelEvent;
import com.duowan.api.event.GetCommentEvent;
import com.duowan.api.event.GetCommentInfoEvent;
import com.duowan.api.event.GetCommentReplyEvent;
import com.duowan.api.event.GetGalleryDetailEvent;
import com.duowan.api.event.GetMessageEvent;
import com.duowan.api.event.GetNewsDetailEvent;
import com.duowan.api.event.GetNewsListEvent;
import com.duowan.api.event.GetNewsTypeEvent;
import com.duowan.api.event.GetRecommendedGroupEvent;
import com.duowan.api.event.GetUserInfoEvent;
import com.duowan.api.event.GetVideoDetailEvent;
import com.duowan.api.event.GetVideoListEvent;
import com.duowan.api.event.ReplyEvent;
import com.duowan.api.event.ZanEvent;
import com.duowan.bbs.request.JsonCacheRequest;
import com.duowan.helper.PrefsHelper;
import com.duowan.login.CurrentAccount;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Every member is static, so callers use the class without an instance and all calls share the
 * queue and user-agent string held below.
 */
public class ApiRequests {

    /**
     * One queue serves every request in this class, and clearCache empties this queue's cache.
     */
    private static RequestQueue requestQueue;
    /**
     * Null until the first call to getUserAgent, which builds the string and keeps it for all
     * later requests.
     */
    private static String userAgent;

    static {
        // Runs during class initialization with the application object as the context, so
        // MyApplication.getInstance() must already return the instance when any member of this
        // class is first touched.
        requestQueue = Volley.newRequestQueue(MyApplication.getInstance()
        );
    }

    /**
     * Builds the string once and then returns the stored copy; for example, versionName 2.1,
     * versionCode 21 and Android release 6.0 give dwcoc/2.1_21/6.0/ followed by the device model,
     * a slash and the application's unique id.
     */
    static String getUserAgent() {
        if (null == userAgent) {
            StringBuilder builder = new StringBuilder();
            PackageInfo info = MyApplication.getInstance().getPackageInfo();
            builder.append("dwcoc");
            builder.append('/').append(info.versionName).append('_').append(info.versionCode);
            builder.append('/').append(Build.VERSION.RELEASE);
            builder.append('/').append(Build.MODEL);
            builder.append('/').append(MyApplication.getInstance().getUniqueId());
            userAgent = builder.toString();
        }
        return userAgent;
    }

    /**
     * Turns a parameter map into query text to append to a base URL; a null map returns an empty
     * string and gets no defaults, while an empty map still yields the app_id and version pairs.
     */
    public static String buildQueryString(HashMap<String, Object> params) {
        StringBuilder stringBuilder = new StringBuilder();
        if (params == null)
            return "";
        // Written every time, so any app_id the caller set is overwritten, and the caller's own
        // map is changed, not a copy.
        params.put("app_id", ApiConfig.apiVersion);
        // version is set to 2 only when the caller left it out; submitDeviceInfo puts the app
        // version code there, and that value is kept.
        if (!params.containsKey("version"))
            params.put("version", 2);
        // HashMap iteration order is unspecified, so pairs may appear in any order, and each pair,
        // the first one included, is prefixed with '&'.
        Iterator iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry keyValue = (Map.Entry) iterator.next();
            try {
                // Keys are appended as they are and only values are URL-encoded; a null value
                // becomes the text null through String.valueOf. Example: a map holding only p=1
                // gives &p=1, &app_id= with ApiConfig.apiVersion, and &version=2, in map order.
                stringBuilder.append('&').append(keyValue.getKey()).append('=');
                stringBuilder.append(URLEncoder.encode(String.valueOf(keyValue.getValue()), "UTF-8"));
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Shared request type for the app's own API: it keeps JsonCacheRequest's parsing and caching
     * and changes only how the result is delivered and which headers are sent.
     */
    public static class ApiRequest<T extends Rsp> extends JsonCacheRequest<T> {

        public ApiRequest(int method, String url, Type type, String cacheKey, long cacheTTL, long ttl, boolean shouldCache, Response.Listener<T> listener, Response.ErrorListener errorListener) {
            // the cached request delivers a (response, flag) pair; only the response is passed on
            super(method, url, type, cacheKey, cacheTTL, ttl, shouldCache, new Response.Listener<Pair<T,Boolean>>() {
                @Override
                public void onResponse(Pair<T, Boolean> response) {
                    // A null listener is allowed; the parsed response is then dropped and nothing
                    // else happens.
                    if (listener != null) {
                        listener.onResponse(response.first);
                    }
                }
            }, errorListener);
        }

        /**
         * Builds a new header map on each call, so headers never carry over from one request to
         * another.
         */
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            HashMap<String, String> map = new HashMap<String, String>();
            // Host comes from ApiConfig.host, not from the URL, so the value in ApiConfig must
            // match the server the endpoint URLs point at.
            map.put("Host", ApiConfig.host);
            map.put("Connection", "keep-alive");
            map.put("Accept-Encoding", "gzip");
            map.put("User-Agent", getUserAgent());
            return map;
        }

    }

    /**
     * Removes every entry from the queue's cache; later requests that are allowed to cache will
     * fetch again before storing.
     */
    public static void clearCache() {
        requestQueue.getCache().clear();
    }

    /**
     * Sends the Android id as channelId to ApiConfig.crApi with no cache key and caching turned
     * off.
     */
    public static void fetchConfig() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("channelId", MyApplication.getInstance().getAndroidId());
        String url = ApiConfig.crApi + buildQueryString(params);
        Type type = new TypeToken<Rsp>() {
        }.getType();
        // DefaultRetryPolicy(30000, 0, 1.0f) means a 30000 ms timeout, zero retries and a backoff
        // multiplier of 1, so a slow or failed call goes straight to the error listener. Every
        // request in this class uses this same policy.
        Request request = new ApiRequest(Request.Method.GET, url, type, null, 0, 0, false, new Response.Listener<Rsp>() {
            @Override
            public void onResponse(Rsp rsp) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Asks ApiConfig.imgApi for splash data, sending only the defaults that buildQueryString adds.
     */
    public static void fetchAppSplash() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        String url = ApiConfig.imgApi + buildQueryString(params);
        Type type = new TypeToken<GetAppSplashEvent.GetAppSplashRsp>() {
        }.getType();
        Request request = new ApiRequest(Request.Method.GET, url, type, null, 0, 0, false, new Response.Listener<GetAppSplashEvent.GetAppSplashRsp>() {
            @Override
            public void onResponse(GetAppSplashEvent.GetAppSplashRsp rsp) {
                // Only the first entry is used; a failed result, a null list or an empty list
                // leaves the stored splash URL as it was.
                if (rsp.isSuccess() && rsp.data != null && rsp.data.size() > 0) {
                    String splashUrl = rsp.data.get(0).src;
                    if (!TextUtils.isEmpty(splashUrl)) {
                        PrefsHelper.putString("splash_url", splashUrl);
                        // The URL is saved before the prefetch starts, so it is stored even if the
                        // image download later fails.
                        prefetchImage(splashUrl);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Returns true when the image is already in Fresco's bitmap memory cache; otherwise it starts
     * a prefetch and returns false, so true means no new fetch was started.
     */
    public static boolean prefetchImage(String url) {
        ImagePipeline pipeline = Fresco.getImagePipeline();
        Uri uri = Uri.parse(url);
        boolean inBmpMemCache = pipeline.isInBitmapMemoryCache(uri);
        if (!inBmpMemCache) {
            // The null caller context is passed straight to Fresco, and the returned data source
            // is not kept, so nothing here waits for the prefetch to finish.
            pipeline.prefetchToBitmapCache(ImageRequest.fromUri(uri), null);
        }
        return inBmpMemCache;
    }

    /**
     * Starts two independent channel requests, one for news and one for video; each posts its own
     * GetChannelEvent, and the two may finish in either order.
     */
    public static void loadHomeData() {
        loadChannel(GetChannelEvent.GetChannelReq.TYPE_NEWS);
        loadChannel(GetChannelEvent.GetChannelReq.TYPE_VIDEO);
    }

    /**
     * Fetches the channel list for one channel type, always allowing the cache, and posts a
     * GetChannelEvent whose request object carries cType.
     */
    public static void loadChannel(int cType) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("c_type", cType);
        String url = ApiConfig.channelApi + buildQueryString(params);
        // One cache key per type, so news and video channels never share an entry; cType 1 would
        // give the apiVersion followed by _channel_1.
        final String cacheKey = ApiConfig.apiVersion + "_channel_" + cType;
        final GetChannelEvent.GetChannelReq req = new GetChannelEvent.GetChannelReq(ApiConfig.apiVersion, cType);
        Type type = new TypeToken<GetChannelEvent.GetChannelRsp>() {}.getType();
        // shouldCache is always true here, with 300 and 86400 passed as the two time values to
        // JsonCacheRequest.
        Request request = new ApiRequest(Request.Method.GET, url, type, cacheKey, 300L, 86400L, true, new Response.Listener<GetChannelEvent.GetChannelRsp>() {
            @Override
            public void onResponse(GetChannelEvent.GetChannelRsp rsp) {
                EventBus.getDefault().post(new GetChannelEvent(req, rsp));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                EventBus.getDefault().post(new GetChannelEvent(req, volleyError));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Loads one page of a channel's news through sendNewsList, which builds the URL and posts the
     * GetNewsListEvent.
     */
    public static void loadNewsList(String channelId, int page, boolean refresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("channel_id", channelId);
        params.put("p", page);
        // Only page 1 gets a cache key. For channel abc, page 1 uses the apiVersion followed by
        // _news_channel_abc, and page 2 uses null.
        String cacheKey = page == 1 ? ApiConfig.apiVersion + "_news_channel_" + params.get("channel_id") : null;
        GetNewsListEvent.GetNewsListReq req = new GetNewsListEvent.GetNewsListReq(ApiConfig.apiVersion, page, channelId);
        String url = ApiConfig.newsApi;
        sendNewsList(url, params, req, refresh, cacheKey);
    }

    /**
     * Loads one page of news for a tag, optionally limited to a channel, and reports through the
     * same GetNewsListEvent as loadNewsList.
     */
    public static void loadNewsByTag(String channelId, String tag, int page, boolean refresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("channelId", channelId);
        params.put("tag", tag);
        params.put("p", page);
        String cacheKey = null;
        if (page == 1) {
            // An empty or null channelId selects the tag-only key. Page 1 with no channel and tag
            // t gives the apiVersion followed by _news_tag_t, while channel c gives the apiVersion
            // followed by _news_game_c_tag_t.
            if (!TextUtils.isEmpty(channelId)) {
                cacheKey = ApiConfig.apiVersion + "_news_game_" + channelId + "_tag_" + params.get("tag");
            } else {
                cacheKey = ApiConfig.apiVersion + "_news_tag_" + params.get("tag");
            }
        }
        GetNewsListEvent.GetNewsListReq req = new GetNewsListEvent.GetNewsListReq(ApiConfig.apiVersion, page, channelId, tag);
        String url = ApiConfig.newsByTagApi;
        sendNewsList(url, params, req, refresh, cacheKey);
    }

    /**
     * Shared send step for both news list calls: it appends the query string to the given base URL
     * and passes refresh through as shouldCache, so the caller's flag decides whether the response
     * may be cached.
     */
    public static void sendNewsList(String url, HashMap<String, Object> params, final GetNewsListEvent.GetNewsListReq req, boolean refresh, String cacheKey) {
        url = url + buildQueryString(params);
        Type type = new TypeToken<GetNewsListEvent.GetNewsListRsp>() {}.getType();
        Request request = new ApiRequest(Request.Method.GET, url, type, cacheKey, 300L, 86400L, refresh, new Response.Listener<GetNewsListEvent.GetNewsListRsp>() {
            @Override
            public void onResponse(GetNewsListEvent.GetNewsListRsp rsp) {
                EventBus.getDefault().post(new GetNewsListEvent(req, rsp));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                EventBus.getDefault().post(new GetNewsListEvent(req, volleyError));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Loads one page of a channel's videos and posts a GetVideoListEvent; refresh is passed as
     * shouldCache.
     */
    public static void loadVideoList(String channelId, int page, boolean refresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("channel_id", channelId);
        String cacheKey = null;
        if (page == 1) {
            // The key leaves out the page because only page 1 is keyed; later pages use a null
            // key.
            cacheKey = ApiConfig.apiVersion + "_video_channel_" + channelId;
        }
        GetVideoListEvent.GetVideoListReq req = new GetVideoListEvent.GetVideoListReq(ApiConfig.apiVersion, page, channelId);
        // The page is added after the cache key is chosen, so it affects the URL only.
        params.put("p", page);
        String url = ApiConfig.videosApi + buildQueryString(params);
        Type type = new TypeToken<GetVideoListEvent.GetVideoListRsp>() {}.getType();
        Request request = new ApiRequest(Request.Method.GET, url, type, cacheKey, 300L, 86400L, refresh, new Response.Listener<GetVideoListEvent.GetVideoListRsp>() {
            @Override
            public void onResponse(GetVideoListEvent.GetVideoListRsp rsp) {
                EventBus.getDefault().post(new GetVideoListEvent(req, rsp));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                EventBus.getDefault().post(new GetVideoListEvent(req, volleyError));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(request);
    }

    public static void loadVideoDetail(String videoChannel, String tag) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("video_channel", videoChannel);
        params.put("tag", tag);
        // Key combines channel and tag, so each channel and tag pair has its own entry; caching is
        // always allowed for this call.
        String cacheKey = ApiConfig.apiVersion + "_video_channel_" + videoChannel + "_tag_" + tag;
        final GetVideoDetailEvent.GetVideoDetailReq req = new GetVideoDetailEvent.GetVideoDetailReq(videoChannel, tag);
        String url = ApiConfig.videoDetailApi + buildQueryString(params);
        Type type = new TypeToken<GetVideoDetailEvent.GetVideoDetailRsp>() {}.getType();
        Request request = new ApiRequest(Request.Method.GET, url, type, cacheKey, 300L, 86400L, true, new Response.Listener<GetVideoDetailEvent.GetVideoDetailRsp>() {
            @Override
            public void onResponse(GetVideoDetailEvent.GetVideoDetailRsp rsp) {
                EventBus.getDefault().post(new GetVideoDetailEvent(req, rsp));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                EventBus.getDefault().post(new GetVideoDetailEvent(req, volleyError));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Fetches article content from ApiConfig.appCodeApi by article id and channel, with no cache
     * key and caching turned off.
     */
    public static void loadNewsDetail(final String channelId, final String articleId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("article_id", articleId);
        params.put("channelId", channelId);
        String url = ApiConfig.appCodeApi + buildQueryString(params);
        Type type = new TypeToken<GetNewsDetailEvent.GetAppcodeRsp>() {}.getType();
        Request request = new ApiRequest(Request.Method.GET, url, type, null, 3600L, 86400L, false, new Response.Listener<GetNewsDetailEvent.GetAppcodeRsp>() {
            @Override
            public void onResponse(GetNewsDetailEvent.GetAppcodeRsp rsp) {
                // The request object is rebuilt inside each callback from the final parameters, so
                // the event always carries the ids this call was made with.
                EventBus.getDefault().post(new GetNewsDetailEvent(new GetNewsDetailEvent.GetAppcodeReq(channelId, articleId), rsp));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                EventBus.getDefault().post(new GetNewsDetailEvent(new GetNewsDetailEvent.GetAppcodeReq(channelId, articleId), volleyError));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Fetches one gallery's details by picture id, keyed per picId with caching always allowed.
     */
    public static void loadGalleryDetail(final String picId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("picid", picId);
        String cacheKey = ApiConfig.apiVersion + "_gallery_" + picId;
        String url = ApiConfig.picCodeApi + buildQueryString(params);
        Type type = new TypeToken<GetGalleryDetailEvent.GetGalleryDetailRsp>() {}.getType();
        Request request = new ApiRequest(Request.Method.GET, url, type, cacheKey, 3600L, 86400L, true, new Response.Listener<GetGalleryDetailEvent.GetGalleryDetailRsp>() {
            @Override
            public void onResponse(GetGalleryDetailEvent.GetGalleryDetailRsp rsp) {
                EventBus.getDefault().post(new GetGalleryDetailEvent(new GetGalleryDetailEvent.GetGalleryDetailReq(picId), rsp));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                EventBus.getDefault().post(new GetGalleryDetailEvent(new GetGalleryDetailEvent.GetGalleryDetailReq(picId), volleyError));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Fetches user info for this device, sending the Android id as channelId; the resulting event
     * carries no request object, only the response or the error.
     */
    public static void loadUserInfo() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("channelId",  MyApplication.getInstance().getAndroidId());
        String url = ApiConfig.userInfoApi + buildQueryString(params);
        Type type = new TypeToken<GetUserInfoEvent.UserInfoRsp>() {}.getType();
        Request request = new ApiRequest(Request.Method.GET, url, type, null, 0, 86400L, false, new Response.Listener<GetUserInfoEvent.UserInfoRsp>() {
            @Override
            public void onResponse(GetUserInfoEvent.UserInfoRsp rsp) {
                EventBus.getDefault().post(new GetUserInfoEvent(rsp));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                EventBus.getDefault().post(new GetUserInfoEvent(volleyError));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Reads the current account's id, so CurrentAccount.getCurrent() must return an account or
     * this call throws before any request is made.
     */
    public static void editNickname(final String nickname) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("yyuid", CurrentAccount.getCurrent().getYyuid());
        params.put("nick", nickname);
        String url = ApiConfig.changeNickApi + buildQueryString(params);
        Type type = new TypeToken<Rsp>() {
        }.getType();
        Request request = new ApiRequest(Request.Method.GET, url, type, null, 0, 86400L, false, new Response.Listener<Rsp>() {
            @Override
            public void onResponse(Rsp rsp) {
                // The requested nickname goes into both events, so a subscriber knows which name
                // was set or failed without asking the server again.
                EventBus.getDefault().post(new EditNicknameEvent(nickname, rsp));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                EventBus.getDefault().post(new EditNicknameEvent(nickname, volleyError));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Builds one URL for a page of the current user's messages, then picks the loader whose Gson
     * type matches the message kind in the request.
     */
    public static void loadMessages(int messageType, int page, boolean refresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The id is read once and used both in the query and in the request object, so both always
        // agree.
        long uid = CurrentAccount.getCurrent().getYyuid();
        params.put("yyuid", uid);
        params.put("type", messageType);
        params.put("p", page);
        params.put("channelId",  MyApplication.getInstance().getAndroidId());
        String url = ApiConfig.userMsgApi + buildQueryString(params);
        final GetMessageEvent.MessageReq req = new GetMessageEvent.MessageReq(uid, ApiConfig.apiVersion, messageType, page);
        // System messages and reply messages are parsed into different element types; calling the
        // wrong loader would make Gson fill the wrong fields.
        if (req.isSystemMessage()) {
            loadSystemMessages(url, req, refresh);
        } else {
            loadCommentMessages(url, req, refresh);
        }
    }

    /**
     * Parses the page as a list of ReplyMessage and posts a GetMessageEvent; shouldCache is the
     * caller's refresh flag.
     */
    public static void loadCommentMessages(String url, final GetMessageEvent.MessageReq req, boolean shouldCache) {
        Type type = new TypeToken<GetMessageEvent.MessageRsp<GetMessageEvent.ReplyMessage>>() {}.getType();
        // The key contains the whole URL, so each user, type and page has its own entry, including
        // every later page.
        String cacheKey = ApiConfig.apiVersion + "_comment_msg_" + url;
        Request request = new ApiRequest<GetMessageEvent.MessageRsp<GetMessageEvent.ReplyMessage>>(Request.Method.GET, url, type, cacheKey, 0, 86400L, shouldCache, new Response.Listener<GetMessageEvent.MessageRsp<GetMessageEvent.ReplyMessage>>() {
            @Override
            public void onResponse(GetMessageEvent.MessageRsp<GetMessageEvent.ReplyMessage> rsp) {
                EventBus.getDefault().post(new GetMessageEvent(req, rsp));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                EventBus.getDefault().post(new GetMessageEvent(req, volleyError));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Same as loadCommentMessages but parses SystemMessage elements and uses a _system_msg_ key
     * prefix, so the two kinds never share an entry.
     */
    public static void loadSystemMessages(String url, final GetMessageEvent.MessageReq req, boolean shouldCache) {
        Type type = new TypeToken<GetMessageEvent.MessageRsp<GetMessageEvent.SystemMessage>>() {}.getType();
        String cacheKey = ApiConfig.apiVersion + "_system_msg_" + url;
        Request request = new ApiRequest<GetMessageEvent.MessageRsp<GetMessageEvent.SystemMessage>>(Request.Method.GET, url, type, cacheKey, 0, 86400L,shouldCache, new Response.Listener<GetMessageEvent.MessageRsp<GetMessageEvent.SystemMessage>>() {
            @Override
            public void onResponse(GetMessageEvent.MessageRsp<GetMessageEvent.SystemMessage> rsp) {
                EventBus.getDefault().post(new GetMessageEvent(req, rsp));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                EventBus.getDefault().post(new GetMessageEvent(req, volleyError));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Asks the update endpoint about this build's channel name, read from manifest meta-data, and
     * its version code.
     */
    public static void checkUpdate(boolean autoCheck) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        String channelName = MyApplication.getMetaData("HIIDO_CHANNEL");
        int versionCode = MyApplication.getVersionCode();
        params.put("vchannel_name", channelName);
        params.put("version_code", versionCode);
        String url =  ApiConfig.vchannelUpdateApi + buildQueryString(params);
        // autoCheck goes only into the request object, not the query, so subscribers can treat
        // automatic and manual checks differently.
        final CheckUpdateEvent.CheckUpdateReq req = new CheckUpdateEvent.CheckUpdateReq(versionCode, channelName, ApiConfig.apiVersion, autoCheck);
        Type type = new TypeToken<CheckUpdateEvent.CheckUpdateRsp>() {}.getType();
        Request request = new ApiRequest(Request.Method.GET, url, type, null, 0, 86400L, false, new Response.Listener<CheckUpdateEvent.CheckUpdateRsp>() {
            @Override
            public void onResponse(CheckUpdateEvent.CheckUpdateRsp rsp) {
                EventBus.getDefault().post(new CheckUpdateEvent(req, rsp));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                EventBus.getDefault().post(new CheckUpdateEvent(req, volleyError));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Reports the login type and channel for this device with platform set to 1; the response and
     * any error go to handlers that do nothing with them.
     */
    public static void submitDeviceInfo(int loginType, String channelId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", loginType);
        params.put("channelId", channelId);
        params.put("platform", 1);
        // Setting version here stops buildQueryString from putting in its default of 2, so the
        // server receives the app version code.
        params.put("version", MyApplication.getVersionCode());
        String url =  ApiConfig.bindAppUserApi + buildQueryString(params);
        Type type = new TypeToken<Rsp>() {
        }.getType();
        Request request = new ApiRequest(Request.Method.GET, url, type, null, 0, 3600L, false, new Response.Listener<Rsp>() {
            @Override
            public void onResponse(Rsp rsp) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Fetches comment info for a page URL from ApiConfig.picInfoApi; the page URL is sent as the
     * url parameter and echoed back in the event's request object.
     */
    public static void loadCommentInfo(String commentKey, final String url) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("url", url);
        String _url = ApiConfig.picInfoApi + buildQueryString(params);
        Type type = new TypeToken<GetCommentInfoEvent.GetCommentInfoRsp>() {}.getType();
        Request request = new ApiRequest(Request.Method.GET, _url, type, null, 0, 86400L, false, new Response.Listener<GetCommentInfoEvent.GetCommentInfoRsp>() {
            @Override
            public void onResponse(GetCommentInfoEvent.GetCommentInfoRsp rsp) {
                EventBus.getDefault().post(new GetCommentInfoEvent(new GetCommentInfoEvent.GetCommentInfoReq(url), rsp));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                EventBus.getDefault().post(new GetCommentInfoEvent(new GetCommentInfoEvent.GetCommentInfoReq(url), volleyError));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Unlike the other loaders, delivers the GetNewsTypeEvent to the given listener and not to the
     * EventBus.
     */
    public static void loadNewsTypes(final String id, String channelId, final UrlModel.GetNewsTypeListener listener) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        params.put("channelId", channelId);
        String url =  ApiConfig.newsTypeApi + buildQueryString(params);
        Type type = new TypeToken<GetNewsTypeEvent.GetNewsTypeRsp>() {
        }.getType();
        Request request = new ApiRequest(Request.Method.GET, url, type, null, 0, 86400L, false, new Response.Listener<GetNewsTypeEvent.GetNewsTypeRsp>() {
            @Override
            public void onResponse(GetNewsTypeEvent.GetNewsTypeRsp rsp) {
                // With a null listener, both the result and any error are dropped without notice.
                if (null != listener) {
                    listener.onResponse(new GetNewsTypeEvent(new GetNewsTypeEvent.GetNewsTypeReq(id), rsp));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (null != listener) {
                    listener.onResponse(new GetNewsTypeEvent(new GetNewsTypeEvent.GetNewsTypeReq(id), volleyError));
                }
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Loads one page of comments for a page URL and posts a GetCommentEvent; shouldCache comes
     * from the caller.
     */
    public static void loadCommentList(String prefix, final String url, final int page, final String parentId, boolean shouldCache) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("url", url);
        params.put("p", page);
        String _url =  ApiConfig.commentListApi + buildQueryString(params);
        String cacheKey = null;
        if (page == 1) {
            // Only page 1 is keyed, and the key uses the caller's prefix, not the URL, so callers
            // must pick a prefix that is distinct per comment list; prefix p gives the apiVersion
            // followed by _p_commentlist.
            cacheKey = ApiConfig.apiVersion + "_" + prefix + "_commentlist";
        }

        // parentId is not sent to the server; it only travels in the request object so subscribers
        // can match the result.
        final GetCommentEvent.GetCommentReq req = new GetCommentEvent.GetCommentReq(url, parentId, page);
        Type type = new TypeToken<GetCommentEvent.GetCommentRsp>() {}.getType();
        Request request = new ApiRequest<GetCommentEvent.GetCommentRsp>(Request.Method.GET, _url, type, cacheKey, 0, 86400L, shouldCache, new Response.Listener<GetCommentEvent.GetCommentRsp>() {
            @Override
            public void onResponse(GetCommentEvent.GetCommentRsp rsp) {
                EventBus.getDefault().post(new GetCommentEvent(req, rsp));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                EventBus.getDefault().post(new GetCommentEvent(req, volleyError));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Loads replies under one parent comment, sending the page URL, parent id and flag id, and
     * posts a GetCommentReplyEvent.
     */
    public static void loadCommentReplies(final String url, final String parentId, final String flagId, boolean shouldCache) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("url", url);
        params.put("parent_id", parentId);
        params.put("flag_id", flagId);
        String _url =  ApiConfig.commentReplyApi + buildQueryString(params);
        // The key is built from parentId alone, so the page URL and flagId do not change which
        // entry is used.
        String cacheKey = ApiConfig.apiVersion + "_" + parentId + "_replylist";

        final GetCommentReplyEvent.GetCommentReplyReq req = new GetCommentReplyEvent.GetCommentReplyReq(url, parentId, flagId);
        Type type = new TypeToken<GetCommentReplyEvent.GetCommentReplyRsp>() {}.getType();
        Request request = new ApiRequest<GetCommentReplyEvent.GetCommentReplyRsp>(Request.Method.GET, _url, type, cacheKey, 0, 86400L, shouldCache, new Response.Listener<GetCommentReplyEvent.GetCommentReplyRsp>() {
            @Override
            public void onResponse(GetCommentReplyEvent.GetCommentReplyRsp rsp) {
                EventBus.getDefault().post(new GetCommentReplyEvent(req, rsp));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                EventBus.getDefault().post(new GetCommentReplyEvent(req, volleyError));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Sends a like for one comment and posts a ZanEvent with the result.
     */
    public static void likeComment(final String url, final String pid, final String cid, final String parentId, final String flagId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("url", url);
        params.put("cid", cid);
        params.put("PID", pid);
        params.put("parent_id", parentId);
        params.put("flag_id", flagId);
        String _url =  ApiConfig.commentSupportApi + buildQueryString(params);
        Type type = new TypeToken<ZanEvent.DoZanRsp>() {}.getType();
        Request request = new ApiRequest(Request.Method.GET, _url, type, null, 0, 86400L, false, new Response.Listener<ZanEvent.DoZanRsp>() {
            @Override
            public void onResponse(ZanEvent.DoZanRsp rsp) {
                // The request object takes url, cid, parentId and pid in that order; flagId is
                // sent to the server but not included in it.
                EventBus.getDefault().post(new ZanEvent(new ZanEvent.DoZanReq(url, cid, parentId, pid), rsp));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                EventBus.getDefault().post(new ZanEvent(new ZanEvent.DoZanReq(url, cid, parentId, pid), volleyError));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Top-level reply: passes null for both parent ids and forwards the rest to postReply.
     */
    public static void sendReply(String url, String pid, String key, String value) {
        postReply(url, null, null, pid, key, value);
    }

    /**
     * Posts a comment or reply through a GET to ApiConfig.commentAddApi and posts a ReplyEvent
     * whose request object repeats every argument.
     */
    public static void postReply(final String url, final String parentId, final String parentCommentId, final String pid, final String key, final String value) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("url", url);
        // A null parentId is sent as the text null, because buildQueryString applies
        // String.valueOf to each value.
        params.put("parent_id", parentId);
        params.put("key", key);
        // the content is sent under the parameter name given by "key"
        params.put(key, value);
        // If key equals one of the names url, parent_id or PID, the map holds one value per name,
        // so the content and that parameter overwrite each other.
        params.put("PID", pid);
        String _url =  ApiConfig.commentAddApi + buildQueryString(params);
        Type type = new TypeToken<ReplyEvent.ReplyRsp>() {}.getType();
        Request request = new ApiRequest(Request.Method.GET, _url, type, null, 0, 86400L, false, new Response.Listener<ReplyEvent.ReplyRsp>() {
            @Override
            public void onResponse(ReplyEvent.ReplyRsp rsp) {
                // parentCommentId is never sent to the server; it only rides along in the event so
                // subscribers know where the reply belongs.
                EventBus.getDefault().post(new ReplyEvent(new ReplyEvent.ReplyReq(url, parentId, parentCommentId, pid, key, value), rsp));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                EventBus.getDefault().post(new ReplyEvent(new ReplyEvent.ReplyReq(url, parentId, parentCommentId, pid, key, value), volleyError));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Variant of ApiRequest used for the card endpoints; it keeps the same parsing and delivery
     * but sends its own headers.
     */
    public static class DwaddRequest<T extends Rsp> extends ApiRequest<T> {
        public DwaddRequest(int method, String url, Type type, String cacheKey, long cacheTTL, long ttl, boolean shouldCache, Response.Listener<T> listener, Response.ErrorListener errorListener) {
            super(method, url, type, cacheKey, cacheTTL, ttl, shouldCache, listener, errorListener);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // Host is fixed to the card server, and no User-Agent is added, unlike ApiRequest.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Host", "cards.example");
            map.put("Connection", "keep-alive");
            map.put("Accept-Encoding", "gzip");
            return map;
        }
    }


    /**
     * Fetches the card list from a fixed URL with no buildQueryString step, so no app_id or
     * version is sent.
     */
    public static void loadCardList() {
        String url = "http://cards.example/crka/frontend/index.php?r=card/getlist&type=json";
        Type type = new TypeToken<GetCardListEvent.GetCardListRsp>() {}.getType();
        // A fixed cache key means one shared entry for the card list; 24 * 60 * 60 is 86400 and 7
        // * 60 * 60 is 25200, passed as the two time values.
        Request request = new DwaddRequest(Request.Method.GET, url, type, "get_card_list", 24 * 60 * 60, 7 * 60 * 60, true, new Response.Listener<GetCardListEvent.GetCardListRsp>() {
            @Override
            public void onResponse(GetCardListEvent.GetCardListRsp rsp) {
                EventBus.getDefault().post(new GetCardListEvent(rsp));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                EventBus.getDefault().post(new GetCardListEvent(volleyError));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Builds a repeated card_id[] query from the given ids and posts a GetRecommendedGroupEvent;
     * the response is never cached.
     */
    public static void loadRecommendedGroups(final ArrayList<String> cardIds) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < cardIds.size(); i++) {
            // Ids are appended without URL encoding; an empty list adds nothing and sends the base
            // URL alone.
            stringBuffer.append("&").append("card_id[]=");
            stringBuffer.append(cardIds.get(i));
        }
        // For ids 3 and 7 the URL ends with &card_id[]=3&card_id[]=7.
        final String url = "http://cards.example/crka/frontend/index.php?r=cardgroup/getrecommendedgroup&type=json" + stringBuffer.toString();
        Type type = new TypeToken<GetRecommendedGroupEvent.GetRecommendedGroupRsp>() {}.getType();
        Request request = new DwaddRequest(Request.Method.GET, url, type, null, 0, 3600L, false, new Response.Listener<GetRecommendedGroupEvent.GetRecommendedGroupRsp>() {
            @Override
            public void onResponse(GetRecommendedGroupEvent.GetRecommendedGroupRsp rsp) {
                // The request object receives the caller's own list, so it reflects whatever that
                // list holds when the event is handled.
                EventBus.getDefault().post(new GetRecommendedGroupEvent(new GetRecommendedGroupEvent.GetRecommendedGroupReq(cardIds), rsp));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                EventBus.getDefault().post(new GetRecommendedGroupEvent(new GetRecommendedGroupEvent.GetRecommendedGroupReq(cardIds), volleyError));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(request);
    }
}
