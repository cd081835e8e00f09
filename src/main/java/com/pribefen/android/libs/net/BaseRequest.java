/*
 * Performs blocking HTTP GET, POST and multipart uploads with HttpURLConnection and turns each
 * into a BaseResponse. All three use open for the method, timeouts and headers, and read for
 * status and body. None of them throws. An IOException is caught, its text goes into body, and
 * code keeps BaseResponse's default of -1.
 */
package com.pribefen.android.libs.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 同步 HTTP 请求（在 RequestTask 的线程池中调用）。
 */
public class BaseRequest {

    public BaseResponse getData(String url, Map<String, String> headers) {
        BaseResponse response = new BaseResponse();
        try {
            HttpURLConnection connection = open(url, "GET", headers);
            // getResponseCode inside read is what actually sends this GET and waits for the
            // answer.
            return read(connection);
        } catch (IOException e) {
            response.body = e.toString();
        }
        return response;
    }

    /**
     * contentType 为 null 时按表单提交（HttpURLConnection 默认的 application/x-www-form-urlencoded）。
     */
    public BaseResponse postData(String url, String body, String contentType, Map<String, String> headers) {
        BaseResponse response = new BaseResponse();
        try {
            HttpURLConnection connection = open(url, "POST", headers);
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            // Must be set before getOutputStream, because HttpURLConnection gives no output stream
            // without it.
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            if (body != null) {
                // The body is sent as UTF-8 bytes. A null body sends an empty POST.
                out.write(body.getBytes("UTF-8"));
            }
            // The stream is closed before read, which then waits for the response.
            out.close();
            return read(connection);
        } catch (IOException e) {
            response.body = e.toString();
        }
        return response;
    }

    /**
     * multipart/form-data 上传：params 为文本字段；file 以 photoKey 为字段名、photoValue 为文件名；
     * files 中每个文件以 photoKey 为字段名；fileMap 以键为字段名。文件的类型为 mimiType。
     */
    public BaseResponse uploadFile(String url, File file, List<File> files, Map<String, File> fileMap, String photoKey,
                                   String photoValue, String mimiType, Map<String, String> params,
                                   Map<String, String> headers, NetCallBack<?> callBack) {
        BaseResponse response = new BaseResponse();
        // The boundary is four dashes plus the UUID's 32 hex digits. It is random per request, so
        // it is unlikely to appear inside file data.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        try {
            HttpURLConnection connection = open(url, "POST", headers);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            // Text fields are written before any file part. Each part starts with --boundary, then
            // CRLF, then its headers and a blank line.
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
                }
            }
            if (file != null) {
                writeFile(out, boundary, photoKey, photoValue, mimiType, file);
            }
            // Every file in files shares photoKey as field name and uses its own name as filename.
            if (files != null) {
                for (File f : files) {
                    writeFile(out, boundary, photoKey, f.getName(), mimiType, f);
                }
            }
            if (fileMap != null) {
                for (Map.Entry<String, File> entry : fileMap.entrySet()) {
                    writeFile(out, boundary, entry.getKey(), entry.getValue().getName(), mimiType, entry.getValue());
                }
            }
            // The closing delimiter --boundary-- marks the end of the last part and of the whole
            // body.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            return read(connection);
        } catch (IOException e) {
            response.body = e.toString();
        }
        return response;
    }

    private void writeFile(OutputStream out, String boundary, String name, String fileName, String mimiType,
                           File file) throws IOException {
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
                + fileName + "\"\r\nContent-Type: " + mimiType + "\r\n\r\n").getBytes("UTF-8"));
        InputStream in = new FileInputStream(file);
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The trailing CRLF separates the file content from the next boundary line.
        out.write("\r\n".getBytes("UTF-8"));
    }

    /**
     * Connect and read timeouts are each 15 seconds. Headers are set here first, so the
     * Content-Type set later by postData or uploadFile replaces a caller header of the same name.
     */
    private HttpURLConnection open(String url, String method, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        return connection;
    }

    private BaseResponse read(HttpURLConnection connection) throws IOException {
        BaseResponse response = new BaseResponse();
        response.code = connection.getResponseCode();
        // Status 400 and above reads the error stream, which can be null, hence the check below.
        // Lower codes use getInputStream.
        InputStream in = response.code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
        }
        // A null stream leaves body as empty text rather than null. Bytes are decoded as UTF-8
        // whatever charset the server declares.
        response.body = body.toString("UTF-8");
        connection.disconnect();
        return response;
    }
}
