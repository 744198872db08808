// Stand-in for the news server (apps.gamesite.example: the index.php?r=... routes of com.duowan.api.ApiConfig) and the
// card server (cards.example: card/getlist, cardgroup/getrecommendedgroup), which can't be had.
// Seeded from stubs/standin/news.json, whose pictures (/static/*.png, *.jpg) it answers with news_picture.png;
// keeps the comments, replies, likes and nicknames that the app sends.
// Each user is known by the login cookie that LoginManager syncs (yyuid and an access token that the login
// stand-in issued for it), or by the yyuid that the app sends with user/msg and user/changeNick.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewsServer implements HttpHandler {

    private static final int COMMENT_PAGE_SIZE = 10;
    private static final int MIN_DECK_CARDS = 8;

    private final JsonObject data;
    private final JsonObject comments;
    private final JsonArray users;
    private int lastCommentId;

    static void register() throws IOException {
        NewsServer server = new NewsServer();
        StandInServer.register("apps.example", server);
        StandInServer.register("apps.gamesite.example", server);
        StandInServer.register("cards.example", server);
    }

    private NewsServer() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "standin", "news.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        comments = data.getAsJsonObject("comments");
        users = data.getAsJsonArray("users");
        for (Map.Entry<String, JsonElement> entry : comments.entrySet()) {
            for (JsonElement comment : entry.getValue().getAsJsonArray()) {
                lastCommentId = Math.max(lastCommentId, comment.getAsJsonObject().get("comment_id").getAsInt());
            }
        }
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(exchange);
        String route = String.valueOf(params.get("r"));
        if ("cards.example".equals(exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", ""))) {
            if (route.equals("card/getlist")) {
                send(exchange, 1, "", data.get("cards"));
            } else if (route.equals("cardgroup/getrecommendedgroup")) {
                recommendGroups(exchange, cardIds(exchange.getRequestURI().getRawQuery()));
            } else {
                StandInServer.send(exchange, 404, "no such route: " + route);
            }
            return;
        }
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/static/") && path.matches(".*\\.(png|jpg)")) { // the data's pictures: one placeholder
            StandInServer.send(exchange, 200, "image/png", Files.readAllBytes(Paths.get("stubs", "standin", "news_picture.png")));
            return;
        }
        switch (route) {
            case "app/Cr":
            case "user/Bindappuser":
                send(exchange, 200, "", null);
                break;
            case "app/Img":
                send(exchange, 200, "", data.get("splash"));
                break;
            case "app/Channel":
                JsonObject channels = new JsonObject();
                channels.add("channels", filter(data.getAsJsonArray("channels"), "c_type", params.get("c_type")));
                channels.addProperty("cmsChannel", "");
                send(exchange, 200, "", channels);
                break;
            case "news/news":
                sendPage(exchange, "news", filter(data.getAsJsonArray("news"), "channelId", params.get("channel_id")),
                        params.get("channel_id"), params.get("p"));
                break;
            case "news/ByTag":
                JsonArray tagged = new JsonArray();
                for (JsonElement news : data.getAsJsonArray("news")) {
                    JsonElement tags = news.getAsJsonObject().get("tags");
                    if (tags != null && Arrays.asList(tags.getAsString().split(",")).contains(params.get("tag"))) {
                        tagged.add(news);
                    }
                }
                if (params.get("channelId") != null && !params.get("channelId").isEmpty()) {
                    tagged = filter(tagged, "channelId", params.get("channelId"));
                }
                sendPage(exchange, "news", tagged, params.get("channelId"), params.get("p"));
                break;
            case "news/videos":
                sendPage(exchange, "videos", filter(data.getAsJsonArray("videos"), "video_channel", params.get("channel_id")),
                        params.get("channel_id"), params.get("p"));
                break;
            case "news/VideoDetail":
                videoDetail(exchange, params.get("video_channel"), params.get("tag"));
                break;
            case "news/appcode":
                article(exchange, params.get("article_id"));
                break;
            case "news/Piccode":
                JsonElement gallery = data.getAsJsonObject("galleries").get(params.get("picid"));
                send(exchange, gallery == null ? 404 : 200, gallery == null ? "图集不存在" : "", gallery);
                break;
            case "news/Type":
                JsonObject type = new JsonObject();
                type.addProperty("id", params.get("id"));
                type.addProperty("type", data.getAsJsonObject("galleries").has(params.get("id")) ? 5 : 1);
                send(exchange, 200, "", type);
                break;
            case "comment/PicInfo":
                send(exchange, 200, "", commentInfo(params.get("url")));
                break;
            case "comment/comment":
                commentPage(exchange, params.get("url"), parseInt(params.get("p"), 1));
                break;
            case "comment/reply":
                replies(exchange, params.get("url"), params.get("parent_id"));
                break;
            case "comment/support":
                like(exchange, params.get("url"), params.get("cid"));
                break;
            case "comment/add":
                addComment(exchange, userOf(exchange), params.get("url"), params.get("parent_id"), params.get(params.get("key")));
                break;
            case "user/info":
                userInfo(exchange, userOf(exchange));
                break;
            case "user/msg":
                messages(exchange, params.get("yyuid"), params.get("type"), parseInt(params.get("p"), 1));
                break;
            case "user/changeNick":
                changeNick(exchange, params.get("yyuid"), params.get("nick"));
                break;
            case "vchannel/Update":
                JsonObject version = data.getAsJsonObject("version");
                boolean older = parseInt(params.get("version_code"), 0) < version.get("version_code").getAsInt();
                send(exchange, older ? 201 : 200, older ? "有新版本" : "已是最新版本", older ? version : null);
                break;
            default:
                StandInServer.send(exchange, 404, "no such route: " + route);
        }
    }

    /** A page of a channel's items, by the channel's page size; the carousel and links come with page 1. */
    private void sendPage(HttpExchange exchange, String name, JsonArray items, String channelId, String p) throws IOException {
        int page = parseInt(p, 1);
        int pageSize = 10;
        for (JsonElement channel : data.getAsJsonArray("channels")) {
            if (channel.getAsJsonObject().get("channel_id").getAsString().equals(channelId)) {
                pageSize = channel.getAsJsonObject().get("pageSize").getAsInt();
            }
        }
        JsonObject result = new JsonObject();
        result.add("carousel", page == 1 ? filter(data.getAsJsonArray("carousel"), "channelId", channelId) : new JsonArray());
        result.add(name, slice(items, (page - 1) * pageSize, pageSize));
        result.add("link", page == 1 ? filter(data.getAsJsonArray("links"), "channelId", channelId) : new JsonArray());
        boolean hasMore = page * pageSize < items.size();
        result.addProperty("nextPage", page + 1);
        result.addProperty("hasMore", hasMore ? 1 : 0);
        send(exchange, 200, "", result);
    }

    private void videoDetail(HttpExchange exchange, String channel, String tag) throws IOException {
        JsonArray related = new JsonArray();
        JsonArray recommend = new JsonArray();
        for (JsonElement video : filter(data.getAsJsonArray("videos"), "video_channel", channel)) {
            String tags = video.getAsJsonObject().get("video_tags").getAsString();
            (tag != null && !tag.isEmpty() && tags.contains(tag) ? related : recommend).add(video);
        }
        JsonObject result = new JsonObject();
        result.add("related", related);
        result.add("recommend", recommend);
        send(exchange, 200, "", result);
    }

    private void article(HttpExchange exchange, String id) throws IOException {
        JsonObject news = find(data.getAsJsonArray("news"), "id", id);
        if (news == null) {
            send(exchange, 404, "文章不存在", null);
            return;
        }
        JsonObject article = new JsonObject();
        for (String field : new String[]{"id", "title", "content", "tags", "author", "author_avatar", "digest", "subtitle", "publishTime"}) {
            if (news.has(field)) {
                article.add(field, news.get(field));
            }
        }
        article.add("url", news.get("articleUrl"));
        JsonArray links = new JsonArray();
        for (String tag : news.has("tags") ? news.get("tags").getAsString().split(",") : new String[0]) {
            JsonObject link = new JsonObject();
            link.addProperty("tagName", tag);
            link.addProperty("tagValue", tag);
            links.add(link);
        }
        JsonArray recommend = new JsonArray();
        for (JsonElement other : filter(data.getAsJsonArray("news"), "channelId", news.get("channelId").getAsString())) {
            if (other != news && recommend.size() < 3) {
                recommend.add(other);
            }
        }
        JsonObject result = new JsonObject();
        result.add("article", article);
        result.add("link", links);
        result.add("recommend", recommend);
        result.add("channelId", news.get("channelId"));
        send(exchange, 200, "", result);
    }

    private JsonArray commentsOf(String url) {
        if (!comments.has(url)) {
            comments.add(url, new JsonArray());
        }
        return comments.getAsJsonArray(url);
    }

    private JsonObject commentInfo(String url) {
        JsonArray all = commentsOf(url);
        JsonObject info = new JsonObject();
        info.addProperty("PHPSESSIONID", "standin-session");
        info.addProperty("total_num", all.size());
        info.addProperty("com_num", filter(all, "comment_parent_id", "0").size());
        info.addProperty("exist", all.size() > 0 ? 1 : 0);
        info.addProperty("content_key", "content");
        return info;
    }

    /** The replies under a comment, at any depth, oldest first. */
    private JsonArray repliesTo(JsonArray all, String commentId) {
        JsonArray replies = new JsonArray();
        for (JsonElement comment : all) {
            String ancestors = "," + comment.getAsJsonObject().get("comment_parent_ids").getAsString() + ",";
            if (ancestors.contains("," + commentId + ",")) {
                replies.add(comment);
            }
        }
        return replies;
    }

    /** A top-level comment as the list shows it: with its replies. */
    private JsonObject withReplies(JsonArray all, JsonElement comment) {
        JsonObject shown = comment.getAsJsonObject().deepCopy();
        JsonArray replies = repliesTo(all, shown.get("comment_id").getAsString());
        shown.addProperty("comment_reply_total", replies.size());
        shown.add("reply", replies);
        return shown;
    }

    private void commentPage(HttpExchange exchange, String url, int page) throws IOException {
        JsonArray all = commentsOf(url);
        List<JsonElement> topLevel = new ArrayList<>();
        for (JsonElement comment : filter(all, "comment_parent_id", "0")) {
            topLevel.add(0, comment);
        }
        JsonArray hot = new JsonArray();
        if (page == 1) {
            List<JsonElement> byVotes = new ArrayList<>(topLevel);
            byVotes.sort((a, b) -> b.getAsJsonObject().get("vote").getAsInt() - a.getAsJsonObject().get("vote").getAsInt());
            for (JsonElement comment : byVotes) {
                if (hot.size() < 3 && comment.getAsJsonObject().get("vote").getAsInt() > 0) {
                    hot.add(withReplies(all, comment));
                }
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * COMMENT_PAGE_SIZE; i < topLevel.size() && list.size() < COMMENT_PAGE_SIZE; i++) {
            list.add(withReplies(all, topLevel.get(i)));
        }
        JsonObject result = new JsonObject();
        result.add("info", commentInfo(url));
        result.add("hot", hot);
        result.add("comment", list);
        send(exchange, 200, "", result);
    }

    private void replies(HttpExchange exchange, String url, String parentId) throws IOException {
        JsonArray all = commentsOf(url);
        JsonObject parent = find(all, "comment_id", parentId);
        if (parent == null) {
            send(exchange, 404, "评论不存在", null);
            return;
        }
        JsonObject result = new JsonObject();
        result.add("parent", withReplies(all, parent));
        result.add("reply", repliesTo(all, parentId));
        send(exchange, 200, "", result);
    }

    private void like(HttpExchange exchange, String url, String commentId) throws IOException {
        JsonObject comment = find(commentsOf(url), "comment_id", commentId);
        if (comment == null) {
            send(exchange, 404, "评论不存在", null);
            return;
        }
        comment.addProperty("vote", comment.get("vote").getAsInt() + 1);
        send(exchange, 200, "", new JsonPrimitive(1));
    }

    /** The signed-in user whose login cookie comes with the request, known from then on; null when signed out. */
    private JsonObject userOf(HttpExchange exchange) {
        Map<String, String> cookie = StandInServer.cookies(exchange);
        String yyuid = cookie.getOrDefault("yyuid", "");
        if (!UdbLoginServer.issuedAccessToken(parseInt(yyuid, 0), cookie.get("token"))) {
            return null;
        }
        JsonObject user = find(users, "yyuid", yyuid);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("user_id", 10000 + users.size() + 1);
            user.addProperty("yyuid", parseInt(yyuid, 0));
            user.addProperty("username", cookie.get("username"));
            user.add("bbs_avatar", users.get(0).getAsJsonObject().get("bbs_avatar"));
            users.add(user);
        }
        return user;
    }

    private void addComment(HttpExchange exchange, JsonObject user, String url, String parentId, String text) throws IOException {
        if (text == null || text.trim().isEmpty()) {
            send(exchange, 400, "评论内容不能为空", null);
            return;
        }
        JsonArray all = commentsOf(url);
        JsonObject comment = new JsonObject();
        comment.addProperty("comment_id", String.valueOf(++lastCommentId));
        JsonObject parent = find(all, "comment_id", parentId);
        if (parent == null) {
            comment.addProperty("comment_parent_id", "0");
            comment.addProperty("comment_parent_ids", "");
        } else {
            String ancestors = parent.get("comment_parent_ids").getAsString();
            comment.addProperty("comment_parent_id", parentId);
            comment.addProperty("comment_parent_ids", ancestors.isEmpty() ? parentId : ancestors + "," + parentId);
        }
        comment.addProperty("username", user == null ? "网友" : user.get("username").getAsString()); // signed out: anonymous
        comment.addProperty("created", System.currentTimeMillis() / 1000);
        comment.addProperty("contents", text);
        comment.addProperty("vote", 0);
        comment.add("user_img_center", user == null ? null : user.get("bbs_avatar"));
        all.add(comment);

        JsonObject result = new JsonObject();
        result.add("cid", comment.get("comment_id"));
        result.addProperty("content", text);
        result.addProperty("msg", "评论成功");
        result.addProperty("rs", true);
        result.add("username", comment.get("username"));
        send(exchange, 200, "", result);
    }

    /** The user's name and unread counts; signed out (as MineFragment takes it), no user and nothing unread. */
    private void userInfo(HttpExchange exchange, JsonObject user) throws IOException {
        JsonObject info = user == null ? new JsonObject() : user.deepCopy();
        int commentUnread = 0;
        int systemUnread = 0;
        String yyuid = user == null ? "" : user.get("yyuid").getAsString();
        for (JsonElement message : filter(data.getAsJsonArray("messages"), "yyuid", yyuid)) {
            if (message.getAsJsonObject().get("read_status").getAsInt() == 0) {
                if (message.getAsJsonObject().get("type").getAsInt() == 0) {
                    commentUnread++;
                } else {
                    systemUnread++;
                }
            }
        }
        info.addProperty("unread", commentUnread + systemUnread);
        info.addProperty("c_unread", commentUnread);
        info.addProperty("t_unread", systemUnread);
        send(exchange, 200, "", info);
    }

    private void messages(HttpExchange exchange, String yyuid, String type, int page) throws IOException {
        JsonArray all = filter(filter(data.getAsJsonArray("messages"), "yyuid", yyuid), "type", type);
        JsonObject result = new JsonObject();
        JsonArray tip = slice(all, (page - 1) * COMMENT_PAGE_SIZE, COMMENT_PAGE_SIZE);
        result.add("tip", tip);
        boolean hasMore = page * COMMENT_PAGE_SIZE < all.size();
        result.addProperty("nextPage", page + 1);
        result.addProperty("hasMore", hasMore ? 1 : 0);
        send(exchange, 200, "", result);
        for (JsonElement message : tip) { // handed to their user: read from then on
            message.getAsJsonObject().addProperty("read_status", 1);
        }
    }

    /** A nickname change names the user of that yyuid from then on. */
    private void changeNick(HttpExchange exchange, String yyuid, String nick) throws IOException {
        JsonObject user = find(users, "yyuid", yyuid);
        if (user == null) {
            send(exchange, 404, "用户不存在", null);
            return;
        }
        if (nick == null || nick.trim().isEmpty()) {
            send(exchange, 400, "昵称不能为空", null);
            return;
        }
        user.addProperty("username", nick.trim());
        send(exchange, 200, "修改成功", null);
    }

    /** The decks that share most cards with the given ones (at least half of a deck), best first. */
    private void recommendGroups(HttpExchange exchange, Set<String> cardIds) throws IOException {
        if (cardIds.size() < MIN_DECK_CARDS) {
            send(exchange, 0, "至少选择" + MIN_DECK_CARDS + "张卡牌", null);
            return;
        }
        List<JsonObject> groups = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("decks")) {
            JsonObject deck = element.getAsJsonObject();
            JsonArray intersect = new JsonArray();
            JsonArray cards = new JsonArray();
            for (JsonElement id : deck.getAsJsonArray("cards")) {
                cards.add(card(id.getAsString()));
                if (cardIds.contains(id.getAsString())) {
                    intersect.add(id);
                }
            }
            if (intersect.size() * 2 < cards.size()) {
                continue;
            }
            JsonObject group = deck.deepCopy();
            group.add("cards", cards);
            group.add("intersect", intersect);
            group.addProperty("intersect_count", String.valueOf(intersect.size()));
            for (JsonElement combination : group.getAsJsonArray("combination")) {
                JsonArray combinationCards = new JsonArray();
                for (JsonElement id : combination.getAsJsonObject().getAsJsonArray("combination_cards")) {
                    combinationCards.add(card(id.getAsString()));
                }
                combination.getAsJsonObject().add("combination_cards", combinationCards);
            }
            groups.add(group);
        }
        groups.sort((a, b) -> b.get("intersect_count").getAsInt() - a.get("intersect_count").getAsInt());
        JsonArray result = new JsonArray();
        groups.forEach(result::add);
        send(exchange, 1, "", result);
    }

    private JsonObject card(String id) {
        JsonObject card = find(data.getAsJsonArray("cards"), "card_id", id).deepCopy();
        card.addProperty("level", card.get("rarity").getAsString());
        card.addProperty("detail_url", "http://cards.example/card/" + id);
        return card;
    }

    private static Set<String> cardIds(String rawQuery) throws UnsupportedEncodingException {
        Set<String> ids = new HashSet<>();
        for (String pair : rawQuery.split("&")) {
            if (URLDecoder.decode(pair, "UTF-8").startsWith("card_id[]=")) {
                ids.add(URLDecoder.decode(pair, "UTF-8").substring("card_id[]=".length()));
            }
        }
        return ids;
    }

    private static JsonArray filter(JsonArray items, String field, String value) {
        JsonArray result = new JsonArray();
        for (JsonElement item : items) {
            JsonElement itemValue = item.getAsJsonObject().get(field);
            if (itemValue != null && itemValue.getAsString().equals(value)) {
                result.add(item);
            }
        }
        return result;
    }

    private static JsonObject find(JsonArray items, String field, String value) {
        JsonArray found = filter(items, field, value);
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    private static JsonArray slice(JsonArray items, int from, int count) {
        JsonArray result = new JsonArray();
        for (int i = Math.max(from, 0); i < items.size() && result.size() < count; i++) {
            result.add(items.get(i));
        }
        return result;
    }

    private static int parseInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static void send(HttpExchange exchange, int code, String msg, JsonElement data) throws IOException {
        JsonObject rsp = new JsonObject();
        rsp.addProperty("code", code);
        rsp.addProperty("msg", msg);
        rsp.add("data", data);
        StandInServer.send(exchange, 200, rsp.toString());
    }
}
