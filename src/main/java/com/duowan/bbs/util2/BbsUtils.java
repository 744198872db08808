package com.duowan.bbs.util2;

import java.util.Iterator;

import com.duowan.bbs.config.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class BbsUtils {

    /**
     * @return true if the string is null, empty or contains only white spaces.
     */
    public static boolean isBlank(String s) {
        if (s == null || "".equals(s)) {
            return true;
        }

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the avatar URL from the uid padded to nine digits; sizes other than
     * small, middle and big fall back to small.
     * <p>
     * format: base + 022/43/39/78_avatar_small.jpg
     */

    public static String avatarUrl(int uid, String size) {
        if (isBlank(size) || !(size.equalsIgnoreCase("small") || size.equalsIgnoreCase("middle") || size.equalsIgnoreCase("big"))) {
            size = "small";
        }

        String number = String.format("%09d", uid);
        String dir1 = number.substring(0, 3);
        String dir2 = number.substring(3, 5);
        String dir3 = number.substring(5, 7);
        String file = number.substring(7, 9) + "_avatar_" + size + ".jpg";

        return ApiUrls.avatarBaseUrl + dir1 + "/" + dir2 + "/" + dir3 + "/" + file;
    }

    /**
     * 得到cookie请求字符串
     */
    public static String cookieHeader(String auth, String saltkey) {
        return ApiUrls.keyPrefix + "auth=" + auth + ";" + ApiUrls.keyPrefix + "saltkey=" + saltkey + ";";
    }

    /**
     * 根据返回的json解析cookie
     */
    public static String cookieStringFromJson(String json) {
        String cookieString = "";
        try {
            JSONObject cookie = new JSONObject(json).getJSONObject("cookie");
            Iterator<String> iterator = cookie.keys();
            StringBuilder builder = new StringBuilder();
            while(iterator.hasNext()) {
                String key = iterator.next();
                builder.append(key).append("=").append(cookie.getString(key)).append(";");
            }
            cookieString = builder.toString();
        } catch (JSONException e) {
            // intend to do nothing
        }

        return cookieString;
    }
}
