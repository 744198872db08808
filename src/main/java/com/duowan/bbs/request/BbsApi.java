/*
 * Wraps forum-server calls as Volley requests on one shared queue, which is created when the class
 * loads. Read requests go through BbsRequest. It adds fixed headers and, for flagged responses,
 * publishes notice counts, stores the latest form hash and resets the login session when the
 * server reports uid 0. Write requests go through MultipartRequest, which adds that stored form
 * hash to a multipart POST body. Most methods build a parameter map, pick a cache key, set a
 * 30-second no-retry policy and enqueue, then post the outcome on the EventBus or pass it to a
 * Callback. Image uploads compress off the main thread and then upload one file at a time, each
 * success starting the next.
 */
package com.duowan.bbs.request;

import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.duowan.bbs.AppContext;
import com.duowan.bbs.AppPrefs;
import com.duowan.bbs.comm.AddFriendReq;
import com.duowan.bbs.comm.AttentionReq;
import com.duowan.bbs.comm.AttentionVar;
import com.duowan.bbs.comm.CancelAttentionReq;
import com.duowan.bbs.comm.ChatUserReq;
import com.duowan.bbs.comm.DeleteAttachReq;
import com.duowan.bbs.comm.EditPostReq;
import com.duowan.bbs.comm.EditProfileReq;
import com.duowan.bbs.comm.FavorThreadReq;
import com.duowan.bbs.comm.ForumDisplayNewsReq;
import com.duowan.bbs.comm.ForumDisplayNewsVar;
import com.duowan.bbs.comm.ForumDisplayReq;
import com.duowan.bbs.comm.ForumDisplayVar;
import com.duowan.bbs.comm.ForumDisplayVideosReq;
import com.duowan.bbs.comm.ForumDisplayVideosVar;
import com.duowan.bbs.comm.ForumIndexVar;
import com.duowan.bbs.comm.GetAttentionListReq;
import com.duowan.bbs.comm.GetAttentionListVar;
import com.duowan.bbs.comm.GetChatListReq;
import com.duowan.bbs.comm.GetChatListVar;
import com.duowan.bbs.comm.GetChatReq;
import com.duowan.bbs.comm.GetChatVar;
import com.duowan.bbs.comm.GetCommentReq;
import com.duowan.bbs.comm.GetCommentVar;
import com.duowan.bbs.comm.GetFriendReq;
import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.comm.GetMessageListVar;
import com.duowan.bbs.comm.GetPostReq;
import com.duowan.bbs.comm.GetPostVar;
import com.duowan.bbs.comm.GetRecommendForumListVar;
import com.duowan.bbs.comm.GetUserCollectionsReq;
import com.duowan.bbs.comm.GetUserCollectionsVar;
import com.duowan.bbs.comm.GetUserProfileReq;
import com.duowan.bbs.comm.GetUserProfileVar;
import com.duowan.bbs.comm.GetUserRepliesReq;
import com.duowan.bbs.comm.GetUserRepliesVar;
import com.duowan.bbs.comm.GetUserSubscribeListReq;
import com.duowan.bbs.comm.GetUserSubscribeListVar;
import com.duowan.bbs.comm.GetUserThreadsReq;
import com.duowan.bbs.comm.GetUserThreadsVar;
import com.duowan.bbs.comm.ImageItem;
import com.duowan.bbs.comm.PublishThreadReq;
import com.duowan.bbs.comm.PublishThreadVar;
import com.duowan.bbs.comm.ReportThreadEvent;
import com.duowan.bbs.comm.ReportThreadReq;
import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.SearchReq;
import com.duowan.bbs.comm.SearchThreadListVar;
import com.duowan.bbs.comm.SearchUserListVar;
import com.duowan.bbs.comm.SendCommentReq;
import com.duowan.bbs.comm.SendReplyReq;
import com.duowan.bbs.comm.SignReq;
import com.duowan.bbs.comm.SignVar;
import com.duowan.bbs.comm.SubscribeUserEvent;
import com.duowan.bbs.comm.SubscribeUserReq;
import com.duowan.bbs.comm.UploadAttachVar;
import com.duowan.bbs.comm.ViewThreadReq;
import com.duowan.bbs.comm.ViewThreadVar;
import com.duowan.bbs.comm.ZanReq;
import com.duowan.bbs.config.ApiUrls;
import com.duowan.bbs.result.AddFriendResult;
import com.duowan.bbs.result.AttentionResult;
import com.duowan.bbs.result.CancelAttentionResult;
import com.duowan.bbs.result.ChatUserResult;
import com.duowan.bbs.result.CommonResult;
import com.duowan.bbs.result.DeleteAttachResult;
import com.duowan.bbs.result.EditPostResult;
import com.duowan.bbs.result.EditProfileResult;
import com.duowan.bbs.result.FavorThreadResult;
import com.duowan.bbs.result.ForumDisplayNewsResult;
import com.duowan.bbs.result.ForumDisplayResult;
import com.duowan.bbs.result.ForumDisplayVideosResult;
import com.duowan.bbs.result.ForumIndexResult;
import com.duowan.bbs.result.GetAttentionListResult;
import com.duowan.bbs.result.GetChatListResult;
import com.duowan.bbs.result.GetChatResult;
import com.duowan.bbs.result.GetCommentResult;
import com.duowan.bbs.result.GetFriendResult;
import com.duowan.bbs.result.GetMessageListResult;
import com.duowan.bbs.result.GetUserCollectionsResult;
import com.duowan.bbs.result.GetUserRepliesResult;
import com.duowan.bbs.result.GetUserSubscribeListResult;
import com.duowan.bbs.result.GetUserThreadsResult;
import com.duowan.bbs.result.IntPair;
import com.duowan.bbs.result.PostResult;
import com.duowan.bbs.result.PublishThreadResult;
import com.duowan.bbs.result.RecommendForumResult;
import com.duowan.bbs.result.SearchThreadResult;
import com.duowan.bbs.result.SearchUserResult;
import com.duowan.bbs.result.SendCommentResult;
import com.duowan.bbs.result.SendReplyResult;
import com.duowan.bbs.result.SignResult;
import com.duowan.bbs.result.UploadAttachResult;
import com.duowan.bbs.result.UserProfileResult;
import com.duowan.bbs.result.ViewThreadResult;
import com.duowan.bbs.result.ZanResult;
import com.duowan.bbs.util.FileUtils;
import com.duowan.login.CurrentAccount;
import com.duowan.login.LoginManager;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

/**
 * All members are static, so callers use the endpoints without an instance. The shared state is
 * the request queue, the cached user agent and the form hash kept in AppPrefs.
 */
public class BbsApi {

    /**
     * The single queue that every method in this class adds to; its cache is the one that
     * clearCache empties.
     */
    private static RequestQueue requestQueue;

    static {
        // Built in a static initializer from the application context, so the queue exists before
        // any method of the class can run.
        requestQueue = Volley.newRequestQueue(AppContext.getInstance());
    }

    /**
     * Filled lazily by getUserAgent and reused afterwards, so the string is computed at most once
     * while the class stays loaded, unless two threads race on the first call.
     */
    private static String userAgent;

    /**
     * A null hash is ignored, so a response without the field never erases the stored value. The
     * value is written under the "form_hash" key that getFormHash reads back.
     */
    static void saveFormHash(String formHash) {
        if (formHash != null) {
            AppPrefs.putString("form_hash", formHash);
        }
    }

    /**
     * Returns whatever AppPrefs holds under "form_hash". MultipartRequest attaches it only when it
     * is non-null, and BbsRequest compares server hashes against it to skip rewriting an unchanged
     * value.
     */
    static String getFormHash() {
        return AppPrefs.getString("form_hash");
    }

