/*
 * Fetches a URL with one blocking GET and reads the whole body into memory as UTF-8 text. Because
 * it does network work, it has to run off the main thread, as the async providers run it.
 */
package com.talrabex.android.input.simeji.theme.common.data.fetcher;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs the URL; the body text on HTTP 200, null on any failure.
 */
public class HttpFetcher implements DataFetcher<String> {

    /**
     * Applies separately to connecting and to each read, so a slow body can take more than 10 s in
     * all.
     */
    private static final int TIMEOUT_MS = 10000;

    private final String mUrl;

    public HttpFetcher(String url) {
        mUrl = url;
    }

    @Override
    public String fetch() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // getResponseCode sends the request; any status but 200, 204 included, gives null
            // without the body being read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // connection stays null only when opening it failed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
