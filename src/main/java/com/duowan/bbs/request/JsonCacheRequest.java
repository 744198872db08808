/*
 * Fetches JSON with Volley, inflating gzip bodies itself, and parses it into the caller's Type
 * with a shared Gson. It delivers the object paired with a flag that is true once the network
 * marker was seen. Cache entries use fixed soft and hard lifetimes in seconds rather than
 * Cache-Control, and they need a non-empty cache key.
 */
package com.duowan.bbs.request;

import android.text.TextUtils;
import android.util.Pair;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class JsonCacheRequest<T>  extends Request<Pair<T, Boolean>> {
    /**
     * Set only by addMarker and never reset; read when the response is parsed.
     */
    private boolean fromNetwork;

    private static final Gson gson = new Gson();

    private Response.Listener<Pair<T, Boolean>> listener;
    private Type type;
    private String cacheKey;
    private long softTtl;
    private long ttl;

    public JsonCacheRequest(int method, String url, Type type, String cacheKey, long softTtl, long ttl, boolean shouldCache, Response.Listener<Pair<T, Boolean>> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        this.type = type;
        this.cacheKey = cacheKey;
        this.softTtl = softTtl;
        this.ttl = ttl;
        this.listener = listener;
        // A null or empty key disables caching whatever shouldCache says.
        setShouldCache(!TextUtils.isEmpty(this.cacheKey) && shouldCache);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> header = new HashMap<String, String>(){{
            put("Accept-Encoding", "gzip");
        }};
        return header;
    }

    @Override
    public String getCacheKey() {
        // Requests with equal keys share one cache entry, whatever their URLs.
        return cacheKey;
    }

    /**
     * Inflates in 1024-byte chunks; non-gzip input throws IOException, which becomes a ParseError.
     */
    private byte[] gunzip(byte[] content) throws IOException {
        GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(content));
        ByteArrayOutputStream baos = new ByteArrayOutputStream(content.length);
        byte[] buf = new byte[1024];
        int read;
        while ((read = gzipInputStream.read(buf, 0, buf.length)) != -1) {
            baos.write(buf, 0, read);
        }
        return baos.toByteArray();
    }

    @Override
    public void addMarker(String tag) {
        super.addMarker(tag);
        // this marker means the response was fetched over the network, not from the cache
        if("network-http-complete".equals(tag)) {
            fromNetwork = true;
        }

    }

    @Override protected Response<Pair<T, Boolean>> parseNetworkResponse(NetworkResponse response) {
        byte[] data = response.data;
        // Only the exact value "gzip" triggers inflation.
        if ("gzip".equals(response.headers.get("Content-Encoding"))) {
            try {
                data = gunzip(data);
            } catch (IOException ioe) {
                return Response.error(new ParseError(ioe));
            }
        }

        try {
            String json = new String(data, HttpHeaderParser.parseCharset(response.headers));
            // Gson returns null for empty text, so the pair's first element can be null.
            T p = gson.fromJson(json, type);

            // Overrides the constructor's shouldCache: any non-empty key makes this result
            // storable.
            setShouldCache(!TextUtils.isEmpty(cacheKey));

            return Response.success(new Pair<T, Boolean>(p, fromNetwork), parseCacheHeaders(response, softTtl, ttl));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override protected void deliverResponse(Pair<T, Boolean> response) {
        // A null listener simply drops the result.
        if(listener != null) listener.onResponse(response);
    }

    // softTtl and ttl are given in seconds; a value of 0 or less leaves the entry without expiry time
    public static Cache.Entry parseCacheHeaders(NetworkResponse response, long softTtl, long ttl) {
        long now = System.currentTimeMillis();
        // No entry for an empty body, so nothing is cached.
        if (response.data == null || response.data.length == 0) {
            return null;
        }

        Map<String, String> headers = response.headers;

        long serverDate = 0;

        String dateHeader = headers.get("Date");
        // serverDate stays 0 without a Date header.
        if (dateHeader != null) {
            serverDate = HttpHeaderParser.parseDateAsEpoch(dateHeader);
        }

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        // Seconds become absolute milliseconds: softTtl 60 with ttl 3600 give now + 60000 and now
        // + 3600000.
        entry.softTtl = softTtl > 0 ? now + softTtl * 1000 : 0;
        entry.ttl = ttl > 0 ? now + ttl * 1000 : 0;
        entry.serverDate = serverDate;
        // entry.data holds the raw, possibly still gzipped bytes with their Content-Encoding
        // header, so a cache hit goes through gunzip again.
        entry.responseHeaders = headers;

        return entry;
    }
}