    /**
     * Builds the User-Agent used by every getHeaders override in this class. It joins the version
     * name and code with an underscore, then adds the OS release, device model and the app's
     * unique id, separated by slashes. For example, versionName "2.1", versionCode 21, release "9"
     * and model "ModelX" give "ForumApp_Android/2.1_21/9/ModelX/" followed by the unique id.
     */
    static String getUserAgent() {
        // Only a null field triggers a build; later calls return the cached string, so package or
        // device values read once are kept for the rest of the class's life.
        if (userAgent == null) {
            PackageInfo packageInfo = AppContext.getInstance().getPackageInfo();
            userAgent = "ForumApp_Android" +
                    "/" +
                    packageInfo.versionName +
                    "_" +
                    packageInfo.versionCode +
                    "/" +
                    Build.VERSION.RELEASE +
                    "/" +
                    Build.MODEL +
                    "/" +
                    AppContext.getInstance().getUniqueId();
        }
        return userAgent;
    }

    /**
     * Turns a parameter map into a query-string suffix that callers append directly to an endpoint
     * URL. Each entry is written as "&key=value", so a non-empty result starts with '&', and a
     * null or empty map yields "". Only values are URL-encoded as UTF-8, so a space becomes "+"
     * and "a&b" becomes "a%26b"; keys are appended unchanged. Entry order follows HashMap
     * iteration, not insertion order. Example: {fid=5} gives "&fid=5".
     */
    public static String encodeParams(HashMap<String, Object> params) {
        if (params == null) {
            return "";
        }
        StringBuilder encodedParams = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            try {
                encodedParams.append('&').append(entry.getKey()).append('=');
                // Each value passes through String.valueOf first. Integers and booleans become
                // their decimal or "true"/"false" text, and a null value is sent as the literal
                // text "null".
                encodedParams.append(URLEncoder.encode(String.valueOf(entry.getValue()),
                        "UTF-8"));
            } catch (UnsupportedEncodingException uee) {
            }
        }
        return encodedParams.toString();
    }

    /**
     * Empties the shared queue's cache. This discards every stored response, including those saved
     * under the named cache keys used by the read methods below.
     */
    public static void clearCache() {
        requestQueue.getCache().clear();
    }

    /**
     * Base class for read requests and, through MultipartRequest, for write requests. It turns the
     * Pair-based listener of JsonCacheRequest into a plain Listener of the parsed response, does
     * session bookkeeping on the way, and sends a fixed header set.
     */
    public static class BbsRequest<T extends Rsp> extends JsonCacheRequest<T> {

        /**
         * The method, URL, response type and cache arguments are handed to JsonCacheRequest
         * unchanged. The caller's listener receives only the parsed response, never the boolean
         * flag that travels with it.
         */
        public BbsRequest(int method, String url, Type responseType,
                          String cacheKey, long softTtl, long ttl, boolean shouldCache,
                          Listener<T> listener, ErrorListener errorListener) {
            // The wrapping listener is an anonymous class built inside the super call, so it can
            // only use the constructor's arguments and static members, not instance fields.
            super(method, url, responseType, cacheKey, softTtl, ttl, shouldCache,
                    new Listener<Pair<T, Boolean>>() {

                        @Override
                        public void onResponse(Pair<T, Boolean> rspWithCache) {
                            // The pair's first element is the parsed response. The second element
                            // is the flag that gates the bookkeeping below.
                            T rsp = rspWithCache.first;
                            // When flagged, publish notice counts, keep the form hash current
                            // and reset the session once the server reports no logged-in member.
                            if (rspWithCache.second && rsp.Variables != null) {
                                // Sends the new-notice count first and the new-PM count second as
                                // an IntPair. Any EventBus subscriber for IntPair receives these
                                // counts from every flagged response, whichever endpoint produced
                                // it.
                                EventBus.getDefault().post(new IntPair(rsp.Variables.newnotice, rsp.Variables.newpm));
                                // Writes only when the hash is present and differs from the stored
                                // one, so repeated identical hashes cause no preference writes.
                                // Later MultipartRequest bodies then carry the new value.
                                if (rsp.Variables.formhash != null && !rsp.Variables.formhash.equals(getFormHash())) {
                                    saveFormHash(rsp.Variables.formhash);
                                }
                                // Only a server uid of 0 that differs from the local account id
                                // resets the session. With a local id of 42, a reply carrying
                                // member_uid 0 resets it, a reply carrying 99 changes nothing, and
                                // a matching 42 skips both checks.
                                if (rsp.Variables.member_uid != CurrentAccount.getCurrent().getUserId()) {
                                    if (rsp.Variables.member_uid == 0) {
                                        LoginManager.getInstance().resetSession();
                                    }
                                }
                            }
                            // The caller's listener runs for every parsed response, flagged or
                            // not. A null listener simply drops the result after the bookkeeping
                            // above.
                            if (listener != null) {
                                listener.onResponse(rsp);
                            }
                        }
                    }, errorListener);
        }

        /**
         * Returns a new header map on each call instead of merging with the superclass headers.
         * Host comes from ApiUrls.host; the connection, gzip and User-Agent entries are fixed.
         */
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Host", ApiUrls.host);
            headers.put("Connection", "keep-alive");
            headers.put("Accept-Encoding", "gzip");
            headers.put("User-Agent", getUserAgent());
            return headers;
        }

    }

    /**
     * POSTs the uid, app token, device id and app id as form fields to ApiUrls.verifyCodeUrl. It
     * builds a JsonCacheRequest directly instead of a BbsRequest, so no notice counts, form-hash
     * saving or session reset happen here. The caller's listener gets the unwrapped response, and
     * failures go straight to the given error listener.
     */
    public static void loginByToken(String appId, long uid, String appToken, String deviceId,
                                    final Listener<Rsp<Rsp.Variables>> listener, ErrorListener errorListener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        // The uid is a long and is sent as its decimal text; every value in this map must already
        // be a String.
        params.put("yyuid", String.valueOf(uid));
        params.put("appToken", appToken);
        params.put("deviceId", deviceId);
        params.put("appid", appId);
        // Passes a null cache key, zero soft and hard TTLs, and false for shouldCache.
        Request request = new JsonCacheRequest<Rsp<Rsp.Variables>>(Method.POST, ApiUrls.verifyCodeUrl,
                new TypeToken<Rsp<Rsp.Variables>>() {
                }.getType(), null, 0L, 0L, false, new Listener<Pair<Rsp<Rsp.Variables>, Boolean>>() {

            @Override
            public void onResponse(Pair<Rsp<Rsp.Variables>, Boolean> rspWithCache) {
                if (listener != null) {
                    listener.onResponse(rspWithCache.first);
                }
            }
        }, errorListener) {

            // These headers repeat BbsRequest.getHeaders because this anonymous request extends
            // JsonCacheRequest, not BbsRequest.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Host", ApiUrls.host);
                headers.put("Connection", "keep-alive");
                headers.put("Accept-Encoding", "gzip");
                headers.put("User-Agent", getUserAgent());
                return headers;
            }

            // Since getBody is not overridden, Volley form-encodes the map returned here into the
            // POST body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // Uses a 30,000 ms timeout, 0 retries and a backoff multiplier of 1, so a slow or failed
        // attempt is reported once instead of being resent. Most methods below use the same
        // policy.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Sends the new nickname and gender plus the same identity fields as loginByToken to
     * ApiUrls.activeUserUrl. It uses the same headers, form encoding and direct JsonCacheRequest
     * handling, so it also skips the BbsRequest bookkeeping.
     */
    public static void changeProfile(String appId, String nickname, int gender, long uid, String appToken, String deviceId,
                                     final Listener<Rsp<Rsp.Variables>> listener, ErrorListener errorListener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("usernamenew", nickname);
        // Gender is an int and is sent as its decimal text.
        params.put("gendernew", String.valueOf(gender));
        params.put("yyuid", String.valueOf(uid));
        params.put("appToken", appToken);
        params.put("deviceId", deviceId);
        params.put("appid", appId);
        Request request = new JsonCacheRequest<Rsp<Rsp.Variables>>(Method.POST, ApiUrls.activeUserUrl,
                new TypeToken<Rsp<Rsp.Variables>>() {
                }.getType(), null, 0L, 0L, false, new Listener<Pair<Rsp<Rsp.Variables>, Boolean>>() {

            @Override
            public void onResponse(Pair<Rsp<Rsp.Variables>, Boolean> rspWithCache) {
                if (listener != null) {
                    listener.onResponse(rspWithCache.first);
                }
            }
        }, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Host", ApiUrls.host);
                headers.put("Connection", "keep-alive");
                headers.put("Accept-Encoding", "gzip");
                headers.put("User-Agent", getUserAgent());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * GETs ApiUrls.loginUrl through BbsRequest and posts a CommonResult on success or failure.
     * Because it goes through BbsRequest, a flagged response here also refreshes the stored form
     * hash and can reset the session.
     */
    public static void loadBasicInfo() {
        Request request = new BbsRequest<Rsp<Rsp.Variables>>(
                Method.GET,
                ApiUrls.loginUrl,
                new TypeToken<Rsp<Rsp.Variables>>() {
                }.getType(),
                null,
                0L,
                0L,
                false,
                new Listener<Rsp<Rsp.Variables>>() {
                    @Override
                    public void onResponse(Rsp<Rsp.Variables> rsp) {
                        // The same CommonResult type wraps either the response or the VolleyError,
                        // so subscribers tell the two apart by which one is set.
                        EventBus.getDefault().post(new CommonResult(rsp));
                    }
                },
                new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventBus.getDefault().post(new CommonResult(error));
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Requests type=randforums from the attention endpoint, so the URL is attentionAltUrl followed
     * by "&type=randforums". A TTL of 24 * 3600 = 86,400 is passed, but the key is null and
     * shouldCache is false.
     */
    public static void getRecommendForums() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "randforums");

        Request request = new BbsRequest<Rsp<GetRecommendForumListVar>>(
                Method.GET,
                ApiUrls.attentionAltUrl + encodeParams(params),
                new TypeToken<Rsp<GetRecommendForumListVar>>() {
                }.getType(),
                null,
                0L,
                24 * 3600L,
                false,
                new Listener<Rsp<GetRecommendForumListVar>>() {
                    @Override
                    public void onResponse(Rsp<GetRecommendForumListVar> rsp) {
                        EventBus.getDefault().post(new RecommendForumResult(rsp));
                    }
                },
                new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventBus.getDefault().post(new RecommendForumResult(error));
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Fetches the forum index under the fixed cache key "forumindex", with a soft TTL of 5 * 60 =
     * 300 and a TTL of 24 * 3600 = 86,400. The refresh flag is passed as shouldCache, and the
     * outcome is posted as a ForumIndexResult.
     */
    public static void getForumIndex(boolean refresh) {

        String cacheKey = "forumindex";
        Request request = new BbsRequest<Rsp<ForumIndexVar>>(
                Method.GET,
                ApiUrls.forumIndexUrl,
                new TypeToken<Rsp<ForumIndexVar>>() {
                }.getType(),
                cacheKey,
                5 * 60L,
                24 * 3600L,
                refresh,
                new Listener<Rsp<ForumIndexVar>>() {
                    @Override
                    public void onResponse(Rsp<ForumIndexVar> rsp) {
                        EventBus.getDefault().post(new ForumIndexResult(rsp));
                    }
                },
                new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventBus.getDefault().post(new ForumIndexResult(error));
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Loads one page of threads in forum fid, optionally narrowed by thread type, editor
     * recommendation, digest or author-date ordering. Each filter branch overwrites the single
     * "filter" key, so when several flags are set the later branch wins. For example, typeId 3
     * with digest true sends filter=digest together with typeid=3 and digest=1. The arguments are
     * echoed in a ForumDisplayReq so subscribers can match the result to its parameters.
     */
    public static void getForumThreads(final int fid, final int typeId, final boolean digest, final boolean recommend, final boolean order, final int page, boolean refresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("fid", fid);
        params.put("page", page);

        // A typeId of 0 means no type filter, so neither filter nor typeid is sent.
        if (0 != typeId) {
            params.put("filter", "typeid");
            params.put("typeid", typeId);
        }
        if (recommend) {
            params.put("filter", "editorrecommend");
            params.put("editorrecommend", 1);
        }
        if (digest) {
            params.put("filter", "digest");
            params.put("digest", 1);
        }
        // The order flag switches to filter=author with orderby=dateline. As the last branch, it
        // replaces any filter set above but leaves those branches' own keys in place.
        if (order) {
            params.put("filter", "author");
            params.put("orderby", "dateline");
        }
        String cacheKey = null;
        // Only the unfiltered first page gets a key; for example, fid 12 gives "getPostList2-12".
        // Any filter, or a page other than 1, passes a null key.
        if (typeId == 0 && !digest && !recommend && !order && page == 1) {
            cacheKey = String.format("getPostList2-%d", fid);
        }

        Request request = new BbsRequest<Rsp<ForumDisplayVar>>(
                Method.GET,
                ApiUrls.forumDisplayApiUrl + encodeParams(params),
                new TypeToken<Rsp<ForumDisplayVar>>() {
                }.getType(),
                cacheKey,
                0L,
                24 * 3600L,
                refresh,
                new Listener<Rsp<ForumDisplayVar>>() {
                    @Override
                    public void onResponse(Rsp<ForumDisplayVar> rsp) {
                        // The request object is rebuilt from the captured final arguments inside
                        // each callback, so success and failure carry identical parameters.
                        EventBus.getDefault().post(new ForumDisplayResult(new ForumDisplayReq(fid, typeId, digest, recommend, order, page), rsp));
                    }
                },
                new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventBus.getDefault().post(new ForumDisplayResult(new ForumDisplayReq(fid, typeId, digest, recommend, order, page), error));
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Fetches the news list of forum fid under the key "getForumNewsList-<fid>". No page parameter
     * is sent, so there is one key per forum. Timings match the forum index (300 and 86,400), and
     * refresh is passed as shouldCache.
     */
    public static void getForumNews(final int fid, boolean refresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("fid", fid);

        String cacheKey = String.format("getForumNewsList-%d", fid);
        Request request = new BbsRequest<Rsp<ForumDisplayNewsVar>>(
                Method.GET,
                ApiUrls.newsForumUrl + encodeParams(params),
                new TypeToken<Rsp<ForumDisplayNewsVar>>() {
                }.getType(),
                cacheKey,
                5 * 60L,
                24 * 3600L,
                refresh,
                new Listener<Rsp<ForumDisplayNewsVar>>() {
                    @Override
                    public void onResponse(Rsp<ForumDisplayNewsVar> rsp) {
                        EventBus.getDefault().post(new ForumDisplayNewsResult(new ForumDisplayNewsReq(fid), rsp));
                    }
                },
                new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventBus.getDefault().post(new ForumDisplayNewsResult(new ForumDisplayNewsReq(fid), error));
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Works like getForumNews but calls videosForumUrl, uses the key "getForumVideosList-<fid>"
     * and posts a ForumDisplayVideosResult.
     */
    public static void getForumVideos(final int fid, boolean refresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("fid", fid);

        String cacheKey = String.format("getForumVideosList-%d", fid);
        Request request = new BbsRequest<Rsp<ForumDisplayVideosVar>>(
                Method.GET,
                ApiUrls.videosForumUrl + encodeParams(params),
                new TypeToken<Rsp<ForumDisplayVideosVar>>() {
                }.getType(),
                cacheKey,
                5 * 60L,
                24 * 3600L,
                refresh,
                new Listener<Rsp<ForumDisplayVideosVar>>() {
                    @Override
                    public void onResponse(Rsp<ForumDisplayVideosVar> rsp) {
                        EventBus.getDefault().post(new ForumDisplayVideosResult(new ForumDisplayVideosReq(fid), rsp));
                    }
                },
                new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventBus.getDefault().post(new ForumDisplayVideosResult(new ForumDisplayVideosReq(fid), error));
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Loads posts of thread tid with parsesmile=yes. A nonzero findpid sends quoteReplyNoticePid
     * and skips page, author and order entirely. Otherwise the page is sent, along with the
     * optional author filter and ordertype=1 when order is set.
     */
    public static void getThreadPosts(final int tid, final int findpid, final int authorId,
                                      final boolean order,
                                      final int page, boolean isFromDiskCache, final boolean loadAfterEdit) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tid", tid);
        params.put("parsesmile", "yes");
        // findpid takes precedence: with findpid 88 and page 3, only tid, parsesmile and
        // quoteReplyNoticePid=88 are sent.
        if (findpid != 0) {
            params.put("quoteReplyNoticePid", findpid);
        } else {
            params.put("page", page);
            // Only a positive author id filters; 0 or a negative id sends no authorid.
            if (authorId > 0) {
                params.put("authorid", authorId);
            }
            if (order) {
                params.put("ordertype", 1);
            }
        }

        // Only the plain first page is keyed; for example, tid 500 gives "getReplyList2-500". A
        // negative authorId also fails the == 0 test, so that request gets a null key as well.
        String cacheKey = null;
        if (findpid == 0 && authorId == 0 && !order && page == 1) {
            cacheKey = String.format("getReplyList2-%d", tid);
        }
        Request request = new BbsRequest<Rsp<ViewThreadVar>>(
                Method.GET,
                ApiUrls.viewThreadUrl + encodeParams(params),
                new TypeToken<Rsp<ViewThreadVar>>() {
                }.getType(),
                cacheKey,
                0L,
                24 * 3600L,
                isFromDiskCache,
                new Listener<Rsp<ViewThreadVar>>() {
                    @Override
                    public void onResponse(Rsp<ViewThreadVar> rsp) {
                        // loadAfterEdit is never sent to the server; it is only copied into the
                        // ViewThreadReq carried by the result.
                        EventBus.getDefault().post(new ViewThreadResult(new ViewThreadReq(tid, findpid, authorId, order, page, loadAfterEdit), rsp));
                    }
                },
                new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventBus.getDefault().post(new ViewThreadResult(new ViewThreadReq(tid, findpid, authorId, order, page, loadAfterEdit), error));
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Loads one page of comments on post_id in thread_id. Only page 1 is keyed, as
     * "getPostComment2-<tid>-<pid>"; for example, tid 500 and pid 7001 give
     * "getPostComment2-500-7001".
     */
    public static void getPostComments(final int thread_id, final int post_id, final int page, boolean isFromDiskCache) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tid", thread_id);
        params.put("pid", post_id);
        params.put("page", page);

        String cacheKey = null;
        if (page == 1) {
            cacheKey = String.format("getPostComment2-%d-%d", thread_id, post_id);
        }
        Request request = new BbsRequest<Rsp<GetCommentVar>>(
                Method.GET,
                ApiUrls.getCommentUrl + encodeParams(params),
                new TypeToken<Rsp<GetCommentVar>>() {
                }.getType(),
                cacheKey,
                0L,
                24 * 3600L,
                isFromDiskCache,
                new Listener<Rsp<GetCommentVar>>() {
                    @Override
                    public void onResponse(Rsp<GetCommentVar> rsp) {
                        EventBus.getDefault().post(new GetCommentResult(new GetCommentReq(thread_id, post_id, page), rsp));
                    }
                },
                new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventBus.getDefault().post(new GetCommentResult(new GetCommentReq(thread_id, post_id, page), error));
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * One-shot result hook used by the upload, attachment-delete, publish and edit methods, which
     * hand their result to the caller. The other methods post their results on the EventBus
     * instead.
     */
    public interface Callback<T> {
        void onResult(T result);
    }

    /**
     * Works in two phases. An AsyncTask first produces one file path per image, in list order. Its
     * completion on the main thread then starts the sequential upload chain at index 0. The
     * callback receives a result once, either at the first failure or after the last success.
     */
    public static void uploadImages(final ArrayList<ImageItem> list, final Callback<UploadAttachResult> callback) {
        new AsyncTask<Void, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(Void... voids) {
                ArrayList<String> compressPathList = new ArrayList<String>();
                for (ImageItem imageItem : list) {
                    // Images not marked isOriginal are compressed into the thumb cache path with
                    // 1280 and 1280 passed as bounds; originals keep their own path.
                    if (!imageItem.isOriginal) {
                        try {
                            String compressedFile = FileUtils.compressImageFile(imageItem.path, AppContext.getInstance().getThumbCachePath(), 1280, 1280);
                            compressPathList.add(compressedFile);
                        } catch (Exception e) {
                            // Any compression failure falls back to the source path. The path list
                            // therefore has exactly one entry per input image, and its indexes
                            // stay aligned with allList.
                            compressPathList.add(imageItem.path);
                        }
                    } else {
                        compressPathList.add(imageItem.path);
                    }
                }
                return compressPathList;
            }

            // Runs on the main thread after compression finishes, and that is where the first
            // upload is enqueued.
            @Override
            protected void onPostExecute(ArrayList<String> compressedList) {
                uploadImageAt(list, compressedList, 0, callback);
            }
        }.execute();
    }

    /**
     * Uploads the file at index i as the "Filedata" part, with type=image. On a positive upload
     * status, the path at i is replaced by that status text and index i + 1 is uploaded; after the
     * last index, the callback gets success. A status of 0 or less stops the chain with failure at
     * i, and a network error stops it with that error. Example with three images where the second
     * returns 0: the list becomes ["101", path2, path3], and the callback gets index 1 and false.
     */
    private static void uploadImageAt(final ArrayList<ImageItem> allList, final ArrayList<String> compressedList,
                                      final int i, final Callback<UploadAttachResult> callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "image");

        HashMap<String, File> files = new HashMap<String, File>();
        // Only one file goes into each request, so images are sent strictly one after another,
        // never in parallel.
        files.put("Filedata", new File(compressedList.get(i)));

        MultipartRequest<Rsp<UploadAttachVar>> request = new MultipartRequest<Rsp<UploadAttachVar>>(
                ApiUrls.uploadAttachUrl,
                new TypeToken<Rsp<UploadAttachVar>>() {
                }.getType(),
                params,
                files,
                new Listener<Rsp<UploadAttachVar>>() {
                    @Override
                    public void onResponse(Rsp<UploadAttachVar> rsp) {
                        int statusCode = rsp.Variables.uploadstatus;
                        // Each uploaded path is replaced by the returned status value before the next image is sent.
                        if (statusCode > 0) {
                            // After a full success, every entry holds a status value instead of a
                            // path. After a failure, the entries before i hold status values and
                            // the rest are still paths.
                            compressedList.set(i, String.valueOf(statusCode));
                            if (i < compressedList.size() - 1) {
                                uploadImageAt(allList, compressedList, i + 1, callback);
                            } else {
                                // The reported index is the last one, and true means every image
                                // received a positive status.
                                callback.onResult(new UploadAttachResult(allList, compressedList, i, true, rsp));
                            }
                        } else {
                            // On failure, i points at the image whose status was not positive, and
                            // no later images are sent.
                            callback.onResult(new UploadAttachResult(allList, compressedList, i, false, rsp));
                        }
                    }
                },
                new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport error also ends the chain; the result carries the error
                        // instead of a response.
                        callback.onResult(new UploadAttachResult(allList, compressedList, i, error));
                    }
                });
        // Uploads get a 60,000 ms timeout, double that of the other requests, still with no
        // retries.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Deletes attachments of post pid in thread tid by POSTing their ids joined with commas. For
     * example, aids {4, 7, 9} become "4,7,9", and an empty array sends an empty string. The result
     * goes to the callback together with the original request.
     */
    public static void deleteAttachments(final DeleteAttachReq req,
                                         final Callback<DeleteAttachResult> callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tid", req.tid);
        params.put("pid", req.pid);
        StringBuilder aids = new StringBuilder();
        for (int i = 0; i < req.aids.length; i++) {
            aids.append(req.aids[i]);
            // A separator is written after every id except the last, so there is no trailing
            // comma.
            if (i < req.aids.length - 1) {
                aids.append(",");
            }
        }
        params.put("aids", aids.toString());
        MultipartRequest<Rsp<Rsp.Variables>> request = new MultipartRequest<Rsp<Rsp.Variables>>(
                ApiUrls.deleteAttachUrl,
                new TypeToken<Rsp<Rsp.Variables>>() {
                }.getType(),
                params,
                null,
                new Listener<Rsp<Rsp.Variables>>() {

                    @Override
                    public void onResponse(Rsp<Rsp.Variables> rsp) {
                        callback.onResult(new DeleteAttachResult(req, rsp));
                    }
                }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onResult(new DeleteAttachResult(req, error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Posts a new thread with subject, message, forum id and type id, plus topicsubmit=yes.
     * Attachment ids are joined with commas and sent as attachlist only when the list is non-null
     * and non-empty. MultipartRequest adds the form hash.
     */
    public static void publishThread(final PublishThreadReq req,
                                     final Callback<PublishThreadResult> callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("subject", req.subject);
        params.put("message", req.message);
        params.put("fid", req.fid);
        params.put("typeid", req.typeid);
        params.put("topicsubmit", "yes");
        if (req.attachlist != null && req.attachlist.size() > 0) {
            StringBuilder aids = new StringBuilder();
            for (int i = 0; i < req.attachlist.size(); i++) {
                aids.append(req.attachlist.get(i));
                if (i < req.attachlist.size() - 1) {
                    aids.append(",");
                }
            }
            params.put("attachlist", aids.toString());
        }
        MultipartRequest<Rsp<PublishThreadVar>> request = new MultipartRequest<Rsp<PublishThreadVar>>(
                ApiUrls.newThreadUrl,
                new TypeToken<Rsp<PublishThreadVar>>() {
                }.getType(),
                params,
                null,
                new Listener<Rsp<PublishThreadVar>>() {

                    @Override
                    public void onResponse(Rsp<PublishThreadVar> rsp) {
                        callback.onResult(new PublishThreadResult(req, rsp));
                    }
                }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onResult(new PublishThreadResult(req, error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Uses the same form and attachlist handling as publishThread, for a reply to thread tid with
     * replysubmit=yes. The outcome is posted on the EventBus as a SendReplyResult instead of going
     * to a callback.
     */
    public static void sendReply(final SendReplyReq req) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("message", req.message);
        params.put("fid", req.fid);
        params.put("tid", req.tid);
        params.put("replysubmit", "yes");
        if (req.attachlist != null && req.attachlist.size() > 0) {
            StringBuilder aids = new StringBuilder();
            for (int i = 0; i < req.attachlist.size(); i++) {
                aids.append(req.attachlist.get(i));
                if (i < req.attachlist.size() - 1) {
                    aids.append(",");
                }
            }
            params.put("attachlist", aids.toString());
        }

        MultipartRequest<Rsp<Rsp.Variables>> request = new MultipartRequest<Rsp<Rsp.Variables>>(
                ApiUrls.sendReplyUrl,
                new TypeToken<Rsp<Rsp.Variables>>() {
                }.getType(),
                params,
                null,
                new Listener<Rsp<Rsp.Variables>>() {

                    @Override
                    public void onResponse(Rsp<Rsp.Variables> rsp) {
                        EventBus.getDefault().post(new SendReplyResult(req, rsp));
                    }
                }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new SendReplyResult(req, error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Comments on post pid in thread tid, with commentsubmit=yes and comment=yes.
     */
    public static void sendComment(final SendCommentReq req) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("message", req.message);
        params.put("tid", req.tid);
        params.put("pid", req.pid);
        // reply_commentid is sent only when positive, so 0 or less sends no reply target.
        if (req.reply_commentid > 0) {
            params.put("reply_commentid", req.reply_commentid);
        }
        params.put("commentsubmit", "yes");
        params.put("comment", "yes");

        MultipartRequest<Rsp<Rsp.Variables>> request = new MultipartRequest<Rsp<Rsp.Variables>>(
                ApiUrls.sendCommentUrl,
                new TypeToken<Rsp<Rsp.Variables>>() {
                }.getType(),
                params,
                null,
                new Listener<Rsp<Rsp.Variables>>() {

                    @Override
                    public void onResponse(Rsp<Rsp.Variables> rsp) {
                        EventBus.getDefault().post(new SendCommentResult(req, rsp));
                    }
                }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new SendCommentResult(req, error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * GETs editPostUrl with tid and pid to load an existing post, with a null cache key and
     * shouldCache false, and posts a PostResult.
     */
    public static void getPost(final GetPostReq req) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tid", req.tid);
        params.put("pid", req.pid);

        Request request = new BbsRequest<Rsp<GetPostVar>>(
                Method.GET,
                ApiUrls.editPostUrl + encodeParams(params),
                new TypeToken<Rsp<GetPostVar>>() {
                }.getType(),
                null,
                0L,
                24 * 3600L,
                false,
                new Listener<Rsp<GetPostVar>>() {
                    @Override
                    public void onResponse(Rsp<GetPostVar> rsp) {
                        EventBus.getDefault().post(new PostResult(req, rsp));
                    }
                },
                new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventBus.getDefault().post(new PostResult(req, error));
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Submits an edited post with editsubmit=yes, joining attachlist the same way as
     * publishThread. Unlike getPost, it POSTs to editPostAltUrl and returns through the callback.
     */
    public static void editPost(final EditPostReq req, final Callback<EditPostResult> callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tid", req.tid);
        params.put("pid", req.pid);
        params.put("subject", req.subject);
        params.put("message", req.message);
        params.put("typeid", req.typeid);
        params.put("editsubmit", "yes");
        if (req.attachlist != null && req.attachlist.size() > 0) {
            StringBuilder aids = new StringBuilder();
            for (int i = 0; i < req.attachlist.size(); i++) {
                aids.append(req.attachlist.get(i));
                if (i < req.attachlist.size() - 1) {
                    aids.append(",");
                }
            }
            params.put("attachlist", aids.toString());
        }

        MultipartRequest<Rsp<Rsp.Variables>> request = new MultipartRequest<Rsp<Rsp.Variables>>(
                ApiUrls.editPostAltUrl,
                new TypeToken<Rsp<Rsp.Variables>>() {
                }.getType(),
                params,
                null,
                new Listener<Rsp<Rsp.Variables>>() {

                    @Override
                    public void onResponse(Rsp<Rsp.Variables> rsp) {
                        callback.onResult(new EditPostResult(req, rsp));
                    }
                }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onResult(new EditPostResult(req, error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * A positive pid sends action=recommend_post together with that pid; 0 or less sends
     * action=recommend with only tid. The result echoes both ids in a ZanReq.
     */
    public static void recommendPost(final int tid, final int pid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tid", tid);
        if (pid > 0) {
            params.put("pid", pid);
            params.put("action", "recommend_post");
        } else {
            params.put("action", "recommend");
        }
        MultipartRequest<Rsp<Rsp.Variables>> request = new MultipartRequest<Rsp<Rsp.Variables>>(
                ApiUrls.zanUrl,
                new TypeToken<Rsp<Rsp.Variables>>() {
                }.getType(),
                params,
                null,
                new Listener<Rsp<Rsp.Variables>>() {

                    @Override
                    public void onResponse(Rsp<Rsp.Variables> rsp) {
                        EventBus.getDefault().post(new ZanResult(new ZanReq(tid, pid), rsp));
                    }
                }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new ZanResult(new ZanReq(tid, pid), error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * When isFavoriteId is true, the id is sent alone as "id". Otherwise it is sent as tid with
     * type=thread, delfavorite=true and op=delete. Both variants go to favThreadUrl, and the same
     * FavorThreadReq is echoed in either result.
     */
    public static void removeFavorite(final int id, final boolean isFavoriteId) {
        final FavorThreadReq req = new FavorThreadReq(id, isFavoriteId);
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (isFavoriteId) {
            params.put("id", id);
        } else {
            params.put("tid", id);
            params.put("type", "thread");
            params.put("delfavorite", "true");
            params.put("op", "delete");
        }
        MultipartRequest<Rsp<Rsp.Variables>> request = new MultipartRequest<Rsp<Rsp.Variables>>(
                ApiUrls.favThreadUrl,
                new TypeToken<Rsp<Rsp.Variables>>() {
                }.getType(),
                params,
                null,
                new Listener<Rsp<Rsp.Variables>>() {

                    @Override
                    public void onResponse(Rsp<Rsp.Variables> rsp) {
                        EventBus.getDefault().post(new FavorThreadResult(req, rsp));
                    }
                }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new FavorThreadResult(req, error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * POSTs fid to signUrl and posts a SignResult that carries the fid.
     */
    public static void sign(final int fid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("fid", fid);
        MultipartRequest<Rsp<SignVar>> request = new MultipartRequest<Rsp<SignVar>>(
                ApiUrls.signUrl,
                new TypeToken<Rsp<SignVar>>() {
                }.getType(),
                params,
                null,
                new Listener<Rsp<SignVar>>() {

                    @Override
                    public void onResponse(Rsp<SignVar> rsp) {
                        EventBus.getDefault().post(new SignResult(new SignReq(fid), rsp));
                    }
                }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new SignResult(new SignReq(fid), error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * A null or empty array returns before anything is queued, so no AttentionResult is posted.
     * Otherwise the ids are joined with commas, so {3, 8} becomes "3,8", and sent with
     * type=attention.
     */
    public static void addAttention(final int[] fids) {
        if (fids == null || fids.length == 0) {
            return;
        }
        StringBuilder fid = new StringBuilder();
        // The first id is appended before the loop, so the separator only ever precedes later ids.
        fid.append(fids[0]);
        for (int i = 1; i < fids.length; i++) {
            fid.append(",").append(fids[i]);
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("fids", fid.toString());
        params.put("type", "attention");
        MultipartRequest<Rsp<AttentionVar>> request = new MultipartRequest<Rsp<AttentionVar>>(
                ApiUrls.attentionUrl,
                new TypeToken<Rsp<AttentionVar>>() {
                }.getType(),
                params,
                null,
                new Listener<Rsp<AttentionVar>>() {

                    @Override
                    public void onResponse(Rsp<AttentionVar> rsp) {
                        EventBus.getDefault().post(new AttentionResult(new AttentionReq(fids), rsp));
                    }
                }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new AttentionResult(new AttentionReq(fids), error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Mirrors addAttention, including the silent return on null or empty input, but sends
     * type=cancel to attentionOtherUrl and posts a CancelAttentionResult.
     */
    public static void cancelAttention(final int[] fids) {
        if (fids == null || fids.length == 0) {
            return;
        }
        StringBuilder fid = new StringBuilder();
        fid.append(fids[0]);
        for (int i = 1; i < fids.length; i++) {
            fid.append(",").append(fids[i]);
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("fids", fid.toString());
        params.put("type", "cancel");
        MultipartRequest<Rsp<Rsp.Variables>> request = new MultipartRequest<Rsp<Rsp.Variables>>(
                ApiUrls.attentionOtherUrl,
                new TypeToken<Rsp<Rsp.Variables>>() {
                }.getType(),
                params,
                null,
                new Listener<Rsp<Rsp.Variables>>() {

                    @Override
                    public void onResponse(Rsp<Rsp.Variables> rsp) {
                        EventBus.getDefault().post(new CancelAttentionResult(new CancelAttentionReq(fids), rsp));
                    }
                }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new CancelAttentionResult(new CancelAttentionReq(fids), error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Lists followed forums with type=forumlist; a uid of 0 or less leaves the uid parameter out.
     * The key is null, and shouldCache is fixed to true here.
     */
    public static void getAttentionList(final int uid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (uid > 0) {
            params.put("uid", uid);
        }
        params.put("type", "forumlist");

        Request request = new BbsRequest<Rsp<GetAttentionListVar>>(
                Method.GET,
                ApiUrls.attentionAltUrl + encodeParams(params),
                new TypeToken<Rsp<GetAttentionListVar>>() {
                }.getType(),
                null,
                0L,
                24 * 3600L,
                true,
                new Listener<Rsp<GetAttentionListVar>>() {
                    @Override
                    public void onResponse(Rsp<GetAttentionListVar> rsp) {
                        EventBus.getDefault().post(new GetAttentionListResult(new GetAttentionListReq(uid), rsp));
                    }
                },
                new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventBus.getDefault().post(new GetAttentionListResult(new GetAttentionListReq(uid), error));
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Loads one page of a user's subscription list of the given type. The uid is sent only when
     * positive, but the page-1 cache key still includes it; for example, uid 0 with type "fans"
     * gives "getSubscriberList_0_fans".
     */
    public static void getSubscriberList(final int uid, final String type, final int page, boolean refresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (uid > 0) {
            params.put("uid", uid);
        }
        params.put("type", type);
        params.put("page", page);

        String cacheKey = null;
        if (page == 1) {
            cacheKey = String.format("getSubscriberList_%s_%s", uid, type);
        }

        Request request = new BbsRequest<Rsp<GetUserSubscribeListVar>>(
                Method.GET,
                ApiUrls.subscribeUrl + encodeParams(params),
                new TypeToken<Rsp<GetUserSubscribeListVar>>() {
                }.getType(),
                cacheKey,
                0L,
                24 * 3600L,
                refresh,
                new Listener<Rsp<GetUserSubscribeListVar>>() {
                    @Override
                    public void onResponse(Rsp<GetUserSubscribeListVar> rsp) {
                        EventBus.getDefault().post(new GetUserSubscribeListResult(new GetUserSubscribeListReq(uid, type, page), rsp));
                    }
                },
                new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventBus.getDefault().post(new GetUserSubscribeListResult(new GetUserSubscribeListReq(uid, type, page), error));
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * POSTs is_subscribe with touid to subscribeUrl, the same URL getSubscriberList reads with
     * GET. A uid of 0 or less leaves touid out.
     */
    public static void subscribeUser(final int uid, final String is_subscribe) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (uid > 0) {
            params.put("touid", uid);
        }
        params.put("is_subscribe", is_subscribe);

        MultipartRequest<Rsp<Rsp.Variables>> request = new MultipartRequest<Rsp<Rsp.Variables>>(
                ApiUrls.subscribeUrl,
                new TypeToken<Rsp<Rsp.Variables>>() {
                }.getType(),
                params,
                null,
                new Listener<Rsp<Rsp.Variables>>() {

                    @Override
                    public void onResponse(Rsp<Rsp.Variables> rsp) {
                        EventBus.getDefault().post(new SubscribeUserEvent(new SubscribeUserReq(uid, is_subscribe), rsp));
                    }
                }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new SubscribeUserEvent(new SubscribeUserReq(uid, is_subscribe), error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    // 添加好友
    public static void addFriend(final int friendUid, final String message) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The uid is converted to text here, which changes nothing in the body because
        // MultipartRequest applies String.valueOf to every value.
        params.put("uid", String.valueOf(friendUid));
        // A non-empty message sends the note with addsubmit=true. A null or empty message sends
        // add2submit=true and no note.
        if (!TextUtils.isEmpty(message)) {
            params.put("note", message);
            params.put("addsubmit", "true");
        } else {
            params.put("add2submit", "true");
        }

        MultipartRequest<Rsp<Rsp.Variables>> request = new MultipartRequest<Rsp<Rsp.Variables>>(
                ApiUrls.addFriendUrl,
                new TypeToken<Rsp<Rsp.Variables>>() {
                }.getType(),
                params,
                null,
                new Listener<Rsp<Rsp.Variables>>() {

                    @Override
                    public void onResponse(Rsp<Rsp.Variables> rsp) {
                        EventBus.getDefault().post(new AddFriendResult(new AddFriendReq(friendUid, message), rsp));
                    }
                }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new AddFriendResult(new AddFriendReq(friendUid, message), error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Loads a profile; a uid of 0 or less leaves uid out. There is no cache key, and refresh is
     * passed as shouldCache.
     */
    public static void getUserProfile(final int uid, boolean refresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (uid > 0) {
            params.put("uid", uid);
        }

        Request request = new BbsRequest<Rsp<GetUserProfileVar>>(
                Method.GET,
                ApiUrls.profileUrl + encodeParams(params),
                new TypeToken<Rsp<GetUserProfileVar>>() {
                }.getType(),
                null,
                0L,
                24 * 3600L,
                refresh,
                new Listener<Rsp<GetUserProfileVar>>() {
                    @Override
                    public void onResponse(Rsp<GetUserProfileVar> rsp) {
                        EventBus.getDefault().post(new UserProfileResult(new GetUserProfileReq(uid), rsp));
                    }
                },
                new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventBus.getDefault().post(new UserProfileResult(new GetUserProfileReq(uid), error));
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Updates nickname and avatar in one multipart POST. An empty nickname is left out, and an
     * empty avatar path leaves the file map empty, so either one can change alone. No retry policy
     * is set, so the request keeps Volley's default.
     */
    public static void updateNickAndAvatar(String nickname, String avatarPath) {
        final EditProfileReq req = new EditProfileReq(avatarPath, nickname);
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(nickname)) {
            params.put("nickname", nickname);
        }

        HashMap<String, File> files = new HashMap<String, File>();
        if (!TextUtils.isEmpty(avatarPath)) {
            files.put("Filedata", new File(avatarPath));
        }

        MultipartRequest<Rsp<Rsp.Variables>> request = new MultipartRequest<Rsp<Rsp.Variables>>(
                ApiUrls.editProfileUrl,
                new TypeToken<Rsp<Rsp.Variables>>() {
                }.getType(),
                params,
                files,
                new Listener<Rsp<Rsp.Variables>>() {
                    @Override
                    public void onResponse(Rsp<Rsp.Variables> rsp) {
                        EventBus.getDefault().post(new EditProfileResult(req, rsp));
                    }
                }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new EditProfileResult(req, error));
            }
        });
        requestQueue.add(request);
    }

    /**
     * The map stays empty, so encodeParams returns "" and the URL is noticeUrl unchanged. The TTL
     * is 1 * 3600 = 3,600.
     */
    public static void getMessageList(boolean refresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();

        Request request = new BbsRequest<Rsp<GetMessageListVar>>(
                Method.GET,
                ApiUrls.noticeUrl + encodeParams(params),
                new TypeToken<Rsp<GetMessageListVar>>() {
                }.getType(),
                null,
                0L,
                1 * 3600L,
                refresh,
                new Listener<Rsp<GetMessageListVar>>() {
                    @Override
                    public void onResponse(Rsp<GetMessageListVar> rsp) {
                        EventBus.getDefault().post(new GetMessageListResult(rsp));
                    }
                },
                new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventBus.getDefault().post(new GetMessageListResult(error));
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Fetches chats from the given start value, with pnum set to GetChatListReq.PAGE_SIZE; start
     * is echoed in GetChatListReq.
     */
    public static void getChatList(final int start, boolean refresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("start", start);
        params.put("pnum", GetChatListReq.PAGE_SIZE);

        Request request = new BbsRequest<Rsp<GetChatListVar>>(
                Method.GET,
                ApiUrls.pmListUrl + encodeParams(params),
                new TypeToken<Rsp<GetChatListVar>>() {
                }.getType(),
                null,
                0L,
                1 * 3600L,
                refresh,
                new Listener<Rsp<GetChatListVar>>() {
                    @Override
                    public void onResponse(Rsp<GetChatListVar> rsp) {
                        EventBus.getDefault().post(new GetChatListResult(new GetChatListReq(start), rsp));
                    }
                },
                new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventBus.getDefault().post(new GetChatListResult(new GetChatListReq(start), error));
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * yyuid is not sent; it only appears in the GetChatReq. talker_bbsuid, maxmsgid and pernum
     * (GetChatReq.PAGE_SIZE) make up the query.
     */
    public static void getChatMessages(final int yyuid, final int talker_bbsuid, final int maxmsgid, boolean refresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("talker_bbsuid", talker_bbsuid);
        params.put("maxmsgid", maxmsgid);
        params.put("pernum", GetChatReq.PAGE_SIZE);

        Request request = new BbsRequest<Rsp<GetChatVar>>(
                Method.GET,
                ApiUrls.dialogsUrl + encodeParams(params),
                new TypeToken<Rsp<GetChatVar>>() {
                }.getType(),
                null,
                0L,
                1 * 3600L,
                refresh,
                new Listener<Rsp<GetChatVar>>() {
                    @Override
                    public void onResponse(Rsp<GetChatVar> rsp) {
                        EventBus.getDefault().post(new GetChatResult(new GetChatReq(yyuid, talker_bbsuid, maxmsgid), rsp));
                    }
                },
                new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventBus.getDefault().post(new GetChatResult(new GetChatReq(yyuid, talker_bbsuid, maxmsgid), error));
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Sends item.content as message and item.talker_bbsusername as msgto, then posts a
     * ChatUserResult that wraps the same item.
     */
    public static void sendChatMessage(final GetChatVar.ChatItem item) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("message", item.content);
        params.put("msgto", item.talker_bbsusername);

        MultipartRequest<Rsp<Rsp.Variables>> request = new MultipartRequest<Rsp<Rsp.Variables>>(
                ApiUrls.replyPmUrl,
                new TypeToken<Rsp<Rsp.Variables>>() {
                }.getType(),
                params,
                null,
                new Listener<Rsp<Rsp.Variables>>() {

                    @Override
                    public void onResponse(Rsp<Rsp.Variables> rsp) {
                        EventBus.getDefault().post(new ChatUserResult(new ChatUserReq(item), rsp));
                    }
                }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new ChatUserResult(new ChatUserReq(item), error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Thread search sends srchtxt, page and searchsubmit set to SearchReq.SUBMIT, and echoes the
     * same constant in SearchReq. There is no cache key.
     */
    public static void searchThreads(final String keywords, final int page, boolean refresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("srchtxt", keywords);
        params.put("searchsubmit", SearchReq.SUBMIT);
        params.put("page", page);

        Request request = new BbsRequest<Rsp<SearchThreadListVar>>(
                Method.GET,
                ApiUrls.searchPostUrl + encodeParams(params),
                new TypeToken<Rsp<SearchThreadListVar>>() {
                }.getType(),
                null,
                0L,
                1 * 3600L,
                refresh,
                new Listener<Rsp<SearchThreadListVar>>() {
                    @Override
                    public void onResponse(Rsp<SearchThreadListVar> rsp) {
                        EventBus.getDefault().post(new SearchThreadResult(new SearchReq(keywords, page, SearchReq.SUBMIT), rsp));
                    }
                },
                new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventBus.getDefault().post(new SearchThreadResult(new SearchReq(keywords, page, SearchReq.SUBMIT), error));
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * User search sends the keywords as username. The echoed SearchReq carries null as its submit
     * value.
     */
    public static void searchUsers(final String keywords, final int page, boolean refresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("username", keywords);
        params.put("page", page);

        Request request = new BbsRequest<Rsp<SearchUserListVar>>(
                Method.GET,
                ApiUrls.searchUserUrl + encodeParams(params),
                new TypeToken<Rsp<SearchUserListVar>>() {
                }.getType(),
                null,
                0L,
                1 * 3600L,
                refresh,
                new Listener<Rsp<SearchUserListVar>>() {
                    @Override
                    public void onResponse(Rsp<SearchUserListVar> rsp) {
                        EventBus.getDefault().post(new SearchUserResult(new SearchReq(keywords, page, null), rsp));
                    }
                },
                new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventBus.getDefault().post(new SearchUserResult(new SearchReq(keywords, page, null), error));
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * The uid is sent even when 0, unlike getCollections. Page 1 is keyed "getFriendList_<uid>"
     * with a TTL of 3,600.
     */
    public static void getFriendList(final int uid, final int page, boolean refresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("page", page);

        String cacheKey = null;
        if (page == 1) {
            cacheKey = String.format("getFriendList_%s", uid);
        }

        Request request = new BbsRequest<Rsp<GetFriendVar>>(
                Method.GET,
                ApiUrls.friendUrl + encodeParams(params),
                new TypeToken<Rsp<GetFriendVar>>() {
                }.getType(),
                cacheKey,
                0L,
                1 * 3600L,
                refresh,
                new Listener<Rsp<GetFriendVar>>() {
                    @Override
                    public void onResponse(Rsp<GetFriendVar> rsp) {
                        EventBus.getDefault().post(new GetFriendResult(new GetFriendReq(uid, page), rsp));
                    }
                },
                new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventBus.getDefault().post(new GetFriendResult(new GetFriendReq(uid, page), error));
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Shares its pattern with getUserThreads and getUserReplies: the uid is sent only when
     * positive, and page 1 is keyed by uid through %s. For example, uid 0 gives
     * "getCollectionList_0".
     */
    public static void getCollections(final int uid, final int page, boolean refresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (uid > 0) {
            params.put("uid", uid);
        }
        params.put("page", page);

        String cacheKey = null;
        if (page == 1) {
            cacheKey = String.format("getCollectionList_%s", uid);
        }

        Request request = new BbsRequest<Rsp<GetUserCollectionsVar>>(
                Method.GET,
                ApiUrls.myFavForumThreadUrl + encodeParams(params),
                new TypeToken<Rsp<GetUserCollectionsVar>>() {
                }.getType(),
                cacheKey,
                0L,
                1 * 3600L,
                refresh,
                new Listener<Rsp<GetUserCollectionsVar>>() {
                    @Override
                    public void onResponse(Rsp<GetUserCollectionsVar> rsp) {
                        EventBus.getDefault().post(new GetUserCollectionsResult(new GetUserCollectionsReq(uid, page), rsp));
                    }
                },
                new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventBus.getDefault().post(new GetUserCollectionsResult(new GetUserCollectionsReq(uid, page), error));
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Page 1 is keyed "getThreadList_<uid>", which differs from the "getPostList2-" forum keys, so
     * the two caches do not share entries.
     */
    public static void getUserThreads(final int uid, final int page, boolean refresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (uid > 0) {
            params.put("uid", uid);
        }
        params.put("page", page);

        String cacheKey = null;
        if (page == 1) {
            cacheKey = String.format("getThreadList_%s", uid);
        }

        Request request = new BbsRequest<Rsp<GetUserThreadsVar>>(
                Method.GET,
                ApiUrls.myThreadUrl + encodeParams(params),
                new TypeToken<Rsp<GetUserThreadsVar>>() {
                }.getType(),
                cacheKey,
                0L,
                1 * 3600L,
                refresh,
                new Listener<Rsp<GetUserThreadsVar>>() {
                    @Override
                    public void onResponse(Rsp<GetUserThreadsVar> rsp) {
                        EventBus.getDefault().post(new GetUserThreadsResult(new GetUserThreadsReq(uid, page), rsp));
                    }
                },
                new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventBus.getDefault().post(new GetUserThreadsResult(new GetUserThreadsReq(uid, page), error));
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Page 1 is keyed "getReplyList_<uid>", with an underscore, while getThreadPosts uses
     * "getReplyList2-<tid>", so the two never produce the same key.
     */
    public static void getUserReplies(final int uid, final int page, boolean refresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (uid > 0) {
            params.put("uid", uid);
        }
        params.put("page", page);

        String cacheKey = null;
        if (page == 1) {
            cacheKey = String.format("getReplyList_%s", uid);
        }

        Request request = new BbsRequest<Rsp<GetUserRepliesVar>>(
                Method.GET,
                ApiUrls.myReplyUrl + encodeParams(params),
                new TypeToken<Rsp<GetUserRepliesVar>>() {
                }.getType(),
                cacheKey,
                0L,
                1 * 3600L,
                refresh,
                new Listener<Rsp<GetUserRepliesVar>>() {
                    @Override
                    public void onResponse(Rsp<GetUserRepliesVar> rsp) {
                        EventBus.getDefault().post(new GetUserRepliesResult(new GetUserRepliesReq(uid, page), rsp));
                    }
                },
                new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventBus.getDefault().post(new GetUserRepliesResult(new GetUserRepliesReq(uid, page), error));
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Sends appId as type, apiKey as channel_id, userId as user_id and channelId as
     * release_version, with platform fixed at 0.
     */
    public static void registerChannel(String appId, String apiKey, String userId, int channelId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", appId);
        params.put("channel_id", apiKey);
        params.put("user_id", userId);
        params.put("platform", 0);
        params.put("release_version", channelId);

        Request request = new BbsRequest<Rsp<Rsp.Variables>>(
                Method.GET,
                ApiUrls.bindAppUserV2Url + encodeParams(params),
                new TypeToken<Rsp<Rsp.Variables>>() {
                }.getType(),
                null,
                0L,
                1 * 3600L,
                false,
                new Listener<Rsp<Rsp.Variables>>() {
                    // Both listeners are empty. On success, only the BbsRequest bookkeeping runs;
                    // failures are dropped.
                    @Override
                    public void onResponse(Rsp<Rsp.Variables> rsp) {
                    }
                },
                new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Reports content with fid, tid, rtype, message and reportsubmit=yes. The event echoes only
     * tid.
     */
    public static void reportThread(final int fid, final int pid, final int tid, String rtype, final String message) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("fid", fid);
        // The pid argument is sent under the name rid.
        params.put("rid", pid);
        params.put("tid", tid);
        params.put("rtype", rtype);
        params.put("message", message);
        params.put("reportsubmit", "yes");

        MultipartRequest<Rsp<Rsp.Variables>> request = new MultipartRequest<Rsp<Rsp.Variables>>(
                ApiUrls.reportV2Url,
                new TypeToken<Rsp<Rsp.Variables>>() {
                }.getType(),
                params,
                null,
                new Listener<Rsp<Rsp.Variables>>() {

                    @Override
                    public void onResponse(Rsp<Rsp.Variables> rsp) {
                        EventBus.getDefault().post(new ReportThreadEvent(new ReportThreadReq(tid), rsp));
                    }
                }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new ReportThreadEvent(new ReportThreadReq(tid), error));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * POST request whose body is multipart form data built from text params and optional files. It
     * always passes POST, a null key, zero TTLs and shouldCache false, and it inherits
     * BbsRequest's headers and response bookkeeping.
     */
    public static class MultipartRequest<T extends Rsp> extends BbsRequest<T> {

        /**
         * Assigned only inside getBody, so getBodyContentType depends on getBody having run first.
         */
        private HttpEntity entity;
        /**
         * Collects every part during construction; each getBody call builds a new entity from it.
         */
        private MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        private final Map<String, File> files;
        private final Map<String, Object> params;

        public MultipartRequest(String url, Type responseType,
                                HashMap<String, Object> params, HashMap<String, File> files, Listener<T> listener,
                                ErrorListener errorListener) {
            super(Method.POST, url, responseType, null, 0L, 0L, false,
                    listener, errorListener);
            this.files = files;
            // Null params are replaced with a new map, so the form-hash step always has a map to
            // write to.
            if (params == null) {
                params = new HashMap<String, Object>();
            }
            // Attach the saved form hash unless the caller supplied one.
            if (params.get("formhash") == null && getFormHash() != null) {
                // This writes into the caller's own map, so a map reused after this call already
                // carries the formhash entry.
                params.put("formhash", getFormHash());
            }
            this.params = params;
            // Parts are added at construction, so changes to params or files after this point do
            // not reach the body.
            buildMultipartBody();
        }

        /**
         * Returns the entity's Content-Type, which for multipart data includes the boundary of the
         * entity from the latest build, matching the body getBody wrote.
         */
        @Override
        public String getBodyContentType() {
            return entity.getContentType().getValue();
        }

        /**
         * Serializes the whole body, file contents included, into a byte array in memory. An
         * IOException is logged and rethrown as AuthFailureError, the checked type this override
         * may throw.
         */
        @Override
        public byte[] getBody() throws AuthFailureError {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                entity = builder.build();
                entity.writeTo(bos);
            } catch (IOException e) {
                VolleyLog.e("IOException writing to ByteArrayOutputStream");
                throw new AuthFailureError("IOException writing multipart body: " + e.getMessage());
            }
            return bos.toByteArray();
        }

        /**
         * File parts are added before text parts, each file under its map key. Text values go
         * through String.valueOf and are tagged text/plain in UTF-8, so non-ASCII messages keep
         * their characters.
         */
        private void buildMultipartBody() {
            if (files != null) {
                for (Map.Entry<String, File> entry : files.entrySet()) {
                    FileBody fileBody = new FileBody(entry.getValue());
                    builder.addPart(entry.getKey(), fileBody);
                }
            }
            ContentType contentType = ContentType.create("text/plain", "UTF-8");
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.addTextBody(entry.getKey(),
                        String.valueOf(entry.getValue()), contentType);
            }
        }
    }

}
