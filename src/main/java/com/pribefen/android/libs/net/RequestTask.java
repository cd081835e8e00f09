/*
 * Runs HTTP GET, form or JSON POST, and file-upload requests on a shared thread pool and reports
 * each result through a NetCallBack. Each constructor submits its task at once, so creating the
 * object is what starts the request. Every task sends through a new BaseRequest, then calls
 * onSuccess only for status 200 and onError for anything else, always on a pool thread.
 */
package com.pribefen.android.libs.net;

import android.net.Uri;
import android.text.TextUtils;

import com.pribefen.android.libs.utils.NamedThreadFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestTask {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * Core size is three threads per CPU and the maximum is four, so with 4 CPUs that is 12 and
     * 16. Threads beyond the core are added only once the 40-slot queue is full. With all threads
     * busy and the queue full, submit throws a RejectedExecutionException back to the constructor
     * that called it.
     */
    public static final ThreadPoolExecutor THREAD_POOL = new ThreadPoolExecutor(
            CPU_COUNT > 0 ? CPU_COUNT * 3 : 3,
            CPU_COUNT * 4,
            60,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(40),
            new NamedThreadFactory("network"));

    public RequestTask(String url, File file, List<File> files, Map<String, File> fileMap, String photoKey, String photoValue, String mimiType, Map<String, String> params, Map<String, String> headers, NetCallBack<?> callBack) {
        urlHttpUploadFile(url, file, files, fileMap, photoKey, photoValue, mimiType, params, headers, callBack);
    }

    /**
     * Passing null params makes getPostBody fall through to the string body, which is sent as
     * JSON.
     */
    public RequestTask(String url, String body, Map<String, String> headers, NetCallBack<?> callBack) {
        urlHttpPost(url, null, body, headers, callBack);
    }

    /**
     * A method other than exactly "GET" or "POST" matches no case, so nothing is submitted and the
     * callback is never called.
     */
    public RequestTask(String method, String url, Map<String, String> params, Map<String, String> headers, NetCallBack<?> callBack) {
        switch (method) {
            case "GET":
                urlHttpGet(url, params, headers, callBack);
                break;
            case "POST":
                urlHttpPost(url, params, null, headers, callBack);
                break;
        }
    }

    private void urlHttpPost(String url, Map<String, String> params, String body, Map<String, String> headers, final NetCallBack<?> callBack) {
        THREAD_POOL.submit(() -> {
                BaseResponse response = new BaseRequest().postData(url, getPostBody(params, body),
                        getPostBodyType(params, body), headers);
                // Only exactly 200 counts as success, so 201 or 204 go to onError. An exception
                // thrown inside the task is held by the discarded Future, so neither callback
                // runs.
                if (response.code == HttpURLConnection.HTTP_OK) {
                    callBack.onSuccess(response);
                } else {
                    callBack.onError(response);
                }
        });
    }

    // The boolean flag is not used; behaves like the overload without it
    private void urlHttpPost(String url, Map<String, String> params, String body, boolean isTokenizer, Map<String, String> headers, final NetCallBack<?> callBack) {
        THREAD_POOL.submit(() -> {
                BaseResponse response = new BaseRequest().postData(url, getPostBody(params, body),
                        getPostBodyType(params, body), headers);
                if (response.code == HttpURLConnection.HTTP_OK) {
                    callBack.onSuccess(response);
                } else {
                    callBack.onError(response);
                }
        });
    }

    /**
     * Params win over body when both are given. With null params and a null or empty body, null is
     * returned.
     */
    private String getPostBody(Map<String, String> params, String body) {
        if (params != null) {   // 表单数据
            return getPostBodyFormParameMap(params);
        } else if (!TextUtils.isEmpty(body)) {
            return body;
        }
        return null;
    }

    // 表单数据
    private String getPostBodyFormParameMap(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        try {
            Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
            boolean isFirst = true;
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                if (isFirst) {
                    isFirst = false;
                } else {
                    builder.append("&");
                }
                // Pairs follow the map's iteration order, and URLEncoder turns a space into "+",
                // so {"a b": "x&y"} gives "a+b=x%26y". A null key or value makes encode throw.
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return builder.toString();
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Only a JSON body gets an explicit content type. Form data and the no-body case both return
     * null.
     */
    private String getPostBodyType(Map<String, String> params, String body) {
        if (params != null) {   // 表单数据
            return null;
        } else if (!TextUtils.isEmpty(body)) {
            return "application/json;charset=utf-8";
        }
        return null;
    }

    private String getUrl(String url, Map<String, String> params) {
        if (params != null) {
            StringBuilder buffer = new StringBuilder(url+"?");
            for (String key : params.keySet()) {
                buffer.append(Uri.encode(key)).append("=").append(Uri.encode(params.get(key))).append("&");
            }
            url = buffer.substring(0, buffer.length() - 1);
        }
        return url;
    }

    private void urlHttpGet(String url, Map<String, String> params, Map<String, String> headers, final NetCallBack<?> callBack) {
        THREAD_POOL.submit(() -> {
            BaseResponse response = new BaseRequest().getData(getUrl(url, params), headers);
            if (response.code == HttpURLConnection.HTTP_OK) {
                callBack.onSuccess(response);
            } else {
                callBack.onError(response);
            }
        });
    }

    private void urlHttpUploadFile(String url, File file, List<File> files, Map<String, File> fileMap, String photoKey, String photoValue, String mimiType, Map<String, String> params, Map<String, String> headers, final NetCallBack<?> callBack) {
        THREAD_POOL.submit(() -> {
                // The callback is also handed to uploadFile, before onSuccess or onError is chosen
                // from the returned code.
                BaseResponse response = new BaseRequest().uploadFile(url, file, files, fileMap, photoKey, photoValue, mimiType, params, headers, callBack);
                if (response.code == HttpURLConnection.HTTP_OK) {
                    callBack.onSuccess(response);
                } else {
                    callBack.onError(response);
                }
        });
    }

}
