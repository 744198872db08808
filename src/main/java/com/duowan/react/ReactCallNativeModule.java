/*
 * A React Native module registered as "ReactCallNative" that lets JavaScript open native screens.
 * JavaScript calls reactCallNative with an event name and a params map. The call moves to the
 * current activity's UI thread and is dispatched by name to a handler. Most handlers take a nested
 * map and pass it to parseUrl, which picks the target screen from url.type. The video handlers
 * turn the map into JSON with the recursive converters and then use Gson to build a VideoModel.
 * The search handlers update the SearchActivity directly.
 */
package com.duowan.react;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.duowan.GalleryActivity;
import com.duowan.NewsDetailActivity;
import com.duowan.SearchActivity;
import com.duowan.VideoDetailActivity;
import com.duowan.api.comm.UrlModel;
import com.duowan.api.comm.VideoModel;
import com.duowan.bbs.activity.ThreadActivity;
import com.duowan.login.LoginWebActivity;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReactCallNativeModule extends ReactContextBaseJavaModule {
    /**
     * Event names compared with the name argument; they must match the JavaScript strings exactly.
     */
    private final String REACT_CALL_NATIVE_ARTICLE_LIST_VIEW_BANNER_SELECTED = "REACT_CALL_NATIVE_ARTICLE_LIST_VIEW_BANNER_SELECTED";
    private final String REACT_CALL_NATIVE_ARTICLE_LIST_VIEW_TAG_SELECTED = "REACT_CALL_NATIVE_ARTICLE_LIST_VIEW_TAG_SELECTED";
    private final String REACT_CALL_NATIVE_ARTICLE_LIST_VIEW_CELL_SELECTED = "REACT_CALL_NATIVE_ARTICLE_LIST_VIEW_CELL_SELECTED";
    private final String REACT_CALL_NATIVE_VIDEO_LIST_VIEW_CELL_SELECTED = "REACT_CALL_NATIVE_VIDEO_LIST_VIEW_CELL_SELECTED";
    private final String REACT_CALL_NATIVE_ARTICLE_TOPIC_VIEW_CELL_SELECTED = "REACT_CALL_NATIVE_ARTICLE_TOPIC_VIEW_CELL_SELECTED";
    private final String REACT_CALL_NATIVE_SEARCH_FIRST_HOT_KEYWORD = "REACT_CALL_NATIVE_SEARCH_FIRST_HOT_KEYWORD";
    private final String REACT_CALL_NATIVE_SEARCH_KEYWORD_SELECTED = "REACT_CALL_NATIVE_SEARCH_KEYWORD_SELECTED";
    private final String REACT_CALL_NATIVE_SEARCH_RESULT_SELECTED = "REACT_CALL_NATIVE_SEARCH_RESULT_SELECTED";
    private final String REACT_CALL_NATIVE_SEARCH_RESULT_VIDEO_SELECTED = "REACT_CALL_NATIVE_SEARCH_RESULT_VIDEO_SELECTED";

    public ReactCallNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ReactCallNative";
    }

    @Override
    public Map<String, Object> getConstants() {
        // No constants are exported to JavaScript.
        return new HashMap<>();
    }

    @ReactMethod
    public void reactCallNative(final String name, final ReadableMap params) {
        // When there is no current activity, the call is dropped silently.
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            // The handlers start activities and update views, so they run on the UI thread and
            // read the captured params there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Names that match nothing fall through with no effect. Article cells and
                    // topic cells both go to clickNews.
                    if (REACT_CALL_NATIVE_ARTICLE_LIST_VIEW_BANNER_SELECTED.equals(name)) {
                        clickBanner(params);
                    } else if (REACT_CALL_NATIVE_ARTICLE_LIST_VIEW_TAG_SELECTED.equals(name)) {
                        clickTag(params);
                    } else if (REACT_CALL_NATIVE_ARTICLE_LIST_VIEW_CELL_SELECTED.equals(name)) {
                        clickNews(params);
                    } else if (REACT_CALL_NATIVE_VIDEO_LIST_VIEW_CELL_SELECTED.equals(name)) {
                        clickVideo(params);
                    } else if (REACT_CALL_NATIVE_ARTICLE_TOPIC_VIEW_CELL_SELECTED.equals(name)) {
                        clickNews(params);
                    } else if (REACT_CALL_NATIVE_SEARCH_KEYWORD_SELECTED.equals(name)) {
                        clickKeyword(params);
                    } else if (REACT_CALL_NATIVE_SEARCH_RESULT_SELECTED.equals(name)) {
                        clickSearchResult(params);
                    } else if (REACT_CALL_NATIVE_SEARCH_RESULT_VIDEO_SELECTED.equals(name)) {
                        clickSearchResultVideo(params);
                    } else if (REACT_CALL_NATIVE_SEARCH_FIRST_HOT_KEYWORD.equals(name)) {
                        setHotKeyword(params);
                    }
                }
            });
        }
    }

    /**
     * 点击轮播图显示对应内容
     */
    private void clickBanner(ReadableMap params) {
        // Expects params shaped like {carousel: {url: {...}, title, channelId, ...}}, with the
        // inner map handed to parseUrl.
        if (params != null && params.hasKey("carousel")) {
            ReadableMap carousel = params.getMap("carousel");
            parseUrl(carousel);
        }
    }

    /**
     * 点击article item 显示对应内容
     */
    private void clickNews(ReadableMap params) {
        if (params != null && params.hasKey("rowData")) {
            ReadableMap rowData = params.getMap("rowData");
            parseUrl(rowData);
        }
    }

    /**
     * 点击视频列表里面的视频 显示对应的视频
     */
    private void clickVideo(ReadableMap params) {
        if (params != null && params.hasKey("rowData")) {
            ReadableMap rowData = params.getMap("rowData");
            // opentype arrives as a string and is parsed, so non-numeric text throws
            // NumberFormatException here.
            int openType = Integer.parseInt(rowData.getString("opentype"));
            // An opentype of 1 opens the native article page; any other value treats the row as a
            // video.
            if (openType == 1) {
                String articleId = rowData.getString("article_id");
                NewsDetailActivity.launch(getCurrentActivity(), rowData.getString("channelId"), articleId);
            } else {
                try {
                    JSONObject jsonObject = convertMapToJson(rowData);
                    VideoModel model = new Gson().fromJson(jsonObject.toString(), new TypeToken<VideoModel>() {
                    }.getType());
                    VideoDetailActivity.start(getCurrentActivity(), model);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 点击搜索结果中的视频
     */
    private void clickSearchResultVideo(ReadableMap params) {
        if (params != null && params.hasKey("rowData")) {
            ReadableMap rowData = params.getMap("rowData");
            try {
                JSONObject jsonObject = convertMapToJson(rowData);
                // Unlike clickVideo, there is no opentype check, and any Exception (including a
                // Gson failure) is printed and ignored.
                VideoModel model = new Gson().fromJson(jsonObject.toString(), new TypeToken<VideoModel>() {
                }.getType());
                VideoDetailActivity.start(getCurrentActivity(), model);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 点击tag 显示对应内容
     */
    private void clickTag(ReadableMap params) {
        if (params != null && params.hasKey("tag")) {
            ReadableMap tag = params.getMap("tag");
            parseUrl(tag);
        }
    }

    // 设置搜索框提示
    private void setHotKeyword(ReadableMap params) {
        if (params != null && params.hasKey("firstHotKeyword")) {
            // Applies only when the current activity is a SearchActivity; otherwise the hint is
            // ignored.
            if (getCurrentActivity() instanceof SearchActivity) {
                ((SearchActivity) getCurrentActivity()).setHint(params.getString("firstHotKeyword"));
            }
        }
    }

    // 设置搜索框关键字
    private void clickKeyword(ReadableMap params) {
        if (params != null && params.hasKey("keyword")) {
            // Same rule as the hint: the keyword is set only on a SearchActivity.
            if (getCurrentActivity() instanceof SearchActivity) {
                ((SearchActivity) getCurrentActivity()).setKeyword(params.getString("keyword"));
            }
        }
    }

    private void clickSearchResult(ReadableMap params) {
        if (params != null && params.hasKey("rowData")) {
            ReadableMap rowData = params.getMap("rowData");
            parseUrl(rowData);
        }
    }

    private void parseUrl(ReadableMap params) {
        // A map without "url" is ignored. The routes are: type 1 opens a native article, 2 or 4 a
        // web page, 3 a forum thread, 5 a gallery and 6 a UrlModel. Other types do nothing.
        if (params.hasKey("url")) {
            ReadableMap url = params.getMap("url");
            // type is read as an int, while id is read as a string and parsed to a number only for
            // forum threads.
            int type = url.getInt("type");
            if (type == 1) {
                // 原生
                NewsDetailActivity.launch(getCurrentActivity(), params.getString("channelId"), url.getString("id"));
            } else if (type == 2 || type == 4) {
                // webview
                String content = url.getString("url");
                // The title and channelId come from the outer map, not from the url map.
                String title = params.getString("title");
                LoginWebActivity.start(getCurrentActivity(), content, title);
            } else if (type == 3) {
                // 论坛帖子
                ThreadActivity.startThread(getCurrentActivity(), Integer.parseInt(url.getString("id")));
            } else if (type == 5) {
                // 图集信息
                GalleryActivity.start(getCurrentActivity(), url.getString("id"), params.getString("articleUrl"));
            } else if (type == 6) {
                // 网页化文章
                UrlModel urlModel = new UrlModel();
                // Fills a UrlModel with type, id and url and lets it choose the screen with the
                // outer channelId, articleUrl and title.
                urlModel.type = type;
                urlModel.id = url.getString("id");
                urlModel.url = url.getString("url");
                // The cast requires the current activity to be a FragmentActivity.
                urlModel.clickUrlMode((FragmentActivity) getCurrentActivity(), params.getString("channelId"),
                        params.getString("articleUrl"), params.getString("title"));
            }
        }
    }

    /**
     * 将rn传过来的map类型数据转为json类型
     */
    private static JSONObject convertMapToJson(ReadableMap readableMap) throws JSONException {
        // Converts the map recursively. Every number is read as a double, so 3 becomes 3.0 in the
        // JSON text.
        JSONObject object = new JSONObject();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            // Types outside the six listed cases are skipped and the key is left out.
            switch (readableMap.getType(key)) {
                case Null:
                    object.put(key, JSONObject.NULL);
                    break;
                case Boolean:
                    object.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    object.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    object.put(key, readableMap.getString(key));
                    break;
                case Map:
                    object.put(key, convertMapToJson(readableMap.getMap(key)));
                    break;
                case Array:
                    object.put(key, convertArrayToJson(readableMap.getArray(key)));
                    break;
            }
        }
        return object;
    }

    /**
     * Uses the same mapping for arrays and keeps index order. Null entries become JSONObject.NULL,
     * so the length is kept.
     */
    private static JSONArray convertArrayToJson(ReadableArray readableArray) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < readableArray.size(); i++) {
            switch (readableArray.getType(i)) {
                case Null:
                    array.put(JSONObject.NULL);
                    break;
                case Boolean:
                    array.put(readableArray.getBoolean(i));
                    break;
                case Number:
                    array.put(readableArray.getDouble(i));
                    break;
                case String:
                    array.put(readableArray.getString(i));
                    break;
                case Map:
                    array.put(convertMapToJson(readableArray.getMap(i)));
                    break;
                case Array:
                    array.put(convertArrayToJson(readableArray.getArray(i)));
                    break;
            }
        }
        return array;
    }

}
