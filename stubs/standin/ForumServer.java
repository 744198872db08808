// Stand-in for the forum server (a Discuz!-style mobile API), which can't be had: a small working
// forum at the host of com.duowan.bbs.config.ApiUrls. It answers the modules that BbsApi calls
// (api/mobile/?module=...) in the Version/Variables/Message envelope, keeps users, forums, threads,
// posts, comments, follows, favourites, friends, messages, notices and sign-ins (seeded from
// stubs/standin/forum.json, kept in memory), stores what the app posts, and serves uploaded
// attachments and avatars (at avatar.bbs.example and avatar.forum.example). A session starts when a login
// ticket from the login SDK is verified (module=login&action=verifycode, or activeuser for a new forum account;
// the app token must be signed with an access token that UdbLoginServer issued for that yyuid): its auth and
// saltkey are set as cookies ("bbs_4477_auth", "bbs_4477_saltkey") and come back in the answer; a POST also
// needs the form hash that each answer carries.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForumServer {

    static final String HOST = "bbs.gamesite.example";
    static final String AVATAR_HOST = "avatar.bbs.example";
    private static final String COOKIE_PREFIX = "bbs_4477_";
    private static final String ATTACH_DIR = "data/attachment/forum/";
    private static final int PER_PAGE = 20;
    /** The prestige that each sign-in adds. */
    private static final int SIGN_PVALUE = 5;
    private static final Pattern AVATAR = Pattern.compile("/(\\d{3})/(\\d{2})/(\\d{2})/(\\d{2})_avatar_\\w+\\.jpg");
    private static final Pattern ATTACHMENT = Pattern.compile("/" + ATTACH_DIR + "(\\d+)\\.jpg(\\.thumb\\.jpg)?");

    private static JsonObject data;
    private static final Map<String, String[]> SESSIONS = new HashMap<>(); // auth -> {uid, saltkey}
    private static final Map<Integer, byte[]> ATTACHMENTS = new HashMap<>();
    private static final Map<Integer, byte[]> AVATARS = new HashMap<>();
    private static final String SECRET = UUID.randomUUID().toString();

    static void register() {
        StandInServer.register(HOST, ForumServer::handle);
        StandInServer.register(AVATAR_HOST, ForumServer::handleAvatar);
        StandInServer.register("avatar.forum.example", ForumServer::handleAvatar);
    }

    /** One request: its parameters, uploaded files and the member of its session (uid 0: guest). */
    private static class Req {
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        boolean post;
        int uid;
        JsonObject member;
        String auth;
        String saltkey;

        String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        int getInt(String key, int defaultValue) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        load();
        // as sent: a URL with "//api/mobile/" (the user search's) would parse as host "api", path "/mobile/"
        String path = exchange.getRequestURI().toString().replaceFirst("\\?.*", "");
        Matcher attachment = ATTACHMENT.matcher(path);
        if (attachment.matches()) {
            sendImage(exchange, ATTACHMENTS.get(Integer.parseInt(attachment.group(1))));
            return;
        }
        Req req = parse(exchange);
        String module = req.get("module");
        if (!path.endsWith("/api/mobile/") || module.isEmpty()) {
            StandInServer.send(exchange, 404, "no such page: " + path);
            return;
        }
        JsonObject rsp;
        if (module.equals("login")) {
            rsp = login(req);
            if (req.auth != null) {
                exchange.getResponseHeaders().add("Set-Cookie", COOKIE_PREFIX + "auth=" + req.auth + "; path=/");
                exchange.getResponseHeaders().add("Set-Cookie", COOKIE_PREFIX + "saltkey=" + req.saltkey + "; path=/");
            }
        } else if (req.post && req.uid == 0) {
            rsp = message(req, null, "to_login", "请先登录后才能继续浏览");
        } else if (req.post && !formHash(req.uid).equals(req.get("formhash"))) {
            rsp = message(req, null, "submit_invalid", "抱歉，您的请求来路不正确或表单验证串不符，无法提交");
        } else {
            rsp = module(module, req);
        }
        StandInServer.send(exchange, 200, rsp.toString());
    }

    private static synchronized void handleAvatar(HttpExchange exchange) throws IOException {
        Matcher matcher = AVATAR.matcher(exchange.getRequestURI().getPath());
        byte[] image = null;
        if (matcher.matches()) {
            image = AVATARS.get(Integer.parseInt(matcher.group(1) + matcher.group(2) + matcher.group(3) + matcher.group(4)));
        }
        sendImage(exchange, image);
    }

    private static void sendImage(HttpExchange exchange, byte[] image) throws IOException {
        if (image == null) {
            StandInServer.send(exchange, 404, "not found");
            return;
        }
        StandInServer.send(exchange, 200, "image/jpeg", image);
    }

    private static JsonObject module(String module, Req req) {
        switch (module) {
            case "forumindex": return forumIndex(req);
            case "attention": return req.post ? attention(req) : attentionList(req);
            case "forumdisplay": return forumDisplay(req);
            case "viewthread": return viewThread(req);
            case "getcomment": return getComment(req);
            case "uploadattach": return uploadAttach(req);
            case "deleteattach": return deleteAttach(req);
            case "newthread": return newThread(req);
            case "sendreply": return sendReply(req);
            case "sendcomment": return sendComment(req);
            case "editpost": return req.post ? editPost(req) : getPost(req);
            case "zan": return zan(req);
            case "favthread": return favThread(req);
            case "sign": return sign(req);
            case "subscribe": return req.post ? subscribe(req) : subscribeList(req);
            case "addfriend": return addFriend(req);
            case "profile": return profile(req);
            case "editprofile": return editProfile(req);
            case "notice": return notices(req);
            case "xpm": return "getDialogs".equals(req.get("action")) ? dialogs(req) : pmList(req);
            case "message": return sendPm(req);
            case "searchpost": return searchThreads(req);
            case "searchuser": return searchUsers(req);
            case "friend": return friends(req);
            case "myfavforum": return favorites(req);
            case "mythread": return "reply".equals(req.get("type")) ? myReplies(req) : myThreads(req);
            case "report": return report(req);
            case "bindappuser": return message(req, null, null, null);
            default: return message(req, null, "undefined_action", "未定义操作");
        }
    }

    // ---- data ----

    private static void load() throws IOException {
        if (data == null) {
            try (Reader reader = Files.newBufferedReader(Paths.get("stubs/standin/forum.json"), StandardCharsets.UTF_8)) {
                data = JsonParser.parseReader(reader).getAsJsonObject();
            }
            for (JsonElement attachment : table("attachments")) { // seeded pictures: their files lie beside forum.json
                ATTACHMENTS.put(attachment.getAsJsonObject().get("aid").getAsInt(), Files.readAllBytes(
                        Paths.get("stubs/standin", attachment.getAsJsonObject().get("file").getAsString())));
            }
        }
    }

    private static JsonArray table(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    private static List<JsonObject> find(String table, String key, int value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : table(table)) {
            if (row.getAsJsonObject().has(key) && row.getAsJsonObject().get(key).getAsInt() == value) {
                rows.add(row.getAsJsonObject());
            }
        }
        return rows;
    }

    private static JsonObject first(String table, String key, int value) {
        List<JsonObject> rows = find(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static int nextId(String table, String key) {
        int max = 0;
        for (JsonElement row : table(table)) {
            max = Math.max(max, row.getAsJsonObject().get(key).getAsInt());
        }
        return max + 1;
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static String day(long seconds) {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(seconds * 1000));
    }

    private static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000));
    }

    private static String username(int uid) {
        JsonObject user = first("users", "uid", uid);
        return user == null ? "" : user.get("username").getAsString();
    }

    private static JsonObject userNamed(String name) {
        for (JsonElement user : table("users")) {
            if (user.getAsJsonObject().get("username").getAsString().equals(name)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static String avatarUrl(int uid) {
        String number = String.format(Locale.US, "%09d", uid);
        return "http://" + AVATAR_HOST + "/" + number.substring(0, 3) + "/" + number.substring(3, 5) + "/"
                + number.substring(5, 7) + "/" + number.substring(7) + "_avatar_middle.jpg";
    }

    private static JsonArray attention(int uid) {
        JsonObject attention = data.getAsJsonObject("attention");
        if (!attention.has(String.valueOf(uid))) {
            attention.add(String.valueOf(uid), new JsonArray());
        }
        return attention.getAsJsonArray(String.valueOf(uid));
    }

    private static boolean contains(JsonArray array, int value) {
        for (JsonElement element : array) {
            if (element.getAsInt() == value) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasPair(String table, int a, int b) {
        for (JsonElement pair : table(table)) {
            JsonArray p = pair.getAsJsonArray();
            if (p.get(0).getAsInt() == a && p.get(1).getAsInt() == b) {
                return true;
            }
        }
        return false;
    }

    private static void removePair(String table, int a, int b) {
        JsonArray pairs = table(table);
        for (int i = pairs.size() - 1; i >= 0; i--) {
            JsonArray p = pairs.get(i).getAsJsonArray();
            if (p.get(0).getAsInt() == a && p.get(1).getAsInt() == b) {
                pairs.remove(i);
            }
        }
    }

    private static JsonArray pair(int a, int b) {
        JsonArray pair = new JsonArray();
        pair.add(a);
        pair.add(b);
        return pair;
    }

    private static JsonArray page(List<JsonObject> rows, int page, int perPage) {
        page = Math.max(page, 1); // as Discuz: a page below 1 is the first
        JsonArray result = new JsonArray();
        for (int i = Math.max(0, (page - 1) * perPage); i < rows.size() && i < page * perPage; i++) {
            result.add(rows.get(i));
        }
        return result;
    }

    // ---- requests, sessions and the envelope ----

    private static Req parse(HttpExchange exchange) throws IOException {
        Req req = new Req();
        req.post = "POST".equals(exchange.getRequestMethod());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            req.params.putAll(StandInServer.params(exchange)); // the query
            parseMultipart(StandInServer.body(exchange), type.replaceFirst(".*boundary=([^;]+).*", "$1"), req);
        } else {
            req.params.putAll(StandInServer.params(exchange));
        }
        Map<String, String> cookie = StandInServer.cookies(exchange);
        String[] session = SESSIONS.get(cookie.get(COOKIE_PREFIX + "auth"));
        if (session != null && session[1].equals(cookie.get(COOKIE_PREFIX + "saltkey"))) {
            startSession(req, Integer.parseInt(session[0]), cookie.get(COOKIE_PREFIX + "auth"), session[1]);
        }
        return req;
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (headers.contains("filename=")) {
                req.files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                req.params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void startSession(Req req, int uid, String auth, String saltkey) {
        req.uid = uid;
        req.member = first("users", "uid", uid);
        req.auth = auth;
        req.saltkey = saltkey;
    }

    private static void newSession(Req req, int uid) {
        String auth = UUID.randomUUID().toString().replace("-", "");
        String saltkey = auth.substring(0, 8);
        SESSIONS.put(auth, new String[]{String.valueOf(uid), saltkey});
        startSession(req, uid, auth, saltkey);
    }

    static String formHash(int uid) {
        return UUID.nameUUIDFromBytes((SECRET + "|" + uid).getBytes(StandardCharsets.UTF_8)).toString().substring(0, 8);
    }

    /** The envelope: the member's Variables with the given ones, and a Message when messageval is set. */
    private static JsonObject message(Req req, JsonObject variables, String messageval, String messagestr) {
        JsonObject vars = variables == null ? new JsonObject() : variables;
        vars.addProperty("cookiepre", COOKIE_PREFIX);
        vars.addProperty("member_uid", req.uid);
        vars.addProperty("member_username", req.member == null ? "" : req.member.get("username").getAsString());
        vars.addProperty("groupid", req.member == null ? 7 : req.member.get("groupid").getAsInt());
        vars.addProperty("formhash", formHash(req.uid));
        vars.addProperty("ismoderator", req.member != null && req.member.get("groupid").getAsInt() == 1 ? "1" : "0");
        vars.addProperty("readaccess", req.member == null ? 1 : 10);
        int newpm = 0;
        int newnotice = 0;
        if (req.uid != 0) {
            for (JsonObject pm : find("messages", "to", req.uid)) {
                newpm += pm.get("read").getAsBoolean() ? 0 : 1;
            }
            for (JsonObject notice : find("notices", "uid", req.uid)) {
                newnotice += notice.get("new").getAsInt();
            }
        }
        vars.addProperty("newpm", newpm);
        vars.addProperty("newnotice", newnotice);
        JsonObject rsp = new JsonObject();
        rsp.addProperty("Version", "4");
        rsp.addProperty("Charset", "UTF-8");
        rsp.add("Variables", vars);
        if (messageval != null) {
            JsonObject message = new JsonObject();
            message.addProperty("messageval", messageval);
            message.addProperty("messagestr", messagestr);
            rsp.add("Message", message);
        }
        return rsp;
    }

    private static JsonObject ok(Req req, JsonObject variables) {
        return message(req, variables, null, null);
    }

    // ---- login ----

    private static JsonObject login(Req req) {
        String action = req.get("action");
        if (!action.equals("verifycode") && !action.equals("activeuser")) {
            return ok(req, null);
        }
        int yyuid = req.getInt("yyuid", 0);
        if (yyuid <= 0 || !UdbLoginServer.issuedAppToken(yyuid, req.get("appToken"))) {
            return message(req, null, "login_invalid", "登录凭证无效，请重新登录");
        }
        JsonObject user = first("users", "yyuid", yyuid);
        if (action.equals("activeuser")) {
            String name = req.get("usernamenew").trim();
            if (user != null) {
                return message(req, null, "user_activated", "该账号已激活");
            } else if (name.length() < 2 || name.length() > 15) {
                return message(req, null, "profile_username_tooshort", "用户名长度应为2到15个字符");
            } else if (userNamed(name) != null) {
                return message(req, null, "profile_username_duplicate", "该用户名已被注册");
            }
            user = new JsonObject();
            user.addProperty("uid", nextId("users", "uid"));
            user.addProperty("username", name);
            user.addProperty("yyuid", yyuid);
            user.addProperty("gender", req.getInt("gendernew", 0));
            user.addProperty("nickname", "");
            user.addProperty("groupid", 10);
            for (String credit : new String[]{"extcredits1", "extcredits2", "extcredits4", "extcredits8"}) {
                user.addProperty(credit, 0);
            }
            user.addProperty("age", "");
            table("users").add(user);
        } else if (user == null) {
            return message(req, null, "user_need_activate", "首次登录请先激活论坛账号");
        }
        newSession(req, user.get("uid").getAsInt());
        JsonObject vars = new JsonObject();
        vars.addProperty("auth", req.auth);
        vars.addProperty("saltkey", req.saltkey);
        return action.equals("activeuser")
                ? message(req, vars, "active_user_succeed", "激活成功")
                : message(req, vars, "verify_token_succeed", "登录成功");
    }

    // ---- forums ----

    private static JsonObject forumIndex(Req req) {
        JsonArray forums = new JsonArray();
        for (JsonElement f : table("forums")) {
            JsonObject forum = f.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("fid", forum.get("fid").getAsInt());
            item.addProperty("fup", forum.get("fup").getAsInt());
            item.addProperty("name", forum.get("name").getAsString());
            item.addProperty("type", forum.get("type").getAsString());
            item.addProperty("icon", "");
            forums.add(item);
        }
        JsonObject vars = new JsonObject();
        vars.add("forums", forums);
        return ok(req, vars);
    }

    private static JsonObject plevelSetting() {
        JsonObject levels = new JsonObject();
        for (int level = 1; level <= 5; level++) {
            levels.addProperty(String.valueOf(level), level * 100);
        }
        return levels;
    }

    private static JsonObject attentionList(Req req) {
        JsonObject vars = new JsonObject();
        if ("randforums".equals(req.get("type"))) {
            JsonArray list = new JsonArray();
            for (JsonElement f : table("forums")) {
                JsonObject forum = f.getAsJsonObject();
                if ("forum".equals(forum.get("type").getAsString()) && !contains(attention(req.uid), forum.get("fid").getAsInt())) {
                    JsonObject item = new JsonObject();
                    item.addProperty("fid", forum.get("fid").getAsInt());
                    item.addProperty("name", forum.get("name").getAsString());
                    item.addProperty("icon", "");
                    list.add(item);
                }
            }
            vars.add("list", list);
            return ok(req, vars);
        }
        int uid = req.getInt("uid", req.uid);
        if (uid == 0) {
            return message(req, null, "to_login", "请先登录后才能继续浏览");
        }
        JsonArray list = new JsonArray();
        for (JsonElement fid : attention(uid)) {
            JsonObject forum = first("forums", "fid", fid.getAsInt());
            JsonObject item = new JsonObject();
            item.addProperty("fid", fid.getAsInt());
            item.addProperty("forum_name", forum.get("name").getAsString());
            item.addProperty("hid_pname_text", 0);
            List<JsonObject> signs = signs(uid, fid.getAsInt());
            item.addProperty("pvalue", signs.size() * SIGN_PVALUE);
            item.addProperty("pname", "见习");
            item.addProperty("plevel", 1);
            item.addProperty("sign_status", signedToday(signs) ? 1 : 0);
            item.addProperty("icon", "");
            list.add(item);
        }
        vars.add("forumlist", list);
        vars.add("plevel_setting", plevelSetting());
        return ok(req, vars);
    }

    private static JsonObject attention(Req req) {
        JsonArray mine = attention(req.uid);
        JsonObject changed = new JsonObject();
        int id = 0;
        for (String fid : req.get("fids").split(",")) {
            try {
                id = Integer.parseInt(fid.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (first("forums", "fid", id) == null) {
                return message(req, null, "forum_nonexistence", "版块不存在");
            }
            if ("cancel".equals(req.get("type"))) {
                for (int i = mine.size() - 1; i >= 0; i--) {
                    if (mine.get(i).getAsInt() == id) {
                        mine.remove(i);
                    }
                }
            } else if (!contains(mine, id)) {
                mine.add(id);
            }
            changed.addProperty(String.valueOf(id), true);
        }
        if ("cancel".equals(req.get("type"))) {
            return message(req, null, "cancel_attention_succeed", "取消关注成功");
        }
        JsonObject vars = new JsonObject();
        vars.add("list", changed);
        vars.add("prestige", prestige(req, id));
        return message(req, vars, "attention_succeed", "关注成功");
    }

    private static JsonObject prestige(Req req, int fid) {
        List<JsonObject> signs = signs(req.uid, fid);
        JsonObject prestige = new JsonObject();
        prestige.addProperty("pname", "见习");
        prestige.addProperty("hid_pname_text", "头衔");
        prestige.addProperty("plevel", 1);
        prestige.addProperty("pvalue", signs.size() * SIGN_PVALUE);
        prestige.addProperty("open_pname", true);
        prestige.addProperty("open_sign", true);
        prestige.addProperty("sign_status", signedToday(signs));
        prestige.addProperty("attention_status", fid != 0 && contains(attention(req.uid), fid));
        prestige.add("plevel_setting", plevelSetting());
        return prestige;
    }

    private static JsonObject forumDisplay(Req req) {
        int fid = req.getInt("fid", 0);
        JsonObject forum = first("forums", "fid", fid);
        if (forum == null || "group".equals(forum.get("type").getAsString())) {
            return message(req, null, "forum_nonexistence", "版块不存在");
        }
        JsonObject vars = new JsonObject();
        String type = req.get("type");
        if (type.equals("news") || type.equals("videos")) {
            vars.add("list", new JsonArray());
            return ok(req, vars);
        }
        List<JsonObject> threads = find("threads", "fid", fid);
        List<JsonObject> listed = new ArrayList<>();
        int typeid = req.getInt("typeid", 0);
        for (JsonObject thread : threads) {
            if ((typeid == 0 || thread.get("typeid").getAsInt() == typeid)
                    && (!"1".equals(req.get("digest")) || thread.get("digest").getAsInt() > 0)) {
                listed.add(thread);
            }
        }
        // sticky threads first, then the newest (or, ordered by dateline, the newest by date)
        listed.sort((a, b) -> a.get("displayorder").getAsInt() != b.get("displayorder").getAsInt()
                ? b.get("displayorder").getAsInt() - a.get("displayorder").getAsInt()
                : lastPost(b) - lastPost(a));
        JsonArray threadList = new JsonArray();
        for (JsonElement thread : page(listed, req.getInt("page", 1), PER_PAGE)) {
            threadList.add(threadItem(thread.getAsJsonObject()));
        }
        int posts = 0;
        int todayPosts = 0;
        String today = day(now());
        for (JsonObject thread : threads) {
            for (JsonObject post : find("posts", "tid", thread.get("tid").getAsInt())) {
                posts++;
                todayPosts += day(post.get("dateline").getAsLong()).equals(today) ? 1 : 0;
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("fid", fid);
        info.addProperty("fup", forum.get("fup").getAsInt());
        info.addProperty("name", forum.get("name").getAsString());
        info.addProperty("gamename", forum.get("name").getAsString());
        info.addProperty("threads", String.valueOf(threads.size()));
        info.addProperty("posts", String.valueOf(posts));
        info.addProperty("todayposts", String.valueOf(todayPosts));
        int followers = 0;
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("attention").entrySet()) {
            followers += contains(entry.getValue().getAsJsonArray(), fid) ? 1 : 0;
        }
        info.addProperty("attentioncount", followers);
        info.addProperty("subforumonly", false);
        vars.add("forum", info);
        vars.add("threadtypes", threadTypes(forum));
        JsonObject topHot = new JsonObject();
        topHot.add("data", new JsonArray());
        topHot.addProperty("open", 0);
        vars.add("forumtophotthread", topHot);
        vars.add("forum_threadlist", threadList);
        vars.add("sublist", new JsonArray());
        vars.add("prestige", prestige(req, fid));
        return ok(req, vars);
    }

    private static JsonObject threadTypes(JsonObject forum) {
        JsonObject types = new JsonObject();
        types.addProperty("listable", true);
        types.add("types", forum.has("threadtypes") ? forum.get("threadtypes") : new JsonObject());
        types.addProperty("required", forum.has("required") && forum.get("required").getAsBoolean());
        return types;
    }

    private static int lastPost(JsonObject thread) {
        int last = thread.get("dateline").getAsInt();
        for (JsonObject post : find("posts", "tid", thread.get("tid").getAsInt())) {
            last = Math.max(last, post.get("dateline").getAsInt());
        }
        return last;
    }

    private static JsonObject firstPost(int tid) {
        for (JsonObject post : find("posts", "tid", tid)) {
            if (post.get("first").getAsInt() == 1) {
                return post;
            }
        }
        return null;
    }

    private static JsonArray imageList(JsonObject post) {
        JsonArray images = new JsonArray();
        for (JsonObject attachment : find("attachments", "pid", post.get("pid").getAsInt())) {
            images.add("http://" + HOST + "/" + ATTACH_DIR + attachment.get("aid").getAsInt() + ".jpg");
        }
        return images;
    }

    private static JsonObject threadItem(JsonObject thread) {
        int tid = thread.get("tid").getAsInt();
        JsonObject item = new JsonObject();
        item.addProperty("tid", tid);
        item.addProperty("fid", thread.get("fid").getAsInt());
        item.addProperty("subject", thread.get("subject").getAsString());
        item.addProperty("authorid", thread.get("authorid").getAsInt());
        item.addProperty("author", username(thread.get("authorid").getAsInt()));
        item.addProperty("dbdateline", thread.get("dateline").getAsLong());
        item.addProperty("dateline", date(thread.get("dateline").getAsLong()));
        item.addProperty("lastpost", date(lastPost(thread)));
        item.addProperty("views", thread.get("views").getAsInt());
        item.addProperty("replies", find("posts", "tid", tid).size() - 1);
        item.addProperty("digest", thread.get("digest").getAsInt());
        item.addProperty("displayorder", thread.get("displayorder").getAsInt());
        item.addProperty("threadicon", thread.get("displayorder").getAsInt() > 0 ? 1 : thread.get("digest").getAsInt() > 0 ? 8 : 0);
        item.addProperty("recommend_add", recommends(tid, 0));
        JsonObject first = firstPost(tid);
        JsonArray images = first == null ? new JsonArray() : imageList(first);
        item.addProperty("attachment", images.size() > 0 ? 2 : 0);
        item.add("imagelist", images);
        item.addProperty("imagecount", images.size());
        String summary = first == null ? "" : first.get("message").getAsString().replaceAll("\\[[^\\]]*\\]", "");
        item.addProperty("summary", summary.length() > 60 ? summary.substring(0, 60) : summary);
        return item;
    }

    private static int recommends(int tid, int pid) {
        int count = 0;
        for (JsonElement like : table("likes")) {
            JsonObject l = like.getAsJsonObject();
            count += l.get("tid").getAsInt() == tid && l.get("pid").getAsInt() == pid ? 1 : 0;
        }
        return count;
    }

    private static boolean liked(int uid, int tid, int pid) {
        for (JsonElement like : table("likes")) {
            JsonObject l = like.getAsJsonObject();
            if (l.get("uid").getAsInt() == uid && l.get("tid").getAsInt() == tid && l.get("pid").getAsInt() == pid) {
                return true;
            }
        }
        return false;
    }

    // ---- threads and posts ----

    private static JsonObject viewThread(Req req) {
        int tid = req.getInt("tid", 0);
        JsonObject thread = first("threads", "tid", tid);
        if (thread == null) {
            return message(req, null, "thread_nonexistence", "抱歉，指定的主题不存在或已被删除或正在被审核");
        }
        thread.addProperty("views", thread.get("views").getAsInt() + 1);
        List<JsonObject> posts = find("posts", "tid", tid);
        int authorid = req.getInt("authorid", 0);
        List<JsonObject> listed = new ArrayList<>();
        for (int i = 0; i < posts.size(); i++) {
            JsonObject post = posts.get(i).deepCopy();
            post.addProperty("number", (i + 1) + "楼");
            if (authorid == 0 || post.get("authorid").getAsInt() == authorid) {
                listed.add(post);
            }
        }
        if ("1".equals(req.get("ordertype")) && !listed.isEmpty()) {
            JsonObject head = listed.remove(0);
            Collections.reverse(listed);
            listed.add(0, head);
        }
        int page = req.getInt("page", 1);
        int quotePid = req.getInt("quoteReplyNoticePid", 0);
        JsonObject vars = new JsonObject();
        if (quotePid != 0) {
            for (int i = 0; i < listed.size(); i++) {
                if (listed.get(i).get("pid").getAsInt() == quotePid) {
                    page = i / PER_PAGE + 1;
                }
            }
            vars.addProperty("jump_quote_reply_current_page", page);
        }
        JsonArray postList = new JsonArray();
        for (JsonElement p : page(listed, page, PER_PAGE)) {
            postList.add(postItem(req, p.getAsJsonObject()));
        }
        JsonObject forum = first("forums", "fid", thread.get("fid").getAsInt());
        JsonObject info = new JsonObject();
        info.addProperty("tid", String.valueOf(tid));
        info.addProperty("typeid", String.valueOf(thread.get("typeid").getAsInt()));
        info.addProperty("subject", thread.get("subject").getAsString());
        info.addProperty("authorid", thread.get("authorid").getAsInt());
        info.addProperty("author", username(thread.get("authorid").getAsInt()));
        info.addProperty("dateline", date(thread.get("dateline").getAsLong()));
        info.addProperty("views", thread.get("views").getAsInt());
        info.addProperty("replies", posts.size() - 1);
        info.addProperty("recommend_add", recommends(tid, 0));
        info.addProperty("is_recommend", liked(req.uid, tid, 0) ? 1 : 0);
        info.addProperty("favour_status", favorite(req.uid, tid) == null ? 0 : 1);
        info.addProperty("forum_fid", forum.get("fid").getAsInt());
        info.addProperty("forum_name", forum.get("name").getAsString());
        vars.addProperty("fid", forum.get("fid").getAsInt());
        vars.add("thread", info);
        vars.add("postlist", postList);
        vars.addProperty("ppp", PER_PAGE);
        vars.addProperty("totalpage", Math.max(1, (listed.size() + PER_PAGE - 1) / PER_PAGE));
        return ok(req, vars);
    }

    private static JsonObject postItem(Req req, JsonObject post) {
        int pid = post.get("pid").getAsInt();
        int authorid = post.get("authorid").getAsInt();
        post.addProperty("author", username(authorid));
        post.addProperty("username", username(authorid));
        post.addProperty("dbdateline", post.get("dateline").getAsLong());
        post.addProperty("dateline", date(post.get("dateline").getAsLong()));
        post.addProperty("support", recommends(post.get("tid").getAsInt(), pid));
        post.addProperty("is_recommend", liked(req.uid, post.get("tid").getAsInt(), pid) ? 1 : 0);
        JsonArray attachments = new JsonArray();
        JsonArray images = new JsonArray();
        for (JsonObject attachment : find("attachments", "pid", pid)) {
            attachments.add(attachmentItem(attachment));
            images.add(attachment.get("aid").getAsInt());
        }
        post.add("attachments", attachments);
        post.add("imagelist", images);
        List<JsonObject> comments = find("comments", "pid", pid);
        JsonObject summary = new JsonObject();
        summary.addProperty("count", comments.size());
        JsonArray list = new JsonArray();
        for (JsonElement c : page(comments, 1, 3)) {
            list.add(commentItem(c.getAsJsonObject()));
        }
        summary.add("list", list);
        post.add("comments", summary);
        return post;
    }

    private static JsonObject attachmentItem(JsonObject attachment) {
        JsonObject item = new JsonObject();
        int aid = attachment.get("aid").getAsInt();
        item.addProperty("aid", String.valueOf(aid));
        item.addProperty("url", ATTACH_DIR);
        item.addProperty("attachment", aid + ".jpg");
        item.addProperty("filename", aid + ".jpg");
        item.addProperty("filesize", String.valueOf(ATTACHMENTS.get(aid).length));
        item.addProperty("width", 0);
        item.addProperty("height", 0);
        return item;
    }

    private static JsonObject commentItem(JsonObject comment) {
        JsonObject item = new JsonObject();
        item.addProperty("id", comment.get("id").getAsInt());
        item.addProperty("authorid", comment.get("authorid").getAsInt());
        item.addProperty("author", username(comment.get("authorid").getAsInt()));
        item.addProperty("comment", comment.get("comment").getAsString());
        item.addProperty("replied_uid", comment.get("replied_uid").getAsInt());
        item.addProperty("replied_username", username(comment.get("replied_uid").getAsInt()));
        return item;
    }

    private static JsonObject getComment(Req req) {
        JsonArray list = new JsonArray();
        for (JsonElement c : page(find("comments", "pid", req.getInt("pid", 0)), req.getInt("page", 1), PER_PAGE)) {
            list.add(commentItem(c.getAsJsonObject()));
        }
        JsonObject vars = new JsonObject();
        vars.add("list", list);
        vars.addProperty("perpage", PER_PAGE);
        return ok(req, vars);
    }

    private static JsonObject uploadAttach(Req req) {
        byte[] file = req.files.get("Filedata");
        JsonObject vars = new JsonObject();
        if (file == null || file.length == 0) {
            vars.addProperty("uploadstatus", -1);
            return ok(req, vars);
        }
        int aid = ATTACHMENTS.size() + 1;
        ATTACHMENTS.put(aid, file);
        JsonObject attachment = new JsonObject();
        attachment.addProperty("aid", aid);
        attachment.addProperty("uid", req.uid);
        attachment.addProperty("pid", 0);
        table("attachments").add(attachment);
        vars.addProperty("uploadstatus", aid);
        return ok(req, vars);
    }

    /** Binds the member's uploaded, unused attachments of the list to the post. */
    private static void bindAttachments(Req req, int pid) {
        for (String aid : req.get("attachlist").split(",")) {
            try {
                JsonObject attachment = first("attachments", "aid", Integer.parseInt(aid.trim()));
                if (attachment != null && attachment.get("uid").getAsInt() == req.uid && attachment.get("pid").getAsInt() == 0) {
                    attachment.addProperty("pid", pid);
                }
            } catch (NumberFormatException ignored) {
            }
        }
    }

    private static JsonObject ownPost(Req req) {
        JsonObject post = first("posts", "pid", req.getInt("pid", 0));
        return post != null && post.get("tid").getAsInt() == req.getInt("tid", 0)
                && post.get("authorid").getAsInt() == req.uid ? post : null;
    }

    private static JsonObject deleteAttach(Req req) {
        JsonObject post = ownPost(req);
        if (post == null) {
            return message(req, null, "post_nonexistence", "帖子不存在或没有权限");
        }
        JsonArray attachments = table("attachments");
        for (String aid : req.get("aids").split(",")) {
            for (int i = attachments.size() - 1; i >= 0; i--) {
                JsonObject a = attachments.get(i).getAsJsonObject();
                if (String.valueOf(a.get("aid").getAsInt()).equals(aid.trim()) && a.get("pid").getAsInt() == post.get("pid").getAsInt()) {
                    attachments.remove(i);
                }
            }
        }
        return message(req, null, "deleteattach_succeed", "附件删除成功");
    }

    private static JsonObject addPost(Req req, int tid, boolean first) {
        JsonObject post = new JsonObject();
        int pid = nextId("posts", "pid");
        post.addProperty("pid", pid);
        post.addProperty("tid", tid);
        post.addProperty("authorid", req.uid);
        post.addProperty("first", first ? 1 : 0);
        post.addProperty("dateline", now());
        post.addProperty("message", req.get("message"));
        table("posts").add(post);
        bindAttachments(req, pid);
        return post;
    }

    private static JsonObject newThread(Req req) {
        JsonObject forum = first("forums", "fid", req.getInt("fid", 0));
        if (forum == null || "group".equals(forum.get("type").getAsString())) {
            return message(req, null, "forum_nonexistence", "版块不存在");
        }
        int typeid = req.getInt("typeid", 0);
        JsonObject types = forum.has("threadtypes") ? forum.getAsJsonObject("threadtypes") : new JsonObject();
        if (forum.has("required") && forum.get("required").getAsBoolean() && !types.has(String.valueOf(typeid))) {
            return message(req, null, "post_type_isnull", "抱歉，您尚未选择主题分类");
        }
        if (req.get("subject").trim().isEmpty() || req.get("message").trim().isEmpty()) {
            return message(req, null, "post_sm_isnull", "抱歉，您尚未输入标题或内容");
        }
        JsonObject thread = new JsonObject();
        int tid = nextId("threads", "tid");
        thread.addProperty("tid", tid);
        thread.addProperty("fid", forum.get("fid").getAsInt());
        thread.addProperty("typeid", typeid);
        thread.addProperty("authorid", req.uid);
        thread.addProperty("subject", req.get("subject"));
        thread.addProperty("dateline", now());
        thread.addProperty("views", 0);
        thread.addProperty("digest", 0);
        thread.addProperty("displayorder", 0);
        table("threads").add(thread);
        JsonObject post = addPost(req, tid, true);
        JsonObject vars = new JsonObject();
        vars.addProperty("tid", tid);
        vars.addProperty("pid", post.get("pid").getAsInt());
        return message(req, vars, "post_newthread_succeed", "发帖成功");
    }

    private static JsonObject sendReply(Req req) {
        JsonObject thread = first("threads", "tid", req.getInt("tid", 0));
        if (thread == null) {
            return message(req, null, "thread_nonexistence", "抱歉，指定的主题不存在或已被删除或正在被审核");
        }
        if (req.get("message").trim().isEmpty()) {
            return message(req, null, "post_sm_isnull", "抱歉，您尚未输入内容");
        }
        JsonObject post = addPost(req, thread.get("tid").getAsInt(), false);
        JsonObject vars = new JsonObject();
        vars.addProperty("tid", thread.get("tid").getAsInt());
        vars.addProperty("pid", post.get("pid").getAsInt());
        return message(req, vars, "post_reply_succeed", "回复发布成功");
    }

    private static JsonObject sendComment(Req req) {
        JsonObject post = first("posts", "pid", req.getInt("pid", 0));
        if (post == null || post.get("tid").getAsInt() != req.getInt("tid", 0)) {
            return message(req, null, "post_nonexistence", "帖子不存在");
        }
        if (req.get("message").trim().isEmpty()) {
            return message(req, null, "comment_message_isnull", "请输入点评内容");
        }
        int replied = 0;
        JsonObject repliedComment = first("comments", "id", req.getInt("reply_commentid", 0));
        if (repliedComment != null) {
            replied = repliedComment.get("authorid").getAsInt();
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", nextId("comments", "id"));
        comment.addProperty("tid", post.get("tid").getAsInt());
        comment.addProperty("pid", post.get("pid").getAsInt());
        comment.addProperty("authorid", req.uid);
        comment.addProperty("comment", req.get("message"));
        comment.addProperty("dateline", now());
        comment.addProperty("replied_uid", replied);
        table("comments").add(comment);
        return message(req, null, "comment_add_succeed", "点评成功");
    }

    private static JsonObject getPost(Req req) {
        JsonObject post = ownPost(req);
        if (post == null) {
            return message(req, null, "post_edit_nopermission", "您无权编辑该帖子");
        }
        JsonObject thread = first("threads", "tid", post.get("tid").getAsInt());
        JsonObject vars = new JsonObject();
        vars.add("threadtypes", threadTypes(first("forums", "fid", thread.get("fid").getAsInt())));
        vars.addProperty("message", post.get("message").getAsString());
        vars.addProperty("subject", post.get("first").getAsInt() == 1 ? thread.get("subject").getAsString() : "");
        vars.addProperty("typeid", thread.get("typeid").getAsInt());
        vars.addProperty("first", post.get("first").getAsInt());
        JsonArray images = new JsonArray();
        for (JsonObject attachment : find("attachments", "pid", post.get("pid").getAsInt())) {
            images.add(attachmentItem(attachment));
        }
        vars.add("imagelist", images);
        return ok(req, vars);
    }

    private static JsonObject editPost(Req req) {
        JsonObject post = ownPost(req);
        if (post == null) {
            return message(req, null, "post_edit_nopermission", "您无权编辑该帖子");
        }
        post.addProperty("message", req.get("message"));
        if (post.get("first").getAsInt() == 1) {
            JsonObject thread = first("threads", "tid", post.get("tid").getAsInt());
            if (!req.get("subject").trim().isEmpty()) {
                thread.addProperty("subject", req.get("subject"));
            }
            thread.addProperty("typeid", req.getInt("typeid", thread.get("typeid").getAsInt()));
        }
        bindAttachments(req, post.get("pid").getAsInt());
        return message(req, null, "post_edit_succeed", "帖子编辑成功");
    }

    private static JsonObject zan(Req req) {
        int tid = req.getInt("tid", 0);
        int pid = "recommend_post".equals(req.get("action")) ? req.getInt("pid", 0) : 0;
        JsonObject thread = first("threads", "tid", tid);
        JsonObject target = pid == 0 ? thread : first("posts", "pid", pid);
        if (thread == null || target == null) {
            return message(req, null, "thread_nonexistence", "抱歉，指定的主题不存在或已被删除或正在被审核");
        }
        if (target.get("authorid").getAsInt() == req.uid) {
            return message(req, null, "recommend_self_disallow", "您不能评价自己的帖子");
        }
        if (liked(req.uid, tid, pid)) {
            return pid == 0 ? message(req, null, "recommend_duplicate", "您已评价过本主题")
                    : message(req, null, "recommend_post_duplicate", "您已评价过该回复");
        }
        JsonObject like = new JsonObject();
        like.addProperty("uid", req.uid);
        like.addProperty("tid", tid);
        like.addProperty("pid", pid);
        table("likes").add(like);
        return message(req, null, "recommend_succed", "感谢您的参与");
    }

    private static JsonObject favorite(int uid, int tid) {
        for (JsonObject favorite : find("favorites", "uid", uid)) {
            if (favorite.get("tid").getAsInt() == tid) {
                return favorite;
            }
        }
        return null;
    }

    private static JsonObject favThread(Req req) {
        if ("delete".equals(req.get("op"))) {
            JsonObject favorite = favorite(req.uid, req.getInt("tid", 0));
            if (favorite == null) {
                return message(req, null, "favorite_does_not_exist", "收藏不存在");
            }
            table("favorites").remove(favorite);
            return message(req, null, "favorite_delete_succeed", "取消收藏成功");
        }
        int tid = req.getInt("id", 0);
        if (first("threads", "tid", tid) == null) {
            return message(req, null, "thread_nonexistence", "抱歉，指定的主题不存在或已被删除或正在被审核");
        }
        if (favorite(req.uid, tid) != null) {
            return message(req, null, "favorite_repeat", "您已收藏过该主题");
        }
        JsonObject favorite = new JsonObject();
        favorite.addProperty("favid", nextId("favorites", "favid"));
        favorite.addProperty("uid", req.uid);
        favorite.addProperty("tid", tid);
        favorite.addProperty("dateline", now());
        table("favorites").add(favorite);
        return message(req, null, "favorite_do_success", "收藏成功");
    }

    private static JsonObject sign(Req req) {
        int fid = req.getInt("fid", 0);
        if (!contains(attention(req.uid), fid)) {
            return message(req, null, "sign_need_attention", "请先关注该版块");
        }
        String day = day(now());
        List<JsonObject> signs = signs(req.uid, fid);
        if (signedToday(signs)) {
            return message(req, null, "sign_repeat", "今天已经签到过了");
        }
        int days = signs.size();
        JsonObject sign = new JsonObject();
        sign.addProperty("uid", req.uid);
        sign.addProperty("fid", fid);
        sign.addProperty("day", day);
        table("signs").add(sign);
        JsonObject signData = new JsonObject();
        signData.addProperty("gameid", fid);
        signData.addProperty("add_all_money", 1);
        signData.addProperty("add_all_pvalue", SIGN_PVALUE);
        signData.addProperty("latest_sign_time", now());
        signData.addProperty("sign_days_sum", days + 1);
        signData.addProperty("sign_conti_days", 1);
        signData.addProperty("sign_rank", find("signs", "fid", fid).size());
        JsonObject vars = new JsonObject();
        vars.add("signdata", signData);
        return message(req, vars, "sign_succeed", "签到成功");
    }

    /** The user's sign-ins to the forum, one a day. */
    private static List<JsonObject> signs(int uid, int fid) {
        List<JsonObject> signs = new ArrayList<>();
        for (JsonObject sign : find("signs", "uid", uid)) {
            if (sign.get("fid").getAsInt() == fid) {
                signs.add(sign);
            }
        }
        return signs;
    }

    private static boolean signedToday(List<JsonObject> signs) {
        return !signs.isEmpty() && signs.get(signs.size() - 1).get("day").getAsString().equals(day(now()));
    }

    // ---- users ----

    private static JsonObject userItem(int uid) {
        JsonObject user = first("users", "uid", uid);
        JsonObject item = new JsonObject();
        item.addProperty("uid", uid);
        item.addProperty("username", user.get("username").getAsString());
        item.addProperty("nickname", user.get("nickname").getAsString());
        item.addProperty("avatar", avatarUrl(uid));
        return item;
    }

    private static JsonObject subscribeList(Req req) {
        int uid = req.getInt("uid", req.uid);
        if (uid == 0) {
            return message(req, null, "to_login", "请先登录后才能继续浏览");
        }
        boolean followers = "follower".equals(req.get("type"));
        List<JsonObject> users = new ArrayList<>();
        for (JsonElement pair : table("follows")) {
            JsonArray p = pair.getAsJsonArray();
            if (p.get(followers ? 1 : 0).getAsInt() == uid) {
                users.add(userItem(p.get(followers ? 0 : 1).getAsInt()));
            }
        }
        JsonObject vars = new JsonObject();
        vars.add("list", page(users, req.getInt("page", 1), PER_PAGE));
        return ok(req, vars);
    }

    private static JsonObject subscribe(Req req) {
        int touid = req.getInt("touid", 0);
        if (first("users", "uid", touid) == null || touid == req.uid) {
            return message(req, null, "subscribe_user_invalid", "不能关注该用户");
        }
        if ("del".equals(req.get("is_subscribe"))) {
            removePair("follows", req.uid, touid);
            return message(req, null, "subscribe_cancel_succeed", "已取消关注");
        }
        if (!hasPair("follows", req.uid, touid)) {
            table("follows").add(pair(req.uid, touid));
        }
        return message(req, null, "subscribe_succeed", "关注成功");
    }

    private static JsonObject addFriend(Req req) {
        int uid = req.getInt("uid", 0);
        if (first("users", "uid", uid) == null || uid == req.uid) {
            return message(req, null, "friend_self_error", "不能添加该用户为好友");
        }
        if (!hasPair("friends", req.uid, uid) && !hasPair("friends", uid, req.uid)) {
            table("friends").add(pair(req.uid, uid));
        }
        return message(req, null, "friends_add", "已添加为好友");
    }

    private static JsonObject profile(Req req) {
        int uid = req.getInt("uid", req.uid);
        if (uid == 0) {
            return message(req, null, "to_login", "请先登录后才能继续浏览");
        }
        JsonObject user = first("users", "uid", uid);
        if (user == null) {
            return message(req, null, "space_does_not_exist", "抱歉，您指定的用户空间不存在");
        }
        JsonObject space = user.deepCopy();
        space.remove("yyuid");
        space.addProperty("avatar", avatarUrl(uid));
        int following = 0;
        int followers = 0;
        for (JsonElement pair : table("follows")) {
            following += pair.getAsJsonArray().get(0).getAsInt() == uid ? 1 : 0;
            followers += pair.getAsJsonArray().get(1).getAsInt() == uid ? 1 : 0;
        }
        space.addProperty("following", following);
        space.addProperty("follower", followers);
        JsonArray forums = new JsonArray();
        for (JsonElement fid : attention(uid)) {
            forums.add(first("forums", "fid", fid.getAsInt()).get("name").getAsString());
        }
        space.add("attention_forums", forums);
        space.addProperty("attention_forums_num", forums.size());
        space.addProperty("is_subscribe", hasPair("follows", req.uid, uid) ? 1 : 0);
        List<JsonObject> threads = find("threads", "authorid", uid);
        space.addProperty("threads", threads.size());
        space.addProperty("posts", find("posts", "authorid", uid).size());
        space.addProperty("favour_thread_num", find("favorites", "uid", uid).size());
        JsonArray threadList = new JsonArray();
        for (JsonElement t : page(threads, 1, 3)) {
            JsonObject item = new JsonObject();
            item.addProperty("tid", t.getAsJsonObject().get("tid").getAsInt());
            item.addProperty("subject", t.getAsJsonObject().get("subject").getAsString());
            threadList.add(item);
        }
        space.add("threads_list", threadList);
        JsonObject vars = new JsonObject();
        vars.add("space", space);
        return ok(req, vars);
    }

    private static JsonObject editProfile(Req req) {
        byte[] avatar = req.files.get("Filedata");
        if (avatar != null && avatar.length > 0) {
            AVATARS.put(req.uid, avatar);
        }
        if (req.params.containsKey("nickname")) {
            req.member.addProperty("nickname", req.get("nickname"));
        }
        return avatar != null && !req.params.containsKey("nickname")
                ? message(req, null, "api_uploadavatar_success", "头像上传成功")
                : message(req, null, "profile_edit_succeed", "个人资料保存成功");
    }

    private static JsonObject friends(Req req) {
        int uid = req.getInt("uid", 0) > 0 ? req.getInt("uid", 0) : req.uid; // uid 0: the member's own
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement pair : table("friends")) {
            JsonArray p = pair.getAsJsonArray();
            int friend = p.get(0).getAsInt() == uid ? p.get(1).getAsInt() : p.get(1).getAsInt() == uid ? p.get(0).getAsInt() : 0;
            if (friend != 0) {
                JsonObject item = new JsonObject();
                item.addProperty("uid", friend);
                item.addProperty("username", username(friend));
                list.add(item);
            }
        }
        JsonObject vars = new JsonObject();
        vars.add("list", page(list, req.getInt("page", 1), PER_PAGE));
        vars.addProperty("count", list.size());
        return ok(req, vars);
    }

    private static JsonObject favorites(Req req) {
        int uid = req.getInt("uid", req.uid);
        if (uid == 0) {
            return message(req, null, "to_login", "请先登录后才能继续浏览");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject favorite : find("favorites", "uid", uid)) {
            JsonObject thread = first("threads", "tid", favorite.get("tid").getAsInt());
            JsonObject item = new JsonObject();
            item.addProperty("favid", favorite.get("favid").getAsInt());
            item.addProperty("id", thread.get("tid").getAsInt());
            item.addProperty("idtype", "tid");
            item.addProperty("tid", thread.get("tid").getAsInt());
            item.addProperty("fid", thread.get("fid").getAsInt());
            item.addProperty("forumname", first("forums", "fid", thread.get("fid").getAsInt()).get("name").getAsString());
            item.addProperty("title", thread.get("subject").getAsString());
            item.addProperty("description", "");
            item.addProperty("authorid", thread.get("authorid").getAsInt());
            item.addProperty("author", username(thread.get("authorid").getAsInt()));
            item.addProperty("uid", uid);
            item.addProperty("dateline", favorite.get("dateline").getAsLong());
            list.add(item);
        }
        JsonObject vars = new JsonObject();
        vars.add("list", page(list, req.getInt("page", 1), PER_PAGE));
        vars.addProperty("count", list.size());
        vars.addProperty("perpage", PER_PAGE);
        return ok(req, vars);
    }

    private static JsonObject myThreads(Req req) {
        int uid = req.getInt("uid", req.uid);
        if (uid == 0) {
            return message(req, null, "to_login", "请先登录后才能继续浏览");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject thread : find("threads", "authorid", uid)) {
            JsonObject item = threadItem(thread);
            item.addProperty("forumname", first("forums", "fid", thread.get("fid").getAsInt()).get("name").getAsString());
            list.add(0, item);
        }
        JsonObject vars = new JsonObject();
        vars.add("data", page(list, req.getInt("page", 1), PER_PAGE));
        vars.addProperty("perpage", PER_PAGE);
        return ok(req, vars);
    }

    private static JsonObject myReplies(Req req) {
        int uid = req.getInt("uid", req.uid);
        if (uid == 0) {
            return message(req, null, "to_login", "请先登录后才能继续浏览");
        }
        Map<Integer, JsonObject> byThread = new LinkedHashMap<>();
        for (JsonObject post : find("posts", "authorid", uid)) {
            if (post.get("first").getAsInt() == 1) {
                continue;
            }
            int tid = post.get("tid").getAsInt();
            if (!byThread.containsKey(tid)) {
                JsonObject item = threadItem(first("threads", "tid", tid));
                item.addProperty("forumname", first("forums", "fid", item.get("fid").getAsInt()).get("name").getAsString());
                item.add("messagelist", new JsonArray());
                byThread.put(tid, item);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("pid", post.get("pid").getAsInt());
            reply.addProperty("time", date(post.get("dateline").getAsLong()));
            reply.addProperty("message", post.get("message").getAsString());
            byThread.get(tid).getAsJsonArray("messagelist").add(reply);
        }
        JsonObject vars = new JsonObject();
        vars.add("data", page(new ArrayList<>(byThread.values()), req.getInt("page", 1), PER_PAGE));
        vars.addProperty("perpage", PER_PAGE);
        return ok(req, vars);
    }

    private static JsonObject searchThreads(Req req) {
        String text = req.get("srchtxt").trim();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement t : table("threads")) {
            JsonObject thread = t.getAsJsonObject();
            JsonObject first = firstPost(thread.get("tid").getAsInt());
            String message = first == null ? "" : first.get("message").getAsString();
            if (!text.isEmpty() && (thread.get("subject").getAsString().contains(text) || message.contains(text))) {
                JsonObject item = new JsonObject();
                item.addProperty("tid", thread.get("tid").getAsInt());
                item.addProperty("subject", thread.get("subject").getAsString());
                item.addProperty("fid", thread.get("fid").getAsInt());
                item.addProperty("forumname", first("forums", "fid", thread.get("fid").getAsInt()).get("name").getAsString());
                item.addProperty("replies", find("posts", "tid", thread.get("tid").getAsInt()).size() - 1);
                item.addProperty("authorid", thread.get("authorid").getAsInt());
                item.addProperty("author", username(thread.get("authorid").getAsInt()));
                item.addProperty("dateline", date(thread.get("dateline").getAsLong()));
                item.addProperty("message", message);
                list.add(item);
            }
        }
        JsonObject vars = new JsonObject();
        vars.add("searchresult", page(list, req.getInt("page", 1), 30));
        return ok(req, vars);
    }

    private static JsonObject searchUsers(Req req) {
        String text = req.get("username").trim();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement u : table("users")) {
            JsonObject user = u.getAsJsonObject();
            if (!text.isEmpty() && user.get("username").getAsString().contains(text)) {
                JsonObject item = new JsonObject();
                item.addProperty("uid", user.get("uid").getAsInt());
                item.addProperty("username", user.get("username").getAsString());
                item.addProperty("nickname", user.get("nickname").getAsString());
                item.addProperty("is_subscribe", hasPair("follows", req.uid, user.get("uid").getAsInt()) ? 1 : 0);
                list.add(item);
            }
        }
        JsonObject vars = new JsonObject();
        vars.add("searchresult", page(list, req.getInt("page", 1), PER_PAGE));
        return ok(req, vars);
    }

    // ---- notices and private messages ----

    private static JsonObject notices(Req req) {
        if (req.uid == 0) {
            return message(req, null, "to_login", "请先登录后才能继续浏览");
        }
        JsonArray list = new JsonArray();
        for (JsonObject notice : find("notices", "uid", req.uid)) {
            JsonObject item = notice.deepCopy();
            item.addProperty("friendly_time", date(notice.get("dateline").getAsLong()));
            item.addProperty("authorid", 0);
            item.addProperty("author", "");
            list.add(item);
            notice.addProperty("new", 0);
        }
        JsonObject vars = new JsonObject();
        vars.add("noticelist", list);
        return ok(req, vars);
    }

    private static JsonObject chatItem(JsonObject pm, int me) {
        int from = pm.get("from").getAsInt();
        int talker = from == me ? pm.get("to").getAsInt() : from;
        long time = pm.get("dateline").getAsLong();
        JsonObject item = new JsonObject();
        item.addProperty("msgid", pm.get("msgid").getAsInt());
        item.addProperty("talker_bbsuid", talker);
        item.addProperty("talker_bbsusername", username(talker));
        item.addProperty("spk_bbsuid", from);
        item.addProperty("spk_username", username(from));
        item.addProperty("spk_avatar", avatarUrl(from));
        item.addProperty("msg_status", from == me ? 9 : pm.get("read").getAsBoolean() ? 24 : 16);
        item.addProperty("content", pm.get("content").getAsString());
        item.addProperty("send_time", time);
        item.addProperty("s_date", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time * 1000)));
        item.addProperty("s_time", new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time * 1000)));
        return item;
    }

    private static List<JsonObject> conversation(int me, int talker) {
        List<JsonObject> pms = new ArrayList<>();
        for (JsonElement p : table("messages")) {
            JsonObject pm = p.getAsJsonObject();
            int from = pm.get("from").getAsInt();
            int to = pm.get("to").getAsInt();
            if (from == me && to == talker || from == talker && to == me) {
                pms.add(pm);
            }
        }
        return pms;
    }

    private static JsonObject pmList(Req req) {
        if (req.uid == 0) {
            return message(req, null, "to_login", "请先登录后才能继续浏览");
        }
        Map<Integer, JsonObject> last = new LinkedHashMap<>();
        for (JsonElement p : table("messages")) {
            JsonObject pm = p.getAsJsonObject();
            if (pm.get("from").getAsInt() == req.uid || pm.get("to").getAsInt() == req.uid) {
                JsonObject item = chatItem(pm, req.uid);
                last.remove(item.get("talker_bbsuid").getAsInt());
                last.put(item.get("talker_bbsuid").getAsInt(), item);
            }
        }
        List<JsonObject> list = new ArrayList<>(last.values());
        Collections.reverse(list);
        int start = req.getInt("start", 0);
        int count = req.getInt("pnum", 20);
        JsonObject vars = new JsonObject();
        vars.add("rs", page(list.subList(Math.min(start, list.size()), list.size()), 1, count));
        return ok(req, vars);
    }

    private static JsonObject dialogs(Req req) {
        if (req.uid == 0) {
            return message(req, null, "to_login", "请先登录后才能继续浏览");
        }
        int talker = req.getInt("talker_bbsuid", 0);
        int maxmsgid = req.getInt("maxmsgid", 0);
        List<JsonObject> pms = conversation(req.uid, talker);
        List<JsonObject> before = new ArrayList<>();
        int unread = 0;
        for (JsonObject pm : pms) {
            if (maxmsgid == 0 || pm.get("msgid").getAsInt() < maxmsgid) {
                before.add(chatItem(pm, req.uid));
            }
            if (pm.get("to").getAsInt() == req.uid && !pm.get("read").getAsBoolean()) {
                unread++;
                pm.addProperty("read", true);
            }
        }
        int count = req.getInt("pernum", 20);
        JsonArray list = new JsonArray();
        for (JsonObject item : before.subList(Math.max(0, before.size() - count), before.size())) {
            list.add(item);
        }
        JsonObject chat = new JsonObject();
        chat.addProperty("obj_bbsuid", talker);
        chat.addProperty("obj_username", username(talker));
        chat.addProperty("talker_bbsuid", talker);
        chat.addProperty("talker_bbsusername", username(talker));
        chat.add("dailogMsgList", list);
        chat.addProperty("dailogMsgNum", pms.size());
        chat.addProperty("unreadDailogMsgNum", unread);
        JsonObject vars = new JsonObject();
        vars.add("rs", chat);
        return ok(req, vars);
    }

    private static JsonObject sendPm(Req req) {
        JsonObject to = userNamed(req.get("msgto"));
        if (to == null || to.get("uid").getAsInt() == req.uid) {
            return message(req, null, "message_can_not_send_to_self", "收件人不存在或不能给自己发消息");
        }
        if (req.get("message").trim().isEmpty()) {
            return message(req, null, "message_can_not_send_empty", "消息内容不能为空");
        }
        JsonObject pm = new JsonObject();
        pm.addProperty("msgid", nextId("messages", "msgid"));
        pm.addProperty("from", req.uid);
        pm.addProperty("to", to.get("uid").getAsInt());
        pm.addProperty("content", req.get("message"));
        pm.addProperty("dateline", now());
        pm.addProperty("read", false);
        table("messages").add(pm);
        return message(req, null, "pm_send_succeed", "消息发送成功");
    }

    private static JsonObject report(Req req) {
        JsonObject report = new JsonObject();
        report.addProperty("uid", req.uid);
        for (String key : new String[]{"fid", "rid", "tid", "rtype", "message"}) {
            report.addProperty(key, req.get(key));
        }
        table("reports").add(report);
        return message(req, null, "report_succeed", "举报成功");
    }
}
