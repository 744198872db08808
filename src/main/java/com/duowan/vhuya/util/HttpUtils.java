/*
 * Static HTTP helpers. execute runs a task on a shared pool, buildQuery form-encodes parameters,
 * openConnection applies the method and timeouts, and readBody reads the whole response and closes
 * the stream. Callers are expected to do the blocking work inside a task passed to execute.
 */
package com.duowan.vhuya.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP helpers of the player: requests run on a small pool of background threads.
 */
public class HttpUtils {

    /**
     * At most three requests run at once, and later tasks wait in the pool's queue. The daemon
     * threads do not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "vhuya-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    /**
     * Entries are joined with & in the map's iteration order. A null value becomes an empty value:
     * {a: "x y", b: null} gives "a=x+y&b=".
     */
    public static String buildQuery(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        return query.toString();
    }

    public static HttpURLConnection openConnection(URL url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        // Connect timeout is 10 s and read timeout is 15 s. Exceeding either throws a
        // SocketTimeoutException from the later call.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        return connection;
    }

    public static String readBody(HttpURLConnection connection) throws IOException {
        // getInputStream throws for error status codes, so error bodies are not read here.
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reading continues until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
