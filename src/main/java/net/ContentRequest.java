package net;

import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 内容服务器的 GET 请求：成功（200）时把响应内容作为 msg.obj 发给 handler。
 */
public class ContentRequest {

    public static void request(final String url, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        Log.w("ContentRequest", "GET " + url + " -> " + code);
                        return;
                    }
                    handler.obtainMessage(1, read(connection.getInputStream())).sendToTarget();
                } catch (Exception e) {
                    Log.w("ContentRequest", "GET " + url + " failed", e);
                }
            }
        }).start();
    }

    public static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
