/*
 * Sends a GET with the parameters URL-encoded into a query string, and returns the whole body,
 * read as UTF-8, wrapped in a Response.
 */
package util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** GET 请求：参数拼到 url 的查询串上，返回响应体。 */
public class HttpClient {

    /**
     * params must not be null; keys come out in the map's own iteration order.
     */
    public static Response get(String url, Map params) throws IOException {
        StringBuilder query = new StringBuilder();
        for (Object key : params.keySet()) {
            // The first pair opens with '?' and later ones with '&': {a=1, b="x y"} becomes
            // "?a=1&b=x+y", since URLEncoder turns a space into '+'.
            query.append(query.length() == 0 ? "?" : "&")
                    .append(URLEncoder.encode(String.valueOf(key), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
        // getInputStream throws IOException for error statuses, so only successful responses reach
        // the reading loop.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new Response(out.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    public static class Response {
        public final String body;

        public Response(String body) {
            this.body = body;
        }

        public String body() {
            return body;
        }
    }
}
