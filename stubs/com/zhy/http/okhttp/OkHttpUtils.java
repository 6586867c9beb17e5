// Replacement for com.zhy:okhttputils (served by no registry here): only what HttpUtils calls, on okhttp3.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static class PostStringBuilder {
        private String url;
        private String content;

        public PostStringBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostStringBuilder content(String content) {
            this.content = content;
            return this;
        }

        public PostStringBuilder build() {
            return this;
        }

        // POSTs the content asynchronously; the callback runs on okhttp's thread.
        public void execute(final Callback callback) {
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(content, MediaType.get("text/plain;charset=utf-8"))).build();
            // Callbacks run here on okhttp's thread, while okhttputils hands them to the Android
            // main thread; no onBefore or onAfter hook is called.
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onError(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    Object result;
                    try (Response r = response) {
                        if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
                        result = callback.parseNetworkResponse(r);
                    } catch (Exception e) {
                        callback.onError(call, e);
                        return;
                    }
                    callback.onResponse(result);
                }
            });
        }
    }
}
