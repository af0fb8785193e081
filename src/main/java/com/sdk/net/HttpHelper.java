/*
 * Sends form-style HTTP requests to a game service and turns the JSON replies into JSONObject
 * results. executeAsync queues a task on a small shared thread pool. The task builds a query with
 * buildQuery, opens the connection through openConnection, reads the body with readStream, and
 * passes a JSONObject or an exception to the Callback. The params map carries request fields plus
 * the keys PATH, HOST and TIMEOUT, which steer the connection and are kept out of the query; a
 * non-empty URL key replaces the whole address. upload instead posts a multipart file through
 * OkHttp on the calling thread.
 */
package com.sdk.net;

import android.text.TextUtils;

import com.sdk.config.NetConfig;
import com.sdk.exception.ApiException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {

    public static final String TAG = HttpHelper.class.getSimpleName();

    /**
     * Each constant holds the verb string that openConnection passes to
     * HttpURLConnection.setRequestMethod.
     */
    public static enum HttpMethod {
        GET("GET"),
        POST("POST");
        private String method;

        private HttpMethod(String method) {
            this.method = method;
        }
    }

    /**
     * Receives the outcome on the thread that did the work: a pool thread for executeAsync and the
     * caller's thread for upload. onSuccess declares its own type variable, so it is not bound to
     * the interface's T.
     */
    public static interface Callback<T> {
        void onError(Exception e);

        <T> void onSuccess(T result);
    }

    /**
     * Runs at most 10 threads. The fair SynchronousQueue holds no tasks, so a task submitted while
     * all 10 are busy is dropped by DiscardPolicy and its callback is never called. Threads above
     * the 5 core ones end as soon as they are idle.
     */
    private static ExecutorService executor = new ThreadPoolExecutor(5, 10,
            0L, TimeUnit.MILLISECONDS,
            new SynchronousQueue<Runnable>(true), new ThreadPoolExecutor.DiscardPolicy());

    /**
     * While true, executeAsync returns at once without sending the request or calling the
     * callback.
     */
    private static boolean disabled = false;

    /**
     * Returns immediately; the request, the single retry and the callback all run later on a pool
     * thread. The task copies params only when it starts, so changes the caller makes after this
     * call can still affect the request.
     */
    public static void executeAsync(final HttpMethod method, final Map<String, String> params, final Callback<JSONObject> callback) {
        if (disabled) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public final void run() {
                try {
                    // A copy: the PATH written below must not reach the retry, which starts from params again.
                    Map<String, String> p = params == null ? null : new LinkedHashMap<String, String>(params);
                    // A null map is treated as empty, so the request goes to the default host with
                    // no path and no query.
                    if (p == null) {
                        p = new HashMap<String, String>();
                    }
                    if (p == null) {
                        p = new HashMap<String, String>();
                    }
                    String path = p.get("PATH");
                    if (path == null) {
                        path = "";
                    }
                    // A bare "/" counts as no path, because the default host already ends in a
                    // slash.
                    if ((path.equalsIgnoreCase("/")))
                        path = "";
                    // The query is built before the method split so that GET can append it to the
                    // URL and POST can send it as the body. Example: with PATH "login" and user "a
                    // b", PATH is left out, the query is "user=a+b", and a GET path becomes
                    // "login?user=a+b".
                    String query = buildQuery(p);

                    if (method == HttpMethod.GET) {
                        if (!TextUtils.isEmpty(query)) {
                            path = path + "?" + query;
                        }
                    }
                    // openConnection reads PATH from the map, so the path carrying the query must
                    // be stored back before that call.
                    p.put("PATH", path);
                    LogUtil2.info(TAG, "path:" + path);

                    HttpURLConnection conn = openConnection(method, p);
                    byte[] body = null;
                    if (conn == null) {
                        body = null;
                    } else {
                        // POST writes the query bytes as the request body. When the query is
                        // empty, nothing is written and the POST goes out with no body.
                        if (method == HttpMethod.POST) {
                            if (!TextUtils.isEmpty(query)) {
                                byte[] data = query.getBytes();
                                conn.setDoOutput(true);
                                OutputStream outputStream = conn.getOutputStream();
                                outputStream.write(data);
                                outputStream.flush();
                                outputStream.close();
                            }
                        }

                        // Asking for the response message sends the request and reads the status
                        // line, so it has to come after the body is written.
                        LogUtil2.debug(TAG, "http请求返回的值：" + conn.getResponseMessage());
                        conn.getHeaderFields();
                        // For an error status, getInputStream throws IOException. That exception,
                        // like any connect or read failure, sends control to the single retry
                        // below.
                        InputStream inputStream = conn.getInputStream();
                        body = readStream(inputStream);

                        LogUtil2.info(TAG, "普通http连接中检测强制更新...");
                        isReloginRequired(body, conn.getContentType());
                        inputStream.close();
                        conn.disconnect();
                    }
                    // An empty body is reported as ApiException. A body that is not valid JSON
                    // throws JSONException, which is reported without a retry.
                    if (body == null || body.length == 0) {
                        if (callback != null)
                            callback.onError(new ApiException("没有数据返回，无法解析成目标对象。"));
                    } else if (body.length > 0) {
                        // The body is decoded as UTF-8 both for the log and for parsing.
                        LogUtil2.debug(TAG, "http请求返回的参数：" + new String(body, "UTF-8"));
                        if (callback != null) {
                            JSONObject resultMap = new JSONObject(new String(body, "UTF-8"));
                            callback.onSuccess(resultMap);
                        }
                    }

                } catch (IOException e) {
                    // Retry once with the default host
                    try {
                        LogUtil2.error(TAG, "http使用ip请求产生异常，现在准备使用域名方式重试一次." + e.getMessage());

                        Map<String, String> p = params;
                        if (p == null) {
                            p = new HashMap<String, String>();
                        }
                        if (p == null) p = new HashMap<String, String>();
                        // The retry forces the default host, but openConnection still prefers a
                        // non-empty URL, so a request addressed by URL is sent to the same address
                        // again.
                        p.put("HOST", "http://api.gameservice.example/");
                        String path = p.get("PATH");
                        if (path == null) {
                            path = "";
                        }
                        if ((path.equalsIgnoreCase("/"))) path = "";
                        String query = buildQuery(p);

                        if (method == HttpMethod.GET) {
                            if (!TextUtils.isEmpty(query)) {
                                path = path + "?" + query;
                            }
                        }
                        p.put("PATH", path);
                        LogUtil2.info(TAG, "path:" + path);

                        HttpURLConnection conn = openConnection(method, p);
                        byte[] body = null;
                        if (conn == null) {
                            body = null;
                        } else {
                            if (method == HttpMethod.POST) {
                                if (!TextUtils.isEmpty(query)) {
                                    byte[] data = query.getBytes();
                                    conn.setDoOutput(true);
                                    OutputStream outputStream = conn.getOutputStream();
                                    outputStream.write(data);
                                    outputStream.flush();
                                    outputStream.close();
                                }
                            }
                            LogUtil2.debug(TAG, "http请求返回的值：" + conn.getResponseMessage());
                            conn.getHeaderFields();
                            InputStream inputStream = conn.getInputStream();
                            body = readStream(inputStream);

                            LogUtil2.info(TAG, "普通http连接中检测强制更新...");
                            isReloginRequired(body, conn.getContentType());
                            inputStream.close();
                            conn.disconnect();
                        }
                        if (body == null || body.length == 0) {
                            if (callback != null)
                                callback.onError(new ApiException("没有数据返回，无法解析成目标对象。"));
                        } else if (body.length > 0) {
                            LogUtil2.debug(TAG, "http请求返回的参数：" + new String(body, "UTF-8"));
                            if (callback != null) {
                                JSONObject resultMap = new JSONObject(new String(body, "UTF-8"));
                                callback.onSuccess(resultMap);
                            }
                        }

                    } catch (IOException ex) {
                        if (callback != null) callback.onError(ex);
                    } catch (JSONException ex) {
                        if (callback != null) callback.onError(ex);
                    }

                } catch (JSONException ex) {
                    if (callback != null) callback.onError(ex);
                }
            }
        };
        // If every pool thread is busy, the executor's policy drops this task.
        executor.submit(task);
    }

    private static HttpURLConnection openConnection(HttpMethod method,
                                                    Map<String, String> params) throws IOException {
        String serverBase;

        if (!TextUtils.isEmpty(params.get("URL"))) {
            serverBase = params.get("URL");
        } else {
            String uri = params.get("PATH");

            serverBase = params.get("HOST");
            if (serverBase == null || serverBase.length() <= 0)
            {
                LogUtil2.info(TAG, "传进来的host为空，现在用默认的ip地址试一次。");
                if ("api.gameservice.example/".length() > 0) {
                    serverBase = "http://" + "api.gameservice.example/";
                    if ("".length() > 0) serverBase = serverBase + ":";
                } else {
                    serverBase = "api.gameservice.example/";
                }

            }

            if (!serverBase.startsWith("http://")) {
                serverBase = "http://" + serverBase;
            }

            // executeAsync always stores PATH before calling here, and for GET that PATH already
            // carries the query.
            serverBase = serverBase + uri;

        }

        LogUtil2.debug(TAG, "http请求地址：" + serverBase);
        URL url = new URL(serverBase);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        // TIMEOUT is a millisecond count that applies only to the connect phase. A non-numeric
        // value falls back to NetConfig.DEFAULT_TIMEOUT, and the read timeout keeps the
        // connection's default.
        String timeout = params.get("TIMEOUT");
        if (timeout != null && timeout.length() > 0) {
            try {
                conn.setConnectTimeout(Integer.parseInt(timeout));
            } catch (NumberFormatException e) {
                LogUtil2.error(TAG, "送进来的超时参数有误，现用默认的替换：" + e.getMessage());
                conn.setConnectTimeout(NetConfig.DEFAULT_TIMEOUT);
            }
        } else {
            conn.setConnectTimeout(NetConfig.DEFAULT_TIMEOUT);
        }

        conn.setRequestMethod(method.method);
        // These fixed headers go on every request; upload sends the same pair.
        conn.setRequestProperty("version", "1.0.2");
        conn.setRequestProperty("device", "2");

        LogUtil2.debug(TAG, "http请求的地址：" + url.toString() + "请求方法：" + method.method);
        LogUtil2.debug(TAG, "http请求发出去的参数：" + params.toString());

        return conn;
    }

    /**
     * Returns true only when the Content-Type contains "json" and the body parses to an object
     * whose code is 6002. optInt reads a missing or non-numeric code as 0, which gives false.
     * Parse and encoding failures are logged and also give false.
     */
    private static boolean isReloginRequired(byte[] body, String contentType) {
        LogUtil2.debug(TAG, "检测是否需要重新登录...");

        boolean reqReLogin = false;
        if (contentType != null && contentType.contains("json")) {
            if (body != null && body.length > 0) {
                try {
                    JSONObject object = new JSONObject(new String(body, NetConfig.UTF8));
                    int code = object.optInt("code");
                    reqReLogin = code == 6002;
                    LogUtil2.debug(TAG, "检测是否需要重新登录，是否需要重新登录:" + reqReLogin + ":整个json数据:" + object.toString());
                    if (reqReLogin) {
                        reqReLogin = true;
                    }
                } catch (JSONException e) {
                    LogUtil2.error(TAG, e.getMessage());
                } catch (UnsupportedEncodingException e) {
                    LogUtil2.error(TAG, e.getMessage());
                }
            }
        }
        return reqReLogin;
    }

    /**
     * Joins the entries as key=value pairs separated by &, in the map's iteration order. It skips
     * PATH, HOST and TIMEOUT in any letter case, empty keys and empty values. Only values are
     * URL-encoded; keys are added as they are. Example: {PATH: "x", a: "1", b: "", c: "x y"} gives
     * "a=1&c=x+y".
     */
    private static String buildQuery(Map<String, String> params) throws UnsupportedEncodingException {
        if (params == null) return "";

        StringBuilder sb = new StringBuilder();
        if (params == null || params.isEmpty()) return "";

        Set<Entry<String, String>> entries = params.entrySet();
        for (Entry<String, String> entry : entries) {
            String key = entry.getKey();
            String value = entry.getValue();
            boolean notSysParam = key != null
                    && key.length() > 0
                    && !key.equalsIgnoreCase("PATH")
                    && !key.equalsIgnoreCase("HOST")
                    && !key.equalsIgnoreCase("TIMEOUT");

            if (!notSysParam) continue;
            if (value == null || value.length() <= 0) continue;
            sb.append(key).append("=");
            sb.append(URLEncoder.encode(value, NetConfig.UTF8));
            sb.append("&");
        }
        // Removes the trailing & left by the last pair. A map whose entries are all skipped yields
        // an empty string.
        int len = sb.length();
        if (len > 0) {
            sb.deleteCharAt(len - 1);
        }
        return sb.toString();
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes it. A response with
     * no body yields a zero-length array.
     */
    private static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        inputStream.close();
        byte[] data = outputStream.toByteArray();
        outputStream.flush();
        outputStream.close();
        return data;
    }

    /**
     * Blocks on OkHttp's execute and calls the callback on the same thread, so it should run off
     * the Android main thread. It always posts to the fixed default host followed by path. Returns
     * the parsed reply, or null after the error has been reported to the callback. params, file
     * and callback must all be non-null.
     */
    public static JSONObject upload(File file, Map<String, String> params, String path, Callback<JSONObject> callback) {

        JSONObject json = null;
        LogUtil2.debug(TAG, "收到上传请求，正在检查参数..." + path);
        String url = "http://api.gameservice.example/";
        url = url + path;
        LogUtil2.debug(TAG, "参数检测正常，开始上传...");

        final MediaType MEDIA_TYPE = MediaType.parse("multipart/form-data");

        RequestBody requestBody;
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();

        multipartBuilder.setType(MEDIA_TYPE);

        // Each param becomes a plain form field, added before the file part.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            LogUtil2.info(TAG, "Key = " + entry.getKey() + ", Value = " + entry.getValue());
            multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        // The file goes in a part named "file", using its own name as the filename.
        requestBody = multipartBuilder
                .addFormDataPart("file", file.getName(), RequestBody.create(MEDIA_TYPE, file))
                .build();

        Request request = new Request.Builder()
                .addHeader("version", "1.0.2")
                .addHeader("device", "2")
                .url(url)
                .post(requestBody)
                .build();
        // Each call builds a new client with 10 s connect and write timeouts and a 30 s read
        // timeout, unlike executeAsync, which sets only a connect timeout.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
        try {
            Response response = client.newCall(request).execute();
            String result = response.body().string();
            LogUtil2.debug(TAG, "上传回来的结果：" + result);
            json = new JSONObject(result);
            callback.onSuccess(json);
            response.body().close();
        } catch (IOException e) {
            callback.onError(e);
        } catch (JSONException e) {
            callback.onError(e);
        }
        return json;

    }

}
