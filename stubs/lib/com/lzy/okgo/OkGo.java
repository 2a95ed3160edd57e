// Stand-in for OkGo 2.x (com.lzy.okgo), which no registry here serves: only the members the app
// calls (OkGo.post -> PostRequest), over OkHttp 3.
package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkGo {

    private static final OkHttpClient client = new OkHttpClient();

    public static OkHttpClient getOkHttpClient() {
        return client;
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }
}
