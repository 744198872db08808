// Stand-in for the video servers, which can't be had: playapi.example answers the play list
// (r=play/video) and the base info (r=play/baseinfo) of the videos in stubs/standin/videos.json,
// serves their streams (as headers only: under Robolectric no decoder reads them) and cover;
// playstats.example and stats.example take the player's load and play reports and keep them.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoServer {

    private static final String DATA_DIR = "stubs/standin/";
    private static final Pattern STREAM = Pattern.compile("/video/([^/]+)/([^/]+)/(\\d+)\\.mp4");
    private static final List<Map<String, String>> REPORTS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private static JsonObject videos;

    static void register() {
        StandInServer.register("playapi.example", VideoServer::handlePlayApi);
        StandInServer.register("playstats.example", VideoServer::handleReport);
        StandInServer.register("stats.example", VideoServer::handleReport);
    }

    /** The reports received so far, each the parameters of one request, with its host as "host". */
    public static List<Map<String, String>> reports() {
        synchronized (REPORTS) {
            return new ArrayList<>(REPORTS);
        }
    }

    private static void handleReport(HttpExchange exchange) throws IOException {
        Map<String, String> report = StandInServer.params(exchange);
        report.put("host", exchange.getRequestHeaders().getFirst("Host"));
        REPORTS.add(report);
        StandInServer.send(exchange, 200, "");
    }

    private static void handlePlayApi(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher stream = STREAM.matcher(path);
        if (stream.matches()) {
            sendStream(exchange, stream.group(1), stream.group(2), Integer.parseInt(stream.group(3)));
        } else if (path.startsWith("/cover/")) {
            StandInServer.send(exchange, 200, "image/png", Files.readAllBytes(new File(DATA_DIR + "video_cover.png").toPath()));
        } else {
            Map<String, String> params = StandInServer.params(exchange);
            JsonObject video = find(params.get("vid"));
            if (video == null) {
                StandInServer.send(exchange, 404, "{\"code\":0,\"msg\":\"视频不存在\"}");
            } else if ("play/video".equals(params.get("r"))) {
                StandInServer.send(exchange, 200, playList(video).toString());
            } else if ("play/baseinfo".equals(params.get("r"))) {
                StandInServer.send(exchange, 200, baseInfo(video).toString());
            } else {
                StandInServer.send(exchange, 400, "{\"code\":0,\"msg\":\"r?\"}");
            }
        }
    }

    private static synchronized JsonObject find(String vid) throws IOException {
        if (videos == null) {
            try (Reader in = new InputStreamReader(Files.newInputStream(new File(DATA_DIR + "videos.json").toPath()), StandardCharsets.UTF_8)) {
                videos = JsonParser.parseReader(in).getAsJsonObject();
            }
        }
        for (JsonElement video : videos.getAsJsonArray("videos")) {
            if (video.getAsJsonObject().get("vid").getAsString().equals(vid)) {
                return video.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject baseInfo(JsonObject video) {
        JsonObject info = new JsonObject();
        info.addProperty("vid", video.get("vid").getAsString());
        info.addProperty("video_id", video.get("vid").getAsString());
        info.addProperty("title", video.get("title").getAsString());
        info.addProperty("channel_id", video.get("channel_id").getAsString());
        info.addProperty("source_name", video.get("source_name").getAsString());
        return info;
    }

    private static JsonObject playList(JsonObject video) {
        String vid = video.get("vid").getAsString();
        String base = "http://playapi.example/";
        JsonObject result = new JsonObject();
        result.addProperty("cover", base + "cover/" + vid + ".png");
        JsonObject code = new JsonObject();
        code.addProperty("url", base + "index.php?r=play/video&vid=" + vid);
        result.add("code", code);
        JsonArray items = new JsonArray();
        JsonArray rates = video.getAsJsonArray("rates");
        for (int i = 0; i < rates.size(); i++) {
            JsonObject rate = rates.get(i).getAsJsonObject();
            String definition = rate.get("definition").getAsString();
            JsonObject transcode = new JsonObject();
            transcode.addProperty("transcode_id", String.valueOf(i + 1));
            transcode.addProperty("video_name", video.get("title").getAsString());
            transcode.addProperty("duration", video.get("duration").getAsInt());
            JsonArray urls = new JsonArray();
            for (int k = 0; k < rate.get("urls").getAsInt(); k++) {
                urls.add(base + "video/" + vid + "/" + definition + "/" + k + ".mp4");
            }
            transcode.add("urls", urls);
            JsonObject item = transcode.deepCopy();
            item.remove("urls");
            item.addProperty("vid", vid);
            item.addProperty("task_id", vid + "-" + definition);
            item.addProperty("task_name", rate.get("name").getAsString());
            item.addProperty("definition", definition);
            item.addProperty("can_play", "1");
            item.addProperty("format", "mp4");
            item.add("transcode", transcode);
            items.add(item);
        }
        result.add("items", items);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1);
        answer.add("result", result);
        return answer;
    }

    /** A stream answers its length in X-Content-Duration (seconds); a URL listed as down answers 404. */
    private static void sendStream(HttpExchange exchange, String vid, String definition, int index) throws IOException {
        JsonObject video = find(vid);
        if (video != null) {
            for (JsonElement r : video.getAsJsonArray("rates")) {
                JsonObject rate = r.getAsJsonObject();
                boolean down = rate.has("down") && rate.getAsJsonArray("down").contains(new JsonPrimitive(index));
                if (rate.get("definition").getAsString().equals(definition) && index < rate.get("urls").getAsInt() && !down) {
                    exchange.getResponseHeaders().set("Content-Type", "video/mp4");
                    exchange.getResponseHeaders().set("X-Content-Duration", video.get("duration").getAsString());
                    exchange.sendResponseHeaders(200, -1);
                    exchange.close();
                    return;
                }
            }
        }
        StandInServer.send(exchange, 404, "");
    }
}
