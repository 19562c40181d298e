/*
 * Carries out the update library's network work with OkHttp: a GET or POST that hands back the
 * response text, and a file download that reports progress. Every request is enqueued on one
 * client owned by the instance, so callbacks arrive on OkHttp's worker threads, and cancelDownload
 * can find calls by URL in that client's dispatcher. Parameters become sorted query or form
 * fields, or a JSON body when the instance is built for JSON posts. A response counts as success
 * only with a 2xx code and a body; anything else reaches onError as an IOException.
 */
package cn.renridex.screencast.upgrade.http;

import androidx.annotation.NonNull;

import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xutil.net.JsonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * OKHttp更新请求实现
 */
public class OKHttpUpdateHttpService implements IUpdateHttpService {

    /**
     * Shared by every call from this instance; cancelDownload searches only this client's
     * dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();
    private static final int BUFFER_SIZE = 8192;

    /**
     * Set once at construction: true sends POST parameters as a JSON body, false as a form. The
     * no-argument constructor picks form posts.
     */
    private final boolean mIsPostJson;

    public OKHttpUpdateHttpService() {
        this(false);
    }

    public OKHttpUpdateHttpService(boolean isPostJson) {
        mIsPostJson = isPostJson;
    }

    /**
     * 转换参数类型
     */
    private Map<String, String> transform(Map<String, Object> params) {

        // TreeMap orders entries by key, so {b=2, a=x} comes out as a=x then b=2. Each value is
        // turned into text with toString, so no value may be null.
        Map<String, String> transformParams = new TreeMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            transformParams.put(entry.getKey(), entry.getValue().toString());
        }

        return transformParams;
    }

    /**
     * 异步GET请求
     */
    @Override
    public void asyncGet(@NonNull String url, @NonNull Map<String, Object> params, @NonNull final IUpdateHttpService.Callback callBack) {

        // HttpUrl.parse returns null for a string it cannot read as an http or https URL, so url
        // must be one. addQueryParameter encodes each pair and appends it after any query already
        // in url.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();

        Map<String, String> map = transform(params);
        //拼接参数
        for (Map.Entry<String, String> entry : map.entrySet()) {
            httpBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }

        final Request request = new Request.Builder()
                .url(httpBuilder.build())
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callBack.onError(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // try-with-resources closes the body on every path; string() reads it whole, and a
                // read error goes to onError just like a network failure.
                try (final ResponseBody responseBody = response.body()) {
                    if (response.isSuccessful() && responseBody != null) {
                        String value = responseBody.string();
                        callBack.onSuccess(value);
                    } else {
                        callBack.onError(new IOException("Unexpected response " + response));
                    }
                } catch (IOException e) {
                    callBack.onError(e);
                }
            }
        });
    }

    /**
     * 异步POST请求
     */
    @Override
    public void asyncPost(@NonNull String url, @NonNull Map<String, Object> params, @NonNull final IUpdateHttpService.Callback callBack) {

        final RequestBody requestBody;
        if (mIsPostJson) {
            final MediaType json = MediaType.parse("application/json; charset=utf-8");
            // The JSON body is built from the raw parameter map, so values keep their JSON types
            // instead of being turned into strings.
            String jsonParams = JsonUtil.toJson(params);
            requestBody = RequestBody.create(json, jsonParams);
        } else {
            //表单形式提交
            FormBody.Builder formBody = new FormBody.Builder();
            // Form fields get the same key order and toString conversion as GET parameters.
            Map<String, String> map = transform(params);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                formBody.add(entry.getKey(), entry.getValue());
            }
            requestBody = formBody.build();
        }

        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callBack.onError(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Same response handling as asyncGet: success needs a 2xx code and a body.
                try (final ResponseBody responseBody = response.body()) {
                    if (response.isSuccessful() && responseBody != null) {
                        String value = responseBody.string();
                        callBack.onSuccess(value);
                    } else {
                        callBack.onError(new IOException("Unexpected response " + response));
                    }
                } catch (IOException e) {
                    callBack.onError(e);
                }
            }
        });
    }

    /**
     * 下载
     */
    @Override
    public void download(@NonNull String url, @NonNull final String path, @NonNull final String fileName, @NonNull final IUpdateHttpService.DownloadCallback callback) {

        Request request = new Request.Builder()
                .url(url)
                .build();

        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                //ResponseBody是一次性的临时资源，不能被多次使用
                try (final ResponseBody responseBody = response.body()) {
                    if (response.isSuccessful() && responseBody != null) {
                        // onStart fires only after a successful response, before the target file
                        // is opened.
                        callback.onStart();
                        // The file is written into the path directory under fileName;
                        // FileOutputStream replaces any existing file and fails if the directory
                        // does not exist.
                        File file = new File(path, fileName);
                        try (final InputStream is = responseBody.byteStream();
                             final FileOutputStream fos = new FileOutputStream(file)) {

                            // contentLength is -1 when the server sends no length.
                            long total = responseBody.contentLength();
                            byte[] buf = new byte[BUFFER_SIZE];
                            int len;

                            long sum = 0;
                            // read may return fewer bytes than the buffer holds, so only len bytes
                            // are written and counted. With a total of 16384 and two full
                            // 8192-byte reads, progress is reported as 0.5 and then 1.0.
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                                sum += len;
                                // An unknown length (-1) gives no fraction to report
                                if (total > 0) {
                                    callback.onProgress(sum * 1.0f / total, total);
                                }
                            }
                            fos.flush();

                            // onSuccess runs inside the resource block, before the file and
                            // network streams are closed.
                            callback.onSuccess(file);
                        }
                    } else {
                        callback.onError(new IOException("Unexpected response " + response));
                    }
                } catch (IOException e) {
                    // I/O errors while reading the body or writing the file also end here.
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * 取消下载
     */
    @Override
    public void cancelDownload(@NonNull String url) {
        // Matching compares url with the request URL as OkHttp normalises it, where a bare host
        // gains a trailing slash, so url must be given in that form. Both lists are searched
        // because an enqueued call sits in one or the other. A cancelled call ends in onFailure or
        // a failed read, so it reports through onError.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (url.equals(call.request().url().toString())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (url.equals(call.request().url().toString())) {
                call.cancel();
            }
        }
    }
}
